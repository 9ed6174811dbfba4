package kd.hr.haos.business.service.staff.service;

import java.util.List;

import kd.hr.hbp.common.model.org.staff.StaffUseInParam;

/**
 * 人员占编
 */
public interface IPersonStaffService {

    /**
     * 单据流程终止：删除单据预占的占编记录
     */
    void msgAbortProcess(List<StaffUseInParam> staffUseInParamList);
}
