/*
 * Runs validation checks over a batch of project team records and collects error messages in a map
 * keyed by each record's business object id. Call init first: it stores the batch, creates the
 * project info service and the empty message map that every check writes to through addMsg.
 * Per-record checks take one record, and batch checks read the whole stored list. Several maps are
 * built from that list on first use and then reused. Base methods doBatchCheckCoopRelIsRinged,
 * getCheckCoopOrgMessage and getCheckEnableMessage throw, so the checks that call them work only
 * in subclasses that override these hooks.
 */
package kd.hr.haos.mservice.pjt.valid;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.function.Consumer;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.metadata.IComplexProperty;
import kd.bos.dataentity.metadata.IMetadata;
import kd.bos.dataentity.metadata.dynamicobject.DynamicComplexProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.property.MuliLangTextProp;
import kd.bos.entity.property.TextProp;
import kd.bos.exception.KDBizException;
import kd.bos.inte.api.EnabledLang;
import kd.bos.inte.api.IInteService;
import kd.bos.service.ServiceFactory;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.hr.haos.business.domain.repository.orgteam.OTQueryRepository;
import kd.hr.haos.business.domain.repository.prjorg.PRJOrgRepository;
import kd.hr.haos.business.domain.repository.teamcoop.TeamCoopRelRepository;
import kd.hr.haos.business.service.projectgroup.service.IProjectInfoService;
import kd.hr.haos.business.service.projectgroup.service.LocaleStringComparator;
import kd.hr.haos.business.service.projectgroup.service.ProjectInfoService;
import kd.hr.haos.business.service.projectgroup.valid.ProjectGroupValidHelper;
import kd.hr.haos.business.util.LocalDateRangeUtils;
import kd.hr.haos.business.util.PatternUtil;
import kd.hr.haos.business.util.TimeConvertUtil;
import kd.hr.haos.common.model.cascade.CycleCheckResult;
import kd.hr.haos.common.model.cascade.CycleCheckResultWithType;
import kd.hr.hbp.common.util.HRDateTimeUtils;

/**
 * Fields have package access, so subclasses in this package share the batch, the message map and
 * the lazily built maps.
 */
public class AbstractCheckHelper {
    /**
     * Maps an administrative parent org id to the root project teams under it. It holds both
     * stored rows and the current batch, and it is built once by
     * getRootPjtUnderSameAdOrgHisDataList.
     */
    Map<Long, List<DynamicObject>> boVsRootPjtUnderSameAdOrgHisDataList;
    /**
     * Maps an org's boid to its first effective date. It is built once from the coop org ids found
     * in every record's entry rows.
     */
    Map<Long, Date> boVsOtFirstEffDate;
    /**
     * Maps a record's boid, as a string, to the messages found for that record. An empty map means
     * no check has failed.
     */
    Map<String, List<String>> result;
    List<DynamicObject> pjtList;
    IProjectInfoService projectInfoService;
    /**
     * The change type record that a change scene must point to. It stays null until
     * initChangeTypeDy runs, and checkChangeSceneAndChangeReason reads it without a null check.
     */
    DynamicObject newChangeOperateDy;
    /**
     * Maps a cooperation relation type id to its name. It is built once from the entry rows of the
     * whole batch.
     */
    Map<Long, String> coopRelTypeIdVsName;

    /**
     * Replaces the batch and starts a fresh message map. The lazily built maps are not cleared
     * here, so they keep whatever was built from an earlier batch.
     */
    protected void init(List<DynamicObject> pjtList) {
        this.pjtList = pjtList;
        projectInfoService = new ProjectInfoService();
        result = new HashMap<>();
    }

    /**
     * Loads the change type by primary key from the haos_projchangetype entity.
     */
    void initChangeTypeDy(long id) {
        newChangeOperateDy = BusinessDataServiceHelper.loadSingle(id, "haos_projchangetype");
    }

    /**
     * 必录校验字段
     *
     * @return 字段列表
     */
    protected List<String> getMustInputCheckList() {
        // Subclasses override this to list field keys. With the empty default, checkMustInput
        // reports nothing and doCheckBdValid never reports a missing reference.
        return Collections.emptyList();
    }

    /**
     * 必录校验
     */
    public void checkMustInput(DynamicObject pjt) {
        getMustInputCheckList().forEach(field -> {
            DynamicProperty property = pjt.getDynamicObjectType().getProperty(field);
            // 复杂类型字段不在此处校验
            if (property instanceof DynamicComplexProperty) {
                return;
            }

            // A null value is reported whatever the field type. A non-null value is then checked
            // further only for text properties, so non-null numbers, dates and similar values
            // always pass.
            Object value = pjt.get(field);
            if (value == null) {
                addMsg(pjt, String.format(getMustInputMessage(), property.getDisplayName()));
            } else if (property instanceof TextProp) {
                if (property instanceof MuliLangTextProp) {
                    // A multi-language value is reported only when it is an ILocaleString that
                    // LocaleStringComparator considers empty in business terms.
                    if (value instanceof ILocaleString){
                        LocaleStringComparator localeStringComparator = new LocaleStringComparator();
                        if (localeStringComparator.isBizEmpty((ILocaleString) value)){
                            addMsg(pjt, String.format(getMustInputMessage(), property.getDisplayName()));
                        }
                    }
                } else {
                    // A plain text property's value is cast to String, and both null and "" count
                    // as empty.
                    if (StringUtils.isEmpty((String) value)){
                        addMsg(pjt, String.format(getMustInputMessage(), property.getDisplayName()));
                    }
                }
            }
        });
    }

    private String getMustInputMessage() {
        // Message template whose single %s receives the field's display name.
        return ResManager.loadKDString("%s不能为空", "AbstractCheckHelper_15", "hrmp-haos-mservice", new Object[0]);
    }

    /**
     * 基础资料或引用字段校验
     */
    public void checkBdValid(DynamicObject pjt) {
        // Checks the name of every complex property on the record's type, as returned by
        // getComplexProperties(true).
        List<IComplexProperty> complexProperties = pjt.getDynamicObjectType().getProperties().getComplexProperties(true);
        complexProperties.stream().map(IMetadata::getName).forEach(doCheckBdValid(pjt));
    }

    public void checkBdValid(DynamicObject pjt, List<String> fieldList) {
        fieldList.forEach(doCheckBdValid(pjt));
    }

    /**
     * A null value is reported only when the key is in the must-input list. A non-null value that
     * is not a DynamicObject is reported as not existing, using the property's display name.
     */
    private Consumer<String> doCheckBdValid(DynamicObject pjt) {
        return bdKey -> {
            DynamicProperty property = pjt.getDynamicObjectType().getProperty(bdKey);
            Object value = pjt.get(bdKey);
            if (value == null) {
                if (getMustInputCheckList().contains(bdKey)) {
                    addMsg(pjt, String.format(getMustInputMessage(), property.getDisplayName()));
                }
            } else if (!(value instanceof DynamicObject)) {
                String message = ResManager.loadKDString("%s不存在", "AbstractCheckHelper_16", "hrmp-haos-mservice", new Object[0]);
                addMsg(pjt, String.format(message, property.getDisplayName()));
            }
        };
    }

    /**
     * 批量校验协作关系是否闭环
     */
    public void batchCheckCoopRelIsRinged() {
        // Only cycled results produce messages. Each message is filed under the cycle's start
        // business object through the long overload of addMsg.
        List<CycleCheckResultWithType> cycleCheckResults = doBatchCheckCoopRelIsRinged();
        cycleCheckResults.stream().filter(CycleCheckResult::isCycled).forEach(cycleCheckResult -> {
            // 上级组织封闭循环
            if (cycleCheckResult.getRelTypeId() == TeamCoopRelRepository.PARENT_REL_TYPE) {
                String msg = ResManager.loadKDString("不能选择自己的下级作为上级组织。", "AbstractCheckHelper_17", "hrmp-haos-mservice", new Object[]{});
                addMsg(cycleCheckResult.getStartBo(), msg);
            } else {
                long relTypeId = cycleCheckResult.getRelTypeId();
                String relTypeName = getCoopRelTypeIdVsName().getOrDefault(relTypeId, "");
                String multiLangMsg =
                        ResManager.loadKDString("“%s”协作关系出现协作循环，请修改。", "AbstractCheckHelper_13", "hrmp-haos-mservice", new Object[]{});
                String msg = String.format(multiLangMsg, relTypeName);
                addMsg(cycleCheckResult.getStartBo(), msg);
            }
        });
    }

    /**
     * Hook for subclasses. The base version throws, so batchCheckCoopRelIsRinged fails unless this
     * is overridden.
     */
    protected List<CycleCheckResultWithType> doBatchCheckCoopRelIsRinged() {
        throw new RuntimeException("doBatchCheckCoopRelIsRinged is not defined");
    }

    /**
     * 校验生效日期是否满足 生效日<=今天
     */
    public void checkFutureBsed(DynamicObject pjt) {
        // A record without bsed is skipped. Otherwise checkDateLater compares the date with today
        // from TimeConvertUtil.
        Date curEffDtOrSayEstDate = pjt.getDate("bsed");
        if (curEffDtOrSayEstDate == null) {
            return;
        }
        if (ProjectGroupValidHelper.checkDateLater(curEffDtOrSayEstDate, TimeConvertUtil.getNowDate())) {
            // 生效日期必须是今天或今天以前的日期。
            String msg = ResManager.loadKDString("生效日期必须是今天或今天以前的日期。", "AbstractCheckHelper_12", "hrmp-haos-mservice", new Object[]{});
            addMsg(pjt, msg);
        }
    }

    /**
     * 校验成立日期是否满足 成立日<=今天
     */
    public void checkFutureEstablishmentDate(DynamicObject pjt) {
        // Same rule as checkFutureBsed, applied to establishmentdate.
        Date curEffDtOrSayEstDate = pjt.getDate("establishmentdate");
        if (curEffDtOrSayEstDate == null) {
            return;
        }
        if (ProjectGroupValidHelper.checkDateLater(curEffDtOrSayEstDate, TimeConvertUtil.getNowDate())) {
            // 成立日期必须是今天或今天以前的日期。
            String msg = ResManager.loadKDString("成立日期必须是今天或今天以前的日期。", "AbstractCheckHelper_14", "hrmp-haos-mservice", new Object[]{});
            addMsg(pjt, msg);
        }
    }


    /**
     * 校验协作组织在生效日期之前是否存在
     */
    public void checkCoopOrg(DynamicObject pjt) {
        // Without an effective date there is nothing to compare against, so the record passes.
        Date effectDate = pjt.getDate("bsed");
        if (effectDate == null) {
            return;
        }
        DynamicObjectCollection coopRelEntry = pjt.getDynamicObjectCollection("entryentity");
        Map<Long, Date> boVsOtFirstEffDate = getBoVsOtFirstEffDate();

        for (int i = 0; i < coopRelEntry.size(); i++) {
            DynamicObject coopRelRow = coopRelEntry.get(i);
            // Rows without a coop org are skipped here; checkEntryMustInput reports them.
            long coopOtId = coopRelRow.getLong("cooporgteam.id");
            if (coopOtId == 0) {
                continue;
            }
            // coopOtId对应组织的首次生效日期
            Date otFirstEffDate = boVsOtFirstEffDate.get(coopOtId);
            // The first effective date is looked up in a map keyed by boid, using the row's
            // cooporgteam.id as the key.
            if (ProjectGroupValidHelper.checkDateEarlier(effectDate, otFirstEffDate)) {
                // The template receives the 1-based row number and the formatted first date. For
                // example, the third row gives 3.
                String message = String.format(getCheckCoopOrgMessage(), i + 1, HRDateTimeUtils.formatDate(otFirstEffDate));
                addMsg(pjt, message);
            }
        }
    }

    /**
     * Hook for subclasses. The base version throws KDBizException, so checkCoopOrg can report a
     * failure only when this is overridden.
     */
    protected String getCheckCoopOrgMessage() {
        throw new KDBizException("undefined message: getCheckCoopOrgMessage");
    }

    public void checkCoopRelType(DynamicObject pjt) {
        DynamicObjectCollection coopRelEntry = pjt.getDynamicObjectCollection("entryentity");
        // Counts entry rows per non-zero relation type id. For example, rows with types 5, 5 and 7
        // give {5=2, 7=1}.
        Map<Long, Long> relTypeIdVsCount = coopRelEntry.stream()
                .filter(coopRelRow -> coopRelRow.getLong("coopreltype.id") != 0)
                .collect(Collectors.groupingBy(coopRelRow -> coopRelRow.getLong("coopreltype.id"), Collectors.counting()));

        // findAny returns at most one repeated type, so a record gets at most one duplicate
        // message even if several types repeat.
        Optional<Map.Entry<Long, Long>> repeatRelTypeCountOpt = relTypeIdVsCount.entrySet().stream()
                .filter(relTypeCount -> relTypeCount.getValue() > 1)
                .findAny();
        if (repeatRelTypeCountOpt.isPresent()) {
            long relTypeId = repeatRelTypeCountOpt.get().getKey();
            String relTypeName = getCoopRelTypeIdVsName().getOrDefault(relTypeId, "");
            String msg = ResManager.loadKDString("“%s”协作关系重复，请修改。", "AbstractCheckHelper_10", "hrmp-haos-mservice", new Object[]{});
            addMsg(pjt, String.format(msg, relTypeName));
        }
    }

    public void checkEntryMustInput(DynamicObject pjt) {
        DynamicObjectCollection coopRelEntry = pjt.getDynamicObjectCollection("entryentity");
        // Each row is checked on its own, and one row can produce both messages. Row numbers in
        // the messages are 1-based.
        for (int i = 0; i < coopRelEntry.size(); i++) {
            DynamicObject coopRelRow = coopRelEntry.get(i);
            long relTypeId = coopRelRow.getLong("coopreltype.id");
            long coopOtId = coopRelRow.getLong("cooporgteam.id");
            if (relTypeId == 0) {
                String msg = ResManager.loadKDString("协作关系分录第%s行：“协作类型”不能为空。", "AbstractCheckHelper_8", "hrmp-haos-mservice", new Object[]{});
                addMsg(pjt, String.format(msg, i + 1));
            }

            if (coopOtId == 0) {
                String msg = ResManager.loadKDString("协作关系分录第%s行：“协作组织”不能为空。", "AbstractCheckHelper_9", "hrmp-haos-mservice", new Object[]{});
                addMsg(pjt, String.format(msg, i + 1));
            }
        }
    }

    protected void checkChangeSceneAndChangeReason(DynamicObject pjt) {
        // 未填写变动场景时不校验
        if (pjt.getLong("changescene.id") == 0) {
            return;
        }
        // The scene's change type must equal the record loaded by initChangeTypeDy. On a mismatch
        // the method returns early, so the change reason is not checked as well.
        if (pjt.getLong("changescene.changetype.id") != newChangeOperateDy.getLong("id")) {
            String message = ResManager.loadKDString("变动场景对应的变动类型必须是“%s”。", "AbstractCheckHelper_1", "hrmp-haos-mservice", new Object[0]);
            addMsg(pjt, String.format(message, newChangeOperateDy.getString("name")));
            return;
        }
        DynamicObjectCollection changeReasonFromChangeScene = pjt.getDynamicObjectCollection("changescene.changereason");
        long changeReasonId = pjt.getLong("changereason.id");
        // An empty change reason is allowed. A filled one must appear among the scene's
        // multi-select reasons, each read through fbasedataid_id.
        if (changeReasonId != 0) {
            boolean nonMatch = changeReasonFromChangeScene.stream().map(dy -> dy.getLong("fbasedataid_id")).noneMatch(id -> id.longValue() == changeReasonId);
            if (nonMatch) {
                String message = ResManager.loadKDString("变动原因不属于当前变动场景。", "AbstractCheckHelper_2", "hrmp-haos-mservice", new Object[0]);
                addMsg(pjt, message);
            }
        }
    }

    /**
     * 批量校验生效日期相同
     */
    public void batchCheckSameBsed() {
        // distinct runs before null filtering, so null dates are ignored. For example, dates A, A,
        // B give a list of size 2, and then every record in the batch is flagged, including any
        // without a date.
        List<Date> bsedList = pjtList.stream().map(dy -> dy.getDate("bsed")).distinct().filter(Objects::nonNull).collect(Collectors.toList());
        if (bsedList.size() > 1) {
            String msg = ResManager.loadKDString("生效日期必须一致。", "AbstractCheckHelper_7", "hrmp-haos-mservice", new Object[]{});
            pjtList.forEach(pjt -> addMsg(pjt, msg));
        }
    }

    /**
     * 校验是否已停用
     */
    public void checkEnable(DynamicObject pjt) {
        String enable = pjt.getString("enable");
        // Any value other than "1", including null, is reported. The message text comes from the
        // getCheckEnableMessage hook.
        if(!"1".equals(enable)){
            String msg = getCheckEnableMessage();
            addMsg(pjt, msg);
        }
    }

    protected String getCheckEnableMessage() {
        throw new RuntimeException("getCheckEnableMessage is not defined");
    }

    /**
     * 校验名称
     */
    protected void checkName(DynamicObject pjt) {
        LocaleStringComparator localeStringComparator = new LocaleStringComparator();
        ILocaleString name = pjt.getLocaleString("name");
        // An empty name is not reported here.
        if (localeStringComparator.isBizEmpty(name)){
            return;
        }
        IInteService service = ServiceFactory.getService(IInteService.class);
        List<EnabledLang> enabledLangList = service.getEnabledLang();
        // The name is read in every language enabled on the platform. The first non-empty value
        // for which PatternUtil.valideName returns true adds one message and stops the loop, so a
        // record gets at most one name message.
        for (EnabledLang enabledLang: enabledLangList){
            String number = enabledLang.getNumber();
            String projectGroupNameVal = name.get(number);
            if (!StringUtils.isEmpty(projectGroupNameVal) && PatternUtil.valideName(projectGroupNameVal)){
                String message = ResManager.loadKDString("项目团队名称不允许有特殊的分隔符（!_/\\）。", "AbstractCheckHelper_4", "hrmp-haos-mservice", new Object[0]);
                addMsg(pjt, message);
                break;
            }
        }
    }

    protected void checkProjectName(DynamicObject pjt) {
        // Only root project teams, as decided by the project info service, must have a non-empty
        // project name.
        if (projectInfoService.isRootProjectTeam(pjt)) {
            ILocaleString curProjectName = pjt.getLocaleString("projectname");
            LocaleStringComparator localeStringComparator = new LocaleStringComparator();
            if (localeStringComparator.isBizEmpty(curProjectName)){
                String msg = ResManager.loadKDString("“项目名称”不能为空。", "AbstractCheckHelper_5", "hrmp-haos-mservice", new Object[]{});
                addMsg(pjt, msg);
            }
        }
    }

    /**
     * 批量获取首次生效日期
     */
    private Map<Long, Date> getBoVsOtFirstEffDate() {
        if (boVsOtFirstEffDate == null) {
            // 获取传入项目团队的协作关系分录中的协作组织的首次生效日期
            Set<Long> otIdSet = pjtList.stream().map(pjt -> pjt.getDynamicObjectCollection("entryentity"))
                    .flatMap(Collection::stream).map(coopRelRow -> coopRelRow.getLong("cooporgteam.id"))
                    .filter(coopOtId -> coopOtId != 0).collect(Collectors.toSet());

            // Loads firstbsed and boid for the collected ids. toMap throws IllegalStateException
            // if two returned rows share a boid.
            DynamicObject[] otDys = OTQueryRepository.getInstance().queryOriginalByPks("firstbsed, boid, id", otIdSet);
            boVsOtFirstEffDate = Arrays.stream(otDys)
                    .collect(Collectors.toMap(dy -> dy.getLong("boid"), dy -> dy.getDate("firstbsed")));
        }

        return boVsOtFirstEffDate;
    }

    private List<DynamicObject> getRootPjtUnderSameAdOrgHisDataList(long adOrgBoId) {
        if (boVsRootPjtUnderSameAdOrgHisDataList == null) {
            // The query uses the earliest bsed across the batch and the parent org ids of root
            // teams only.
            Date minDate = LocalDateRangeUtils.getMinDate(pjtList.stream().map(dy -> dy.getDate("bsed")).collect(Collectors.toList()));
            Set<Long> adOrgBoList = pjtList.stream().filter(dy -> projectInfoService.isRootProjectTeam(dy))
                    .map(dy -> dy.getLong("parentorg.id")).collect(Collectors.toSet());
            DynamicObject[] dynamicObjects = PRJOrgRepository.getInstance().queryRootProjectTeamWithSameAdOrg("boid, parentorg, projectname, projectnumber, bsed, bsled", adOrgBoList, minDate);
            // Stored rows and the in-memory batch are combined before grouping by parentorg.id, so
            // each org's list holds both. An org id not found in either gives an empty list.
            boVsRootPjtUnderSameAdOrgHisDataList = Stream.concat(Arrays.stream(dynamicObjects), pjtList.stream()).collect(Collectors.groupingBy(dy -> dy.getLong("parentorg.id")));
        }
        return boVsRootPjtUnderSameAdOrgHisDataList.getOrDefault(adOrgBoId, Collections.emptyList());
    }

    public Map<Long, String> getCoopRelTypeIdVsName() {
        if (coopRelTypeIdVsName == null) {
            // Only rows whose coopreltype is a loaded DynamicObject are used. When a type appears
            // in several rows, the name from the first row is kept.
            coopRelTypeIdVsName = pjtList.stream().map(dy -> dy.getDynamicObjectCollection("entryentity"))
                    .flatMap(Collection::stream).filter(row -> row.get("coopreltype") instanceof DynamicObject)
                    .collect(Collectors.toMap(row -> row.getLong("coopreltype.id"), row -> row.getString("coopreltype.name"), (val, val2) -> val));
        }
        return coopRelTypeIdVsName;
    }

    protected final void addMsg(DynamicObject pjt, String msg) {
        // The key is the record's boid read as a string. This matches the long overload below, so
        // per-record and batch messages for the same business object end up in one list.
        result.computeIfAbsent(pjt.getString("boid"), key -> new ArrayList<>()).add(msg);
    }

    protected final void addMsg(long bo, String msg) {
        result.computeIfAbsent(String.valueOf(bo), key -> new ArrayList<>()).add(msg);
    }

    public boolean isCoopEntryCheck() {
        // Returns true only when no check in this helper has recorded any message since init.
        return result.isEmpty();
    }
}
