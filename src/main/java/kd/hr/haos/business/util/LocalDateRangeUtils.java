/*
 * Finds the earliest date in a collection, ignoring null elements; the collection itself must not
 * be null.
 */
package kd.hr.haos.business.util;

import java.util.Collection;
import java.util.Date;
import java.util.Objects;

/**
 * 日期范围工具
 */
public class LocalDateRangeUtils {
    /**
     * 最早的非空日期，全为空时返回 null
     */
    public static Date getMinDate(Collection<Date> dates) {
        return dates.stream().filter(Objects::nonNull).min(Date::compareTo).orElse(null);
    }
}
