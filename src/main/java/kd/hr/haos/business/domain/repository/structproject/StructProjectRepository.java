/*
 * Singleton single-row lookup in haos_structproject. queryByPk takes the key as an Object plus a
 * caller-chosen field list, and matches by key only, with no number match.
 */
package kd.hr.haos.business.domain.repository.structproject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 架构方案仓储
 */
public class StructProjectRepository {
    private static final StructProjectRepository INSTANCE = new StructProjectRepository();

    private final HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("haos_structproject");

    public static StructProjectRepository getInstance() {
        return INSTANCE;
    }

    /**
     * 按主键查询，不存在时返回 null
     */
    public DynamicObject queryByPk(String fields, Object pk) {
        return serviceHelper.queryOne(fields, pk);
    }
}
