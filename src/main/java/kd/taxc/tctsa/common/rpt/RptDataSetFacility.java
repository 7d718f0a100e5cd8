/*
 * Builds report datasets from a report configuration record of RPT_DATA. The configuration picks
 * the source table, and its cell entries say which values come from main-table fields and which
 * from detail cells in DETAIL_TABLE. getCellRow assembles one row per main record with one column
 * per cell and also returns the raw detail values keyed "entryid#cellnumber"; getValueRows adds
 * the default-formula columns and passes everything to a plugin, loaded by class name, that
 * implements RptDatasetProcess.
 */
package kd.taxc.tctsa.common.rpt;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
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
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.taxc.bdtaxr.common.enums.MultiTableEnum;
import kd.taxc.bdtaxr.common.util.metadata.MetadataUtil;
import kd.taxc.bdtaxr.common.util.metadata.domain.EntityField;
import kd.taxc.tctsa.business.taxmain.TctsaTaxMainBusiness;
import kd.taxc.tctsa.common.util.DateUtils;

import org.apache.commons.jexl3.JexlBuilder;
import org.apache.commons.jexl3.JexlEngine;
import org.apache.commons.jexl3.JexlScript;
import org.apache.commons.jexl3.MapContext;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.ImmutablePair;

public class RptDataSetFacility {

    private static final String RPT_DATA = "tctsa_rpt_data";
    private static final String DETAIL_TABLE = "tpo_declare_detail_tsd";
    private static final String ID = "id";
    private static final JexlEngine JEXL = new JexlBuilder().create();
    /**
     * Short plugin keys mapped to plugin class names.
     */
    private static final Map<String, String> PLUGINS = new HashMap<>(4);
    /**
     * Default formula keys mapped to the entity whose name getDefaultValue looks up by id.
     */
    private static final Map<String, String> DEFAULT_FORMULAS = new HashMap<>(8);

    static {
        PLUGINS.put("vat", "kd.taxc.tctsa.formplugin.baserpt.data.plugin.impl.VatDatesetProcess");
        PLUGINS.put("usacit", "kd.taxc.tctsa.formplugin.baserpt.data.plugin.impl.UsaCitRptDasetProcess");
        DEFAULT_FORMULAS.put("swzzmc", "bos_org");
        DEFAULT_FORMULAS.put("sszd", "bd_taxationsys");
        DEFAULT_FORMULAS.put("sz", "bd_taxcategory");
        DEFAULT_FORMULAS.put("ssxq", "bastax_taxareagroup");
    }

    /**
     * An unknown key is returned as is, so a configuration may hold a full class name instead of a
     * key.
     */
    public static String getPluginClassName(String plugintype) {
        return PLUGINS.getOrDefault(plugintype, plugintype);
    }

    public static String getTable(long id) {
        return getTable(BusinessDataServiceHelper.loadSingle(id, RPT_DATA));
    }

    /**
     * Type "3.0" in any case with sbbthreetype set reads the declare main table of
     * MultiTableEnum.TSD001, type "tz" reads the table named in the configuration, and every other
     * case yields null.
     */
    private static String getTable(DynamicObject rptConfig) {
        String type = rptConfig.getString("type");
        if ("3.0".equalsIgnoreCase(type) && rptConfig.get("sbbthreetype") != null) {
            return MultiTableEnum.TSD001.getDeclareMainTable();
        } else if ("tz".equalsIgnoreCase(type)) {
            return rptConfig.getString("table");
        }
        return null;
    }

    /**
     * No table means no fields, so an empty list comes back instead of a lookup on a null table.
     */
    public static List<EntityField> getEntityFields(DynamicObject rptConfig) {
        String table = getTable(rptConfig);
        if (StringUtils.isEmpty(table)) {
            return new ArrayList<>();
        }
        return MetadataUtil.getEntityFields(table);
    }

    public static DataSet getArgRows(long id, List<QFilter> filters) {
        DynamicObject rptConfig = BusinessDataServiceHelper.loadSingle(id, RPT_DATA);
        String fields = getEntityFields(rptConfig).stream().map(EntityField::getFieldId).collect(Collectors.joining(","));
        return QueryServiceHelper.queryDataSet(RptDataSetFacility.class.getName(), getTable(rptConfig), fields,
                filters.toArray(new QFilter[0]), null);
    }

    public static ImmutablePair<DataSet, Map<String, String>> getCellRow(long id, List<QFilter> filters) {
        DynamicObject rptConfig = BusinessDataServiceHelper.loadSingle(id, RPT_DATA);
        DynamicObjectCollection cellEntryentity = rptConfig.getDynamicObjectCollection("cell_entryentity");
        // The id is always queried because detail rows join to main rows through it as entryid;
        // the Set keeps each field once even when several cells share it.
        Set<String> btFields = new HashSet<>(8);
        btFields.add(ID);
        Set<Long> rows = new HashSet<>(8);
        Set<Long> columns = new HashSet<>(8);
        for (DynamicObject cell : cellEntryentity) {
            // "bt" cells take a main-table field; every other cell adds its row id and both column
            // ids so the detail query below can be narrowed.
            if ("bt".equalsIgnoreCase(cell.getString("cell_by"))) {
                btFields.add(cell.getString("cell_bref"));
            } else {
                rows.add(cell.getLong("cell_hw.id"));
                columns.add(cell.getLong("cell_lw.id"));
                columns.add(cell.getLong("cell_jczllw.id"));
            }
        }
        DynamicObjectCollection mainRows = QueryServiceHelper.query(getTable(rptConfig), String.join(",", btFields),
                filters.toArray(new QFilter[0]));
        List<Long> ids = mainRows.stream().map(m -> m.getLong(ID)).collect(Collectors.toList());
        // Reads only the detail cells of the found main records that lie in the configured rows
        // and columns.
        QFilter detailFilter = new QFilter("entryid", "in", ids).and("row", "in", new ArrayList<>(rows))
                .and("column", "in", new ArrayList<>(columns));
        Map<String, String> cellMap = new HashMap<>(1024);
        for (DynamicObject detail : QueryServiceHelper.query(DETAIL_TABLE, "entryid,cellnumber,value", detailFilter.toArray())) {
            // Keys join entryid and cellnumber with "#", so main record 7 with a cell number of
            // row 2 and column 5 is looked up as "7#2#5".
            cellMap.put(detail.getString("entryid") + "#" + detail.getString("cellnumber"), detail.getString("value"));
        }

        // Names and types form two parallel lists, id first and then one entry per cell in entry
        // order, and the row loop below must follow that same order.
        List<String> fields = new ArrayList<>(8);
        List<DataType> types = new ArrayList<>(8);
        fields.add(ID);
        types.add(DataType.LongType);
        for (DynamicObject cell : cellEntryentity) {
            fields.add(cell.getString("cell_no"));
            // A "dth" column holds a count written as text, so it is String whatever cell_type
            // says.
            types.add("dth".equalsIgnoreCase(cell.getString("cell_by")) ? DataType.StringType : getDataType(cell.getString("cell_type")));
        }
        Collection<Object[]> result = new ArrayList<>(mainRows.size());
        for (DynamicObject main : mainRows) {
            String mainId = main.getString(ID);
            List<Object> rowData = new ArrayList<>(fields.size());
            rowData.add(main.getLong(ID));
            for (DynamicObject cell : cellEntryentity) {
                String cellBy = cell.getString("cell_by");
                String hw = cell.getString("cell_hw.number");
                String lw = cell.getString("cell_lw.number");
                // "bt" reads the main-table field, "gd" reads the detail cell at row hw and column
                // lw, and any other kind gets null.
                if ("bt".equalsIgnoreCase(cellBy)) {
                    rowData.add(toValue(cell.getString("cell_type"), main.get(cell.getString("cell_bref"))));
                } else if ("gd".equalsIgnoreCase(cellBy)) {
                    rowData.add(toValue(cell.getString("cell_type"), cellMap.get(mainId + "#" + hw + "#" + lw)));
                } else if ("dth".equalsIgnoreCase(cellBy)) {
                    // Counts repeated rows numbered from 1 up to the first missing number: keys
                    // for 1, 2 and 3 but not 4 give "3", and a gap at 2 stops the count at 1.
                    int count = 0;
                    while (cellMap.containsKey(mainId + "#" + hw + "#" + (count + 1) + "#" + lw)) {
                        count++;
                    }
                    rowData.add(String.valueOf(count));
                } else {
                    rowData.add(null);
                }
            }
            result.add(rowData.toArray());
        }
        // The raw cell map goes back with the dataset so a plugin can read cells that have no
        // column.
        return ImmutablePair.of(createDataSet(fields, types, result), cellMap);
    }

    /**
     * The plugin class needs a no-argument constructor and must implement RptDatasetProcess;
     * reflection failures reach the caller.
     */
    public static DataSet getValueRows(long id, List<QFilter> filters) throws ReflectiveOperationException {
        DynamicObject rptConfig = BusinessDataServiceHelper.loadSingle(id, RPT_DATA);
        ImmutablePair<DataSet, Map<String, String>> cellRow = getCellRow(id, filters);
        // getValueRowWithNoArg iterates and closes what it gets, so it receives a copy and the
        // original dataset stays open for the plugin.
        DataSet valueRowWithNoArg = getValueRowWithNoArg(cellRow.left.copy(), rptConfig);
        Class<?> aClass = Class.forName(getPluginClassName(rptConfig.getString("plugintype")));
        RptDatasetProcess rptDatasetProcess = (RptDatasetProcess) aClass.getDeclaredConstructor().newInstance();
        return rptDatasetProcess.getValueDataset(cellRow.left, cellRow.right, valueRowWithNoArg, rptConfig);
    }

    private static DataSet getValueRowWithNoArg(DataSet cellDataSet, DynamicObject rptConfig) {
        // Only value entries with a default formula become columns, each typed String.
        List<DynamicObject> valueEntries = rptConfig.getDynamicObjectCollection("value_entryentity").stream()
                .filter(m -> StringUtils.isNotEmpty(m.getString("value_default_formula"))).collect(Collectors.toList());
        List<String> fields = new ArrayList<>(8);
        List<DataType> types = new ArrayList<>(8);
        fields.add(ID);
        types.add(DataType.LongType);
        for (DynamicObject valueEntry : valueEntries) {
            fields.add(valueEntry.getString("value_no"));
            types.add(DataType.StringType);
        }
        Collection<Object[]> result = new ArrayList<>(8);
        for (Row cellRow : cellDataSet) {
            List<Object> rowData = new ArrayList<>(fields.size());
            rowData.add(cellRow.getLong(ID));
            for (DynamicObject valueEntry : valueEntries) {
                String valueFormula = valueEntry.getString("value_formula");
                // The value formula, evaluated on the cell row, gives the key for the default
                // formula; with no value formula both key and value are null.
                Object key = StringUtils.isEmpty(valueFormula) ? null : getValue(valueFormula, cellRow);
                rowData.add(getDefaultValue(valueEntry.getString("value_default_formula"), key));
            }
            result.add(rowData.toArray());
        }
        cellDataSet.close();
        return createDataSet(fields, types, result);
    }

    /**
     * A null key yields null. "glqy" and "sshy" parse the key as an org id, so non-numeric keys
     * throw NumberFormatException, and read that org's tax main collection: "sshy" takes the
     * codename of the first entry, "glqy" the name of the first entry whose number is
     * "regulated_areas". Other formulas look the name up by id in the entity from
     * DEFAULT_FORMULAS, giving null for an unknown formula or a missing record.
     */
    private static String getDefaultValue(String defaultFormula, Object key) {
        if (key == null) {
            return null;
        }
        if ("glqy".equalsIgnoreCase(defaultFormula) || "sshy".equalsIgnoreCase(defaultFormula)) {
            List<Long> orgIds = Collections.singletonList(Long.parseLong(String.valueOf(key)));
            for (DynamicObject taxMain : TctsaTaxMainBusiness.getTaxMainCollection(orgIds, new ArrayList<>(0))) {
                if ("sshy".equalsIgnoreCase(defaultFormula)) {
                    return taxMain.getString("codename");
                }
                if ("regulated_areas".equalsIgnoreCase(taxMain.getString("number"))) {
                    return taxMain.getString("name");
                }
            }
            return null;
        }
        String entity = DEFAULT_FORMULAS.get(defaultFormula);
        if (entity == null) {
            return null;
        }
        DynamicObject dynamicObject = QueryServiceHelper.queryOne(entity, "name", new QFilter(ID, "=", key).toArray());
        return dynamicObject == null ? null : dynamicObject.getString("name");
    }

    /**
     * Each variable is bound to the row column named by its first path segment, so "a + b" on a
     * row where a is 3 and b is 4 yields 7.
     */
    public static Object getValue(String valueFormula, Row cellRow) {
        JexlScript script = JEXL.createScript(valueFormula);
        MapContext context = new MapContext();
        for (List<String> variable : script.getVariables()) {
            context.set(variable.get(0), cellRow.get(variable.get(0)));
        }
        return script.execute(context);
    }

    /**
     * "je" and "xs" become BigDecimal, "sl" Integer, "id" Long, "date" Date, and anything else,
     * null included, String.
     */
    private static DataType getDataType(String cellType) {
        if ("je".equalsIgnoreCase(cellType) || "xs".equalsIgnoreCase(cellType)) {
            return DataType.BigDecimalType;
        } else if ("sl".equalsIgnoreCase(cellType)) {
            return DataType.IntegerType;
        } else if ("id".equalsIgnoreCase(cellType)) {
            return DataType.LongType;
        } else if ("date".equalsIgnoreCase(cellType)) {
            return DataType.DateType;
        }
        return DataType.StringType;
    }

    /**
     * Null or empty text gives null; otherwise the text is parsed to the cell type, e.g. "je" with
     * "12.50" gives BigDecimal 12.50, while a value that is already a Date is returned unchanged
     * and unparsable text throws.
     */
    private static Object toValue(String cellType, Object value) {
        if (value == null || StringUtils.isEmpty(String.valueOf(value))) {
            return null;
        }
        String text = String.valueOf(value);
        DataType dataType = getDataType(cellType);
        if (dataType == DataType.BigDecimalType) {
            return new BigDecimal(text);
        } else if (dataType == DataType.IntegerType) {
            return Integer.valueOf(text);
        } else if (dataType == DataType.LongType) {
            return Long.valueOf(text);
        } else if (dataType == DataType.DateType && !(value instanceof java.util.Date)) {
            return DateUtils.stringToDate2(text);
        } else if (dataType == DataType.StringType) {
            return text;
        }
        return value;
    }

    /**
     * fields and types must have the same length and order, and each row array must match them.
     */
    private static DataSet createDataSet(List<String> fields, List<DataType> types, Collection<Object[]> rows) {
        RowMeta rowMeta = RowMetaFactory.createRowMeta(fields.toArray(new String[0]), types.toArray(new DataType[0]));
        CollectionInput inputs = new CollectionInput(rowMeta, rows);
        return Algo.create(RptDataSetFacility.class.getName()).createDataSet(new Input[]{inputs});
    }
}
