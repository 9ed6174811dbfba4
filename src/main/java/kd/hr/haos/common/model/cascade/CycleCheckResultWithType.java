/*
 * Extends the immutable cycle result with the relation type id it was checked for, also fixed at
 * construction.
 */
package kd.hr.haos.common.model.cascade;

/**
 * 按协作关系类型的成环校验结果
 */
public class CycleCheckResultWithType extends CycleCheckResult {
    private final long relTypeId;

    public CycleCheckResultWithType(long startBo, boolean cycled, long relTypeId) {
        super(startBo, cycled);
        this.relTypeId = relTypeId;
    }

    public long getRelTypeId() {
        return relTypeId;
    }
}
