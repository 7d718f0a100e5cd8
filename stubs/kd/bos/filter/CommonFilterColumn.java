// Stand-in for the host platform: a common filter column of a list.
package kd.bos.filter;

public class CommonFilterColumn extends FilterColumn {
    private boolean multi;

    public CommonFilterColumn(String fieldName) {
        super(fieldName);
    }

    public void setMulti(boolean multi) {
        this.multi = multi;
    }
}
