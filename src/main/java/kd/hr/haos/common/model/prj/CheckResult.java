/*
 * Mutable batch validation result whose success flag defaults to false and whose message map stays
 * null until set, so readers must check it.
 */
package kd.hr.haos.common.model.prj;

import java.util.List;
import java.util.Map;

/**
 * 批量校验结果：keyVsMsg 的键为行号或 "0"（整批）
 */
public class CheckResult<T> {
    private boolean success;
    private Map<String, List<T>> keyVsMsg;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public Map<String, List<T>> getKeyVsMsg() {
        return keyVsMsg;
    }

    public void setKeyVsMsg(Map<String, List<T>> keyVsMsg) {
        this.keyVsMsg = keyVsMsg;
    }
}
