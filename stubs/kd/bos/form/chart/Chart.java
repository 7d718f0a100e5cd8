// Stand-in for the host platform: a chart control; refresh prints its categories and series data.
package kd.bos.form.chart;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.form.control.Control;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public abstract class Chart extends Control {
    protected final List<Axis> xAxes = new ArrayList<>();
    protected final List<Axis> yAxes = new ArrayList<>();
    protected final List<Series> series = new ArrayList<>();

    public Axis createXAxis(String name, AxisType type) {
        Axis axis = new Axis(name, type);
        xAxes.add(axis);
        return axis;
    }

    public Axis createYAxis(String name, AxisType type) {
        Axis axis = new Axis(name, type);
        yAxes.add(axis);
        return axis;
    }

    public LineSeries createLineSeries(String name) {
        return add(new LineSeries(name));
    }

    protected <T extends Series> T add(T s) {
        series.add(s);
        return s;
    }

    public void clearData() {
        xAxes.clear();
        yAxes.clear();
        series.clear();
    }

    public void refresh() {
        Map<String, Object> data = new LinkedHashMap<>();
        List<Axis> axes = new ArrayList<>(xAxes);
        axes.addAll(yAxes);
        for (Axis axis : axes) {
            if (axis.getCategorys() != null) {
                data.put("categories", axis.getCategorys());
            }
        }
        for (Axis axis : yAxes) {
            data.put("yAxis", axis.getName());
        }
        List<Map<String, Object>> list = new ArrayList<>();
        for (Series s : series) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("name", s.getName());
            m.put("type", s.getClass().getSimpleName());
            m.put("data", s.getData());
            list.add(m);
        }
        data.put("series", list);
        effect("chart", data);
    }

    /**
     * These setters have empty bodies, so the name, legend, tooltip, title alignment and margin
     * settings are dropped in this stub and never reach refresh's output, unlike the platform
     * chart, which applies them to what it draws.
     */
    public void setName(LocaleString name) {
    }

    public void setShowLegend(boolean show) {
    }

    public void setShowTooltip(boolean show) {
    }

    public void setLegendVertical(boolean vertical) {
    }

    public void setLegendAlign(XAlign x, YAlign y) {
    }

    public void setTitleAlign(XAlign x, YAlign y) {
    }

    public void setMargin(Position position, String value) {
    }

    public void setLegendPropValue(String key, Object value) {
    }
}
