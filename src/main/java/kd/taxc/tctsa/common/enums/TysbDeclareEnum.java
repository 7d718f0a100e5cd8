/*
 * Links each zspm code to a tax type id and a tax item id.
 */
package kd.taxc.tctsa.common.enums;

public enum TysbDeclareEnum {
    CSWHJSS("101090101", 6L, "1010901"),
    YHS("101110101", 8L, "1011101"),
    JYFFJ("302030100", 19L, "3020301"),
    DFJYFJ("302160100", 20L, "3021601");

    private final String zspm;
    private final Long taxType;
    private final String taxitemId;

    TysbDeclareEnum(String zspm, Long taxType, String taxitemId) {
        this.zspm = zspm;
        this.taxType = taxType;
        this.taxitemId = taxitemId;
    }

    /**
     * Exact match on zspm, so "101110101" gives 8; an unknown or null zspm gives null.
     */
    public static Long getTaxType(String zspm) {
        for (TysbDeclareEnum value : values()) {
            if (value.zspm.equals(zspm)) {
                return value.taxType;
            }
        }
        return null;
    }

    /**
     * Same scan as getTaxType but returns the tax item id, e.g. "302030100" gives "3020301"; null
     * when nothing matches.
     */
    public static String gettaxitemIdByzspm(String zspm) {
        for (TysbDeclareEnum value : values()) {
            if (value.zspm.equals(zspm)) {
                return value.taxitemId;
            }
        }
        return null;
    }
}
