// Stand-in for the host platform: a data item of a chart series with its own name and colour.
package kd.bos.form.chart;

public class ItemValue {
    final String name;
    final Number value;
    final String color;

    public ItemValue(String name, Number value, String color) {
        this.name = name;
        this.value = value;
        this.color = color;
    }
}
