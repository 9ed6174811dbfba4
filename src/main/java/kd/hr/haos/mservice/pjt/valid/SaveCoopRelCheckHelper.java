/*
 * Validates a batch of project-team records for a save-cooperation-relation change and returns the
 * collected error messages. init passes the records and the save-cooperation-relation change type
 * to the parent before check reads pjtList. check first runs the parent's batch-wide same-date
 * check. It then runs, for each record, the inherited checks followed by three local date and ID
 * checks, and last an optional ring check. The local checks share two lazily built maps that a
 * single initCoopRelMap call fills from the repository. Messages go through addMsg into the
 * inherited result that check returns.
 */
package kd.hr.haos.mservice.pjt.valid;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.hr.haos.business.domain.repository.teamcoop.TeamCoopRelRepository;
import kd.hr.haos.business.service.projectgroup.valid.ProjectGroupValidHelper;
import kd.hr.haos.business.util.LocalDateRangeUtils;
import kd.hr.haos.common.constants.projectgroup.ProjectGroupMDConstants;
import kd.hr.haos.common.model.cascade.CycleCheckResultWithType;
import kd.hr.hbp.common.util.HRDateTimeUtils;

public class SaveCoopRelCheckHelper extends AbstractCheckHelper{
    /**
     * Cooperation-relation boid to the bsed of its current version, built only for the cooprelboid
     * values in this batch's entries; null until a getter first needs it.
     */
    Map<Long,Date> coopRelBoIdVsBsed;
    /**
     * Enabled current-version cooperation relations grouped by their org.id; lookups use the
     * project record's boid as the key.
     */
    Map<Long,List<DynamicObject>> boVsCoopRelList;

    @Override
    public void init(List<DynamicObject> pjtList) {
        super.init(pjtList);
        super.initChangeTypeDy(ProjectGroupMDConstants.CHANGETYPE_SAVE_COOP_REL);
    }

    public Map<String, List<String>> check() {
        // The same-date check runs once over the whole batch, before any per-record check.
        super.batchCheckSameBsed();

        pjtList.forEach(pjt -> {
            // 未来生效记录校验
            super.checkFutureBsed(pjt);
            // 变更场景、变更原因不相同校验
            super.checkChangeSceneAndChangeReason(pjt);
            // 启用状态校验
            super.checkEnable(pjt);
            // 明细分录必填校验
            super.checkEntryMustInput(pjt);
            // 协作关系对象类型校验
            super.checkCoopRelType(pjt);
            // 协作组织校验
            super.checkCoopOrg(pjt);
            // 必填校验
            super.checkMustInput(pjt);
            // 基础资料校验
            super.checkBdValid(pjt, Collections.singletonList("changescene"));

            // Each local check returns at once when the record has no bsed, so a missing date is
            // reported only by the required-field check.
            this.checkCoopRelBoId(pjt);
            this.checkBsed(pjt);
            this.checkCoopRelBsed(pjt);
        });

        // The ring check runs only when isCoopEntryCheck allows it, after every record has been
        // checked one by one.
        if(isCoopEntryCheck()){
            // 协作关系成环校验
            super.batchCheckCoopRelIsRinged();
        }

        return result;
    }

    @Override
    protected List<CycleCheckResultWithType> doBatchCheckCoopRelIsRinged() {
        // The cycle check is given the whole batch at once, not a single record.
        return ProjectGroupValidHelper.checkCoopRel4CoopRelChange(pjtList);
    }

    @Override
    protected List<String> getMustInputCheckList() {
        // Only the change scene and the effective date are required at header level.
        return Arrays.asList("changescene","bsed");
    }

    @Override
    protected String getCheckCoopOrgMessage() {
        // 协作关系分录第%1$s行：生效日期应晚于或等于协作组织的最早生效日期(%2$s)。
        return ResManager.loadKDString("协作关系分录第%1$s行：生效日期应晚于或等于协作组织的最早生效日期(%2$s)。",
                "SaveCoopRelCheckHelper_2", "hrmp-haos-mservice");
    }

    /**
     * 校验协作关系BOID传值
     */
    private void checkCoopRelBoId(DynamicObject pjt) {
        // Each non-zero cooprelboid in the entries must be the boid of a relation currently in
        // effect for this team. For example, if the team has relations 11 and 12 and row 2 gives
        // 13, one message is added for row 2; rows with 0 are skipped.
        Date effDate = pjt.getDate("bsed");
        if (effDate == null){
            return;
        }
        DynamicObjectCollection coopRelEntry = pjt.getDynamicObjectCollection("entryentity");
        List<DynamicObject> coopRelList = getBoVsCoopRelList().getOrDefault(pjt.getLong("boid"), Collections.emptyList());
        Set<Long> coopRelBoIdSet = coopRelList.stream()
                .map(coopRel -> coopRel.getLong("boid"))
                .collect(Collectors.toSet());

        for (int i = 0; i < coopRelEntry.size(); i++) {
            long coopRelId = coopRelEntry.get(i).getLong("cooprelboid");
            if( coopRelId == 0L){
                continue;
            }
            boolean exist = coopRelBoIdSet.contains(coopRelId);
            if(!exist){
                // 协作关系分录第%s行：协作关系BOID传值不存在
                String msg = ResManager.loadKDString("协作关系分录第%s行：协作关系BOID传值不存在。",
                        "SaveCoopRelCheckHelper_4", "hrmp-haos-mservice");
                // Row numbers in messages are 1-based, so index i is shown as i+1.
                addMsg(pjt,String.format(msg,i+1));
            }
        }
    }

    /**
     * 校验生效日期
     */
    private void checkBsed(DynamicObject pjt) {
        Date effDate = pjt.getDate("bsed");
        if(effDate == null){
            return;
        }
        Date estDate = pjt.getDate("establishmentdate");

        // 生效日期应晚于或等于项目团队成立日期%s
        if(ProjectGroupValidHelper.checkDateEarlier(effDate, estDate)){
            // Reached when the effective date is earlier than the team's establishment date; the
            // message shows the establishment date formatted by HRDateTimeUtils.
            String msg = ResManager.loadKDString("生效日期应晚于或等于项目团队成立日期“%s”。",
                    "SaveCoopRelCheckHelper_3", "hrmp-haos-mservice");
            addMsg(pjt,String.format(msg,HRDateTimeUtils.formatDate(estDate)));
        }
    }

    /**
     * 校验协作关系-生效日期
     * 生效日期不能早于分录中协作关系当前版本的生效日期，
     * 也不能早于被删除协作关系的最早当前生效日期
     */
    private void checkCoopRelBsed(DynamicObject pjt) {
        // Two rules apply. Each referenced relation's current bsed must not be later than the
        // record's bsed. The record's bsed must also not precede the earliest bsed among the
        // team's current relations that this batch leaves out, which are treated as deleted.
        Date effDate = pjt.getDate("bsed");
        if(effDate == null){
            return;
        }

        // 生效日期应晚于或等于协作关系当前版本的生效日期
        DynamicObjectCollection coopRelEntry = pjt.getDynamicObjectCollection("entryentity");
        for (int i = 0; i < coopRelEntry.size(); i++) {
            long coopRelId = coopRelEntry.get(i).getLong("cooprelboid");
            if(coopRelId == 0L){
                continue;
            }
            // This is null when the query found no current version for the boid, and in that case
            // the row is skipped.
            Date bsed = getCoopRelBoIdVsBsed().get(coopRelId);
            if(bsed != null && ProjectGroupValidHelper.checkDateEarlier(effDate,bsed)){
                // 协作关系分录第%1$s行：生效日期应晚于或等于当前日期(%2$s)。
                String msg = ResManager.loadKDString("协作关系分录第%1$s行：生效日期应晚于或等于当前日期(%2$s)。",
                        "SaveCoopRelCheckHelper_5", "hrmp-haos-mservice");
                // One message is added for each offending row, naming both the row and that
                // relation's current date.
                addMsg(pjt,String.format(msg,i+1,HRDateTimeUtils.formatDate(bsed)));
            }
        }

        // 项目团队当前生效的协作关系
        List<DynamicObject> effectingCoopRel = getBoVsCoopRelList().getOrDefault(pjt.getLong("boid"), Collections.emptyList());
        // 本批次协作关系BOID
        Set<Long> curBatchCoopRelBoSet = coopRelEntry.stream()
                .map(dy -> dy.getLong("cooprelboid"))
                .collect(Collectors.toSet());
        // 发生删除操作的协作关系
        List<DynamicObject> deleteCoopRelList = effectingCoopRel.stream()
                .filter(coopRel -> !curBatchCoopRelBoSet.contains(coopRel.getLong("boid")))
                .collect(Collectors.toList());
        // When every current relation of the team is still referenced in the entries, nothing is
        // being deleted and the second rule does not apply.
        if(deleteCoopRelList.size() == 0){
            return;
        }
        List<Date> effectingBsedList = deleteCoopRelList.stream()
                .map(dy -> dy.getDate("bsed"))
                .collect(Collectors.toList());
        // For example, if the omitted relations started on days D1 and D2 and D1 is earlier, the
        // record's bsed must not fall before D1; only one message is added per record.
        Date minDate = LocalDateRangeUtils.getMinDate(effectingBsedList);
        if(ProjectGroupValidHelper.checkDateEarlier(effDate,minDate)){
            // 生效日期应晚于或等于被删除协作关系的当前生效日期“%s”。
            String msg = ResManager.loadKDString("生效日期应晚于或等于被删除协作关系的当前生效日期“%s”。",
                    "SaveCoopRelCheckHelper_6", "hrmp-haos-mservice");
            addMsg(pjt,String.format(msg,HRDateTimeUtils.formatDate(minDate)));
        }
    }

    @Override
    protected String getCheckEnableMessage() {
        // 只有启用的数据才能操作“变更”。
        return ResManager.loadKDString("只有启用的数据才能操作“变更”。",
                "SaveCoopRelCheckHelper_1", "hrmp-haos-mservice");
    }

    /**
     * Either getter triggers initCoopRelMap, which fills both maps, so the repository is queried
     * once per helper whatever the call order.
     */
    private Map<Long,Date> getCoopRelBoIdVsBsed(){
        if(coopRelBoIdVsBsed == null){
            this.initCoopRelMap();
        }
        return coopRelBoIdVsBsed;
    }

    private Map<Long,List<DynamicObject>> getBoVsCoopRelList(){
        if(boVsCoopRelList == null){
            this.initCoopRelMap();
        }
        return boVsCoopRelList;
    }

    /**
     * 初始化协作关系相关的映射
     */
    private void initCoopRelMap() {
        // 本批次协作关系BOID
        Set<Long> coopRelBoIdSet = pjtList.stream()
                .map(pjt -> pjt.getDynamicObjectCollection("entryentity"))
                .flatMap(Collection::stream)
                .map(coopRow -> coopRow.getLong("cooprelboid"))
                .collect(Collectors.toSet());
        // 协作关系数据
        DynamicObject[] coopRelDys = TeamCoopRelRepository.getInstance().queryOriginalArrayById("id, boid, bsed, iscurrentversion",coopRelBoIdSet);
        // This query loads every version of each cooprelboid found in the batch entries, and only
        // current versions are kept. Two current versions with the same boid would make toMap
        // throw IllegalStateException.
        coopRelBoIdVsBsed = Arrays.stream(coopRelDys)
                .filter(dy -> dy.getBoolean("iscurrentversion"))
                .collect(Collectors.toMap(dy -> dy.getLong("boid"), dy -> dy.getDate("bsed")));

        // 所有的协作关系数据
        Set<Long> boSet = pjtList.stream().map(pjt -> pjt.getLong("boid")).collect(Collectors.toSet());
        // The second query loads enabled current relations for all project boids in the batch,
        // independently of which rows the entries reference.
        DynamicObject[] allCoopRelDys = TeamCoopRelRepository.getInstance().queryOriginalArray4EnabledCurrentVersionWithoutAdByOt("id, org.id, boid, bsed", boSet);
        // The relations are grouped by org.id so that each team's relations can be found by the
        // team's boid.
        boVsCoopRelList = Arrays.stream(allCoopRelDys)
                .collect(Collectors.groupingBy(coopRelDy -> coopRelDy.getLong("org.id")));
    }
}
