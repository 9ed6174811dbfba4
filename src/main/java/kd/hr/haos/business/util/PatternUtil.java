/*
 * Reports whether a name contains a separator character, so true means it holds one; the name must
 * not be null.
 */
package kd.hr.haos.business.util;

import java.util.regex.Pattern;

/**
 * 名称校验
 */
public class PatternUtil {
    private static final Pattern SEPARATOR = Pattern.compile("[!_/\\\\]");

    /**
     * 名称中含有特殊分隔符（! _ / \）时返回 true
     */
    public static boolean valideName(String name) {
        return SEPARATOR.matcher(name).find();
    }
}
