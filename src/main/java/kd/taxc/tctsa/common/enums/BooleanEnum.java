/*
 * A single constant, YES, with code "1".
 */
package kd.taxc.tctsa.common.enums;

public enum BooleanEnum {
    YES("1");

    private final String code;

    BooleanEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
