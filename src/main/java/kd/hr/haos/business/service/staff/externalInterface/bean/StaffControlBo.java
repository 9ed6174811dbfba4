/*
 * Adds the control strategy, elastic control mode and elastic count to the dimension id list
 * inherited from StaffDimensionBaseBo. It is the common parent of StaffBo and StaffCountBo, so
 * plan headers and every count-bearing entry share these settings.
 */
package kd.hr.haos.business.service.staff.externalInterface.bean;

/**
 * 控编方式、弹性方式、弹性额度
 */
public class StaffControlBo extends StaffDimensionBaseBo {
    private String staffControlStrategy;
    private String staffElasticControl;
    private Integer staffElasticCount;

    public String getStaffControlStrategy() {
        return staffControlStrategy;
    }

    public void setStaffControlStrategy(String staffControlStrategy) {
        this.staffControlStrategy = staffControlStrategy;
    }

    public String getStaffElasticControl() {
        return staffElasticControl;
    }

    public void setStaffElasticControl(String staffElasticControl) {
        this.staffElasticControl = staffElasticControl;
    }

    public Integer getStaffElasticCount() {
        return staffElasticCount;
    }

    public void setStaffElasticCount(Integer staffElasticCount) {
        this.staffElasticCount = staffElasticCount;
    }
}
