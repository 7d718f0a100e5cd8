// Stand-in for the host platform: the rows a report shows.
package kd.bos.report;

import kd.bos.dataentity.entity.DynamicObject;

import java.util.ArrayList;
import java.util.List;

public class ReportModel {
    private List<DynamicObject> rows = new ArrayList<>();

    public DynamicObject getRowData(int index) {
        return rows.get(index);
    }

    public void setRows(List<DynamicObject> rows) {
        this.rows = rows;
    }
}
