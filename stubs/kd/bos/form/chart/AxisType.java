// Stand-in for the host platform: axis kinds.
package kd.bos.form.chart;

public enum AxisType {
    category, value
}
