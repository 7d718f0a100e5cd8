// Stand-in for the host platform: the filter container of a list is set up.
package kd.bos.form.events;

import kd.bos.filter.FilterColumn;

import java.util.ArrayList;
import java.util.List;

public class FilterContainerInitEvent {
    private final List<FilterColumn> commonFilterColumns = new ArrayList<>();

    public List<FilterColumn> getCommonFilterColumns() {
        return commonFilterColumns;
    }
}
