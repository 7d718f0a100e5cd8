/*
 * Edit-form plugin for a rule record whose entry grid names a source form and a field to read from
 * it. The combo "accessfield" is filled from the field controls of a form's runtime metadata. This
 * happens on bind, when "accessobject" changes and when a row is added. Save is cancelled if the
 * effective date is after the invalid date, or if another record with the same group, type, tax
 * item name, business source and tax area group has an overlapping validity period. The operation
 * column opens a modal data-source form, and its callback writes the returned values back to the
 * clicked row.
 */
package kd.taxc.tctsa.formplugin.tjsjconfig;

import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.AfterAddRowEventArgs;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.Save;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.events.CellClickEvent;
import kd.bos.form.control.events.CellClickListener;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.form.ControlAp;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.metadata.form.control.FieldAp;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.taxc.tctsa.common.util.StringUtil;

import org.apache.commons.lang3.StringUtils;

/**
 * Implements CellClickListener so registerListener can attach this instance to the entry grid and
 * receive cellClick.
 */
public class TjsjbConfigRuleEditPlugin extends AbstractFormPlugin implements CellClickListener {

    /**
     * Used only when setComboEdit fails to load form metadata.
     */
    private static Log logger = LogFactory.getLog(TjsjbConfigRuleEditPlugin.class);

    private static final String ENTRYENTITY = "entryentity";

    private static final String OPERATIONCOLUMNAP = "operationcolumnap";

    /**
     * Form id of the modal that openPage shows for the clicked operation cell.
     */
    private static final String TCTSA_TJSJB_DATAS_CONFIG = "tctsa_tjsjb_config_new";

    /**
     * Property names of the two tax item selectors; which one changed decides the entity and the
     * columns propertyChanged queries.
     */
    private static final String FCSTAXITEMS = "fcstaxitems";
    private static final String YHSTAXITEMS = "yhstaxitems";

    /**
     * Entities queried for sub-items: the first for FCSTAXITEMS, the second for YHSTAXITEMS.
     */
    private static final String TPO_TCRET_TAXRATE = "tpo_tcret_taxrate";
    private static final String TPO_TCSD_TAXRATE = "tpo_tcsd_taxrate";

    @Override
    public void registerListener(EventObject e) {
        this.addItemClickListeners("toolbarap");
        // The grid control may be absent from the view, so the listener is added only when it is
        // found.
        EntryGrid entry = this.getView().getControl(ENTRYENTITY);
        if (null != entry) {
            entry.addCellClickListener(this);
        }
        this.addClickListeners("advconbaritemap");
    }

    public void afterAddRow(AfterAddRowEventArgs e) {
        // Any row added to the entry grid reloads the field combo from the fixed form
        // "tctb_tjsjb", not from that row's accessobject value.
        if (e.getEntryProp().getName().equals(ENTRYENTITY)) {
            setComboEdit("tctb_tjsjb");
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        if (args.getSource() instanceof Save) {
            // The group value is cast and read directly, so a save reaching here expects a group
            // to be selected.
            long taxgroup = ((DynamicObject) getModel().getValue("group")).getLong("id");
            String businesssource = getModel().getValue("businesssource").toString();
            String type = null;
            if (getModel().getValue("type") != null) {
                type = ((DynamicObject) getModel().getValue("type")).getString("id");
            }
            String taxitemsname = "";
            if (getModel().getValue("taxitemsname") != null) {
                taxitemsname = getModel().getValue("taxitemsname").toString();
            }
            QFilter taxareagroupQ = new QFilter("taxareagroup", "=", getModel().getDataEntity().getLong("taxareagroup.id"));

            QFilter groupQ = new QFilter("group", "=", taxgroup);
            QFilter businesssourceQ = new QFilter("businesssource", "=", businesssource);
            // When no type is selected, type stays null and the filter compares against null.
            QFilter typeQ = new QFilter("type", "=", type);
            QFilter taxitemsnameQ = new QFilter("taxitemsname", "=", taxitemsname);
            // The current record's id is excluded, so re-saving an existing record does not
            // collide with its own stored period.
            Long idObj = (Long) this.getView().getModel().getValue("id");
            QFilter idObjQ = new QFilter("id", "!=", idObj);
            Date startdate = (Date) getModel().getValue("effectdate");
            Date enddate = (Date) getModel().getValue("invaliddate");

            // The order check runs only when both dates are set; equal dates pass because
            // compareTo returns 0.
            if (enddate != null && startdate != null) {
                if (startdate.compareTo(enddate) > 0) {
                    args.setCancel(true);
                    this.getView().showErrorNotification(
                            ResManager.loadKDString("失效日期不能早于生效日期。", "TjsjbConfigRuleEditPlugin_0", "taxc-tctsa-formplugin"));
                    return;
                }
            }
            // 有效期不能与已有数据的有效期重合
            QFilter qfilter1 = new QFilter("invaliddate", ">=", startdate);
            // qfilter1 matches a stored record that ends inside the new range. With a new range of
            // day 10 to day 20, a stored day 5 to day 12 matches here.
            qfilter1 = qfilter1.and(new QFilter("invaliddate", "<=", enddate));
            QFilter qfilter2 = new QFilter("effectdate", ">=", startdate);
            // qfilter2 matches a stored record lying inside the new range, for example day 12 to
            // day 18.
            qfilter2 = qfilter2.and(new QFilter("invaliddate", "<=", enddate));
            QFilter qfilter3 = new QFilter("effectdate", "<=", startdate);
            // qfilter3 matches a stored record covering the whole new range, for example day 1 to
            // day 30.
            qfilter3 = qfilter3.and(new QFilter("invaliddate", ">=", enddate));
            QFilter qfilter4 = new QFilter("effectdate", ">=", startdate);
            // qfilter4 matches a stored record that starts inside the new range. All bounds are
            // inclusive, so periods that only touch at one day still count as overlapping.
            qfilter4 = qfilter4.and(new QFilter("effectdate", "<=", enddate));
            QFilter dateQ = qfilter1.or(qfilter2).or(qfilter3).or(qfilter4);
            // 合并qfilter
            QFilter allfilter = groupQ;
            allfilter = allfilter.and(typeQ);
            allfilter = allfilter.and(taxitemsnameQ);
            allfilter = allfilter.and(businesssourceQ);
            allfilter = allfilter.and(idObjQ);
            allfilter = allfilter.and(dateQ);
            allfilter = allfilter.and(taxareagroupQ);
            // Only ids are selected because any returned row is enough to reject the save.
            DynamicObjectCollection collection = QueryServiceHelper.query("tctsa_tjsjb_rule_config", "id", new QFilter[]{allfilter});
            if (null != collection && collection.size() > 0) {
                args.setCancel(true);
                this.getView().showErrorNotification(
                        ResManager.loadKDString("该条数据有效期与现有数据存在重合时间。", "TjsjbConfigRuleEditPlugin_1", "taxc-tctsa-formplugin"));
            }

        }
    }

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        // Before display, the field combo is built from the first row's accessobject; with no rows
        // the combo is left as it is.
        DynamicObjectCollection entryRows = this.getModel().getEntryEntity(ENTRYENTITY);
        if (CollectionUtils.isEmpty(entryRows)) {
            return;
        }
        String entityname = entryRows.get(0).getString("accessobject");
        setComboEdit(entityname);
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        String name = e.getProperty().getName();
        // 如果变更的是适用税（费）种选择框
        if (FCSTAXITEMS.equals(name) || YHSTAXITEMS.equals(name)) {
            // The changed selector's current value is read back from the model to get the chosen
            // tax rate record.
            DynamicObject taxItems = (DynamicObject) this.getView().getModel().getValue(FCSTAXITEMS.equals(name) ? FCSTAXITEMS : YHSTAXITEMS);
            if (taxItems != null) { // 如果不为空
                long id = taxItems.getLong("id");
                QFilter idFilter = new QFilter("id", "=", id);
                String fcsfield = "id, entryentity.mergecode as mergecode,entryentity.subname as subname";
                // The second entity keeps its code in subnumber, so it is aliased to mergecode and
                // the loop below reads both result sets the same way.
                String yhsfield = "id, entryentity.subnumber as mergecode,entryentity.subname as subname";
                DynamicObjectCollection resultCollection = QueryServiceHelper.query(
                        FCSTAXITEMS.equals(name) ? TPO_TCRET_TAXRATE : TPO_TCSD_TAXRATE,
                        FCSTAXITEMS.equals(name) ? fcsfield : yhsfield,
                        new QFilter[]{idFilter});
                if (resultCollection != null && resultCollection.size() > 0) {
                    List<ComboItem> combos = new ArrayList<>(resultCollection.size());
                    for (DynamicObject dynamicObject : resultCollection) {
                        ComboItem item = new ComboItem();
                        item.setValue(dynamicObject.getString("mergecode"));
                        item.setCaption(new LocaleString(dynamicObject.getString("subname")));
                        combos.add(item);
                    }
                    // The first sub-item becomes the default value, so a fresh choice always has a
                    // tax item name selected.
                    this.getModel().setValue("taxitemsname", combos.get(0).getValue());
                    ComboEdit comboEdit = this.getView().getControl("taxitemsname");
                    comboEdit.setComboItems(combos);
                }
            }


            // The field is shown whenever either selector changes, even if it was cleared or no
            // sub-items were found.
            this.getView().setVisible(true, "taxitemsname");
        } else if (StringUtils.equals(name, "accessobject")) {
            // The new source form name is taken from the first change-set entry.
            String entityname = (String) e.getChangeSet()[0].getNewValue();
            setComboEdit(entityname);
        }
    }


    /**
     * 单元格点击，点击操作列时打开取数配置页面
     */
    @Override
    public void cellClick(CellClickEvent cellClickEvent) {

        String fieldkey = cellClickEvent.getFieldKey();
        int row = cellClickEvent.getRow();
        if (OPERATIONCOLUMNAP.equals(fieldkey)) {
            String recheck = null;
            String datasourcetext = null;
            String datasourcejson = null;
            // Only when recheck has a value are the row's text and JSON passed on; otherwise all
            // three stay null and the modal opens without them.
            if (getView().getModel().getValue("recheck", row) != null) {
                recheck = getView().getModel().getValue("recheck", row).toString();
                datasourcetext = getView().getModel().getValue("datasourcetext", row).toString();
                datasourcejson = getView().getModel().getValue("datasourcejson_tag", row).toString();
            }
            openPage(fieldkey, row, recheck, datasourcetext, datasourcejson);
        }
    }

    /**
     * No action on double click; the method is present because the class implements
     * CellClickListener.
     */
    public void cellDoubleClick(CellClickEvent cellClickEvent) {

    }

    private void openPage(String key, int row, String recheck, String datasourcetext, String datasourcejson) {
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId(TCTSA_TJSJB_DATAS_CONFIG);
        showParameter.setParentPageId(this.getView().getPageId());
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        // The action id joins key and row, e.g. "operationcolumnap_3". Because the key contains no
        // underscore, closedCallBack can split on "_" and read the row from index 1.
        CloseCallBack closeCallBack = new CloseCallBack(this, key + "_" + row);
        // Custom parameters are passed only when recheck is non-empty, so a row without a saved
        // configuration opens the modal blank.
        if (StringUtil.isNotEmpty(recheck)) {
            showParameter.setCustomParam("recheck", recheck);
            showParameter.setCustomParam("datasourcetext", datasourcetext);
            showParameter.setCustomParam("datasourcejson", datasourcejson);
        }
        showParameter.setCloseCallBack(closeCallBack);
        this.getView().showForm(showParameter);
    }

    /**
     * 弹窗回调实现
     *
     * @param event
     */
    @Override
    public void closedCallBack(ClosedCallBackEvent event) {
        String id = event.getActionId();
        Map<String, Object> returnData = (Map<String, Object>) event.getReturnData();
        String[] ids = id.split("_");
        // Null return data, as when the modal closes without returning values, leaves the row
        // unchanged.
        if (null != returnData) {
            String textfield = returnData.get("datasourcetext").toString();
            String datasourcejson = returnData.get("datasourcejson").toString();
            String recheck = returnData.get("recheck").toString();
            // All three returned values go to the row number parsed from the action id built in
            // openPage.
            this.getModel().setValue("datasourcetext", textfield, Integer.parseInt(ids[1]));
            this.getModel().setValue("datasourcejson_tag", datasourcejson, Integer.parseInt(ids[1]));
            this.getModel().setValue("recheck", recheck, Integer.parseInt(ids[1]));
        }
    }


    private void setComboEdit(String entityname) {
        try {
            // An empty form name skips the lookup and leaves the current combo items as they are.
            if (StringUtils.isEmpty(entityname)) {
                return;
            }
            // The form's number is resolved to its metadata id, then its runtime form metadata is
            // read to list its controls.
            String id = MetadataDao.getIdByNumber(entityname, MetaCategory.Form);
            FormMetadata formMeta = (FormMetadata) MetadataDao.readRuntimeMeta(id, MetaCategory.Form);
            List<ControlAp<?>> items = formMeta.getItems();
            List<ComboItem> comboItems = new ArrayList<>(items.size());
            for (ControlAp<?> item : items) {
                // Only field controls become items: the caption is the field's localized name and
                // the value is its key. Containers and other controls are skipped.
                if (item instanceof FieldAp) {
                    String namecol = item.getName().getLocaleValue();
                    String key = item.getKey();
                    ComboItem comboItem = new ComboItem();
                    comboItem.setCaption(new LocaleString(namecol));
                    comboItem.setValue(key);
                    comboItems.add(comboItem);
                }
            }
            ComboEdit comboEdit = this.getControl("accessfield");
            comboEdit.setComboItems(comboItems);
        } catch (Exception exception) {
            logger.info("TjsjbConfigRuleEditPlugin.propertyChanged根据取数项目获取取数字段失败，" + entityname, exception);
            this.getView().showErrorNotification(
                    ResManager.loadKDString("取数项目异常。", "TjsjbConfigRuleEditPlugin_2", "taxc-tctsa-formplugin"));
        }
    }

}
