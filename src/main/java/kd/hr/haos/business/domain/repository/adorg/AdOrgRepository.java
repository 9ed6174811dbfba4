package kd.hr.haos.business.domain.repository.adorg;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 行政组织（haos_adminorgdetail）
 */
public class AdOrgRepository {
    private static final AdOrgRepository INSTANCE = new AdOrgRepository();
    private final HRBaseServiceHelper helper = new HRBaseServiceHelper("haos_adminorgdetail");

    private AdOrgRepository() {
    }

    public static AdOrgRepository getInstance() {
        return INSTANCE;
    }

    /** 按组织版本id查询基本字段 */
    public DynamicObject[] queryBaseFieldAdminOrgByIdList(List<Long> idList) {
        return helper.queryOriginalArray("id, boid, number, name, enable",
            new QFilter[] {new QFilter("id", "in", idList)});
    }
}
