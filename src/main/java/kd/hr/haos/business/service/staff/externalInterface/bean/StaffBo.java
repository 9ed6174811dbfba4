/*
 * Carries one staff plan for the external staff interface: its identity, owning organization,
 * cycle, project, year and status, plus the use-organization entries that hold the actual counts.
 * Through StaffControlBo and StaffDimensionBaseBo it also inherits the control strategy, elastic
 * settings and dimension id list. One object therefore describes the whole plan that
 * IStaffExternalService validates or saves.
 */
package kd.hr.haos.business.service.staff.externalInterface.bean;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 编制主信息
 */
public class StaffBo extends StaffControlBo {
    private Long staffId;
    private String name;
    private String number;
    private Long orgId;
    private Long staffCycleId;
    private Long staffProjectId;
    /**
     * Held as a full Date; nothing in this class trims it to the start of the year.
     */
    private Date year;
    private String enable;
    /** 1：使用中，0：已过期 */
    private String staffStatus;
    /**
     * Starts as an empty mutable list so callers can add entries directly. The setter stores
     * whatever reference it is given, so passing null makes the getter return null.
     */
    private List<StaffUseOrgBo> useOrgEntryBoList = new ArrayList<>();

    public Long getStaffId() {
        return staffId;
    }

    public void setStaffId(Long staffId) {
        this.staffId = staffId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public Long getOrgId() {
        return orgId;
    }

    public void setOrgId(Long orgId) {
        this.orgId = orgId;
    }

    public Long getStaffCycleId() {
        return staffCycleId;
    }

    public void setStaffCycleId(Long staffCycleId) {
        this.staffCycleId = staffCycleId;
    }

    public Long getStaffProjectId() {
        return staffProjectId;
    }

    public void setStaffProjectId(Long staffProjectId) {
        this.staffProjectId = staffProjectId;
    }

    public Date getYear() {
        return year;
    }

    public void setYear(Date year) {
        this.year = year;
    }

    public String getEnable() {
        return enable;
    }

    public void setEnable(String enable) {
        this.enable = enable;
    }

    public String getStaffStatus() {
        return staffStatus;
    }

    public void setStaffStatus(String staffStatus) {
        this.staffStatus = staffStatus;
    }

    public List<StaffUseOrgBo> getUseOrgEntryBoList() {
        return useOrgEntryBoList;
    }

    public void setUseOrgEntryBoList(List<StaffUseOrgBo> useOrgEntryBoList) {
        this.useOrgEntryBoList = useOrgEntryBoList;
    }
}
