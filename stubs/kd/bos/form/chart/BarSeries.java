// Stand-in for the host platform: a bar series.
package kd.bos.form.chart;

import java.util.List;

public class BarSeries extends Series {
    public BarSeries(String name) {
        super(name);
    }

    public void setBarWidth(String width) {
        setPropValue("barWidth", width);
    }

    public void setAnimationDuration(int duration) {
        setPropValue("animationDuration", duration);
    }

    public void setLabel(Label label) {
        setPropValue("label", label);
    }

    public void addFuncPath(List<String> path) {
        setPropValue("funcPath", path);
    }
}
