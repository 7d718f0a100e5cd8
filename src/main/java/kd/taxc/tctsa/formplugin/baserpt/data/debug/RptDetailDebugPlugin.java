/*
 * Copies every custom parameter the detail form was opened with into the report query, so
 * RptDetailDebugQueryPlugin receives the id, cell_no and row_id set by RptDebugPlugin.
 */
package kd.taxc.tctsa.formplugin.baserpt.data.debug;

import java.util.Map;

import kd.bos.entity.report.ReportQueryParam;
import kd.bos.report.plugin.AbstractReportFormPlugin;

public class RptDetailDebugPlugin extends AbstractReportFormPlugin {
	@Override
	public void beforeQuery(ReportQueryParam queryParam) {
		Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
		queryParam.getCustomParam().putAll(customParams);
	}
}
