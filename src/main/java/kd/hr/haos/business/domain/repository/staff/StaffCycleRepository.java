/*
 * Singleton reader of haos_staffcycle. loadAllDynamicObjectArray passes no filter, so it returns
 * every cycle whether enabled or not, with id, number, name and enable.
 */
package kd.hr.haos.business.domain.repository.staff;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 编制周期（haos_staffcycle）
 */
public class StaffCycleRepository {
    private static final StaffCycleRepository INSTANCE = new StaffCycleRepository();
    private final HRBaseServiceHelper helper = new HRBaseServiceHelper("haos_staffcycle");

    private StaffCycleRepository() {
    }

    public static StaffCycleRepository getInstance() {
        return INSTANCE;
    }

    public DynamicObject[] loadAllDynamicObjectArray() {
        return helper.queryOriginalArray("id, number, name, enable", null);
    }
}
