/*
 * Validates a batch of edits to existing project groups in one of two modes chosen by the
 * constructor flag: parent change or information change. The flag picks the change type set in
 * init, the must-input field list, whether the parent must really differ and share the business
 * unit, which base-data fields are validated, and whether the cooperation-relation cycle check
 * runs. Per-record checks compare the submitted bsed with the stored current version of the record
 * and, in parent mode, with the parent's establishment date. Both values come from one lookup
 * built on first use, and messages accumulate in the inherited result map that check returns.
 */
package kd.hr.haos.mservice.pjt.valid;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.hr.haos.business.domain.repository.adorg.AdOrgRepository;
import kd.hr.haos.business.domain.repository.prjorg.PRJOrgRepository;
import kd.hr.haos.business.service.projectgroup.valid.ProjectGroupValidHelper;
import kd.hr.haos.common.constants.projectgroup.ProjectGroupMDConstants;
import kd.hr.haos.common.model.cascade.CycleCheckResultWithType;
import kd.hr.hbp.common.util.HRDateTimeUtils;

public class ChangeCheckHelper extends AbstractCheckHelper {

    /**
     * Cache keyed by boid holding stored project groups and administrative orgs, covering both
     * each record and its parent; built once on first use.
     */
    Map<Long, DynamicObject> boVsCurrentVersionOrg;

    /**
     * True for parent change, false for information change; set once in the constructor.
     */
    boolean parentChange;

    public ChangeCheckHelper(boolean parentChange) {
        this.parentChange = parentChange;
    }

    @Override
    public void init(List<DynamicObject> pjtList) {
        super.init(pjtList);
        // The change type follows the mode, so the inherited checks run against the matching
        // change type.
        super.initChangeTypeDy(isParentChange() ? ProjectGroupMDConstants.CHANGETYPE_CHANGEPARENT
                : ProjectGroupMDConstants.CHANGETYPE_CHANGEPINFO);
    }

    public Map<String, List<String>> check() {
        pjtList.forEach(pjt -> {
            checkParentChange(pjt);
            checkBsed(pjt);
            super.checkFutureBsed(pjt);
            super.checkChangeSceneAndChangeReason(pjt);
            super.checkName(pjt);
            super.checkProjectName(pjt);
            super.checkEnable(pjt);
            super.checkMustInput(pjt);
            // 变更上级的校验
            if (isParentChange()) {
                checkParentBu(pjt);
                // Only parent mode validates the parentorg reference, because an information
                // change leaves the parent as stored.
                super.checkBdValid(pjt, Arrays.asList("changescene", "parentorg"));
            } else {
                super.checkBdValid(pjt, Collections.singletonList("changescene"));
            }
        });
        if (isCoopEntryCheck()) {
            batchCheckCoopRelIsRinged();
        }
        return result;
    }

    /**
     * A parent whose business unit reads as 0 is accepted. Otherwise the parent's org must equal
     * the record's own org: a parent in unit 7 with a record in unit 8 is rejected.
     */
    private void checkParentBu(DynamicObject pjt) {
        long parentBuId = pjt.getLong("parentorg.org.id");
        if (parentBuId == 0) {
            return;
        }
        long curBuId = pjt.getLong("org.id");
        if (parentBuId != curBuId) {
            // 不能选择不同业务单元的组织作为上级。
            String msg = ResManager.loadKDString("不能选择不同业务单元的组织作为上级。", "ChangeCheckHelper_6", "hrmp-haos-mservice");
            addMsg(pjt, msg);
        }
    }

    @Override
    protected List<String> getMustInputCheckList() {
        if (isParentChange()) {
            return Arrays.asList("number", "name", "parentorg", "bsed", "changescene");
        } else {
            return Arrays.asList("number", "name", "bsed", "changescene");
        }
    }

    @Override
    protected String getCheckEnableMessage() {
        return ResManager.loadKDString("只有启用的数据才能操作“变更”。", "ChangeCheckHelper_5", "hrmp-haos-mservice");
    }

    /**
     * In parent mode, submitting the same parent as the stored version is rejected; an empty
     * parent (id 0) is left to the must-input check. The stored version is read by the record's
     * own boid.
     */
    private void checkParentChange(DynamicObject pjt) {
        if (isParentChange()) {
            final DynamicObject curDbData = getBoVsCurrentVersionOrg().get(pjt.getLong("boid"));
            if (pjt.getLong("parentorg.id") != 0
                    && curDbData.getLong("parentorg.id") == pjt.getLong("parentorg.id")) {
                // 调整上级必须变更上级。
                String msg = ResManager.loadKDString("调整上级必须变更上级。", "ChangeCheckHelper_4", "hrmp-haos-mservice");
                addMsg(pjt, msg);
            }
        }
    }

    /**
     * The new effective date has two lower bounds: in parent mode the parent's establishment date,
     * and in both modes the bsed of the stored current version. Example: stored bsed on day 10 and
     * submitted bsed on day 5 gives the current-date message showing day 10. One record can
     * receive both messages.
     */
    private void checkBsed(DynamicObject pjt) {
        Date curEffDt = pjt.getDate("bsed");
        if (curEffDt == null) {
            // 生效日期是必填校验
            return;
        }

        long parentBoId = pjt.getLong("parentorg.id");
        if (isParentChange()) {
            // 变更上级校验上级的生效日期
            DynamicObject parentDy = getBoVsCurrentVersionOrg().get(parentBoId);
            // A parent missing from the lookup skips only this bound; the current-version bound
            // below still applies.
            if (parentDy != null) {
                Date parentEstDate = parentDy.getDate("establishmentdate");
                if (ProjectGroupValidHelper.checkDateEarlier(curEffDt, parentEstDate)) {
                    // 生效日期应晚于或等于上级最早生效日期“%s”。
                    String msg = ResManager.loadKDString("生效日期应晚于或等于上级最早生效日期“%s”。", "ChangeCheckHelper_0",
                            "hrmp-haos-mservice");
                    addMsg(pjt, String.format(msg, HRDateTimeUtils.formatDate(parentEstDate)));
                }
            }
        }

        // 对于调整上级而言，也需要校验变更的生效日期大于当前生效日期
        final DynamicObject curDBDy = getBoVsCurrentVersionOrg().get(pjt.getLong("boid"));
        Date curHisEffDt = curDBDy.getDate("bsed");
        if (ProjectGroupValidHelper.checkDateEarlier(curEffDt, curHisEffDt)) {
            // 生效日期应晚于或等于当前生效日期“%s”。
            String msg = ResManager.loadKDString("生效日期应晚于或等于当前生效日期“%s”。", "ChangeCheckHelper_1", "hrmp-haos-mservice");
            addMsg(pjt, String.format(msg, HRDateTimeUtils.formatDate(curHisEffDt)));
        }
    }

    @Override
    public void batchCheckCoopRelIsRinged() {
        // 变更信息是不会调整上级的，不需要校验
        if (isParentChange()) {
            super.batchCheckCoopRelIsRinged();
        }
    }

    @Override
    protected List<CycleCheckResultWithType> doBatchCheckCoopRelIsRinged() {
        return ProjectGroupValidHelper.checkCoopRel4ParentChange(pjtList);
    }

    private Map<Long, DynamicObject> getBoVsCurrentVersionOrg() {
        if (boVsCurrentVersionOrg == null) {
            // Parent ids and own boids go into one query set, so a single map serves
            // checkParentChange, the parent bound and the current-version bound.
            Set<Long> parentBoIdSet = pjtList.stream().map(dy -> {
                List<Long> result = new ArrayList<>();
                result.add(dy.getLong("parentorg.id"));
                result.add(dy.getLong("boid"));
                return result;
            }).flatMap(Collection::stream).collect(Collectors.toSet());
            final DynamicObject[] pjts = PRJOrgRepository.getInstance().queryOriginalByPks("boid, bsed, parentorg.id, establishmentdate", parentBoIdSet);
            // Administrative orgs are queried because a parent may be one; only the project-group
            // query returns parentorg.id, which checkParentChange reads from the record's own
            // stored version.
            DynamicObject[] adOrgs = AdOrgRepository.getInstance()
                    .queryOrgInfoByBoId("boid, bsed, establishmentdate", new ArrayList<>(parentBoIdSet));
            // Unlike adding, the batch records are not merged in, so a parent must already be
            // stored; a boid found in both sources throws IllegalStateException from toMap.
            boVsCurrentVersionOrg = Stream.concat(Arrays.stream(pjts), Arrays.stream(adOrgs))
                    .collect(Collectors.toMap(dy -> dy.getLong("boid"), dy -> dy));
        }
        return boVsCurrentVersionOrg;
    }

    private boolean isParentChange() {
        return parentChange;
    }

    private boolean isInfoChange() {
        return !parentChange;
    }
}
