/*
 * Holds one yearly count and twelve monthly counts on top of the control settings from
 * StaffControlBo. StaffUseOrgBo and StaffMultiDimensionBo extend it, so every use-organization and
 * dimension entry carries its own set of counts. The fields are boxed so the null and -1 markers
 * can be told apart from real numbers.
 */
package kd.hr.haos.business.service.staff.externalInterface.bean;

/**
 * 年度及各月编制数，null 表示未传入，-1 表示清空
 */
public class StaffCountBo extends StaffControlBo {
    /**
     * StaffOccupyServiceImpl reads the matching yearstaff detail field for plans on the yearly
     * cycle.
     */
    private Integer yearStaff;
    /**
     * monthStaffN is the count for month N, numbered 1 to 12 like the monthstaff1..monthstaff12
     * detail fields. StaffOccupyServiceImpl picks one of those fields by the query date's month
     * when a plan uses the monthly cycle.
     */
    private Integer monthStaff1;
    private Integer monthStaff2;
    private Integer monthStaff3;
    private Integer monthStaff4;
    private Integer monthStaff5;
    private Integer monthStaff6;
    private Integer monthStaff7;
    private Integer monthStaff8;
    private Integer monthStaff9;
    private Integer monthStaff10;
    private Integer monthStaff11;
    private Integer monthStaff12;

    public Integer getYearStaff() {
        return yearStaff;
    }

    /**
     * Setters store values unchecked: -1, other negatives and null all pass through, so whoever
     * reads them must apply the marker meanings.
     */
    public void setYearStaff(Integer yearStaff) {
        this.yearStaff = yearStaff;
    }

    public Integer getMonthStaff1() {
        return monthStaff1;
    }

    public void setMonthStaff1(Integer monthStaff1) {
        this.monthStaff1 = monthStaff1;
    }

    public Integer getMonthStaff2() {
        return monthStaff2;
    }

    public void setMonthStaff2(Integer monthStaff2) {
        this.monthStaff2 = monthStaff2;
    }

    public Integer getMonthStaff3() {
        return monthStaff3;
    }

    public void setMonthStaff3(Integer monthStaff3) {
        this.monthStaff3 = monthStaff3;
    }

    public Integer getMonthStaff4() {
        return monthStaff4;
    }

    public void setMonthStaff4(Integer monthStaff4) {
        this.monthStaff4 = monthStaff4;
    }

    public Integer getMonthStaff5() {
        return monthStaff5;
    }

    public void setMonthStaff5(Integer monthStaff5) {
        this.monthStaff5 = monthStaff5;
    }

    public Integer getMonthStaff6() {
        return monthStaff6;
    }

    public void setMonthStaff6(Integer monthStaff6) {
        this.monthStaff6 = monthStaff6;
    }

    public Integer getMonthStaff7() {
        return monthStaff7;
    }

    public void setMonthStaff7(Integer monthStaff7) {
        this.monthStaff7 = monthStaff7;
    }

    public Integer getMonthStaff8() {
        return monthStaff8;
    }

    public void setMonthStaff8(Integer monthStaff8) {
        this.monthStaff8 = monthStaff8;
    }

    public Integer getMonthStaff9() {
        return monthStaff9;
    }

    public void setMonthStaff9(Integer monthStaff9) {
        this.monthStaff9 = monthStaff9;
    }

    public Integer getMonthStaff10() {
        return monthStaff10;
    }

    public void setMonthStaff10(Integer monthStaff10) {
        this.monthStaff10 = monthStaff10;
    }

    public Integer getMonthStaff11() {
        return monthStaff11;
    }

    public void setMonthStaff11(Integer monthStaff11) {
        this.monthStaff11 = monthStaff11;
    }

    public Integer getMonthStaff12() {
        return monthStaff12;
    }

    public void setMonthStaff12(Integer monthStaff12) {
        this.monthStaff12 = monthStaff12;
    }
}
