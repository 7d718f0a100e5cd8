/*
 * Supplies a filter that limits levytype to the two values in LEVY_TYPES; each call returns a new
 * QFilter.
 */
package kd.taxc.tctsa.common.helper;

import java.util.Arrays;
import java.util.List;

import kd.bos.orm.query.QFilter;

public class LevytypeHelper {

    private static final List<String> LEVY_TYPES = Arrays.asList("zxsb", "dkdj");

    public static QFilter getLevytype() {
        return new QFilter("levytype", "in", LEVY_TYPES);
    }
}
