/*
 * Lists the extra staff dimensions and, for each one, the sub-entry name, base data field and
 * field prefix used to reach its data. match turns a dimension field value into the constant.
 */
package kd.hr.haos.common.constants.staff;

import java.util.Arrays;

/**
 * 岗位、职位、用工关系类型之外的编制维度：维度字段 -> haos_staff 使用组织分录下的子分录、其基础资料字段及字段前缀
 */
public enum DynamicDimensionEnum {
    /**
     * Each prefix is the first letter of both names; for example, basicdata3 uses ientryentity,
     * ibasicdata3 and i.
     */
    orgteam("fentryentity", "forgteam", "f"),
    basicdata1("gentryentity", "gbasicdata1", "g"),
    basicdata2("hentryentity", "hbasicdata2", "h"),
    basicdata3("ientryentity", "ibasicdata3", "i"),
    basicdata4("jentryentity", "jbasicdata4", "j"),
    basicdata5("kentryentity", "kbasicdata5", "k");

    private final String entryentityName;
    private final String entryBaseDataIdentity;
    private final String prefix;

    DynamicDimensionEnum(String entryentityName, String entryBaseDataIdentity, String prefix) {
        this.entryentityName = entryentityName;
        this.entryBaseDataIdentity = entryBaseDataIdentity;
        this.prefix = prefix;
    }

    /** 按维度字段（haos_staffdimension.staffdimension）匹配，没有时为 null */
    public static DynamicDimensionEnum match(String keyField) {
        // Compares the constant name exactly and case-sensitively. An unknown or null key gives
        // null, so callers must check the result.
        return Arrays.stream(values()).filter(e -> e.name().equals(keyField)).findFirst().orElse(null);
    }

    public String getEntryentityName() {
        return entryentityName;
    }

    public String getEntryBaseDataIdentity() {
        return entryBaseDataIdentity;
    }

    public String getPrefix() {
        return prefix;
    }
}
