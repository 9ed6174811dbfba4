// Stand-in for the HR base platform: effective dates of the history model.
package kd.hr.hbp.business.domain.service.impl.newhismodel;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class HisEffDateCommonService {
    private static final HisEffDateCommonService INSTANCE = new HisEffDateCommonService();

    public static HisEffDateCommonService getInstance() {
        return INSTANCE;
    }

    /** 2999-12-31, the end date of a version that does not end; the format (null: default) is not used here. */
    public Date getDate2999(String format) {
        return new GregorianCalendar(2999, Calendar.DECEMBER, 31).getTime();
    }
}
