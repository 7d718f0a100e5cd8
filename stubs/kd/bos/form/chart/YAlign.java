// Stand-in for the host platform: vertical alignment in a chart.
package kd.bos.form.chart;

public enum YAlign {
    top
}
