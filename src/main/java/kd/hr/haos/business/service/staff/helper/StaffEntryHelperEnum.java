/*
 * Maps each fixed dimension entry kind (position, job, labor relation type) to the entity name of
 * its key field basic data.
 */
package kd.hr.haos.business.service.staff.helper;

/**
 * 编制多维分录与其关键字段的基础资料
 */
public enum StaffEntryHelperEnum {
    positionEntry("hbpm_positionhr"),
    jobEntry("hbjm_jobhr"),
    laborRelTypeEntry("hbss_laborreltype");

    private final String keyFieldEntityName;

    StaffEntryHelperEnum(String keyFieldEntityName) {
        this.keyFieldEntityName = keyFieldEntityName;
    }

    public String getKeyFieldEntityName() {
        return keyFieldEntityName;
    }
}
