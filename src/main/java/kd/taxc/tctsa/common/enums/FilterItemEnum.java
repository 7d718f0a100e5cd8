/*
 * Maps report filter item names to converters that turn a chosen value into a QFilter on a query
 * field. The four multi-select items read base-data collections and build "in" filters. The two
 * date items compare against the period start and end columns. getEnumByFilterItemPropName finds
 * the entry, and getFilterConvert().getQFilter produces the filter.
 */
package kd.taxc.tctsa.common.enums;

import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.report.FilterItemInfo;
import kd.bos.orm.query.QFilter;
import kd.taxc.tctsa.common.util.DateUtils;

public enum FilterItemEnum {
    ORG("org", item -> getInFilter("org", item)),
    TAXTYPE("taxtype", item -> getInFilter("taxtype", item)),
    /**
     * The filter targets the multi-valued orgattr field through its fbasedataid id, not the item
     * name itself.
     */
    ORGATTR("orgattr", item -> getInFilter("orgattr.fbasedataid.id", item)),
    INDUSTRY("industry", item -> getInFilter("codeandname.id", item)),
    /**
     * The chosen start date passes through DateUtils.getFirstDateOfMonth before being compared
     * with skssqq, and the end date passes through getLastDateOfMonth2 before being compared with
     * skssqz.
     */
    STARTDATE("startdate", item -> new QFilter("skssqq", ">=", DateUtils.getFirstDateOfMonth((Date) item.getValue()))),
    ENDDATE("enddate", item -> new QFilter("skssqz", "<=", DateUtils.getLastDateOfMonth2((Date) item.getValue())));

    private final String filterItemPropName;
    private final FilterConvert filterConvert;

    FilterItemEnum(String filterItemPropName, FilterConvert filterConvert) {
        this.filterItemPropName = filterItemPropName;
        this.filterConvert = filterConvert;
    }

    public FilterConvert getFilterConvert() {
        return filterConvert;
    }

    public static FilterItemEnum getEnumByFilterItemPropName(String propName) {
        for (FilterItemEnum value : values()) {
            // Matching ignores case. An unknown name returns null, so callers must check before
            // calling getFilterConvert.
            if (value.filterItemPropName.equalsIgnoreCase(propName)) {
                return value;
            }
        }
        return null;
    }

    private static QFilter getInFilter(String property, FilterItemInfo item) {
        // Each selected entry's fbasedataid id is collected. An empty selection returns null
        // instead of a filter, so callers have to skip null results.
        List<Long> ids = ((DynamicObjectCollection) item.getValue()).stream().map(v -> v.getDynamicObject("fbasedataid").getLong("id")).collect(Collectors.toList());
        return ids.isEmpty() ? null : new QFilter(property, "in", ids);
    }

    /**
     * Single-method interface, so the lambdas in the constants above implement it.
     */
    public interface FilterConvert {
        QFilter getQFilter(FilterItemInfo item);
    }
}
