/*
 * Singleton pass-through to haos_customotstruct. queryOriginalCollection forwards fields and
 * filters unchanged and returns a DynamicObjectCollection rather than an array, so callers build
 * every condition themselves.
 */
package kd.hr.haos.business.domain.repository.customstruct;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 自定义组织架构关系仓储
 */
public class CustomOrgTeamStructRepository {
    private static final CustomOrgTeamStructRepository REPOSITORY = new CustomOrgTeamStructRepository();

    private final HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("haos_customotstruct");

    public static CustomOrgTeamStructRepository getRepository() {
        return REPOSITORY;
    }

    public DynamicObjectCollection queryOriginalCollection(String fields, QFilter[] filters) {
        return serviceHelper.queryOriginalCollection(fields, filters);
    }
}
