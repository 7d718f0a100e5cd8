/*
 * Serializable holder that describes how a main table joins to one detail table. It records which
 * main-table field supplies the keys, which detail field matches them, and the select list and
 * filter for the detail query. PkMapper converts the collected key strings into the form the query
 * uses, and DetailMapper turns the returned rows into maps grouped by key. Instances are filled by
 * setters, by the seven-argument constructor or through builder().
 */
package kd.taxc.tctsa.formplugin.eventcenter.handle.join;

import java.io.Serializable;

import kd.bos.orm.query.QFilter;

public class JoinConfig implements Serializable {
    private String leftTable;

    private String leftTableField;

    private String rightTable;

    /**
     * Detail-table field used to group detail rows; the detail mappers in this document read it
     * through getPkField when grouping.
     */
    private String pkField;

    /**
     * Comma-separated select list for the detail query, for example "entryid,cellnumber,value".
     */
    private String rightTableField;

    private QFilter rightTableFilter;
    private PkMapper pkMapper;
    private DetailMapper detailMap;

    public String getLeftTable() {
        return leftTable;
    }

    public void setLeftTable(String leftTable) {
        this.leftTable = leftTable;
    }

    public String getLeftTableField() {
        return leftTableField;
    }

    public void setLeftTableField(String leftTableField) {
        this.leftTableField = leftTableField;
    }

    public String getRightTable() {
        return rightTable;
    }

    public void setRightTable(String rightTable) {
        this.rightTable = rightTable;
    }

    public String getRightTableField() {
        return rightTableField;
    }

    public void setRightTableField(String rightTableField) {
        this.rightTableField = rightTableField;
    }

    public QFilter getRightTableFilter() {
        return rightTableFilter;
    }

    public void setRightTableFilter(QFilter rightTableFilter) {
        this.rightTableFilter = rightTableFilter;
    }

    public PkMapper getPkMapper() {
        return pkMapper;
    }

    public void setPkMapper(PkMapper pkMapper) {
        this.pkMapper = pkMapper;
    }

    public String getPkField() {
        return pkField;
    }

    public void setPkField(String pkField) {
        this.pkField = pkField;
    }

    public DetailMapper getDetailMap() {
        return detailMap;
    }

    public void setDetailMap(DetailMapper detailMap) {
        this.detailMap = detailMap;
    }

    public JoinConfig() {
    }

    /**
     * Sets every field except detailMap, so callers of this constructor must call setDetailMap
     * afterwards, as both configs in DkdjV2WriteBackServiceImpl do.
     */
    public JoinConfig(String leftTable, String leftTableField, String rightTable, String pkField, String rightTableField, QFilter rightTableFilter, PkMapper pkMapper) {
        this.leftTable = leftTable;
        this.leftTableField = leftTableField;
        this.rightTable = rightTable;
        this.pkField = pkField;
        this.rightTableField = rightTableField;
        this.rightTableFilter = rightTableFilter;
        this.pkMapper = pkMapper;
    }

    public static JoinConfigBuilder builder() {
        return new JoinConfigBuilder();
    }
}
