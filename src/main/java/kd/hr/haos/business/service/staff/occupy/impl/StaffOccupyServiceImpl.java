/*
 * Answers staff occupancy queries by pairing two counts: the planned count, summed from detail
 * rows of enabled plans in the query date's year, and the occupied count, the number of
 * haos_personstaff rows valid on that date. queryStaffOccupyInfo walks the parameter list fixed at
 * construction, and the two id-list methods share queryStaffInfo. Every path runs
 * queryEnableStaffDetails into queryStaffCount, then queryUseRows, and ends in buildResult.
 */
package kd.hr.haos.business.service.staff.occupy.impl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.haos.business.domain.repository.QFilterHelper;
import kd.hr.haos.business.service.staff.occupy.IStaffOccupyService;
import kd.hr.haos.common.constants.staff.OrgStaffConstants;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.model.org.staff.StaffQueryInParam;
import kd.hr.hbp.common.model.org.staff.StaffQueryOutParamMap;
import kd.hr.hbp.common.util.HRDateTimeUtils;

/**
 * 占编查询：编制数取查询日期所在年度已启用编制的使用组织/多维度明细（年度编制取年度数，月度编制取该月数），
 * 占编数为查询日期有效的人员占编记录（haos_personstaff）条数。
 */
public class StaffOccupyServiceImpl implements IStaffOccupyService {
    private static final String USE_ORG_DETAIL = "haos_useorgdetail";
    private static final String MUL_DIMEN_DETAIL = "haos_muldimendetail";

    /**
     * Read only by queryStaffOccupyInfo. The no-argument constructor gives an empty list, so that
     * method then returns an empty map.
     */
    private final List<StaffQueryInParam> paramList;

    public StaffOccupyServiceImpl() {
        this(new ArrayList<>());
    }

    public StaffOccupyServiceImpl(List<StaffQueryInParam> paramList) {
        this.paramList = paramList;
    }

    @Override
    public StaffQueryOutParamMap queryStaffOccupyInfo() {
        StaffQueryOutParamMap outParamMap = new StaffQueryOutParamMap();
        for (StaffQueryInParam param : paramList) {
            // A null query date falls back to today, so the counts use the current year and month.
            Date queryDate = param.getQueryDate() == null ? HRDateTimeUtils.getNowDate() : param.getQueryDate();
            // Two filters on the same organization, because the position branch adds a different
            // field to each: dutyworkrole for the detail rows, position for the occupancy rows.
            QFilter detailFilter = new QFilter("useorg", "=", param.getUseOrgId());
            QFilter useFilter = new QFilter("useorg", "=", param.getUseOrgId());
            String detailEntity = USE_ORG_DETAIL;
            // 传了岗位则按使用组织+岗位取多维度明细
            if (param.getPositionId() != null && param.getPositionId() != 0L) {
                // A position id of 0 is treated like null, keeping the query at organization
                // level.
                detailEntity = MUL_DIMEN_DETAIL;
                detailFilter.and("dutyworkrole", "=", param.getPositionId());
                useFilter.and("position", "=", param.getPositionId());
            }
            Integer staffCount = queryStaffCount(queryEnableStaffDetails(detailEntity, detailFilter, queryDate), queryDate);
            DynamicObject[] useRows = queryUseRows(useFilter, queryDate);
            Map<String, Object> result = buildResult(staffCount, useRows.length);
            // Person ids are deduplicated but useCount is not: one person with two valid occupancy
            // rows gives useCount 2 but a single id here.
            result.put("personIds", Arrays.stream(useRows).map(row -> row.getLong("person.id")).distinct().collect(Collectors.toList()));
            outParamMap.put(param, result);
        }
        return outParamMap;
    }

    @Override
    public Map<String, Map<String, Object>> queryUseStaffInfo(Date queryDate, List<Long> useOrgIds) {
        return queryStaffInfo(queryDate, useOrgIds, USE_ORG_DETAIL, "useorg", "useorg");
    }

    @Override
    public Map<String, Map<String, Object>> queryPositionStaffInfo(Date queryDate, List<Long> positionIds) {
        return queryStaffInfo(queryDate, positionIds, MUL_DIMEN_DETAIL, "dutyworkrole", "position");
    }

    private Map<String, Map<String, Object>> queryStaffInfo(Date queryDate, List<Long> ids, String detailEntity, String detailField, String useField) {
        Map<String, Map<String, Object>> resultMap = new HashMap<>(ids.size());
        for (Long id : ids) {
            Integer staffCount = queryStaffCount(queryEnableStaffDetails(detailEntity, new QFilter(detailField, "=", id), queryDate), queryDate);
            int useCount = queryUseRows(new QFilter(useField, "=", id), queryDate).length;
            resultMap.put(String.valueOf(id), buildResult(staffCount, useCount));
        }
        return resultMap;
    }

    /**
     * 查询日期所在年度已启用编制（enable 为 "1"）的明细行
     */
    public DynamicObject[] queryEnableStaffDetails(String detailEntity, QFilter filter, Date queryDate) {
        // Builds the year window. Clearing the calendar drops the current time fields, so the
        // start is midnight on 1 January. Adding one year gives an exclusive end at the next 1
        // January.
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(HRDateTimeUtils.getYear(queryDate), Calendar.JANUARY, 1);
        Date yearStart = calendar.getTime();
        calendar.add(Calendar.YEAR, 1);
        // Only plans whose enable value is "1" and whose year falls inside that window contribute
        // detail rows.
        QFilter staffFilter = new QFilter("staff.enable", "=", "1");
        staffFilter.and("staff.year", ">=", yearStart).and("staff.year", "<", calendar.getTime());
        return new HRBaseServiceHelper(detailEntity).queryOriginalArray("id, staff.staffcycle, controlstrategy, yearstaff,"
                + " monthstaff1, monthstaff2, monthstaff3, monthstaff4, monthstaff5, monthstaff6,"
                + " monthstaff7, monthstaff8, monthstaff9, monthstaff10, monthstaff11, monthstaff12",
                new QFilter[] {filter, staffFilter});
    }

    /**
     * 明细行的编制数之和：年度编制取 yearstaff，月度编制取查询月份的 monthstaffN；都没有填时为 null
     */
    public Integer queryStaffCount(DynamicObject[] details, Date queryDate) {
        // The field name follows the query date's month, so that month value must lie in 1..12 for
        // a selected monthstaffN field to exist.
        String monthField = "monthstaff" + HRDateTimeUtils.getMonth(queryDate);
        List<Integer> counts = Arrays.stream(details).map(detail -> {
            // Yearly-cycle rows contribute yearstaff and monthly-cycle rows contribute the month
            // field. Rows of any other cycle, or with an empty value, are dropped.
            long cycle = detail.getLong("staff.staffcycle.id");
            if (OrgStaffConstants.STAFF_CYCLE_YEAR == cycle) {
                return (Integer) detail.get("yearstaff");
            }
            return OrgStaffConstants.STAFF_CYCLE_MONTH == cycle ? (Integer) detail.get(monthField) : null;
        }).filter(Objects::nonNull).collect(Collectors.toList());
        // Returns null rather than 0 when nothing contributed, so callers can tell an unset plan
        // from a zero count. For example, a yearly row of 5, a yearly row with no value and a
        // monthly row of 3 sum to 8.
        return counts.isEmpty() ? null : counts.stream().mapToInt(Integer::intValue).sum();
    }

    private DynamicObject[] queryUseRows(QFilter filter, Date queryDate) {
        QFilter dateFilter = QFilterHelper.createValidHisVersionFilterByOnePoint(HRDateTimeUtils.truncateDate(queryDate));
        return new HRBaseServiceHelper("haos_personstaff").queryOriginalArray("id, person", new QFilter[] {filter, dateFilter});
    }

    private Map<String, Object> buildResult(Integer staffCount, int useCount) {
        Map<String, Object> result = new HashMap<>(8);
        result.put("staffCount", staffCount);
        result.put("useCount", useCount);
        // remainCount is null whenever staffCount is null, and it can go negative: a plan of 3
        // with 5 occupancy rows gives -2.
        result.put("remainCount", staffCount == null ? null : staffCount - useCount);
        return result;
    }
}
