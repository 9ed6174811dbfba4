/*
 * Singleton access to haos_staffcase. queryDyns loads a fixed field list for the given ids, and
 * getNewEmptyDyn returns a blank object of the same entity for callers to fill. The private
 * constructor leaves getInstance as the only access.
 */
package kd.hr.haos.business.domain.repository.staff;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 编制案例（haos_staffcase）
 */
public class StaffCaseRepository {
    private static final StaffCaseRepository INSTANCE = new StaffCaseRepository();

    private final HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("haos_staffcase");

    private StaffCaseRepository() {
    }

    public static StaffCaseRepository getInstance() {
        return INSTANCE;
    }

    public DynamicObject[] queryDyns(List<Long> ids) {
        return serviceHelper.queryOriginalArray("id, number, personnel, person, adminorg, bsed, bsled, description, enable, status",
                new QFilter[] {new QFilter("id", "in", ids)});
    }

    public DynamicObject getNewEmptyDyn() {
        return serviceHelper.generateEmptyDynamicObject();
    }
}
