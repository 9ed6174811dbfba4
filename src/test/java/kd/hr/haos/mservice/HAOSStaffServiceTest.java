/*
 * Exercises HAOSStaffService against the in-memory Store, which setUp clears and refills before
 * every test with staff plans, per-org and per-position plan details, and person staff rows. Small
 * helpers load JSON rows into an entity, parse dates, render an entity's rows as
 * "id:bsed~bsled:value" strings and build expected count maps. Each test calls one service method
 * and compares its data or error message with numbers traced from that fixture. The sync, save and
 * cancel tests then read the Store back to check which rows were written, cut or removed.
 */
package kd.hr.haos.mservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import com.alibaba.fastjson.JSON;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Schema;
import kd.bos.host.Store;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.model.org.staff.StaffQueryInParam;
import kd.hr.hbp.common.model.org.staff.StaffResponse;
import kd.hr.hbp.common.model.org.staff.StaffUseInParam;
import kd.hr.hbp.common.util.HRDateTimeUtils;

public class HAOSStaffServiceTest {
    /**
     * JUnit builds a fresh test instance for every test, so only the Store, reset in setUp,
     * carries data between service calls.
     */
    private final HAOSStaffService service = new HAOSStaffService();

    /**
     * fastjson accepts the lenient rows used here, with unquoted keys and single-quoted strings,
     * and each parsed object is added as one row of the entity.
     */
    private static void put(String entity, String rows) {
        JSON.parseArray(rows).forEach(row -> Store.get().put(entity, (Map<String, Object>) row));
    }

    private static java.util.Date d(String text) {
        return Schema.parseDate(text);
    }

    /**
     * Renders every row of the entity in Store order; for example, row 31 after the first sync
     * becomes "31:2025-01-01~2025-02-28:100". A missing date shows as "null", as the staff case
     * test expects for row 71. Tests compare sublists of this list, so the order matters.
     */
    private static List<String> rows(String entity, String field) {
        return Store.get().query(entity).stream().map(r -> r.getLong("id") + ":" + HRDateTimeUtils.formatDate(r.getDate("bsed"))
                + "~" + HRDateTimeUtils.formatDate(r.getDate("bsled")) + ":" + r.getLong(field)).collect(Collectors.toList());
    }

    /**
     * Staff and remain counts are boxed so that an org without a usable plan can be expected as
     * null, while the use count is always a number.
     */
    private static Map<String, Object> counts(Integer staff, int use, Integer remain) {
        Map<String, Object> map = new HashMap<>();
        map.put("staffCount", staff);
        map.put("useCount", use);
        map.put("remainCount", remain);
        return map;
    }

    @Before
    public void setUp() {
        Store.reset();
        // Plan 1 covers org 100 in 2025 and plan 2 covers org 104 with cycle 1020. Org 103 has
        // only a disabled 2025 plan (3) and an enabled 2024 plan (4), which is why the tests
        // expect no staff count for it on 2025-03-15.
        put("haos_staff", "[{id:1,org:100,year:'2025-01-01',staffcycle:1010,enable:'1'},{id:2,org:104,year:'2025-06-30',staffcycle:1020,enable:'1'},"
                + "{id:3,org:103,year:'2025-01-01',staffcycle:1010,enable:'0'},{id:4,org:103,year:'2024-01-01',staffcycle:1010,enable:'1'}]");
        // Detail 12 marks org 101 with control strategy '1'. Detail 14 gives org 104 a month-3
        // value of 7 beside its yearly 50.
        put("haos_useorgdetail", "[{id:11,staff:1,useorg:100,yearstaff:10},{id:12,staff:1,useorg:101,yearstaff:5,controlstrategy:'1'},"
                + "{id:13,staff:1,useorg:102,yearstaff:3},{id:14,staff:2,useorg:104,yearstaff:50,monthstaff3:7},{id:15,staff:3,useorg:103,yearstaff:99},"
                + "{id:16,staff:4,useorg:103,yearstaff:98}]");
        put("haos_muldimendetail", "[{id:21,staff:1,useorg:100,dutyworkrole:500,yearstaff:4},{id:22,staff:2,useorg:104,dutyworkrole:501,monthstaff3:2}]");
        // On 2025-03-15, rows 31 and 32 are in force for org 100 and position 500, while row 33
        // ended on 2025-02-28, which gives a use count of 2.
        put("haos_personstaff", "[{id:31,person:900,useorg:100,position:500,bsed:'2025-01-01',bsled:'2999-12-31',billid:0},"
                + "{id:32,person:901,useorg:100,position:500,bsed:'2025-02-01',bsled:'2999-12-31',billid:77},"
                + "{id:33,person:902,useorg:100,bsed:'2025-01-01',bsled:'2025-02-28',billid:0}]");
    }

    @Test
    public void staffUseInfoDetailForAnOrgAndForAnOrgWithAPosition() {
        StaffQueryInParam org = JSON.parseObject("{useOrgId:100,queryDate:'2025-03-15'}", StaffQueryInParam.class);
        StaffQueryInParam position = JSON.parseObject("{useOrgId:100,positionId:500,queryDate:'2025-03-15'}", StaffQueryInParam.class);
        // Both params go to one call, and the data map is keyed by the param object itself. For
        // org 100 the yearly plan is 10 and persons 900 and 901 are in force, so remain is 10 - 2
        // = 8.
        Map<String, Object> orgInfo = service.getStaffUseInfoDetail(Arrays.asList(org, position)).getData().get(org);
        Map<String, Object> expected = counts(10, 2, 8);
        expected.put("personIds", Arrays.asList(900L, 901L));
        assertEquals(expected, orgInfo);
        // The same persons hold position 500, whose dimension detail plans 4, so remain becomes 4
        // - 2 = 2 while personIds stay as before.
        expected.putAll(counts(4, 2, 2));
        assertEquals(expected, service.getStaffUseInfoDetail(Collections.singletonList(position)).getData().get(position));
    }

    @Test
    public void useStaffInfoOfYearAndMonthPlansOnlyEnabledOnesOfTheYear() {
        Map<String, Map<String, Object>> data = service.queryUseStaffInfo(d("2025-03-15"), Arrays.asList(100L, 103L, 104L)).getData();
        assertEquals(counts(10, 2, 8), data.get("100"));
        // Org 103 has no enabled 2025 plan, so staff and remain are null, but the use count is
        // still 0.
        assertEquals(counts(null, 0, null), data.get("103"));
        // Org 104's plan is monthly, so March reads its month-3 value of 7 rather than the yearly
        // 50. The April query finds no month-4 value and expects nulls.
        assertEquals(counts(7, 0, 7), data.get("104"));
        assertEquals(counts(null, 0, null), service.queryUseStaffInfo(d("2025-04-15"), Collections.singletonList(104L)).getData().get("104"));
        assertFalse(service.queryUseStaffInfo(null, Collections.singletonList(100L)).isSuccess());
        assertEquals("queryDate and useOrgIds can not be empty!", service.queryUseStaffInfo(d("2025-03-15"), new ArrayList<>()).getErrorMessage());
    }

    @Test
    public void positionStaffInfoOfYearAndMonthPlans() {
        Map<String, Map<String, Object>> data = service.queryPositionStaffInfo(d("2025-03-15"), Arrays.asList(500L, 501L)).getData();
        // Position 500 plans 4 with two holders; position 501 has only a March value of 2.
        assertEquals(counts(4, 2, 2), data.get("500"));
        assertEquals(counts(2, 0, 2), data.get("501"));
        assertFalse(service.queryPositionStaffInfo(d("2025-03-15"), null).isSuccess());
    }

    @Test
    public void includeSubStaffSumsEveryLevelBelowValidAtTheDate() {
        // 101 sits under 100, and 102 under 101, for all of 2025. 104's link under 102 ended on
        // 2024-12-31, so its 50 is not added.
        put("haos_adminorgstruct", "[{id:201,adminorg:101,parentorg:100,bsed:'2000-01-01',bsled:'2999-12-31'},"
                + "{id:202,adminorg:102,parentorg:101,bsed:'2000-01-01',bsled:'2999-12-31'},{id:203,adminorg:104,parentorg:102,bsed:'2000-01-01',bsled:'2024-12-31'}]");
        Map<Long, Integer> data = service.queryIncludeSubStaffInfo(d("2025-03-15"), Arrays.asList(100L, 101L, 103L)).getData();
        // 100 sums its own 10 with 101's 5 and 102's 3 to give 18; 101 gives 5 + 3 = 8; 103 has no
        // usable plan and yields 0 rather than null.
        assertEquals(Integer.valueOf(18), data.get(100L));
        assertEquals(Integer.valueOf(8), data.get(101L));
        assertEquals(Integer.valueOf(0), data.get(103L));
        assertFalse(service.queryIncludeSubStaffInfo(d("2025-03-15"), new ArrayList<>()).isSuccess());
    }

    @Test
    public void staffDynamicdimensionOfABill() {
        put("haos_staffdimension", "[{id:1010,staffdimension:'dutyworkrole',enable:'1',entryentity:[{staffbill:'b1',isexiststaffield:true,mapfield:'pos'}]},"
                + "{id:1020,staffdimension:'job',enable:'1',entryentity:[{staffbill:'b1',isexiststaffield:false,mapfield:'job'}]},"
                + "{id:1050,staffdimension:'laborreltype',enable:'1',entryentity:[{staffbill:'b2',isexiststaffield:true,mapfield:'x'},"
                + "{staffbill:'b1',isexiststaffield:true,mapfield:'lrt'}]}]");
        // Only entries for bill b1 with isexiststaffield true are returned, in dimension order.
        // 1010 gives "pos", 1020 is skipped because its flag is false, and 1050 contributes its b1
        // entry "lrt" but not its b2 one.
        assertEquals("[{\"mapfield\":\"pos\",\"staffdimension\":\"dutyworkrole\"},{\"mapfield\":\"lrt\",\"staffdimension\":\"laborreltype\"}]",
                JSON.toJSONString(service.queryStaffDynamicdimension("b1").getData()));
        StaffResponse<List<Map<String, Object>>> unknown = service.queryStaffDynamicdimension("b9");
        assertTrue(unknown.isSuccess() && unknown.getData().isEmpty());
        assertEquals("param staffbill is empty", service.queryStaffDynamicdimension("").getErrorMessage());
    }

    @Test
    public void syncRebuildsOwnRowsFromTheStartDate() {
        // Person 900's history moves from org 100 to org 102 on 2025-04-01; person 902 has been in
        // org 104 since 2020.
        put("hrpi_empposorgrel", "[{id:61,person:900,adminorg:100,position:500,startdate:'2024-01-01',enddate:'2025-03-31'},"
                + "{id:62,person:900,adminorg:102,startdate:'2025-04-01'},{id:63,person:902,adminorg:104,startdate:'2020-01-01'}]");
        // Row 34 is an own row (billid 0) that starts after the sync date; row 35 belongs to bill
        // 88.
        put("haos_personstaff", "[{id:34,person:900,useorg:104,bsed:'2025-03-10',bsled:'2999-12-31',billid:0},"
                + "{id:35,person:900,useorg:100,bsed:'2025-03-05',bsled:'2999-12-31',billid:88}]");
        assertEquals("success", service.syncOnePersonStaff(900L, d("2025-03-01")).getData());
        // After syncing from 2025-03-01, the open row 31 is cut to end on 2025-02-28, and own row
        // 34 is gone. Rows of other persons and the bill row 35 are untouched.
        assertEquals(Arrays.asList("31:2025-01-01~2025-02-28:100", "32:2025-02-01~2999-12-31:100", "33:2025-01-01~2025-02-28:100",
                "35:2025-03-05~2999-12-31:100"), rows("haos_personstaff", "useorg").subList(0, 4));
        // The two rebuilt rows follow, one per relation period; their generated ids are stripped
        // by cutting the text up to the first colon.
        assertEquals(Arrays.asList("2025-03-01~2025-03-31:100", "2025-04-01~2999-12-31:102"),
                rows("haos_personstaff", "useorg").subList(4, 6).stream().map(r -> r.substring(r.indexOf(':') + 1)).collect(Collectors.toList()));

        // With a start date in the future, the test expects the rebuilt row for org 104 to start
        // today. Row 34 was removed by the previous sync, so the query finds only this new row.
        assertTrue(service.syncOnePersonStaff(902L, d("2999-01-01")).isSuccess());
        DynamicObject today = Store.get().query("haos_personstaff", new QFilter("useorg", "=", 104L)).get(0);
        assertEquals(HRDateTimeUtils.getNowDate(), today.getDate("bsed"));

        assertEquals("param wrong", service.syncOnePersonStaff(0L, d("2025-03-01")).getErrorMessage());
        assertEquals("param wrong", service.syncOnePersonStaff(900L, null).getErrorMessage());
    }

    @Test
    public void syncOverTheStaffOfAControlledOrgRollsBack() {
        // These details give the controlled org 101 and the uncontrolled org 100 a yearly staff of
        // one each, and person 905 already fills 101's place.
        put("haos_useorgdetail", "[{id:12,staff:1,useorg:101,yearstaff:1,controlstrategy:'1'},{id:11,staff:1,useorg:100,yearstaff:1}]");
        put("haos_personstaff", "[{id:36,person:905,useorg:101,bsed:'2025-01-01',bsled:'2999-12-31',billid:0}]");
        put("hrpi_empposorgrel", "[{id:61,person:900,adminorg:101,startdate:'2025-01-01'},{id:62,person:902,adminorg:100,startdate:'2025-01-01'}]");
        List<String> before = rows("haos_personstaff", "useorg");
        // Moving person 900 into 101 would need a second place there, so the call fails.
        StaffResponse<String> response = service.syncOnePersonStaff(900L, d("2025-03-01"));
        assertEquals("syncOnePersonStaff sync wrong", response.getErrorMessage());
        // The whole sync is undone: no row is cut, removed or added, and row 31 keeps its open
        // end.
        assertEquals(before, rows("haos_personstaff", "useorg"));
        // 非刚性控编的组织超编不报错
        assertTrue(service.syncOnePersonStaff(902L, d("2025-03-01")).isSuccess());
    }

    /**
     * Takes key/value pairs, so kv must have an even length. Strings that start with four digits
     * and a dash become dates, which keeps "800" a string for the Long type failure case.
     */
    private static Map<String, Object> param(Object... kv) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            map.put((String) kv[i], kv[i + 1] instanceof String && ((String) kv[i + 1]).matches("\\d{4}-.*") ? d((String) kv[i + 1]) : kv[i + 1]);
        }
        return map;
    }

    @Test
    public void saveStaffCaseCreatesAndUpdatesAndReportsEachFailure() {
        put("haos_adminorgdetail", "[{id:100,boid:100}]");
        put("hrpi_person", "[{id:900,number:'P900'},{id:901,number:'P901'},{id:902}]");
        put("hrpi_depemp", "[{id:800,person:900},{id:801,person:901},{id:802,person:902}]");
        put("hrpi_empposorgrel", "[{id:61,depemp:800,person:900,company:100},{id:62,depemp:801,person:901,company:100},{id:63,depemp:802,person:902,company:100}]");
        put("haos_staffcase", "[{id:70,number:'P901',personnel:801,person:901,bsed:'2024-01-01',bsled:'2999-12-31'},{id:71,number:'P900',personnel:800,bsed:'2024-01-01'}]");
        // In order, the params are: a new case for 800; an update of case 70; a row without bsed;
        // a personnel given as text; two rows sharing id 90; personnel 899, which has no job
        // record; 802, whose person has no number; and case 71 switched to another personnel.
        List<Map<String, Object>> params = Arrays.asList(param("personnel", 800L, "bsed", "2025-01-01", "description", "新"),
                param("id", 70L, "personnel", 801L, "bsed", "2025-02-01", "bsled", "2025-12-31"), param("personnel", 800L),
                param("personnel", "800", "bsed", "2025-01-01"), param("id", 90L, "personnel", 800L, "bsed", "2025-01-01"),
                param("id", 90L, "personnel", 801L, "bsed", "2025-01-01"), param("personnel", 899L, "bsed", "2025-01-01"),
                param("personnel", 802L, "bsed", "2025-01-01"), param("id", 71L, "personnel", 801L, "bsed", "2025-01-01"));
        Map<String, Object> data = service.saveStaffCase(params).getData();
        Map<Long, Object> success = (Map<Long, Object>) data.get("successData");
        // The new case's id is whichever success key is not 70. Failed rows without an id are
        // expected under newId + 1 to newId + 4 in the order they were given, and the sorted order
        // expected below needs newId to be above 90.
        long newId = success.keySet().stream().filter(id -> id != 70L).findFirst().get();
        assertEquals(2, success.size());
        // Case 70 takes the new dates, case 71 keeps its open end (null), and the new case gets
        // the default end 2999-12-31.
        assertEquals(Arrays.asList("70:2025-02-01~2025-12-31:801", "71:2024-01-01~null:800", newId + ":2025-01-01~2999-12-31:800"),
                rows("haos_staffcase", "personnel"));
        DynamicObject created = Store.get().load("haos_staffcase", newId);
        // Number, person and admin org are expected to come from personnel 800's person 900 and
        // its job record with company 100; enable "1" and status "C" are the expected defaults.
        assertEquals("P900|900|100|新|1|C", String.join("|", created.getString("number"), "" + created.getLong("person.id"),
                "" + created.getLong("adminorg.id"), created.getString("description"), created.getString("enable"), created.getString("status")));
        Map<Long, Object> fail = (Map<Long, Object>) data.get("failData");
        assertEquals(Arrays.asList(71L, 90L, newId + 1, newId + 2, newId + 3, newId + 4), fail.keySet().stream().sorted().collect(Collectors.toList()));
        assertTrue(fail.get(newId + 1).toString().contains("必填"));
        assertTrue(fail.get(newId + 2).toString().contains("Long类型"));
        assertEquals(Collections.singletonList("未查询到部门人员id：899的任职经历数据。"), fail.get(newId + 3));
        assertEquals(Collections.singletonList("“工号”不能为空"), fail.get(newId + 4));
        // Both rows with id 90 fail under the single key 90.
        assertEquals(Collections.singletonList("传入的数据中有重复的id。"), fail.get(90L));
        assertEquals(Collections.singletonList("不可修改员工。"), fail.get(71L));
        assertFalse(service.saveStaffCase(new ArrayList<>()).isSuccess());
    }

    @Test
    public void cancelBillStaffFreesTheBillsRows() {
        assertTrue(service.cancelBillStaff(Collections.singletonList(JSON.parseObject("{billId:77}", StaffUseInParam.class))).isSuccess());
        // Row 32 carries billid 77 and is removed outright.
        assertNull(Store.get().load("haos_personstaff", 32L));
        // Only row 31 remains in force for org 100, so the use count drops from 2 to 1.
        assertEquals(1, service.queryUseStaffInfo(d("2025-03-15"), Collections.singletonList(100L)).getData().get("100").get("useCount"));
    }
}
