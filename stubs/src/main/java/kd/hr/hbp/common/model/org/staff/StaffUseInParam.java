// Stand-in for the HR base platform: a use of staff by a bill.
package kd.hr.hbp.common.model.org.staff;

import java.io.Serializable;

public class StaffUseInParam implements Serializable {
    private static final long serialVersionUID = 1L;

    private Long billId;

    public Long getBillId() {
        return billId;
    }

    public void setBillId(Long billId) {
        this.billId = billId;
    }
}
