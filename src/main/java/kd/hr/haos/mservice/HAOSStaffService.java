/*
 * Implements IHAOSStaffService by checking input, delegating to staff query, sync and occupy
 * services, and wrapping each outcome in a StaffResponse success or error. The query methods
 * reject a null date or empty id list up front, then log and return the delegate's map unchanged.
 * saveStaffCase does the most work: it reads each param map, fetches employment records through a
 * remote HRMP call, builds new or updates existing staff case objects, runs one batched save
 * operation and splits ids into success and failure maps. The sync and cancel methods run their
 * delegate inside a transaction and mark it for rollback when the delegate throws.
 */
package kd.hr.haos.mservice;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.validate.ValidateResult;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.ORM;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.service.operation.OperationServiceImpl;
import kd.hr.haos.business.application.impl.staff.SyncPersonStaffApplicationImpl;
import kd.hr.haos.business.application.staff.ISyncPersonStaffApplication;
import kd.hr.haos.business.domain.repository.staff.StaffCaseRepository;
import kd.hr.haos.business.domain.repository.staff.StaffDimensionRepository;
import kd.hr.haos.business.service.staff.occupy.IStaffOccupyService;
import kd.hr.haos.business.service.staff.occupy.impl.StaffOccupyServiceImpl;
import kd.hr.haos.business.service.staff.service.IPersonStaffService;
import kd.hr.haos.business.service.staff.service.IStaffIncludeSubStaffQueryService;
import kd.hr.haos.business.service.staff.service.impl.PersonStaffServiceImpl;
import kd.hr.haos.business.service.staff.service.impl.StaffIncludeSubStaffQueryService;
import kd.hr.haos.mservice.api.IHAOSStaffService;
import kd.hr.hbp.business.domain.service.impl.newhismodel.HisEffDateCommonService;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.model.org.staff.StaffQueryInParam;
import kd.hr.hbp.common.model.org.staff.StaffQueryOutParamMap;
import kd.hr.hbp.common.model.org.staff.StaffResponse;
import kd.hr.hbp.common.model.org.staff.StaffUseInParam;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;

public class HAOSStaffService implements IHAOSStaffService {
    /**
     * Shared logger; the methods log inputs and results at info level, serialising collections
     * with fastjson.
     */
    private static final Log LOG = LogFactory.getLog(HAOSStaffService.class);
    @Override
    public StaffResponse<StaffQueryOutParamMap> getStaffUseInfoDetail(List<StaffQueryInParam> paramList) {
        // No checks happen here: the whole parameter list goes to a new StaffOccupyServiceImpl,
        // and its queryStaffOccupyInfo result is always wrapped as a success.
        IStaffOccupyService staffOccupyService = new StaffOccupyServiceImpl(paramList);
        StaffQueryOutParamMap staffQueryOutParamMap = staffOccupyService.queryStaffOccupyInfo();
        return StaffResponse.success(staffQueryOutParamMap);
    }

    @Override
    public StaffResponse<Map<String, Map<String, Object>>> queryUseStaffInfo(Date queryDate, List<Long> useOrgIds) {
        // A null date or an empty id list returns an error response before any service is built;
        // otherwise a fresh StaffOccupyServiceImpl is made for each call.
        if(queryDate == null || CollectionUtils.isEmpty(useOrgIds)){
            return StaffResponse.error("queryDate and useOrgIds can not be empty!");
        }else {
            LOG.info("queryUseStaffInfo queryDate:{}, useOrgIds:{}", queryDate, JSON.toJSONString(useOrgIds));
            IStaffOccupyService staffOccupyService = new StaffOccupyServiceImpl();
            Map<String, Map<String, Object>> occupyResultMap = staffOccupyService.queryUseStaffInfo(queryDate, useOrgIds);
            LOG.info("queryUseStaffInfo occupyResultMap:{}", JSON.toJSONString(occupyResultMap));
            return StaffResponse.success(occupyResultMap);
        }
    }

    @Override
    public StaffResponse<Map<String, Map<String, Object>>> queryPositionStaffInfo(Date queryDate, List<Long> positionIds) {
        // Same guard as queryUseStaffInfo, but keyed by position ids; the map from
        // queryPositionStaffInfo is returned as it comes.
        if(queryDate == null || CollectionUtils.isEmpty(positionIds)){
            return StaffResponse.error("queryDate and positionIds can not be empty!");
        }else {
            LOG.info("queryPositionStaffInfo queryDate:{}, useOrgIds:{}", queryDate, JSON.toJSONString(positionIds));
            IStaffOccupyService staffOccupyService = new StaffOccupyServiceImpl();
            Map<String, Map<String, Object>> occupyResultMap = staffOccupyService.queryPositionStaffInfo(queryDate, positionIds);
            LOG.info("queryPositionStaffInfo occupyResultMap:{}", JSON.toJSONString(occupyResultMap));
            return StaffResponse.success(occupyResultMap);
        }
    }

    @Override
    public StaffResponse<Map<Long, Integer>> queryIncludeSubStaffInfo(Date queryDate, List<Long> adminOrgIds) {
        // Same guard as the other queries; the delegate yields an Integer per admin org id key,
        // which is logged before returning.
        if(queryDate == null || CollectionUtils.isEmpty(adminOrgIds)){
            return StaffResponse.error("queryDate and adminOrgIds can not be empty!");
        }else {
            IStaffIncludeSubStaffQueryService staffIncludeSubStaffQueryService =  new StaffIncludeSubStaffQueryService();
            Map<Long, Integer> resultMap = staffIncludeSubStaffQueryService.queryIncludeSubStaffQueryByAdminOrg(queryDate, adminOrgIds);
            LOG.info("queryIncludeSubStaffInfo resultMap:{}", JSON.toJSONString(resultMap));
            return StaffResponse.success(resultMap);
        }
    }

    @Override
    public StaffResponse<List<Map<String, Object>>> queryStaffDynamicdimension(String staffbill) {
        // An empty staffbill is rejected; otherwise the dimension records for that bill are
        // scanned.
        if(HRStringUtils.isEmpty(staffbill)){
            return StaffResponse.error("param staffbill is empty");
        }else {
            List<Map<String, Object>> resultList = new ArrayList<>(10);
            DynamicObject[] staffDynamicdimensionArr = StaffDimensionRepository.getInstance().queryStaffDynamicdimensionByStaffbill(staffbill);
            // With no dimension records, an empty list comes back as a success, not an error.
            if(staffDynamicdimensionArr.length == 0){
                LOG.info("queryStaffDynamicdimension resultList is empty");
                return StaffResponse.success(resultList);
            }else {
                // Each dimension record adds at most one map: the first entry row whose staffbill
                // equals the request and whose isexiststaffield flag is set supplies mapfield, and
                // the break ends the scan. Example: rows (billA,false),(billA,true) for request
                // billA yield the second row's mapfield, while a record with no matching row adds
                // nothing.
                for (DynamicObject staffDynamicdimension : staffDynamicdimensionArr) {
                    Map<String, Object> resultMap = new HashMap<>(16);
                    String staffdimension = staffDynamicdimension.getString("staffdimension");
                    DynamicObjectCollection collection = staffDynamicdimension.getDynamicObjectCollection("entryentity");
                    for(DynamicObject col : collection){
                        String colStaffbill = col.getString("staffbill");
                        boolean isexiststaffield = col.getBoolean("isexiststaffield");
                        String mapfield = col.getString("mapfield");
                        if(HRStringUtils.equals(colStaffbill, staffbill) && isexiststaffield){
                            resultMap.put("mapfield", mapfield);
                            resultMap.put("staffdimension", staffdimension);
                            resultList.add(resultMap);
                            break;
                        }
                    }
                }
                LOG.info("queryStaffDynamicdimension resultMap:{}", JSON.toJSONString(resultList));
                return StaffResponse.success(resultList);
            }
        }
    }

    @Override
    public StaffResponse<String> syncOnePersonStaff(long person, Date startDate) {
        LOG.info("syncOnePersonStaff param:  person={}, startDate={}", person, startDate);

        // A person of 0 or a null date is answered with "param wrong" without opening any
        // transaction.
        if (person != 0 && startDate != null) {
            Date now = HRDateTimeUtils.getNowDate();
            // When dayAfter reports startDate as later than now, the start date is replaced by the
            // current date before syncing.
            if (HRDateTimeUtils.dayAfter(startDate, now)) {
                startDate = now;
            }
            ISyncPersonStaffApplication syncPersonStaffApplication = new SyncPersonStaffApplicationImpl();
            // 独立事务
            TXHandle txHandle = TX.requiresNew();
            try {
                // The sync runs for a one-person list with the flag set to true; any exception
                // marks the new transaction for rollback and becomes an error response, while
                // finally closes the handle on both paths, so the success return follows only a
                // completed sync.
                syncPersonStaffApplication.doSyncByPersonId(Collections.singletonList(person), startDate, true);
            } catch (Exception e) {
                LOG.info("syncOnePersonStaff sync wrong person={}, startDate={}", person, startDate);
                txHandle.markRollback();
                return StaffResponse.error("syncOnePersonStaff sync wrong");
            } finally {
                txHandle.close();
            }
            return StaffResponse.success("success");
        } else {
            return StaffResponse.error("param wrong");
        }
    }

    @Override
    public StaffResponse<Map<String, Object>> saveStaffCase(List<Map<String, Object>> params) {
        LOG.info("saveStaffCase param:  depEmpIdList={}", params);
        // A null or empty list is rejected before the remote call is made.
        if (CollectionUtils.isEmpty(params)) {
            return StaffResponse.error("saveStaffCase param wrong");
        }
        // 将人员Id提取出来
        List<Long> personnelIdList = params.stream()
                .filter(param -> param.get("personnel") != null)
                .filter(param -> param.get("personnel") instanceof Long)
                .map(param -> (Long) param.get("personnel"))
                .collect(Collectors.toList());
        // 查询任职经历数据
        List<DynamicObject> rtnList = (List<DynamicObject>) HRMServiceHelper.invokeHRMPService("hrpi", "IHRPIDepempService", "listEmpOrgrelDys", new Object[] { personnelIdList });
        // A null result from the remote call stops the whole batch with one error; an empty list
        // instead lets each param fail on its own at the lookup below.
        if (rtnList == null) {
            return StaffResponse.error("saveStaffCase wrong");
        }
        // 失败数据
        Map<Long, List<String>> failDataMap = new HashMap<>(params.size());
        // 成功数据
        Map<Long, Long> successDataMap = new HashMap<>(params.size());
        // Employment records are keyed by depemp.id, keeping the first when two share an id; each
        // param's personnel value is looked up here, so it must be a depemp id.
        Map<Long, DynamicObject> depEmpIdToDynMap = rtnList.stream().collect(Collectors.toMap(dyn -> dyn.getLong("depemp.id"), dyn -> dyn, (v1, v2) -> v1));
        List<DynamicObject> staffCaseList = new ArrayList<>(params.size());
        // Only ids given as Long count as existing record ids; they load the stored staff cases
        // and feed the duplicate check.
        List<Long> idList = params.stream()
                .filter(param -> param.get("id") != null)
                .filter(param -> param.get("id") instanceof Long)
                .map(param -> (Long) param.get("id"))
                .collect(Collectors.toList());
        DynamicObject[] staffCaseDyns = StaffCaseRepository.getInstance().queryDyns(idList);
        Map<Long, DynamicObject> idToDynMap = Arrays.stream(staffCaseDyns).collect(Collectors.toMap(dyn -> dyn.getLong("id"), dyn -> dyn));
        // 组织发展系统id重复校验
        List<Long> repeatIdList = getRepeatId(idList);
        // One fresh id is reserved per param, and index moves only for params without a Long id,
        // so it never passes params.size(). Example: three params where one has id 42 use ids[0]
        // and ids[1] and leave ids[2] unused.
        long[] ids = ORM.create().genLongIds("haos_staffcase", params.size());
        int index = 0;
        HisEffDateCommonService hisEffDateCommonService = HisEffDateCommonService.getInstance();
        for (Map<String, Object> param : params) {
            Object paramId = param.get("id");
            long id;
            // The resolved id keys both result maps, so even rejected params get a generated id to
            // report under.
            if (!(paramId instanceof Long)) {
                id = ids[index++];
            } else {
                id = (long) paramId;
            }
            // Validation runs before the casts below, which rely on it having proved that
            // personnel is a non-zero Long, bsed a Date and bsled a Date or null.
            String errMsg = checkStaffCaseParams(param);
            if (!HRStringUtils.isEmpty(errMsg)) {
                failDataMap.put(id, Collections.singletonList(errMsg));
                continue;
            }
            // Every param whose id occurs more than once fails, the first occurrence included,
            // because the duplicate list holds the id itself. Example: ids 5,5,7 give a duplicate
            // list [5], so both id-5 params fail and only 7 continues.
            if (repeatIdList.contains(id)) {
                failDataMap.put(id, Collections.singletonList(ResManager.loadKDString("传入的数据中有重复的id。", "HAOSStaffService_0", "hrmp-haos-mservice")));
                continue;
            }
            long personnel = (long) param.get("personnel");
            Date bsed = (Date) param.get("bsed");
            // 若传入的时间类型为Date的失效日期，则取传入值，否则取2999/12/31
            Object bsledObj = param.get("bsled");
            Date bsled;
            if (bsledObj != null) {
                bsled = (Date) bsledObj;
            } else {
                bsled = hisEffDateCommonService.getDate2999(null);
            }
            String description = (String) param.get("description");
            // A stored record found by this id is updated; otherwise a new one is built, which
            // requires an employment record for the personnel value.
            DynamicObject staffCase = idToDynMap.get(id);
            if (staffCase == null) {
                // 新增
                DynamicObject empposorgrel = depEmpIdToDynMap.get(personnel);
                if (empposorgrel == null) {
                    failDataMap.put(id, Collections.singletonList(String.format(Locale.ROOT, ResManager.loadKDString("未查询到部门人员id：%s的任职经历数据。", "HAOSStaffService_1", "hrmp-haos-mservice"), personnel)));
                    continue;
                } else {
                    // A new record copies depemp, company (as adminorg), person and the person
                    // number from the employment record, and starts with enable 1, status C and
                    // the resolved id.
                    staffCase = StaffCaseRepository.getInstance().getNewEmptyDyn();
                    staffCase.set("personnel", empposorgrel.getDynamicObject("depemp"));
                    staffCase.set("adminorg", empposorgrel.getDynamicObject("company"));
                    staffCase.set("number", empposorgrel.getString("person.number"));
                    staffCase.set("person", empposorgrel.getDynamicObject("person"));
                    staffCase.set("bsed", bsed);
                    staffCase.set("bsled", bsled);
                    staffCase.set("description", description);
                    staffCase.set("enable", "1");
                    staffCase.set("status", "C");
                    staffCase.set("id", id);
                }
            } else {
                // 更新
                if (personnel != staffCase.getLong("personnel.id")) {
                    failDataMap.put(id, Collections.singletonList(String.format(Locale.ROOT, ResManager.loadKDString("不可修改员工。", "HAOSStaffService_2", "hrmp-haos-mservice"), personnel)));
                    continue;
                }
                staffCase.set("bsed", bsed);
                staffCase.set("bsled", bsled);
                staffCase.set("description", description);
            }
            // Only params that passed every check reach the save list, and they are counted as
            // successes until validation says otherwise.
            staffCaseList.add(staffCase);
            successDataMap.put(id, id);
        }
        OperationServiceImpl opImpl = new OperationServiceImpl();
        OperateOption operateOption = OperateOption.create();
        // All collected objects go through one local save operation tagged with the fromRPC
        // variable; the call is made even when the list is empty.
        operateOption.setVariableValue("fromRPC", "1");
        OperationResult opResult = opImpl.localInvokeOperation("save", staffCaseList.toArray(new DynamicObject[0]), operateOption);
        List<ValidateResult> validateErrors = opResult.getValidateResult().getValidateErrors();
        // Each validation error moves its primary key from the success map to the failure map and
        // appends the message to any messages already held for that id.
        for (ValidateResult validateError : validateErrors) {
            List<OperateErrorInfo> allErrorInfo = validateError.getAllErrorInfo();
            for (OperateErrorInfo opErrorInfo : allErrorInfo) {
                long pkId = (long) opErrorInfo.getPkValue();
                List<String> errMsgList = failDataMap.getOrDefault(pkId, new ArrayList<>(8));
                errMsgList.add(opErrorInfo.getMessage());
                failDataMap.put(pkId, errMsgList);
                successDataMap.remove(pkId);
            }
        }
        // The response is always a success wrapper; callers tell outcomes apart by the successData
        // map of id to id and the failData map of id to message list.
        Map<String, Object> resultDataMap = new HashMap<>(8);
        resultDataMap.put("successData", successDataMap);
        resultDataMap.put("failData", failDataMap);
        return StaffResponse.success(resultDataMap);
    }

    private String checkStaffCaseParams(Map<String, Object> param) {
        // Checks run in a fixed order and the first failure wins: missing personnel or bsed, then
        // wrong types for personnel and bsed, then a non-Date bsled, then a non-String
        // description, and last a personnel of 0, which counts as missing. An empty string means
        // the param is valid. Example: personnel given as Integer 5 fails the type check, since
        // only Long passes.
        String mustInputMsg = ResManager.loadKDString("请检查参数，personnel组织人ID、bsed生效日期 为必填。", "HAOSStaffService_3", "hrmp-haos-mservice");
        String typeMsg = ResManager.loadKDString("请检查参数，personnel组织人ID为Long类型，bsed生效日期、bsled失效日期为Date类型，description描述为String类型。", "HAOSStaffService_4", "hrmp-haos-mservice");
        Object personnel = param.get("personnel");
        Object bsed = param.get("bsed");
        Object bsled = param.get("bsled");
        Object description = param.get("description");
        if (personnel == null || bsed == null) {
            return mustInputMsg;
        } else if (!(personnel instanceof Long && bsed instanceof Date)) {
            return typeMsg;
        } else if (bsled != null && !(bsled instanceof Date)) {
            return typeMsg;
        } else if (description != null && !(description instanceof String)) {
            return typeMsg;
        } else {
            if ((long) personnel == 0) {
                return mustInputMsg;
            }
            return "";
        }
    }

    private List<Long> getRepeatId(List<Long> idList) {
        // Each id is returned once for every extra occurrence, so an id that appears three times
        // shows up twice; the caller only tests membership.
        List<Long> repeatIdList = new ArrayList<>(idList.size());
        Set<Long> set = new HashSet<>(idList.size());
        for (Long id : idList) {
            if (!set.add(id)) {
                repeatIdList.add(id);
            }
        }
        return repeatIdList;
    }
    @Override
    public StaffResponse<String> cancelBillStaff(List<StaffUseInParam> staffUseInParamList) {
        // The inner block marks the transaction for rollback and rethrows, and try-with-resources
        // then closes the handle. The outer catch logs only the exception message before
        // rethrowing it to the caller. This uses TX.required, whereas syncOnePersonStaff uses
        // requiresNew.
        try {
            try (TXHandle txHandle = TX.required()) {
                try {
                    IPersonStaffService personStaffService = new PersonStaffServiceImpl();
                    personStaffService.msgAbortProcess(staffUseInParamList);
                } catch (Exception ex) {
                    txHandle.markRollback();
                    throw ex;
                }
            }
        }catch (Exception ex){
            LOG.info("staffAbortMsg fromPRC exception is {}",ex.getMessage());
            throw ex;
        }
        // A success with an empty string is returned only when msgAbortProcess completes without
        // throwing.
        return StaffResponse.success("");
    }
}
