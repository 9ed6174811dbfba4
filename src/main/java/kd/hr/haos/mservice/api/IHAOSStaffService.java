package kd.hr.haos.mservice.api;

import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.hr.hbp.common.model.org.staff.StaffQueryInParam;
import kd.hr.hbp.common.model.org.staff.StaffQueryOutParamMap;
import kd.hr.hbp.common.model.org.staff.StaffResponse;
import kd.hr.hbp.common.model.org.staff.StaffUseInParam;

/**
 * 编制微服务
 */
public interface IHAOSStaffService {

    /**
     * 按入参（使用组织、岗位、查询日期）查询编制数、占编数、剩余数及占编人员
     */
    StaffResponse<StaffQueryOutParamMap> getStaffUseInfoDetail(List<StaffQueryInParam> paramList);

    /**
     * 使用组织在某日的编制数、占编数、剩余数，按组织id（文本）返回
     */
    StaffResponse<Map<String, Map<String, Object>>> queryUseStaffInfo(Date queryDate, List<Long> useOrgIds);

    /**
     * 岗位在某日的编制数、占编数、剩余数，按岗位id（文本）返回
     */
    StaffResponse<Map<String, Map<String, Object>>> queryPositionStaffInfo(Date queryDate, List<Long> positionIds);

    /**
     * 行政组织含全部下级组织的编制数
     */
    StaffResponse<Map<Long, Integer>> queryIncludeSubStaffInfo(Date queryDate, List<Long> adminOrgIds);

    /**
     * 单据的编制动态维度（映射字段、维度字段）
     */
    StaffResponse<List<Map<String, Object>>> queryStaffDynamicdimension(String staffbill);

    /**
     * 按任职经历重算人员自某日起的占编记录
     */
    StaffResponse<String> syncOnePersonStaff(long person, Date startDate);

    /**
     * 保存编制案例
     */
    StaffResponse<Map<String, Object>> saveStaffCase(List<Map<String, Object>> params);

    /**
     * 单据终止时释放其预占的编制
     */
    StaffResponse<String> cancelBillStaff(List<StaffUseInParam> staffUseInParamList);
}
