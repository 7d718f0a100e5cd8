// Stand-in for the host platform: a chart axis.
package kd.bos.form.chart;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Axis {
    private final String name;
    private final AxisType type;
    private final Map<String, Object> props = new HashMap<>();
    private List<String> categorys;

    public Axis(String name, AxisType type) {
        this.name = name;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setPropValue(String key, Object value) {
        props.put(key, value);
    }

    public void setCategorys(List<String> categorys) {
        this.categorys = categorys;
    }

    public List<String> getCategorys() {
        return categorys;
    }
}
