/*
 * Singleton reads of haos_staffdimension: either the enabled dimensions whose entries map a given
 * bill, or all dimensions unfiltered.
 */
package kd.hr.haos.business.domain.repository.staff;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 编制维度（haos_staffdimension）
 */
public class StaffDimensionRepository {
    private static final StaffDimensionRepository INSTANCE = new StaffDimensionRepository();

    private final HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("haos_staffdimension");

    private StaffDimensionRepository() {
    }

    public static StaffDimensionRepository getInstance() {
        return INSTANCE;
    }

    /**
     * 分录中映射了该单据的已启用编制维度
     */
    public DynamicObject[] queryStaffDynamicdimensionByStaffbill(String staffbill) {
        QFilter filter = new QFilter("entryentity.staffbill", "=", staffbill);
        // enable is compared with the string "1", not a boolean.
        filter.and("enable", "=", "1");
        return serviceHelper.queryOriginalArray("id, staffdimension, entryentity.staffbill, entryentity.isexiststaffield, entryentity.mapfield",
                new QFilter[] {filter});
    }

    public DynamicObject[] loadAllDynamicObjectArray() {
        // No filter is applied, so disabled dimensions are returned too.
        return serviceHelper.queryOriginalArray("id, number, name, staffdimension, enable", null);
    }
}
