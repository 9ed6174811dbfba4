package kd.hr.haos.business.service.staff.externalInterface.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 编制维度（haos_staffdimension 的id）
 */
public class StaffDimensionBaseBo {
    private List<Long> staffDimensionIdList = new ArrayList<>();

    public List<Long> getStaffDimensionIdList() {
        return staffDimensionIdList;
    }

    public void setStaffDimensionIdList(List<Long> staffDimensionIdList) {
        this.staffDimensionIdList = staffDimensionIdList;
    }
}
