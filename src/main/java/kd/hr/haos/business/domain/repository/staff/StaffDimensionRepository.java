package kd.hr.haos.business.domain.repository.staff;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 编制维度（haos_staffdimension）
 */
public class StaffDimensionRepository {
    private static final StaffDimensionRepository INSTANCE = new StaffDimensionRepository();
    private final HRBaseServiceHelper helper = new HRBaseServiceHelper("haos_staffdimension");

    private StaffDimensionRepository() {
    }

    public static StaffDimensionRepository getInstance() {
        return INSTANCE;
    }

    public DynamicObject[] loadAllDynamicObjectArray() {
        return helper.queryOriginalArray("id, number, name, staffdimension, enable", null);
    }
}
