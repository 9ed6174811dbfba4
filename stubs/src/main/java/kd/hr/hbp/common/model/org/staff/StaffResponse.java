// Stand-in for the HR base platform: the answer of a staff service, its data or an error message.
package kd.hr.hbp.common.model.org.staff;

import java.io.Serializable;

public class StaffResponse<T> implements Serializable {
    private static final long serialVersionUID = 1L;

    private final boolean success;
    private final Object data;
    private final String errorMessage;

    private StaffResponse(boolean success, Object data, String errorMessage) {
        this.success = success;
        this.data = data;
        this.errorMessage = errorMessage;
    }

    public static <T> StaffResponse<T> success(T data) {
        return new StaffResponse<>(true, data, null);
    }

    public static <T> StaffResponse<T> error(String errorMessage) {
        return new StaffResponse<>(false, null, errorMessage);
    }

    public boolean isSuccess() {
        return success;
    }

    public T getData() {
        return (T) data;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
