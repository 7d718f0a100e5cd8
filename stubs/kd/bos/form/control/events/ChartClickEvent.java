// Stand-in for the host platform: a click on a chart point or bar.
package kd.bos.form.control.events;

import java.util.EventObject;

public class ChartClickEvent extends EventObject {
    private final String name;
    private final String seriesName;

    public ChartClickEvent(Object source, String name, String seriesName) {
        super(source);
        this.name = name;
        this.seriesName = seriesName;
    }

    public String getName() {
        return name;
    }

    public String getSeriesName() {
        return seriesName;
    }
}
