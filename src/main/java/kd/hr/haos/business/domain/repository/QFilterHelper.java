/*
 * Builds a reusable filter for history versions in effect on one date, with both the bsed and
 * bsled bounds inclusive.
 */
package kd.hr.haos.business.domain.repository;

import java.util.Date;

import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;

/**
 * 历史模型查询条件
 */
public class QFilterHelper {

    /**
     * 在某一时点有效的历史版本：bsed <= date 且 bsled >= date
     */
    public static QFilter createValidHisVersionFilterByOnePoint(Date date) {
        return new QFilter("bsed", QCP.less_equals, date).and(new QFilter("bsled", QCP.large_equals, date));
    }
}
