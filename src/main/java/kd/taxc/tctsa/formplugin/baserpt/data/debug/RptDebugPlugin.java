/*
 * Runs a debug view of a tax report configuration. It builds the query parameters for a report
 * list and opens a detail report when a hyperlinked cell is clicked. beforeQuery loads the
 * "tctsa_rpt_data" record named by the parent view's id and reads the tab name that the parent
 * cached under CURRENT_TAB. It turns each argument entry into an equality filter by parsing its
 * debug or default JSON for the argument's type, then passes filters, table, id and plugin class
 * name to RptDebugQueryPlugin through the custom parameters. hyperLinkClick opens
 * "tctsa_rpt_detail_debug" modally for the clicked row and cell. Both methods need a parent view
 * whose model has an "id".
 */
package kd.taxc.tctsa.formplugin.baserpt.data.debug;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.exception.KDBizException;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.ShowType;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.orm.query.QFilter;
import kd.bos.report.ReportList;
import kd.bos.report.ReportShowParameter;
import kd.bos.report.plugin.AbstractReportFormPlugin;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.taxc.tctsa.common.rpt.RptDataSetFacility;

import org.apache.commons.lang3.StringUtils;

public class RptDebugPlugin  extends AbstractReportFormPlugin implements HyperLinkClickListener {
	/**
	 * The list that contains an argument's arg_type chooses the Java class its JSON is parsed
	 * into: Long, String, Boolean or Date. A type found in none of the four lists makes
	 * beforeQuery throw.
	 */
	private static final List<String> ID_FIELD_LIST = Arrays.asList("Org","Long","Basedata");
	private static final List<String> STR_FIELD_LIST = Arrays.asList("Text","BillStatus","Combo","Varchar");
	private static final List<String> BOL_FIELD_LIST = Collections.singletonList("Boolean");
	private static final List<String> DATE_FIELD_LIST = Arrays.asList("Date","DateTime");
	/**
	 * Public key with two uses: the parent page cache stores the tab name under it, and
	 * hyperLinkClick puts "cell" under it in the detail form's parameters.
	 */
	public static final String CURRENT_TAB = "CURRENT_TAB";
	private static final String REPORTLISTAP = "reportlistap";
	
	@Override
	public void registerListener(EventObject e) {
        // The key must match the report list control on this form, or the click listener is never
        // attached.
        ReportList reportList = this.getControl(REPORTLISTAP);
        reportList.addHyperClickListener(this);
	}
	
	@Override
	public void beforeQuery(ReportQueryParam queryParam) {
		IFormView parentView = this.getView().getParentView();
		IDataModel parentModel = parentView.getModel();
		IPageCache parentCache = parentView.getPageCache();
		String tabName = (String)parentCache.get(CURRENT_TAB);
		// Re-read from storage on every query, so edits saved in the parent take effect on the
		// next run.
		DynamicObject rptConfig = BusinessDataServiceHelper.loadSingle(parentModel.getDataEntity().getLong("id"),"tctsa_rpt_data");
		String plugintype = rptConfig.getString("plugintype");
		String plugin = RptDataSetFacility.getPluginClassName(plugintype);
		List<QFilter> qFilters = new ArrayList<>(8);
		// The template filter is always added first, so the list is never empty even when there
		// are no argument entries.
		Long typeId = rptConfig.getLong("sbbthreetype.id");
		qFilters.add(new QFilter("templateid","=",typeId));
		DynamicObjectCollection argEntryentity = rptConfig.getDynamicObjectCollection("arg_entryentity");
		for(DynamicObject argEntry : argEntryentity) {
			String argName = argEntry.getString("arg_name");
			String argType = argEntry.getString("arg_type");
			String argDefault = argEntry.getString("arg_default");
			String argDebug = argEntry.getString("arg_debug");
			boolean argMustinput = argEntry.getBoolean("arg_mustinput");
			boolean argUnique = argEntry.getBoolean("arg_unique");
			// A non-empty debug value overrides the default; for example, arg_debug "" with
			// arg_default "[1,2]" parses "[1,2]".
			String json = StringUtils.isEmpty(argDebug) ? argDefault : argDebug;
			// A required argument with neither a debug nor a default value stops the query before
			// any parsing.
			if(argMustinput && StringUtils.isEmpty(json)) {
				throw new KDBizException(ResManager.loadKDString("请先填入参数", "RptDebugPlugin_0", "taxc-tctsa-formplugin"));
			}
			Object filterValue = null;
			if(ID_FIELD_LIST.contains(argType)) {
				filterValue = fromJsonString(json, argUnique, Long.class);
			}else if(STR_FIELD_LIST.contains(argType)){
				filterValue = fromJsonString(json, argUnique, String.class);
			}else if(BOL_FIELD_LIST.contains(argType)){
				filterValue = fromJsonString(json, argUnique, Boolean.class);
			}else if(DATE_FIELD_LIST.contains(argType)){
				filterValue = fromJsonString(json, argUnique, Date.class);
			}else {
				throw new KDBizException(ResManager.loadKDString("未知类型的参数", "RptDebugPlugin_1", "taxc-tctsa-formplugin"));
			}
			// An argument that parses to null adds no filter and leaves that column unconstrained.
			if(filterValue != null) {
				qFilters.add(new QFilter(argName,"=",filterValue));
			}

		}
		// These keys form the contract with RptDebugQueryPlugin, which reads "Type", "id" and
		// "Filter". "id" is stored as a String here and parsed back with Long.parseLong there.
		queryParam.getCustomParam().put("Type",tabName);
		queryParam.getCustomParam().put("Table",RptDataSetFacility.getTable(rptConfig.getLong("id")));
		queryParam.getCustomParam().put("id",rptConfig.getString("id"));
		queryParam.getCustomParam().put("Filter",qFilters);
		queryParam.getCustomParam().put("plugin",plugin);
	}

	/**
	 * A unique argument is parsed as one value; otherwise it is parsed as a JSON array into a list
	 * of valueType. Any parse error becomes a business exception with a fixed message, so the
	 * cause is not shown.
	 */
	private Object fromJsonString(String json, boolean argUnique, Class<?> valueType) {
		try {
			if(argUnique) {
				return SerializationUtils.fromJsonString(json, valueType);
			}else {
				return SerializationUtils.fromJsonStringToList(json, valueType);
			}
		} catch (Exception e) {
			throw new KDBizException(ResManager.loadKDString("参数解析失败", "RptDebugPlugin_2", "taxc-tctsa-formplugin"));
		}
	}

	@Override
	public void hyperLinkClick(HyperLinkClickEvent evt) {
		DynamicObject rowData = ((ReportList)evt.getSource()).getReportModel().getRowData(evt.getRowIndex());
		String fieldName = evt.getFieldName();
		// A cell showing "0" is taken to have no detail rows. Zero values are displayed because
		// RptDebugQueryPlugin sets zeroShow on every cell column.
		if("0".equals(rowData.getString(fieldName))) {
			//明细数据不存在
			throw new KDBizException(ResManager.loadKDString("明细数据不存在", "RptDebugPlugin_3", "taxc-tctsa-formplugin"));
		}
		IFormView parentView = this.getView().getParentView();
		IDataModel parentModel = parentView.getModel();
		DynamicObject rptConfig = BusinessDataServiceHelper.loadSingle(parentModel.getDataEntity().getLong("id"),"tctsa_rpt_data");
		DynamicObjectCollection cellEntryentity = rptConfig.getDynamicObjectCollection("cell_entryentity");		
		// Only a column key that matches some cell_no in the configuration opens a detail; any
		// other hyperlink click is ignored.
		Optional<DynamicObject> cellNoOpt = cellEntryentity.stream().filter(m -> m.getString("cell_no").equals(fieldName)).findFirst();
		if(!cellNoOpt.isPresent()) {
			return;
		}
		ReportShowParameter param = new ReportShowParameter();
		param.setFormId("tctsa_rpt_detail_debug");
		param.getOpenStyle().setShowType(ShowType.Modal);
		Map<String, Object> customParam = new HashMap<>(8);
		// The "cell" value and "id" are handed to RptDetailDebugPlugin, which copies them into the
		// detail query. "id" goes in as a Long, the form RptDetailDebugQueryPlugin.getColumns
		// checks for.
		customParam.put(CURRENT_TAB, "cell");
		customParam.put("cell_no", fieldName);
		customParam.put("id", parentModel.getDataEntity().getLong("id"));
		customParam.put("row_id", rowData.getLong("id"));
		customParam.put("fieldName", fieldName);
		param.setCustomParams(customParam);
		this.getView().showForm(param);

	}
}
