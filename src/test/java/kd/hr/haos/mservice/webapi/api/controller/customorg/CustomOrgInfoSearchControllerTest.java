/*
 * Checks the custom-org search controller against an in-memory store holding two structure
 * projects, several org versions and the structure rows that place them in each project. The tests
 * cover lookup by project id or number, by org ids or org numbers, with and without subordinates,
 * at today and at a past date, and each expected error code. setUp first collects every row in
 * `data` and only then copies it into Store. The same map also serves as the request data for the
 * HostRunner call, so both paths see identical rows.
 */
package kd.hr.haos.mservice.webapi.api.controller.customorg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.junit.Before;
import org.junit.Test;

import kd.bos.host.HostRunner;
import kd.bos.host.Schema;
import kd.bos.host.Store;
import kd.bos.openapi.common.result.CustomApiResult;

public class CustomOrgInfoSearchControllerTest {

    /**
     * B and E bound the validity (bsed to bsled) of every row meant to be valid at any tested
     * date; B lies before the 2021 query date and E lies far in the future.
     */
    private static final String B = "2020-01-01";
    private static final String E = "2999-12-31";

    /**
     * Maps each entity name to a JSONArray of row maps. Rows added after the copy loop at the end
     * of setUp would reach neither Store nor the runner request.
     */
    private final JSONObject data = new JSONObject();
    private final CustomOrgInfoSearchController controller = new CustomOrgInfoSearchController();

    /**
     * kv alternates field name and value. A null value leaves the field out of the row, so roots
     * such as 501 and 505 get no parent. An odd-length kv fails at kv[i + 1].
     */
    private void add(String entity, Object... kv) {
        Map<String, Object> row = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            if (kv[i + 1] != null) {
                row.put((String) kv[i], kv[i + 1]);
            }
        }
        ((JSONArray) data.computeIfAbsent(entity, k -> new JSONArray())).add(row);
    }

    /**
     * Stores the number with a "ZD_" prefix, matching the "ZD" numberprefix of classify 3001.
     * Queries by a bare "B" therefore exercise prefix matching.
     */
    private void org(long id, long boid, String number, Long parent, String bsed, String bsled) {
        add("haos_orgteamquery", "id", id, "boid", boid, "number", "ZD_" + number, "name", "组织" + id,
                "parent", parent, "bsed", bsed, "bsled", bsled, "enable", "1");
    }

    /**
     * Places org version hisId (an org whose boid is orgTeam) in structure project `project`.
     * longNumber gives its tree position, dotted per level.
     */
    private void struct(long id, long project, long orgTeam, long hisId, String longNumber, String bsed, String bsled, String enable) {
        add("haos_customotstruct", "id", id, "structproject", project, "orgteam", orgTeam, "orgteamhisid", hisId,
                "structlongnumber", longNumber, "bsed", bsed, "bsled", bsled, "enable", enable);
    }

    @Before
    public void setUp() {
        // Clears rows left by the previous test before new ones are seeded.
        Store.reset();
        add("haos_otclassify", "id", 3001L, "numberprefix", "ZD");
        add("haos_structproject", "id", 2001L, "number", "SP01", "name", "架构一", "otclassify", 3001L);
        add("haos_structproject", "id", 2002L, "number", "SP02", "name", "架构二", "otclassify", 3001L);
        // 树：501 > 502 > 503，505 > 506 > 507；502 在 2023 年前是历史版本 5021
        org(501, 501, "A", null, B, E);
        org(502, 502, "B", 501L, "2023-01-01", E);
        // Boid 502's version before 2023. Its bsled ends the day before version 502 starts, so
        // exactly one of the two is valid on any date.
        org(5021, 502, "B", 501L, B, "2022-12-31");
        org(503, 503, "C", 502L, B, E);
        org(505, 505, "E", null, B, E);
        org(506, 506, "F", 505L, B, E);
        org(507, 507, "G", 506L, B, E);
        // 508 sits under 501, but its structure row 608 is disabled ("0").
        org(508, 508, "H", 501L, B, E);
        org(509, 509, "I", 501L, "2023-01-01", E);
        struct(601, 2001, 501, 501, "1", B, E, "1");
        struct(602, 2001, 502, 502, "1.1", "2023-01-01", E, "1");
        struct(6021, 2001, 502, 5021, "1.1", B, "2022-12-31", "1");
        struct(603, 2001, 503, 503, "1.1.1", B, E, "1");
        struct(605, 2001, 505, 505, "2", B, E, "1");
        struct(606, 2001, 506, 506, "2.1", B, E, "1");
        struct(607, 2001, 507, 507, "2.1.1", B, E, "1");
        struct(608, 2001, 508, 508, "1.3", B, E, "0");
        // 509 与 502 同级，长编码以 502 的长编码开头
        struct(609, 2001, 509, 509, "1.10", "2023-01-01", E, "1");
        // 架构二：同样的组织、同样的长编码
        struct(701, 2002, 501, 501, "1", B, E, "1");
        // Project 2002 holds only 501 to 503, and only their current versions.
        struct(702, 2002, 502, 502, "1.1", B, E, "1");
        struct(703, 2002, 503, 503, "1.1.1", B, E, "1");
        // Copies each row into Store under its entity.
        data.forEach((entity, rows) -> ((JSONArray) rows).forEach(r -> Store.get().put(entity, (Map<String, Object>) r)));
    }

    private static List<Map<String, Object>> orgs(CustomApiResult<Map<String, Object>> result) {
        return (List<Map<String, Object>>) result.getData().get("orglist");
    }

    /**
     * Sorted ids let assertions ignore the order the controller returns.
     */
    private static List<Object> ids(CustomApiResult<Map<String, Object>> result) {
        return orgs(result).stream().map(m -> m.get("id")).sorted().collect(Collectors.toList());
    }

    /**
     * Runs the same lookup once through HostRunner and once by a direct call. 509's long number
     * "1.10" begins with "1.1" but is not expected under 502, so the text prefix alone does not
     * make an org a subordinate.
     */
    @Test
    public void subordinatesFromRunnerKeepToProjectAndPrefixOnlyLongNumbers() throws Exception {
        JSONObject request = new JSONObject();
        request.put("data", data);
        // Positional args: project id 2001, project number null, org ids [502, 507], org numbers
        // null, include subordinates true, date "2024-06-01". Expected ids are 502, its child 503
        // and the leaf 507.
        request.put("calls", JSONArray.parseArray("[{\"service\": \"" + CustomOrgInfoSearchController.class.getName()
                + "\", \"method\": \"getCusOrgInfoByStructproject\", \"args\": [2001, null, [502, 507], null, true, \"2024-06-01\"]}]"));
        // The runner returns one output line per call; the first holds the JSON result of this
        // single call.
        JSONObject line = JSONObject.parseObject(new HostRunner().run(request).get(0));
        JSONArray orgList = line.getJSONObject("result").getJSONObject("data").getJSONArray("orglist");
        assertEquals(Arrays.asList(502L, 503L, 507L), orgList.stream().map(o -> ((JSONObject) o).getLong("id")).sorted().collect(Collectors.toList()));
        assertEquals("SP01", line.getJSONObject("result").getJSONObject("data").getString("structprojectnumber"));
        // With a null date the current date applies. 509, valid since 2023, is returned because it
        // was asked for directly, and 503 comes in as 502's subordinate.
        assertEquals(Arrays.asList(502L, 503L, 509L), ids(controller.getCusOrgInfoByStructproject(2001L, null,
                Arrays.asList(502L, 509L), null, true, null)));
    }

    @Test
    public void byNumbersWithAndWithoutSubAtDates() throws Exception {
        // 编码不带前缀传入，带前缀匹配，返回时去掉前缀；无日期取今天
        CustomApiResult<Map<String, Object>> result = controller.getCusOrgInfoByStructproject(null, "SP01", null,
                Collections.singletonList("B"), null, null);
        // withSub null is expected to give the same result as false (see the next assertion), so
        // only 502 is returned.
        assertEquals(Collections.singletonList(502L), ids(result));
        Map<String, Object> org = orgs(result).get(0);
        // Numbers come back without the "ZD_" prefix, and parentnumber is resolved from parent
        // 501.
        assertEquals(Arrays.asList("B", "A", 502L), Arrays.asList(org.get("orgNumber"), org.get("parentnumber"), org.get("orgId")));
        // The project id is filled in even though the call gave only its number.
        assertEquals(2001L, result.getData().get("structprojectid"));
        assertEquals(ids(result), ids(controller.getCusOrgInfoByStructproject(2001L, null, null,
                Collections.singletonList("B"), false, null)));
        // 过去的日期取当时的历史版本，停用的关系不返回
        Date past = Schema.parseDate("2021-06-01");
        // Asking for 502 in 2021 yields history version 5021, so ids are matched through the org's
        // boid.
        assertEquals(Collections.singletonList(5021L), ids(controller.getCusOrgInfoByStructproject(2001L, null,
                Collections.singletonList(502L), null, false, past)));
        // 501's subtree in 2021: 5021 stands in for 502, 508 is dropped by its disabled row, and
        // 509 is dropped because it starts in 2023.
        assertEquals(Arrays.asList(501L, 503L, 5021L), ids(controller.getCusOrgInfoByStructproject(2001L, null,
                Collections.singletonList(501L), null, true, past)));
    }

    @Test
    public void failAnswers() throws Exception {
        List<Long> one = Collections.singletonList(501L);
        // 501 copies give a list long enough to trigger the size error 801.
        List<Long> manyIds = Collections.nCopies(501, 501L);
        List<String> manyNumbers = Collections.nCopies(501, "A");
        // Exactly 24 hours ahead, so the date is always in the future and gives 901.
        Date tomorrow = new Date(System.currentTimeMillis() + 24L * 3600 * 1000);
        // 809: neither a project id nor a non-empty project number is given.
        assertEquals("809", controller.getCusOrgInfoByStructproject(null, "", one, null, true, null).getErrorCode());
        // 810: no org ids, and the org number list is empty.
        assertEquals("810", controller.getCusOrgInfoByStructproject(2001L, null, null, Collections.emptyList(), true, null).getErrorCode());
        assertEquals("801", controller.getCusOrgInfoByStructproject(2001L, null, manyIds, null, true, null).getErrorCode());
        assertEquals("801", controller.getCusOrgInfoByStructproject(2001L, null, one, manyNumbers, true, null).getErrorCode());
        assertEquals("901", controller.getCusOrgInfoByStructproject(2001L, null, one, null, true, tomorrow).getErrorCode());
        // 902: neither the id nor the number names a seeded project.
        assertEquals("902", controller.getCusOrgInfoByStructproject(9999L, "SP09", one, null, true, null).getErrorCode());
        // 507 只在架构一中
        CustomApiResult<Map<String, Object>> notInProject = controller.getCusOrgInfoByStructproject(2002L, null,
                Collections.singletonList(507L), null, true, null);
        // 903 comes with status false, since 507 has structure rows only in project 2001.
        assertEquals(Arrays.asList("903", false), Arrays.asList(notInProject.getErrorCode(), notInProject.getStatus()));
        // 501 is in project 2002, so a plain lookup without subordinates succeeds.
        assertTrue(controller.getCusOrgInfoByStructproject(2002L, null, one, null, false, null).getStatus());
    }
}
