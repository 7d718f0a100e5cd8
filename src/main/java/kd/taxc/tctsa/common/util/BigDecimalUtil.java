/*
 * Arithmetic on loosely typed values, where null or blank text counts as zero.
 */
package kd.taxc.tctsa.common.util;

import java.math.BigDecimal;

public class BigDecimalUtil {

    public static BigDecimal toBigDecimal(Object obj) {
        if (obj == null || obj.toString().trim().isEmpty()) {
            return BigDecimal.ZERO;
        }
        if (obj instanceof BigDecimal) {
            return (BigDecimal) obj;
        }
        // Other values go through their trimmed string, so " 3.5 " gives 3.5 and non-numeric text
        // throws NumberFormatException.
        return new BigDecimal(obj.toString().trim());
    }

    public static BigDecimal addObject(Object a, Object b) {
        return toBigDecimal(a).add(toBigDecimal(b));
    }

    public static BigDecimal subtractObject(Object a, Object b) {
        return toBigDecimal(a).subtract(toBigDecimal(b));
    }

    public static BigDecimal divideObject(Object a, Object b, int scale) {
        return divideObject(a, b, scale, BigDecimal.ROUND_HALF_UP);
    }

    /**
     * A zero divisor, null or blank included, yields null instead of throwing; "10" by "3" at
     * scale 2 gives 3.33 with HALF_UP.
     */
    public static BigDecimal divideObject(Object a, Object b, int scale, int roundingMode) {
        BigDecimal divisor = toBigDecimal(b);
        if (divisor.signum() == 0) {
            return null;
        }
        return toBigDecimal(a).divide(divisor, scale, roundingMode);
    }
}
