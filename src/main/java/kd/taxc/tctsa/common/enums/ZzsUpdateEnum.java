/*
 * Maps the update codes "1" to "4" to tax type ids held as strings.
 */
package kd.taxc.tctsa.common.enums;

public enum ZzsUpdateEnum {
    ZZS("1", "1"),
    CSWHJSS("2", "6"),
    JYFFJ("3", "19"),
    DFJYFJ("4", "20");

    private final String code;
    private final String taxType;

    ZzsUpdateEnum(String code, String taxType) {
        this.code = code;
        this.taxType = taxType;
    }

    /**
     * Exact match, so "2" gives "6"; a null or unknown code gives null.
     */
    public static String getTaxTypeByCode(String code) {
        for (ZzsUpdateEnum value : values()) {
            if (value.code.equals(code)) {
                return value.taxType;
            }
        }
        return null;
    }
}
