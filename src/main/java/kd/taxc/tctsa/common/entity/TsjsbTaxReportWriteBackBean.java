/*
 * Mutable bean for a tax report write-back. It holds period dates, business source, org, a tax
 * type stored as a String, id, bill status, data type, a status text and an sbbid. It is filled
 * through setters or one positional constructor.
 */
package kd.taxc.tctsa.common.entity;

import java.util.Date;

public class TsjsbTaxReportWriteBackBean {
    private Date skssqq;
    private Date skssqz;
    private String businesssource;
    private Long org;
    /**
     * taxtype is a String here, while TjsjhwsWriteBackBean and TjsjjtzjbWriteBackBean hold it as a
     * Long.
     */
    private String taxtype;
    private Long id;
    private String billStatus;
    private String datatype;
    private String tstatus;
    private Long sbbid;

    /**
     * All fields stay null until set.
     */
    public TsjsbTaxReportWriteBackBean() {
    }

    /**
     * Four String parameters in a row (billStatus, datatype, tstatus and, earlier, businesssource
     * and taxtype) can be swapped without a compile error, so callers must follow this order.
     */
    public TsjsbTaxReportWriteBackBean(Date skssqq, Date skssqz, String businesssource, Long org, String taxtype, Long id, String billStatus, String datatype, String tstatus, Long sbbid) {
        this.skssqq = skssqq;
        this.skssqz = skssqz;
        this.businesssource = businesssource;
        this.org = org;
        this.taxtype = taxtype;
        this.id = id;
        this.billStatus = billStatus;
        this.datatype = datatype;
        this.tstatus = tstatus;
        this.sbbid = sbbid;
    }

    public Date getSkssqq() {
        return skssqq;
    }

    public void setSkssqq(Date skssqq) {
        this.skssqq = skssqq;
    }

    public Date getSkssqz() {
        return skssqz;
    }

    public void setSkssqz(Date skssqz) {
        this.skssqz = skssqz;
    }

    public String getBusinesssource() {
        return businesssource;
    }

    public void setBusinesssource(String businesssource) {
        this.businesssource = businesssource;
    }

    public Long getOrg() {
        return org;
    }

    public void setOrg(Long org) {
        this.org = org;
    }

    public String getTaxtype() {
        return taxtype;
    }

    public void setTaxtype(String taxtype) {
        this.taxtype = taxtype;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getBillStatus() {
        return billStatus;
    }

    public void setBillStatus(String billStatus) {
        this.billStatus = billStatus;
    }

    public String getDatatype() {
        return datatype;
    }

    public void setDatatype(String datatype) {
        this.datatype = datatype;
    }

    public String getTstatus() {
        return tstatus;
    }

    public void setTstatus(String tstatus) {
        this.tstatus = tstatus;
    }

    public Long getSbbid() {
        return sbbid;
    }

    public void setSbbid(Long sbbid) {
        this.sbbid = sbbid;
    }
}
