/*
 * Declares the external staff plan operations: lookup by id, validation only, and save, each
 * returning an HRMServiceResult.
 */
package kd.hr.haos.mservice.webapi.api.external.staff;

import kd.hr.haos.business.service.staff.externalInterface.bean.StaffBo;
import kd.hr.hbp.common.mservice.HRMServiceResult;

/**
 * 编制对外服务：查询、只校验、保存
 */
public interface IStaffExternalService {

    HRMServiceResult queryStaffById(Long staffId);

    HRMServiceResult validateStaff(StaffBo staffBoIn);

    HRMServiceResult saveStaff(StaffBo staffBoIn);
}
