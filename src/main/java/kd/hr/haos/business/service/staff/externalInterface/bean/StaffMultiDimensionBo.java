/*
 * Describes one dimension entry under a use organization, with its own counts and control settings
 * from StaffCountBo. StaffUseOrgBo keeps these beans in position, job and labor lists, and in a
 * map keyed by dimension id.
 */
package kd.hr.haos.business.service.staff.externalInterface.bean;

/**
 * 多维分录（岗位、职位、用工关系类型及其它维度）
 */
public class StaffMultiDimensionBo extends StaffCountBo {
    private Long entryId;
    private Long dimensionId;
    private Long adminOrgBoId;
    /**
     * For position, job and labor entries, StaffEntryHelperEnum names the entity this key field id
     * refers to.
     */
    private Long keyFieldId;
    /** 1：新增或修改，2：删除 */
    private String changeType;

    public Long getEntryId() {
        return entryId;
    }

    public void setEntryId(Long entryId) {
        this.entryId = entryId;
    }

    public Long getDimensionId() {
        return dimensionId;
    }

    public void setDimensionId(Long dimensionId) {
        this.dimensionId = dimensionId;
    }

    public Long getAdminOrgBoId() {
        return adminOrgBoId;
    }

    public void setAdminOrgBoId(Long adminOrgBoId) {
        this.adminOrgBoId = adminOrgBoId;
    }

    public Long getKeyFieldId() {
        return keyFieldId;
    }

    public void setKeyFieldId(Long keyFieldId) {
        this.keyFieldId = keyFieldId;
    }

    public String getChangeType() {
        return changeType;
    }

    public void setChangeType(String changeType) {
        this.changeType = changeType;
    }
}
