/*
 * Singleton access to haos_adminorgstruct rows valid on a day, built on QFilterHelper's inclusive
 * bsed/bsled filter. One query finds direct children of given parents on a caller-chosen date; the
 * other finds structure rows for given orgs.
 */
package kd.hr.haos.business.domain.repository.adorg;

import java.util.Collection;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.haos.business.domain.repository.QFilterHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 行政组织架构（haos_adminorgstruct）
 */
public class AdminOrgStructRepository {
    private static final AdminOrgStructRepository INSTANCE = new AdminOrgStructRepository();

    private final HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("haos_adminorgstruct");

    private AdminOrgStructRepository() {
    }

    public static AdminOrgStructRepository getInstance() {
        return INSTANCE;
    }

    /**
     * 某日有效的、上级为给定组织的架构记录（即直接下级）
     */
    public DynamicObject[] queryChildStructByParentOrgIds(Date date, Collection<Long> parentOrgIds) {
        QFilter filter = new QFilter("parentorg", "in", parentOrgIds);
        filter.and(QFilterHelper.createValidHisVersionFilterByOnePoint(date));
        // Only adminorg and parentorg are loaded, which is enough to pair each child with its
        // parent.
        return serviceHelper.queryOriginalArray("adminorg, parentorg", new QFilter[] {filter});
    }

    /**
     * 组织（boid）当前有效的架构信息
     */
    public DynamicObject[] queryEffStructInfoByOrgId(String fields, List<Long> orgIds) {
        // Validity is judged at the current moment from new Date(), not at a caller-chosen date.
        QFilter filter = new QFilter("adminorg", "in", orgIds).and(QFilterHelper.createValidHisVersionFilterByOnePoint(new Date()));
        return serviceHelper.queryOriginalArray(fields, new QFilter[] {filter});
    }
}
