// Stand-in for the HR base platform: the answers of staff occupancy queries, one per query.
package kd.hr.hbp.common.model.org.staff;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class StaffQueryOutParamMap implements Serializable {
    private static final long serialVersionUID = 1L;

    private final Map<StaffQueryInParam, Map<String, Object>> outParamMap = new LinkedHashMap<>();

    public void put(StaffQueryInParam inParam, Map<String, Object> outParam) {
        outParamMap.put(inParam, outParam);
    }

    public Map<String, Object> get(StaffQueryInParam inParam) {
        return outParamMap.get(inParam);
    }

    /** Each query with its answer ({"inParam", "outParam"}), in the order of the queries. */
    public List<Map<String, Object>> getOutParams() {
        return outParamMap.entrySet().stream().map(entry -> {
            Map<String, Object> pair = new LinkedHashMap<>();
            pair.put("inParam", entry.getKey());
            pair.put("outParam", entry.getValue());
            return pair;
        }).collect(Collectors.toList());
    }
}
