// Stand-in for the host platform: a column of a report.
package kd.bos.entity.report;

public abstract class AbstractReportColumn {
    public abstract String getFieldKey();
}
