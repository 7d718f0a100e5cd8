// Stand-in for the base-tax module: declaration tables by template kind.
package kd.taxc.bdtaxr.common.enums;

public enum MultiTableEnum {
    TSD001("tpo_declare_main_tsd");

    private final String declareMainTable;

    MultiTableEnum(String declareMainTable) {
        this.declareMainTable = declareMainTable;
    }

    public String getDeclareMainTable() {
        return declareMainTable;
    }
}
