/*
 * Singleton queries over haos_teamcooprel, where parent links are stored as type PARENT_REL_TYPE
 * next to other cooperation relations. Both org-based queries start from the filter in
 * enabledCurrentVersionByOt: org in the given set, current version, and enable "1". The second one
 * also excludes the parent type. queryOriginalArrayById instead matches relation ids.
 */
package kd.hr.haos.business.domain.repository.teamcoop;

import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 团队协作关系仓储（上级关系也以类型1010存于此）
 */
public class TeamCoopRelRepository {
    private static final TeamCoopRelRepository INSTANCE = new TeamCoopRelRepository();

    /** 上级组织关系类型 */
    public static final long PARENT_REL_TYPE = 1010L;

    private final HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("haos_teamcooprel");

    public static TeamCoopRelRepository getInstance() {
        return INSTANCE;
    }

    public DynamicObject[] queryOriginalArrayById(String fields, Set<Long> ids) {
        // Matches relation row ids, not org ids, and adds no version or enable condition.
        return serviceHelper.queryOriginalArray(fields, new QFilter[] {new QFilter("id", "in", ids)});
    }

    /**
     * 这些组织团队已启用的当前版本协作关系（含上级关系）
     */
    public DynamicObject[] queryOriginalArray4EnabledCurrentVersionByOt(String fields, Set<Long> otIds) {
        return serviceHelper.queryOriginalArray(fields, new QFilter[] {enabledCurrentVersionByOt(otIds)});
    }

    /**
     * 同上，不含上级关系（类型1010）
     */
    public DynamicObject[] queryOriginalArray4EnabledCurrentVersionWithoutAdByOt(String fields, Set<Long> otIds) {
        QFilter filter = enabledCurrentVersionByOt(otIds).and("coopreltype", "!=", PARENT_REL_TYPE);
        return serviceHelper.queryOriginalArray(fields, new QFilter[] {filter});
    }

    private QFilter enabledCurrentVersionByOt(Set<Long> otIds) {
        return new QFilter("org", "in", otIds).and("iscurrentversion", "=", Boolean.TRUE).and("enable", "=", "1");
    }
}
