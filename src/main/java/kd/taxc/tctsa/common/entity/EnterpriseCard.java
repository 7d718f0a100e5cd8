/*
 * Value holder for a card's fill period, status text and start and end dates. Status is the only
 * field with a setter, so it is the only one that can change after construction.
 */
package kd.taxc.tctsa.common.entity;

import java.util.Date;

public class EnterpriseCard {
    private String fillperiod;
    private String tstatus;
    private Date rangeSq;
    private Date rangeSz;

    public EnterpriseCard(String fillperiod, String tstatus, Date rangeSq, Date rangeSz) {
        this.fillperiod = fillperiod;
        this.tstatus = tstatus;
        this.rangeSq = rangeSq;
        this.rangeSz = rangeSz;
    }

    public String getFillperiod() {
        return fillperiod;
    }

    public String getTstatus() {
        return tstatus;
    }

    public void setTstatus(String tstatus) {
        this.tstatus = tstatus;
    }

    public Date getRangeSq() {
        return rangeSq;
    }

    public Date getRangeSz() {
        return rangeSz;
    }
}
