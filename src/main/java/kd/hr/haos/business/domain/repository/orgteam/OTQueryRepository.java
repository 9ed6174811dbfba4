/*
 * Singleton lookup in haos_orgteamquery by primary key. queryOriginalByPks matches the given ids
 * with an in filter and adds no version or enable condition.
 */
package kd.hr.haos.business.domain.repository.orgteam;

import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 组织团队（行政组织与项目团队）查询仓储
 */
public class OTQueryRepository {
    private static final OTQueryRepository INSTANCE = new OTQueryRepository();

    private final HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("haos_orgteamquery");

    public static OTQueryRepository getInstance() {
        return INSTANCE;
    }

    /**
     * 按主键查询（当前版本的主键即boid）
     */
    public DynamicObject[] queryOriginalByPks(String fields, Set<Long> pks) {
        return serviceHelper.queryOriginalArray(fields, new QFilter[] {new QFilter("id", "in", pks)});
    }
}
