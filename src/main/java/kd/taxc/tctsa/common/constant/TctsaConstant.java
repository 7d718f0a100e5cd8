/*
 * Shared constants: a date pattern, four workflow operation keys and eight hex chart colors.
 */
package kd.taxc.tctsa.common.constant;

import java.util.Arrays;
import java.util.List;

public class TctsaConstant {

    public static final String FORMAT = "yyyy-MM-dd";

    public static final List<String> WORKFLOW_KEYS = Arrays.asList("submit", "unsubmit", "audit", "unaudit");

    private static final List<String> COLORS = Arrays.asList("#276FF5", "#40A9FF", "#36CFC9", "#73D13D",
            "#FFC53D", "#FF9C6E", "#FF7875", "#9254DE");

    /**
     * Returns the shared list itself. Because it comes from Arrays.asList, add or remove throws,
     * but set would change it for every caller.
     */
    public static List<String> getColors() {
        return COLORS;
    }
}
