/*
 * Supplies the argument dialog and the value dataset for a report whose rows are split by tax area
 * group. showArgView opens a modal dialog, and showArgViewCallback turns the map that dialog
 * returns into a display label and a JSON argument string. getValueDataset emits one output row
 * for each pair of draft and tax area group tab. Each value column comes from the input row, from
 * a cell formula, from the tab's group id, or from a cell found by matching its argument JSON
 * against the value type and the group id.
 */
package kd.taxc.tctsa.formplugin.baserpt.data.plugin.impl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.algo.Algo;
import kd.bos.algo.DataSet;
import kd.bos.algo.DataType;
import kd.bos.algo.Input;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;
import kd.bos.algo.RowMetaFactory;
import kd.bos.algo.input.CollectionInput;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.taxc.tctsa.common.rpt.RptDataSetFacility;
import kd.taxc.tctsa.common.rpt.RptDatasetProcess;

import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang3.tuple.ImmutablePair;

public class UsaCitRptDasetProcess implements RptDatasetProcess {

	@Override
	public void showArgView(IFormPlugin plugin, IFormView view) {
		FormShowParameter formShowParameter = new FormShowParameter();
		formShowParameter.setFormId("tctsa_usacit_dialog");
		// The action id showArgView is what the plugin's close callback receives when the dialog
		// closes.
		CloseCallBack closeCallBack = new CloseCallBack(plugin, "showArgView");
		formShowParameter.setCloseCallBack(closeCallBack);
		formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
		view.showForm(formShowParameter);
	}

	@Override
	public ImmutablePair<String, String> showArgViewCallback(Map<String, Object> map) {
		// Without a chosen tax area group the dialog gives no argument.
		if (MapUtils.isNotEmpty(map) && map.get("taxareagroupId") != null) {
			// The id arrives as an object and is parsed through its string form, so a value that
			// is not numeric throws NumberFormatException.
			long id = Long.parseLong(String.valueOf(map.get("taxareagroupId")));
			QFilter filter = new QFilter("id", "=", id);
			DynamicObject dynamicObject = QueryServiceHelper.queryOne("bastax_taxareagroup", "id,name", filter.toArray());
			String type = String.valueOf(map.get("type"));
			// Any type other than ynsr, including a missing one that becomes the string "null",
			// gets the second label.
			String typeName = "ynsr".equalsIgnoreCase(type)
					? ResManager.loadKDString("应税收入", "UsaCitRptDasetProcess_0","taxc-tctsa-formplugin")
					: ResManager.loadKDString("应纳税额", "UsaCitRptDasetProcess_1","taxc-tctsa-formplugin");
			// For example, group "A" with type ynsr yields "A|" followed by the first label,
			// paired with the whole map as JSON.
			return ImmutablePair.of(dynamicObject.getString("name") + "|" + typeName, SerializationUtils.toJsonString(map));
		}
		return ImmutablePair.of(null, null);
	}

	@SuppressWarnings("rawtypes")
	public DataSet getValueDataset(DataSet cellDateset, Map<String, String> cellMap, DataSet valueRowWithNoArg,
			DynamicObject rptConfig) {
		// The ids are read from a copy because cellDateset is filtered again for every row below.
		DataSet copy = cellDateset.copy();
		DataSet idDateset = copy.select("id").distinct();
		List<Long> ids = new ArrayList<>(8);
		for (Row row : idDateset) {
			ids.add(row.getLong("id"));
		}
		idDateset.close();
		DynamicObjectCollection valueEntryentity = rptConfig.getDynamicObjectCollection("value_entryentity");
		DynamicObjectCollection cellEntryentity = rptConfig.getDynamicObjectCollection("cell_entryentity");
		// All tabs for every draft id are fetched in one query rather than one query per row.
		QFilter tabFilter = new QFilter("draftid", "in", ids);
		DynamicObjectCollection notHideSheets = QueryServiceHelper.query("gtcp_draft_tab","id,tab,draftid,taxareagroup", tabFilter.toArray());
		// Tabs with group 0 are dropped before grouping, so a draft that has no grouped tab
		// produces no output at all.
		Map<Long, List<DynamicObject>> idTabMap = notHideSheets.stream().filter(m -> (m.getLong("taxareagroup") != 0L))
				.collect(Collectors.groupingBy(m -> m.getLong("draftid")));
		Collection<Object[]> result = new ArrayList<>(12);

		for (Row row : valueRowWithNoArg) {
			Long rowId = row.getLong("id");
			List<DynamicObject> tabs = idTabMap.get(rowId);
			if (CollectionUtils.isEmpty(tabs)) {
				continue;
			}
			// A fresh copy is filtered for each row, and only the first matching cell row is used.
			DataSet cellRows = cellDateset.copy().filter(new QFilter("id", "=", rowId).toString());
			if(cellRows.isEmpty()) {
				cellRows.close();
				continue;
			}
			Row cellRow = cellRows.iterator().next();
			// one output row per tax area group tab of the draft
			for (DynamicObject tab : tabs) {
				List<Object> rowData = new ArrayList<>(8);
				rowData.add(String.valueOf(rowId));
				long taxareagroupId = tab.getLong("taxareagroup");
				// Both the ynse and ynsr lookups must find a value for the row to be kept.
				boolean findData = true;
				for (DynamicObject valueEntry : valueEntryentity) {
					String valueNo = valueEntry.getString("value_no");
					String valueFormula = valueEntry.getString("value_formula");
					String valueDefaultFormula = valueEntry.getString("value_default_formula");
					// fixed tax type for this tax area group
					if (taxareagroupId == 1681071243350195200L && "taxtype".equals(valueFormula)) {
						rowData.add(1682650334692126720L);
						continue;
					}
					// When a default formula is set, the value is read from the input row's column
					// of the same name, and the formula itself is not evaluated.
					if (StringUtils.isNotEmpty(valueDefaultFormula)) {
						String value = row.getString(valueNo);
						rowData.add(value);
						continue;
					}
					if (StringUtils.isNotEmpty(valueFormula)) {
						String value = String.valueOf(RptDataSetFacility.getValue(valueFormula, cellRow));
						rowData.add(value);
						continue;
					}
					// The formula checks above come first, so a taxareagroup entry that has a
					// formula uses that formula and not the tab's id.
					if ("taxareagroup".equalsIgnoreCase(valueNo)) {
						rowData.add(String.valueOf(taxareagroupId));
						continue;
					}

					if ("ynse".equalsIgnoreCase(valueNo)) {
						String value = getValue(cellEntryentity, cellRow, taxareagroupId, valueNo);
						findData = findData && (value != null);
						rowData.add(value);
						continue;
					}

					if ("ynsr".equalsIgnoreCase(valueNo)) {
						String value = getValue(cellEntryentity, cellRow, taxareagroupId, valueNo);
						findData = findData && (value != null);
						rowData.add(value);
						continue;
					}
				}
				// Each value entry must add exactly one value. For example, with 3 entries where
				// one value_no matches no branch, rowData holds id plus 2 values, 3 - 1 = 2 is not
				// 3, and the row is dropped.
				if (findData && (rowData.size() - 1) == valueEntryentity.size() )
					result.add(rowData.toArray(new Object[0]));
			}
			cellRows.close();
		}

		// The columns are id followed by each value_no in entry order, which is the same order in
		// which the values were added.
		List<String> fields = new ArrayList<>(8);
		fields.add("id");
		for (DynamicObject entry : valueEntryentity) {
			String valueNo = entry.getString("value_no");
			fields.add(valueNo);
		}
		List<DataType> dataTypes = new ArrayList<>(8);
		for (String ignored : fields) {
			dataTypes.add(DataType.StringType);
		}
		RowMeta rowMeta = RowMetaFactory.createRowMeta(fields.toArray(new String[0]),
				dataTypes.toArray(new DataType[0]));
		CollectionInput inputs = new CollectionInput(rowMeta, result);
		return Algo.create(this.getClass().getName()).createDataSet(new Input[] { inputs });
	}

	/**
	 * Returns the cell of the first cell entry, in collection order, whose argument JSON contains
	 * both the type and the group id as plain substrings. Returns null when no entry matches, and
	 * that null makes the caller drop the row.
	 */
	private String getValue(DynamicObjectCollection cellEntryentity, Row row, long taxareagroupId, String type) {
		List<DynamicObject> config = cellEntryentity.stream().filter(m -> {
			return StringUtils.isNotEmpty(m.getString("cell_arg_json")) && m.getString("cell_arg_json").contains(type)
					&& m.getString("cell_arg_json").contains(String.valueOf(taxareagroupId));
		}).collect(Collectors.toList());
		if (!CollectionUtils.isEmpty(config)) {
			return row.getString(config.get(0).getString("cell_no"));
		}
		return null;
	}
}
