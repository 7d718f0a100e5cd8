// Stand-in for the base-tax module: accrual constants.
package kd.taxc.bdtaxr.common.constant;

public class AccrualConstant {

    public static final Long TAXAREAGROUP_CHINA = 1708040530098667520L;
}
