/*
 * For each administrative organization, gathers the organization and all its subordinates level by
 * level. It then asks StaffOccupyServiceImpl for their use-organization counts on the query date
 * and sums the planned counts.
 */
package kd.hr.haos.business.service.staff.service.impl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.hr.haos.business.domain.repository.adorg.AdminOrgStructRepository;
import kd.hr.haos.business.service.staff.occupy.impl.StaffOccupyServiceImpl;
import kd.hr.haos.business.service.staff.service.IStaffIncludeSubStaffQueryService;

public class StaffIncludeSubStaffQueryService implements IStaffIncludeSubStaffQueryService {

    @Override
    public Map<Long, Integer> queryIncludeSubStaffQueryByAdminOrg(Date queryDate, List<Long> adminOrgIds) {
        Map<Long, Integer> resultMap = new HashMap<>(adminOrgIds.size());
        for (Long adminOrgId : adminOrgIds) {
            List<Long> orgIds = new ArrayList<>(querySelfAndSubOrgIds(queryDate, adminOrgId));
            Map<String, Map<String, Object>> staffInfo = new StaffOccupyServiceImpl().queryUseStaffInfo(queryDate, orgIds);
            // Organizations without a planned count are skipped, so the total is 0, never null,
            // when none has one.
            int sum = staffInfo.values().stream().map(info -> (Integer) info.get("staffCount"))
                    .filter(count -> count != null).mapToInt(Integer::intValue).sum();
            resultMap.put(adminOrgId, sum);
        }
        return resultMap;
    }

    /**
     * 按架构逐级向下找出组织本身及全部下级
     */
    private Set<Long> querySelfAndSubOrgIds(Date queryDate, Long adminOrgId) {
        Set<Long> orgIds = new LinkedHashSet<>();
        orgIds.add(adminOrgId);
        Set<Long> parentIds = orgIds;
        while (!parentIds.isEmpty()) {
            // Breadth-first walk in which orgIds::add keeps only ids not seen before, which also
            // ends the loop if the structure leads back. For A with children B and C, where B has
            // child D, the rounds yield {B, C}, then {D}, then nothing, leaving A, B, C, D.
            Set<Long> childIds = Arrays.stream(AdminOrgStructRepository.getInstance().queryChildStructByParentOrgIds(queryDate, parentIds))
                    .map(struct -> struct.getLong("adminorg.id")).filter(orgIds::add).collect(Collectors.toSet());
            parentIds = childIds;
        }
        return orgIds;
    }
}
