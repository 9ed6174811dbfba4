/*
 * Immutable result pairing the start organization's id with the cycle flag; both values are fixed
 * at construction.
 */
package kd.hr.haos.common.model.cascade;

/**
 * 成环校验结果：从起点组织出发是否回到自身
 */
public class CycleCheckResult {
    private final long startBo;
    private final boolean cycled;

    public CycleCheckResult(long startBo, boolean cycled) {
        this.startBo = startBo;
        this.cycled = cycled;
    }

    public long getStartBo() {
        return startBo;
    }

    public boolean isCycled() {
        return cycled;
    }
}
