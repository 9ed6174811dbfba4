/*
 * Enumerates the error codes and English messages the web API sends back when it rejects a
 * request. Each constant pairs a status code string, read with getStatusCode, with a message
 * returned by toString.
 */
package kd.hr.haos.mservice.webapi.api.constants;

public enum WebApiErrorCode {

    MAX_COUNTS_EXCEED_100("801", "The number of queries cannot exceed 100"),
    MAX_COUNTS_EXCEED_500("801", "The number of queries cannot exceed 500"),
    MAX_COUNTS_EXCEED_1000("802", "The number of queries cannot exceed 1000"),
    NUMBER_AND_ID_EMPTY("803", "The NUMBER and ID cannot both be empty"),
    NUMBER_EMPTY("804", "The NUMBER cannot be empty"),
    ID_EMPTY("805", "The ID cannot be empty"),
    NULL_NUMBER_EXISTS("806", "Null number data exists"),
    DUPLICATE_NUMBER_EXISTS("807", "Data with duplicate number exists"),
    MAX_COUNTS_EXCEED_5000("808", "The number of queries cannot exceed 5000"),

    // 自定义组织查询接口
    STRUCTPROJECT_NUMBER_AND_ID_EMPTY("809", "The structproject id and number cannot both be empty"),
    CUSTOMORG_NUMBER_AND_ID_EMPTY("810", "The org id and number cannot both be empty");


    /**
     * 返回错误码
     */
    private final String code;

    /**
     * 错误描述
     */
    private final String errorMsg;

    WebApiErrorCode(String errorCode, String errorMsg) {
        this.code = errorCode;
        this.errorMsg = errorMsg;
    }

    /**
     * Codes are not unique, so a code alone does not identify the constant: MAX_COUNTS_EXCEED_100
     * and MAX_COUNTS_EXCEED_500 both return "801".
     */
    public String getStatusCode() {
        return code;
    }

    @Override
    public String toString() {
        return errorMsg;
    }

}
