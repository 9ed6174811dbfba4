/*
 * Reads the per-organization application parameter that decides whether staff counts of past
 * months may be edited.
 */
package kd.hr.haos.business.servicehelper;

import kd.bos.servicehelper.parameter.SystemParamServiceHelper;

/**
 * 组织人事应用参数
 */
public class SystemParamHelper {
    /** 允许修改过往月份编制数 */
    private static final String STAFF_PAST_MONTH_MODIFY = "staffpastmonthmodify";

    private SystemParamHelper() {
    }

    /** 组织是否允许修改过往年月的编制数，未设置时为 false */
    public static Boolean getStaffPastMonthModifyParameter(Long orgId) {
        // The value is loaded per organization, so two organizations can differ.
        return Boolean.valueOf(SystemParamServiceHelper.loadAppParameter(orgId, STAFF_PAST_MONTH_MODIFY));
    }
}
