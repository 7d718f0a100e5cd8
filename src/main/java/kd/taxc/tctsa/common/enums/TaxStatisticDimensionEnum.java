/*
 * Maps the statistic dimension codes "1" to "5" onto the column that each dimension's statistic
 * starts with. getEnumByCode scans the constants in order and returns null for a null or unknown
 * code; for example "3" yields AREA, whose first column is MANAGAREAS.
 */
package kd.taxc.tctsa.common.enums;

public enum TaxStatisticDimensionEnum {
    ORG("1", TaxStatisticColEnum.ORGID),
    TAXTYPE("2", TaxStatisticColEnum.TAXTYPE),
    AREA("3", TaxStatisticColEnum.MANAGAREAS),
    BIZSEGMENT("4", TaxStatisticColEnum.BIZSEGMENTNAME),
    INDUSTRY("5", TaxStatisticColEnum.INDUSTRYNAME);

    private final String code;
    private final TaxStatisticColEnum firstColEnum;

    TaxStatisticDimensionEnum(String code, TaxStatisticColEnum firstColEnum) {
        this.code = code;
        this.firstColEnum = firstColEnum;
    }

    public TaxStatisticColEnum getFirstColEnum() {
        return firstColEnum;
    }

    public static TaxStatisticDimensionEnum getEnumByCode(String code) {
        for (TaxStatisticDimensionEnum value : values()) {
            if (value.code.equals(code)) {
                return value;
            }
        }
        return null;
    }
}
