/*
 * Exposes a POST open-API endpoint that takes a structure project (by id or number) and a set of
 * organisations (by ids or numbers). It returns the project's id, number and name plus the
 * matching organisation records valid at a query date. The endpoint first validates input and
 * loads the project, then finds the organisations' rows in that project's structure. If asked, it
 * widens those rows to every row below them by structure long number. queryOrg then loads
 * organisation details and getSubResultMap shapes each one into a map.
 * filterUnNecessaryStructLongNumber and its recursive helper reduce the long numbers to the
 * topmost ones before the widening query.
 */
package kd.hr.haos.mservice.webapi.api.controller.customorg;

import com.alibaba.fastjson.JSON;
import com.google.common.collect.Lists;

import java.io.Serializable;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.openapi.common.custom.annotation.ApiController;
import kd.bos.openapi.common.custom.annotation.ApiMapping;
import kd.bos.openapi.common.custom.annotation.ApiParam;
import kd.bos.openapi.common.custom.annotation.ApiPostMapping;
import kd.bos.openapi.common.result.CustomApiResult;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.hr.haos.business.domain.repository.QFilterHelper;
import kd.hr.haos.business.domain.repository.customstruct.CustomOrgTeamStructRepository;
import kd.hr.haos.business.domain.repository.customstruct.CustomStructHelper;
import kd.hr.haos.business.domain.repository.customstruct.CustomStructProjectRepository;
import kd.hr.haos.business.domain.repository.customstruct.NumberPrefixRepository;
import kd.hr.haos.mservice.webapi.api.constants.WebApiErrorCode;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;

@ApiController(value = "odc", desc = "customOrgInfoSearchController")
@ApiMapping("/openapi/customOrgInfoSearchController")
public class CustomOrgInfoSearchController implements Serializable {

    private static final Log logger = LogFactory.getLog(CustomOrgInfoSearchController.class);

    /**
     * Applied separately to orgIds and orgNumbers; exceeding either one fails with code 801.
     */
    private static final int MAX_COUNTS = 500;

    private static final long serialVersionUID = -286317816804076424L;

    /**
     * Fails with 809, 810, 801, 901, 902 or 903 before any organisation data is returned. On
     * success the map carries structprojectid, structprojectnumber, structprojectname and orglist.
     * A null isHasSub counts as false and a null queryDate as the current date.
     */
    @ApiPostMapping("getCusOrgInfoByStructproject")
    public CustomApiResult<Map<String, Object>> getCusOrgInfoByStructproject(
            @ApiParam(value = "架构方案id", required = false) Long structProjectId,
            @ApiParam(value = "架构方案number", required = false) String structProjectNumber,
            @ApiParam(value = "组织ids", required = false) List<Long> orgIds,
            @ApiParam(value = "组织编码", required = false) List<String> orgNumbers,
            @ApiParam(value = "是否包含下级", required = false) Boolean isHasSub,
            @ApiParam(value = "生效日期", required = false, example = "2024-01-01") Date queryDate) throws ParseException {

        logger.info("getCusOrgInfoByStructproject structProjectId：{},structProjectNumber:{}, orgIds:{},orgNumbers:{}, isHasSub:{}, queryDate{}",
                structProjectId, structProjectNumber, JSON.toJSONString(orgIds), JSON.toJSONString(orgNumbers), isHasSub, queryDate);

        // 1、参数校验
        if (HRObjectUtils.isEmpty(structProjectId) && HRStringUtils.isEmpty(structProjectNumber)) {
            return CustomApiResult.fail(WebApiErrorCode.STRUCTPROJECT_NUMBER_AND_ID_EMPTY.getStatusCode(), "The structproject id and number cannot both be empty.");
        }

        // At least one list must name organisations; when both are given, only orgIds is used
        // further down.
        if (HRObjectUtils.isEmpty(orgIds) && HRObjectUtils.isEmpty(orgNumbers)) {
            return CustomApiResult.fail(WebApiErrorCode.CUSTOMORG_NUMBER_AND_ID_EMPTY.getStatusCode(), "The org id and number cannot both be empty.");
        }

        if(!HRObjectUtils.isEmpty(orgIds) && orgIds.size() > MAX_COUNTS){
            return CustomApiResult.fail(WebApiErrorCode.MAX_COUNTS_EXCEED_500.getStatusCode(), "The org ids or numbers of queries cannot exceed 500.");
        }

        if(!HRObjectUtils.isEmpty(orgNumbers) && orgNumbers.size() > MAX_COUNTS){
            return CustomApiResult.fail(WebApiErrorCode.MAX_COUNTS_EXCEED_500.getStatusCode(), "The org ids or numbers of queries cannot exceed 500.");
        }

        // Defaulting here means one date drives both the structure query and the sub-level query.
        // A date that dayAfter reports as later than now is rejected with 901.
        if (queryDate == null) {
            queryDate = HRDateTimeUtils.getNowDate();
        } else if (HRDateTimeUtils.dayAfter(queryDate, new Date())) {
            return CustomApiResult.fail("901", "The effective date cannot be in the future.");
        }

        Map<String, Object> result = new HashMap<>(16);

        // 查询架构方案id,获取基础资料信息
        DynamicObject[] structProjectDys = CustomStructProjectRepository.getRepository()
                .queryByStructProjectIdORNumber(structProjectId, structProjectNumber, "id,number,name,otclassify.id");

        // Only the first returned row is used below; an empty array ends the call with 902.
        if (structProjectDys.length == 0) {
            logger.info("The structProject Info query result is empty by id or number.");
            return CustomApiResult.fail("902", "The query result is empty by structProjectId or structProjectNumber.");
        }

        // 接口返回架构方案id,编码,名称
        Long resultStructProjectId = structProjectDys[0].getLong("id");
        String resultStructProjectNumber = structProjectDys[0].getString("number");
        String resultStructProjectName = structProjectDys[0].getString("name");
        result.put("structprojectid", resultStructProjectId);
        result.put("structprojectnumber", resultStructProjectNumber);
        result.put("structprojectname", resultStructProjectName);

        // The classification id selects the number prefix. That prefix turns incoming display
        // numbers into stored ones and is also stripped from returned numbers.
        Long classifyid = structProjectDys[0].getLong("otclassify.id");

        // 2、查询特定组织在特定架构方案下的从属关系
        QFilter filter;
        // 根据组织编码查询时，编码加上前缀再查询
        if (!HRObjectUtils.isEmpty(orgIds)) {
            // Ids take precedence, so orgNumbers is ignored whenever orgIds is non-empty.
            filter = new QFilter("orgteam.id", QCP.in, orgIds);
        } else {
            Map<Long, String> needCutPrefixMap = NumberPrefixRepository.getRepository().getNumberPrefixByIds(
                    Lists.newArrayList(classifyid));

            // Each caller-supplied number is mapped to its stored form using this classification's
            // prefix before it is matched against orgteam.number.
            orgNumbers = orgNumbers.stream().map(
                    orgnumber -> CustomStructHelper.showNumberToRealNumber(orgnumber, needCutPrefixMap.get(classifyid))
            ).collect(Collectors.toList());

            filter = new QFilter("orgteam.number", QCP.in, orgNumbers);
        }

        // Built once and reused by the sub-level query, so both queries see the same point in
        // time.
        QFilter dataFilter = QFilterHelper.createValidHisVersionFilterByOnePoint(queryDate);

        QFilter enableFilter = new QFilter("enable", QCP.equals, "1");

        // The org condition is ANDed with date validity, the resolved project id and enable = "1".
        filter.and(dataFilter).and(new QFilter("structproject", QCP.equals,
                resultStructProjectId)).and(enableFilter);

        DynamicObjectCollection structCol = CustomOrgTeamStructRepository.getRepository()
                .queryOriginalCollection("orgteamhisid,orgteam.id, orgteam.number, structlongnumber,level",
                        new QFilter[]{filter});

        // Code 903 means none of the requested organisations is in the project's enabled structure
        // at that date.
        if (ObjectUtils.isEmpty(structCol)) {
            logger.info("The haos_customotstruct Info query result is empty by id or number.");
            return CustomApiResult.fail("903", "The query result is empty by orgIds or orgNumbers.");
        }

        List<Map<String, Object>> orgList;

        if (isHasSub == null) {
            isHasSub = false;
        }

        // 3、查询特定组织自身及其下级组织列表
        if (!isHasSub) {
            // Only the matched rows are returned. The keys are the history ids that queryOrg looks
            // up. Collectors.toMap throws IllegalStateException if two rows share an orgteamhisid.
            orgList = queryOrg(structCol.stream().collect(Collectors
                    .toMap(dy -> dy.getLong("orgteamhisid"), dy -> dy.getString("structlongnumber"))), classifyid);

        } else {

            List<String> structLongNumberList = structCol.stream().map(dy -> dy.getString("structlongnumber")).collect(Collectors.toList());

            logger.info(String.format(Locale.ROOT, "Before filter structlongnumbers are: %s", structLongNumberList));

            // Dropping long numbers already covered by a shorter kept one stops the OR group below
            // from repeating conditions; for example, "1.1" and "1.1.1" reduce to "1.1".
            List<String> filteredStructLongNumberList = filterUnNecessaryStructLongNumber(structLongNumberList);

            logger.info(String.format(Locale.ROOT, "After filter structlongnumbers are: %s", filteredStructLongNumberList));

            // The list is non-empty because structCol was checked above. Each kept long number
            // matches itself and, by a LIKE on itself and the "." separator, everything below it,
            // ORed together, so a node and everything below it are returned, not its siblings.
            QFilter filter4Level = new QFilter("structlongnumber", QCP.equals, filteredStructLongNumberList.get(0))
                    .or("structlongnumber", QCP.like, filteredStructLongNumberList.get(0) + ".%");

            // Each further long number adds its own equals/like pair to the same OR group.
            for (int i = 1; i < filteredStructLongNumberList.size(); i++) {
                filter4Level.or("structlongnumber", QCP.equals, filteredStructLongNumberList.get(i))
                        .or("structlongnumber",QCP.like, filteredStructLongNumberList.get(i) + ".%");
            }

            // The filters in the array are all ANDed, so the OR group is restricted by the same
            // date, enable and project conditions as the first query.
            DynamicObjectCollection subCol = CustomOrgTeamStructRepository.getRepository()
                    .queryOriginalCollection("orgteamhisid,orgteam.id,level,structlongnumber"
                                    , new QFilter[]{filter4Level, dataFilter, enableFilter, new QFilter("structproject", QCP.equals, resultStructProjectId)});

            // Same keying as the non-sub case: history version id mapped to long number, with the
            // same duplicate-key exception.
            orgList = queryOrg(subCol.stream().collect(Collectors
                    .toMap(dy -> dy.getLong("orgteamhisid"), dy -> dy.getString("structlongnumber"))), classifyid);
        }

        result.put("orglist", orgList);

        return CustomApiResult.success(result);
    }

    /**
     * 获取组织列表
     */
    private List<Map<String, Object>> queryOrg(Map<Long, String> structMap, Long otClassifyId) {
        // Organisation details are matched by history version id (the structMap keys), so each row
        // describes the version referenced by the structure.
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("haos_orgteamquery");
        DynamicObjectCollection col = serviceHelper.queryOriginalCollection(
                "boid,name, number, index,enable,id,sortcode,org.number,org.name,parent.id,parent.number,parent.name,bsed,firstbsed"
                , new QFilter[]{
                        new QFilter("id", QCP.in, structMap.keySet())});

        List<Map<String, Object>> result = new ArrayList<>(col.size());
        String numberPrefix;

        // 查询编码前缀，用于去掉组织编码中的前缀
        numberPrefix = NumberPrefixRepository.getRepository().getNumberPrefixById(otClassifyId);

        // Output order follows this query's result, not the structure long numbers.
        for (DynamicObject dy : col) {
            result.add(getSubResultMap(dy, structMap, numberPrefix));
        }

        return result;
    }

    /**
     * 获取组织列表的子map
     */
    private Map<String, Object> getSubResultMap(DynamicObject dy, Map<Long, String> structMap, String numberPrefix) {
        // Keys mix camel case (orgId, orgNumber, orgName) with lower case (parentid, parentnumber,
        // effectdate), and callers receive them exactly as written.
        Map<String, Object> map = new HashMap<>(16);
        //组织历史版本id
        Long hisid = dy.getLong("id");
        map.put("id", hisid);
        Long orgid = dy.getLong("boid");
        //组织id
        map.put("orgId", orgid);
        //组织编码
        map.put("orgNumber", HRObjectUtils.isEmpty(dy.getString("number")) ? dy.getString("number") :
                dy.getString("number").replaceFirst(numberPrefix + "_", ""));
        //组织名称
        map.put("orgName", dy.getString("name"));
        //上级组织id
        map.put("parentid", dy.getLong("parent.id"));
        //上级组织编码
        map.put("parentnumber", HRObjectUtils.isEmpty(dy.getString("parent.number")) ? dy.getString("parent.number") : dy.getString("parent.number").replaceFirst(numberPrefix + "_", ""));
        //上级组织名称
        map.put("parentname", dy.getString("parent.name"));
        // 生效日期
        map.put("effectdate", dy.getDate("bsed"));
        // 排序号
        map.put("index", dy.getInt("index"));

        return map;
    }


    /**
     * 过滤多余的structlongnumber，以下方筛选后 "1.1.1.1"是不需要的
     * <p>
     * //        structlongnumber | orgteam.id
     * // "1.1.1.1" | 1597428509831698432
     * // "1.1.1"   | 1597428509965916160
     * // "1.1.2"   | 1597428509965916161
     * // "1.2.1"   | 1597428509965916162
     * // "1.2.2"   | 1597428509965916163
     * // "1.2.3"   | 1597428509965916164
     * // "1.2"     | 1597428509965916165
     * // "1"       | 1597428509965916165
     *
     * @param structLongNumberList structlongnumber集合
     * @return 过滤后的structlongnumber集合
     */
    private List<String> filterUnNecessaryStructLongNumber(List<String> structLongNumberList) {
        // 1、将structLongNumber按长度升序排序
        structLongNumberList.sort(Comparator.comparing(String::length));

        // The sort above reorders the caller's list in place. The sort is stable, so long numbers
        // of equal length keep their query order.
        List<String> filteredStructLongNumber = new ArrayList<>(structLongNumberList.size());

        // Example: ["1.1.1","1.1","1.2","2"] sorts to ["2","1.1","1.2","1.1.1"]. The helper keeps
        // "2", then "1.1" (which drops "1.1.1"), then "1.2", giving ["2","1.1","1.2"]. Appending
        // "." in the test keeps "1.10" from being dropped by "1.1".
        filterStructLongNumber(structLongNumberList, filteredStructLongNumber);

        return filteredStructLongNumber;
    }

    /**
     * structLongNumberList升序排列
     * filteredStructLongNumber从父级一直添加到底层
     */
    private void filterStructLongNumber(List<String> structLongNumberList, List<String> filteredStructLongNumber) {
        // Requires a non-empty list. Recursion always ends because the shortest entry is itself
        // and is removed on every call.
        String leastLengthStructLongNumber = structLongNumberList.get(0);
        // 最短长度的structLongNumber一定应该保留
        filteredStructLongNumber.add(leastLengthStructLongNumber);

        // 将leastLengthStructLongNumber自身及其下级的structLongNumber都过滤掉
        List<String> remainingStructLongNumberList = structLongNumberList
                .stream()
                .filter(strcnum -> !(strcnum + ".").startsWith(leastLengthStructLongNumber + "."))
                .collect(Collectors.toList());

        // The match is a prefix test up to the "." separator, so only the kept one and the long
        // numbers below it are dropped, not its siblings.
        if (remainingStructLongNumberList.size() == 0) {
            // Otherwise the remaining list is handled the same way. Stream filtering keeps element
            // order, so the list stays sorted by length and its first entry is the next one to
            // keep.
            return;
        }

        // 递归调用
        filterStructLongNumber(remainingStructLongNumberList, filteredStructLongNumber);
    }

}
