/*
 * A single constant, CCXWS, for table type "ccxws". The lookup matches exactly and with case, and
 * returns null otherwise.
 */
package kd.taxc.tctsa.common.enums;

public enum TableTypeMapTemplateTypeEnum {
    CCXWS("ccxws");

    private final String tableType;

    TableTypeMapTemplateTypeEnum(String tableType) {
        this.tableType = tableType;
    }

    public static TableTypeMapTemplateTypeEnum getEnumByTableType(String tableType) {
        for (TableTypeMapTemplateTypeEnum value : values()) {
            if (value.tableType.equals(tableType)) {
                return value;
            }
        }
        return null;
    }
}
