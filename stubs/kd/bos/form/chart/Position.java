// Stand-in for the host platform: positions in a chart.
package kd.bos.form.chart;

public enum Position {
    top, right, bottom, left, insideBottom
}
