// Stand-in for the host platform: horizontal alignment in a chart.
package kd.bos.form.chart;

public enum XAlign {
    left, right
}
