// Stand-in for the HR base platform: one staff occupancy query (use org, optional position, date).
package kd.hr.hbp.common.model.org.staff;

import java.io.Serializable;
import java.util.Date;
import java.util.Objects;

public class StaffQueryInParam implements Serializable {
    private static final long serialVersionUID = 1L;

    private Long useOrgId;
    private Long positionId;
    private Date queryDate;

    public Long getUseOrgId() {
        return useOrgId;
    }

    public void setUseOrgId(Long useOrgId) {
        this.useOrgId = useOrgId;
    }

    public Long getPositionId() {
        return positionId;
    }

    public void setPositionId(Long positionId) {
        this.positionId = positionId;
    }

    public Date getQueryDate() {
        return queryDate;
    }

    public void setQueryDate(Date queryDate) {
        this.queryDate = queryDate;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof StaffQueryInParam)) {
            return false;
        }
        StaffQueryInParam other = (StaffQueryInParam) o;
        return Objects.equals(useOrgId, other.useOrgId) && Objects.equals(positionId, other.positionId)
                && Objects.equals(queryDate, other.queryDate);
    }

    @Override
    public int hashCode() {
        return Objects.hash(useOrgId, positionId, queryDate);
    }
}
