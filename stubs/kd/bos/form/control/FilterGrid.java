// Stand-in for the host platform: a filter grid; the user fills its live condition from the offered columns.
package kd.bos.form.control;

import kd.bos.entity.filter.FilterCondition;
import kd.bos.form.field.events.BeforeFilterF7SelectListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class FilterGrid extends Control {
    private final FilterGridState filterGridState = new FilterGridState();
    private List<Map<String, Object>> filterColumns = new ArrayList<>();

    public static class FilterGridState {
        private FilterCondition filterCondition = new FilterCondition();

        public FilterCondition getFilterCondition() {
            return filterCondition;
        }
    }

    public FilterGridState getFilterGridState() {
        return filterGridState;
    }

    public void SetValue(FilterCondition filterCondition) {
        filterGridState.filterCondition = filterCondition;
        effect("value", filterCondition.getFilterRow().stream().map(String::valueOf).collect(Collectors.toList()));
    }

    public List<Map<String, Object>> getFilterColumns() {
        return filterColumns;
    }

    public void setFilterColumns(List<Map<String, Object>> filterColumns) {
        this.filterColumns = filterColumns;
        effect("columns", filterColumns.stream().map(c -> c.get("fieldName") + "=" + c.get("fieldCaption")).collect(Collectors.toList()));
    }

    public void setEntityNumber(String entityNumber) {
        effect("entity", entityNumber);
    }

    public void addBeforeF7SelectListener(BeforeFilterF7SelectListener listener) {
        listeners.add(listener);
    }
}
