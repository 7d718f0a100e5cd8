// Stand-in for the host platform: a line chart.
package kd.bos.form.chart;

public class PointLineChart extends Chart {
}
