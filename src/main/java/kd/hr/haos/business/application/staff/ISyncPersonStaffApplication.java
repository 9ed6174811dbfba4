package kd.hr.haos.business.application.staff;

import java.util.Date;
import java.util.List;

/**
 * 人员占编同步
 */
public interface ISyncPersonStaffApplication {

    /**
     * 按任职经历重建人员自 startDate 起的本人占编记录；checkStaff 时校验控编
     */
    void doSyncByPersonId(List<Long> personIds, Date startDate, boolean checkStaff);
}
