/*
 * Validates a batch of new project-group records and collects messages per record into the
 * inherited result map. init must run first: it stores the batch and sets the change type to new.
 * check then runs per-record checks, mixing inherited ones with the local establishment-date and
 * number checks, and ends with the batch cycle check on cooperation relations when the base class
 * reports that it applies. The parent and number lookups are built once, on first use, from
 * repository queries plus the batch itself, so one helper instance serves one batch.
 */
package kd.hr.haos.mservice.pjt.valid;

import java.util.ArrayList;
import java.util.Arrays;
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

public class AddCheckHelper extends AbstractCheckHelper {

    /**
     * Cache keyed by boid of every possible parent: stored project groups, the batch's own records
     * and administrative orgs; filled on first use by getBoVsCurrentVersionOrg.
     */
    Map<Long, DynamicObject> boVsCurrentVersionOrg;

    /**
     * Cache from number to each boid carrying it, taken from stored current data and the batch;
     * filled on first use by getNumberVsBoList.
     */
    Map<String, List<Long>> numberVsBoList;

    @Override
    public void init(List<DynamicObject> pjtList) {
        super.init(pjtList);
        super.initChangeTypeDy(ProjectGroupMDConstants.CHANGE_TYPE_NEW);
    }

    public Map<String, List<String>> check() {
        pjtList.forEach(pjt -> {
            super.checkChangeSceneAndChangeReason(pjt);
            super.checkFutureEstablishmentDate(pjt);
            checkBsed(pjt);
            checkNumber(pjt);
            super.checkProjectName(pjt);
            super.checkEntryMustInput(pjt);
            super.checkCoopRelType(pjt);
            super.checkName(pjt);
            super.checkCoopOrg(pjt);
            super.checkMustInput(pjt);
            super.checkBdValid(pjt, Arrays.asList("changescene", "parentorg"));
        });
        if (isCoopEntryCheck()) {
            super.batchCheckCoopRelIsRinged();
        }
        return result;
    }

    @Override
    protected List<String> getMustInputCheckList() {
        return Arrays.asList("establishmentdate", "changescene", "number", "name", "parentorg");
    }

    @Override
    protected String getCheckCoopOrgMessage() {
        // 协作关系分录第%1$s行：成立日期应晚于或等于协作组织的最早生效日期(%2$s)。
        return ResManager.loadKDString("协作关系分录第%1$s行：成立日期应晚于或等于协作组织的最早生效日期(%2$s)。", "AddCheckHelper_3",
                "hrmp-haos-mservice");
    }

    /**
     * For a new record bsed serves as its establishment date, and it must not fall before the
     * parent's establishmentdate. A missing date, or a parent id with no entry in the lookup,
     * skips the check.
     */
    private void checkBsed(DynamicObject pjt) {
        Date curEffDtOrSayEstDate = pjt.getDate("bsed");
        long parentBoId = pjt.getLong("parentorg.id");
        DynamicObject parentDy = getBoVsCurrentVersionOrg().get(parentBoId);

        if (curEffDtOrSayEstDate == null || parentDy == null) {
            return;
        }

        Date parentEstDate = parentDy.getDate("establishmentdate");
        if (ProjectGroupValidHelper.checkDateEarlier(curEffDtOrSayEstDate, parentEstDate)) {
            // 成立日期应晚于或等于上级的成立日期（%s）。
            String msg = ResManager.loadKDString("成立日期应晚于或等于上级的成立日期（%s）。", "AddCheckHelper_0", "hrmp-haos-mservice");
            addMsg(pjt, String.format(msg, HRDateTimeUtils.formatDate(parentEstDate)));
        }
    }

    @Override
    protected List<CycleCheckResultWithType> doBatchCheckCoopRelIsRinged() {
        return ProjectGroupValidHelper.checkCoopRel4New(pjtList);
    }

    /**
     * A number counts as duplicated when more than one boid carries it. Example: number P01 stored
     * for boid 5 and submitted by a batch record with boid 9 gives [5, 9], size 2, so the record
     * is flagged; two batch records sharing a new number are both flagged.
     */
    private void checkNumber(DynamicObject pjt) {
        String number = pjt.getString("number");
        List<Long> boList = getNumberVsBoList().getOrDefault(number, Collections.emptyList());
        if (boList.size() > 1) {
            // 编码必须唯一
            String msg = ResManager.loadKDString("编码必须唯一", "AddCheckHelper_2", "hrmp-haos-mservice");
            addMsg(pjt, msg);
        }
    }

    private Map<Long, DynamicObject> getBoVsCurrentVersionOrg() {
        if (boVsCurrentVersionOrg == null) {
            // A parent can be a stored project group, an administrative org or another new record
            // in this same batch, so all three sources are merged into one map.
            Set<Long> parentBoIdSet = pjtList.stream().map(dy -> dy.getLong("parentorg.id")).collect(Collectors.toSet());
            final DynamicObject[] parentPjts = PRJOrgRepository.getInstance().queryOriginalByPks("boid, establishmentdate", parentBoIdSet);
            DynamicObject[] parentAdOrgs = AdOrgRepository.getInstance()
                    .queryOrgInfoByBoId("boid, establishmentdate", new ArrayList<>(parentBoIdSet));
            // toMap has no merge function, so a boid returned by more than one source throws
            // IllegalStateException.
            boVsCurrentVersionOrg = Stream.of(Arrays.stream(parentPjts), pjtList.stream(), Arrays.stream(parentAdOrgs))
                    .flatMap(s -> s)
                    .collect(Collectors.toMap(dy -> dy.getLong("boid"), dy -> dy));
        }
        return boVsCurrentVersionOrg;
    }

    private Map<String, List<Long>> getNumberVsBoList() {
        if (numberVsBoList == null) {
            Set<String> numberSet = pjtList.stream().map(dy -> dy.getString("number")).collect(Collectors.toSet());
            final DynamicObject[] dbPjtList = PRJOrgRepository.getInstance()
                    .queryOriginalArrayCurrentDataByNumber("boid, number", numberSet);

            // Including the batch makes clashes between submitted records count as well as clashes
            // with stored data.
            numberVsBoList = Stream.concat(Arrays.stream(dbPjtList), pjtList.stream())
                    .collect(Collectors.groupingBy(dy -> dy.getString("number"),
                            Collectors.mapping(dy -> dy.getLong("boid"), Collectors.toList())));

        }
        return numberVsBoList;
    }
}
