/*
 * Singleton lookup of haos_structproject rows with caller-chosen fields.
 */
package kd.hr.haos.business.domain.repository.customstruct;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * 自定义架构方案仓储
 */
public class CustomStructProjectRepository {
    private static final CustomStructProjectRepository REPOSITORY = new CustomStructProjectRepository();

    private final HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("haos_structproject");

    public static CustomStructProjectRepository getRepository() {
        return REPOSITORY;
    }

    /**
     * 按id或编码查询架构方案（两者为或的关系，空值不参与匹配）
     */
    public DynamicObject[] queryByStructProjectIdORNumber(Long id, String number, String fields) {
        // The id condition is always present, and a non-empty number is OR-ed in. A row matching
        // either one is returned, so id 5 with number "X" can return two different rows.
        QFilter filter = new QFilter("id", QCP.equals, id);
        if (HRStringUtils.isNotEmpty(number)) {
            filter.or(new QFilter("number", QCP.equals, number));
        }
        return serviceHelper.queryOriginalArray(fields, new QFilter[]{filter});
    }
}
