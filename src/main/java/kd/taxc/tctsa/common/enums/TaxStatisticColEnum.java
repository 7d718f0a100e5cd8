/*
 * Defines 19 report columns, each with a field name and a DataType wrapped in a RowMetaMsgInfo.
 * createDynamicCol returns them in declaration order, except that one chosen column is moved to
 * the front.
 */
package kd.taxc.tctsa.common.enums;

import java.util.ArrayList;
import java.util.List;

import kd.bos.algo.DataType;
import kd.taxc.tctsa.common.entity.RowMetaMsgInfo;

public enum TaxStatisticColEnum {
    ORGID("orgid", DataType.StringType),
    TAXPAYER("taxpayer", DataType.StringType),
    TAXTYPE("taxtype", DataType.StringType),
    SKSSQZ("skssqz", DataType.StringType),
    TABLETYPE("tabletype", DataType.StringType),
    /**
     * The field id is "levytypecol", so lookups by field id must use that string, not the constant
     * name.
     */
    LEVYTYPE("levytypecol", DataType.StringType),
    APANAGE("apanage", DataType.StringType),
    TAXABLEINCOME("yssr", DataType.BigDecimalType),
    CURRENTPAY("bqybtse", DataType.BigDecimalType),
    YNSE("ynse", DataType.BigDecimalType),
    JMSE("jmse", DataType.BigDecimalType),
    FSL("fsl", DataType.StringType),
    DATASOUCE("datasouce", DataType.StringType),
    SBBID("sbbid", DataType.StringType),
    SBBNO("sbbno", DataType.StringType),
    MANAGAREAS("managareas", DataType.StringType),
    BIZSEGMENTNAME("bizsegmentname", DataType.StringType),
    INDUSTRYNAME("industryname", DataType.StringType),
    AREA("area", DataType.StringType);

    private final RowMetaMsgInfo rowMetaMsgInfo;

    TaxStatisticColEnum(String field, DataType dataType) {
        // The same string serves as both the field id and the query field.
        this.rowMetaMsgInfo = new RowMetaMsgInfo(field, field, dataType);
    }

    public RowMetaMsgInfo getRowMetaMsgInfo() {
        return rowMetaMsgInfo;
    }

    /**
     * Example: "taxtype" gives taxtype, orgid, taxpayer, skssqz and so on. An id that matches
     * nothing leaves the declaration order unchanged. The list is new on each call, but its
     * RowMetaMsgInfo objects are the shared ones held by the constants.
     */
    public static List<RowMetaMsgInfo> createDynamicCol(String firstFieldId) {
        List<RowMetaMsgInfo> cols = new ArrayList<>(values().length);
        for (TaxStatisticColEnum value : values()) {
            if (value.rowMetaMsgInfo.getFieldId().equals(firstFieldId)) {
                // Inserting at index 0 puts the match first whatever its position in the enum.
                cols.add(0, value.rowMetaMsgInfo);
            } else {
                cols.add(value.rowMetaMsgInfo);
            }
        }
        return cols;
    }
}
