/*
 * Mutable bean for a write-back record. It holds period dates, business source, type, org, a
 * String tax type, id, bill status, data type, bill number, a BigDecimal payable amount, remark,
 * serial number and a metadata id. It is filled through setters or one 14-argument constructor.
 */
package kd.taxc.tctsa.common.entity;

import java.math.BigDecimal;
import java.util.Date;

public class TsjsbWriteBackBean {
    private Date skssqq;
    private Date skssqz;
    private String businesssource;
    private String type;
    private Long org;
    private String taxtype;
    private Long id;
    private String billStatus;
    private String datatype;
    private String billno;
    /**
     * The amount is null until set, with no zero default.
     */
    private BigDecimal ybtse;
    private String remark;
    private String serialno;
    /**
     * The property is named metaDataid (getMetaDataid and setMetaDataid), unlike metadataid in
     * TjsjjtzjbWriteBackBean. Code that maps by property name must use this spelling.
     */
    private String metaDataid;

    /**
     * All fields stay null until set.
     */
    public TsjsbWriteBackBean() {
    }

    /**
     * Ten of the parameters are Strings. Same-typed arguments swapped by mistake still compile, so
     * the order must match this list.
     */
    public TsjsbWriteBackBean(Date skssqq, Date skssqz, String businesssource, String type, Long org, String taxtype, Long id, String billStatus, String datatype, String billno, BigDecimal ybtse, String remark, String serialno, String metaDataid) {
        this.skssqq = skssqq;
        this.skssqz = skssqz;
        this.businesssource = businesssource;
        this.type = type;
        this.org = org;
        this.taxtype = taxtype;
        this.id = id;
        this.billStatus = billStatus;
        this.datatype = datatype;
        this.billno = billno;
        this.ybtse = ybtse;
        this.remark = remark;
        this.serialno = serialno;
        this.metaDataid = metaDataid;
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

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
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

    public String getBillno() {
        return billno;
    }

    public void setBillno(String billno) {
        this.billno = billno;
    }

    public BigDecimal getYbtse() {
        return ybtse;
    }

    public void setYbtse(BigDecimal ybtse) {
        this.ybtse = ybtse;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getSerialno() {
        return serialno;
    }

    public void setSerialno(String serialno) {
        this.serialno = serialno;
    }

    public String getMetaDataid() {
        return metaDataid;
    }

    public void setMetaDataid(String metaDataid) {
        this.metaDataid = metaDataid;
    }
}
