/*
 * Immutable column description made of a field id, a query field name and an algo DataType.
 * TaxStatisticColEnum builds one per constant and passes the same string for both names.
 */
package kd.taxc.tctsa.common.entity;

import kd.bos.algo.DataType;

public class RowMetaMsgInfo {
    private final String fieldId;
    private final String queryField;
    private final DataType dataType;

    public RowMetaMsgInfo(String fieldId, String queryField, DataType dataType) {
        this.fieldId = fieldId;
        this.queryField = queryField;
        this.dataType = dataType;
    }

    public String getFieldId() {
        return fieldId;
    }

    public String getQueryField() {
        return queryField;
    }

    public DataType getDataType() {
        return dataType;
    }
}
