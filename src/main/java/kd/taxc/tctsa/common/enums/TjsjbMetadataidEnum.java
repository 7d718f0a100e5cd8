/*
 * Chooses the metadata id to read for a declaration type.
 */
package kd.taxc.tctsa.common.enums;

public enum TjsjbMetadataidEnum {
    CCXWS("ccxws", "tcret_ccxws_zb_hb"),
    TYSB("", "totf_sjfzsf_dtb");

    private static final String DEFAULT_METADATAID = "tcvat_nsrxx";

    private final String declType;
    private final String metadataId;

    TjsjbMetadataidEnum(String declType, String metadataId) {
        this.declType = declType;
        this.metadataId = metadataId;
    }

    /**
     * Only an exact declType match counts, so "ccxws" maps to tcret_ccxws_zb_hb while "ccxws_x"
     * does not; any type matching no constant, null included, falls back to DEFAULT_METADATAID.
     */
    public static String getMetaDataidByType(String taxTypeId, String declType) {
        for (TjsjbMetadataidEnum value : values()) {
            if (value.declType.equals(declType)) {
                return value.metadataId;
            }
        }
        return DEFAULT_METADATAID;
    }
}
