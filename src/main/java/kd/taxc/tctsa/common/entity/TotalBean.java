/*
 * Named total made of a key, a display name, a BigDecimal amount and a list of record ids. It can
 * be built empty or all at once.
 */
package kd.taxc.tctsa.common.entity;

import java.math.BigDecimal;
import java.util.List;

public class TotalBean {
    private String key;
    private String name;
    private BigDecimal total;
    /**
     * The constructor and setter keep the given list reference, not a copy, so later changes by
     * the caller show through the bean.
     */
    private List<Long> pkids;

    public TotalBean() {
    }

    public TotalBean(String key, String name, BigDecimal total, List<Long> pkids) {
        this.key = key;
        this.name = name;
        // The total may be null when the no-arg constructor is used and no value is set.
        this.total = total;
        this.pkids = pkids;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public BigDecimal getTotal() {
        return total;
    }

    public void setTotal(BigDecimal total) {
        this.total = total;
    }

    public List<Long> getPkids() {
        return pkids;
    }

    public void setPkids(List<Long> pkids) {
        this.pkids = pkids;
    }
}
