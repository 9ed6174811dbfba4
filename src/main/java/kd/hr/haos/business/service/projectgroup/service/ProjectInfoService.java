/*
 * Decides root status from the parent boid. A current admin-org version must exist for it, and a 0
 * parent returns false without querying.
 */
package kd.hr.haos.business.service.projectgroup.service;

import java.util.Collections;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.haos.business.domain.repository.adorg.AdOrgRepository;

public class ProjectInfoService implements IProjectInfoService {
    @Override
    public boolean isRootProjectTeam(DynamicObject pjt) {
        long parentBoId = pjt.getLong("parentorg.id");
        return parentBoId != 0
                && AdOrgRepository.getInstance().queryOrgInfoByBoId("boid", Collections.singletonList(parentBoId)).length > 0;
    }
}
