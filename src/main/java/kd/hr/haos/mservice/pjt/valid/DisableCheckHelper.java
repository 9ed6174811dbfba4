/*
 * Validates a batch of disable requests for project groups. check first runs the inherited
 * batch-level same-bsed check. It then runs the local effective-date check for each record, plus
 * inherited checks for future bsed, change scene and reason, must-input fields, enabled state and
 * base data; no cooperation cycle check runs. The effective date has two lower bounds, the stored
 * current version's bsed and the latest cooperation relation of the org, each read from a lookup
 * keyed by boid and built on first use.
 */
package kd.hr.haos.mservice.pjt.valid;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.hr.haos.business.domain.repository.prjorg.PRJOrgRepository;
import kd.hr.haos.business.domain.repository.teamcoop.TeamCoopRelRepository;
import kd.hr.haos.business.service.projectgroup.valid.ProjectGroupValidHelper;
import kd.hr.haos.common.constants.projectgroup.ProjectGroupMDConstants;
import kd.hr.hbp.common.util.HRDateTimeUtils;

public class DisableCheckHelper extends AbstractCheckHelper {

    /**
     * Stored current version per boid, holding bsed only; built on first use.
     */
    Map<Long, DynamicObject> boVsCurrentVersionOrg;

    /**
     * Per org id, the latest bsed among its enabled current-version cooperation relations,
     * excluding the parent type; built on first use.
     */
    Map<Long, Date> boVsCurrentVersionRel;

    @Override
    public void init(List<DynamicObject> pjtList) {
        super.init(pjtList);
        super.initChangeTypeDy(ProjectGroupMDConstants.CHANGETYPE_DISABLE_ID);
    }

    public Map<String, List<String>> check() {
        // 校验是否重复
        super.batchCheckSameBsed();
        pjtList.forEach(pjt -> {
            checkBsed(pjt);
            super.checkFutureBsed(pjt);
            super.checkChangeSceneAndChangeReason(pjt);
            super.checkMustInput(pjt);
            super.checkEnable(pjt);
            super.checkBdValid(pjt, Collections.singletonList("changescene"));
        });
        return result;
    }

    @Override
    protected String getCheckEnableMessage() {
        return ResManager.loadKDString("只有已启用的数据才能操作“禁用”。", "DisableCheckHelper_1", "hrmp-haos-mservice");
    }

    @Override
    protected List<String> getMustInputCheckList() {
        return Arrays.asList("changescene", "bsed");
    }

    /**
     * The later of the two bounds wins. Example: stored version effective on day 10 and latest
     * relation on day 20 give a minimum of day 20, so a bsed on day 15 is rejected and the message
     * shows day 20. Without relations only the stored bsed applies.
     */
    private void checkBsed(DynamicObject pjt) {
        Date curEffDt = pjt.getDate("bsed");
        if (curEffDt == null) {
            return;
        }

        final DynamicObject curDBDy = getBoVsCurrentVersionOrg().get(pjt.getLong("boid"));
        Date curHisEffDt = curDBDy.getDate("bsed");

        Date minEffectDate;
        Date relEffDt = getBoVsCurrentVersionRelEarliestBsed().get(pjt.getLong("boid"));

        if (relEffDt != null) {
            minEffectDate = relEffDt.after(curHisEffDt) ? relEffDt : curHisEffDt;
        } else {
            minEffectDate = curHisEffDt;
        }

        if (ProjectGroupValidHelper.checkDateEarlier(curEffDt, minEffectDate)) {
            // 生效日期应晚于或等于当前生效日期“%s”。
            String msg = ResManager.loadKDString("生效日期应晚于或等于当前生效日期“%s”。", "ChangeCheckHelper_1", "hrmp-haos-mservice");
            addMsg(pjt, String.format(msg, HRDateTimeUtils.formatDate(minEffectDate)));
        }
    }

    private Map<Long, DynamicObject> getBoVsCurrentVersionOrg() {
        if (boVsCurrentVersionOrg == null) {
            Set<Long> boIdSet = pjtList.stream().map(dy -> dy.getLong("boid")).collect(Collectors.toSet());
            final DynamicObject[] pjts = PRJOrgRepository.getInstance().queryOriginalByPks("boid, bsed", boIdSet);
            boVsCurrentVersionOrg = Arrays.stream(pjts)
                    .collect(Collectors.toMap(dy -> dy.getLong("boid"), dy -> dy));
        }
        return boVsCurrentVersionOrg;
    }

    private Map<Long, Date> getBoVsCurrentVersionRelEarliestBsed() {
        if (boVsCurrentVersionRel == null) {
            Set<Long> boIdSet = pjtList.stream().map(dy -> dy.getLong("boid")).collect(Collectors.toSet());
            // 只找到目前最高版本的数据
            final DynamicObject[] coopRel = TeamCoopRelRepository.getInstance()
                    .queryOriginalArray4EnabledCurrentVersionByOt("org.id, bsed, coopreltype.id", boIdSet);
            // Relations are keyed by org.id, which checkBsed matches against the record's boid.
            boVsCurrentVersionRel = Arrays.stream(coopRel)
                    // 排除类型为1010的协作关系，同一组织取最晚的生效日期
                    .filter(dy -> dy.getLong("coopreltype.id") != TeamCoopRelRepository.PARENT_REL_TYPE)
                    .collect(Collectors.toMap(dy -> dy.getLong("org.id"), dy -> dy.getDate("bsed"),
                            (bsed, bsed2) -> bsed.after(bsed2) ? bsed : bsed2));
        }
        return boVsCurrentVersionRel;
    }
}
