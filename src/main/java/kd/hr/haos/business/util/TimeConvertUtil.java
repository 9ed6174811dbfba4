/*
 * Thin wrapper returning HRDateTimeUtils.getNowDate(), the same source StaffOccupyServiceImpl uses
 * when a query date is absent.
 */
package kd.hr.haos.business.util;

import java.util.Date;

import kd.hr.hbp.common.util.HRDateTimeUtils;

/**
 * 时间转换工具
 */
public class TimeConvertUtil {
    /**
     * 今天 00:00
     */
    public static Date getNowDate() {
        return HRDateTimeUtils.getNowDate();
    }
}
