/*
 * Ends a bill's staff reservation by deleting every haos_personstaff row whose billid matches one
 * of the given bill ids. All other parameter fields are ignored.
 */
package kd.hr.haos.business.service.staff.service.impl;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.orm.query.QFilter;
import kd.hr.haos.business.service.staff.service.IPersonStaffService;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.model.org.staff.StaffUseInParam;

public class PersonStaffServiceImpl implements IPersonStaffService {

    @Override
    public void msgAbortProcess(List<StaffUseInParam> staffUseInParamList) {
        List<Long> billIds = staffUseInParamList.stream().map(StaffUseInParam::getBillId).collect(Collectors.toList());
        new HRBaseServiceHelper("haos_personstaff").deleteByFilter(new QFilter[] {new QFilter("billid", "in", billIds)});
    }
}
