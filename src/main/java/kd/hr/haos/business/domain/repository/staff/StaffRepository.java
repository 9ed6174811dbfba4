/*
 * Singleton loader of one haos_staff object by id through loadDynamicObject, which takes no field
 * list, unlike the query methods of the other repositories.
 */
package kd.hr.haos.business.domain.repository.staff;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 编制（haos_staff）
 */
public class StaffRepository {
    private static final StaffRepository INSTANCE = new StaffRepository();
    private final HRBaseServiceHelper helper = new HRBaseServiceHelper("haos_staff");

    private StaffRepository() {
    }

    public static StaffRepository getInstance() {
        return INSTANCE;
    }

    public DynamicObject loadDynamicObject(Long staffId) {
        return helper.loadDynamicObject(staffId);
    }
}
