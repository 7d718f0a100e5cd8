// Stand-in for the host platform: the filters a list is opened with.
package kd.bos.list;

import kd.bos.orm.query.QFilter;

import java.util.ArrayList;
import java.util.List;

public class ListFilterParameter {
    private List<QFilter> qFilters = new ArrayList<>();

    public List<QFilter> getQFilters() {
        return qFilters;
    }

    public void setFilter(QFilter filter) {
        qFilters.add(filter);
    }
}
