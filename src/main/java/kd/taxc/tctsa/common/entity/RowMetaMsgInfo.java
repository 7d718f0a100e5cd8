package kd.taxc.tctsa.common.entity;

import kd.bos.algo.DataType;

public class RowMetaMsgInfo {
    private final String fieldId;
    private final String queryFiled;
    private final DataType dataType;

    public RowMetaMsgInfo(String fieldId, String queryFiled, DataType dataType) {
        this.fieldId = fieldId;
        this.queryFiled = queryFiled;
        this.dataType = dataType;
    }

    public String getFieldId() {
        return fieldId;
    }

    public String getQueryFiled() {
        return queryFiled;
    }

    public DataType getDataType() {
        return dataType;
    }
}
