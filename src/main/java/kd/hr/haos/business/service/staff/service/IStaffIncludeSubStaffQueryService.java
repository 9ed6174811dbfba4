package kd.hr.haos.business.service.staff.service;

import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * 含下级组织的编制数查询
 */
public interface IStaffIncludeSubStaffQueryService {

    /**
     * 每个行政组织：它及其全部下级组织在查询日期的编制数之和
     */
    Map<Long, Integer> queryIncludeSubStaffQueryByAdminOrg(Date queryDate, List<Long> adminOrgIds);
}
