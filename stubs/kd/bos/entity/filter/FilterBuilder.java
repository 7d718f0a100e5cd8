// Stand-in for the host platform: turns the rows of a filter grid into a query filter on an entity.
package kd.bos.entity.filter;

import kd.bos.entity.MainEntityType;
import kd.bos.orm.query.QFilter;
import kd.bos.service.TimeService;
import kd.bos.servicehelper.user.UserService;

public class FilterBuilder {
    private final FilterCondition condition;
    private QFilter qFilter;

    public FilterBuilder(MainEntityType entityType, FilterCondition condition) {
        this.condition = condition;
    }

    /**
     * Empty in this stub, so user- and time-dependent filter values go unresolved, unlike the
     * platform's builder.
     */
    public void setUserService(UserService userService) {
    }

    public void setTimeService(TimeService timeService) {
    }

    public void buildFilter(boolean special) {
        qFilter = null;
        for (SimpleFilterRow row : condition.getFilterRow()) {
            QFilter f = new QFilter(row.getFieldName(), row.getCompareType(), row.getValue());
            qFilter = qFilter == null ? f : qFilter.and(f);
        }
    }

    public QFilter getQFilter() {
        return qFilter;
    }

    public FilterObject getFilterObject() {
        return new FilterObject(qFilter == null ? "" : qFilter.toString());
    }
}
