package kd.hr.haos.common.constants.staff;

/**
 * 编制常量
 */
public interface OrgStaffConstants {
    /**
     * 编制周期：年度（预置 haos_staffcycle）
     */
    Long STAFF_CYCLE_YEAR = 1010L;

    /**
     * 编制周期：月度（预置 haos_staffcycle）
     */
    Long STAFF_CYCLE_MONTH = 1020L;
}
