/*
 * Thin wrappers over commons-lang StringUtils; emptiness here does not trim, so a blank string is
 * not empty.
 */
package kd.taxc.tctsa.common.util;

import org.apache.commons.lang3.StringUtils;

public class StringUtil {

    public static boolean isEmpty(String str) {
        return StringUtils.isEmpty(str);
    }

    public static boolean isNotEmpty(String str) {
        return StringUtils.isNotEmpty(str);
    }

    /**
     * A null string becomes "" first, so fillCharAtLeft(null, 3, '0') gives "000"; an input
     * already as long as length is returned unchanged.
     */
    public static String fillCharAtLeft(String str, int length, char c) {
        return StringUtils.leftPad(StringUtils.defaultString(str), length, c);
    }
}
