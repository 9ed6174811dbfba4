/*
 * Tests the static checks of ParamCheckUtils. They take rows as maps of field to value and return
 * a CheckResult with a success flag and messages per key; the batch-wide checks put their single
 * message under key "0". setUp resets the Store and adds one struct project and two admin org
 * details, which the existence checks read. One must-input case runs through HostRunner to show
 * the serialised result, and the rest call the methods directly.
 */
package kd.hr.haos.mservice.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

import com.alibaba.fastjson.JSON;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.HostRunner;
import kd.bos.host.Store;
import kd.bos.orm.query.QFilter;
import kd.hr.haos.common.model.prj.CheckResult;
import kd.hr.haos.common.util.CheckChainUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class ParamCheckUtilsTest {

    /**
     * Builds a row from key/value pairs. Null values are kept, which the union check test relies
     * on.
     */
    private static Map<String, Object> row(Object... kv) {
        Map<String, Object> row = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            row.put((String) kv[i], kv[i + 1]);
        }
        return row;
    }

    @Before
    public void setUp() {
        Store.reset();
        Store.get().put("haos_structproject", row("id", 2001L, "number", "SP01", "name", "架构一"));
        Store.get().put("haos_adminorgdetail", row("id", 11L, "boid", 11L, "number", "A"));
        Store.get().put("haos_adminorgdetail", row("id", 13L, "boid", 13L, "number", "C"));
    }

    @Test
    public void mustInputCheckFromRunnerKeysMissingFieldsByRowIndex() {
        List<String> lines = new HostRunner().run(JSON.parseObject("{\"calls\": [{\"service\": \"kd.hr.haos.mservice.util.ParamCheckUtils\","
                + " \"method\": \"mustInputCheck\", \"args\": [[{\"boid\": 1, \"name\": \"\"}, {\"boid\": 2}], [\"name\"]]}]}"));
        // Only the row with boid 1 is reported, under key "1".
        assertEquals("{\"method\":\"mustInputCheck\",\"result\":{\"keyVsMsg\":{\"1\":[\"name未填写\"]},\"success\":false}}", lines.get(0));
        assertTrue(ParamCheckUtils.mustInputCheck(Collections.singletonList(row("boid", 1L)), Collections.singleton("boid")).isSuccess());
    }

    @Test
    public void keyDuplicatedAndUnionValueChecks() {
        // Long 5 and Integer 5 count as the same boid and are reported once as 5, while the text
        // "7" is a separate value.
        CheckResult<String> dup = ParamCheckUtils.keyDuplicatedCheck(Arrays.asList(row("boid", 5L), row("boid", "7"), row("boid", 5)), "boid");
        assertFalse(dup.isSuccess());
        assertEquals(Collections.singletonList("在本批次中存在重复“boid”：5。"), dup.getKeyVsMsg().get("0"));
        assertTrue(ParamCheckUtils.keyDuplicatedCheck(Arrays.asList(row("boid", 5L), row("boid", 6L)), "boid").isSuccess());

        // Null values are skipped, so two equal dates plus a null pass.
        assertTrue(ParamCheckUtils.unionValueCheck(Arrays.asList(row("bsed", "2024-01-01"), row("bsed", null), row("bsed", "2024-01-01")), "bsed").isSuccess());
        CheckResult<String> union = ParamCheckUtils.unionValueCheck(Arrays.asList(row("bsed", "2024-01-01"), row("bsed", "2024-01-02")), "bsed");
        assertEquals(Collections.singletonList("生效日期必须相同。"), union.getKeyVsMsg().get("0"));
    }

    @Test
    public void boidChecksUseTheCallersQuery() {
        // The checks do not query by themselves; they receive this function, which maps a set of
        // boids to the stored rows that carry them.
        Function<Set<Long>, DynamicObject[]> query = ids -> new HRBaseServiceHelper("haos_adminorgdetail")
                .queryOriginalArray("boid", new QFilter[] {new QFilter("boid", "in", ids)});
        List<Map<String, Object>> data = Arrays.asList(row("boid", 11L), row("boid", 12L), row("boid", 13L));

        CheckResult<String> exist = ParamCheckUtils.boidExistCheck(data, query);
        // 11 and 13 are stored and 12 is not, so one check lists [11, 13] and the other lists
        // [12].
        assertEquals(Collections.singletonList("在本批次中有已存在BOID：[11, 13]。"), exist.getKeyVsMsg().get("0"));
        CheckResult<String> notExist = ParamCheckUtils.boidNotExistCheck(data, query);
        assertEquals(Collections.singletonList("在本批次中有不存在BOID：[12]。"), notExist.getKeyVsMsg().get("0"));

        List<Map<String, Object>> fresh = Collections.singletonList(row("boid", 99L));
        assertTrue(ParamCheckUtils.boidExistCheck(fresh, query).isSuccess());
        assertTrue(ParamCheckUtils.boidNotExistCheck(Arrays.asList(row("boid", 11L), row("boid", 13L)), query).isSuccess());
        // 一个BOID查到多个版本时，按去重后的BOID比较
        Store.get().put("haos_adminorgdetail", row("id", 111L, "boid", 11L, "number", "A"));
        // Three rows now come back for the two requested boids, yet the check still passes.
        assertTrue(ParamCheckUtils.boidNotExistCheck(Arrays.asList(row("boid", 11L), row("boid", 13L)), query).isSuccess());
        assertEquals(Collections.singletonList("在本批次中有不存在BOID：[12]。"), ParamCheckUtils.boidNotExistCheck(
                Arrays.asList(row("boid", 11L), row("boid", 12L)), query).getKeyVsMsg().get("0"));
    }

    @Test
    public void structProjectChecks() {
        // An empty row has no structproject at all; 2002 is not stored, while 2001 is.
        assertEquals(Collections.singletonList("组织架构不能为空。"),
                ParamCheckUtils.getStructProjectExistCheck(row()).getKeyVsMsg().get("0"));
        assertEquals(Collections.singletonList("组织架构“2002”不存在。"),
                ParamCheckUtils.getStructProjectExistCheck(row("structproject", 2002L)).getKeyVsMsg().get("0"));
        assertTrue(ParamCheckUtils.getStructProjectExistCheck(row("structproject", 2001L)).isSuccess());

        // The preset ids are rejected whether given as Long, String or Integer, even though no
        // stored rows exist for them.
        for (Object preset : Arrays.asList(1010L, "1020", 1030)) {
            CheckResult<String> result = ParamCheckUtils.getStructProjectNonSysTypeCheck(row("structproject", preset));
            assertEquals(Collections.singletonList("组织架构不能选择预置的团队分类。"), result.getKeyVsMsg().get("0"));
        }
        assertTrue(ParamCheckUtils.getStructProjectNonSysTypeCheck(row("structproject", 2001L)).isSuccess());
    }

    @Test
    public void fastFailContextHoldsTheLastResult() {
        // After init, the context holds a passing result with no message map; compute then leaves
        // the failed result as the current one.
        CheckChainUtils.Context<CheckResult<String>> context = ParamCheckUtils.getFastFailCheckContext();
        context.init();
        assertTrue(context.get().isSuccess());
        assertNull(context.get().getKeyVsMsg());
        CheckResult<String> failed = ParamCheckUtils.mustInputCheck(Collections.singletonList(row()), new HashSet<>(Collections.singletonList("boid")));
        context.compute(failed);
        assertEquals(failed, context.get());
    }
}
