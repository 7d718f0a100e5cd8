/*
 * Drives a report data-set configuration form. It shows or hides the template fields to match the
 * chosen data-set type, fills the argument-name and cell-reference combos from the fields of a 3.0
 * template, and fills the value-formula combo with a fixed list of lookup plugins. Row clicks in
 * the three entry grids fail until a type and its matching template or table are set. The
 * config_arg operation loads the configured plugin class by reflection and opens its argument
 * dialog. closedCallBack loads that class again and writes the returned name and JSON into the
 * first selected cell row, while the selected tab key is kept in the page cache for the debug
 * form.
 */
package kd.taxc.tctsa.formplugin.baserpt.data.dateset;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.Donothing;
import kd.bos.exception.KDBizException;
import kd.bos.form.ShowType;
import kd.bos.form.container.Tab;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.events.RowClickEvent;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.control.events.TabSelectEvent;
import kd.bos.form.control.events.TabSelectListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.report.ReportShowParameter;
import kd.taxc.bdtaxr.common.util.metadata.domain.EntityField;
import kd.taxc.tctsa.common.rpt.RptDataSetFacility;
import kd.taxc.tctsa.common.rpt.RptDatasetProcess;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.ImmutablePair;

/**
 * The plugin listens for its own F7 lookups, tab selection and grid row clicks; registerListener
 * wires up only the last two.
 */
public class RptDataSetFormPlugin extends AbstractFormPlugin implements BeforeF7SelectListener, TabSelectListener, RowClickEventListener {

    /**
     * Page-cache key that holds the key of the last selected tab; the same string names the custom
     * parameter handed to the debug report form.
     */
    public static final String CURRENT_TAB = "CURRENT_TAB";


    /**
     * Field names on the data entity: type holds the data-set type ("3.0", "2.0" or "tz"), and the
     * next three hold the template or table that belongs to each type.
     */
    private static final String TYPE = "type";
    private static final String SBB_THREE_TYPE = "sbbthreetype";
    private static final String SBB_TWO_TYPE = "sbbtwotype";
    private static final String TABLE = "table";
    /**
     * Keys of the three entry grids whose row clicks are checked by entryRowClick.
     */
    private static final String ARG_ENTRYENTITY = "arg_entryentity";
    private static final String CELL_ENTRYENTITY = "cell_entryentity";
    private static final String VALUE_ENTRYENTITY = "value_entryentity";

    @Override
    public void registerListener(EventObject e) {
        // All three grids share this plugin as their row-click listener, so the same hasTable
        // guard applies to each of them.
        EntryGrid entryGrid = this.getControl(ARG_ENTRYENTITY);
        entryGrid.addRowClickListener(this);

        EntryGrid cellGrid = this.getControl(CELL_ENTRYENTITY);
        cellGrid.addRowClickListener(this);

        EntryGrid valueGrid = this.getControl(VALUE_ENTRYENTITY);
        valueGrid.addRowClickListener(this);

        // Tab changes are recorded by tabSelected so that afterDoOperation can pass the current
        // tab to the debug form.
        Tab tabap = this.getControl("tabap");
        tabap.addTabSelectListener(this);
    }

    /**
     * Each known type shows its own template field and hides the others, and cell_field is shown
     * only for 2.0. For example, type "tz" shows only table, and an empty or unknown type hides
     * all four fields.
     */
    private void setVisible() {
        String type = this.getModel().getDataEntity().getString(TYPE);
        if ("3.0".equalsIgnoreCase(type)) {
            this.getView().setVisible(true, new String[]{SBB_THREE_TYPE});
            this.getView().setVisible(false, new String[]{SBB_TWO_TYPE,TABLE,"cell_field"});
        } else if ("2.0".equalsIgnoreCase(type)) {
            this.getView().setVisible(true, new String[]{SBB_TWO_TYPE,"cell_field"});
            this.getView().setVisible(false, new String[]{SBB_THREE_TYPE,TABLE});
        }else if ("tz".equalsIgnoreCase(type)){
            this.getView().setVisible(true, new String[]{TABLE});
            this.getView().setVisible(false, new String[]{SBB_THREE_TYPE,SBB_TWO_TYPE,"cell_field"});
        } else {
            this.getView().setVisible(false, new String[]{SBB_THREE_TYPE,SBB_TWO_TYPE, TABLE,"cell_field"});
        }

    }

    /**
     * Rebuilds both field combos from the current template, then resets the fixed plugin list.
     */
    private void setComboItem() {
        setComboItem("arg_name");
        setComboItem("cell_bref");
        setPluginCombo();

    }

    /**
     * For any type other than 3.0 the list stays empty, so the combo is cleared. For 3.0 with a
     * null field list the method returns early, which leaves the previous items in place. Fields
     * with an empty name are dropped, and each item shows the field name and stores the field id.
     */
    private void setComboItem(String name) {
        ComboEdit comboEdit = this.getView().getControl(name);
        String type = this.getModel().getDataEntity().getString(TYPE);
        List<ComboItem> comboItems = new ArrayList<>(8);
        if ("3.0".equalsIgnoreCase(type)) {
            List<EntityField> fieldList = RptDataSetFacility.getEntityFields(getModel().getDataEntity());
            if (fieldList == null) {
                return;
            }
            comboItems = fieldList.stream().map(entityField -> {
                String fieldName = entityField.getFieldName();
                if (StringUtils.isEmpty(fieldName)) {
                    return null;
                }
                return new ComboItem(new LocaleString(entityField.getFieldName()), entityField.getFieldId());
            }).filter(Objects::nonNull).collect(Collectors.toList());
        }
        comboEdit.setComboItems(comboItems);
    }

    /**
     * Matches the field id case-insensitively and returns the first hit. It returns null when the
     * template has no fields or when no id matches.
     */
    private EntityField getEntityField(String fieldStr){
        List<EntityField> entityFields = RptDataSetFacility.getEntityFields(this.getModel().getDataEntity());
        if (CollectionUtils.isEmpty(entityFields)) {
            return null;
        }
        Optional<EntityField> first = entityFields.stream().filter(m -> fieldStr.equalsIgnoreCase(m.getFieldId())).findFirst();
        return first.orElse(null);
    }

    /**
     * Once data is bound, visibility and combo items follow the loaded type and template.
     */
    @Override
    public void afterBindData(EventObject e) {
        this.setVisible();
        this.setComboItem();

    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        String name = e.getProperty().getName();
        // propertyChanged writes these argument fields itself further down, so returning here
        // stops those writes from rebuilding visibility and combos again.
        if ("arg_type".equalsIgnoreCase(name) || "arg_default".equalsIgnoreCase(name) || "arg_debug".equalsIgnoreCase(name) ||"arg_mustinput".equalsIgnoreCase(name)) {
            return;
        }
        // These two cell fields are written by closedCallBack, and they are skipped for the same
        // reason.
        if ("cell_arg_name".equalsIgnoreCase(name) || "cell_arg_json".equalsIgnoreCase(name)) {
            return;
        }
        this.setVisible();
        // The combos are rebuilt only once a 3.0 template is chosen. setComboItem fills items only
        // for type 3.0; for any other type it sets an empty list.
        if (this.getModel().getValue(SBB_THREE_TYPE) != null) {
            this.setComboItem();
        }
        // arg_name变化时，默认设置类型
        if ("arg_name".equalsIgnoreCase(name)) {
            // Only the first change-set entry is read, and the row is taken from the grid's
            // current row index rather than from the change set.
            Object newValue = e.getChangeSet()[0].getNewValue();
            int rowIndex = this.getModel().getEntryCurrentRowIndex(ARG_ENTRYENTITY);
            // arg_type arg_default arg_debug arg_mustinput
            if (newValue == null) {
                this.getModel().setValue("arg_type", null, rowIndex);
            } else {
                // arg_type copies the type of the template field whose id matches the new value,
                // or becomes null when no field matches.
                EntityField entityField = getEntityField(String.valueOf(newValue));
                String fieldType = entityField == null ? null : entityField.getFieldType();
                this.getModel().setValue("arg_type", fieldType, rowIndex);

            }

            // Picking a new argument name clears that row's default and debug values and unsets
            // its must-input flag.
            this.getModel().setValue("arg_default", null, rowIndex);
            this.getModel().setValue("arg_debug", null, rowIndex);
            this.getModel().setValue("arg_mustinput", false, rowIndex);
        } else if ("plugintype".equalsIgnoreCase(name)) {
            this.setPluginCombo();

        }

    }

    /**
        * @description 设置数据集插件下拉项
     */
    private void setPluginCombo() {
        ComboEdit valueDefaultFormulaCombo = this.getView().getControl("value_default_formula");
        // Keys are the localized labels and values are the short codes stored in the field. The
        // LinkedHashMap keeps the items in insertion order, and two equal labels would collapse
        // into one item.
        LinkedHashMap<String, String> map = new LinkedHashMap<>(8);
        map.put(ResManager.loadKDString("根据id获取税务组织名称", "RptDataSetFormPlugin_0",
                "taxc-tctsa-formplugin"), "swzzmc"
        );
        map.put(ResManager.loadKDString("根据id获取税收制度名称", "RptDataSetFormPlugin_1",
                "taxc-tctsa-formplugin"), "sszd"
        );
        map.put(ResManager.loadKDString("根据id获取税种名称", "RptDataSetFormPlugin_2",
                "taxc-tctsa-formplugin"), "sz"
        );
        map.put(ResManager.loadKDString("根据id获取税收辖区名称", "RptDataSetFormPlugin_3",
                "taxc-tctsa-formplugin"), "ssxq"
        );
        map.put(ResManager.loadKDString("根据组织获取管理区域", "RptDataSetFormPlugin_4",
                "taxc-tctsa-formplugin"), "glqy"
        );
        map.put(ResManager.loadKDString("根据组织获取所属行业", "RptDataSetFormPlugin_5",
                "taxc-tctsa-formplugin"), "sshy"
        );
        List<ComboItem> comboItems = map.entrySet().stream()
                .map((entry) -> {
                    return new ComboItem(new LocaleString(entry.getKey()), entry.getValue());
                })
                .collect(Collectors.toList());
        valueDefaultFormulaCombo.setComboItems(comboItems);
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        // Only Donothing operations are handled here; every other operation passes through
        // unchanged.
        if (args.getSource() instanceof Donothing) {
            String key = ((Donothing) args.getSource()).getOperateKey();
            String plugintype = getModel().getDataEntity().getString("plugintype");
            // A missing plugin type fails before any reflection is tried.
            if ("config_arg".equalsIgnoreCase(key)) {
                if (StringUtils.isEmpty(plugintype)) {
                    throw new KDBizException(ResManager.loadKDString("未配置插件", "RptDataSetFormPlugin_6",
                            "taxc-tctsa-formplugin"));
                }
                // The dialog's result goes into the first selected cell row, so one must be
                // selected.
                if (((EntryGrid) this.getControl(CELL_ENTRYENTITY)).getSelectRows().length == 0) {
                    throw new KDBizException(ResManager.loadKDString("请先选择单元格分录行。", "RptDataSetFormPlugin_9",
                            "taxc-tctsa-formplugin"));
                }
                try {
                    // getPluginClassName maps the plugin type to a class name. The class needs an
                    // accessible no-argument constructor, and lookup or construction failures are
                    // turned into a plugin-configuration business exception.
                    Class<?> aClass = Class.forName(RptDataSetFacility.getPluginClassName(plugintype));
                    RptDatasetProcess rptDatasetProcess = (RptDatasetProcess) aClass.newInstance();
                    // The dialog's data comes back through closedCallBack, which handles the
                    // "showArgView" action id.
                    rptDatasetProcess.showArgView(this, this.getView());
                } catch (ClassNotFoundException | InstantiationException | IllegalAccessException ex) {
                    throw new KDBizException(ResManager.loadKDString("插件配置错误", "RptDataSetFormPlugin_7",
                            "taxc-tctsa-formplugin"));
                }
            }
        }

    }

    /**
     * Opens the debug report form as a modal window and passes it the current tab key.
     */
    public void afterDoOperation(AfterDoOperationEventArgs evt) {
        String operateKey = evt.getOperateKey();
        if ("debug".equalsIgnoreCase(operateKey)) {
            ReportShowParameter param = new ReportShowParameter();
            param.setFormId("tctsa_rpt_debug");
            param.getOpenStyle().setShowType(ShowType.Modal);
            Map<String, Object> customParam = new HashMap<>(8);
            String tab = this.getPageCache().get(RptDataSetFormPlugin.CURRENT_TAB);
            // 设置默认值
            if (StringUtils.isEmpty(tab)) {
                tab = "arg";
                this.getPageCache().put(RptDataSetFormPlugin.CURRENT_TAB, tab);
            }
            customParam.put(RptDataSetFormPlugin.CURRENT_TAB, tab);
            param.setCustomParams(customParam);
            getView().showForm(param);
        }

    }

    public void entryRowClick(RowClickEvent evt) {
        // A negative row index means no real row was clicked, so nothing is checked.
        if (evt.getRow() < 0) {
            return;
        }
        // Grid rows depend on a chosen template, so every click raises an error until hasTable
        // returns true.
        if (!hasTable()) {
            throw new KDBizException(ResManager.loadKDString("请先配置数据集类型和对应的申报表模板/台账元数据标识。", "RptDataSetFormPlugin_8",
                    "taxc-tctsa-formplugin"));
        }
    }

    /**
     * No filter is applied to F7 lookups.
     */
    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
    }

    public void closedCallBack(ClosedCallBackEvent evt) {
        // Other action ids, and dialogs closed without return data, are ignored.
        if ("showArgView".equals(evt.getActionId()) && evt.getReturnData() != null) {
            // The return data is cast without a check to a string-keyed map and handed to the
            // plugin's callback.
            Map<String,Object> map = (Map<String,Object>) evt.getReturnData();
            try {
                // The plugin class is resolved again from the current plugintype, so it matches
                // the class that opened the dialog only if plugintype has not changed in the
                // meantime.
                String plugin = this.getModel().getDataEntity().getString("plugintype");
                Class<?> aClass = Class.forName(RptDataSetFacility.getPluginClassName(plugin));
                RptDatasetProcess rptDatasetProcess = (RptDatasetProcess) aClass.newInstance();
                ImmutablePair<String, String> result = rptDatasetProcess.showArgViewCallback(map);
                EntryGrid cellGrid = this.getControl(CELL_ENTRYENTITY);
                int[] selectRows = cellGrid.getSelectRows();
                // The callback result goes into the first selected cell row: the left value is the
                // argument name and the right value is the JSON. config_arg opens the dialog only
                // with a selected row.
                this.getModel().setValue("cell_arg_name",result.left,selectRows[0]);
                this.getModel().setValue("cell_arg_json",result.right,selectRows[0]);
            } catch (ClassNotFoundException | InstantiationException | IllegalAccessException ex) {
                throw new KDBizException(ResManager.loadKDString("插件配置错误", "RptDataSetFormPlugin_7",
                        "taxc-tctsa-formplugin"));
            }

        }
    }

    /**
     * Returns true only when the type is one of the three known values and its own template or
     * table field is set. For example, type "2.0" with only sbbthreetype filled returns false.
     */
    private boolean hasTable() {
        String type = getModel().getDataEntity().getString(TYPE);
        if ("3.0".equalsIgnoreCase(type)){
            return getModel().getDataEntity().get(SBB_THREE_TYPE) != null;
        }else if ("2.0".equalsIgnoreCase(type)){
            return getModel().getDataEntity().get(SBB_TWO_TYPE) != null;
        }else if ("tz".equalsIgnoreCase(type)){
            return getModel().getDataEntity().get(TABLE) != null;
        }
        return false;
    }

    @Override
    public void tabSelected(TabSelectEvent tabSelectEvent) {
        String tabKey = tabSelectEvent.getTabKey();
        this.getPageCache().put(RptDataSetFormPlugin.CURRENT_TAB, tabKey);
    }

}
