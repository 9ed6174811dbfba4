/*
 * Serves an external staffing-plan interface: it reads one staff record as a StaffBo tree, and it
 * validates and saves a partial StaffBo sent by a caller. Reads go through getStaffBo, which loads
 * the header, builds one StaffUseOrgBo per row of the admin-org query that
 * StaffCommonService.buildSqlWithPerm builds, links parents, and attaches position, job,
 * labor-relation and other dimension entries. Writes run validateAndCallOp: required-id checks, a
 * reload of the stored tree, checks that compare incoming against stored, a merge of non-empty
 * incoming values, a rebuild of the entry rows on the loaded record, then the platform save
 * operation. Cycle and dimension lookups come from static maps filled by the constructor and
 * shared by all instances. Periods are addressed by number: 1 to 12 are months and 13 is the
 * yearly count, and a count of -1 passes validation and is written as null.
 */
package kd.hr.haos.mservice.webapi.api.external.staff.impl;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DBRoute;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.property.BasedataProp;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.service.operation.OperationServiceImpl;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.hr.haos.business.domain.repository.adorg.AdOrgRepository;
import kd.hr.haos.business.domain.repository.adorg.AdminOrgStructRepository;
import kd.hr.haos.business.domain.repository.staff.StaffCycleRepository;
import kd.hr.haos.business.domain.repository.staff.StaffDimensionRepository;
import kd.hr.haos.business.domain.repository.staff.StaffRepository;
import kd.hr.haos.business.service.staff.externalInterface.bean.StaffBo;
import kd.hr.haos.business.service.staff.externalInterface.bean.StaffControlBo;
import kd.hr.haos.business.service.staff.externalInterface.bean.StaffCountBo;
import kd.hr.haos.business.service.staff.externalInterface.bean.StaffDimensionBaseBo;
import kd.hr.haos.business.service.staff.externalInterface.bean.StaffMultiDimensionBo;
import kd.hr.haos.business.service.staff.externalInterface.bean.StaffUseOrgBo;
import kd.hr.haos.business.service.staff.helper.StaffEntryHelperEnum;
import kd.hr.haos.business.service.staff.service.StaffCommonService;
import kd.hr.haos.business.servicehelper.SystemParamHelper;
import kd.hr.haos.business.util.ConcurrentIdCreator;
import kd.hr.haos.common.constants.staff.DynamicDimensionEnum;
import kd.hr.haos.common.constants.staff.OrgStaffConstants;
import kd.hr.haos.mservice.webapi.api.external.staff.IStaffExternalService;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.mservice.HRMServiceResult;
import kd.hr.hbp.common.util.HRDBUtil;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * The unqualified STAFF_CYCLE_YEAR and STAFF_CYCLE_MONTH constants used in the past-period and
 * max-count logic are inherited through the implemented interfaces.
 */
public class StaffExternalServiceImpl implements IStaffExternalService, OrgStaffConstants {
   private static final Log logger = LogFactory.getLog(StaffExternalServiceImpl.class);
   /**
    * Key 13 in monthVsGetStaffMap, one past the twelve month keys; loops use it as an inclusive
    * bound to cover months and year, or as an exclusive bound to cover months only.
    */
   private static final Integer YEAR_STAFF_COUNT = 13;
   /**
    * Supplies entry ids for rows that have no stored id: use orgs missing from the stored details,
    * positions added by synPositionDimension, and incoming multi-dimension entries sent with a
    * null or zero entry id.
    */
   private static final ConcurrentIdCreator idCreator = new ConcurrentIdCreator();
   /**
    * Cycle id to cycle object, refilled by every constructor call and shared by all instances;
    * buildStaffDyn uses it to turn the merged staffCycleId back into the staffcycle reference.
    */
   private static Map<Long, DynamicObject> staffCycleIdVsDynMap;
   /**
    * Dimension id to dimension config, also refilled on each construction. It is the allowed set
    * for dimension range checks, the source of the field name each stored multi-dimension row is
    * probed with, and the object written into every staffdimension row.
    */
   private static Map<Long, DynamicObject> staffDimensionIdVsDynMap;
   /**
    * Maps the stored enable value '1' or '0' to its display word for the delete-entry message; any
    * other enable value reads back as null.
    */
   private static Map<String, String> enableVsNameMap = Maps.newHashMapWithExpectedSize(2);
   /**
    * Keys 1 to 12 read monthStaff1 to monthStaff12 and key 13 reads yearStaff, so callers can loop
    * over periods by number instead of naming each getter.
    */
   private Map<Integer, Function<StaffCountBo, Integer>> monthVsGetStaffMap = Maps.newHashMapWithExpectedSize(2);
   /**
    * Allowed control strategies for use-org entries; '4' is the value the code's comments call
    * 循环挂接, which clears dimension entries in coverBoData.
    */
   private final List<String> CONTROL_STRATEGY_RANGE = Arrays.asList("1", "2", "3", "4");
   /**
    * Allowed strategies for the header and for multi-dimension entries, which leave out '4'.
    */
   private final List<String> MULTI_CONTROL_STRATEGY_RANGE = Arrays.asList("1", "2", "3");
   /**
    * Allowed elastic modes, checked only when the strategy is '3', the elastic strategy.
    */
   private final List<String> ELASTIC_CONTROL_LIST = Arrays.asList("1", "2");
   /**
    * The -1 sentinel: counts equal to it are written as null, a yearStaffNumWithSub equal to it is
    * not written, and validateIntegerRange lets it through.
    */
   private Integer negative;

   public StaffExternalServiceImpl() {
      /*
       * 设置map
       * monthVsGetStaffMap:根据月份返回对应的getMonth方法的map
       * enableVsNameMap:状态map
       */
      monthVsGetStaffMap.put(1, StaffCountBo::getMonthStaff1);
      monthVsGetStaffMap.put(2, StaffCountBo::getMonthStaff2);
      monthVsGetStaffMap.put(3, StaffCountBo::getMonthStaff3);
      monthVsGetStaffMap.put(4, StaffCountBo::getMonthStaff4);
      monthVsGetStaffMap.put(5, StaffCountBo::getMonthStaff5);
      monthVsGetStaffMap.put(6, StaffCountBo::getMonthStaff6);
      monthVsGetStaffMap.put(7, StaffCountBo::getMonthStaff7);
      monthVsGetStaffMap.put(8, StaffCountBo::getMonthStaff8);
      monthVsGetStaffMap.put(9, StaffCountBo::getMonthStaff9);
      monthVsGetStaffMap.put(10, StaffCountBo::getMonthStaff10);
      monthVsGetStaffMap.put(11, StaffCountBo::getMonthStaff11);
      monthVsGetStaffMap.put(12, StaffCountBo::getMonthStaff12);
      // The extra key 13 maps to the yearly count; staffCountValidate and pastYearMonthValidate
      // rely on reaching it through the same map as the months.
      monthVsGetStaffMap.put(YEAR_STAFF_COUNT, StaffCountBo::getYearStaff);
      // The display words go through ResManager so the delete-entry message that embeds them is
      // localised.
      enableVsNameMap.put("1", ResManager.loadKDString("启用", "DutyOrgOccupyChain_1", "hrmp-haos-mservice"));
      enableVsNameMap.put("0", ResManager.loadKDString("禁用", "DutyOrgOccupyChain_2", "hrmp-haos-mservice"));
      this.negative = -1;
      // 获取所有的编制周期信息
      DynamicObject[] staffCycleDynArr = StaffCycleRepository.getInstance().loadAllDynamicObjectArray();
      // Collectors.toMap throws IllegalStateException if two loaded cycles share an id.
      staffCycleIdVsDynMap = Arrays.stream(staffCycleDynArr)
         .collect(Collectors.toMap(dyn -> dyn.getLong("id"), dyn -> dyn));
      // 获取所有的编制维度信息
      DynamicObject[] staffDimensionDynArr = StaffDimensionRepository.getInstance().loadAllDynamicObjectArray();
      // Reloaded on every construction, and since the field is static the newest load replaces
      // what earlier instances saw.
      staffDimensionIdVsDynMap = Arrays.stream(staffDimensionDynArr)
         .collect(Collectors.toMap(dyn -> dyn.getLong("id"), dyn -> dyn));
   }

   /* 根据编制ID查询编制主信息 */
   @Override
   public HRMServiceResult queryStaffById(Long staffId) {
      // The id is stored in StaffCommonService.STAFF_INTERFACE_STAFF_ID before getStaffBo runs its
      // StaffCommonService queries; validateAndCallOp sets it in the same place.
      StaffCommonService.STAFF_INTERFACE_STAFF_ID.set(staffId);
      DynamicObject staffDyn = StaffRepository.getInstance().loadDynamicObject(staffId);
      StaffBo staffBo = getStaffBo(staffDyn);
      // getStaffBo returns null only when loadDynamicObject found no record, so this is the
      // unknown-id case.
      if (Objects.isNull(staffBo)) {
         return HRMServiceResult.fail(ResManager.loadKDString("staffid填写有误，没有此编制信息；",
            "StaffExternalServiceImpl_0", "hrmp-haos-mservice"));
      }
      /* 不查询禁用状态的单据 */
      if (HRStringUtils.equals("0", staffBo.getEnable())) {
         // Records whose enable is '0', shown as disabled through enableVsNameMap, are refused;
         // every other enable value, '10' included, is returned.
         return HRMServiceResult.fail(
            ResManager.loadKDString("不允许查询禁用的编制信息；", "StaffExternalServiceImpl_1", "hrmp-haos-mservice"));
      }
      // The full tree is returned: header, use orgs with parent links and counts, and their
      // dimension entries.
      return HRMServiceResult.success(staffBo);
   }

   /**
    * 构建StaffBo对象
    *
    * @param staffDyn
    * @return
    */
   private StaffBo getStaffBo(DynamicObject staffDyn) {
      // Null means no stored record; both callers turn that into a failure result.
      if (Objects.isNull(staffDyn)) {
         return null;
      }
      StaffBo staffBo = new StaffBo();
      staffBo.setStaffId(staffDyn.getLong("id"));
      staffBo.setName(staffDyn.getString("name"));
      staffBo.setNumber(staffDyn.getString("number"));
      staffBo.setOrgId(staffDyn.getLong("org.id"));
      staffBo.setStaffCycleId(staffDyn.getLong("staffcycle.id"));
      staffBo.setStaffProjectId(staffDyn.getLong("staffproject.id"));
      Date year = staffDyn.getDate("year");
      staffBo.setYear(year);
      String enable = staffDyn.getString("enable");
      staffBo.setEnable(enable);
      // staffStatus stays unset when enable is '10'; otherwise it is '1' if the record's year is
      // the current year or later and '0' if earlier.
      if (!HRStringUtils.equals(enable, "10")) {
         staffBo.setStaffStatus(isUsing(year) ? "1" : "0");
      }
      setStaffDimension(staffDyn, staffBo);
      // The 'staff' prefix selects the header columns staffcontrolstrategy, staffelasticcontrol
      // and staffelasticcount.
      setStaffControl(staffDyn, "staff", staffBo);
      // Use orgs come from the admin-org query rather than from the stored entries, so an org with
      // no stored detail still appears and takes its dimensions and control from the header.
      List<StaffUseOrgBo> staffUseOrgBoList = assembleStaffUseOrgBoList(staffDyn);
      staffBo.setUseOrgEntryBoList(staffUseOrgBoList);
      return staffBo;
   }

   /**
    * 判断编制是否使用中
    *
    * @param staffYear
    * @return
    */
   private boolean isUsing(Date staffYear) {
      // Compares calendar years only: a record dated in any month of the current year, or in any
      // later year, counts as in use.
      return HRDateTimeUtils.getYear(staffYear) >= HRDateTimeUtils.getYear(new Date());
   }

   /**
    * Builds one StaffUseOrgBo per row of the admin-org query, fills it from the stored duty-org
    * and use-org details where they exist, then links parents and attaches dimension entries. The
    * order matters: setParentEntryId needs every entry id, and the dimension step reads each use
    * org's dimension list and strategy set while building.
    */
   private List<StaffUseOrgBo> assembleStaffUseOrgBoList(DynamicObject staffDyn) {
      long staffId = staffDyn.getLong("id");
      long orgId = staffDyn.getLong("org.id");
      List<StaffUseOrgBo> staffUseOrgBoList = Lists.newArrayListWithExpectedSize(16);
      // 获取功能组织信息
      DynamicObject[] dutyOrgInfoArr = StaffCommonService.queryStaffTempAndEffectData("haos_dutyorgdetail", staffId,
         "dutyorg, staffcount");
      // Keyed by duty org id, which buildUseOrgBo compares with each row's admin org id; a
      // duplicate duty org makes toMap throw.
      Map<Long, DynamicObject> dutyOrgIdInfoMap = Arrays.stream(dutyOrgInfoArr)
         .collect(Collectors.toMap(dyn -> dyn.getLong("dutyorg.id"), dyn -> dyn));
      // 获取使用组织信息
      DynamicObject[] useOrgInfoArr = StaffCommonService.queryStaffTempAndEffectData("haos_useorgdetail", staffId,
         "id, useorg.id, useorg.enable, useorg, useorgbo, dutyorg.id, sequence, pid,"
            + "staffdimension.fbasedataid, controlstrategy, elasticcontrol, elasticcount, yearstaff,"
            + " halfyearstaff1, halfyearstaff2, quarterstaff1, quarterstaff2, quarterstaff3,"
            + " quarterstaff4, monthstaff1, monthstaff2,"
            + " monthstaff3, monthstaff4, monthstaff5, monthstaff6, monthstaff7, monthstaff8,"
            + " monthstaff9, monthstaff10, monthstaff11,"
            + " monthstaff12");
      // Keyed by use-org bo id so query rows can be matched by boid; two stored details with the
      // same bo id make toMap throw.
      Map<Long, DynamicObject> useOrgBoIdInfoMap = Arrays.stream(useOrgInfoArr)
         .collect(Collectors.toMap(dyn -> dyn.getLong("useorgbo"), dyn -> dyn));
      // 查询有权限的行政组织
      StringBuilder sql = StaffCommonService.buildSqlWithPerm(null, false);
      logger.info("StaffExternalServiceImpl#queryStaffById.sql={}", sql);
      Date date = new Date();
      // param是sql参数列表，有8个，其中6个是date,2个是org
      Object[] param = {date, date, date, date, date, date, orgId, orgId};
      ORM orm = ORM.create();
      // try-with-resources closes the DataSet once toPlainDynamicObjectCollection has copied its
      // rows.
      try (DataSet dataSet =
         HRDBUtil.queryDataSet("haos_adminOrgHisSearch", new DBRoute("hr"), sql.toString(), param)) {
         DynamicObjectCollection retDynCol = orm.toPlainDynamicObjectCollection(dataSet);
         for (DynamicObject rowDyn : retDynCol) {
            StaffUseOrgBo staffUseOrgBo = buildUseOrgBo(staffDyn, dutyOrgIdInfoMap, useOrgBoIdInfoMap, rowDyn);
            staffUseOrgBoList.add(staffUseOrgBo);
         }
      }
      // Must run after every use org has an entry id, since a parent's entry id is found through
      // the parent's bo id.
      setParentEntryId(staffUseOrgBoList);
      // The dimension entries depend only on each use org's bo id, dimension list and strategy,
      // not on the parent links.
      assembleMultiDimensionBo(staffId, staffUseOrgBoList);
      return staffUseOrgBoList;
   }

   /**
    * Row columns id, boid and parentorg come from the SQL. A row with a stored use-org detail
    * takes its entry id, dimensions, control (empty prefix) and counts from it; a row without one
    * gets a fresh id and the header's dimensions and control, and no counts.
    */
   private StaffUseOrgBo buildUseOrgBo(DynamicObject staffDyn, Map<Long, DynamicObject> dutyOrgIdInfoMap,
      Map<Long, DynamicObject> useOrgBoIdInfoMap, DynamicObject rowDyn) {
      StaffUseOrgBo staffUseOrgBo = new StaffUseOrgBo();
      long adminOrgId = rowDyn.getLong("id");
      long boId = rowDyn.getLong("boid");
      long parentOrgBoId = rowDyn.getLong("parentorg");
      staffUseOrgBo.setAdminOrgId(adminOrgId);
      staffUseOrgBo.setAdminOrgBoId(boId);
      staffUseOrgBo.setParentOrgBoId(parentOrgBoId);
      DynamicObject useOrgInfo = useOrgBoIdInfoMap.get(boId);
      if (useOrgInfo == null) { // 该组织在编制中没有使用组织信息，沿用编制表头的维度和控编方式
         // The fresh id becomes the row id when buildStaffDyn writes this use org and the parent
         // id its children point to.
         staffUseOrgBo.setEntryId(idCreator.getId());
         setStaffDimension(staffDyn, staffUseOrgBo);
         setStaffControl(staffDyn, "staff", staffUseOrgBo);
      } else {
         staffUseOrgBo.setEntryId(useOrgInfo.getLong("id"));
         setStaffDimension(useOrgInfo, staffUseOrgBo);
         setStaffControl(useOrgInfo, "", staffUseOrgBo);
         // Only orgs that also have a stored use-org detail can get yearStaffNumWithSub; note the
         // duty-org map is keyed by admin org id, not bo id.
         DynamicObject dutyOrgInfo = dutyOrgIdInfoMap.get(adminOrgId);
         if (dutyOrgInfo != null) {
            staffUseOrgBo.setYearStaffNumWithSub(dutyOrgInfo.getInt("staffcount"));
         }
         setStaffCount(useOrgInfo, staffUseOrgBo);
      }
      return staffUseOrgBo;
   }

   /**
    * Reads fbasedataid.id from each row of the object's staffdimension collection; the header and
    * use-org details both store dimensions under that name. An empty collection yields an empty
    * list rather than null, so later contains checks in synPositionDimension can run on it.
    */
   private void setStaffDimension(DynamicObject staffDyn, StaffDimensionBaseBo bo) {
      DynamicObjectCollection dimensionDynCol = staffDyn.getDynamicObjectCollection("staffdimension");
      List<Long> useOrgDimensionIdList = Lists.newArrayListWithExpectedSize(16);
      if (!CollectionUtils.isEmpty(dimensionDynCol)) {
         useOrgDimensionIdList =
            dimensionDynCol.stream().map(dyn -> dyn.getLong("fbasedataid.id")).collect(Collectors.toList());
      }
      bo.setStaffDimensionIdList(useOrgDimensionIdList);
   }

   /**
    * Sets each use org's parentEntryId to the entry id of the use org whose bo id equals its
    * parentOrgBoId, and marks that parent hasSub. Example: A (bo 10, entry 100) and B (bo 20,
    * parent bo 10) give B parentEntryId 100 and A hasSub TRUE. A parent bo id not in the list
    * leaves parentEntryId null; two use orgs with one bo id make toMap throw.
    */
   private void setParentEntryId(List<StaffUseOrgBo> staffUseOrgBoList) {
      Map<Long, Long> adminOrgBoIdVsEntryIdMap =
         staffUseOrgBoList.stream().collect(Collectors.toMap(StaffUseOrgBo::getAdminOrgBoId, StaffUseOrgBo::getEntryId));
      Map<Long, StaffUseOrgBo> adminOrgBoIdVsBoMap =
         staffUseOrgBoList.stream().collect(Collectors.toMap(StaffUseOrgBo::getAdminOrgBoId, bo -> bo));
      for (StaffUseOrgBo staffUseOrgBo : staffUseOrgBoList) {
         Long parentOrgBoId = staffUseOrgBo.getParentOrgBoId();
         if (parentOrgBoId == null) {
            staffUseOrgBo.setParentEntryId(0L);
         } else { // 存在上级组织
            Long entryId = adminOrgBoIdVsEntryIdMap.get(parentOrgBoId);
            staffUseOrgBo.setParentEntryId(entryId);
            StaffUseOrgBo parentStaffUseOrgBo = adminOrgBoIdVsBoMap.get(parentOrgBoId);
            if (parentStaffUseOrgBo != null) {
               parentStaffUseOrgBo.setHasSub(Boolean.TRUE);
            }
         }
      }
   }

   /**
    * Reads the stored multi-dimension rows, groups them by use-org bo id, and works out each row's
    * dimension by probing it with every configured dimension's field name. The first dimension
    * whose field holds a value claims the row, so for a row with more than one filled field the
    * iteration order of staffDimensionIdVsDynMap, a HashMap, decides.
    */
   private void assembleMultiDimensionBo(Long staffId, List<StaffUseOrgBo> staffUseOrgBoList) {
      DynamicObject[] dimensionInfoArr = StaffCommonService.queryStaffTempAndEffectData("haos_muldimendetail", staffId,
         "id, useorg.id, useorg.enable, useorg.boid, orgteam, dutyworkrole, job,"
            + "basicdata1,basicdata2,basicdata3,basicdata4,basicdata5, laborreltype, sequence,"
            + " controlstrategy, elasticcontrol, elasticcount, yearstaff,"
            + " halfyearstaff1, halfyearstaff2, quarterstaff1, quarterstaff2, quarterstaff3, quarterstaff4,"
            + " monthstaff1, monthstaff2, monthstaff3, monthstaff4, monthstaff5,"
            + " monthstaff6, monthstaff7, monthstaff8, monthstaff9, monthstaff10,"
            + " monthstaff11, monthstaff12");
      // With no stored rows the method returns before synPositionDimension, so no positions are
      // filled in on read; coverBoData calls synPositionDimension again before a save.
      if (dimensionInfoArr == null || dimensionInfoArr.length == 0) {
         return;
      }
      Map<Long, List<DynamicObject>> dimensionInfoMap =
         Arrays.stream(dimensionInfoArr).collect(Collectors.groupingBy(dyn -> dyn.getLong("useorg.boid")));
      for (StaffUseOrgBo staffUseOrgBo : staffUseOrgBoList) {
         Long adminOrgBoId = staffUseOrgBo.getAdminOrgBoId();
         List<DynamicObject> dimensionDynList = dimensionInfoMap.get(adminOrgBoId);
         if (CollectionUtils.isEmpty(dimensionDynList)) {
            continue;
         }
         for (DynamicObject multiDimensionDyn : dimensionDynList) {
            for (Map.Entry<Long, DynamicObject> entry : staffDimensionIdVsDynMap.entrySet()) {
               DynamicObject dimensionDyn = entry.getValue();
               // 某个维度成功处理，则跳出循环
               if (buildMultiDimensionBo(staffUseOrgBo, multiDimensionDyn, dimensionDyn)) {
                  break;
               }
            }
         }
      }
      // 补充使用组织下尚未纳入的岗位
      synPositionDimension(staffUseOrgBoList);
   }

   /*
    * 维护编制表单岗位分录，兼容勾选 岗位维度   && 不是（循环挂接）
    *
    * @param staffUseOrgBoList
    */
   private void synPositionDimension(List<StaffUseOrgBo> staffUseOrgBoList) {
      // Collects bo ids of use orgs that select dimension 1010, the position dimension per the
      // comments, with a strategy other than '4', and asks StaffCommonService for their position
      // and job ids in one call.
      List<Long> adminOrgBOIdList = staffUseOrgBoList.stream()
         .filter(staffUseOrgBo -> {
            String controlStrategy = staffUseOrgBo.getStaffControlStrategy();
            Set<Long> dimensionIds = new HashSet<>(staffUseOrgBo.getStaffDimensionIdList());
            // 勾选岗位维度且控编策略不是循环挂接
            return dimensionIds.contains(1010L) && !"4".equals(controlStrategy); })
         .map(StaffUseOrgBo::getAdminOrgBoId).collect(Collectors.toList());
      // Each value is an array of id sets; index 0 is read below as the position ids.
      Map<Long, HashSet<Long>[]> positionAndJobIds = StaffCommonService.getPositionAndJobIds(adminOrgBOIdList);
      for (StaffUseOrgBo staffUseOrgBo : staffUseOrgBoList) {
         List<Long> staffDimensionIdList = staffUseOrgBo.getStaffDimensionIdList();
         if (staffDimensionIdList.contains(1010L)) {
            Long adminOrgBoId = staffUseOrgBo.getAdminOrgBoId();
            // 编制表单已纳入岗位
            List<Long> existPositionIdList = staffUseOrgBo.getPositionDimensionBoList().stream()
               .map(StaffMultiDimensionBo::getKeyFieldId).collect(Collectors.toList());
            HashSet<Long>[] positionIdAndJobIdSet = positionAndJobIds.get(adminOrgBoId);
            // A use org with no entry in the result gets no new positions.
            if (positionIdAndJobIdSet == null) {
               continue;
            }
            // 获取所有岗位
            HashSet<Long> positionIdAll = positionIdAndJobIdSet[0];
            // 构建新岗位分录
            positionIdAll.removeAll(existPositionIdList);
            for (Long positionId : positionIdAll) {
               staffUseOrgBo.getPositionDimensionBoList().add(buildNewPositionDimensionBo(staffUseOrgBo, positionId));
            }
         }
      }
   }

   /*
    * 因为默认兼容，所以根据编制控制策略带入
    *
    * @param staffUseOrgBo
    *
    * @param positionId
    *
    * @return
    */
   private StaffMultiDimensionBo buildNewPositionDimensionBo(StaffUseOrgBo staffUseOrgBo, Long positionId) {
      // New position entries carry no counts and no dimension id; they take the use org's strategy
      // and elastic settings and a fresh entry id from idCreator.
      StaffMultiDimensionBo staffMultiDimensionBo = new StaffMultiDimensionBo();
      staffMultiDimensionBo.setEntryId(idCreator.getId());
      staffMultiDimensionBo.setAdminOrgBoId(staffUseOrgBo.getAdminOrgBoId());
      staffMultiDimensionBo.setKeyFieldId(positionId);
      staffMultiDimensionBo.setStaffControlStrategy(staffUseOrgBo.getStaffControlStrategy());
      staffMultiDimensionBo.setStaffElasticControl(staffUseOrgBo.getStaffElasticControl());
      staffMultiDimensionBo.setStaffElasticCount(staffUseOrgBo.getStaffElasticCount());
      return staffMultiDimensionBo;
   }

   /**
    * 单个staffDimension的处理
    *
    * @param staffUseOrgBo
    * @param multiDimensionInfo
    * @param dimensionInfo staffdimension表中的信息
    * @return
    */
   private boolean buildMultiDimensionBo(StaffUseOrgBo staffUseOrgBo, DynamicObject multiDimensionInfo,
      DynamicObject dimensionInfo) {
      // The config's staffdimension field names the row property to probe, such as 'dutyworkrole',
      // 'job' or 'laborreltype'.
      String keyFieldName = dimensionInfo.getString("staffdimension");
      long dimensionId = dimensionInfo.getLong("id");

      // False lets the caller try the next dimension for this row.
      if (multiDimensionInfo.get(keyFieldName) == null) {
         // 如果子表没值，提前结束
         return false;
      }

      // 存在值的时候，如果维度"停用"不显示
      Object baseDataEnable = multiDimensionInfo.get(keyFieldName + ".enable");
      // Enable may come back as the string '1' or as Boolean true depending on the field; any
      // other value hides the entry. Returning true still stops the caller's search, so a disabled
      // value is dropped instead of being tried under another dimension.
      if (!(baseDataEnable instanceof String && "1".equals(baseDataEnable))
         && !(baseDataEnable instanceof Boolean && (Boolean)baseDataEnable)) {

         return true;
      }

      // 维度处理
      StaffMultiDimensionBo staffMultiDimensionBo = new StaffMultiDimensionBo();
      long useOrgBoId = multiDimensionInfo.getLong("useorg.boid");
      staffMultiDimensionBo.setDimensionId(dimensionId);
      staffMultiDimensionBo.setEntryId(multiDimensionInfo.getLong("id"));
      DynamicObject baseDataDyn = multiDimensionInfo.getDynamicObject(keyFieldName);
      // keyFieldId is the id of the referenced base data and is the key later used to match
      // incoming entries.
      staffMultiDimensionBo.setKeyFieldId(baseDataDyn != null ? baseDataDyn.getLong("id") : null);
      staffMultiDimensionBo.setAdminOrgBoId(useOrgBoId);
      staffMultiDimensionBo.setStaffControlStrategy(multiDimensionInfo.getString("controlstrategy"));
      staffMultiDimensionBo.setStaffElasticControl(multiDimensionInfo.getString("elasticcontrol"));
      staffMultiDimensionBo.setStaffElasticCount(multiDimensionInfo.getInt("elasticcount"));
      setStaffCount(multiDimensionInfo, staffMultiDimensionBo);

      // Position, job and labor rows go to their own lists; every other dimension is grouped in
      // multiDimensionMap by dimension id, which is where coverMultiDimensionBo and
      // buildOtherMultiDimensionToUseOrg look for them.
      if ("dutyworkrole".equals(keyFieldName)) {
         // 添加到使用组织里面
         staffUseOrgBo.getPositionDimensionBoList().add(staffMultiDimensionBo);
      } else if ("job".equals(keyFieldName)) {
         staffUseOrgBo.getJobDimensionBoList().add(staffMultiDimensionBo);
      } else if ("laborreltype".equals(keyFieldName)) {
         staffUseOrgBo.getLaborDimensionBoList().add(staffMultiDimensionBo);
      } else {
         Map<Long, List<StaffMultiDimensionBo>> multiDimensionMap = staffUseOrgBo.getMultiDimensionMap();
         List<StaffMultiDimensionBo> otherMultiDimensionList =
            multiDimensionMap.getOrDefault(dimensionId, new ArrayList<>());
         otherMultiDimensionList.add(staffMultiDimensionBo);
         multiDimensionMap.put(dimensionId, otherMultiDimensionList);
      }
      return true;
   }

   /**
    * The prefix picks the column set: 'staff' for the header, an empty prefix for use-org and
    * multi-dimension detail rows.
    */
   private void setStaffControl(DynamicObject sourceDyn, String prefix, StaffControlBo staffControlBo) {
      staffControlBo.setStaffControlStrategy(sourceDyn.getString(prefix + "controlstrategy"));
      staffControlBo.setStaffElasticControl(sourceDyn.getString(prefix + "elasticcontrol"));
      staffControlBo.setStaffElasticCount(sourceDyn.getInt(prefix + "elasticcount"));
   }

   /**
    * Counts are copied as boxed Integers so an empty field stays null, the value that
    * coverStaffCount and coverStaffCountForDyn treat as not sent; a stored value that is not an
    * Integer makes the cast throw.
    */
   private void setStaffCount(DynamicObject sourceDyn, StaffCountBo staffCountBo) {
      staffCountBo.setYearStaff((Integer)sourceDyn.get("yearstaff"));
      staffCountBo.setMonthStaff1((Integer)sourceDyn.get("monthstaff1"));
      staffCountBo.setMonthStaff2((Integer)sourceDyn.get("monthstaff2"));
      staffCountBo.setMonthStaff3((Integer)sourceDyn.get("monthstaff3"));
      staffCountBo.setMonthStaff4((Integer)sourceDyn.get("monthstaff4"));
      staffCountBo.setMonthStaff5((Integer)sourceDyn.get("monthstaff5"));
      staffCountBo.setMonthStaff6((Integer)sourceDyn.get("monthstaff6"));
      staffCountBo.setMonthStaff7((Integer)sourceDyn.get("monthstaff7"));
      staffCountBo.setMonthStaff8((Integer)sourceDyn.get("monthstaff8"));
      staffCountBo.setMonthStaff9((Integer)sourceDyn.get("monthstaff9"));
      staffCountBo.setMonthStaff10((Integer)sourceDyn.get("monthstaff10"));
      staffCountBo.setMonthStaff11((Integer)sourceDyn.get("monthstaff11"));
      staffCountBo.setMonthStaff12((Integer)sourceDyn.get("monthstaff12"));
   }

   /* 编制更新：只校验，不保存 */
   @Override
   public HRMServiceResult validateStaff(StaffBo staffBoIn) {
      // Runs the full load, check, merge and rebuild path; the only difference from saveStaff is
      // the callType 'onlyValidate' handed to the save operation.
      return validateAndCallOp(staffBoIn, "onlyValidate");
   }

   /**
    * 必填信息填写校验
    *
    * @param staffBoIn
    * @param staffId
    * @return
    */
   private String mustInputValidate(StaffBo staffBoIn, Long staffId) {
      // Collects every missing required id instead of stopping at the first, so one reply lists
      // all of them; an empty string means the input passed. Zero counts as missing, like null.
      StringBuilder msgSb = new StringBuilder();

      // 编制id必填
      if (longIsNullOrZero(staffId)) {
         msgSb.append(
            ResManager.loadKDString("staffid 未填写；", "StaffExternalServiceImpl_2", "hrmp-haos-mservice"));
      }

      // No use orgs at all is accepted here; then only the staff id is required.
      List<StaffUseOrgBo> useOrgEntryBoList = staffBoIn.getUseOrgEntryBoList();
      if (!CollectionUtils.isEmpty(useOrgEntryBoList)) {
         for (StaffUseOrgBo staffUseOrgBo : useOrgEntryBoList) {
            // bo_id必填
            Long adminOrgBoId = staffUseOrgBo.getAdminOrgBoId();
            if (longIsNullOrZero(adminOrgBoId)) {
               msgSb.append(ResManager.loadKDString("存在使用组织adminOrgBoId未填写；",
                  "StaffExternalServiceImpl_3", "hrmp-haos-mservice"));
            }

            // 若存在岗位维度，校验keyFieldId必填
            List<StaffMultiDimensionBo> positionDimensionBoList = staffUseOrgBo.getPositionDimensionBoList();
            if (!CollectionUtils.isEmpty(positionDimensionBoList)) {
               for (StaffMultiDimensionBo positionDimensionBo : positionDimensionBoList) {
                  Long positionId = positionDimensionBo.getKeyFieldId();
                  if (longIsNullOrZero(positionId)) {
                     msgSb.append(ResManager.loadKDString("存在岗位分录keyFieldId未填写；",
                        "StaffExternalServiceImpl_4", "hrmp-haos-mservice"));
                  }
               }
            }

            // 若存在职位维度，校验keyFieldId必填
            List<StaffMultiDimensionBo> jobDimensionBoList = staffUseOrgBo.getJobDimensionBoList();
            if (!CollectionUtils.isEmpty(jobDimensionBoList)) {
               for (StaffMultiDimensionBo jobDimensionBo : jobDimensionBoList) {
                  Long jobId = jobDimensionBo.getKeyFieldId();
                  if (longIsNullOrZero(jobId)) {
                     msgSb.append(
                        ResManager.loadKDString("存在职位分录keyFieldId未填写；", "StaffExternalServiceImpl_5", "hrmp-haos-mservice"));
                  }
               }
            }

            // 若存在用工关系类型，校验keyFieldId必填
            List<StaffMultiDimensionBo> laborDimensionBoList = staffUseOrgBo.getLaborDimensionBoList();
            if (!CollectionUtils.isEmpty(laborDimensionBoList)) {
               for (StaffMultiDimensionBo laborDimensionBo : laborDimensionBoList) {
                  Long laborId = laborDimensionBo.getKeyFieldId();
                  if (longIsNullOrZero(laborId)) {
                     msgSb.append(ResManager.loadKDString("存在用工关系类型分录keyFieldId未填写；",
                        "StaffExternalServiceImpl_6", "hrmp-haos-mservice"));
                  }
               }
            }
         }
      }
      return msgSb.toString();
   }

   /**
    * Joins the messages of all errors and validation infos, each followed by ';', into one failure
    * text.
    */
   private String packageErrorMsg(OperationResult operationResult) {
      // 获取所有的错误信息
      List<String> errorMsgList =
         operationResult.getAllErrorOrValidateInfo().stream().map(IOperateInfo::getMessage)
            .collect(Collectors.toList());
      StringBuilder sb = new StringBuilder();
      for (String errorMsg : errorMsgList) {
         sb.append(errorMsg).append(";");
      }
      return sb.toString();
   }

   /**
    * 覆盖数据前的校验
    *
    * @param staffBoIn
    * @param staffBo
    * @param staffDyn
    * @return
    */
   private String beforeValidateInBoParameter(StaffBo staffBoIn, StaffBo staffBo, DynamicObject staffDyn) {
      // Runs the checks in a fixed order against the stored tree staffBo and gathers all messages,
      // except that the key range check returns early. Several later checks look up incoming use
      // orgs or positions by key and expect a stored match, which that early return guarantees.
      StringBuilder errMsg = new StringBuilder();
      // Keys are built from the stored data: a use org's bo id as a string, or bo id followed by
      // keyFieldId for its dimension entries.
      Map<String, StaffCountBo> groupIdVsBoMap = getGroupIdVsBoMap(staffBo);

      /* 校验使用组织和多维分录必须在已有范围内 */
      validateKeyFieldRange(staffBoIn, errMsg, groupIdVsBoMap);
      // Stopping here keeps later checks from meeting an incoming adminOrgBoId that has no stored
      // use org.
      if (HRStringUtils.isNotEmpty(errMsg.toString())) {
         return errMsg.toString();
      }

      /* 除名称，控编信息之外，不允许修改 */
      cantModify(errMsg, staffBoIn, staffDyn);

      /* 基本信息校验（控编方式、弹性方式、编制维度） */
      baseDataValidate(errMsg, staffBoIn);

      /* 使用组织和多维分录的控编方式、弹性方式、编制维度、编制数及删除校验 */
      baseDataEntryValidate(errMsg, staffBoIn, staffDyn);

      /* 统一编制维度、统一控编方式的控编规则不允许修改编制维度、控编方式 */
      DynamicObject staffProjectDyn = staffDyn.getDynamicObject("staffproject");
      unityStaffDimensionValidate(staffBoIn, staffBo, errMsg, staffProjectDyn);
      unityControlModeValidate(staffBoIn, staffBo, errMsg, staffProjectDyn);

      /* 未开启参数时不允许修改过往年月的编制数 */
      pastYearMonthValidate(staffBoIn, staffBo, errMsg, groupIdVsBoMap);

      /* 若存在使用组织无下级时仅管辖组织小计值不允许修改 */
      yearStaffNumWithSubValidate(staffBoIn, staffBo, errMsg);
      return errMsg.toString();
   }

   /*
    * 传入的编制维度不在可填范围，报错
    *
    * @param errMsg
    *
    * @param staffDimensionBO
    */
   private void staffDimensionRangeValidate(StringBuilder errMsg, StaffCountBo staffDimensionBO) {
      // The allowed dimensions are all ids loaded into staffDimensionIdVsDynMap.
      Set<Long> staffDimensionIdSet = staffDimensionIdVsDynMap.keySet();
      if (validateStaffDimension(staffDimensionBO, staffDimensionIdSet)) {
         errMsg.append(ResManager.loadKDString("不能填写可填范围外的编制维度；", "StaffExternalServiceImpl_7", "hrmp-haos-mservice"));
      }
   }

   /**
    * True when at least one id is outside the set; a null or empty list passes. Example: set
    * {1010, 1020} and list [1010, 9] returns true at 9.
    */
   private boolean validateStaffDimension(StaffDimensionBaseBo staffDimensionBaseBo, Set<Long> staffDimensionIdSet) {
      List<Long> staffDimensionIdList = staffDimensionBaseBo.getStaffDimensionIdList();
      if (CollectionUtils.isEmpty(staffDimensionIdList)) { // 如果是空，不报错
         return false;
      }
      for (Long staffDimensionId : staffDimensionIdList) {
         if (!staffDimensionIdSet.contains(staffDimensionId)) {
            return true;
         }
      }
      return false;
   }

   /*
    * 不在可填范围，提示报错
    *
    * @param errMsg
    *
    * @param staffDimensionBO
    */
   private void elasticControlRangeValidate(StringBuilder errMsg, StaffCountBo staffDimensionBO) {
      // Shares validateElasticControl with the header check so header and entries follow one rule.
      if (validateElasticControl(staffDimensionBO)) {
         errMsg.append(
            ResManager.loadKDString("不能填写可填范围外的弹性方式；", "StaffExternalServiceImpl_8", "hrmp-haos-mservice"));
      }
   }

   private void controlStrategyStringValidate(StringBuilder errMsg, StaffCountBo staffEntryBo) {
      if (validateStringControlStrategy(staffEntryBo)) {
         errMsg.append(ResManager.loadKDString("控编方式为弹性方式时，弹性方式和弹性额度必填；",
            "StaffExternalServiceImpl_9", "hrmp-haos-mservice"));
      }
   }

   /*
    * 校验传进来的使用组织的编制控编方式是弹性方式时，弹性方式和弹性额度必填
    *
    * @param staffControlBo
    *
    * @return
    */
   private boolean validateStringControlStrategy(StaffControlBo staffControlBo) {
      // Only strategy '3' needs elastic settings: an empty mode or a null count returns true.
      // Example: strategy '3', mode '1', count null gives true; strategy '1' always gives false.
      String staffControlStrategy = staffControlBo.getStaffControlStrategy();
      if (HRStringUtils.equals(staffControlStrategy, "3")) {
         String staffElasticControl = staffControlBo.getStaffElasticControl();
         Integer staffElasticCount = staffControlBo.getStaffElasticCount();
         return HRStringUtils.isEmpty(staffElasticControl) || Objects.isNull(staffElasticCount);
      }
      return false;
   }

   /*
    * 校验传进来的使用组织的编制控编方式是弹性方式时，弹性方式是不是不在（1，2）之间
    *
    * @param staffControlBo
    *
    * @return
    */
   private boolean validateElasticControl(StaffControlBo staffControlBo) {
      // An empty mode is not reported here because validateStringControlStrategy reports it; a
      // filled mode outside '1' and '2' with strategy '3' returns true.
      String staffControlStrategy = staffControlBo.getStaffControlStrategy();
      if (HRStringUtils.equals(staffControlStrategy, "3")) {
         String staffElasticControl = staffControlBo.getStaffElasticControl();
         return HRStringUtils.isNotEmpty(staffElasticControl) && !ELASTIC_CONTROL_LIST.contains(staffElasticControl);
      }
      return false;
   }

   /*
    * 基本信息内校验
    *
    * @param errMsg
    *
    * @param staffBoIn
    */
   private void baseDataValidate(StringBuilder errMsg, StaffBo staffBoIn) {
      // The header is checked against MULTI_CONTROL_STRATEGY_RANGE, so '4' is rejected here though
      // use orgs may carry it.
      String staffControlStrategy = staffBoIn.getStaffControlStrategy();
      if (HRStringUtils.isNotEmpty(staffControlStrategy)
         && !MULTI_CONTROL_STRATEGY_RANGE.contains(staffControlStrategy)) {
         errMsg.append(
            ResManager.loadKDString("基本信息中控编方式填写的值超出可填范围；", "StaffExternalServiceImpl_10", "hrmp-haos-mservice"));
      }
      // 弹性方式是否不在可填范围
      if (validateElasticControl(staffBoIn)) {
         errMsg.append(
            ResManager.loadKDString("不能填写可填范围外的弹性方式；", "StaffExternalServiceImpl_8", "hrmp-haos-mservice"));
      }
      // 传进来的编制维度不在可填范围
      Set<Long> staffDimensionIdSet = staffDimensionIdVsDynMap.keySet();
      if (validateStaffDimension(staffBoIn, staffDimensionIdSet)) {
         errMsg.append(ResManager.loadKDString("不能填写可填范围外的编制维度；", "StaffExternalServiceImpl_7", "hrmp-haos-mservice"));
      }
      // 传进来的控编方式是弹性方式，但是弹性方式或者弹性额度为空
      if (validateStringControlStrategy(staffBoIn)) {
         errMsg.append(ResManager.loadKDString("控编方式为弹性方式时，弹性方式和弹性额度必填；",
            "StaffExternalServiceImpl_9", "hrmp-haos-mservice"));
      }
   }

   /*
    * 使用组织和多维分录校验： 1.控编方式是否在可填范围内 2.弹性方式是否在可填范围内 3.传进来的编制维度是否是可填范围内
    * 4.当控编方式为弹性方式时，弹性控制方式和弹性额度是否填写 5.传进来的报编数量是否在管控范围
    *
    * @param errMsg
    *
    * @param staffBoIn
    *
    * @param staffDyn
    */
   private void baseDataEntryValidate(StringBuilder errMsg, StaffBo staffBoIn, DynamicObject staffDyn) {
      // Each use org and each of its entries gets the range and elastic checks; count ranges are
      // checked only on the use org itself, and the delete check only on non-position entries.
      List<StaffUseOrgBo> useOrgEntryBoList = staffBoIn.getUseOrgEntryBoList();
      for (StaffUseOrgBo staffUseOrgBo : useOrgEntryBoList) {
         // 传进来的控编方式不在可填范围
         controlStrategyRangeValidate(errMsg, staffUseOrgBo);
         // 传进来的弹性方式是否不在可填范围
         elasticControlRangeValidate(errMsg, staffUseOrgBo);
         // 传进来的编制维度不在可填范围
         staffDimensionRangeValidate(errMsg, staffUseOrgBo);
         // 传进来的控编方式是弹性方式，但是弹性方式或者弹性额度为空
         controlStrategyStringValidate(errMsg, staffUseOrgBo);
         staffCountValidate(errMsg, staffUseOrgBo);

         // getAllMultiDimensionBos includes positions, so position entries get these checks too.
         List<StaffMultiDimensionBo> multiDimensionList = getAllMultiDimensionBos(staffUseOrgBo);
         for (StaffMultiDimensionBo multiDimension : multiDimensionList) {
            // 传进来的控编方式不在可填范围
            controlStrategyRangeValidate(errMsg, multiDimension);
            // 传进来的弹性方式是否不在可填范围
            elasticControlRangeValidate(errMsg, multiDimension);
            // 传进来的编制维度不在可填范围
            staffDimensionRangeValidate(errMsg, multiDimension);
            // 传进来的控编方式是弹性方式，但是弹性方式或者弹性额度为空
            controlStrategyStringValidate(errMsg, multiDimension);
         }

         // Position entries are left out of the delete check.
         List<StaffMultiDimensionBo> multiDimensionBosExcludePos = getMultiDimensionBosExcludePos(staffUseOrgBo);
         for (StaffMultiDimensionBo multiDimension : multiDimensionBosExcludePos) {
            // 已启用、已禁用编制信息不允许删除多维分录
            multiEntryDeleteValidate(errMsg, multiDimension, staffDyn);
         }
      }
   }

   /**
    * Positions first, then job, labor and every other dimension, collected into a new list.
    */
   private List<StaffMultiDimensionBo> getAllMultiDimensionBos(StaffUseOrgBo staffUseOrgBo) {
      List<StaffMultiDimensionBo> multiDimensionList = Lists.newArrayListWithExpectedSize(16);
      multiDimensionList.addAll(staffUseOrgBo.getPositionDimensionBoList());
      multiDimensionList.addAll(getMultiDimensionBosExcludePos(staffUseOrgBo));
      return multiDimensionList;
   }

   /**
    * Job, then labor, then the other dimensions in multiDimensionMap order, collected into a new
    * list.
    */
   private List<StaffMultiDimensionBo> getMultiDimensionBosExcludePos(StaffUseOrgBo staffUseOrgBo) {
      List<StaffMultiDimensionBo> multiDimensionList = Lists.newArrayListWithExpectedSize(16);
      multiDimensionList.addAll(staffUseOrgBo.getJobDimensionBoList());
      multiDimensionList.addAll(staffUseOrgBo.getLaborDimensionBoList());
      Map<Long, List<StaffMultiDimensionBo>> otherMultiDimensionMap = staffUseOrgBo.getMultiDimensionMap();
      otherMultiDimensionMap
         .forEach((dimensionId, otherStaffMultiDimensionBO) -> multiDimensionList.addAll(otherStaffMultiDimensionBO));
      return multiDimensionList;
   }

   /*
    * 传进来的控编方式不在可填范围 root:另加入使用组织作为区分
    *
    * @param errMsg
    *
    * @param staffDimensionBO
    */
   private void controlStrategyRangeValidate(StringBuilder errMsg, StaffCountBo staffDimensionBO) {
      // StaffUseOrgBo entries may use '1' to '4'; the other StaffCountBo values passed here, the
      // multi-dimension entries, only '1' to '3'. An empty strategy is not checked.
      String staffControlStrategy = staffDimensionBO.getStaffControlStrategy();
      List<String> controlStrategyRange = staffDimensionBO instanceof StaffUseOrgBo ? CONTROL_STRATEGY_RANGE : MULTI_CONTROL_STRATEGY_RANGE;
      if (HRStringUtils.isNotEmpty(staffControlStrategy) && !controlStrategyRange.contains(staffControlStrategy)) {
         if (staffDimensionBO instanceof StaffUseOrgBo) {
            errMsg.append(
               ResManager.loadKDString("使用组织中的控编方式填写的值超出可填范围；", "StaffExternalServiceImpl_31",
                  "hrmp-haos-mservice"));
         } else {
            errMsg.append(
               ResManager.loadKDString("多维分录中的控编方式填写的值超出可填范围；", "StaffExternalServiceImpl_32",
                  "hrmp-haos-mservice"));
         }
      }
   }

   /*
    * 传进来的报编数量是否在管控范围
    *
    * @param errMsg
    *
    * @param staffEntryBo
    */
   private void staffCountValidate(StringBuilder errMsg, StaffCountBo staffEntryBo) {
      // 校验传入的字段是否在可填范围内
      for (int i = 1; i <= YEAR_STAFF_COUNT; i++) {
         // Months 1 to 12 and the year (key 13) are range-checked here, and the first bad value ends
         // the check with a single message for this entry.
         Integer count = monthVsGetStaffMap.get(i).apply(staffEntryBo);
         // Example: monthStaff3 = -2 fails at i = 3, one message is added, and months 4 to 12 and
         // the year are not looked at.
         if (!validateIntegerRange(count)) {
            errMsg.append(ResManager.loadKDString("编制数范围为[0, 100000000],请修改；",
               "StaffExternalServiceImpl_11", "hrmp-haos-mservice"));
            return;
         }
      }
   }

   /**
    * Null, meaning not sent, passes; otherwise the range is -1 to 100000000 inclusive, where -1 is
    * the value that clears a count on write.
    */
   private boolean validateIntegerRange(Integer count) {
      return count == null || count <= 100000000 && count >= -1;
   }

   /*
    * 状态不为10的编制信息不允许删除多维分录
    *
    * @param errMsg
    *
    * @param multiDimension
    *
    * @param staffDyn
    */
   private void multiEntryDeleteValidate(StringBuilder errMsg, StaffMultiDimensionBo multiDimension,
      DynamicObject staffDyn) {
      // Entries may be deleted freely while enable is '10'; in any other state an entry sent with
      // changeType '2' adds a message naming the state through enableVsNameMap.
      String enable = staffDyn.getString("enable");
      if (HRStringUtils.equals(enable, "10")) {
         return;
      }
      String changeType = multiDimension.getChangeType();
      if (HRStringUtils.equals(changeType, "2")) {
         errMsg.append(String.format(ResManager.loadKDString("已%s的编制信息不允许删除多维分录；",
            "StaffExternalServiceImpl_12", "hrmp-haos-mservice"), enableVsNameMap.get(enable)));
      }
   }

   /*
    * 若存在使用组织无下级时仅管辖组织小计值不允许修改
    *
    * @param staffBoIn
    *
    * @param staffBo
    *
    * @param errMsg
    */
   private void yearStaffNumWithSubValidate(StaffBo staffBoIn, StaffBo staffBo, StringBuilder errMsg) {
      // Stored use orgs by bo id; the earlier key range check guarantees each incoming bo id is
      // found here.
      Map<Long, StaffUseOrgBo> adminOrgBoIdVsBoMap = staffBo.getUseOrgEntryBoList().stream()
         .collect(Collectors.toMap(StaffUseOrgBo::getAdminOrgBoId, bo -> bo));
      for (StaffUseOrgBo inUseOrgEntryBo : staffBoIn.getUseOrgEntryBoList()) {
         Long adminOrgBoId = inUseOrgEntryBo.getAdminOrgBoId();
         StaffUseOrgBo useOrgEntryBo = adminOrgBoIdVsBoMap.get(adminOrgBoId);
         Boolean hasSub = useOrgEntryBo.getHasSub();
         Integer yearStaffNumWithSub = inUseOrgEntryBo.getYearStaffNumWithSub();
         // An org without sub-orgs may only send yearStaffNumWithSub unchanged or not at all.
         // Example: stored 20 with hasSub false and incoming 25 adds the message; incoming 20 or
         // null passes.
         if (!hasSub && yearStaffNumWithSub != null
            && !yearStaffNumWithSub.equals(useOrgEntryBo.getYearStaffNumWithSub())) {

            errMsg.append(ResManager.loadKDString("当前组织没有下级，不允许修改年度编制总额；",
               "StaffExternalServiceImpl_13", "hrmp-haos-mservice"));
         }
      }
   }

   /* 关键信息：adminOrgBoId,keyFieldId 校验传进来的多维信息是否在可填范围。 */
   private void validateKeyFieldRange(StaffBo staffBo, StringBuilder errMsg,
      Map<String, StaffCountBo> groupIdVsBoMap) {
      // Checks incoming use orgs and entries against keys of the stored tree. Positions are always
      // checked, job and labor entries only when changeType is '1', and other dimensions not at
      // all, so new entries of those kinds pass this check.
      List<StaffUseOrgBo> useOrgEntryBoList = staffBo.getUseOrgEntryBoList();
      for (StaffUseOrgBo useOrgEntryBo : useOrgEntryBoList) {
         // 使用组织不在可填范围内
         Long adminOrgBoId = useOrgEntryBo.getAdminOrgBoId();
         // The use-org key is just the bo id as a string.
         if (Objects.isNull(groupIdVsBoMap.get("" + adminOrgBoId))) {
            errMsg.append(
               String.format(ResManager.loadKDString("编制信息内不存在adminOrgBoId为[%s]的组织；",
                  "StaffExternalServiceImpl_14", "hrmp-haos-mservice"), adminOrgBoId));
         }
         // 不在可填范围内
         List<StaffMultiDimensionBo> positionDimensionBoList = useOrgEntryBo.getPositionDimensionBoList();
         for (StaffMultiDimensionBo positionDimensionBo : positionDimensionBoList) {
            // Entry keys join bo id and keyFieldId with no separator, the same form
            // getGroupIdVsBoMap builds.
            String groupId = "" + adminOrgBoId + positionDimensionBo.getKeyFieldId();
            if (Objects.isNull(groupIdVsBoMap.get(groupId))) {

               errMsg.append(
                  String.format(ResManager.loadKDString("编制信息内不存在keyfieldId为[%s]的岗位；",
                     "StaffExternalServiceImpl_15", "hrmp-haos-mservice"), positionDimensionBo.getKeyFieldId()));
            }
         }
         // 不在可填范围内：changeType=1 时报错，其他不报错
         List<StaffMultiDimensionBo> jobDimensionBoList = useOrgEntryBo.getJobDimensionBoList();
         for (StaffMultiDimensionBo jobDimensionBo : jobDimensionBoList) {
            String groupId = "" + adminOrgBoId + jobDimensionBo.getKeyFieldId();
            // 若职位分录状态为1，但是设置的该职位不在可填范围内
            if (HRStringUtils.equals(jobDimensionBo.getChangeType(), "1")) {
               if (Objects.isNull(groupIdVsBoMap.get(groupId))) {
                  errMsg.append(
                     String.format(ResManager.loadKDString("编制信息内不存在keyfieldId为[%s]的职位；",
                        "StaffExternalServiceImpl_16", "hrmp-haos-mservice"), jobDimensionBo.getKeyFieldId()));
               }
            }
         }
         // 不在可填范围内：changeType=1 时报错，其他不报错
         List<StaffMultiDimensionBo> laborDimensionBoList = useOrgEntryBo.getLaborDimensionBoList();
         for (StaffMultiDimensionBo laborDimensionBo : laborDimensionBoList) {
            String groupId = "" + adminOrgBoId + laborDimensionBo.getKeyFieldId();
            if (HRStringUtils.equals(laborDimensionBo.getChangeType(), "1")) {
               if (Objects.isNull(groupIdVsBoMap.get(groupId))) {
                  errMsg.append(
                     String.format(ResManager.loadKDString("编制信息内不存在keyfieldId为[%s]的用工关系类型；",
                        "StaffExternalServiceImpl_17", "hrmp-haos-mservice"), laborDimensionBo.getKeyFieldId()));
               }
            }
         }
      }
   }

   /*
    * 统一编制维度的编制方案，需要校验编制维度
    *
    * @param staffBoIn
    *
    * @param staffBo
    *
    * @param errMsg
    *
    * @param staffProjectDyn
    */
   private void unityStaffDimensionValidate(StaffBo staffBoIn, StaffBo staffBo, StringBuilder errMsg,
      DynamicObject staffProjectDyn) {
      // 若统一编制维度勾选，则本次编制+使用组织的编制维度应该与原编制保持一致。
      boolean unityStaffDimension = staffProjectDyn.getBoolean("unitystaffdimension");
      // With unitystaffdimension set, the header list and each stored use org's list must keep the
      // same ids and size; incoming use orgs not found in storage are skipped.
      if (unityStaffDimension) {
         // 不能修改编制维度
         validateSameDimension(staffBoIn, staffBo, errMsg);
         List<StaffUseOrgBo> useOrgEntryBoList = staffBo.getUseOrgEntryBoList();
         Map<Long, StaffUseOrgBo> adminOrgBoIdVsBoMap =
            useOrgEntryBoList.stream().collect(Collectors.toMap(bo -> bo.getAdminOrgBoId(), bo -> bo));
         List<StaffUseOrgBo> inUseOrgEntryBoList = staffBoIn.getUseOrgEntryBoList();
         for (StaffUseOrgBo inStaffUseOrgBo : inUseOrgEntryBoList) {
            Long adminOrgBoId = inStaffUseOrgBo.getAdminOrgBoId();
            StaffUseOrgBo staffUseOrgBo = adminOrgBoIdVsBoMap.get(adminOrgBoId);
            if (Objects.isNull(staffUseOrgBo)) {
               continue;
            }
            // 不能修改编制维度
            validateSameDimension(inStaffUseOrgBo, staffUseOrgBo, errMsg);
         }
         // 多维分录不需要对编制维度进行校验
      }
   }

   /*
    * 统一控编方式的编制方案，需要校验控编方式
    *
    * @param staffBoIn
    *
    * @param staffBo
    *
    * @param errMsg
    *
    * @param staffProjectDyn
    */
   private void unityControlModeValidate(StaffBo staffBoIn, StaffBo staffBo, StringBuilder errMsg,
      DynamicObject staffProjectDyn) {
      // With unitycontrolmode set, strategy and elastic settings may not change on the header, on
      // use orgs, or on their position, job and labor entries; other dimensions are not compared.
      boolean unityControlMode = staffProjectDyn.getBoolean("unitycontrolmode");
      if (unityControlMode) {
         // 控编方式不允许修改
         validateSameStaffControl(staffBoIn, staffBo, errMsg);

         List<StaffUseOrgBo> inUseOrgEntryBoList = staffBoIn.getUseOrgEntryBoList();
         List<StaffUseOrgBo> useOrgEntryBoList = staffBo.getUseOrgEntryBoList();
         Map<Long, StaffUseOrgBo> adminOrgBoIdVsBoMap =
            useOrgEntryBoList.stream().collect(Collectors.toMap(StaffUseOrgBo::getAdminOrgBoId, bo -> bo));
         for (StaffUseOrgBo inStaffUseOrgBo : inUseOrgEntryBoList) {
            Long adminOrgBoId = inStaffUseOrgBo.getAdminOrgBoId();
            StaffUseOrgBo staffUseOrgBo = adminOrgBoIdVsBoMap.get(adminOrgBoId);
            if (Objects.isNull(staffUseOrgBo)) {
               continue;
            }
            // 控编方式不允许修改
            validateSameStaffControl(inStaffUseOrgBo, staffUseOrgBo, errMsg);

            // 岗位、职位、用工关系类型分录的管控方式都保持一致
            // 岗位分录
            List<StaffMultiDimensionBo> positionDimensionBoList = staffUseOrgBo.getPositionDimensionBoList();
            // Stored positions by keyFieldId; duplicate position ids within one use org make toMap
            // throw.
            Map<Long, StaffMultiDimensionBo> positionIdVsBoMap = positionDimensionBoList.stream()
               .collect(Collectors.toMap(StaffMultiDimensionBo::getKeyFieldId, bo -> bo));

            List<StaffMultiDimensionBo> inPositionDimensionBoList = inStaffUseOrgBo.getPositionDimensionBoList();
            for (StaffMultiDimensionBo inPositionDimensionBo : inPositionDimensionBoList) {
               Long positionId = inPositionDimensionBo.getKeyFieldId();
               // The key range check has already required every incoming position to exist in the
               // stored use org, so this lookup is expected to match.
               StaffMultiDimensionBo positionDimensionBo = positionIdVsBoMap.get(positionId);
               validateSameStaffControl(inPositionDimensionBo, positionDimensionBo, errMsg);
            }
            // 职位分录
            List<StaffMultiDimensionBo> jobDimensionBoList = staffUseOrgBo.getJobDimensionBoList();
            Map<Long, StaffMultiDimensionBo> jobIdVsBoMap = jobDimensionBoList.stream()
               .collect(Collectors.toMap(StaffMultiDimensionBo::getKeyFieldId, bo -> bo));

            List<StaffMultiDimensionBo> inJobDimensionBoList = inStaffUseOrgBo.getJobDimensionBoList();
            for (StaffMultiDimensionBo inJobDimensionBo : inJobDimensionBoList) {
               Long jobId = inJobDimensionBo.getKeyFieldId();
               StaffMultiDimensionBo jobDimensionBo = jobIdVsBoMap.get(jobId);
               // Job and labor entries with a changeType other than '1' were not range-checked, so
               // one without a stored match is skipped.
               if (Objects.nonNull(jobDimensionBo)) {
                  validateSameStaffControl(inJobDimensionBo, jobDimensionBo, errMsg);
               }
            }

            // 用工关系类型分录
            List<StaffMultiDimensionBo> laborDimensionBoList = staffUseOrgBo.getLaborDimensionBoList();
            Map<Long, StaffMultiDimensionBo> laborIdVsBoMap = laborDimensionBoList.stream()
               .collect(Collectors.toMap(StaffMultiDimensionBo::getKeyFieldId, bo -> bo));

            List<StaffMultiDimensionBo> inLaborDimensionBoList = inStaffUseOrgBo.getLaborDimensionBoList();
            for (StaffMultiDimensionBo inLaborDimensionBo : inLaborDimensionBoList) {
               Long laborId = inLaborDimensionBo.getKeyFieldId();
               StaffMultiDimensionBo laborDimensionBo = laborIdVsBoMap.get(laborId);
               if (Objects.nonNull(laborDimensionBo)) {
                  validateSameStaffControl(inLaborDimensionBo, laborDimensionBo, errMsg);
               }
            }

            // 其它多维信息不校验
         }
      }
   }

   /**
    * Builds the lookup used by the range and past-period checks: use orgs under their bo id, then
    * every entry, positions included, under bo id plus keyFieldId. Two use orgs with one bo id
    * make toMap throw; entries with an equal key overwrite earlier ones.
    */
   private Map<String, StaffCountBo> getGroupIdVsBoMap(StaffBo staffBo) {
      List<StaffUseOrgBo> useOrgEntryBoList = staffBo.getUseOrgEntryBoList();
      Map<String, StaffCountBo> groupIdVsBoMap =
         useOrgEntryBoList.stream().collect(Collectors.toMap(bo -> "" + bo.getAdminOrgBoId(), bo -> bo));
      for (StaffUseOrgBo staffUseOrgBo : useOrgEntryBoList) {
         List<StaffMultiDimensionBo> multiDimensionList = getAllMultiDimensionBos(staffUseOrgBo);
         multiDimensionList.forEach(bo -> {
            groupIdVsBoMap.put("" + staffUseOrgBo.getAdminOrgBoId() + bo.getKeyFieldId(), bo);
         });
      }
      return groupIdVsBoMap;
   }

   /*
    * 未开启参数时，不允许修改过往年份/月份的编制数
    *
    * @param staffBoIn
    *
    * @param staffBo
    *
    * @param errMsg
    *
    * @param groupIdVsBoMap
    */
   private void pastYearMonthValidate(StaffBo staffBoIn, StaffBo staffBo, StringBuilder errMsg,
      Map<String, StaffCountBo> groupIdVsBoMap) {
      // 是否允许修改过往月份编制数
      Long orgId = staffBo.getOrgId();
      // Read for the staff record's org; a true value turns off every past-period check below.
      Boolean enableModify = SystemParamHelper.getStaffPastMonthModifyParameter(orgId);
      String enable = staffBo.getEnable();

      // 未开启参数且状态不为10时，校验过往年月的编制数
      if (!enableModify && !HRStringUtils.equals(enable, "10")) {
         Long staffCycleId = staffBo.getStaffCycleId();
         Date yearFromDyn = staffBo.getYear();
         Date date = new Date();
         int year = HRDateTimeUtils.getYear(yearFromDyn);
         int curYear = HRDateTimeUtils.getYear(date);
         // Yearly cycles compare only the yearly count, and only when the record's year is before
         // the current year; the current and later years stay editable.
         if (staffCycleId.equals(STAFF_CYCLE_YEAR)) {
            // 只需要校验年编制数量就可以
            if (year < curYear) {
               // 更新的使用组织年编制数
               List<StaffUseOrgBo> inUseOrgEntryBoList = staffBoIn.getUseOrgEntryBoList();
               for (StaffUseOrgBo inUseOrgEntryBo : inUseOrgEntryBoList) {
                  // Example: stored yearStaff 50 and incoming 60 in a past year add the message;
                  // an incoming null counts as not sent and passes.
                  Integer inYearStaff = monthVsGetStaffMap.get(YEAR_STAFF_COUNT).apply(inUseOrgEntryBo);
                  Long adminOrgBoId = inUseOrgEntryBo.getAdminOrgBoId();
                  StaffCountBo staffCountBo = groupIdVsBoMap.get("" + adminOrgBoId);
                  if (Objects.isNull(staffCountBo)) {
                     // 若无对应使用组织,在以前的校验中校验。
                     continue;
                  }
                  Integer yearStaff = monthVsGetStaffMap.get(YEAR_STAFF_COUNT).apply(staffCountBo);
                  if (inYearStaff != null && !inYearStaff.equals(yearStaff)) {
                     errMsg.append(
                        ResManager.loadKDString("不能修改过往年份编制数；", "StaffExternalServiceImpl_18", "hrmp-haos-mservice"));
                  }
                  // Entries are compared on the yearly count under their use org's key.
                  List<StaffMultiDimensionBo> allMultiDimensionBos = getAllMultiDimensionBos(inUseOrgEntryBo);
                  pastYearValidateForMul(errMsg, groupIdVsBoMap, allMultiDimensionBos, YEAR_STAFF_COUNT,
                     staffCycleId, adminOrgBoId);

               }
            }
         } else { // 月度校验
            // Any cycle other than the yearly one compares monthly counts.
            int validateMonthRange = 0;
            if (year < curYear) {
               validateMonthRange = YEAR_STAFF_COUNT;
            } else if (year == curYear) {
               // 只校验已经过去的时间！
               validateMonthRange = HRDateTimeUtils.getMonth(date);
            }
            // validateMonthRange is exclusive. In a past year it is 13, so all twelve months are
            // compared. In the current year the loop stops before the value
            // HRDateTimeUtils.getMonth returns. In a future year it stays 0 and nothing is
            // compared.
            for (int i = 1; i < validateMonthRange; i++) {
               List<StaffUseOrgBo> inUseOrgEntryBoList = staffBoIn.getUseOrgEntryBoList();
               for (StaffUseOrgBo inStaffUseOrgBo : inUseOrgEntryBoList) {
                  Integer inMonthStaff = monthVsGetStaffMap.get(i).apply(inStaffUseOrgBo);
                  Long adminOrgBoId = inStaffUseOrgBo.getAdminOrgBoId();
                  StaffCountBo staffCountBo = groupIdVsBoMap.get("" + adminOrgBoId);
                  if (Objects.isNull(staffCountBo)) {
                     continue;
                  }
                  Integer monthStaff = monthVsGetStaffMap.get(i).apply(staffCountBo);
                  if (inMonthStaff != null && !inMonthStaff.equals(monthStaff)) {
                     errMsg.append(
                        ResManager.loadKDString("不能修改过往月份编制数；",
                           "StaffExternalServiceImpl_19", "hrmp-haos-mservice"));
                  }
                  List<StaffMultiDimensionBo> allMultiDimensionBos = getAllMultiDimensionBos(inStaffUseOrgBo);
                  // Month i is passed so the entries are compared on the same monthly count as
                  // their use org.
                  pastYearValidateForMul(errMsg, groupIdVsBoMap, allMultiDimensionBos, i, staffCycleId, adminOrgBoId);
               }
            }
         }
      }
   }

   /**
    * Compares one period's count on each incoming entry with the stored entry of the same key. An
    * incoming entry with no stored match fails if it carries a count for that period, so new
    * entries cannot bring past-period counts. The message names years or months according to the
    * cycle.
    */
   private void pastYearValidateForMul(StringBuilder errMsg, Map<String, StaffCountBo> groupIdVsBoMap,
      List<StaffMultiDimensionBo> multiDimensionBoList, int month, Long staffCycleId, Long adminOrgBoId) {
      for (StaffMultiDimensionBo multiDimensionBo : multiDimensionBoList) {
         String groupId = "" + adminOrgBoId + multiDimensionBo.getKeyFieldId();
         Integer inMultiMonthStaff = monthVsGetStaffMap.get(month).apply(multiDimensionBo);
         // The group key is built from the parent use org's adminOrgBoId, as getGroupIdVsBoMap
         // builds it, so incoming entries need not carry their own.
         if (Objects.isNull(groupIdVsBoMap.get(groupId))) { // 在已有数据里面没有找到对应的多维分录信息
            if (inMultiMonthStaff != null) {
               if (staffCycleId.equals(STAFF_CYCLE_YEAR)) {
                  errMsg.append(
                     ResManager.loadKDString("不能修改过往年份编制数；", "StaffExternalServiceImpl_18", "hrmp-haos-mservice"));
               } else {
                  errMsg.append(
                     ResManager.loadKDString("不能修改过往月份编制数；", "StaffExternalServiceImpl_19", "hrmp-haos-mservice"));
               }
            }
         } else {
            Integer multiMonthStaff =
               monthVsGetStaffMap.get(month).apply(groupIdVsBoMap.get(groupId));
            if (inMultiMonthStaff != null && !inMultiMonthStaff.equals(multiMonthStaff)) {
               if (staffCycleId.equals(STAFF_CYCLE_YEAR)) {
                  errMsg.append(
                     ResManager.loadKDString("不能修改过往年份编制数；", "StaffExternalServiceImpl_18", "hrmp-haos-mservice"));
               } else {
                  errMsg.append(
                     ResManager.loadKDString("不能修改过往月份编制数；", "StaffExternalServiceImpl_19", "hrmp-haos-mservice"));
               }
            }
         }
      }
   }

   /*
    * 检验控编方式不能更新 将inStaffBoIn中的值是否与staffBo中保持一致。
    *
    * @param staffBoIn
    *
    * @param staffBo
    *
    * @param errMsg
    */
   private void validateSameStaffControl(StaffControlBo staffBoIn, StaffControlBo staffBo,
      StringBuilder errMsg) {
      // Only fields the caller filled are compared: an empty strategy or mode, or a null count,
      // means unchanged. Example: stored strategy '3' with count 5, incoming strategy null with
      // count 6 adds only the count message.
      String inStaffControlStrategy = staffBoIn.getStaffControlStrategy();
      String staffControlStrategy = staffBo.getStaffControlStrategy();
      if (HRStringUtils.isNotEmpty(inStaffControlStrategy)
         && !HRStringUtils.equals(inStaffControlStrategy, staffControlStrategy)) {
         errMsg.append(
            ResManager.loadKDString("统一控编方式时，不允许修改控编方式；", "StaffExternalServiceImpl_20", "hrmp-haos-mservice"));
      }
      // 是否相同：弹性方式
      String inStaffElasticControl = staffBoIn.getStaffElasticControl();
      String staffElasticControl = staffBo.getStaffElasticControl();
      if (HRStringUtils.isNotEmpty(inStaffElasticControl)
         && !HRStringUtils.equals(inStaffElasticControl, staffElasticControl)) {
         errMsg.append(
            ResManager.loadKDString("统一控编方式时，不允许修改弹性方式；", "StaffExternalServiceImpl_21", "hrmp-haos-mservice"));
      }
      // 弹性额度
      Integer inStaffElasticCount = staffBoIn.getStaffElasticCount();
      Integer staffElasticCount = staffBo.getStaffElasticCount();
      if (inStaffElasticCount != null && !inStaffElasticCount.equals(staffElasticCount)) {
         errMsg.append(
            ResManager.loadKDString("统一控编方式时，不允许修改弹性额度；", "StaffExternalServiceImpl_22", "hrmp-haos-mservice"));
      }
   }

   private void validateSameDimension(StaffDimensionBaseBo staffBoIn, StaffDimensionBaseBo staffBo,
      StringBuilder errMsg) {
      // A null list means not sent and is not compared, while an empty list is compared and fails
      // unless the stored list is empty too.
      List<Long> inStaffDimensionIdList = staffBoIn.getStaffDimensionIdList();
      if (Objects.isNull(inStaffDimensionIdList)) { // 若编制传入的维度信息为空，则不做验证
         return;
      }
      List<Long> staffDimensionIdList = staffBo.getStaffDimensionIdList();
      // Order is ignored: [1010, 1020] against stored [1020, 1010] passes, and [1010] against
      // [1010, 1020] fails on size.
      if (inStaffDimensionIdList.size() != staffDimensionIdList.size()
         || !inStaffDimensionIdList.containsAll(staffDimensionIdList)) {
         errMsg.append(
            ResManager.loadKDString("统一编制维度，不允许修改编制维度；", "StaffExternalServiceImpl_23", "hrmp-haos-mservice"));
      }
   }

   /*
    * 除名称，控编信息之外，不允许修改
    *
    * @param errMsg
    *
    * @param inStaffBo
    *
    * @param staffDyn
    */
   private void cantModify(StringBuilder errMsg, StaffBo inStaffBo, DynamicObject staffDyn) {
      // Collects the names of changed fields, each ending in '、', then drops the last separator
      // and reports them in one message. Only filled incoming values are compared, and name and
      // control settings are not checked here.
      StringBuilder fieldSb = new StringBuilder();
      String inNumber = inStaffBo.getNumber();
      if (HRStringUtils.isNotEmpty(inNumber) && !HRStringUtils.equals(inNumber, staffDyn.getString("number"))) {
         fieldSb.append(ResManager.loadKDString("编码、", "StaffExternalServiceImpl_24", "hrmp-haos-mservice"));
      }
      Long inOrgId = inStaffBo.getOrgId();
      if (inOrgId != null && !inOrgId.equals(staffDyn.getLong("org.id"))) {
         fieldSb.append(ResManager.loadKDString("主管责任、", "StaffExternalServiceImpl_25", "hrmp-haos-mservice"));
      }
      Long inStaffProjectId = inStaffBo.getStaffProjectId();
      if (inStaffProjectId != null && !inStaffProjectId.equals(staffDyn.getLong("staffproject.id"))) {
         fieldSb.append(ResManager.loadKDString("控编规则、", "StaffExternalServiceImpl_26", "hrmp-haos-mservice"));
      }
      Date yearIn = inStaffBo.getYear();
      if (Objects.nonNull(yearIn)
         && !Objects.equals(HRDateTimeUtils.truncateDate(staffDyn.getDate("year")), HRDateTimeUtils.truncateDate(yearIn))) {
         fieldSb.append(ResManager.loadKDString("编制年份、", "StaffExternalServiceImpl_27", "hrmp-haos-mservice"));
      }
      String enable = staffDyn.getString("enable");
      // The cycle is compared only when enable is '1'; in other states a different staffCycleId is
      // accepted.
      if (HRStringUtils.equals(enable, "1")) {
         Long inStaffCycleId = inStaffBo.getStaffCycleId();
         if (inStaffCycleId != null && !inStaffCycleId.equals(staffDyn.getLong("staffcycle.id"))) {
            fieldSb.append(ResManager.loadKDString("填报期间、", "StaffExternalServiceImpl_28", "hrmp-haos-mservice"));
         }
      }
      if (HRStringUtils.isNotEmpty(fieldSb.toString())) {
         errMsg.append(String.format(
            ResManager.loadKDString("“%s”不允许修改；", "StaffExternalServiceImpl_29", "hrmp-haos-mservice"),
            fieldSb.substring(0, fieldSb.length() - 1)));
      }
   }

   /*
    * 校验通过之后，覆盖使用组织和多维分录信息中的非空信息至staffBo
    *
    * @param staffBo
    *
    * @param staffBoIn
    */
   private void coverBoData(StaffBo staffBo, StaffBo staffBoIn) {
      // 基本信息中传进来的非空信息，覆盖
      if (HRStringUtils.isNotEmpty(staffBoIn.getName())) {
         // Merges only non-empty incoming values into the stored tree: header name and cycle, then
         // header dimensions and control, then each incoming use org matched by bo id. Stored use
         // orgs not sent are left as they are, and incoming ones with no stored match never get
         // here because of the key range check.
         staffBo.setName(staffBoIn.getName());
      }
      // A null or zero incoming cycle id keeps the stored one.
      if (!longIsNullOrZero(staffBoIn.getStaffCycleId())) {
         staffBo.setStaffCycleId(staffBoIn.getStaffCycleId());
      }
      coverStaffDimension(staffBo, staffBoIn);
      coverStaffControl(staffBo, staffBoIn);
      // 使用组织和多维信息中的非空信息覆盖到staffBo中
      List<StaffUseOrgBo> useOrgEntryBoList = staffBo.getUseOrgEntryBoList();
      // Incoming use orgs by bo id; two incoming use orgs with one bo id make toMap throw.
      Map<Long, StaffUseOrgBo> adminOrgBoIdVsBoMap = staffBoIn.getUseOrgEntryBoList().stream()
         .collect(Collectors.toMap(StaffUseOrgBo::getAdminOrgBoId, bo -> bo));
      for (StaffUseOrgBo staffUseOrgBo : useOrgEntryBoList) {
         Long adminOrgBoId = staffUseOrgBo.getAdminOrgBoId();
         StaffUseOrgBo staffUseOrgBoForIn = adminOrgBoIdVsBoMap.get(adminOrgBoId);
         if (Objects.isNull(staffUseOrgBoForIn)) {
            // 未传入该使用组织，不需要更新。
            continue;
         }
         // A sent dimension list, empty included, replaces the stored one; a null list keeps it.
         coverStaffDimension(staffUseOrgBo, staffUseOrgBoForIn);
         coverStaffControl(staffUseOrgBo, staffUseOrgBoForIn);

         /* 年度编制额度:有值时直接覆盖，-1在写入时特殊处理 */
         if (Objects.nonNull(staffUseOrgBoForIn.getYearStaffNumWithSub())) {
            // A -1 is kept here and acted on in buildStaffDyn, which then writes neither the
            // subtotal nor a duty-org row.
            staffUseOrgBo.setYearStaffNumWithSub(staffUseOrgBoForIn.getYearStaffNumWithSub());
         }

         coverStaffCount(staffUseOrgBo, staffUseOrgBoForIn);
         // 若更新控编方式为循环挂接，则清除所有多维信息。
         String staffControlStrategy = staffUseOrgBoForIn.getStaffControlStrategy();
         // Strategy '4' clears every dimension list and skips the merge; synPositionDimension then
         // adds no positions for this org because it filters out strategy '4'.
         if (HRStringUtils.equals(staffControlStrategy, "4")) {
            staffUseOrgBo.getPositionDimensionBoList().clear();
            staffUseOrgBo.getJobDimensionBoList().clear();
            staffUseOrgBo.getLaborDimensionBoList().clear();
            staffUseOrgBo.getMultiDimensionMap().clear();
            continue;
         }
         // Stored positions are keyed by their own adminOrgBoId plus keyFieldId, while incoming
         // positions are looked up with the use org's bo id.
         Map<String, StaffMultiDimensionBo> groupKeyVsPositionDimensionBoMap = staffUseOrgBo
            .getPositionDimensionBoList().stream()
            .collect(Collectors.toMap(bo -> "" + bo.getAdminOrgBoId() + bo.getKeyFieldId(), bo -> bo));

         List<StaffMultiDimensionBo> positionDimensionBoForInList =
            staffUseOrgBoForIn.getPositionDimensionBoList();
         for (StaffMultiDimensionBo positionDimensionBoForIn : positionDimensionBoForInList) {
            Long keyFieldIdForIn = positionDimensionBoForIn.getKeyFieldId();
            StaffMultiDimensionBo positionDimensionBo =
               groupKeyVsPositionDimensionBoMap.get("" + adminOrgBoId + keyFieldIdForIn);
            // Incoming positions without a stored match are ignored; new positions come only from
            // synPositionDimension.
            if (Objects.isNull(positionDimensionBo)) {
               continue;
            }
            coverStaffControl(positionDimensionBo, positionDimensionBoForIn);
            coverStaffCount(positionDimensionBo, positionDimensionBoForIn);
         }

         // 这里只覆盖了除了岗位维度之外的其它维度
         List<StaffMultiDimensionBo> multiDimensionBosExcludePos =
            getMultiDimensionBosExcludePos(staffUseOrgBo);
         Map<String, StaffMultiDimensionBo> groupKeyVsDimensionBoMap =
            multiDimensionBosExcludePos.stream()
               .collect(Collectors.toMap(bo -> "" + bo.getAdminOrgBoId() + bo.getKeyFieldId(), bo -> bo));
         // 传入的分录未填维度id时，取其所在分录列表的维度（职位1020，用工关系类型1050）
         staffUseOrgBoForIn.getJobDimensionBoList().stream().filter(bo -> bo.getDimensionId() == null)
            .forEach(bo -> bo.setDimensionId(1020L));
         staffUseOrgBoForIn.getLaborDimensionBoList().stream().filter(bo -> bo.getDimensionId() == null)
            .forEach(bo -> bo.setDimensionId(1050L));
         staffUseOrgBoForIn.getMultiDimensionMap().forEach((dimensionId, bos) -> bos.stream()
            .filter(bo -> bo.getDimensionId() == null).forEach(bo -> bo.setDimensionId(dimensionId)));
         List<StaffMultiDimensionBo> multiDimensionBosExcludePosForIn =
            getMultiDimensionBosExcludePos(staffUseOrgBoForIn);
         coverMultiDimensionBo(staffUseOrgBo, multiDimensionBosExcludePos, groupKeyVsDimensionBoMap,
            multiDimensionBosExcludePosForIn);
      }
      // Runs after the dimension lists were merged, so a use org that newly selects 1010 gets
      // entries for its positions before the write.
      synPositionDimension(useOrgEntryBoList);
   }

   /**
    * Merges incoming non-position entries into the stored use org. Matched entries are updated in
    * place. Unmatched entries are added as new, taking empty control fields from the use org. The
    * lookup key is the use org's adminOrgBoId followed by keyFieldId, for example "12" + "345" =
    * "12345".
    */
   private void coverMultiDimensionBo(StaffUseOrgBo staffUseOrgBo,
      List<StaffMultiDimensionBo> multiDimensionBoList,
      Map<String, StaffMultiDimensionBo> groupKeyVsDimensionBoMap,
      List<StaffMultiDimensionBo> multiDimensionBoForInList) {
      for (StaffMultiDimensionBo multiDimensionBoForIn : multiDimensionBoForInList) {

         // 若更新=删除，则原来使用组织内的多维维度分录也需要删除！
         String changeType = multiDimensionBoForIn.getChangeType();
         // A matched stored entry also takes the incoming changeType below, and buildStaffDyn
         // skips job, labor and other entries whose changeType is '2', which keeps a deleted entry
         // out of the saved rows.
         if (HRStringUtils.equals(changeType, "2")) {
            multiDimensionBoList
               .removeIf(bo -> bo.getKeyFieldId().equals(multiDimensionBoForIn.getKeyFieldId()));
         }

         Long keyFieldIdForIn = multiDimensionBoForIn.getKeyFieldId();
         StaffMultiDimensionBo dimensionBo = groupKeyVsDimensionBoMap
            .get("" + staffUseOrgBo.getAdminOrgBoId() + keyFieldIdForIn);
         if (Objects.isNull(dimensionBo)) {
            // 这种情况，就新增
            if (longIsNullOrZero(multiDimensionBoForIn.getEntryId())) {
               // An entry id the caller sent is kept; null or zero gets a fresh one.
               multiDimensionBoForIn.setEntryId(idCreator.getId());
            }
            if (HRStringUtils.isEmpty(multiDimensionBoForIn.getStaffControlStrategy())) {
               multiDimensionBoForIn.setStaffControlStrategy(staffUseOrgBo.getStaffControlStrategy());
            }
            if (HRStringUtils.isEmpty(multiDimensionBoForIn.getStaffElasticControl())) {
               multiDimensionBoForIn.setStaffElasticControl(staffUseOrgBo.getStaffElasticControl());
            }
            // A zero elastic count is treated like null and replaced by the use org's count.
            if (multiDimensionBoForIn.getStaffElasticCount() == null
               || multiDimensionBoForIn.getStaffElasticCount().equals(0)) {
               multiDimensionBoForIn.setStaffElasticCount(staffUseOrgBo.getStaffElasticCount());
            }
            // 职位，维度ID是1020
            Long dimensionIdIn = multiDimensionBoForIn.getDimensionId();
            // Routes new entries by dimension id: 1020 goes to the job list, 1050 to the labor
            // list, and any other id to multiDimensionMap under that id. The caller has filled a
            // missing dimension id from the list the entry was sent in.
            if (1020L == dimensionIdIn) {
               staffUseOrgBo.getJobDimensionBoList().add(multiDimensionBoForIn);
            } else if (1050L == dimensionIdIn) {
               staffUseOrgBo.getLaborDimensionBoList().add(multiDimensionBoForIn);
            } else {
               List<StaffMultiDimensionBo> otherMultiDimensionList = staffUseOrgBo.getMultiDimensionMap().
                  getOrDefault(dimensionIdIn, new ArrayList<>());
               otherMultiDimensionList.add(multiDimensionBoForIn);
               staffUseOrgBo.getMultiDimensionMap().put(dimensionIdIn, otherMultiDimensionList);
            }
         } else {
            // The matched branch writes changeType, control and counts onto the stored entry,
            // which keeps its own entry id.
            if (longIsNullOrZero(multiDimensionBoForIn.getEntryId())) {
               multiDimensionBoForIn.setEntryId(idCreator.getId());
            }
            // 虽然也是merge嫁接覆盖，这里与前面的逻辑保持一致。
            dimensionBo.setChangeType(multiDimensionBoForIn.getChangeType());
            coverStaffControl(dimensionBo, multiDimensionBoForIn);
            coverStaffCount(dimensionBo, multiDimensionBoForIn);
         }
      }
   }

   /**
    * Empty strings and null mean not sent; only filled fields overwrite, so a caller cannot clear
    * a mode to empty through this path.
    */
   private void coverStaffControl(StaffControlBo staffBo, StaffControlBo staffBoIn) {

      if (HRStringUtils.isNotEmpty(staffBoIn.getStaffControlStrategy())) {
         staffBo.setStaffControlStrategy(staffBoIn.getStaffControlStrategy());
      }
      // 弹性方式
      if (HRStringUtils.isNotEmpty(staffBoIn.getStaffElasticControl())) {
         staffBo.setStaffElasticControl(staffBoIn.getStaffElasticControl());
      }
      // 弹性额度
      if (Objects.nonNull(staffBoIn.getStaffElasticCount())) {
         staffBo.setStaffElasticCount(staffBoIn.getStaffElasticCount());
      }

   }

   /* 将控编方式写入数据对象，非弹性方式时清空弹性信息 */
   private void coverStaffControlForDyn(DynamicObject dyn, String prefix, StaffControlBo staffBo) {
      // An empty strategy leaves all three fields untouched. For strategy '3' mode and count are
      // written as given; for any other strategy they are reset to '' and 0. Example: strategy '1'
      // with count 5 stores count 0.
      String staffControlStrategy = staffBo.getStaffControlStrategy();
      if (HRStringUtils.isNotEmpty(staffControlStrategy)) {
         dyn.set(prefix + "controlstrategy", staffBo.getStaffControlStrategy());
         if (HRStringUtils.equals(staffControlStrategy, "3")) {
            dyn.set(prefix + "elasticcontrol", staffBo.getStaffElasticControl());
            dyn.set(prefix + "elasticcount", staffBo.getStaffElasticCount());
         } else {
            dyn.set(prefix + "elasticcontrol", "");
            dyn.set(prefix + "elasticcount", 0);
         }
      }
   }

   /**
    * A null (not sent) list keeps the stored dimensions; a sent list, empty included, replaces them.
    */
   private void coverStaffDimension(StaffDimensionBaseBo staffDimensionBaseBo,
      StaffDimensionBaseBo inStaffDimensionBaseBo) {
      List<Long> staffDimensionIdListForUseOrgBoIn = inStaffDimensionBaseBo.getStaffDimensionIdList();
      if (staffDimensionIdListForUseOrgBoIn != null) {
         staffDimensionBaseBo.setStaffDimensionIdList(staffDimensionIdListForUseOrgBoIn);
      }
   }

   /* 传入的非空编制数覆盖原值 */
   private void coverStaffCount(StaffCountBo staffCountBo, StaffCountBo staffCountBoIn) {
      // Same rule as coverStaffControl: null keeps the stored count, any other value, -1 included,
      // replaces it.
      if (staffCountBoIn.getYearStaff() != null) {
         staffCountBo.setYearStaff(staffCountBoIn.getYearStaff());
      }
      if (staffCountBoIn.getMonthStaff1() != null) {
         staffCountBo.setMonthStaff1(staffCountBoIn.getMonthStaff1());
      }
      if (staffCountBoIn.getMonthStaff2() != null) {
         staffCountBo.setMonthStaff2(staffCountBoIn.getMonthStaff2());
      }
      if (staffCountBoIn.getMonthStaff3() != null) {
         staffCountBo.setMonthStaff3(staffCountBoIn.getMonthStaff3());
      }
      if (staffCountBoIn.getMonthStaff4() != null) {
         staffCountBo.setMonthStaff4(staffCountBoIn.getMonthStaff4());
      }
      if (staffCountBoIn.getMonthStaff5() != null) {
         staffCountBo.setMonthStaff5(staffCountBoIn.getMonthStaff5());
      }
      if (staffCountBoIn.getMonthStaff6() != null) {
         staffCountBo.setMonthStaff6(staffCountBoIn.getMonthStaff6());
      }
      if (staffCountBoIn.getMonthStaff7() != null) {
         staffCountBo.setMonthStaff7(staffCountBoIn.getMonthStaff7());
      }
      if (staffCountBoIn.getMonthStaff8() != null) {
         staffCountBo.setMonthStaff8(staffCountBoIn.getMonthStaff8());
      }
      if (staffCountBoIn.getMonthStaff9() != null) {
         staffCountBo.setMonthStaff9(staffCountBoIn.getMonthStaff9());
      }
      if (staffCountBoIn.getMonthStaff10() != null) {
         staffCountBo.setMonthStaff10(staffCountBoIn.getMonthStaff10());
      }
      if (staffCountBoIn.getMonthStaff11() != null) {
         staffCountBo.setMonthStaff11(staffCountBoIn.getMonthStaff11());
      }
      if (staffCountBoIn.getMonthStaff12() != null) {
         staffCountBo.setMonthStaff12(staffCountBoIn.getMonthStaff12());
      }
   }

   /**
    * 校验后数据处理预留方法
    *
    * @param staffBoIn 保存的数据
    * @param staffBo   查询的数据
    * @param staffDyn  po
    */
   private void afterValidateInBoParameter(StaffBo staffBoIn, StaffBo staffBo, DynamicObject staffDyn) {

   }

   /**
    * 将staffBo写入编制数据对象staffDyn
    *
    * @param staffBo
    * @param staffDyn
    */
   private void buildStaffDyn(StaffBo staffBo, DynamicObject staffDyn) {
      // Writes the merged tree onto the loaded record: header fields first, then a new use-org row
      // per use org, with a duty-org row where a subtotal is set and child rows for each selected
      // dimension, and finally the parent subtotals. Base data for every row is fetched up front
      // in batched queries.
      staffDyn.set("name", staffBo.getName());
      // A cycle id missing from the cached map writes null.
      staffDyn.set("staffcycle", staffCycleIdVsDynMap.get(staffBo.getStaffCycleId()));
      coverStaffControlForDyn(staffDyn, "staff", staffBo);
      coverStaffDimensionForDyn(staffDyn, "", staffBo);
      List<StaffUseOrgBo> useOrgEntryBoList = staffBo.getUseOrgEntryBoList();
      // 基础数据
      Map<Long, String> adminOrgBoIdVsLongNumberMap = getAdminOrgBoIdVsLongNumberMap(useOrgEntryBoList);
      Map<Long, DynamicObject> adminOrgIdVsDynMap = getAdminOrgIdVsDynMap(useOrgEntryBoList);
      Map<Long, DynamicObject> positionIdVsDynMap = getPositionIdVsDynMap(useOrgEntryBoList);
      Map<Long, DynamicObject> jobIdVsDynMap = getJobIdVsDynMap(useOrgEntryBoList);
      // Jobs, labor types and other dimension data are fetched with an enable = '1' filter, so
      // disabled ones are missing from these maps and their entries are skipped below; positions
      // are fetched without that filter.
      Map<Long, DynamicObject> laborIdVsDynMap = getLaborIdVsDynMap(useOrgEntryBoList);
      // 多维数据的基础数据目前无法确定entry所以暂时单独获取
      Map<String, Map<Long, DynamicObject>> otherMultiDiIdDynMap = getOtherMultiDiIdDynMap(useOrgEntryBoList);

      // 功能组织
      DynamicObjectCollection dutyOrgEntryCol = staffDyn.getDynamicObjectCollection("aentryentity");
      DynamicObjectType dutyOrgEntryType = dutyOrgEntryCol.getDynamicObjectType();
      // 使用组织
      DynamicObjectCollection useOrgEntryCol = staffDyn.getDynamicObjectCollection("bentryentity");
      DynamicObjectType useOrgEntryType = useOrgEntryCol.getDynamicObjectType();

      for (StaffUseOrgBo staffUseOrgBo : useOrgEntryBoList) {
         // 使用组织
         DynamicObject newUseOrgEntryDyn = new DynamicObject(useOrgEntryType);
         // The tree's entry id and parent entry id become this row's id and pid, which
         // setStaffNumWithSub later uses to find parents.
         newUseOrgEntryDyn.set("id", staffUseOrgBo.getEntryId());
         newUseOrgEntryDyn.set("pid", staffUseOrgBo.getParentEntryId());
         Long adminOrgId = staffUseOrgBo.getAdminOrgId();
         Long adminOrgBoId = staffUseOrgBo.getAdminOrgBoId();
         // 使用组织与其对应的长代码
         newUseOrgEntryDyn.set("buseorg",
            generateEmptyDynByEntityNameAndId("haos_adminorgdetail", adminOrgId, adminOrgIdVsDynMap.get(adminOrgId)));
         newUseOrgEntryDyn.set("buseorgboid", staffUseOrgBo.getAdminOrgBoId());
         // The long number is looked up by bo id and is what setStaffNumWithSub sorts rows by.
         newUseOrgEntryDyn.set("bstructlongnumber", adminOrgBoIdVsLongNumberMap.get(staffUseOrgBo.getAdminOrgBoId()));
         coverStaffControlForDyn(newUseOrgEntryDyn, "b", staffUseOrgBo);
         // Dimensions must be written before the checks below, which read them back from this
         // row's bstaffdimension.
         coverStaffDimensionForDyn(newUseOrgEntryDyn, "b", staffUseOrgBo);

         // yearStaffNumWithSub 属性都以这个为准不以对应数据对象为准
         Integer yearStaffNumWithSub = staffUseOrgBo.getYearStaffNumWithSub();
         /* 年度编制额度：为空或为-1时不写入，否则写入并生成功能组织分录 */
         if (Objects.nonNull(yearStaffNumWithSub) && !yearStaffNumWithSub.equals(negative)) {
            // Example: a subtotal of 30 writes byearstaffnumwithsub 30 and a duty-org row with
            // staffcount 30; null or -1 writes neither.
            newUseOrgEntryDyn.set("byearstaffnumwithsub", yearStaffNumWithSub);
            // 功能组织
            DynamicObject newDutyOrgEntryDyn = new DynamicObject(dutyOrgEntryType);
            newDutyOrgEntryDyn.set("adutyorg",
               generateEmptyDynByEntityNameAndId("haos_adminorgdetail", adminOrgId, adminOrgIdVsDynMap.get(adminOrgId)));
            newDutyOrgEntryDyn.set("astructlongnumber", adminOrgBoIdVsLongNumberMap.get(adminOrgBoId));
            newDutyOrgEntryDyn.set("astaffcount", yearStaffNumWithSub);
            coverStaffControlForDyn(newDutyOrgEntryDyn, "a", staffUseOrgBo);
            // The duty-org row takes control from the use org but dimensions from the header.
            coverStaffDimensionForDyn(newDutyOrgEntryDyn, "a", staffBo);
            dutyOrgEntryCol.add(newDutyOrgEntryDyn);
         }
         coverStaffCountForDyn(newUseOrgEntryDyn, "b", staffUseOrgBo);
         // 岗位：仅当使用组织勾选了岗位维度时写入
         List<Long> dimensionIdListForUseOrg =
            newUseOrgEntryDyn.getDynamicObjectCollection("bstaffdimension").stream()
               .map(dimension -> dimension.getLong("fbasedataid.id")).collect(Collectors.toList());
         // Positions are written only when 1010 is among the use org's dimensions; entries of an
         // unselected dimension are left out of the save.
         if (dimensionIdListForUseOrg.contains(1010L)) {
            List<StaffMultiDimensionBo> positionDimensionBoList = staffUseOrgBo.getPositionDimensionBoList();
            DynamicObjectCollection positionEntryDynCol = newUseOrgEntryDyn.getDynamicObjectCollection("centryentity");
            DynamicObjectType positionEntryType = positionEntryDynCol.getDynamicObjectType();
            for (StaffMultiDimensionBo positionDimensionBo : positionDimensionBoList) {
               DynamicObject newPositionEntryDyn = new DynamicObject(positionEntryType);
               newPositionEntryDyn.set("id", positionDimensionBo.getEntryId());
               // The admin org id argument is not the id here; generateEmptyDynByEntityNameAndId
               // takes id and boid from the fetched position.
               newPositionEntryDyn.set("cdutyworkrole", generateEmptyDynByEntityNameAndId("hbpm_positionhr", adminOrgId,
                  positionIdVsDynMap.get(positionDimensionBo.getKeyFieldId())));
               coverStaffControlForDyn(newPositionEntryDyn, "c", positionDimensionBo);
               coverStaffCountForDyn(newPositionEntryDyn, "c", positionDimensionBo);
               positionEntryDynCol.add(newPositionEntryDyn);
            }
         }
         // 职位
         if (dimensionIdListForUseOrg.contains(1020L)) {
            List<StaffMultiDimensionBo> jobDimensionBoList = staffUseOrgBo.getJobDimensionBoList();
            DynamicObjectCollection jobEntryDynCol = newUseOrgEntryDyn.getDynamicObjectCollection("dentryentity");
            DynamicObjectType jobEntryType = jobEntryDynCol.getDynamicObjectType();
            for (StaffMultiDimensionBo jobDimensionBo : jobDimensionBoList) {
               String changeType = jobDimensionBo.getChangeType();
               if (HRStringUtils.equals(changeType, "2")) {
                  continue;
               }
               DynamicObject newJobEntryDyn = new DynamicObject(jobEntryType);
               newJobEntryDyn.set("id", jobDimensionBo.getEntryId());

               DynamicObject jobDyn = jobIdVsDynMap.get(jobDimensionBo.getKeyFieldId());
               if (Objects.isNull(jobDyn)) { // 维度配置的职位没找到
                  continue;
               }
               // A job entry whose job was not fetched as enabled is left out without a message.
               newJobEntryDyn.set("djob",
                  generateEmptyDynByEntityNameAndId("hbjm_jobhr", adminOrgId, jobDyn));
               coverStaffControlForDyn(newJobEntryDyn, "d", jobDimensionBo);
               coverStaffCountForDyn(newJobEntryDyn, "d", jobDimensionBo);
               jobEntryDynCol.add(newJobEntryDyn);
            }
         }
         // 用工关系类型
         if (dimensionIdListForUseOrg.contains(1050L)) {
            List<StaffMultiDimensionBo> laborDimensionBoList = staffUseOrgBo.getLaborDimensionBoList();
            DynamicObjectCollection laborEntryDynCol = newUseOrgEntryDyn.getDynamicObjectCollection("eentryentity");
            DynamicObjectType laborEntryType = laborEntryDynCol.getDynamicObjectType();
            for (StaffMultiDimensionBo laborDimensionBo : laborDimensionBoList) {
               String changeType = laborDimensionBo.getChangeType();
               if (HRStringUtils.equals(changeType, "2")) {
                  continue;
               }
               DynamicObject newLaborEntryDyn = new DynamicObject(laborEntryType);
               newLaborEntryDyn.set("id", laborDimensionBo.getEntryId());
               DynamicObject laborDyn = laborIdVsDynMap.get(laborDimensionBo.getKeyFieldId());
               if (Objects.isNull(laborDyn)) { // 维度配置的用工关系类型没找到
                  continue;
               }
               newLaborEntryDyn.set("elaborreltype",
                  generateEmptyDynByEntityNameAndId("hbss_laborreltype", adminOrgId, laborDyn));

               coverStaffControlForDyn(newLaborEntryDyn, "e", laborDimensionBo);
               coverStaffCountForDyn(newLaborEntryDyn, "e", laborDimensionBo);
               laborEntryDynCol.add(newLaborEntryDyn);
            }
         }
         // 其他维度
         buildOtherMultiDimensionToUseOrg(newUseOrgEntryDyn, staffUseOrgBo, otherMultiDiIdDynMap);
         useOrgEntryCol.add(newUseOrgEntryDyn);
      }
      // Runs after all use-org rows are added, since parents are found among those rows by id.
      setStaffNumWithSub(staffDyn, useOrgEntryCol);
   }

   /**
    * Writes each other dimension of the use org to the entry collection named by its
    * DynamicDimensionEnum, using the enum's base data field and prefix. A dimension is skipped
    * when its config matches no enum value, its field is not base data in haos_staff, or the
    * use-org row does not select it; an entry is skipped when its changeType is '2' or its base
    * data was not found.
    */
   private void buildOtherMultiDimensionToUseOrg(DynamicObject newUseOrgEntryDyn, StaffUseOrgBo staffUseOrgBo,
      Map<String, Map<Long, DynamicObject>> otherMultiDiIdDynMap) {

      Map<Long, List<StaffMultiDimensionBo>> multiDimensionMap = staffUseOrgBo.getMultiDimensionMap();
      List<Long> dimensionIdListForUseOrg = newUseOrgEntryDyn.getDynamicObjectCollection("bstaffdimension")
         .stream().map(dimension -> dimension.getLong("fbasedataid.id")).collect(Collectors.toList());

      for (Map.Entry<Long, List<StaffMultiDimensionBo>> entry : multiDimensionMap.entrySet()) {
         Long dimensionId = entry.getKey();
         List<StaffMultiDimensionBo> multiDimensionBos = entry.getValue();
         DynamicObject staffDimensionConfig = staffDimensionIdVsDynMap.get(dimensionId);
         DynamicDimensionEnum dimensionEnum = DynamicDimensionEnum.match(staffDimensionConfig.getString("staffdimension"));
         String entityType = getBaseDataTypeByDimension(dimensionEnum);
         if (dimensionEnum == null || HRStringUtils.isEmpty(entityType)) { // 维度类型不正确
            continue;
         }
         if (!dimensionIdListForUseOrg.contains(dimensionId)) {
            continue;
         }
         DynamicObjectCollection multiEntryDynCol =
            newUseOrgEntryDyn.getDynamicObjectCollection(dimensionEnum.getEntryentityName());
         DynamicObjectType multiEntryType = multiEntryDynCol.getDynamicObjectType();
         for (StaffMultiDimensionBo multiDimensionBo : multiDimensionBos) {
            String changeType = multiDimensionBo.getChangeType();
            if (HRStringUtils.equals(changeType, "2")) {
               continue;
            }
            DynamicObject newEntryDyn = new DynamicObject(multiEntryType);
            newEntryDyn.set("id", multiDimensionBo.getEntryId());
            Map<Long, DynamicObject> baseDataIdMap = otherMultiDiIdDynMap.get(entityType);
            DynamicObject baseDataDyn = baseDataIdMap.get(multiDimensionBo.getKeyFieldId());
            if (Objects.isNull(baseDataDyn)) { // 维度配置信息没找到
               continue;
            }
            DynamicObject dimensionDataDyn =
               generateEmptyDynByEntityNameAndId(entityType, staffUseOrgBo.getAdminOrgId(), baseDataDyn);
            // The base data goes on the field the enum names, and control and counts use the
            // enum's prefix, so each dynamic dimension writes its own column set.
            newEntryDyn.set(dimensionEnum.getEntryBaseDataIdentity(), dimensionDataDyn);

            coverStaffControlForDyn(newEntryDyn, dimensionEnum.getPrefix(), multiDimensionBo);
            coverStaffCountForDyn(newEntryDyn, dimensionEnum.getPrefix(), multiDimensionBo);
            multiEntryDynCol.add(newEntryDyn);
         }
      }
   }

   /**
    * Adds each use org's own count to its parent row's bstaffnumwithsub. The own count is
    * byearstaffnumwithsub when set, else the value from getCurUseOrgEntryMaxStaffCount; rows with
    * neither, or whose pid matches no row, add nothing. Example: parent P with child A (subtotal
    * 10) and child B (no subtotal, monthly cycle, months 3 and 5) ends with 15.
    */
   private void setStaffNumWithSub(DynamicObject staffDyn, DynamicObjectCollection useOrgEntryCol) {
      Map<Long, DynamicObject> idVsDynMap = useOrgEntryCol.stream()
         .collect(Collectors.toMap(info -> info.getLong("id"), info -> info, (o1, o2) -> o1));
      // Rows are sorted by bstructlongnumber ascending and then walked from the end.
      List<DynamicObject> useOrgInfoSortList =
         useOrgEntryCol.stream().sorted(Comparator.comparing(o -> o.getString("bstructlongnumber")))
            .collect(Collectors.toList());
      long staffCycleId = staffDyn.getLong("staffcycle.id");
      for (int i = useOrgInfoSortList.size() - 1; i >= 0; i--) {
         DynamicObject useOrgInfo = useOrgInfoSortList.get(i);
         Object yearNumWithSubObject = useOrgInfo.get("byearstaffnumwithsub");
         int staffCount;
         if (Objects.isNull(yearNumWithSubObject)) {
            Integer maxStaffCount = getCurUseOrgEntryMaxStaffCount(staffCycleId, useOrgInfo);
            if (Objects.isNull(maxStaffCount)) {
               continue;
            }
            staffCount = maxStaffCount;
         } else {
            staffCount = (Integer)yearNumWithSubObject;
         }
         long parentEntryId = useOrgInfo.getLong("pid");
         DynamicObject parentDyn = idVsDynMap.get(parentEntryId);
         if (Objects.isNull(parentDyn)) {
            continue;
         }
         Object staffNumWithSubObject = parentDyn.get("bstaffnumwithsub");
         int staffNumWithSub;
         if (Objects.nonNull(staffNumWithSubObject)) {
            staffNumWithSub = (Integer)staffNumWithSubObject;
            staffNumWithSub += staffCount;
         } else {
            staffNumWithSub = staffCount;
         }
         parentDyn.set("bstaffnumwithsub", staffNumWithSub);
      }
   }

   /**
    * Queries the effective structure rows for the use orgs' bo ids and keys each long number by
    * the row's adminorg id, which buildStaffDyn reads with the bo id; two rows for one org make
    * toMap throw.
    */
   private Map<Long, String> getAdminOrgBoIdVsLongNumberMap(List<StaffUseOrgBo> useOrgEntryBoList) {
      List<Long> adminOrgBoIdList = useOrgEntryBoList.stream()
         .map(StaffUseOrgBo::getAdminOrgBoId).collect(Collectors.toList());
      DynamicObject[] orgStructDynArr =
         AdminOrgStructRepository.getInstance().queryEffStructInfoByOrgId("id, adminorg, structlongnumber",
            adminOrgBoIdList);
      return Arrays.stream(orgStructDynArr)
         .collect(Collectors.toMap(dyn -> dyn.getLong("adminorg.id"), dyn -> dyn.getString("structlongnumber")));
   }

   /**
    * Monthly cycles give the largest non-null month, other cycles give byearstaff; null when
    * nothing is filled. Example: months holding 3, null and 7 with the rest null give 7.
    */
   private Integer getCurUseOrgEntryMaxStaffCount(long staffCycleId, DynamicObject useOrgEntry) {
      Integer maxStaffCount = null;
      if (STAFF_CYCLE_MONTH.equals(staffCycleId)) {
         for (int i = 1; i <= 12; i++) {
            Object monthStaff = useOrgEntry.get("bmonthstaff" + i);
            if (Objects.nonNull(monthStaff)) {
               if (Objects.isNull(maxStaffCount)) {
                  maxStaffCount = (Integer)monthStaff;
               } else {
                  maxStaffCount = Math.max(maxStaffCount, (Integer)monthStaff);
               }
            }
         }
      } else if (Objects.nonNull(useOrgEntry.get("byearstaff"))) {
         maxStaffCount = (Integer)useOrgEntry.get("byearstaff");
      }
      return maxStaffCount;
   }

   /**
    * One query for all use orgs' admin org ids, keyed by id.
    */
   private Map<Long, DynamicObject> getAdminOrgIdVsDynMap(List<StaffUseOrgBo> useOrgEntryBoList) {
      List<Long> adminOrgIdList = useOrgEntryBoList.stream()
         .map(StaffUseOrgBo::getAdminOrgId).collect(Collectors.toList());
      DynamicObject[] adminOrgDynArr =
         AdOrgRepository.getInstance().queryBaseFieldAdminOrgByIdList(adminOrgIdList);
      return Arrays.stream(adminOrgDynArr)
         .collect(Collectors.toMap(dyn -> dyn.getLong("id"), dyn -> dyn));

   }

   /**
    * Collects the keyFieldIds of every use org's positions and fetches them in one query from the
    * entity StaffEntryHelperEnum names.
    */
   private Map<Long, DynamicObject> getPositionIdVsDynMap(List<StaffUseOrgBo> useOrgEntryBoList) {
      List<Long> positionIdList = Lists.newArrayListWithExpectedSize(16);
      useOrgEntryBoList.forEach(bo -> positionIdList.addAll(bo.getPositionDimensionBoList().stream()
         .map(StaffMultiDimensionBo::getKeyFieldId).collect(Collectors.toList())));
      HRBaseServiceHelper helper = new HRBaseServiceHelper(StaffEntryHelperEnum.positionEntry.getKeyFieldEntityName());
      QFilter idFilter = new QFilter("id", "in", positionIdList);
      DynamicObject[] dynArr =
         helper.queryOriginalArray("id, number, name, enable, boid", new QFilter[] {idFilter});
      return Arrays.stream(dynArr).collect(Collectors.toMap(dyn -> dyn.getLong("id"), dyn -> dyn));
   }

   private Map<Long, DynamicObject> getJobIdVsDynMap(List<StaffUseOrgBo> useOrgEntryBoList) {
      List<Long> jobIdList = Lists.newArrayListWithExpectedSize(16);
      useOrgEntryBoList.forEach(bo -> jobIdList.addAll(bo.getJobDimensionBoList().stream()
         .map(StaffMultiDimensionBo::getKeyFieldId).collect(Collectors.toList())));
      HRBaseServiceHelper helper = new HRBaseServiceHelper(StaffEntryHelperEnum.jobEntry.getKeyFieldEntityName());
      QFilter idFilter = new QFilter("id", "in", jobIdList);
      // Disabled jobs are not returned, so buildStaffDyn skips their entries.
      QFilter enableFilter = new QFilter("enable", "=", "1");
      DynamicObject[] dynArr =
         helper.queryOriginalArray("id, number, name, enable, boid", new QFilter[] {idFilter, enableFilter});
      return Arrays.stream(dynArr).collect(Collectors.toMap(dyn -> dyn.getLong("id"), dyn -> dyn));
   }

   private Map<Long, DynamicObject> getLaborIdVsDynMap(List<StaffUseOrgBo> useOrgEntryBoList) {
      List<Long> laborIdList = Lists.newArrayListWithExpectedSize(16);
      useOrgEntryBoList.forEach(bo -> laborIdList.addAll(bo.getLaborDimensionBoList().stream()
         .map(StaffMultiDimensionBo::getKeyFieldId).collect(Collectors.toList())));
      HRBaseServiceHelper helper = new HRBaseServiceHelper(StaffEntryHelperEnum.laborRelTypeEntry.getKeyFieldEntityName());
      QFilter idFilter = new QFilter("id", "in", laborIdList);
      // Disabled labor types are not returned, so buildStaffDyn skips their entries.
      QFilter enableFilter = new QFilter("enable", "=", "1");
      DynamicObject[] dynArr =
         helper.queryOriginalArray("id, number, name, enable", new QFilter[] {idFilter, enableFilter});
      return Arrays.stream(dynArr).collect(Collectors.toMap(dyn -> dyn.getLong("id"), dyn -> dyn));
   }

   /**
    * Groups key field ids by the base entity of each dimension and runs one enabled-only query per
    * entity. For each entity, the ids of all use orgs are queried.
    */
   private Map<String, Map<Long, DynamicObject>> getOtherMultiDiIdDynMap(List<StaffUseOrgBo> useOrgEntryBoList) {

      Map<String, Set<Long>> entityTypeDimensionIdMap = Maps.newHashMapWithExpectedSize(16);
      useOrgEntryBoList.forEach(useOrg -> {
         Map<Long, List<StaffMultiDimensionBo>> multiDimensionMap = useOrg.getMultiDimensionMap();
         for (Map.Entry<Long, List<StaffMultiDimensionBo>> entry : multiDimensionMap.entrySet()) {
            Long dimensionId = entry.getKey();
            List<StaffMultiDimensionBo> multiDimensionBos = entry.getValue();
            DynamicObject dimensionConfig = staffDimensionIdVsDynMap.get(dimensionId);
            DynamicDimensionEnum dimensionEnum = DynamicDimensionEnum.match(dimensionConfig.getString("staffdimension"));
            if (dimensionEnum == null) {
               continue;
            }
            String entityType = getBaseDataTypeByDimension(dimensionEnum);
            if (HRStringUtils.isEmpty(entityType)) { // 维度类型不正确
               continue;
            }
            final Set<Long> baseDataIds =
               multiDimensionBos.stream().map(StaffMultiDimensionBo::getKeyFieldId).collect(Collectors.toSet());

            // Ids of every use org and dimension of the same entity type are collected together.
            entityTypeDimensionIdMap.computeIfAbsent(entityType, key -> new HashSet<>()).addAll(baseDataIds);
         }
      });

      Map<String, Map<Long, DynamicObject>> otherMultiDiIdDynMap = Maps.newHashMapWithExpectedSize(16);
      // One query per base entity; an entity whose ids are all disabled or absent maps to an empty
      // map, which buildOtherMultiDimensionToUseOrg treats as not found.
      entityTypeDimensionIdMap.forEach((entityType, baseDataIds) -> {
         HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper(entityType);
         QFilter idFilter = new QFilter("id", "in", baseDataIds);
         QFilter enableFilter = new QFilter("enable", "=", "1");
         DynamicObject[] baseDataArr =
            serviceHelper.queryOriginalArray("id, number, name, enable", new QFilter[] {idFilter, enableFilter});
         Map<Long, DynamicObject> baseDataIdMap = Arrays.stream(baseDataArr)
            .collect(Collectors.toMap(baseData -> baseData.getLong("id"), baseData -> baseData));
         otherMultiDiIdDynMap.put(entityType, baseDataIdMap);
      });
      return otherMultiDiIdDynMap;
   }

   /**
    * Finds a dimension's base entity by looking up the enum's entry base data field among all
    * fields of the haos_staff metadata; a field that is not a BasedataProp, or a null enum, gives
    * null.
    */
   private String getBaseDataTypeByDimension(DynamicDimensionEnum dimensionEnum) {
      if (dimensionEnum == null) {
         return null;
      }
      MainEntityType dataEntityType = MetadataServiceHelper.getDataEntityType("haos_staff");
      Map<String, IDataEntityProperty> entityMap = dataEntityType.getAllFields();
      IDataEntityProperty property = entityMap.get(dimensionEnum.getEntryBaseDataIdentity());
      if (property instanceof BasedataProp) {
         return ((BasedataProp)property).getBaseEntityId();
      }
      return null;
   }

   /**
    * Null counts leave the row field untouched, -1 writes null, any other value is written.
    * Example: yearStaff -1 and monthStaff2 8 with other months null clear prefix + 'yearstaff' and
    * set prefix + 'monthstaff2' to 8.
    */
   private void coverStaffCountForDyn(DynamicObject newUseOrgEntryDyn, String prefix, StaffCountBo staffCountBo) {
      if (staffCountBo.getYearStaff() != null) {
         if (staffCountBo.getYearStaff().equals(negative)) {
            newUseOrgEntryDyn.set(prefix + "yearstaff", null);
         } else {
            newUseOrgEntryDyn.set(prefix + "yearstaff", staffCountBo.getYearStaff());
         }
      }

      // range(1, YEAR_STAFF_COUNT) ends before 13, so months 1 to 12 are written. The yearly count is
      // handled above, not through key 13.
      IntStream.range(1, YEAR_STAFF_COUNT).forEach(i -> this.setMonthCount(newUseOrgEntryDyn, prefix, i, staffCountBo));
   }

   private void setMonthCount(DynamicObject newUseOrgEntryDyn, String prefix, Integer month,
      StaffCountBo staffCountBo) {
      Integer monthStaff = monthVsGetStaffMap.get(month).apply(staffCountBo);
      if (monthStaff != null) {
         if (negative.equals(monthStaff)) {
            newUseOrgEntryDyn.set(prefix + "monthstaff" + month, null);
         } else {
            newUseOrgEntryDyn.set(prefix + "monthstaff" + month, monthStaff);
         }
      }
   }

   /**
    * Builds a new, unsaved object of the given entity with id, number, name and enable copied, to
    * be set as a reference on a row. For haos_adminorgdetail the id is the admin org id argument;
    * for any other entity it is the fetched object's id. boid is copied only for admin orgs,
    * positions and jobs.
    */
   private DynamicObject generateEmptyDynByEntityNameAndId(String entityName, Long adminOrgId, DynamicObject dyn) {
      HRBaseServiceHelper adminOrgHelper = new HRBaseServiceHelper(entityName);
      DynamicObject newDyn = adminOrgHelper.generateEmptyDynamicObject();
      if (HRStringUtils.equals("haos_adminorgdetail", entityName)) {
         newDyn.set("id", adminOrgId);
      } else {
         newDyn.set("id", dyn.getLong("id"));
      }

      if (HRStringUtils.equals("haos_adminorgdetail", entityName) || HRStringUtils.equals("hbpm_positionhr", entityName)
         || HRStringUtils.equals("hbjm_jobhr", entityName)) {
         newDyn.set("boid", dyn.get("boid"));
      }
      newDyn.set("enable", dyn.getString("enable"));
      newDyn.set("number", dyn.getString("number"));
      newDyn.set("name", dyn.get("name"));
      return newDyn;
   }

   /**
    * A null list leaves the collection as stored; any other list, empty included, clears the rows
    * and adds one row per id referencing the cached dimension object. The range check has already
    * required every id to be in that cache.
    */
   private void coverStaffDimensionForDyn(DynamicObject staffDyn, String prefix,
      StaffDimensionBaseBo staffDimensionBaseBo) {
      List<Long> staffDimensionIdList = staffDimensionBaseBo.getStaffDimensionIdList();
      if (Objects.isNull(staffDimensionIdList)) { // 如果维度不存在则不更新，与控编方式保持一致。
         return;
      }
      DynamicObjectCollection dimensionMulBaseDataCol =
         staffDyn.getDynamicObjectCollection(prefix + "staffdimension");
      dimensionMulBaseDataCol.clear(); // 此处清除原有维度
      DynamicObjectType entryType = dimensionMulBaseDataCol.getDynamicObjectType();
      for (Long staffDimensionId : staffDimensionIdList) {
         DynamicObject row = new DynamicObject(entryType);
         row.set("fbasedataid", staffDimensionIdVsDynMap.get(staffDimensionId));
         dimensionMulBaseDataCol.add(row);
      }
      staffDyn.set(prefix + "staffdimension", dimensionMulBaseDataCol);

   }

   /**
    * 调用操作
    *
    * @param operate
    * @param staffDynArr
    * @param type
    * @return
    */
   private OperationResult callOp(String operate, DynamicObject[] staffDynArr, String type) {
      // Every call marks sourceType 'interface'; callType is set only for a non-empty type, so
      // saveStaff sends none and validateStaff sends 'onlyValidate'.
      OperationServiceImpl opImpl = new OperationServiceImpl();
      OperateOption operateOption = OperateOption.create();
      operateOption.setVariableValue("sourceType", "interface");
      if (HRStringUtils.isNotEmpty(type)) {
         operateOption.setVariableValue("callType", type);
      }
      return opImpl.localInvokeOperation(operate, staffDynArr, operateOption);
   }

   /**
    * 保存编制
    *
    * @param staffBoIn
    * @return
    */
   @Override
   public HRMServiceResult saveStaff(StaffBo staffBoIn) {
      return validateAndCallOp(staffBoIn, "");
   }

   /**
    * Order: required ids, load, tree build, checks, merge, rebuild, save. The first step that
    * fails returns its message and nothing after it runs.
    */
   private HRMServiceResult validateAndCallOp(StaffBo staffBoIn, String type) {
      Long staffId = staffBoIn.getStaffId();
      String msg = mustInputValidate(staffBoIn, staffId);
      if (HRStringUtils.isNotEmpty(msg)) {
         return HRMServiceResult.fail(msg);
      }
      // 查询已有编制信息并进行业务校验
      DynamicObject staffDyn = StaffRepository.getInstance().loadDynamicObject(staffId);
      // Set after the load and before getStaffBo, whose StaffCommonService queries run next.
      StaffCommonService.STAFF_INTERFACE_STAFF_ID.set(staffId);
      StaffBo staffBo = getStaffBo(staffDyn);
      if (Objects.isNull(staffBo)) {
         return HRMServiceResult.fail(
            ResManager.loadKDString("staffid填写有误，没有此编制信息；", "StaffExternalServiceImpl_30", "hrmp-haos-mservice"));
      }
      String msgStr = beforeValidateInBoParameter(staffBoIn, staffBo, staffDyn);
      if (HRStringUtils.isNotEmpty(msgStr)) {
         return HRMServiceResult.fail(msgStr);
      }
      // Merges into the stored tree, so from here staffBo holds the values that will be written.
      coverBoData(staffBo, staffBoIn);
      afterValidateInBoParameter(staffBoIn, staffBo, staffDyn);
      // 将合并后的数据写入编制对象
      buildStaffDyn(staffBo, staffDyn);
      // One record is saved; on failure the reply joins all error and validation messages of the
      // result.
      OperationResult operationResult = callOp("save", new DynamicObject[] {staffDyn}, type);
      if (operationResult.isSuccess()) {
         return HRMServiceResult.success();
      } else {
         // 错误信息拼装
         String errorMsg = packageErrorMsg(operationResult);
         return HRMServiceResult.fail(errorMsg);
      }
   }

   private boolean longIsNullOrZero(Long value) {
      // Zero counts as missing for ids and cycle ids.
      return value == null || value == 0;
   }

}
