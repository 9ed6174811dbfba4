/*
 * Singleton queries over haos_projectteam: by primary key, by number limited to current versions,
 * and by parent admin org for versions still in effect from a date on.
 */
package kd.hr.haos.business.domain.repository.prjorg;

import java.util.Date;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 项目团队仓储
 */
public class PRJOrgRepository {
    private static final PRJOrgRepository INSTANCE = new PRJOrgRepository();

    private final HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("haos_projectteam");

    public static PRJOrgRepository getInstance() {
        return INSTANCE;
    }

    /**
     * 按主键查询（当前版本的主键即boid）
     */
    public DynamicObject[] queryOriginalByPks(String fields, Set<Long> pks) {
        return serviceHelper.queryOriginalArray(fields, new QFilter[] {new QFilter("id", "in", pks)});
    }

    /**
     * 按编码查询当前版本
     */
    public DynamicObject[] queryOriginalArrayCurrentDataByNumber(String fields, Set<String> numbers) {
        QFilter filter = new QFilter("number", "in", numbers).and("iscurrentversion", "=", Boolean.TRUE);
        return serviceHelper.queryOriginalArray(fields, new QFilter[] {filter});
    }

    /**
     * 上级为这些行政组织的项目团队在该日期及以后有效的历史版本
     */
    public DynamicObject[] queryRootProjectTeamWithSameAdOrg(String fields, Set<Long> adOrgBoIds, Date date) {
        // bsled >= date keeps every version that ends on or after the date. There is no bsed
        // bound, so versions starting after the date also match, and one team can appear once per
        // matching version.
        QFilter filter = new QFilter("parentorg", "in", adOrgBoIds).and("bsled", ">=", date);
        return serviceHelper.queryOriginalArray(fields, new QFilter[] {filter});
    }
}
