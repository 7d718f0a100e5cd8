// Stand-in for the host platform: a line series.
package kd.bos.form.chart;

public class LineSeries extends Series {
    public LineSeries(String name) {
        super(name);
    }

    public void setItemColor(String color) {
        setPropValue("itemColor", color);
    }
}
