/*
 * Lists the fetch items and amounts stored in "tpo_declare_detail_tsd" for one clicked cell of one
 * report row. query reads that row from the configuration's table, loads its detail cells for the
 * clicked cell's row and column dimensions, and flattens them into a map keyed "rowid#cellnumber".
 * It then walks dynamic row numbers 1..n and emits one id/number/amount row per recognised fetch
 * item. getColumns declares the same three columns, and getEmptyRows overwrites "id" in the query
 * parameters so that a later getColumns builds none. The parameters come from
 * RptDebugPlugin.hyperLinkClick through RptDetailDebugPlugin.
 */
package kd.taxc.tctsa.formplugin.baserpt.data.debug;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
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
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.report.AbstractReportColumn;
import kd.bos.entity.report.AbstractReportListDataPlugin;
import kd.bos.entity.report.ReportColumn;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.taxc.tctsa.common.rpt.RptDataSetFacility;

import org.apache.commons.collections4.CollectionUtils;

public class RptDetailDebugQueryPlugin extends AbstractReportListDataPlugin {
	private static final String ID = "id";
    @Override
    public List<AbstractReportColumn> getColumns(List<AbstractReportColumn> columns) {
        columns.clear();
        // A direct cast, so "id" must be a Long here, whereas query() also accepts a String. An
        // empty result replaces "id" with an empty map, and then there are no columns.
        if (!(this.getQueryParam().getCustomParam().get(ID) instanceof Long)) {
            return columns;
        }
        Long id = (Long)this.getQueryParam().getCustomParam().get(ID);
        DynamicObject rptConfig = BusinessDataServiceHelper.loadSingle(id,"tctsa_rpt_data");
		DynamicObjectCollection cellEntryentity = rptConfig.getDynamicObjectCollection("cell_entryentity");
		if (CollectionUtils.isEmpty(cellEntryentity)) {
            return columns;
        }
        // These three keys and their order must match the fields list built at the end of query.
        ReportColumn idColumn = new ReportColumn();
        idColumn.setCaption(new LocaleString(ID));
        idColumn.setFieldKey(ID);
        idColumn.setFieldType("text");
        columns.add(idColumn);

        ReportColumn numberColumn = new ReportColumn();
        numberColumn.setCaption(new LocaleString("number"));
        numberColumn.setFieldKey("number");
        numberColumn.setFieldType("text");
        columns.add(numberColumn);

        ReportColumn amountColumn = new ReportColumn();
        amountColumn.setCaption(new LocaleString("amount"));
        amountColumn.setFieldKey("amount");
        amountColumn.setFieldType("text");
        columns.add(amountColumn);
        return columns;
    }

    @Override
    public DataSet query(ReportQueryParam reportQueryParam, Object obj) {
    	Collection<Object[]> result = new ArrayList<Object[]>(12);
        // Parsing through String.valueOf accepts "id" as either a Long or a String.
        Long id= Long.parseLong(String.valueOf( reportQueryParam.getCustomParam().get(ID)));
        String cellNo =  String.valueOf(reportQueryParam.getCustomParam().get("cell_no"));
        long rowId= Long.parseLong(String.valueOf( reportQueryParam.getCustomParam().get("row_id")));
        String table = RptDataSetFacility.getTable(id);
        DynamicObject rptConfig = BusinessDataServiceHelper.loadSingle(id,"tctsa_rpt_data");
        DynamicObjectCollection cellEntryentity = rptConfig.getDynamicObjectCollection("cell_entryentity");
		if (CollectionUtils.isEmpty(cellEntryentity)) {
            return getEmptyRows();
        }
		//获取所有表达量标识
		List<String> btFields = cellEntryentity.stream().filter(m -> "bt".equalsIgnoreCase(m.getString("cell_by"))).map(m->m.getString("cell_bref")).collect(Collectors.toList());
		if(!btFields.contains(ID)) {
			btFields.add(ID);
		}
		String mainField = String.join(",", btFields);
		QFilter filter = new QFilter(ID,"=",rowId);
		// The rowId filter selects the clicked row; the current time in milliseconds serves as the
		// query's name.
		DataSet mainTsdDataSet = QueryServiceHelper.queryDataSet(System.currentTimeMillis()+"",table,mainField,filter.toArray(),null);
		if(mainTsdDataSet.isEmpty()) {
			mainTsdDataSet.close();
			return getEmptyRows();
		}
		// A copy is iterated because reading a DataSet consumes it, and mainTsdDataSet is still
		// needed for the join below.
		DataSet idsDataSet = mainTsdDataSet.copy();
		List<Long> entryids = new ArrayList<>(8);
		for(Row mainRow : idsDataSet) {
			entryids.add(mainRow.getLong(ID));
		}
		idsDataSet.close();
		List<DynamicObject> cellNoList = cellEntryentity.stream().filter(m -> cellNo.equals(m.getString("cell_no"))).collect(Collectors.toList());
		// Row and column dimension ids are gathered only from the entries whose cell_no equals the
		// clicked cell; entries without a dimension are skipped.
		Set<Long> cellHw = cellNoList.stream().filter(m->m.get("cell_hw") != null).map(m->m.getLong("cell_hw.id")).collect(Collectors.toSet());
		Set<Long> cellLw = cellNoList.stream().filter(m->m.get("cell_lw") != null).map(m->m.getLong("cell_lw.id")).collect(Collectors.toSet());
		Set<Long> cellJczllw = cellNoList.stream().filter(m->m.get("cell_jczllw") != null).map(m->m.getLong("cell_jczllw.id")).collect(Collectors.toSet());
		//寻找出存放国条数据列
		if(CollectionUtils.isNotEmpty(cellJczllw)) {
			// Columns from cell_jczllw join the cell_lw columns, so one detail query returns both
			// the item cell and the amount cell of each dynamic row.
			cellLw.addAll(cellJczllw);
		}
		
		QFilter detailFilter = new QFilter("entryid", "in",entryids).and("row", "in",new ArrayList<>(cellHw)).and("column", "in",new ArrayList<>(cellLw));
		DataSet mainTsdDetailSet = QueryServiceHelper.queryDataSet(String.valueOf(System.currentTimeMillis()),"tpo_declare_detail_tsd", "entryid,cellnumber,dynrowno,index,valuetype,value",detailFilter.toArray(),"cellnumber asc");
		
		// A left join keeps the main row even when it has no detail cells, so cellMap can hold a
		// null-cellnumber key rather than being empty.
		DataSet dataSet = mainTsdDataSet.copy().leftJoin(mainTsdDetailSet).on(ID, "entryid").select(btFields.toArray(new String[0]),new String[] {"cellnumber","dynrowno","index","value"}).finish();
		
		DataSet mapDataset = dataSet.copy();
		Map<String, String> cellMap = new HashMap<>(1024);
		for (Row row : mapDataset) {
			// For example, row id 100 and cellnumber "R1#2#C3" give "100#R1#2#C3". If two detail
			// rows share a key, the later value overwrites the earlier one.
			String key = row.getString(ID) + "#" + row.getString("cellnumber");
			String value = row.getString("value");
			cellMap.put(key, value);
		}
		mapDataset.close();
		dataSet.close();
		mainTsdDetailSet.close();
		mainTsdDataSet.close();
		
		
		//查询出表达量
		DynamicObject cellEntry = cellNoList.get(0);
		String cellHwName = cellEntry.getString("cell_hw.number");
		String cellLwName = cellEntry.getString("cell_lw.number");
		String celljczllwName = cellEntry.getString("cell_jczllw.number");
		String cellType = cellEntry.getString("cell_type");
        // Counts consecutive dynamic rows. For rowId 100, hw "R1" and lw "C3", the keys
        // "100#R1#1#C3" and "100#R1#2#C3" exist and "100#R1#3#C3" does not, so maxRow is 2.
        Integer maxRow = getMaxRow(String.valueOf(rowId),cellHwName,cellLwName,cellMap);
        // The id != 0 filter loads every fetch item except one with id 0; grouping by id as a
        // string lets the lookup use the text stored in the item cell.
        QFilter filter1 = new QFilter("id", "!=", 0L);
		DynamicObjectCollection gtcpFetchitem = QueryServiceHelper.query("gtcp_fetchitem", "id,name,number", filter1.toArray());
		Map<String, List<DynamicObject>> fetchItemMap = gtcpFetchitem.stream().collect(Collectors.groupingBy(m-> m.getString("id")));
        for(int i=1;i < maxRow+1 ;i++) {
        	List<Object> rowData = new ArrayList<>(8);
        	// The same row number i gives both keys; the item cell is in the cell_jczllw column
        	// and the amount cell is in the cell_lw column.
        	String itemKey = rowId + "#" + cellHwName + "#" + i + "#"+celljczllwName;
        	String amountKey = rowId + "#" + cellHwName + "#" + i + "#"+cellLwName;
        	String itemId = cellMap.get(itemKey);
        	List<DynamicObject> list = fetchItemMap.get(itemId);
        	// A row whose item value matches no fetch item is skipped, so the output can have
        	// fewer rows than maxRow.
        	if(CollectionUtils.isEmpty(list)) {
        		continue;
        	}
        	String number = list.get(0).getString("number");
        	rowData.add(itemId);
        	rowData.add(number);
        	// The amount is the raw stored string and is null when that cell has no detail value.
        	rowData.add(cellMap.get(amountKey));
        	result.add(rowData.toArray());
        }
        final List<String> fields = Arrays.asList(ID, "number", "amount");
        final List<DataType> types = Arrays.asList(DataType.StringType, DataType.StringType, DataType.StringType);
        RowMeta rowMeta = RowMetaFactory.createRowMeta(fields.toArray(new String[0]), types.toArray(new DataType[0]));
        CollectionInput inputs = new CollectionInput(rowMeta, result);
        return Algo.create(this.getClass().getName()).createDataSet(new Input[] { inputs });
    }

	/**
	 * Tries row numbers from 1 upward and stops at the first missing key, so rows after a gap are
	 * never counted. At most 999 rows are probed.
	 */
	private Integer getMaxRow(String id,String hw,String lw , Map<String,String> cellMap){
		for(int i=1;i<1000 ;i++) {
			String key = id.concat("#").concat(hw).concat("#").concat(String.valueOf(i)).concat("#").concat(lw);
			if(!cellMap.containsKey(key)) {
				return i-1;
			}
		}
		return 0;
	}
    /**
     * Returns a data set with one string column "field" and no rows, for a missing configuration
     * or main row.
     */
    private DataSet getEmptyRows() {
    	this.getQueryParam().getCustomParam().put(ID, new HashMap<>());
        RowMeta rowMeta = RowMetaFactory.createRowMeta(new String[]{"field"}, new DataType[]{DataType.StringType});
        CollectionInput inputs = new CollectionInput(rowMeta, new ArrayList<>());
        return Algo.create(this.getClass().getName()).createDataSet(new Input[]{inputs});
    }
}
