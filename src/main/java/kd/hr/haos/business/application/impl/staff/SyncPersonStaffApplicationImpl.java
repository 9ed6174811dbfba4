/*
 * Rebuilds each person's own staff-occupancy rows (billid 0) in haos_personstaff from a start date
 * onward, using their assignment records in hrpi_empposorgrel, and can then check staffing limits
 * per use org. doSyncByPersonId first sorts the person's existing rows that are still in effect at
 * the start date: rows that began earlier are trimmed to end the day before, and the others are
 * deleted. It then builds one new row for each assignment that still runs on or after the start
 * date. The deletes run before a single save, which writes both the trimmed rows and the new rows.
 * checkUseOrgStaff runs only after that save, and only when checkStaff is set.
 */
package kd.hr.haos.business.application.impl.staff;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.hr.haos.business.application.staff.ISyncPersonStaffApplication;
import kd.hr.haos.business.service.staff.occupy.impl.StaffOccupyServiceImpl;
import kd.hr.hbp.business.domain.service.impl.newhismodel.HisEffDateCommonService;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;

public class SyncPersonStaffApplicationImpl implements ISyncPersonStaffApplication {
    @Override
    public void doSyncByPersonId(List<Long> personIds, Date startDate, boolean checkStaff) {
        HRBaseServiceHelper personStaffHelper = new HRBaseServiceHelper("haos_personstaff");
        // start is the start date cut to the day, and dayBefore is one calendar day earlier;
        // Calendar rolls across months, so a start on the 1st gives the previous month's last day.
        Date start = HRDateTimeUtils.truncateDate(startDate);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(start);
        calendar.add(Calendar.DAY_OF_MONTH, -1);
        Date dayBefore = calendar.getTime();
        // 本人占编记录（billid 为 0）：开始日期起的删除，跨开始日期的截止到前一天
        QFilter ownFilter = new QFilter("person", "in", personIds);
        // Only own rows whose bsled is on or after start are touched; rows that ended before start
        // keep their history as is.
        ownFilter.and("billid", "=", 0L).and("bsled", ">=", start);
        List<Long> deleteIds = new ArrayList<>(10);
        List<DynamicObject> saveList = new ArrayList<>(10);
        for (DynamicObject row : personStaffHelper.queryOriginalArray("id, person, useorg, position, job, bsed, bsled, billid",
                new QFilter[] {ownFilter})) {
            // A row that began before start survives with bsled moved to dayBefore, so its earlier
            // period stays intact; a row beginning on or after start is deleted because the
            // rebuild below covers that period.
            if (row.getDate("bsed").before(start)) {
                row.set("bsled", dayBefore);
                saveList.add(row);
            } else {
                deleteIds.add(row.getLong("id"));
            }
        }
        // 按任职经历重建开始日期起的占编记录
        Date date2999 = HisEffDateCommonService.getInstance().getDate2999(null);
        // Maps admin org id to the bsed of the first qualifying assignment seen for it; insertion
        // order sets the order of the later checks.
        Map<Long, Date> useOrgVsDate = new LinkedHashMap<>(10);
        DynamicObject[] records = new HRBaseServiceHelper("hrpi_empposorgrel").queryOriginalArray(
                "person, adminorg, position, job, startdate, enddate", new QFilter[] {new QFilter("person", "in", personIds)});
        for (DynamicObject record : records) {
            // A missing end date is treated as date2999, so the assignment counts as ongoing and
            // is never skipped by the test below.
            Date endDate = record.getDate("enddate") == null ? date2999 : record.getDate("enddate");
            if (endDate.before(start)) {
                continue;
            }
            // The new row's start is clamped to start. An assignment that began before start, or
            // has no start date, gets bsed = start; a later start is kept as is.
            Date bsed = record.getDate("startdate") == null || record.getDate("startdate").before(start) ? start : record.getDate("startdate");
            DynamicObject personStaff = personStaffHelper.generateEmptyDynamicObject();
            personStaff.set("person", record.get("person"));
            personStaff.set("useorg", record.get("adminorg"));
            personStaff.set("position", record.get("position"));
            personStaff.set("job", record.get("job"));
            personStaff.set("bsed", bsed);
            personStaff.set("bsled", endDate);
            personStaff.set("billid", 0L);
            saveList.add(personStaff);
            // putIfAbsent keeps the first record's date for an org even if a later record for the
            // same org starts earlier.
            useOrgVsDate.putIfAbsent(record.getLong("adminorg.id"), bsed);
        }
        // The delete is skipped when no existing row started on or after start.
        if (!deleteIds.isEmpty()) {
            personStaffHelper.deleteByFilter(new QFilter[] {new QFilter("id", "in", deleteIds)});
        }
        // Trimmed rows come from the query and keep their ids, while new rows come from
        // generateEmptyDynamicObject; both go out in this one save.
        personStaffHelper.save(saveList.toArray(new DynamicObject[0]));
        if (checkStaff) {
            // Checks run in useOrgVsDate order, and the first overflow throws, so any later orgs
            // are not checked.
            useOrgVsDate.forEach(this::checkUseOrgStaff);
        }
    }

    /**
     * 控编方式为 "1"（刚性控编）的使用组织，占编数不能超过编制数
     */
    private void checkUseOrgStaff(Long useOrgId, Date date) {
        StaffOccupyServiceImpl occupyService = new StaffOccupyServiceImpl();
        QFilter controlFilter = new QFilter("useorg", "=", useOrgId);
        controlFilter.and("controlstrategy", "=", "1");
        // Returns without counting when the org has no enabled use-org detail with controlstrategy
        // "1" on that date.
        if (occupyService.queryEnableStaffDetails("haos_useorgdetail", controlFilter, date).length == 0) {
            return;
        }
        // The result map is keyed by the org id as a string, so the Long id is converted before
        // the lookup.
        Map<String, Object> info = occupyService.queryUseStaffInfo(date, Collections.singletonList(useOrgId)).get(String.valueOf(useOrgId));
        Integer staffCount = (Integer) info.get("staffCount");
        // A null staffCount skips the check. Otherwise, for example, a staffCount of 5 with a
        // useCount of 6 throws, while a useCount of 5 passes. The message is filled with the org
        // id.
        if (staffCount != null && (int) info.get("useCount") > staffCount) {
            throw new KDBizException(String.format(ResManager.loadKDString("使用组织“%s”占编人数超出编制数。", "SyncPersonStaffApplicationImpl_0", "hrmp-haos-business"), useOrgId));
        }
    }
}
