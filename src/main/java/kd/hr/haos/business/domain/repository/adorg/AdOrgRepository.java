/*
 * Singleton wrapper over haos_adminorgdetail queries. queryOrgInfoByBoId returns only current
 * versions for the given boids. queryBaseFieldAdminOrgByIdList matches version ids directly, so it
 * can return non-current versions.
 */
package kd.hr.haos.business.domain.repository.adorg;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 行政组织仓储（haos_adminorgdetail）
 */
public class AdOrgRepository {
    private static final AdOrgRepository INSTANCE = new AdOrgRepository();

    private final HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("haos_adminorgdetail");

    public static AdOrgRepository getInstance() {
        return INSTANCE;
    }

    /**
     * 按boid查询行政组织的当前版本
     */
    public DynamicObject[] queryOrgInfoByBoId(String fields, List<Long> boIds) {
        QFilter filter = new QFilter("boid", "in", boIds).and("iscurrentversion", "=", Boolean.TRUE);
        return serviceHelper.queryOriginalArray(fields, new QFilter[] {filter});
    }

    /**
     * 按组织版本id查询基本字段
     */
    public DynamicObject[] queryBaseFieldAdminOrgByIdList(List<Long> idList) {
        // The field list is fixed here; callers cannot choose which fields are loaded.
        return serviceHelper.queryOriginalArray("id, boid, number, name, enable",
                new QFilter[] {new QFilter("id", "in", idList)});
    }
}
