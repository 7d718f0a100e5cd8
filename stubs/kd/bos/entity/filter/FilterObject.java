// Stand-in for the host platform: the filter a FilterBuilder built, as text.
package kd.bos.entity.filter;

public class FilterObject {
    private final String filter;

    public FilterObject(String filter) {
        this.filter = filter;
    }

    public String getFilter() {
        return filter;
    }
}
