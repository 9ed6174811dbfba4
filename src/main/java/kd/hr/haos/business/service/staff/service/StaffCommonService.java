/*
 * Static query helpers for staff plans. They read a plan's detail rows, build SQL for an
 * organization and its subordinates on a date, and collect each organization's active positions
 * and their jobs.
 */
package kd.hr.haos.business.service.staff.service;

import java.util.HashSet;
import java.util.List;
import java.util.Map;

import com.google.common.collect.Maps;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.haos.business.service.staff.helper.StaffEntryHelperEnum;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 编制公共服务
 */
public class StaffCommonService {
    /** 对外接口当前处理的编制id */
    public static final ThreadLocal<Long> STAFF_INTERFACE_STAFF_ID = new ThreadLocal<>();

    private StaffCommonService() {
    }

    /**
     * 编制的明细数据（haos_useorgdetail、haos_dutyorgdetail、haos_muldimendetail）中属于该编制的行
     */
    public static DynamicObject[] queryStaffTempAndEffectData(String entityName, Long staffId, String fields) {
        // Filters on the staff reference alone. The caller picks the entity and fields, so the
        // same call serves each detail entity.
        return new HRBaseServiceHelper(entityName)
            .queryOriginalArray(fields, new QFilter[] {new QFilter("staff", "=", staffId)});
    }

    /**
     * 编制组织及其下级在某日有效的行政组织版本：id, boid, parentorg。
     * 参数依次为六个日期（组织版本、编制组织架构、下级架构的生效/失效日期各一对）和两次编制组织的boid；
     * 下级按架构长编码（以 . 分隔）匹配。
     *
     * @param permFilter      附加条件（不带参数），null 时不加
     * @param includeDisabled false 时只取启用的组织
     */
    public static StringBuilder buildSqlWithPerm(String permFilter, boolean includeDisabled) {
        StringBuilder sql = new StringBuilder();
        // Alias r is the staff organization's structure row and s is each candidate row. The '.%'
        // pattern keeps only true descendants, so long number 01.02 matches 01.02.05 but not
        // 01.021.
        sql.append("SELECT o.id, o.boid, s.parentorg FROM haos_adminorgstruct s")
            .append(" INNER JOIN haos_adminorgdetail o ON o.boid = s.adminorg AND o.bsed <= ? AND o.bsled >= ?")
            .append(" INNER JOIN haos_adminorgstruct r ON r.bsed <= ? AND r.bsled >= ?")
            .append(" WHERE s.bsed <= ? AND s.bsled >= ? AND r.adminorg = ?")
            .append(" AND (s.adminorg = ? OR s.structlongnumber LIKE CONCAT(r.structlongnumber, '.%'))");
        if (!includeDisabled) {
            sql.append(" AND o.enable = '1'");
        }
        // The extra condition is wrapped in parentheses so an OR inside it cannot loosen the
        // conditions before it. It must add no placeholders, or the eight bound values would
        // shift.
        if (permFilter != null) {
            sql.append(" AND (").append(permFilter).append(')');
        }
        // Sorting by long number puts each organization before its descendants.
        return sql.append(" ORDER BY s.structlongnumber");
    }

    /**
     * 每个组织（boid）启用的当前版本岗位：[0] 岗位id，[1] 这些岗位的职位id
     */
    public static Map<Long, HashSet<Long>[]> getPositionAndJobIds(List<Long> orgBoIds) {
        QFilter filter = new QFilter("adminorg", "in", orgBoIds).and("enable", "=", "1")
            .and("iscurrentversion", "=", Boolean.TRUE);
        DynamicObject[] positions = new HRBaseServiceHelper(StaffEntryHelperEnum.positionEntry.getKeyFieldEntityName())
            .queryOriginalArray("id, adminorg, job", new QFilter[] {filter});
        Map<Long, HashSet<Long>[]> result = Maps.newHashMapWithExpectedSize(orgBoIds.size());
        for (DynamicObject position : positions) {
            // Each organization gets its pair of sets on first sight. Organizations with no
            // matching position are absent from the map rather than mapped to empty sets.
            HashSet<Long>[] ids = result.computeIfAbsent(position.getLong("adminorg.id"),
                orgBoId -> new HashSet[] {new HashSet<Long>(), new HashSet<Long>()});
            ids[0].add(position.getLong("id"));
            // A job id of 0 means the position has no job, so it is skipped. A job shared by
            // several positions appears once, because the set drops duplicates.
            if (position.getLong("job.id") != 0L) {
                ids[1].add(position.getLong("job.id"));
            }
        }
        return result;
    }
}
