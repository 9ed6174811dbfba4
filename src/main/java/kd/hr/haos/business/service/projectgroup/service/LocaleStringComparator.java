/*
 * Treats null, a value with no language entries, or texts that are all null or blank as empty; a
 * text of spaces only counts as empty.
 */
package kd.hr.haos.business.service.projectgroup.service;

import kd.bos.dataentity.entity.ILocaleString;

/**
 * 多语言文本比较
 */
public class LocaleStringComparator {
    /**
     * 为空或各语言均为空白时返回 true
     */
    public boolean isBizEmpty(ILocaleString value) {
        return value == null || value.toMap().values().stream().allMatch(text -> text == null || text.trim().isEmpty());
    }
}
