/*
 * Reads the number prefixes of org-team classifications from haos_otclassify, either as a map
 * keyed by classification id or as a single value.
 */
package kd.hr.haos.business.domain.repository.customstruct;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 组织团队分类的编码前缀
 */
public class NumberPrefixRepository {
    private static final NumberPrefixRepository REPOSITORY = new NumberPrefixRepository();

    private final HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("haos_otclassify");

    public static NumberPrefixRepository getRepository() {
        return REPOSITORY;
    }

    /**
     * 分类id -> 编码前缀，找不到的分类不在结果中
     */
    public Map<Long, String> getNumberPrefixByIds(List<Long> classifyIds) {
        Map<Long, String> result = new HashMap<>(16);
        for (DynamicObject dy : serviceHelper.queryOriginalArray("id,numberprefix",
                new QFilter[]{new QFilter("id", QCP.in, classifyIds)})) {
            // Ids that the query does not find never get a key, so callers must handle a missing
            // entry rather than a null value.
            result.put(dy.getLong("id"), dy.getString("numberprefix"));
        }
        return result;
    }

    /**
     * 分类的编码前缀，找不到分类时为 null
     */
    public String getNumberPrefixById(Long classifyId) {
        // Delegates to the batch method with a one-element list and reads back its own key, so a
        // missing classification yields null.
        return getNumberPrefixByIds(Collections.singletonList(classifyId)).get(classifyId);
    }
}
