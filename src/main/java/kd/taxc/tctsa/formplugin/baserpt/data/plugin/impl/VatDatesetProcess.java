/*
 * Builds the argument dialog and the value dataset for the VAT report. showArgView opens a modal
 * dialog, and showArgViewCallback labels the returned type and serializes the map. getValueDataset
 * reads the tax system and tax area group of each declaration, every tax area group, and a mapping
 * from fetch item to group. For one tax system it emits a row for each area found in both the ynsr
 * and ynse floating-row cells. For any other tax system it emits a single row whose ynse and ynsr
 * are sums of fixed cells. Every output column is a string.
 */
package kd.taxc.tctsa.formplugin.baserpt.data.plugin.impl;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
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
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.taxc.bdtaxr.common.enums.MultiTableEnum;
import kd.taxc.bdtaxr.common.refactor.formula.fel.FelEngineImpl;
import kd.taxc.tctsa.common.rpt.RptDataSetFacility;
import kd.taxc.tctsa.common.rpt.RptDatasetProcess;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang3.tuple.ImmutablePair;

public class VatDatesetProcess implements RptDatasetProcess {

	@Override
	public void showArgView(IFormPlugin plugin, IFormView view) {
		FormShowParameter formShowParameter = new FormShowParameter();
		formShowParameter.setFormId("tctsa_vat_dialog");
		CloseCallBack closeCallBack = new CloseCallBack(plugin, "showArgView");
		formShowParameter.setCloseCallBack(closeCallBack);
		formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
		view.showForm(formShowParameter);
	}

	@Override
	public ImmutablePair<String, String> showArgViewCallback(Map<String, Object> map) {
		if (MapUtils.isNotEmpty(map)) {
			String type = String.valueOf(map.get("type"));
			// Any type other than ynsr, including a missing one, gets the second label. The label
			// alone is the display text, with no group name in front of it.
			String typeName = "ynsr".equalsIgnoreCase(type)
					? ResManager.loadKDString("应税收入", "VatDatesetProcess_0","taxc-tctsa-formplugin")
					: ResManager.loadKDString("应纳税额", "VatDatesetProcess_1","taxc-tctsa-formplugin");
			return ImmutablePair.of(typeName, SerializationUtils.toJsonString(map));
		}
		return ImmutablePair.of(null, null);
	}
	

	@SuppressWarnings("rawtypes")
	public DataSet getValueDataset(DataSet cellDateset, Map<String, String> cellMap, DataSet valueRowWithNoArg, DynamicObject rptConfig) {

		// Ids here are read as strings and parsed, so an id that is not numeric throws.
		DataSet idDateset = valueRowWithNoArg.copy().select("id").distinct();
		List<Long> ids = new ArrayList<>(8);
		for (Row row : idDateset) {
			 ids.add(Long.parseLong(row.getString("id")));
		}
		idDateset.close();
		DynamicObjectCollection valueEntryentity = rptConfig.getDynamicObjectCollection("value_entryentity");
		DynamicObjectCollection cellEntryentity = rptConfig.getDynamicObjectCollection("cell_entryentity");
		QFilter qFilter = new QFilter("id","in",ids);
		DynamicObjectCollection dynamicObjects = QueryServiceHelper.query(MultiTableEnum.TSD001.getDeclareMainTable(),"id,taxsystem,taxareagroup",qFilter.toArray());
		// A declaration id could map to several rows, but only the first one is read below.
		Map<Long, List<DynamicObject>> mainMap = dynamicObjects.stream().collect(Collectors.groupingBy(m -> m.getLong("id")));
		QFilter filter = new QFilter("id","!=",0L);
		// The filter id != 0 loads every tax area group, so the names can be looked up in memory
		// for each row.
		DynamicObject[] bastaxTaxareagroups = BusinessDataServiceHelper.load("bastax_taxareagroup", "id,name,number", filter.toArray());
		Map<Long, List<DynamicObject>> taxareagroupMap = Arrays.stream(bastaxTaxareagroups).collect(Collectors.groupingBy(m -> m.getLong("id")));
		Collection<Object[]> result = new ArrayList<>(12);
		QFilter filter1 = new QFilter("id", "!=", 0L);
		DynamicObjectCollection itemAreas = QueryServiceHelper.query("tctsa_item_area", "fetchitem,taxareagroup", filter1.toArray());
		Map<Long,Long> itemTaxareagroupMap = new HashMap<>(8);
		// If a fetch item appears more than once, the last record read decides its group.
		for (DynamicObject dynamicObject : itemAreas){
			long fetchitem = dynamicObject.getLong("fetchitem");
			long taxareagroup = dynamicObject.getLong("taxareagroup");
			itemTaxareagroupMap.put(fetchitem,taxareagroup);
		}
		FelEngineImpl felEngine = new FelEngineImpl();
		for (Row row : valueRowWithNoArg) {
			Long rowId = Long.parseLong(row.getString("id"));
			List<DynamicObject> list = mainMap.get(rowId);
			if (CollectionUtils.isEmpty(list)) {
				continue;
			}
			// The cell dataset is copied and filtered again for each row, and only its first
			// matching row is used.
			DataSet cellRows = cellDateset.copy().filter(new QFilter("id", "=", rowId).toString());
			if (cellRows.isEmpty()) {
				cellRows.close();
				continue;
			}
			Row cellRow = cellRows.iterator().next();
			// The first declaration row supplies both the tax system and the default group used in
			// the else branch.
			long taxsystem = list.get(0).getLong("taxsystem");
			long taxareagroupId = list.get(0).getLong("taxareagroup");
			// this tax system is split by tax area: one row per area present in both ynsr and ynse
			if (1636078644810086400L == taxsystem) {
				LinkedHashMap<Long, String> ynsrMap = getAreaList(cellMap, cellEntryentity, itemTaxareagroupMap, cellRow, "ynsr");
				LinkedHashMap<Long, String> ynseMap = getAreaList(cellMap, cellEntryentity, itemTaxareagroupMap,cellRow, "ynse");
				// Areas are visited in ynsr order, and an area that appears only in ynse is
				// skipped.
				for (Map.Entry<Long, String> ynsrEntry : ynsrMap.entrySet()) {
					// Reassigning taxareagroupId makes the taxareagroup column below hold this
					// area's id and not the declaration's group.
					taxareagroupId = ynsrEntry.getKey();
					if (!ynseMap.containsKey(taxareagroupId)) {
						continue;
					}
					String ynsr = ynsrEntry.getValue();
					String ynse = ynseMap.get(taxareagroupId);
					List<Object> rowData = new ArrayList<>(8);
					rowData.add(String.valueOf(rowId));
					for (DynamicObject valueEntry : valueEntryentity) {
						String valueNo = valueEntry.getString("value_no");
						String valueFormula = valueEntry.getString("value_formula");
						String valueDefaultFormula = valueEntry.getString("value_default_formula");
						// The same precedence applies here: a default formula reads the input
						// row's column, a formula is evaluated on the cell row, and only after
						// those are the named values matched.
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

						if ("taxareagroup".equalsIgnoreCase(valueNo)) {
							// An unknown group, or one with a blank name, adds an empty value for
							// this entry.
							String name = taxareagroupMap.get(taxareagroupId) == null ? "": taxareagroupMap.get(taxareagroupId).get(0).getString("name");
							if (StringUtils.isEmpty(name)) {
								rowData.add(null);
								continue;
							}
							rowData.add(String.valueOf(taxareagroupId));
							continue;
						}

						if ("ynse".equalsIgnoreCase(valueNo)) {
							rowData.add(ynse);
							continue;
						}
						if ("ynsr".equalsIgnoreCase(valueNo)) {
							rowData.add(ynsr);
							continue;
						}
					}
					result.add(rowData.toArray(new Object[0]));
				}
			}else {
				List<Object> rowData = new ArrayList<>(8);
				rowData.add(String.valueOf(rowId));
				for (DynamicObject valueEntry : valueEntryentity) {
					String valueNo = valueEntry.getString("value_no");
					String valueFormula = valueEntry.getString("value_formula");
					String valueDefaultFormula = valueEntry.getString("value_default_formula");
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

					if ("taxareagroup".equalsIgnoreCase(valueNo)) {
						String name = taxareagroupMap.get(taxareagroupId) == null ? "": taxareagroupMap.get(taxareagroupId).get(0).getString("name");
						if (StringUtils.isEmpty(name)) {
							rowData.add(null);
							continue;
						}
						rowData.add(String.valueOf(taxareagroupId));
						continue;
					}

					if ("ynse".equalsIgnoreCase(valueNo)) {
						// The ynse and ynsr values are sums over fixed cells, and they are "0"
						// when no cell matches.
						rowData.add(getUnUsaValue(cellEntryentity, cellRow, valueNo));
						continue;
					}
					if ("ynsr".equalsIgnoreCase(valueNo)) {
						rowData.add(getUnUsaValue(cellEntryentity, cellRow, valueNo));
						continue;

					}
				}
				result.add(rowData.toArray(new Object[0]));
			}
			cellRows.close();
		}

		List<String> fields = new ArrayList<>(8);
		// The column order, id first and then each value_no, must match the order in which rowData
		// was filled.
		fields.add(0,"id");
		for (DynamicObject entry : valueEntryentity) {
			String valueNo = entry.getString("value_no");
			fields.add(valueNo);
		}
		List<DataType> dataTypes = new ArrayList<>(8);
		for (String ignored : fields) {
			dataTypes.add(DataType.StringType);
		}
		RowMeta rowMeta = RowMetaFactory.createRowMeta(fields.toArray(new String[0]), dataTypes.toArray(new DataType[0]));
		CollectionInput inputs = new CollectionInput(rowMeta, result);
		return Algo.create(this.getClass().getName()).createDataSet(new Input[]{inputs});

	}

	// maps tax area group id to amount, read from the floating-row cells of the given type
	private LinkedHashMap<Long, String> getAreaList(Map<String, String> cellMap,DynamicObjectCollection cellEntryentity,Map<Long,Long> itemAreaMap,Row cellRow,String type) {
		// Keys keep the order in which areas are first seen. A later floating row for the same
		// area replaces the amount but keeps the area's place in that order.
		LinkedHashMap<Long, String> areaAmountMap = new LinkedHashMap<>(8);
		for (DynamicObject entry : cellEntryentity) {
			String cellArgJson = entry.getString("cell_arg_json");
			String cellNo = entry.getString("cell_no");
			String cellBy = entry.getString("cell_by");
			// Only floating-row (dth) entries are read here, and fixed entries are left to
			// getUnUsaValue.
			if (!"dth".equalsIgnoreCase(cellBy)) {
				continue;
			}
			String cellHwName = entry.getString("cell_hw.number");
			String cellLwName = entry.getString("cell_lw.number");
			String celljczllwName = entry.getString("cell_jczllw.number");
			if (StringUtils.isEmpty(cellArgJson) || !cellArgJson.contains(type)) {
				continue;
			}
			String rowId = cellRow.getString("id");
			// This cell holds the number of floating rows, so it must contain an integer string.
			int rowCount = Integer.parseInt(cellRow.getString(cellNo));
			for (int i = 1; i < rowCount+1; i++) {
				String prefix = rowId.concat("#").concat(cellHwName).concat("#").concat(String.valueOf(i)).concat("#");
				String itemKey = prefix.concat(celljczllwName);
				String amountKey = prefix.concat(cellLwName);
				String item = cellMap.get(itemKey);
				String amount = cellMap.get(amountKey);
				// The item value must be a numeric string. An item with no mapped area adds
				// nothing.
				Long areaId = itemAreaMap.get(Long.parseLong(item));
				if(areaId != null){
					areaAmountMap.put(areaId,amount);
				}
			}
		}
		return areaAmountMap;
	}

	/**
	 * Adds up the BigDecimal values of the fixed (gd) cells whose argument JSON contains the type,
	 * and skips null cells. For example, cells holding 10.5 and null give "10.5", and no matching
	 * cell gives "0".
	 */
	private String getUnUsaValue(DynamicObjectCollection cellEntryentity, Row cellRow,String type) {
		BigDecimal sum = BigDecimal.ZERO;
		for (DynamicObject cellEntry : cellEntryentity) {
			String cellBy = cellEntry.getString("cell_by");
			if (!"gd".equalsIgnoreCase(cellBy)){
				continue;
			}
			String cellArgJson = cellEntry.getString("cell_arg_json");
			if(!StringUtils.isEmpty(cellArgJson) && cellArgJson.contains(type)){
				String cellNo = cellEntry.getString("cell_no");
				BigDecimal cellValue = cellRow.getBigDecimal(cellNo);
				if (cellValue != null){
					sum = sum.add(cellValue);
				}
			}
		}
		return sum.toString();
	}
}
