package kd.hr.haos.common.constants.projectgroup;

/**
 * 项目团队元数据常量：预置变动类型（haos_projchangetype）的id
 */
public class ProjectGroupMDConstants {
    /** 新设 */
    public static final long CHANGE_TYPE_NEW = 1001L;
    /** 调整上级 */
    public static final long CHANGETYPE_CHANGEPARENT = 1002L;
    /** 信息变更 */
    public static final long CHANGETYPE_CHANGEPINFO = 1003L;
    /** 停用 */
    public static final long CHANGETYPE_DISABLE_ID = 1004L;
    /** 保存协作关系 */
    public static final long CHANGETYPE_SAVE_COOP_REL = 1005L;
}
