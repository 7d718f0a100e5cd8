/*
 * Chooses a metadata id from a tax type id given as a string.
 */
package kd.taxc.tctsa.common.enums;

public enum TjsjjtMetadataidEnum {
    ZZS("1", "tcvat_accrual_draft"),
    QYSDS("3", "tccit_accrual_draft");

    private static final String DEFAULT_METADATAID = "gtcp_normal_jt_list";

    private final String taxTypeId;
    private final String metadataId;

    TjsjjtMetadataidEnum(String taxTypeId, String metadataId) {
        this.taxTypeId = taxTypeId;
        this.metadataId = metadataId;
    }

    /**
     * Exact match only: "1" gives tcvat_accrual_draft and "3" gives tccit_accrual_draft, while
     * every other id, and null, gets DEFAULT_METADATAID.
     */
    public static String getMetaDataidByType(String taxTypeId) {
        for (TjsjjtMetadataidEnum value : values()) {
            if (value.taxTypeId.equals(taxTypeId)) {
                return value.metadataId;
            }
        }
        return DEFAULT_METADATAID;
    }
}
