// Stand-in for the host platform: filter comparison operators.
package kd.bos.orm.query;

public class QCP {
    public static final String equals = "=";
    public static final String large_equals = ">=";
    public static final String less_equals = "<=";
    public static final String in = "in";
}
