/*
 * Root of the staff bean hierarchy, holding only the list of staff dimension ids that every staff
 * plan and entry bean inherits.
 */
package kd.hr.haos.business.service.staff.externalInterface.bean;

import java.util.List;

/**
 * 编制维度（haos_staffdimension 的id）
 */
public class StaffDimensionBaseBo {
    // null 表示未传入编制维度
    private List<Long> staffDimensionIdList;

    public List<Long> getStaffDimensionIdList() {
        return staffDimensionIdList;
    }

    public void setStaffDimensionIdList(List<Long> staffDimensionIdList) {
        this.staffDimensionIdList = staffDimensionIdList;
    }
}
