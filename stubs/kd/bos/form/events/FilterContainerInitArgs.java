// Stand-in for the host platform: the filter container of a list is set up.
package kd.bos.form.events;

import kd.bos.filter.FilterColumn;

import java.util.List;

public class FilterContainerInitArgs {
    private final FilterContainerInitEvent event = new FilterContainerInitEvent();

    public FilterContainerInitEvent getFilterContainerInitEvent() {
        return event;
    }

    public List<FilterColumn> getCommonFilterColumns() {
        return event.getCommonFilterColumns();
    }

    public void addFilterColumn(FilterColumn column) {
        event.getCommonFilterColumns().add(column);
    }
}
