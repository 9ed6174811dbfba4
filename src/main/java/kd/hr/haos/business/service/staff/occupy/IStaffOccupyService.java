/*
 * Declares the staff occupancy queries: one driven by parameters given at construction, and two
 * driven by a date and an id list.
 */
package kd.hr.haos.business.service.staff.occupy;

import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.hr.hbp.common.model.org.staff.StaffQueryOutParamMap;

/**
 * 占编查询
 */
public interface IStaffOccupyService {

    /**
     * 按构造时给的入参逐个查询编制数、占编数、剩余数及占编人员
     */
    StaffQueryOutParamMap queryStaffOccupyInfo();

    /**
     * Result keys are the ids written as strings.
     */
    Map<String, Map<String, Object>> queryUseStaffInfo(Date queryDate, List<Long> useOrgIds);

    Map<String, Map<String, Object>> queryPositionStaffInfo(Date queryDate, List<Long> positionIds);
}
