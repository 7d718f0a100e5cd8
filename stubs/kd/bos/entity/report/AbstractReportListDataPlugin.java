// Stand-in for the host platform: the base of report list-data plug-ins.
package kd.bos.entity.report;

import kd.bos.algo.DataSet;

import java.util.List;

public abstract class AbstractReportListDataPlugin {
    private ReportQueryParam queryParam;

    public ReportQueryParam getQueryParam() {
        return queryParam;
    }

    public void setQueryParam(ReportQueryParam queryParam) {
        this.queryParam = queryParam;
    }

    public List<AbstractReportColumn> getColumns(List<AbstractReportColumn> columns) throws Throwable {
        return columns;
    }

    public abstract DataSet query(ReportQueryParam queryParam, Object selectedObj) throws Throwable;
}
