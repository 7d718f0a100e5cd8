// Stand-in for the host platform: a bar chart.
package kd.bos.form.chart;

public class HistogramChart extends Chart {
    public BarSeries createSeries(String name) {
        return add(new BarSeries(name));
    }
}
