// Stand-in for the host platform: a chart series; its option map is reachable only through the non-public getValues.
package kd.bos.form.chart;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class Series {
    private final Map<String, Object> values = new LinkedHashMap<>();

    protected Series(String name) {
        values.put("name", name);
    }

    public String getName() {
        return (String) values.get("name");
    }

    public void setPropValue(String key, Object value) {
        values.put(key, value);
    }

    public void setData(Number[] data) {
        values.put("data", Arrays.asList(data));
    }

    public void setData(ItemValue[] data) {
        values.put("data", Arrays.stream(data).map(v -> {
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("name", v.name);
            item.put("value", v.value);
            item.put("color", v.color);
            return item;
        }).collect(Collectors.toList()));
    }

    public List<?> getData() {
        return (List<?>) values.get("data");
    }

    Map<String, Object> getValues() {
        return values;
    }
}
