/*
 * Tests the project team check helpers. Each helper takes a batch of haos_projectteam objects
 * through init, and check returns a map from boid to that team's error messages, empty when the
 * batch passes. Before every test the Store is reset and filled from the pjt/base.json fixture,
 * whose top-level keys are entity names. The helpers are driven two ways: through HostRunner, with
 * a JSON request that constructs the helper and then calls init and check on that same instance,
 * and directly through add, change, disable and saveCoopRel. Both paths put the result into a
 * TreeMap before serialising, so keys compare in a fixed order while each message list keeps the
 * order the helper produced.
 */
package kd.hr.haos.mservice.pjt.valid;

import static org.junit.Assert.assertEquals;

import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Collectors;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.HostRunner;
import kd.bos.host.Schema;
import kd.bos.host.Store;

/**
 * 项目团队校验。数据（pjt/base.json）：行政组织 100（业务单元1）、110（业务单元2）；项目团队 200 <- 210 <- 220
 * （220 已停用）；协作关系 200 -业务协作-> 210、210 -业务协作-> 100，220 -资源协作-> 200 已停用。
 */
public class ProjectTeamCheckTest {
    /**
     * Expected message when a team's parent would be one of its own descendants.
     */
    private static final String LOOP_PARENT = "不能选择自己的下级作为上级组织。";

    /**
     * Reads the fixture as UTF-8 text. The text seeds the Store and is also passed to the runner
     * as its data.
     */
    private static String fixture() throws Exception {
        return new String(ProjectTeamCheckTest.class.getResourceAsStream("/pjt/base.json").readAllBytes(), StandardCharsets.UTF_8);
    }

    @Before
    public void setUp() throws Exception {
        Store.reset();
        JSON.parseObject(fixture()).forEach((entity, rows) ->
                ((JSONArray) rows).forEach(row -> Store.get().put(entity, (Map<String, Object>) row)));
    }

    /** 经宿主运行器执行 init、check，返回按键排序的结果 */
    private static String run(String helper, String ctorArgs, String batch) throws Exception {
        // Both calls name the helper class, but only the first carries "new" with the constructor
        // arguments, such as "[true]" for ChangeCheckHelper. The second call's check therefore
        // runs on the instance that the first call built and initialised.
        String service = "\"service\": \"kd.hr.haos.mservice.pjt.valid." + helper + "\"";
        JSONObject request = JSON.parseObject("{\"calls\": [{" + service + ", \"new\": " + ctorArgs
                + ", \"method\": \"init\", \"entity\": \"haos_projectteam\", \"args\": [" + batch + "]}, {" + service + ", \"method\": \"check\"}]}");
        // The runner receives the same fixture as its own data.
        request.put("data", JSON.parseObject(fixture()));
        // The first output line belongs to init; the second holds the check result.
        String line = new HostRunner().run(request).get(1);
        return JSON.toJSONString(new TreeMap<>(JSON.parseObject(line).getJSONObject("result")));
    }

    /**
     * Converts each plain JSON row to a DynamicObject of the haos_projectteam type, the form init
     * accepts directly.
     */
    private static List<DynamicObject> batch(String json) {
        return JSON.parseArray(json).stream()
                .map(row -> Schema.fromPlain(Schema.type("haos_projectteam"), (Map<String, Object>) row)).collect(Collectors.toList());
    }

    private static String sorted(Map<String, List<String>> result) {
        // Keys are boid strings of equal length, so TreeMap's text order matches numeric order.
        return JSON.toJSONString(new TreeMap<>(result));
    }

    private static String add(String json) {
        AddCheckHelper helper = new AddCheckHelper();
        helper.init(batch(json));
        return sorted(helper.check());
    }

    private static String change(boolean parentChange, String json) {
        ChangeCheckHelper helper = new ChangeCheckHelper(parentChange);
        helper.init(batch(json));
        return sorted(helper.check());
    }

    private static String disable(List<DynamicObject> pjts) {
        DisableCheckHelper helper = new DisableCheckHelper();
        helper.init(pjts);
        return sorted(helper.check());
    }

    private static String saveCoopRel(String json) {
        SaveCoopRelCheckHelper helper = new SaveCoopRelCheckHelper();
        helper.init(batch(json));
        return sorted(helper.check());
    }

    @Test
    public void addFromRunnerAcceptsValidBatch() throws Exception {
        // Team 400 hangs under admin org 100 with a business coop to team 200, and team 410 sits
        // under team 200; neither breaks a rule.
        assertEquals("{}", run("AddCheckHelper", "[]", "[{\"boid\": 400, \"number\": \"PT10\", \"name\": \"团队十\", \"projectname\": \"项目十\","
                + " \"parentorg\": 100, \"establishmentdate\": \"2024-01-01\", \"bsed\": \"2024-01-01\", \"changescene\": 801, \"changereason\": 901,"
                + " \"entryentity\": [{\"coopreltype\": 2001, \"cooporgteam\": 200}]},"
                + " {\"boid\": 410, \"number\": \"PT11\", \"name\": \"团队十一\", \"parentorg\": 200, \"establishmentdate\": \"2024-01-01\","
                + " \"bsed\": \"2024-01-01\", \"changescene\": 801}]"));
    }

    @Test
    public void parentChangeFromRunnerFindsOwnDescendantAsParent() throws Exception {
        // 220 is below 210, which is below 200, so making 220 the parent of 200 closes a loop.
        assertEquals("{\"200\":[\"" + LOOP_PARENT + "\"]}", run("ChangeCheckHelper", "[true]", "[{\"boid\": 200, \"number\": \"PT01\","
                + " \"name\": \"团队一\", \"parentorg\": 220, \"org\": 1, \"enable\": \"1\", \"bsed\": \"2024-01-01\", \"changescene\": 802}]"));
    }

    @Test
    public void infoChangeFromRunner() throws Exception {
        assertEquals("{\"200\":[\"项目团队名称不允许有特殊的分隔符（!_/\\\\）。\"]}", run("ChangeCheckHelper", "[false]", "[{\"boid\": 200,"
                + " \"number\": \"PT01\", \"name\": \"团队!一\", \"projectname\": \"项目一\", \"parentorg\": 100, \"enable\": \"1\","
                + " \"bsed\": \"2024-01-01\", \"changescene\": 803}]"));
    }

    @Test
    public void disableFromRunner() throws Exception {
        // 210's effective date comes before its current version date from the fixture, and 220 is
        // already disabled.
        assertEquals("{\"210\":[\"生效日期应晚于或等于当前生效日期“2023-03-01”。\"],\"220\":[\"只有已启用的数据才能操作“禁用”。\"]}",
                run("DisableCheckHelper", "[]", "[{\"boid\": 210, \"enable\": \"1\", \"bsed\": \"2022-06-01\", \"changescene\": 804},"
                        + " {\"boid\": 220, \"enable\": \"0\", \"bsed\": \"2022-06-01\", \"changescene\": 804}]"));
    }

    @Test
    public void saveCoopRelFromRunnerFindsLoop() throws Exception {
        // The fixture already holds a business coop from 200 to 210, so a coop from 210 to 200
        // closes a cycle.
        assertEquals("{\"210\":[\"“业务协作”协作关系出现协作循环，请修改。\"]}", run("SaveCoopRelCheckHelper", "[]", "[{\"boid\": 210,"
                + " \"establishmentdate\": \"2021-06-01\", \"enable\": \"1\", \"bsed\": \"2024-01-01\", \"changescene\": 805,"
                + " \"entryentity\": [{\"coopreltype\": 2001, \"cooporgteam\": 200}]}]"));
    }

    @Test
    public void addChecksEachTeam() {
        // With two enabled languages, each translation of a name is checked; that is how 402's
        // en_US text "team/20" draws the separator message. The finally block clears the property
        // so other tests see the default.
        System.setProperty("enabledLangs", "zh_CN,en_US");
        try {
            // Each list is compared in full, so the message order pins the order in which the
            // helper runs its checks. Team 401 collects almost every rule: a wrong scene type, a
            // future establishment date, PT01 already taken, no project name, incomplete coop rows
            // 2 and 3, two business coop rows, "_" in the name, and establishment before the coop
            // orgs' earliest dates. 402 and 403 share PT20 within the batch. 403's unknown scene
            // 888 also fails the scene type check, and 404, with no scene, gets only that message.
            assertEquals("{\"401\":[\"变动场景对应的变动类型必须是“新设”。\",\"成立日期必须是今天或今天以前的日期。\",\"成立日期应晚于或等于上级的成立日期（2020-01-01）。\","
                    + "\"编码必须唯一\",\"“项目名称”不能为空。\",\"协作关系分录第2行：“协作组织”不能为空。\",\"协作关系分录第3行：“协作类型”不能为空。\","
                    + "\"“业务协作”协作关系重复，请修改。\",\"项目团队名称不允许有特殊的分隔符（!_/\\\\）。\",\"协作关系分录第1行：成立日期应晚于或等于协作组织的最早生效日期(2021-01-01)。\","
                    + "\"协作关系分录第3行：成立日期应晚于或等于协作组织的最早生效日期(2020-01-01)。\"],"
                    + "\"402\":[\"变动原因不属于当前变动场景。\",\"编码必须唯一\",\"项目团队名称不允许有特殊的分隔符（!_/\\\\）。\"],"
                    + "\"403\":[\"变动场景对应的变动类型必须是“新设”。\",\"编码必须唯一\",\"成立日期不能为空\",\"名称不能为空\",\"变动场景不存在\",\"上级组织不存在\"],"
                    + "\"404\":[\"变动场景不能为空\"]}",
                    add("[{\"boid\": 401, \"number\": \"PT01\", \"name\": \"团队_一\", \"parentorg\": 100, \"establishmentdate\": \"2999-01-01\","
                            + " \"bsed\": \"2019-01-01\", \"changescene\": 802, \"entryentity\": [{\"coopreltype\": 2001, \"cooporgteam\": 200},"
                            + " {\"coopreltype\": 2001}, {\"cooporgteam\": 100}]},"
                            + " {\"boid\": 402, \"number\": \"PT20\", \"name\": {\"zh_CN\": \"团队\", \"en_US\": \"team/20\"}, \"parentorg\": 200,"
                            + " \"establishmentdate\": \"2021-01-01\", \"changescene\": 801, \"changereason\": 903},"
                            + " {\"boid\": 403, \"number\": \"PT20\", \"name\": {\"zh_CN\": \" \"}, \"parentorg\": 999, \"changescene\": 888},"
                            + " {\"boid\": 404, \"number\": \"PT40\", \"name\": \"团队\", \"parentorg\": 200, \"establishmentdate\": \"2024-01-01\"}]"));
        } finally {
            System.clearProperty("enabledLangs");
        }
    }

    @Test
    public void addAnswersMissingNumberAsMustInput() {
        // Team 410 lacks a number and is reported as required rather than as a duplicate, while
        // 420 reuses PT01 from the fixture.
        assertEquals("{\"410\":[\"编码不能为空\"],\"420\":[\"编码必须唯一\"]}", add("[{\"boid\": 410, \"name\": \"团队\","
                + " \"parentorg\": 200, \"establishmentdate\": \"2024-01-01\", \"changescene\": 801}, {\"boid\": 420, \"number\": \"PT01\","
                + " \"name\": \"团队\", \"parentorg\": 200, \"establishmentdate\": \"2024-01-01\", \"changescene\": 801}]"));
    }

    @Test
    public void addFindsParentAndCoopLoopsOnlyWhenNothingElseIsWrong() {
        // Registers 405 and 406 as existing teams; the batch names each of them as the other's
        // parent.
        Store.get().put("haos_orgteamquery", new JSONObject().fluentPut("id", 405).fluentPut("boid", 405));
        Store.get().put("haos_orgteamquery", new JSONObject().fluentPut("id", 406).fluentPut("boid", 406));
        String loops = "[{\"boid\": 405, \"number\": \"A\", \"name\": \"A\", \"parentorg\": 406, \"establishmentdate\": \"2024-01-01\", \"changescene\": 801},"
                + " {\"boid\": 406, \"number\": \"B\", \"name\": \"B\", \"parentorg\": 405, \"establishmentdate\": \"2024-01-01\", \"changescene\": 801},"
                + " {\"boid\": 407, \"number\": \"C\", \"name\": \"C\", \"parentorg\": 200, \"establishmentdate\": \"2024-01-01\", \"changescene\": 801,"
                + " \"entryentity\": [{\"coopreltype\": 2001, \"cooporgteam\": 408}]},"
                + " {\"boid\": 408, \"number\": \"D\", \"name\": \"D\", \"parentorg\": 200, \"establishmentdate\": \"2024-01-01\", \"changescene\": 801,"
                + " \"entryentity\": [{\"coopreltype\": 2001, \"cooporgteam\": 407}]},"
                + " {\"boid\": 409, \"number\": \"E\", \"name\": \"E\", \"parentorg\": 200, \"establishmentdate\": \"2024-01-01\", \"changescene\": 801,"
                + " \"entryentity\": [{\"coopreltype\": 2001, \"cooporgteam\": 407}]}";
        String coopLoop = "[\"“业务协作”协作关系出现协作循环，请修改。\"]";
        // 405 and 406 form a parent loop within the batch, and 407 and 408 form a business coop
        // loop. 409 only points into that loop and passes.
        assertEquals("{\"405\":[\"" + LOOP_PARENT + "\"],\"406\":[\"" + LOOP_PARENT + "\"],\"407\":" + coopLoop + ",\"408\":" + coopLoop + "}",
                add(loops + "]"));
        // Adding team 410 with no name makes the batch fail on that alone, and the loop messages
        // for 405 to 408 disappear.
        assertEquals("{\"410\":[\"名称不能为空\"]}", add(loops + ", {\"boid\": 410, \"number\": \"F\", \"parentorg\": 200,"
                + " \"establishmentdate\": \"2024-01-01\", \"changescene\": 801}]"));
    }

    @Test
    public void parentChangeChecks() {
        // 200 keeps parent 100 under a parent change scene. 210 starts before both its new
        // parent's earliest date and its own current date, and it moves to admin org 110 in the
        // other business unit. 220 is disabled and dated in the future.
        assertEquals("{\"200\":[\"调整上级必须变更上级。\"],"
                + "\"210\":[\"生效日期应晚于或等于上级最早生效日期“2020-01-01”。\",\"生效日期应晚于或等于当前生效日期“2021-06-01”。\",\"不能选择不同业务单元的组织作为上级。\"],"
                + "\"220\":[\"生效日期必须是今天或今天以前的日期。\",\"只有启用的数据才能操作“变更”。\"]}",
                change(true, "[{\"boid\": 200, \"number\": \"PT01\", \"name\": \"一\", \"projectname\": \"项目\", \"parentorg\": 100, \"org\": 1,"
                        + " \"enable\": \"1\", \"bsed\": \"2024-01-01\", \"changescene\": 802},"
                        + " {\"boid\": 210, \"number\": \"PT02\", \"name\": \"二\", \"projectname\": \"项目\", \"parentorg\": 110, \"org\": 1,"
                        + " \"enable\": \"1\", \"bsed\": \"2019-06-01\", \"changescene\": 802},"
                        + " {\"boid\": 220, \"number\": \"PT03\", \"name\": \"三\", \"parentorg\": 200, \"org\": 1, \"enable\": \"0\","
                        + " \"bsed\": \"2999-01-01\", \"changescene\": 802}]"));
    }

    @Test
    public void infoChangeChecksWithoutLoopCheck() {
        // 信息变更不校验上级成环，也不要求变更上级
        assertEquals("{}", change(false, "[{\"boid\": 200, \"number\": \"PT01\", \"name\": \"一\", \"projectname\": \"项目\","
                + " \"parentorg\": 220, \"enable\": \"1\", \"bsed\": \"2024-01-01\", \"changescene\": 803}]"));
        // 200 starts before its current date, uses the parent change scene 802 and has a blank
        // project name; 210 has neither enable nor bsed.
        assertEquals("{\"200\":[\"生效日期应晚于或等于当前生效日期“2022-01-01”。\",\"变动场景对应的变动类型必须是“信息变更”。\",\"“项目名称”不能为空。\"],"
                + "\"210\":[\"只有启用的数据才能操作“变更”。\",\"生效日期不能为空\"]}",
                change(false, "[{\"boid\": 200, \"number\": \"PT01\", \"name\": \"一\", \"projectname\": \" \", \"parentorg\": 100,"
                        + " \"enable\": \"1\", \"bsed\": \"2021-12-01\", \"changescene\": 802},"
                        + " {\"boid\": 210, \"number\": \"PT02\", \"name\": \"二\", \"parentorg\": 200, \"changescene\": 803}]"));
    }

    @Test
    public void disableChecks() {
        // The three dates differ, and one is missing, so every team gets the uniform-date message;
        // 210 also uses the "new" scene 801.
        assertEquals("{\"200\":[\"生效日期必须一致。\"],\"210\":[\"生效日期必须一致。\",\"变动场景对应的变动类型必须是“停用”。\"],"
                + "\"220\":[\"生效日期必须一致。\",\"生效日期不能为空\"]}",
                disable(batch("[{\"boid\": 200, \"enable\": \"1\", \"bsed\": \"2024-06-01\", \"changescene\": 804},"
                        + " {\"boid\": 210, \"enable\": \"1\", \"bsed\": \"2024-07-01\", \"changescene\": 801},"
                        + " {\"boid\": 220, \"enable\": \"1\", \"changescene\": 804}]")));
        // 今天（含时分秒）不算未来；220 只有上级关系（1010 不计），按当前版本日期比较
        List<DynamicObject> today = batch("[{\"boid\": 200, \"enable\": \"1\", \"changescene\": 804},"
                + " {\"boid\": 220, \"enable\": \"1\", \"changescene\": 804}]");
        Date now = new Date();
        // Both teams get the same instant, so the uniform-date rule is met.
        today.forEach(pjt -> pjt.set("bsed", now));
        assertEquals("{}", disable(today));
        // With a single team, uniformity cannot fail, and 2021-05-01 is before 220's current
        // version date.
        assertEquals("{\"220\":[\"生效日期应晚于或等于当前生效日期“2021-06-01”。\"]}",
                disable(batch("[{\"boid\": 220, \"enable\": \"1\", \"bsed\": \"2021-05-01\", \"changescene\": 804}]")));
    }

    @Test
    public void saveCoopRelChecks() {
        // 200 has no coop rows, so its fixture relation to 210 counts as deleted, and its date
        // precedes both its establishment and that relation's current date. In 210, row 2 names
        // coop boid 7777, which does not exist, and row 1 names 5003, whose current date is later
        // than the batch date.
        assertEquals("{\"200\":[\"生效日期应晚于或等于项目团队成立日期“2021-01-01”。\",\"生效日期应晚于或等于被删除协作关系的当前生效日期“2023-01-01”。\"],"
                + "\"210\":[\"协作关系分录第2行：生效日期应晚于或等于协作组织的最早生效日期(2021-01-01)。\",\"协作关系分录第2行：协作关系BOID传值不存在。\","
                + "\"生效日期应晚于或等于项目团队成立日期“2021-06-01”。\",\"协作关系分录第1行：生效日期应晚于或等于当前日期(2023-03-01)。\"]}",
                saveCoopRel("[{\"boid\": 200, \"establishmentdate\": \"2021-01-01\", \"enable\": \"1\", \"bsed\": \"2020-06-01\", \"changescene\": 805},"
                        + " {\"boid\": 210, \"establishmentdate\": \"2021-06-01\", \"enable\": \"1\", \"bsed\": \"2020-06-01\", \"changescene\": 805,"
                        + " \"entryentity\": [{\"coopreltype\": 2001, \"cooporgteam\": 100, \"cooprelboid\": 5003},"
                        + " {\"coopreltype\": 2002, \"cooporgteam\": 200, \"cooprelboid\": 7777}]}]"));
        // 本批次的关系代替库中的：200 删除 200->210 后 210->200 不成环；已停用的 220->200 不计
        assertEquals("{}", saveCoopRel("[{\"boid\": 200, \"establishmentdate\": \"2021-01-01\", \"enable\": \"1\", \"bsed\": \"2024-01-01\","
                + " \"changescene\": 805, \"entryentity\": [{\"coopreltype\": 2002, \"cooporgteam\": 220}]},"
                + " {\"boid\": 210, \"establishmentdate\": \"2021-06-01\", \"enable\": \"1\", \"bsed\": \"2024-01-01\", \"changescene\": 805,"
                + " \"entryentity\": [{\"coopreltype\": 2001, \"cooporgteam\": 200}]}]"));
    }
}
