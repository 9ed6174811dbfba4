/*
 * Represents one use-organization entry of a staff plan: its own counts and control settings from
 * StaffCountBo, links to a parent entry and parent organization, and the dimension entries below
 * it. Position, job and labor relation type entries go in fixed lists. Entries of any other
 * dimension are grouped in a map by dimension id.
 */
package kd.hr.haos.business.service.staff.externalInterface.bean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 使用组织分录
 */
public class StaffUseOrgBo extends StaffCountBo {
    private Long entryId;
    /**
     * Together with parentOrgBoId this links the entry to its parent; both start null and stay
     * null until a caller sets them.
     */
    private Long parentEntryId;
    private Long adminOrgId;
    private Long adminOrgBoId;
    private Long parentOrgBoId;
    /**
     * Defaults to FALSE rather than null, so unboxing getHasSub() cannot fail unless a caller sets
     * null.
     */
    private Boolean hasSub = Boolean.FALSE;
    /**
     * Has no default and nothing in this class fills it, so it stays null until a caller sets it.
     */
    private Integer yearStaffNumWithSub;
    /**
     * The three fixed dimension lists start empty and mutable. Their setters store the given
     * reference, so setting null replaces the empty default with null.
     */
    private List<StaffMultiDimensionBo> positionDimensionBoList = new ArrayList<>();
    private List<StaffMultiDimensionBo> jobDimensionBoList = new ArrayList<>();
    private List<StaffMultiDimensionBo> laborDimensionBoList = new ArrayList<>();
    /** 其它维度：维度id -> 分录 */
    private Map<Long, List<StaffMultiDimensionBo>> multiDimensionMap = new HashMap<>();

    public Long getEntryId() {
        return entryId;
    }

    public void setEntryId(Long entryId) {
        this.entryId = entryId;
    }

    public Long getParentEntryId() {
        return parentEntryId;
    }

    public void setParentEntryId(Long parentEntryId) {
        this.parentEntryId = parentEntryId;
    }

    public Long getAdminOrgId() {
        return adminOrgId;
    }

    public void setAdminOrgId(Long adminOrgId) {
        this.adminOrgId = adminOrgId;
    }

    public Long getAdminOrgBoId() {
        return adminOrgBoId;
    }

    public void setAdminOrgBoId(Long adminOrgBoId) {
        this.adminOrgBoId = adminOrgBoId;
    }

    public Long getParentOrgBoId() {
        return parentOrgBoId;
    }

    public void setParentOrgBoId(Long parentOrgBoId) {
        this.parentOrgBoId = parentOrgBoId;
    }

    public Boolean getHasSub() {
        return hasSub;
    }

    public void setHasSub(Boolean hasSub) {
        this.hasSub = hasSub;
    }

    public Integer getYearStaffNumWithSub() {
        return yearStaffNumWithSub;
    }

    public void setYearStaffNumWithSub(Integer yearStaffNumWithSub) {
        this.yearStaffNumWithSub = yearStaffNumWithSub;
    }

    public List<StaffMultiDimensionBo> getPositionDimensionBoList() {
        return positionDimensionBoList;
    }

    public void setPositionDimensionBoList(List<StaffMultiDimensionBo> positionDimensionBoList) {
        this.positionDimensionBoList = positionDimensionBoList;
    }

    public List<StaffMultiDimensionBo> getJobDimensionBoList() {
        return jobDimensionBoList;
    }

    public void setJobDimensionBoList(List<StaffMultiDimensionBo> jobDimensionBoList) {
        this.jobDimensionBoList = jobDimensionBoList;
    }

    public List<StaffMultiDimensionBo> getLaborDimensionBoList() {
        return laborDimensionBoList;
    }

    public void setLaborDimensionBoList(List<StaffMultiDimensionBo> laborDimensionBoList) {
        this.laborDimensionBoList = laborDimensionBoList;
    }

    /**
     * Returns the live map, which starts empty, so entries added through it change this bean
     * directly.
     */
    public Map<Long, List<StaffMultiDimensionBo>> getMultiDimensionMap() {
        return multiDimensionMap;
    }

    public void setMultiDimensionMap(Map<Long, List<StaffMultiDimensionBo>> multiDimensionMap) {
        this.multiDimensionMap = multiDimensionMap;
    }
}
