/*
 * Maps four pay-record tax type ids to their Chinese tax names.
 */
package kd.taxc.tctsa.common.enums;

public enum PayRecordTaxTypeEnum {
    ZZS("1", "增值税"),
    CSWHJSS("6", "城市维护建设税"),
    JYFFJ("19", "教育费附加"),
    DFJYFJ("20", "地方教育附加");

    private final String taxTypeId;
    private final String taxName;

    PayRecordTaxTypeEnum(String taxTypeId, String taxName) {
        this.taxTypeId = taxTypeId;
        this.taxName = taxName;
    }

    /**
     * Matching is exact. An unknown or null id returns null.
     */
    public static String getTaxNameByType(String taxTypeId) {
        for (PayRecordTaxTypeEnum value : values()) {
            if (value.taxTypeId.equals(taxTypeId)) {
                return value.taxName;
            }
        }
        return null;
    }
}
