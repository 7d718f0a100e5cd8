/*
 * Empty class with no members.
 */
package kd.taxc.tctsa.common.constant;

public class TjsjbFieldConstant {
}
