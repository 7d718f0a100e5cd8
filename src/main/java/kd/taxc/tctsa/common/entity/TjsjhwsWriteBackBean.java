/*
 * Mutable bean carrying a bill number, org, taxation system, tax type, tax area group, period
 * dates, business source, type, id, bill status and data type. It can be built empty and filled by
 * setters, or filled all at once through the full constructor.
 */
package kd.taxc.tctsa.common.entity;

import java.util.Date;

public class TjsjhwsWriteBackBean {
    private String billno;
    private Long org;
    /**
     * The Long wrappers allow null, which a primitive would turn into a NullPointerException on
     * unboxing.
     */
    private Long taxationsys;
    private Long taxtype;
    private Long taxareagroup;
    /**
     * The period start and end are Dates here, unlike the String bounds in LdtsWriteBackBean.
     */
    private Date skssqq;
    private Date skssqz;
    private String businesssource;
    private String type;
    private Long id;
    private String billStatus;
    private String datatype;

    /**
     * All fields stay null until set.
     */
    public TjsjhwsWriteBackBean() {
    }

    /**
     * Six of the parameters are Long and six are String. Swapping two of the same type still
     * compiles, so callers must keep this exact order.
     */
    public TjsjhwsWriteBackBean(String billno, Long org, Long taxationsys, Long taxtype, Long taxareagroup, Date skssqq, Date skssqz, String businesssource, String type, Long id, String billStatus, String datatype) {
        this.billno = billno;
        this.org = org;
        this.taxationsys = taxationsys;
        this.taxtype = taxtype;
        this.taxareagroup = taxareagroup;
        this.skssqq = skssqq;
        this.skssqz = skssqz;
        this.businesssource = businesssource;
        this.type = type;
        this.id = id;
        this.billStatus = billStatus;
        this.datatype = datatype;
    }

    public String getBillno() {
        return billno;
    }

    public void setBillno(String billno) {
        this.billno = billno;
    }

    public Long getOrg() {
        return org;
    }

    public void setOrg(Long org) {
        this.org = org;
    }

    public Long getTaxationsys() {
        return taxationsys;
    }

    public void setTaxationsys(Long taxationsys) {
        this.taxationsys = taxationsys;
    }

    public Long getTaxtype() {
        return taxtype;
    }

    public void setTaxtype(Long taxtype) {
        this.taxtype = taxtype;
    }

    public Long getTaxareagroup() {
        return taxareagroup;
    }

    public void setTaxareagroup(Long taxareagroup) {
        this.taxareagroup = taxareagroup;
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
}
