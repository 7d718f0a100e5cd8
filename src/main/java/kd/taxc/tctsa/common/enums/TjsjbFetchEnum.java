/*
 * Groups the fetch codes "1" to "4" with the declaration types and the tax type ids that each
 * fetch covers; both lookups match the code exactly.
 */
package kd.taxc.tctsa.common.enums;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public enum TjsjbFetchEnum {
    ZZS("1", new String[]{"zzsybnsr", "zzsxgmnsr", "zzsybnsr_ybhz", "zzsybnsr_fzjg", "zzsybnsr_zjg", "zzsyjskb", "fjsf"}, 1L, 6L, 19L, 20L),
    QYSDS("2", new String[]{"qysds_a", "qysds_b", "qysds_nd"}, 3L),
    CCXWS("3", new String[]{"ccxws", "yhs", "fcs", "tdzzs"}, 5L, 7L, 8L, 9L, 10L, 11L, 12L, 13L, 14L),
    XFS("4", new String[]{"xfs"}, 2L);

    private final String code;
    private final String[] declarationTypes;
    private final Long[] taxTypeIds;

    TjsjbFetchEnum(String code, String[] declarationTypes, Long... taxTypeIds) {
        this.code = code;
        this.declarationTypes = declarationTypes;
        this.taxTypeIds = taxTypeIds;
    }

    /**
     * An unknown or null code gives an empty array, never null; a match hands back the constant's
     * own array rather than a copy.
     */
    public static String[] getDeclarationType(String code) {
        for (TjsjbFetchEnum value : values()) {
            if (value.code.equals(code)) {
                return value.declarationTypes;
            }
        }
        return new String[0];
    }

    /**
     * Each call builds a new modifiable list, e.g. "2" gives [3]; an unknown code gives an empty
     * list.
     */
    public static List<Long> getTaxtypeidListByType(String code) {
        for (TjsjbFetchEnum value : values()) {
            if (value.code.equals(code)) {
                return new ArrayList<>(Arrays.asList(value.taxTypeIds));
            }
        }
        return new ArrayList<>();
    }
}
