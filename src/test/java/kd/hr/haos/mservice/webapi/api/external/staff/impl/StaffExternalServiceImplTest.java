/*
 * Checks the external staffing service's query, validation and save against an in-memory store.
 * The store holds an admin org tree, two staffing projects, jobs, positions, a labor relation
 * type, assistant data and six staff headers. Each header has use-org rows, one duty-org row and
 * multi-dimension rows under it. query() reads the stored result back after each save, so save
 * tests are verified through the query path. validate() turns a result into its full concatenated
 * error message, which the rule tests compare whole.
 */
package kd.hr.haos.mservice.webapi.api.external.staff.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import com.alibaba.fastjson.JSON;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Store;
import kd.bos.orm.query.QFilter;
import kd.hr.haos.business.service.staff.externalInterface.bean.StaffBo;
import kd.hr.haos.business.service.staff.externalInterface.bean.StaffMultiDimensionBo;
import kd.hr.haos.business.service.staff.externalInterface.bean.StaffUseOrgBo;
import kd.hr.hbp.common.mservice.HRMServiceResult;
import kd.hr.hbp.common.util.HRDateTimeUtils;

public class StaffExternalServiceImplTest {
    /**
     * The four dimension ids held by staff 5000's header and by its use-org rows 5101 and 5102.
     * The assertions read basic-data entries under dimension 1040 in getMultiDimensionMap.
     */
    private static final String DIMS = "[1010,1020,1050,1040]";
    /**
     * Taken from today, so 5000, 5001, 5004 and 5006 are always current-year staff and 5002 and
     * 5003 always past-year, whatever the run date.
     */
    private static final int YEAR = HRDateTimeUtils.getYear(new Date());
    private StaffExternalServiceImpl service;

    /**
     * Unlike the other test's add, this keeps null values and writes straight into Store. kv must
     * alternate name and value.
     */
    private static void put(String entity, Object... kv) {
        Map<String, Object> row = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            row.put((String) kv[i], kv[i + 1]);
        }
        Store.get().put(entity, row);
    }

    /**
     * Appends monthstaff1 to monthstaff12, each set to count, after kv. For example, months(10,
     * "id", 5101L) gives a 26-slot array whose last 24 slots hold the month pairs.
     */
    private static Object[] months(int count, Object... kv) {
        Object[] row = Arrays.copyOf(kv, kv.length + 24);
        for (int i = 0; i < 12; i++) {
            row[kv.length + 2 * i] = "monthstaff" + (i + 1);
            row[kv.length + 2 * i + 1] = count;
        }
        return row;
    }

    @Before
    public void setUp() {
        Store.reset();
        // 组织树 100 > 200 > 300，100 > 400；500 停用，600 在树外
        long[][] orgs = {{100, 0}, {200, 100}, {300, 200}, {400, 100}, {500, 100}, {600, 0}};
        String[] longNumbers = {"1", "1.1", "1.1.1", "1.2", "1.3", "2"};
        for (int i = 0; i < orgs.length; i++) {
            put("haos_adminorgdetail", "id", orgs[i][0], "boid", orgs[i][0], "number", "O" + i, "name", "组织" + i,
                "enable", orgs[i][0] == 500 ? "0" : "1", "bsed", "2020-01-01", "bsled", "2999-12-31");
            // Each structure row gets id org + 1, so it never clashes with an org id.
            put("haos_adminorgstruct", "id", orgs[i][0] + 1, "adminorg", orgs[i][0],
                "parentorg", orgs[i][1] == 0 ? null : orgs[i][1], "structlongnumber", longNumbers[i],
                "bsed", "2020-01-01", "bsled", "2999-12-31");
        }
        // Project 10 leaves dimensions and control mode free; project 11 unifies both, which staff
        // 5004 relies on in validateRules.
        put("haos_staffproject", "id", 10L, "unitystaffdimension", false, "unitycontrolmode", false);
        put("haos_staffproject", "id", 11L, "unitystaffdimension", true, "unitycontrolmode", true);
        put("hbjm_jobhr", "id", 8001L, "boid", 8001L, "number", "J1", "name", "工程师", "enable", "1");
        put("hbjm_jobhr", "id", 8002L, "boid", 8002L, "number", "J2", "name", "测试", "enable", "1");
        // Each row is {position id, org, enable}. 7003 is disabled, and 7004 belongs to org 300
        // rather than 200.
        Object[][] positions = {{7001L, 200L, "1"}, {7002L, 200L, "1"}, {7003L, 200L, "0"}, {7004L, 300L, "1"}};
        for (Object[] p : positions) {
            put("hbpm_positionhr", "id", p[0], "boid", p[0], "number", "P" + p[0], "name", "岗位", "enable", p[2],
                "iscurrentversion", true, "adminorg", p[1], "job", 8001L);
        }
        put("hbss_laborreltype", "id", 9001L, "number", "L1", "name", "全职", "enable", "1");
        put("bos_assistantdata_detail", "id", 9501L, "number", "A", "name", "A", "enable", "1");
        put("bos_assistantdata_detail", "id", 9502L, "number", "B", "name", "B", "enable", "1");
        // Disabled assistant data, expected to be hidden from query results.
        put("bos_assistantdata_detail", "id", 9503L, "number", "C", "name", "C", "enable", "0");
        // Staff 5001 is disabled and is used for the refused query. Staff 5006 has enable "10"; it
        // is the one whose multi-dimension entries may be deleted, while the enabled 5000 is
        // refused.
        staff(5000L, "1", YEAR, 1020L, 10L, 100L);
        staff(5001L, "0", YEAR, 1020L, 10L, 100L);
        staff(5002L, "1", YEAR - 1, 1010L, 10L, 300L);
        staff(5003L, "1", YEAR - 1, 1020L, 10L, 300L);
        staff(5004L, "1", YEAR, 1020L, 11L, 300L);
        staff(5006L, "10", YEAR, 1020L, 10L, 200L);
        // Staff 5000's use orgs: 100 with 10 per month and strategy "1"; 200 with 5 per month,
        // strategy "3" and elastic control with count 2; 300 with 3 per month and only dimension
        // 1010. Org 400 gets no row.
        put("haos_useorgdetail", months(10, "id", 5101L, "staff", 5000L, "useorg", 100L, "useorgbo", 100L,
            "staffdimension", JSON.parseArray(DIMS), "controlstrategy", "1"));
        put("haos_useorgdetail", months(5, "id", 5102L, "staff", 5000L, "useorg", 200L, "useorgbo", 200L,
            "staffdimension", JSON.parseArray(DIMS), "controlstrategy", "3", "elasticcontrol", "1", "elasticcount", 2));
        put("haos_useorgdetail", months(3, "id", 5103L, "staff", 5000L, "useorg", 300L, "useorgbo", 300L,
            "staffdimension", Arrays.asList(1010L), "controlstrategy", "2"));
        // Past-year staff 5002 has only a yearly figure of 6, which pastYear then tries to change
        // to 9.
        put("haos_useorgdetail", "id", 5111L, "staff", 5002L, "useorg", 300L, "useorgbo", 300L, "yearstaff", 6);
        // Past-year staff 5003 has 4 per month; a month-12 value of 9 is a change and 4 is not.
        put("haos_useorgdetail", months(4, "id", 5121L, "staff", 5003L, "useorg", 300L, "useorgbo", 300L));
        put("haos_useorgdetail", "id", 5131L, "staff", 5004L, "useorg", 300L, "useorgbo", 300L,
            "staffdimension", Arrays.asList(1020L), "controlstrategy", "1");
        put("haos_useorgdetail", "id", 5141L, "staff", 5006L, "useorg", 200L, "useorgbo", 200L,
            "staffdimension", Arrays.asList(1020L), "controlstrategy", "1");
        // The duty-org count of 20 is what query reports as org 100's yearStaffNumWithSub.
        put("haos_dutyorgdetail", "id", 5201L, "staff", 5000L, "dutyorg", 100L, "staffcount", 20);
        // Rows are {id, staff, use org, dimension field, referenced id}; each is stored with
        // strategy "1" and monthstaff1 = 2.
        Object[][] multi = {{5301L, 5000L, 200L, "dutyworkrole", 7001L}, {5302L, 5000L, 200L, "dutyworkrole", 7003L},
            {5303L, 5000L, 200L, "job", 8001L}, {5304L, 5000L, 200L, "laborreltype", 9001L},
            {5305L, 5000L, 200L, "basicdata1", 9501L}, {5306L, 5000L, 100L, "basicdata1", 9502L},
            {5307L, 5000L, 300L, "dutyworkrole", 7004L}, {5308L, 5000L, 200L, "basicdata1", 9503L},
            {5341L, 5006L, 200L, "job", 8001L}, {5342L, 5006L, 200L, "job", 8002L}};
        for (Object[] m : multi) {
            put("haos_muldimendetail", "id", m[0], "staff", m[1], "useorg", m[2], (String) m[3], m[4],
                "controlstrategy", "1", "monthstaff1", 2);
        }
        // A fresh service per test, created after the store is seeded.
        service = new StaffExternalServiceImpl();
    }

    /**
     * Only 5000 carries all four dimensions; every other header carries just [1020].
     */
    private static void staff(Long id, String enable, int year, Long cycle, Long project, Long org) {
        put("haos_staff", "id", id, "number", "BZ" + id, "name", "编制" + id, "org", org, "year", year + "-01-01",
            "staffcycle", cycle, "staffproject", project, "enable", enable, "staffcontrolstrategy", "1",
            "staffdimension", JSON.parseArray(id == 5000L ? DIMS : "[1020]"));
    }

    /**
     * Turns single quotes into double quotes so test JSON needs no escaping; a value can therefore
     * never contain an apostrophe.
     */
    private static StaffBo bo(String json) {
        return JSON.parseObject(json.replace('\'', '"'), StaffBo.class);
    }

    private static List<Long> keys(List<StaffMultiDimensionBo> bos) {
        return bos.stream().map(StaffMultiDimensionBo::getKeyFieldId).sorted().collect(Collectors.toList());
    }

    /**
     * Returns "" on success. On failure the message joins every error in order, ending each with
     * "；".
     */
    private String validate(String json) {
        HRMServiceResult result = service.validateStaff(bo(json));
        return result.isSuccess() ? "" : result.getMessage();
    }

    /**
     * Keys use orgs by adminOrgBoId. toMap would throw if two entries shared an org.
     */
    private Map<Long, StaffUseOrgBo> query(long staffId) {
        HRMServiceResult result = service.queryStaffById(staffId);
        assertTrue(result.isSuccess());
        return ((StaffBo) result.getData()).getUseOrgEntryBoList().stream()
            .collect(Collectors.toMap(StaffUseOrgBo::getAdminOrgBoId, u -> u));
    }

    @Test
    public void queryStaffById() {
        // Org 400 appears though it has no use-org row, being 100's child. Disabled 500 and
        // out-of-tree 600 do not appear.
        Map<Long, StaffUseOrgBo> useOrgs = query(5000L);
        assertEquals(Arrays.asList(100L, 200L, 300L, 400L), useOrgs.keySet().stream().sorted().collect(Collectors.toList()));
        // parentEntryId is the entry id of the parent org's row: 200 maps to 5101 (org 100), 300
        // to 5102 (org 200), and 400 to 5101.
        assertEquals(Long.valueOf(5101L), useOrgs.get(200L).getParentEntryId());
        assertEquals(Long.valueOf(5102L), useOrgs.get(300L).getParentEntryId());
        assertEquals(Long.valueOf(5101L), useOrgs.get(400L).getParentEntryId());
        assertTrue(useOrgs.get(100L).getHasSub() && useOrgs.get(200L).getHasSub() && !useOrgs.get(300L).getHasSub());
        // Taken from duty-org row 5201's staffcount of 20.
        assertEquals(Integer.valueOf(20), useOrgs.get(100L).getYearStaffNumWithSub());
        StaffUseOrgBo rd = useOrgs.get(200L);
        // 7002 尚未纳入编制而补充，停用的岗位 7003 与停用的基础资料 9503 不显示
        assertEquals(Arrays.asList(7001L, 7002L), keys(rd.getPositionDimensionBoList()));
        // The supplemented 7002 is expected second, with org 200's strategy "3" instead of the "1"
        // stored on 7001's row.
        assertEquals("3", rd.getPositionDimensionBoList().get(1).getStaffControlStrategy());
        assertEquals(Arrays.asList(8001L), keys(rd.getJobDimensionBoList()));
        assertEquals(Arrays.asList(9001L), keys(rd.getLaborDimensionBoList()));
        assertEquals(Arrays.asList(9501L), keys(rd.getMultiDimensionMap().get(1040L)));
        // 没有使用组织信息的组织沿用编制表头
        assertEquals(JSON.parseArray(DIMS, Long.class), useOrgs.get(400L).getStaffDimensionIdList());
        // The third staff-level message, "不允许查询禁用的编制信息", comes from disabled staff 5001.
        assertEquals("staffid填写有误，没有此编制信息；", service.queryStaffById(9999L).getMessage());
        assertEquals("不允许查询禁用的编制信息；", service.queryStaffById(5001L).getMessage());
    }

    @Test
    public void validateStaffStoresNothing() {
        // A request that passes every rule; the check after it shows validation writes nothing.
        assertEquals("", validate("{'staffId':5000,'name':'新名','staffDimensionIdList':" + DIMS + ",'useOrgEntryBoList':"
            + "[{'adminOrgBoId':200,'staffDimensionIdList':" + DIMS + ",'monthStaff12':9}]}"));
        assertTrue(Store.get().writtenRows().isEmpty());
    }

    @Test
    public void saveStaff() {
        // Org 100 sends month 12 as -1 and reads back null. Org 200 sets month 12 to 8, position
        // 7001 to 3, and jobs 8002 (new) and 8001. Org 300 switches to strategy "4" with only
        // dimension 1010, and its position list is expected to come back empty.
        HRMServiceResult result = service.saveStaff(bo("{'staffId':5000,'staffDimensionIdList':" + DIMS
            + ",'useOrgEntryBoList':[{'adminOrgBoId':100,'monthStaff12':-1,'staffDimensionIdList':" + DIMS + "},"
            + "{'adminOrgBoId':200,'monthStaff12':8,'staffDimensionIdList':" + DIMS + ",'positionDimensionBoList':"
            + "[{'keyFieldId':7001,'monthStaff12':3}],'jobDimensionBoList':[{'keyFieldId':8002,'dimensionId':1020,"
            + "'adminOrgBoId':200,'monthStaff12':1},{'keyFieldId':8001,'dimensionId':1020,'monthStaff12':2}]},"
            + "{'adminOrgBoId':300,'staffControlStrategy':'4','staffDimensionIdList':[1010]}]}"));
        // The message is passed so a failing save shows its reason.
        assertTrue(result.getMessage(), result.isSuccess());
        Map<Long, StaffUseOrgBo> useOrgs = query(5000L);
        assertNull(useOrgs.get(100L).getMonthStaff12());
        StaffUseOrgBo rd = useOrgs.get(200L);
        assertEquals(Integer.valueOf(8), rd.getMonthStaff12());
        assertEquals(Integer.valueOf(3), rd.getPositionDimensionBoList().get(0).getMonthStaff12());
        assertEquals(Arrays.asList(8001L, 8002L), keys(rd.getJobDimensionBoList()));
        // 两个使用组织的同一其它维度都保留
        assertEquals(Arrays.asList(9501L), keys(rd.getMultiDimensionMap().get(1040L)));
        assertEquals(Arrays.asList(9502L), keys(useOrgs.get(100L).getMultiDimensionMap().get(1040L)));
        assertEquals("4", useOrgs.get(300L).getStaffControlStrategy());
        assertTrue(useOrgs.get(300L).getPositionDimensionBoList().isEmpty());
        // 下级编制数汇总到直接上级
        Map<Long, Integer> withSub = Store.get().query("haos_useorgdetail", new QFilter("staff", "=", 5000L)).stream()
            .filter(d -> d.get("staffnumwithsub") != null)
            .collect(Collectors.toMap(d -> d.getLong("useorgbo"), d -> d.getInt("staffnumwithsub")));
        // Each org's total is the sum of its direct children's month-12 counts: 100 gets 8 from
        // 200 (400 has no row), and 200 gets 3 from 300's unchanged value. Childless 300 has none.
        assertEquals("{100=8, 200=3}", withSub.toString());
        assertTrue(Store.get().load("haos_staff", 5000L).getDynamicObjectCollection("bentryentity").isEmpty());
        // 草稿编制可删除多维分录
        assertTrue(service.saveStaff(bo("{'staffId':5006,'staffDimensionIdList':[1020],'useOrgEntryBoList':"
            + "[{'adminOrgBoId':200,'staffDimensionIdList':[1020],'jobDimensionBoList':[{'keyFieldId':8002,"
            + "'adminOrgBoId':200,'changeType':'2'}]}]}")).isSuccess());
        // changeType "2" removed job 8002 from draft staff 5006, leaving 8001.
        assertEquals(Arrays.asList(8001L), keys(query(5006L).get(200L).getJobDimensionBoList()));
        // Removes the stored header's number directly in Store, so the next save trips the
        // required-field check on "编码".
        Store.get().table("haos_staff").get(5006L).remove("number");
        assertEquals("“编码”不能为空;", service.saveStaff(bo("{'staffId':5006}")).getMessage());
    }

    @Test
    public void countOnlyChangeKeepsDimensions() {
        StaffUseOrgBo before = query(5000L).get(200L);
        assertTrue(service.saveStaff(bo("{'staffId':5000,'useOrgEntryBoList':[{'adminOrgBoId':200,'monthStaff12':22}]}"))
            .isSuccess());
        StaffBo staff = (StaffBo) service.queryStaffById(5000L).getData();
        assertEquals(JSON.parseArray(DIMS, Long.class), staff.getStaffDimensionIdList());
        StaffUseOrgBo after = query(5000L).get(200L);
        assertEquals(Integer.valueOf(22), after.getMonthStaff12());
        assertEquals(before.getStaffDimensionIdList(), after.getStaffDimensionIdList());
        assertEquals(keys(before.getPositionDimensionBoList()), keys(after.getPositionDimensionBoList()));
        assertEquals(keys(before.getJobDimensionBoList()), keys(after.getJobDimensionBoList()));
        assertEquals(keys(before.getLaborDimensionBoList()), keys(after.getLaborDimensionBoList()));
        assertEquals(keys(before.getMultiDimensionMap().get(1040L)), keys(after.getMultiDimensionMap().get(1040L)));
    }

    @Test
    public void validateRules() {
        // With no staffId and empty entries, every missing id is reported and the messages are
        // joined in order.
        assertEquals("staffid 未填写；存在使用组织adminOrgBoId未填写；存在岗位分录keyFieldId未填写；存在职位分录keyFieldId未填写；"
            + "存在用工关系类型分录keyFieldId未填写；", validate("{'useOrgEntryBoList':[{'positionDimensionBoList':[{}],"
            + "'jobDimensionBoList':[{}],'laborDimensionBoList':[{}]}]}"));
        assertEquals("staffid填写有误，没有此编制信息；", validate("{'staffId':9999}"));
        // 600 is not among 5000's orgs, and 7009 and 8003 are unknown. 8004 with changeType "0" is
        // not reported, though it is just as unknown.
        assertEquals("编制信息内不存在adminOrgBoId为[600]的组织；编制信息内不存在keyfieldId为[7009]的岗位；"
            + "编制信息内不存在keyfieldId为[8003]的职位；", validate("{'staffId':5000,'useOrgEntryBoList':[{'adminOrgBoId':600},"
            + "{'adminOrgBoId':200,'positionDimensionBoList':[{'keyFieldId':7009}],'jobDimensionBoList':"
            + "[{'keyFieldId':8003,'changeType':'1'},{'keyFieldId':8004,'changeType':'0'}]}]}"));
        // Every value differs from 5000's header (number BZ5000, org 100, project 10, cycle 1020,
        // current year), giving one combined message.
        assertEquals("“编码、主管责任、控编规则、编制年份、填报期间”不允许修改；", validate("{'staffId':5000,'number':'X',"
            + "'orgId':200,'staffProjectId':11,'year':'2000-01-01','staffCycleId':1010}"));
        // Expected errors: header strategy "4" and dimension 1999 out of range; org 100's strategy
        // "5" and month count 100000001 over the [0, 100000000] range; org 200's elastic mode "9",
        // yearly count over the range and position strategy "4"; and org 400's strategy "3"
        // without elastic mode and count.
        assertEquals("基本信息中控编方式填写的值超出可填范围；不能填写可填范围外的编制维度；使用组织中的控编方式填写的值超出可填范围；"
            + "编制数范围为[0, 100000000],请修改；不能填写可填范围外的弹性方式；编制数范围为[0, 100000000],请修改；"
            + "多维分录中的控编方式填写的值超出可填范围；控编方式为弹性方式时，弹性方式和弹性额度必填；",
            validate("{'staffId':5000,'staffControlStrategy':'4','staffDimensionIdList':[1999],'useOrgEntryBoList':["
                + "{'adminOrgBoId':100,'staffControlStrategy':'5','monthStaff12':100000001},{'adminOrgBoId':200,"
                + "'staffControlStrategy':'3','staffElasticControl':'9','staffElasticCount':1,'yearStaff':100000001,"
                + "'positionDimensionBoList':[{'keyFieldId':7001,'staffControlStrategy':'4'}]},"
                + "{'adminOrgBoId':400,'staffControlStrategy':'3'}]}"));
        // Staff 5000 is enabled, so deleting a multi-dimension entry is refused.
        assertEquals("已启用的编制信息不允许删除多维分录；", validate("{'staffId':5000,'useOrgEntryBoList':[{'adminOrgBoId':200,"
            + "'jobDimensionBoList':[{'keyFieldId':8001,'adminOrgBoId':200,'changeType':'2'}]}]}"));
        // 5004 is in project 11, where both dimensions and control mode are unified.
        assertEquals("统一编制维度，不允许修改编制维度；统一控编方式时，不允许修改控编方式；", validate("{'staffId':5004,"
            + "'staffDimensionIdList':[1020],'useOrgEntryBoList':[{'adminOrgBoId':300,'staffDimensionIdList':[1010],"
            + "'staffControlStrategy':'2'}]}"));
        // 有下级的组织可修改年度编制总额，无下级的不可
        assertEquals("", validate("{'staffId':5000,'useOrgEntryBoList':[{'adminOrgBoId':100,'yearStaffNumWithSub':25}]}"));
        // Org 300 has no children in the tree, so the yearly total including subordinates may not
        // be set; org 100, which has children, may.
        assertEquals("当前组织没有下级，不允许修改年度编制总额；",
            validate("{'staffId':5000,'useOrgEntryBoList':[{'adminOrgBoId':300,'yearStaffNumWithSub':7}]}"));
        // 未传编制维度时不校验统一编制维度
        assertEquals("", validate("{'staffId':5004,'useOrgEntryBoList':[{'adminOrgBoId':300,'monthStaff12':5}]}"));
    }

    @Test
    public void pastYearAndMonthCountsNeedTheParameter() {
        String pastYear = "{'staffId':5002,'useOrgEntryBoList':[{'adminOrgBoId':300,'yearStaff':9}]}";
        // 过往年份的12月也不可修改
        String pastMonth = "{'staffId':5003,'useOrgEntryBoList':[{'adminOrgBoId':300,'monthStaff12':9}]}";
        // Staff 5002's yearly count of 6 may not become 9.
        assertEquals("不能修改过往年份编制数；", validate(pastYear));
        // Staff 5003's month 12 may not go from 4 to 9, although it is the last month of a past
        // year.
        assertEquals("不能修改过往月份编制数；", validate(pastMonth));
        // Turns 9 into 4, the stored value, so nothing changes and validation passes.
        assertEquals("", validate(pastMonth.replace("9}", "4}")));
        // 多维分录未带组织id时按所在使用组织比较，未改的过往月份编制数可以传入
        put("haos_muldimendetail", "id", 5321L, "staff", 5003L, "useorg", 300L, "job", 8001L, "monthstaff1", 2);
        // The job entry sends monthStaff1 = 2, equal to row 5321's value, so it counts as
        // unchanged.
        assertEquals("", validate("{'staffId':5003,'useOrgEntryBoList':[{'adminOrgBoId':300,'jobDimensionBoList':"
            + "[{'keyFieldId':8001,'monthStaff1':2}]}]}"));
        // Setting staffpastmonthmodify to "true" for org 300 lets both past-year and past-month
        // changes pass.
        put("bos_sysparameter", "id", 1L, "org", 300L, "key", "staffpastmonthmodify", "value", "true");
        assertEquals("", validate(pastYear));
        assertEquals("", validate(pastMonth));
    }
}
