/*
 * Drives a dialog where the user picks data sources as rows of an entry grid, each row being a
 * table plus an amount field, narrows each row with a filter grid, and builds a formula text from
 * the rows with operator buttons. The filter grid shows one row at a time. The page cache
 * remembers that row's index, and switching rows first serializes the grid's condition into the
 * old row's filterjsond and filtertextd, then rebuilds columns and filter for the new row. Columns
 * come from entity metadata for tables listed in EntityV3Constant.ENTITY_V3, and from the
 * tctb_custom_datasource configuration for other tables. All rows are serialized into a JSON list
 * cached under datasoucejson, which submit returns to the parent with the display text and a
 * recheck flag. afterCreateNewData reads the same shape back from custom parameters to rebuild the
 * rows.
 */
package kd.taxc.tctsa.formplugin.tjsjconfig;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.DcJsonSerializer;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.OrmUtils;
import kd.bos.designer.botp.FormulaEditHelper;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityTypeUtil;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.RowDataEntity;
import kd.bos.entity.datamodel.events.AfterAddRowEventArgs;
import kd.bos.entity.datamodel.events.BeforeDeleteRowEventArgs;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.filter.FilterBuilder;
import kd.bos.entity.filter.FilterCondition;
import kd.bos.entity.filter.SimpleFilterRow;
import kd.bos.form.control.Button;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.FilterGrid;
import kd.bos.form.control.events.CellClickEvent;
import kd.bos.form.control.events.CellClickListener;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.control.events.SelectRowsEvent;
import kd.bos.form.control.events.SelectRowsEventListener;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.field.events.BeforeFilterF7SelectEvent;
import kd.bos.form.field.events.BeforeFilterF7SelectListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.metadata.domainmodel.DomainModelBinder;
import kd.bos.metadata.domainmodel.DomainModelType;
import kd.bos.orm.query.QFilter;
import kd.bos.service.TimeService;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.user.UserService;
import kd.taxc.bdtaxr.common.constant.EntityV3Constant;
import kd.taxc.tctsa.business.tjsjconfig.TctsaRuleTemplateBusiness;
import kd.taxc.tctsa.common.util.EmptyCheckUtils;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * 统计数据配置-->数据源新版插件
 */
public class TjsjbConfigDataSourceNewPlugin extends AbstractFormPlugin implements CellClickListener, BeforeFilterF7SelectListener, BeforeF7SelectListener, SelectRowsEventListener, RowClickEventListener {
    /**
     * Key of the entry grid holding one data source per row; the same string names both the grid
     * control and its entry property.
     */
    private static final String ENTRYENTITY = "entryentity";
    /**
     * Filter grid that edits the condition of one entry row at a time; it is made visible whenever
     * a row with a table is shown in it.
     */
    private static final String Key_filtergridap = "filtergridap";
    /**
     * Operation column of the entry grid; clicking its cell appends that row's text and filter
     * text to the formula.
     */
    private static String OPERATIONCOLUMNAP1 = "operationcolumnap1";
    private static final String NAME = "name";
    private static final String BTN_SUBMIT = "btn_submit";
    private static final String BTN_CANCEL = "btn_cancel";
    /**
     * Large text field holding the formula built from data source texts and operator buttons.
     */
    private static final String FORMULAR_FIELD = "largetextfield";
    /**
     * Key under which the row list JSON is nested inside the rule map; the same string is the page
     * cache key where that map is stored.
     */
    private static final String DATASOUCE_JSON = "datasoucejson";
    /**
     * Page cache key prefix followed by a row index. The value "0" marks a row as loaded or
     * appended to the formula, and afterAddRow requires this mark on the preceding row before it
     * lets a new row stay.
     */
    private static final String DATASOURCE_PREF = "datasouce_";
    protected final static String KEY_FETCHFIELD = "amountfield";
    /**
     * Per-row type key, switched between tpo_col_member for V3 tables and tctb_datasource_entry
     * for other tables.
     */
    protected final static String KEY_BASEDATATYPE = "basedatatype";
    protected final static String KEY_TABLE = "table";
    /**
     * Page cache key holding the index of the entry row whose filter the filter grid currently
     * shows; when it is absent, row 0 is used.
     */
    private final static String SUB_ENTRYENTITY_CURRENT_ROW = "subentryentitycurrentrow";
    //key:控件超始标识Characters.  value:控件公式显示文本
    private static final Map<String, String> operationCharacter = new HashMap<String, String>() {
        {
            // Maps each operator button key to the text it inserts. initialize registers a click
            // listener on the control of every key, and click routes keys found here to operation;
            // clr clears the formula and constant inserts nothing.
            this.put("plus", "+");
            this.put("subtract", "-");
            this.put("multiple", "*");
            this.put("divide", "/");
            this.put("equal", "==");
            this.put("less", "<");
            this.put("lessequal", "<=");
            this.put("leftparentheses", "(");
            this.put("greater", ">");
            this.put("greaterequal", ">=");
            this.put("squarebrackets", "<>");
            this.put("rightparentheses", ")");
            this.put("or", "||");
            this.put("clr", "CLR");
            this.put("constant", "constant");
        }
    };

    /**
     * Each operationCharacter key is lower-cased and looked up as a control key, then given this
     * plugin as click listener. The entry grid gets cell, row-selection and row-click listeners
     * only if it exists.
     */
    @Override
    public void initialize() {
        BasedataEdit amountfield = this.getControl(KEY_FETCHFIELD);
        amountfield.addBeforeF7SelectListener(this);
        BasedataEdit tablefield = this.getControl(KEY_TABLE);
        tablefield.addBeforeF7SelectListener(this);
        FilterGrid filterGrid = this.getControl(Key_filtergridap);
        filterGrid.addBeforeF7SelectListener(this);
        Button btn = null;
        Iterator iterator = operationCharacter.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            String key = entry.getKey().toString().toLowerCase();
            btn = this.getControl(key);
            btn.addClickListener(this);
        }
        EntryGrid entry = this.getView().getControl(ENTRYENTITY);
        if (null != entry) {
            entry.addCellClickListener(this);
            entry.addSelectRowsListener(this);
            entry.addRowClickListener(this);
        }

    }

    /**
     * Delegates F7 selection setup to TctsaRuleTemplateBusiness.setRuleConfig, passing the event
     * together with the current model and view.
     */
    @Override
    public void beforeF7Select(BeforeF7SelectEvent event) {
        TctsaRuleTemplateBusiness.setRuleConfig(event,
                this.getModel(), this.getView());
    }

    /**
     * Takes no action for filter-grid F7 events of this type.
     */
    @Override
    public void beforeF7Select(BeforeFilterF7SelectEvent beforeFilterF7SelectEvent) {

    }

    /**
     * Registers submit and cancel here; operator buttons and grid listeners are added in
     * initialize.
     */
    @Override
    public void registerListener(EventObject e) {
        this.addClickListeners(new String[]{BTN_SUBMIT, BTN_CANCEL});
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
        // Custom parameters are read only when the parent passes recheck. datasourcetext and
        // datasourcejson are then expected as well, since toString is called on them directly.
        if (customParams.get("recheck") != null) {
            //重新校验
            String isrecheck = customParams.get("recheck").toString();
            //本文
            String datasourcetext = customParams.get("datasourcetext").toString();
            //数据源json
            String datasourcejson = customParams.get("datasourcejson").toString();
            // Any value other than "0" turns recheck on, so "1" gives true and "0" gives false.
            this.getModel().setValue("recheck", !"0".equals(isrecheck));
            this.getModel().setValue(FORMULAR_FIELD, datasourcetext);
            if (EmptyCheckUtils.isNotEmpty(datasourcejson)) {
                // The outer JSON is the rule map written by doSaveRule; its datasoucejson value is
                // itself a JSON string of row maps and is decoded a second time below.
                Map<String, String> map = SerializationUtils.fromJsonString(datasourcejson, Map.class);
                String dataSourceInfoJson = map.get(DATASOUCE_JSON);
                if (EmptyCheckUtils.isEmpty(dataSourceInfoJson)) {
                    // With no saved rows, only the filter rows are cleared; the columns stay as
                    // they are.
                    initFilterGrid(false);
                } else {
                    List<Map<String, String>> list = new ArrayList<>();

                    List datasouceMapList = SerializationUtils.fromJsonStringToList(dataSourceInfoJson, Map.class);
                    if (EmptyCheckUtils.isNotEmpty(datasouceMapList)) {
                        list.addAll(datasouceMapList);
                        this.initDataSourceEntry(list);
                    } else {
                        initFilterGrid(false);
                    }
                }
            }

        }
        // Runs for every new form, with or without parameters: the entry grid's hasOperateIcon
        // metadata follows recheck. propertyChanged repeats this whenever recheck is edited.
        Boolean recheck = (Boolean) this.getView().getModel().getValue("recheck");
        Map<String, Object> map = new HashMap<>();
        map.put("hasOperateIcon", recheck);
        this.getView().updateControlMetadata(ENTRYENTITY, map);

    }

    /**
     * 行信息变动
     *
     * @param evt
     */
    @Override
    public void selectRowsChange(SelectRowsEvent evt) {
        Object source = evt.getSource();
        if (source instanceof EntryGrid) {
            EntryGrid sourceE = (EntryGrid) source;
            String entryGridKey = sourceE.getEntryKey();
            // Order matters here. The filter grid still shows the old row, so it is saved into the
            // row held in the cache before the cache is switched to the first newly selected row
            // and that row is displayed. Swapping the steps would write the old filter into the
            // new row.
            if ((ENTRYENTITY.equalsIgnoreCase(entryGridKey))) {
                saveCurrentFilterInfo();
                List<Integer> newRows = evt.getNewRows();
                //列表行
                this.getPageCache().put(SUB_ENTRYENTITY_CURRENT_ROW, String.valueOf(newRows.get(0)));
                displayFilterInfo();
            }
        }
    }

    /**
     * Writes the filter grid's state into the cached current row: filterjsond gets the serialized
     * condition, and filtertextd gets readable text only when the row has a fieldid. A cached row
     * past the end is ignored; for example, row 2 with two rows gives 2 + 1 > 2 and returns.
     */
    private void saveCurrentFilterInfo() {
        int row = getCurrentSubRow();
        DynamicObject[] dynamicObjects = ((EntryGrid) this.getView().getControl(ENTRYENTITY)).getEntryData().getDataEntitys();
        if (EmptyCheckUtils.isNotEmpty(dynamicObjects)) {
            if (row + 1 > dynamicObjects.length) {
                return;
            }
            DynamicObject current = dynamicObjects[row];
            this.getModel().setValue("filterjsond", this.getWhere(), row);
            if(EmptyCheckUtils.isNotEmpty(current.getString("fieldid"))) {
                DynamicObject tableobj = (DynamicObject) this.getModel().getValue("table", row);
                this.getModel().setValue("filtertextd", this.getText(current.getString("fieldid"), tableobj.getString("entityname")), row);
            }
        }
    }

    /**
     * Shows the cached current row in the filter grid. Filter rows are cleared first so no
     * condition from the previous row remains. A map of fieldid, tableid, entity name and saved
     * filter JSON is then handed to setValue, which rebuilds the columns and reapplies the filter;
     * setValue does nothing when the row has no fieldid.
     */
    private void displayFilterInfo() {
        int row = getCurrentSubRow();
        DynamicObject[] dynamicObjects = ((EntryGrid) this.getView().getControl(ENTRYENTITY)).getEntryData().getDataEntitys();
        if (EmptyCheckUtils.isEmpty(dynamicObjects)) {
            return;
        }
        DynamicObject display = dynamicObjects[row];
        initFilterGrid(false);
        Map<String, String> map = new HashMap<>(16);
        if (EmptyCheckUtils.isNotEmpty(display.get("fieldid"))) {
            map.put("fieldid", display.getString("fieldid"));
        }
        if (EmptyCheckUtils.isNotEmpty(display.get("tableid"))) {
            map.put("tableid", display.getString("tableid"));
            this.getView().setVisible(Boolean.TRUE, new String[]{Key_filtergridap});
            // The entity name is read from the model's current entry row, not from the cached row
            // index used above.
            int rowIndex = this.getModel().getEntryCurrentRowIndex(ENTRYENTITY);
            DynamicObject tableobj = (DynamicObject) this.getModel().getValue("table", rowIndex);
            map.put("entityname", tableobj.getString("entityname"));
        }
        if (EmptyCheckUtils.isNotEmpty(display.get("filterjsond"))) {
            map.put("filterJson", display.getString("filterjsond"));
        }
        this.setValue(map);
    }

    /**
     * Rebuilds the entry grid from saved row maps and replaces any existing rows. Each row gets
     * back its texts, ids and filter, plus a basedatatype chosen by whether its entityname is a V3
     * entity, and an amount field taken from fieldid. Each row is also marked in the page cache so
     * that further rows may be added after it.
     */
    private void initDataSourceEntry(List<Map<String, String>> datasouceMapList) {
        EntryGrid entryGrid = this.getControl(ENTRYENTITY);
        entryGrid.getModel().deleteEntryData(ENTRYENTITY);
        Map<String, String> firstRowDataDatasourceMap = new HashMap<>(10);
        for (Map<String, String> map : datasouceMapList) {
            int newEntryRow = entryGrid.getModel().createNewEntryRow(ENTRYENTITY);
            // Only row 0 with a tableid is remembered for display, so the filter grid opens on the
            // first source; setValue targets row 0 when no current row is cached.
            if (0 == newEntryRow && EmptyCheckUtils.isNotEmpty(map.get("tableid"))) {
                firstRowDataDatasourceMap.put("tableid", map.get("tableid"));
                firstRowDataDatasourceMap.put("fieldid", map.get("fieldid"));
                firstRowDataDatasourceMap.put("filterJson", map.get("filterjsond"));
                firstRowDataDatasourceMap.put("entityname", map.get("entityname"));
            }
            entryGrid.getModel().setValue("datasourcetext", map.get("datasourcetext"), newEntryRow);
            entryGrid.getModel().setValue("tableid", map.get("tableid"), newEntryRow);
            entryGrid.getModel().setValue("fieldid", map.get("fieldid"), newEntryRow);
            entryGrid.getModel().setValue("filtertextd", map.get("filtertextd"), newEntryRow);
            entryGrid.getModel().setValue("filterjsond", map.get("filterjsond"), newEntryRow);
            // The table base data field takes the same id as tableid.
            entryGrid.getModel().setValue("table", map.get("tableid"), newEntryRow);

            // The type is written before amountfield, which is filled from the same fieldid below.
            if(EntityV3Constant.ENTITY_V3.containsKey(map.get("entityname"))){
                this.getModel().setValue(KEY_BASEDATATYPE, "tpo_col_member",newEntryRow);
            }else {
                this.getModel().setValue(KEY_BASEDATATYPE, "tctb_datasource_entry",newEntryRow);
            }
            entryGrid.getModel().setValue("amountfield", map.get("fieldid"), newEntryRow);
            // Marks the loaded row as maintained, the mark afterAddRow checks on the row before a
            // new one.
            this.getPageCache().put(DATASOURCE_PREF + newEntryRow, "0");
        }

        // If row 0 has no tableid, the filter grid is left as it was.
        if (EmptyCheckUtils.isNotEmpty(firstRowDataDatasourceMap)) {
            setValue(firstRowDataDatasourceMap);
            this.getView().setVisible(Boolean.TRUE, new String[]{Key_filtergridap});
        }
    }

    @Override
    public void beforeDeleteRow(BeforeDeleteRowEventArgs e) {
        // Refuses deletion only when the grid holds exactly one row; the check counts existing
        // rows, not the rows selected for deletion.
        if (e.getEntryProp().getName().equals(ENTRYENTITY)) {
            int[] delIndexs = e.getRowIndexs();
            if (EmptyCheckUtils.isEmpty(delIndexs)) {
                return;
            }
            EntryGrid entryGrid = this.getControl(ENTRYENTITY);
            DynamicObject[] exists = entryGrid.getEntryData().getDataEntitys();
            if (exists.length == 1) {
                this.getView().showTipNotification(ResManager.loadKDString("规则至少需要一条数据源", "TjsjbConfigDataSourceNewPlugin_2", "taxc-tctsa-formplugin"));
                e.setCancel(true);
                //只有一条数据源时不允许删除
            }
            super.beforeDeleteRow(e);

        }

    }

    @Override
    public void afterAddRow(AfterAddRowEventArgs e) {
        // A new row is kept only if the row before it carries the DATASOURCE_PREF mark. For
        // example, adding row 2 needs datasouce_1, which is set when row 1 was loaded or appended
        // to the formula; otherwise the new row is deleted again and a tip is shown.
        if (e.getEntryProp().getName().equals(ENTRYENTITY)) {
            RowDataEntity[] rowDataEntities = e.getRowDataEntities();
            if (rowDataEntities != null && rowDataEntities.length > 0) {
                int rowIndex = rowDataEntities[0].getRowIndex();
                String isadd = this.getPageCache().get(DATASOURCE_PREF + (rowIndex - 1));
                if (StringUtils.isEmpty(isadd)) {
                    this.getView().getModel().deleteEntryRow(ENTRYENTITY, rowIndex);
                    this.getView().showTipNotification(ResManager.loadKDString("请先添加已维护的数据源", "TjsjbConfigDataSourceNewPlugin_3", "taxc-tctsa-formplugin"));
                }
            }

        }

    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        String fieldKey = e.getProperty().getName();
        // Keeps the operation icons in step with the recheck checkbox.
        if (StringUtils.equalsIgnoreCase("recheck", fieldKey)) {
            Boolean recheck = (Boolean) this.getView().getModel().getValue("recheck");
            Map<String, Object> map = new HashMap<>();
            map.put("hasOperateIcon", recheck);
            this.getView().updateControlMetadata(ENTRYENTITY, map);
        }

        if(KEY_TABLE.equals(fieldKey)){

            // Changing the table clears the current row's amount field, so it must be picked again
            // for the new table. The row's basedatatype is then switched by whether the new table
            // is a V3 entity.
            int rowIndex = this.getModel().getEntryCurrentRowIndex(ENTRYENTITY);
            this.getModel().setValue(KEY_FETCHFIELD, null, rowIndex);
            // Only the first entry of the change set is read; a cleared table skips the type
            // switch but still resets the grid.
            DynamicObject newValue = (DynamicObject) e.getChangeSet()[0].getNewValue();
            if(null != newValue){
                String  entityname = newValue.getString("entityname");
                if(EntityV3Constant.ENTITY_V3.containsKey(entityname)){
                    this.getModel().setValue(KEY_BASEDATATYPE, "tpo_col_member",rowIndex);
                }else {
                    this.getModel().setValue(KEY_BASEDATATYPE, "tctb_datasource_entry",rowIndex);
                }
            }
            // Passing true also removes the columns; they are rebuilt once an amount field is
            // picked, through changeTablefilter, changeTable and setValue.
            initFilterGrid(true);
        } else if (KEY_FETCHFIELD.equals(fieldKey)) {

            // Clearing the amount field returns here and leaves the filter grid untouched.
            DynamicObject newValue = (DynamicObject) e.getChangeSet()[0].getNewValue();
            if (ObjectUtils.isEmpty(newValue)) {
                return;
            }
            // The chosen amount field's id becomes the fieldid used to find its data source.
            changeTablefilter(newValue.getString("id"));
        }
    }

    /**
     * 切换表或字段的刷新过滤
     *
     * @param fieldId
     */
    private void changeTablefilter(String fieldId) {
        // Builds the map setValue needs and hands it to changeTable. The map holds fieldid, taken
        // from the argument or, when that is empty, from the row's fieldid; the table's id; and
        // the table's entity name. The table id comes from the grid's focus row, while the entity
        // name comes from the model's current row index.
        EntryGrid entryGrid = this.getControl(ENTRYENTITY);
        int focusRow = entryGrid.getEntryState().getFocusRow();
        Map<String, String> map = new HashMap<>();
        if (StringUtils.isEmpty(fieldId)) {
            // When no id is passed, the row's fieldid must be set, since toString is called on it.
            fieldId = this.getModel().getValue("fieldid", focusRow).toString();
        }
        if (StringUtils.isEmpty(fieldId)) {
            return;
        }
        map.put("fieldid", fieldId);
        DynamicObject obj = (DynamicObject) this.getModel().getValue("table", focusRow);
        String tableId = obj.getString("id");
        map.put("tableid", tableId);

        int rowIndex = this.getModel().getEntryCurrentRowIndex(ENTRYENTITY);
        DynamicObject tableobj = (DynamicObject) this.getModel().getValue("table", rowIndex);
        map.put("entityname", tableobj.getString("entityname"));

        this.changeTable(map);
    }


    public void changeTable(Map<String, String> map) {
        // When the chosen table and field equal the tableid and fieldid the model already returns,
        // the grid's current condition and text are captured into the map so setValue reapplies
        // them. Otherwise the map carries no filterJson and the rebuilt grid starts with no filter
        // rows. Both ids in the map must be non-null for the comparison.
        if (null != map) {
            if (map.get("tableid").equalsIgnoreCase(String.valueOf(this.getModel().getValue("tableid")))
                    && map.get("fieldid").equalsIgnoreCase(String.valueOf(this.getModel().getValue("fieldid")))) {
                map.put("filterJson", getWhere());
                int rowIndex = this.getModel().getEntryCurrentRowIndex(ENTRYENTITY);
                DynamicObject tableobj = (DynamicObject) this.getModel().getValue("table", rowIndex);
                map.put("filterText", getText(map.get("fieldid"), tableobj.getString("entityname")));
            }
            this.getView().setVisible(Boolean.TRUE, new String[]{Key_filtergridap});
            this.setValue(map);
        }
    }


    @Override
    public void cellClick(CellClickEvent cellClickEvent) {
        String fieldkey = cellClickEvent.getFieldKey();
        int row = cellClickEvent.getRow();
        // Clicking a table cell records its row as current, so setValue later writes to that row.
        if (KEY_TABLE.equals(fieldkey)) {
            this.getPageCache().put(SUB_ENTRYENTITY_CURRENT_ROW, row + "");
        } else if (OPERATIONCOLUMNAP1.equals(fieldkey)) {
            // Appending to the formula is refused until the current row has a table, an amount
            // field and, for V3 tables, exactly one row-dimension filter.
            if(!checkCondition()){
                return;
            }
            // The clicked row's filter is saved first so that filtertextd below holds the text of
            // the condition now shown; all rows are then serialized into the page cache.
            this.saveRule(row, true);
            // Appends the row as text|filter. For example, formula "A+" with text "Sales.Amount"
            // and filter "x=1" becomes "A+Sales.Amount|x=1"; the cursor is then moved to the new
            // end.
            this.getView().getModel().setValue(FORMULAR_FIELD, this.getModel().getValue(FORMULAR_FIELD) + "" + this.getModel().getValue("datasourcetext", row) + "|" + this.getModel().getValue("filtertextd", row));
            FormulaEditHelper.setCursorIndex(this.getView(), FORMULAR_FIELD, this.getModel().getValue(FORMULAR_FIELD).toString().length());
            // Marks the row so a following row may be added after it.
            this.getPageCache().put(DATASOURCE_PREF + row, "0");
        }

    }

    /**
     * 确认按钮校验
     */
    private boolean checkCondition() {
        // Validates the model's current entry row: a table and an amount field must be chosen. For
        // a V3 table, the filter grid must also hold exactly one row whose field name starts with
        // "row.". Each failure shows a tip and returns false.
        int rowIndex = this.getModel().getEntryCurrentRowIndex(ENTRYENTITY);
        DynamicObject tableobj = (DynamicObject) this.getModel().getValue("table", rowIndex);
        if (ObjectUtils.isEmpty(tableobj)) {
            this.getView().showTipNotification(ResManager.loadKDString("请先选择数据源", "TjsjbConfigDataSourceNewPlugin_0", "taxc-tctsa-formplugin"));
            return false;
        }
        DynamicObject fieldobj = (DynamicObject) this.getModel().getValue(KEY_FETCHFIELD, rowIndex);
        if (ObjectUtils.isEmpty(fieldobj)) {
            this.getView().showTipNotification(ResManager.loadKDString("请先选择金额字段", "TjsjbConfigDataSourceNewPlugin_1", "taxc-tctsa-formplugin"));
            return false;
        }

        if (EntityV3Constant.ENTITY_V3.containsKey(tableobj.getString("entityname"))) {
            FilterGrid filterGrid = this.getControl(Key_filtergridap);
            FilterCondition filterCondition = filterGrid.getFilterGridState().getFilterCondition();
            //V3数据源的行维过滤必须且只能有一行
            List<SimpleFilterRow> filterRows = filterCondition.getFilterRow();
            // Counts row-dimension conditions. Filters on row.item and col.period give 1 and pass;
            // two row. filters give 2 and fail.
            long count = filterRows.stream().filter(o -> null != o.getFieldName() && o.getFieldName().startsWith("row.")).count();
            if (count == 0) {
                this.getView().showTipNotification(String.format(ResManager.loadKDString("行维必填", "TjsjbConfigDataSourceNewPlugin_4", "taxc-tctsa-formplugin")));
                return false;
            }
            if (count > 1) {
                this.getView().showTipNotification(String.format(ResManager.loadKDString("行维只可录入一行", "TjsjbConfigDataSourceNewPlugin_5", "taxc-tctsa-formplugin")));
                return false;
            }
        }
        return true;
    }

    @Override
    public void click(EventObject evt) {
        Control control = (Control) evt.getSource();
        String key = control.getKey();
        if (BTN_SUBMIT.equals(key)) {
            Map<String, Object> returnData = new HashMap<>();
            Boolean recheck = (Boolean) this.getView().getModel().getValue("recheck");
            // Recheck mode returns the whole formula. Single mode returns one row's text and
            // filter.
            if (recheck) {
                //重新校验
                this.saveRule(0, false);
                if (this.getModel().getValue(FORMULAR_FIELD) == null || StringUtils.isEmpty(this.getModel().getValue(FORMULAR_FIELD).toString())) {
                    this.getView().showTipNotification(ResManager.loadKDString("复合运算公式不能为空，请将对应的数据源添加到公式中去。", "TjsjbConfigDataSourceNewPlugin_6", "taxc-tctsa-formplugin"));
                    return;
                }
                // Submit stops at the first V3 row with no saved filterjsond and names that
                // table's bizname in the tip.
                DynamicObject[] dynamicObjects = ((EntryGrid) this.getView().getControl(ENTRYENTITY)).getEntryData().getDataEntitys();
                if (EmptyCheckUtils.isNotEmpty(dynamicObjects)) {
                    for (DynamicObject dynamicObject : dynamicObjects) {
                        DynamicObject table = (DynamicObject) dynamicObject.get("table");
                        //V3数据源没有过滤条件时，视为未添加到公式中
                        if (!ObjectUtils.isEmpty(table) && StringUtils.isEmpty(dynamicObject.getString("filterjsond")) && EntityV3Constant.ENTITY_V3.containsKey(table.getString("entityname"))) {
                            this.getView().showTipNotification(String.format(ResManager.loadKDString("%s 未添加到公式中去，请将对应的数据源添加到公式中去。", "TjsjbConfigDataSourceNewPlugin_7", "taxc-tctsa-formplugin"), table.getString("bizname")));
                            return;
                        }
                    }
                }

                // Recheck result: the formula, recheck "1", and the rule JSON cached by saveRule.
                returnData.put("datasourcetext", this.getModel().getValue(FORMULAR_FIELD));
                returnData.put("recheck", "1");
                returnData.put("datasourcejson", this.getPageCache().get("datasoucejson"));
            } else {
                // Single mode validates the current row and saves the filter grid into row 0. It
                // then returns the current row's text joined to its filter text by |, with recheck
                // "0".
                if(!checkCondition()){
                    return;
                }
                this.saveRule(0, true);
                returnData.put("datasourcetext", this.getModel().getValue("datasourcetext") + "|" + this.getModel().getValue("filtertextd"));
                returnData.put("recheck", "0");
                returnData.put("datasourcejson", this.getPageCache().get("datasoucejson"));
            }
            // The same map is set as return data and pushed to the parent before the dialog
            // closes; its keys match the custom parameters afterCreateNewData reads.
            this.getView().setReturnData(returnData);
            this.getView().returnDataToParent(returnData);
            this.getView().close();
        } else if (BTN_CANCEL.equals(key)) {
            this.getView().close();
        } else if (null != operationCharacter.get(key)) {
            operation(key, FORMULAR_FIELD);
        }
    }

    @Override
    public void cellDoubleClick(CellClickEvent cellClickEvent) {

    }

    /**
     * 保存当前规则
     *
     * @param row  列表行
     * @param flag 是否需要取过滤条件值
     */
    private void saveRule(Integer row, Boolean flag) {
        // Nothing happens when EmptyCheckUtils treats row as empty. With flag set, the filter grid
        // is first saved into that row; then all rows are serialized into the page cache.
        if (EmptyCheckUtils.isEmpty(row)) {
            return;
        }
        if (flag) {
            saveCurrentFilterInfo(row);
        }
        doSaveRule();
    }

    private void doSaveRule() {
        // Nests the row list JSON under datasoucejson in a map and caches that map's JSON, which
        // gives the double-encoded shape afterCreateNewData decodes. With no rows, the nested
        // value is null.
        String dataSourceInfoJson = getCurrentDataSourceInfo();
        Map<String, String> ruleMap = new HashMap<>();
        ruleMap.put(DATASOUCE_JSON, dataSourceInfoJson);

        this.getPageCache().put("datasoucejson", SerializationUtils.toJsonString(ruleMap));
    }

    private String getCurrentDataSourceInfo() {
        // Builds one map per entry row with datasourcetext, tableid, fieldid, filtertextd and
        // filterjsond, which are the keys initDataSourceEntry reads back. It returns the list as
        // JSON, or null when the grid has no rows.
        DynamicObject[] dynamicObjects = ((EntryGrid) this.getView().getControl(ENTRYENTITY)).getEntryData().getDataEntitys();
        if (EmptyCheckUtils.isEmpty(dynamicObjects)) {
            return null;
        }
        List<Map<String, String>> dataSourceMapList = new ArrayList<>(dynamicObjects.length);
        for (DynamicObject dynamicObject : dynamicObjects) {
            Map<String, String> map = new HashMap<>(16);
            map.put("datasourcetext", dynamicObject.getString("datasourcetext"));
            map.put("tableid", dynamicObject.getString("tableid"));
            map.put("fieldid", dynamicObject.getString("fieldid"));
            map.put("filtertextd", dynamicObject.getString("filtertextd"));
            map.put("filterjsond", dynamicObject.getString("filterjsond"));
            // entityname is written only when the row has a table.
            if(ObjectUtils.isNotEmpty(dynamicObject.getDynamicObject(KEY_TABLE))){
                map.put("entityname", dynamicObject.getDynamicObject(KEY_TABLE).getString("entityname"));
            }

            dataSourceMapList.add(map);
        }
        return SerializationUtils.toJsonString(dataSourceMapList);
    }

    /***
     * Description: 操作控件值初始化或输入，被click方法调用 <br>
     * @param key 操作控件标识
     * @param fieldKey 被操作字段值
     */
    private void operation(String key, String fieldKey) {
        // clr empties the field and moves the cursor to 0. constant inserts nothing. Every other
        // operator's text is inserted at the cursor through FormulaEditHelper.
        String character = operationCharacter.get(key);
        if (character.equalsIgnoreCase("clr")) {
            this.getModel().setValue(fieldKey, "");
            FormulaEditHelper.setCursorIndex(this.getView(), fieldKey, 0);
        } else if ("backspace".equalsIgnoreCase(character)) {
            FormulaEditHelper.backSpaceExpression(this.getView(), key, fieldKey);
        } else if (!"constant".equalsIgnoreCase(character)) {
            FormulaEditHelper.insertExpression(this.getView(), key, fieldKey, character);
        }
    }

    @SuppressWarnings("rawtypes")
    private String getWhere() {
        // Serializes the filter grid's current condition to a JSON map through a binder for the
        // DynamicFormModel domain model; setDataFilter turns such JSON back into a condition.
        FilterGrid filterGrid = this.getControl(Key_filtergridap);
        FilterCondition filterCondition = filterGrid.getFilterGridState().getFilterCondition();
        String modelType = "DynamicFormModel";

        DomainModelBinder binder = new DomainModelBinder(DomainModelType.getDomainModelType(modelType, false));
        DcJsonSerializer ser = new DcJsonSerializer(binder);
        Map<String, Object> filterConditionMap = ser.serializeToMap(filterCondition, null);
        String filterJson = SerializationUtils.toJsonString(filterConditionMap);
        return filterJson;
    }

    /**
     * Turns the filter grid's condition into a filter string for display. For a V3 entity,
     * FilterBuilder runs against that entity's metadata. Otherwise the custom data source owning
     * fieldid is looked up and its entity is used. The method returns null when fieldid is empty
     * or no data source is found.
     */
    private String getText(String fieldid, String entityname) {
        FilterGrid filterGrid = this.getControl(Key_filtergridap);
        FilterCondition filterCondition = filterGrid.getFilterGridState().getFilterCondition();
        if (EntityV3Constant.ENTITY_V3.containsKey(entityname)) {
            MainEntityType type = EntityMetadataCache.getDataEntityType(entityname);
            FilterBuilder filterBuilder = new FilterBuilder(type, filterCondition);
            filterBuilder.setUserService(new UserService());
            filterBuilder.setTimeService(new TimeService());
            filterBuilder.buildFilter(false);
            return filterBuilder.getFilterObject().getFilter();
        } else {
            if (EmptyCheckUtils.isEmpty(fieldid)) {
                return null;
            }
            // fieldid is the id of an entry row of the custom data source, so the query finds the
            // source owning that field; a non-numeric fieldid makes parseLong throw.
            QFilter q1 = new QFilter("entryentity.id", "=", Long.parseLong(fieldid));
            QFilter[] filters = new QFilter[]{q1};
            DynamicObject d = QueryServiceHelper.queryOne("tctb_custom_datasource", "id,bizname,name,subname,ischild,entryentity.id,entryentity.bizsubname", filters);
            if (null != d) {
                String subname = d.getString("subname");
                String ischild = d.getString("ischild");
                String entity = d.getString(NAME);
                // subname replaces name only when ischild is "false" and subname is set.
                // initFilterCondition and handlerFilterColumns apply the same rule, so the text
                // matches the grid's columns.
                if (ischild.equals("false") && StringUtils.isNotEmpty(subname)) {
                    entity = subname;
                }
                MainEntityType type = EntityMetadataCache.getDataEntityType(entity);
                FilterBuilder filterBuilder = new FilterBuilder(type, filterCondition);
                filterBuilder.setUserService(new UserService());
                filterBuilder.setTimeService(new TimeService());
                filterBuilder.buildFilter(false);
                return filterBuilder.getFilterObject().getFilter();
            }
        }
        return null;
    }


    private void setValue(Map<String, String> map) {
        // Loads a data source into the filter grid and writes its display text and ids into the
        // cached current row. A map without fieldid changes nothing.
        if (ObjectUtils.isEmpty(map) || ObjectUtils.isEmpty(map.get("fieldid"))) {
            return;
        }
        // The target row comes from the cache and defaults to 0.
        Integer datasoucerow = Integer.parseInt(this.getPageCache().get(SUB_ENTRYENTITY_CURRENT_ROW) == null ? "0" : this.getPageCache().get(SUB_ENTRYENTITY_CURRENT_ROW));
        //V3数据源按业务对象直接构建过滤列，其余数据源按自定义数据源配置构建
        if (null != map.get("entityname") && EntityV3Constant.ENTITY_V3.containsKey(map.get("entityname"))) {
            DynamicObject tableobj = (DynamicObject) this.getModel().getValue("table", datasoucerow);
            DynamicObject fieldobj = (DynamicObject) this.getModel().getValue("amountfield", datasoucerow);
            // Display text is the table's bizname plus the amount field's localized name, so
            // "Sales" and "Amount" give "Sales.Amount".
            this.getModel().setValue("datasourcetext", tableobj.getString("bizname") + "." + fieldobj.getLocaleString("name").getLocaleValue(), datasoucerow);

            // Columns are built for the V3 entity from the configured fields of this table;
            // tableid must be numeric here.
            initFilterCondition(map.get("entityname"), Long.parseLong(map.get("tableid")));
            String dataFilter = map.get("filterJson");
            if (!StringUtils.isEmpty(dataFilter)) {
                setDataFilter(dataFilter);
            }
            this.getModel().setValue("tableid", map.get("tableid"), datasoucerow);
            this.getModel().setValue("fieldid", map.get("fieldid"), datasoucerow);
        } else {
            // Non-V3 path: finds the custom data source whose entry row id equals fieldid.
            QFilter q1 = new QFilter("entryentity.id", "=", Long.valueOf(map.get("fieldid")));
            QFilter[] filters = new QFilter[]{q1};
            DynamicObject d = QueryServiceHelper.queryOne("tctb_custom_datasource", "id,bizname,name,subname,ischild,entryentity.id,entryentity.bizsubname", filters);
            if (null != d) {
                String id = d.getString("id");
                String bizname = d.getString("bizname");
                String entryentity_id = d.getString("entryentity.id");
                String entryentity_bizsubname = d.getString("entryentity.bizsubname");

                // Display text is the source's bizname plus the field's bizsubname, joined by a
                // dot.
                this.getModel().setValue("datasourcetext", bizname + "." + entryentity_bizsubname, datasoucerow);
                String tableid = map.get("tableid");
                String name = d.getString(NAME);
                String subname = d.getString("subname");
                String ischild = d.getString("ischild");
                this.initFilterCondition(id, ischild, name, subname);
                // The saved filter is reapplied only when it belongs to the data source found for
                // this field, so a filter kept for another table is not laid over these columns.
                if (id.equals(tableid)) {
                    String dataFilter = map.get("filterJson");
                    if (!StringUtils.isEmpty(dataFilter)) {
                        setDataFilter(dataFilter);
                    }
                }
                // tableid and fieldid are written from the lookup result, replacing what the map
                // carried.
                this.getModel().setValue("tableid", id, datasoucerow);
                this.getModel().setValue("fieldid", entryentity_id, datasoucerow);
            }
        }

    }

    /**
     * 设置WFilter的Value
     *
     * @param dataFilter
     */
    @SuppressWarnings("unchecked")
    private void setDataFilter(String dataFilter) {
        // Deserializes with the FilterCondition and SimpleFilterRow entity types registered, so
        // the nested filter rows come back as typed objects before the condition is set on the
        // grid.
        Map<String, Object> filterConditionMap = (Map<String, Object>) SerializationUtils.fromJsonString(dataFilter, Map.class);
        List<IDataEntityType> dts = new ArrayList<IDataEntityType>();
        dts.add(OrmUtils.getDataEntityType(FilterCondition.class));
        dts.add(OrmUtils.getDataEntityType(SimpleFilterRow.class));
        DcJsonSerializer ser = new DcJsonSerializer(dts);
        FilterCondition filterCondition = (FilterCondition) ser.deserializeFromMap(filterConditionMap, null);
        FilterGrid filterGrid = this.getControl(Key_filtergridap);
        filterGrid.SetValue(filterCondition);
    }

    private void initFilterCondition(String entityNumber, Long tableid) {
        // Rebuilds the grid's columns for a V3 entity, keeping only the fields configured for the
        // table, and leaves the condition with no rows.
        FilterGrid filterGrid = this.getControl(Key_filtergridap);
        FilterGrid.FilterGridState filterGridState = filterGrid.getFilterGridState();
        FilterCondition fc = filterGridState.getFilterCondition();
        fc.getFilterRow().clear();
        EntityTypeUtil entityTypeUtil = new EntityTypeUtil();
        MainEntityType entityType = EntityMetadataCache.getDataEntityType(entityNumber);
        // For V3 entities that have both fetchitemtype and fetchitem, those properties get aliases
        // equal to their names before the filter columns are read.
        if (EntityV3Constant.ENTITY_V3.containsKey(entityNumber) && entityType.getFields().containsKey("fetchitemtype") && entityType.getFields().containsKey("fetchitem")) {
            ((DynamicProperty) entityType.getFields().get("fetchitemtype")).setAlias("fetchitemtype");
            ((DynamicProperty) entityType.getFields().get("fetchitem")).setAlias("fetchitem");
        }
        List<Map<String, Object>> list = entityTypeUtil.getFilterColumns(entityType);

        // Only fields of this table flagged with wherestate 1 become filter columns.
        QFilter tableIdQfilter = new QFilter("tableid", "=", tableid);
        QFilter wherestateQfilter = new QFilter("wherestate", "=", "1");

        DynamicObjectCollection dynamicObjects = QueryServiceHelper.query("tctb_datasource_entry", "fieldname,bizsubname,fieldsubname",
                new QFilter[]{tableIdQfilter, wherestateQfilter});
        List<Map<String, Object>> resultList = new ArrayList<>();
        for (Map<String, Object> map : list) {
            for (DynamicObject dynamicObject : dynamicObjects) {
                String fieldnameDb = dynamicObject.getString("fieldname");
                String fieldName = map.get("fieldName").toString();
                // A column is kept when its name equals a configured fieldname or starts with it
                // plus a dot, except .longnumber and .fullname variants. With fieldname "org", the
                // columns "org" and "org.number" are kept and "org.longnumber" is dropped.
                if (!fieldName.contains(".longnumber") && !fieldName.contains(".fullname") && (fieldName.startsWith(fieldnameDb + ".")||fieldName.equals(fieldnameDb))) {
                    resultList.add(map);
                }
            }
        }
        // Columns and entity number are replaced, and the emptied condition is set back so the
        // grid shows the new columns with no rows.
        filterGrid.setFilterColumns(resultList);
        filterGrid.setEntityNumber(entityNumber);
        filterGrid.SetValue(fc);
        this.getView().updateView(Key_filtergridap);
    }

    /**
     * 初始 filtergridap值
     */
    private void initFilterCondition(String id, String ischild, String entityNumber, String subname) {
        // Rebuilds the grid's columns for a custom data source from its entry rows flagged with
        // wherestate 1, and leaves the condition with no rows.
        QFilter q1 = new QFilter("id", "=", Long.parseLong(id));
        QFilter q2 = new QFilter("entryentity.wherestate", "=", "1");
        QFilter[] filters = new QFilter[]{q1, q2};
        DynamicObjectCollection collection = QueryServiceHelper.query("tctb_custom_datasource", "entryentity.id,entryentity.fieldsubname,entryentity.fieldname,entryentity.bizsubname", filters);
        FilterGrid filterGrid = this.getControl(Key_filtergridap);
        FilterGrid.FilterGridState filterGridState = filterGrid.getFilterGridState();
        FilterCondition fc = filterGridState.getFilterCondition();
        fc.getFilterRow().clear();
        List<Map<String, Object>> filterColumns = handlerFilterColumns(collection, ischild, entityNumber, subname);
        filterGrid.setFilterColumns(filterColumns);
        // The grid's entity follows the same rule as the columns: subname for a non-child source
        // that has one, otherwise name.
        if (ischild.equals("false") && !StringUtils.isEmpty(subname)) {
            filterGrid.setEntityNumber(subname);
        } else {
            filterGrid.setEntityNumber(entityNumber);
        }
        filterGrid.SetValue(fc);
        this.getView().updateView(Key_filtergridap);
    }

    private List<Map<String, Object>> handlerFilterColumns(DynamicObjectCollection collection, String ischild, String entityNumber, String subname) {
        // Starts from all filter columns of the entity, or of subname for a non-child source, and
        // keeps those matching a configured field.
        List<Map<String, Object>> filterColumns = createFilterColumns(entityNumber);
        if (ischild.equals("false") && StringUtils.isNotEmpty(subname)) {
            filterColumns = createFilterColumns(subname);
        }
        List<Map<String, Object>> keptColumns = new ArrayList<>();
        Map<String, DynamicObject> map = new HashMap<>();

        for (DynamicObject d : collection) {
            // Configured fields are keyed as fieldsubname_fieldname; a later row with the same key
            // replaces an earlier one.
            map.put(d.getString("entryentity.fieldsubname") + "_" + d.getString("entryentity.fieldname"), d);
        }


        Map<String, String> usedKeys = new HashMap<>();
        for (Map<String, Object> entry : filterColumns) {
            String table = (String) entry.get("entryEntity");
            Object type = entry.get("type");
            String fieldName = (String) entry.get("fieldName");
            // First key: the column's entry entity plus the first segment of its field name. A
            // column with entryEntity "entry" and fieldName "material.number" gives
            // "entry_material", which matches a configured field with fieldsubname "entry" and
            // fieldname "material".
            String key = table + "_" + fieldName.split("\\.")[0];
            String entityId = (String) entry.get("entityId");
            String key2 = entityId + "_" + fieldName;
            DynamicObject configuredField = map.get(key);
            boolean matchedBySecondKey = false;
            // Falls back to the entity id plus the full field name when the first key finds
            // nothing.
            if (null == configuredField) {
                configuredField = map.get(key2);
                matchedBySecondKey = true;
            }

            if (null != configuredField) {
                // Basedata captions drop their dots; other matched columns take the configured
                // bizsubname as caption.
                if ("basedata".equals(type)) {
                    String caption = (String) entry.get("fieldCaption");
                    entry.put("fieldCaption", caption.replaceAll("\\.", ""));
                } else {

                    entry.put("fieldCaption", configuredField.get("entryentity.bizsubname"));
                }
                // A column is skipped when its first key is already recorded and, for a second-key
                // match, its second key is recorded too. The key it matched on is recorded after
                // it is kept.
                if (null != usedKeys.get(key) && (!matchedBySecondKey || null != usedKeys.get(key2))) {
                    continue;
                }
                keptColumns.add(entry);
                if (matchedBySecondKey) {
                    usedKeys.put(key2, key2);
                } else {
                    usedKeys.put(key, key);
                }
            }


        }

        // Caption renaming runs on the kept columns only.
        renameFieldCaption(keptColumns);
        return keptColumns;
    }



    private List<Map<String, Object>> createFilterColumns(String entityNumber) {
        EntityTypeUtil entityTypeUtil = new EntityTypeUtil();
        MainEntityType entityType = EntityMetadataCache.getDataEntityType(entityNumber);
        return entityTypeUtil.getFilterColumns(entityType);
    }



    /**
     * Captions containing a dot are shortened. For basedata, dots are removed, so "Material.Name"
     * gives "MaterialName". For other types, the second segment is kept, so "Header.Amount" gives
     * "Amount".
     */
    private void renameFieldCaption(List<Map<String, Object>> filterColumns) {
        for (Map<String, Object> filterColumn : filterColumns) {
            Object type = filterColumn.get("type");
            String caption = (String) filterColumn.get("fieldCaption");
            if (caption.contains(".")) {
                if ("basedata".equals(type)) {
                    filterColumn.put("fieldCaption", caption.replaceAll("\\.", ""));
                } else {
                    filterColumn.put("fieldCaption", caption.split("\\.")[1]);
                }
            }
        }
    }

    /**
     * Clears the filter rows and refreshes the grid. With clearAll, the columns are removed as
     * well, as after a table change.
     */
    private void initFilterGrid(boolean clearAll) {
        FilterGrid filterGrid = this.getControl(Key_filtergridap);
        FilterGrid.FilterGridState filterGridState = filterGrid.getFilterGridState();
        FilterCondition fc = filterGridState.getFilterCondition();
        fc.getFilterRow().clear();
        filterGrid.SetValue(fc);
        if (clearAll) {
            filterGrid.setFilterColumns(new ArrayList<>());
        }
        this.getView().updateView(Key_filtergridap);
    }


    /**
     * Same as the no-argument form, but for an explicit row instead of the cached current row; a
     * row past the end is ignored.
     */
    private void saveCurrentFilterInfo(int row) {
        DynamicObject[] dynamicObjects = ((EntryGrid) this.getView().getControl(ENTRYENTITY)).getEntryData().getDataEntitys();
        if (EmptyCheckUtils.isNotEmpty(dynamicObjects)) {
            if (row + 1 > dynamicObjects.length) {
                return;
            }
            DynamicObject current = dynamicObjects[row];
            this.getModel().setValue("filterjsond", this.getWhere(), row);
            if(EmptyCheckUtils.isNotEmpty(current.getString("fieldid"))) {
                DynamicObject tableobj = (DynamicObject) this.getModel().getValue("table", row);
                this.getModel().setValue("filtertextd", this.getText(current.getString("fieldid"), tableobj.getString("entityname")), row);
            }
        }
    }

    /**
     * 当前子分录行
     *
     * @return
     */
    private int getCurrentSubRow() {
        // A missing cache entry means row 0; a cached value must be numeric.
        Object row = this.getPageCache().get(SUB_ENTRYENTITY_CURRENT_ROW);
        return EmptyCheckUtils.isEmpty(row) ? 0 : Integer.parseInt(String.valueOf(row));
    }

}
