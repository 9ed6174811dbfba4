/*
 * Provides static checks for incoming request data given as lists of field maps. Each check
 * returns a CheckResult that carries a success flag and, on failure, a map from key to messages:
 * mustInputCheck keys by row index as a string, and the other checks put one batch-level entry
 * under "0". Duplicate and consistency checks work only on the maps. The boid existence checks
 * query through a function supplied by the caller, and the structure-project existence check uses
 * StructProjectRepository. getFastFailCheckContext supplies a CheckChainUtils context that keeps
 * whichever result it was last given.
 */
package kd.hr.haos.mservice.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.hr.haos.business.domain.repository.structproject.StructProjectRepository;
import kd.hr.haos.common.model.prj.CheckResult;
import kd.hr.haos.common.util.CheckChainUtils;

public class ParamCheckUtils {
    /**
     * True only for boxed Long or Integer; Short, String and null all give false.
     */
    public static boolean checkLongOrIntegerType(Object value) {
        return value instanceof Long || value instanceof Integer;
    }

    /**
     * An absent key and a key mapped to null both count as missing.
     */
    public static CheckResult<String> mustInputCheck(List<Map<String, Object>> data, Set<String> mustInputFieldSet) {
        Map<String, List<String>> result = new HashMap<>();

        String msg = ResManager.loadKDString("未填写","ParamCheckUtils_0", "hrmp-haos-mservice");
        for (int i = 0; i < data.size(); i++) {
            Map<String, Object> dataMap = data.get(i);
            // Each message is the field key followed by the loaded text. Their order follows the
            // iteration order of the set, so it is not fixed for a HashSet.
            List<String> msgList = mustInputFieldSet.stream()
                    .filter(fieldKey -> dataMap.get(fieldKey) == null)
                    .map(fieldKey -> fieldKey + msg)
                    .collect(Collectors.toList());
            if(msgList.size() != 0){
                // Only rows with at least one missing field get an entry; for example, if only row
                // 1 lacks bsed, the map holds the single key "1".
                result.put(String.valueOf(i),msgList);
            }
        }

        // On success keyVsMsg is left unset, not empty.
        CheckResult<String> mustInputCheckResult = new CheckResult<>();
        if (result.size() == 0) {
            mustInputCheckResult.setSuccess(true);
        }else{
            mustInputCheckResult.setSuccess(false);
            mustInputCheckResult.setKeyVsMsg(result);
        }
        return mustInputCheckResult;
    }

    /**
     * Values are parsed through toString and Long.valueOf, so a missing field throws
     * NullPointerException and a non-numeric one throws NumberFormatException. For example, the
     * values 5, 7, 5 count to {5=2, 7=1}, and 5 is reported.
     */
    public static CheckResult<String> keyDuplicatedCheck(List<Map<String, Object>> data, String fieldKey){
        // 执行重复性校验
        Map<Long, Integer> boidVsCount = data.stream()
                .map(dataMap -> Long.valueOf(dataMap.get(fieldKey).toString()))
                .collect(Collectors.toMap(boId -> boId, boId -> 1, Integer::sum));
        List<Long> duplicatedBoId = boidVsCount.entrySet().stream()
                .filter(entry -> entry.getValue() > 1)
                .map(Map.Entry::getKey)
                .collect(Collectors.toList());

        CheckResult<String> checkResult = new CheckResult<>();
        if (duplicatedBoId.size() > 0) {
            checkResult.setSuccess(false);
            // 在本批次中存在重复“%1$s”：%2$s。
            String message = ResManager.loadKDString("在本批次中存在重复“%1$s”：%2$s。","ParamCheckUtils_1", "hrmp-haos-mservice");
            // All duplicates go into a single comma-joined message, for example "5,9".
            String msg = String.format(message, fieldKey, duplicatedBoId.stream().map(String::valueOf).collect(Collectors.joining(",")));
            checkResult.setKeyVsMsg(new HashMap<>());
            checkResult.getKeyVsMsg().put("0", Collections.singletonList(msg));
        } else {
            checkResult.setSuccess(true);
        }
        return checkResult;
    }

    /**
     * Distinctness uses equals, so Long 5 and Integer 5 count as two values. A batch with no
     * non-null values passes, and the failure message is the same fixed effective-date text
     * whatever fieldKey is.
     */
    public static CheckResult<String> unionValueCheck(List<Map<String, Object>> data, String fieldKey){
        // 执行一致性校验，即所有数据中fieldKey的非空值只能有一个
        long count = data.stream()
                .map(dataMap -> dataMap.get(fieldKey))
                .filter(Objects::nonNull)
                .distinct()
                .count();

        CheckResult<String> checkResult = new CheckResult<>();
        if(count > 1){
            checkResult.setSuccess(false);
            // 生效日期必须相同。
            String message = ResManager.loadKDString("生效日期必须相同。","ParamCheckUtils_4", "hrmp-haos-mservice");
            checkResult.setKeyVsMsg(new HashMap<>());
            checkResult.getKeyVsMsg().put("0", Collections.singletonList(message));
        } else {
            checkResult.setSuccess(true);
        }
        return checkResult;
    }


    /**
     * The check fails as soon as the query returns any row. Found boids are listed without
     * removing repeats, so a boid with two returned rows appears twice.
     */
    public static CheckResult<String> boidExistCheck(List<Map<String, Object>> data, Function<Set<Long>, DynamicObject[]> queryFunction){
        Set<Long> boidSet = data.stream()
                .map(dataMap -> Long.valueOf(dataMap.get("boid").toString()))
                .collect(Collectors.toSet());
        DynamicObject[] dys = queryFunction.apply(boidSet);
        List<Long> boList = Arrays.stream(dys).map(dy -> dy.getLong("boid"))
                .collect(Collectors.toList());

        CheckResult<String> checkResult = new CheckResult<>();
        checkResult.setSuccess(true);
        if(boList.size() > 0){
            checkResult.setSuccess(false);
            checkResult.setKeyVsMsg(new HashMap<>());
            // 在本批次中有已存在BOID：%s。
            String message = ResManager.loadKDString("在本批次中有已存在BOID：%s。","ParamCheckUtils_2", "hrmp-haos-mservice");
            checkResult.getKeyVsMsg().put("0",Collections.singletonList(String.format(message,boList)));
        }
        return checkResult;
    }

    /**
     * The check compares the number of distinct boids the query returns with the number of
     * distinct boids requested. For example, if 1, 2 and 3 are requested and the query returns 1,
     * 1 and 3, the distinct list [1, 3] has size 2, and the message lists [2].
     */
    public static CheckResult<String> boidNotExistCheck(List<Map<String, Object>> data, Function<Set<Long>, DynamicObject[]> queryFunction){
        Set<Long> boidSet = data.stream()
                .map(dataMap -> Long.valueOf(dataMap.get("boid").toString()))
                .collect(Collectors.toSet());
        DynamicObject[] dys = queryFunction.apply(boidSet);
        List<Long> boList = Arrays.stream(dys).map(dy -> dy.getLong("boid"))
                .distinct()
                .collect(Collectors.toList());

        CheckResult<String> checkResult = new CheckResult<>();
        checkResult.setSuccess(true);
        if(boList.size() != boidSet.size()){
            // boidSet was built inside this method, so removing the found boids only affects the
            // message, leaving the missing ones.
            boidSet.removeAll(boList);
            checkResult.setSuccess(false);
            checkResult.setKeyVsMsg(new HashMap<>());
            // 在本批次中有不存在BOID：%s。
            String message = ResManager.loadKDString("在本批次中有不存在BOID：%s。","ParamCheckUtils_3", "hrmp-haos-mservice");
            checkResult.getKeyVsMsg().put("0",Collections.singletonList(String.format(message,boidSet)));
        }
        return checkResult;
    }

    /**
     * A null structproject gives the empty-value message without any query; otherwise the value is
     * looked up by primary key, and a null row gives the not-found message.
     */
    public static CheckResult<String> getStructProjectExistCheck(Map<String, Object> param) {
        Map<String, List<String>> errorMap = new HashMap<>();
        Object structProject = param.get("structproject");
        if(structProject == null){
            List<String> msgList = new ArrayList<>();
            String msg = ResManager.loadKDString("组织架构不能为空。","ParamCheckUtils_5", "hrmp-haos-mservice");
            msgList.add(msg);
            errorMap.put("0",msgList);
        }else {
            DynamicObject structProjectDy = StructProjectRepository.getInstance().queryByPk("id", structProject);
            if(structProjectDy == null){
                List<String> msgList = new ArrayList<>();
                String msg = ResManager.loadKDString("组织架构“%s”不存在。","ParamCheckUtils_6", "hrmp-haos-mservice");
                msgList.add(String.format(msg, structProject.toString()));
                errorMap.put("0",msgList);
            }
        }

        CheckResult<String> checkResult = new CheckResult<>();
        if (errorMap.size() == 0) {
            checkResult.setSuccess(true);
        }else {
            checkResult.setSuccess(false);
            checkResult.setKeyVsMsg(errorMap);
        }
        return checkResult;
    }

    public static CheckResult<String> getStructProjectNonSysTypeCheck(Map<String, Object> param) {
        Map<String, List<String>> errorMap = new HashMap<>();
        Object structProject = param.get("structproject");
        if(structProject != null){
            String structProjectId = structProject.toString();
            // The value is compared as text, so a Long 1010 and the String "1010" are both
            // rejected; a null structproject passes this check.
            if ("1010".equals(structProjectId) || "1020".equals(structProjectId) || "1030".equals(structProjectId)){
                List<String> msgList = new ArrayList<>();
                String msg = ResManager.loadKDString("组织架构不能选择预置的团队分类。","ParamCheckUtils_7", "hrmp-haos-mservice");
                msgList.add(msg);
                errorMap.put("0",msgList);
            }
        }

        CheckResult<String> checkResult = new CheckResult<>();
        if (errorMap.size() == 0) {
            checkResult.setSuccess(true);
        }else {
            checkResult.setSuccess(false);
            checkResult.setKeyVsMsg(errorMap);
        }
        return checkResult;
    }

    /**
     * init starts from a successful result. compute replaces the held result with each new one
     * instead of merging them, so get returns only the most recent result given.
     */
    public static CheckChainUtils.Context<CheckResult<String>> getFastFailCheckContext(){
        return new CheckChainUtils.Context<CheckResult<String>>() {
            CheckResult<String> checkResult;

            public void init() {
                this.checkResult = new CheckResult<>();
                this.checkResult.setSuccess(true);
            }

            @Override
            public void compute(CheckResult<String> result) {
                this.checkResult = result;
            }

            @Override
            public CheckResult<String> get() {
                return this.checkResult;
            }
        };
    }
}
