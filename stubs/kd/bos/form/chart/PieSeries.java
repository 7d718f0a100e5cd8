// Stand-in for the host platform: a pie series.
package kd.bos.form.chart;

public class PieSeries extends Series {
    public PieSeries(String name) {
        super(name);
    }
}
