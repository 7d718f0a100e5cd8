/*
 * Mutable bean for org, type, period start and end, event and two amounts. It is filled through
 * the no-arg constructor and setters.
 */
package kd.taxc.tctsa.common.entity;

import java.math.BigDecimal;

public class LdtsWriteBackBean {
    private Long org;
    private String type;
    /**
     * The period bounds are stored as Strings here, while the other write-back beans use Date.
     */
    private String skssqq;
    private String skssqz;
    private String event;
    /**
     * Both amounts are null until set. There is no zero default.
     */
    private BigDecimal bqsqthzlldtse;
    private BigDecimal bqsqthclldtse;

    /**
     * Every field stays null until its setter is called.
     */
    public LdtsWriteBackBean() {
    }

    public Long getOrg() {
        return org;
    }

    public void setOrg(Long org) {
        this.org = org;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getSkssqq() {
        return skssqq;
    }

    public void setSkssqq(String skssqq) {
        this.skssqq = skssqq;
    }

    public String getSkssqz() {
        return skssqz;
    }

    public void setSkssqz(String skssqz) {
        this.skssqz = skssqz;
    }

    public String getEvent() {
        return event;
    }

    public void setEvent(String event) {
        this.event = event;
    }

    public BigDecimal getBqsqthzlldtse() {
        return bqsqthzlldtse;
    }

    public void setBqsqthzlldtse(BigDecimal bqsqthzlldtse) {
        this.bqsqthzlldtse = bqsqthzlldtse;
    }

    public BigDecimal getBqsqthclldtse() {
        return bqsqthclldtse;
    }

    public void setBqsqthclldtse(BigDecimal bqsqthclldtse) {
        this.bqsqthclldtse = bqsqthclldtse;
    }
}
