/*
 * Turns a declaration type into a tax type code by matching its prefix.
 */
package kd.taxc.tctsa.common.enums;

public enum TctsaTypeEnum {
    ZZS("zzs", "1"),
    FJSF("fjsf", "6"),
    XFS("xfs", "2"),
    QYSDS("qysds", "3"),
    ZYS("zys", "5"),
    FCS("fcs", "7"),
    YHS("yhs", "8"),
    TDZZS("tdzzs", "10"),
    CCS("ccs", "11"),
    QS("qs", "12"),
    GDZYS("gdzys", "13"),
    HJBHS("hjbhs", "14");

    private final String taxPre;
    private final String taxType;

    TctsaTypeEnum(String taxPre, String taxType) {
        this.taxPre = taxPre;
        this.taxType = taxType;
    }

    /**
     * The first constant in declaration order whose taxPre starts declType wins, e.g. "qysds_a"
     * gives "3"; a null declType or no matching prefix gives null.
     */
    public static String getTaxTypeByTaxPre(String declType) {
        for (TctsaTypeEnum value : values()) {
            if (declType != null && declType.startsWith(value.taxPre)) {
                return value.taxType;
            }
        }
        return null;
    }
}
