// Stand-in for the host platform: the grid of a report.
package kd.bos.report;

import kd.bos.form.control.Control;
import kd.bos.form.events.HyperLinkClickListener;

public class ReportList extends Control {
    private final ReportModel reportModel = new ReportModel();

    public void addHyperClickListener(HyperLinkClickListener listener) {
        listeners.add(listener);
    }

    public ReportModel getReportModel() {
        return reportModel;
    }
}
