/*
 * Four period codes, "1" to "4", each paired with a localized card name, with lookups in both
 * directions.
 */
package kd.taxc.tctsa.common.enums;

import kd.bos.dataentity.resource.ResManager;

public enum PeriodEnum {
    /**
     * Each name is loaded through ResManager once, when the enum class initializes, not on each
     * lookup.
     */
    MONTH("1", ResManager.loadKDString("月度", "PeriodEnum_0", "taxc-tctsa-common")),
    SEASON("2", ResManager.loadKDString("季度", "PeriodEnum_1", "taxc-tctsa-common")),
    HALFYEAR("3", ResManager.loadKDString("半年度", "PeriodEnum_2", "taxc-tctsa-common")),
    YEAR("4", ResManager.loadKDString("年度", "PeriodEnum_3", "taxc-tctsa-common"));

    private final String period;
    private final String cardName;

    PeriodEnum(String period, String cardName) {
        this.period = period;
        this.cardName = cardName;
    }

    /**
     * An unknown code returns null.
     */
    public static String getCardNameByPeriod(String period) {
        for (PeriodEnum value : values()) {
            if (value.period.equals(period)) {
                return value.cardName;
            }
        }
        return null;
    }

    /**
     * Compares against the stored localized strings, so a name in a different language from the
     * one loaded at initialization returns null.
     */
    public static String getPeriodByCardName(String cardName) {
        for (PeriodEnum value : values()) {
            if (value.cardName.equals(cardName)) {
                return value.period;
            }
        }
        return null;
    }
}
