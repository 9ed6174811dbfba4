/*
 * Builds stored numbers from shown ones; for example, prefix "AB" and number "01" give "AB_01",
 * and no prefix gives "01".
 */
package kd.hr.haos.business.domain.repository.customstruct;

import kd.hr.hbp.common.util.HRStringUtils;

/**
 * 自定义架构工具
 */
public class CustomStructHelper {

    /**
     * 展示编码转为实际存储的编码：前缀_编码，无前缀时编码不变
     */
    public static String showNumberToRealNumber(String number, String prefix) {
        return HRStringUtils.isEmpty(prefix) ? number : prefix + "_" + number;
    }
}
