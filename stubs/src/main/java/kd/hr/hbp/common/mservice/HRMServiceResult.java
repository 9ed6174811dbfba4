// Stand-in for the HR base platform: the answer of a micro-service call.
package kd.hr.hbp.common.mservice;

public class HRMServiceResult {
    private final boolean success;
    private final String message;
    private final Object data;

    private HRMServiceResult(boolean success, String message, Object data) {
        this.success = success;
        this.message = message;
        this.data = data;
    }

    public static HRMServiceResult success() {
        return new HRMServiceResult(true, null, null);
    }

    public static HRMServiceResult success(Object data) {
        return new HRMServiceResult(true, null, data);
    }

    public static HRMServiceResult fail(String message) {
        return new HRMServiceResult(false, message, null);
    }

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public Object getData() {
        return data;
    }
}
