/*
 * Replaces the standard pickers of three multi-select base-data fields with custom modal dialogs
 * and writes the chosen ids back into the fields. registerListener hooks the pre-select event of
 * taxcarea, taxcbiz and hangye to this plugin. beforeF7Select opens the industry-code dialog for
 * hangye, or the tax-label dialog for the other two, passing in the ids already selected, and then
 * cancels the built-in list. Each dialog is given a CloseCallBack whose action id is the field
 * key, so closedCallBack knows which field the returned id list belongs to.
 */
package kd.taxc.tctsa.formplugin.board;

import java.util.EventObject;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.MulBasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;

/**
 * 标签选择列表
 */
public class TaxLabelShowPlugin extends AbstractFormPlugin implements BeforeF7SelectListener {

    @Override
    public void registerListener(EventObject e) {
        // All three fields must exist on the form as multi-basedata controls, because the casts
        // and listener registration assume them.
        MulBasedataEdit taxcarea = this.getView().getControl("taxcarea");
        taxcarea.addBeforeF7SelectListener(this);
        MulBasedataEdit taxcbiz = this.getView().getControl("taxcbiz");
        taxcbiz.addBeforeF7SelectListener(this);
        MulBasedataEdit hangye = this.getView().getControl("hangye");
        hangye.addBeforeF7SelectListener(this);
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        //仅处理点击触发的选择
        if (!"click".equals(beforeF7SelectEvent.getSourceMethod())) {
            return;
        }
        // Only clicks reach this point, so other triggers of the picker (for example typing into
        // the field) keep the platform's default behaviour.
        String fieldKey = beforeF7SelectEvent.getProperty().getName();
        // The cast assumes the picker parameter is a list parameter. Its preset filters are read
        // for both branches but only forwarded to the tax-label dialog.
        ListShowParameter formShowParameter = (ListShowParameter) beforeF7SelectEvent.getFormShowParameter();
        List<QFilter> filters = formShowParameter.getListFilterParameter().getQFilters();
        if ("hangye".equalsIgnoreCase(fieldKey)) {//行业字段单独走
            showIndustryCodeForm(fieldKey);
        } else {
            showTaxLabelForm(filters, fieldKey);
        }

        //单据体列表不显示
        beforeF7SelectEvent.setCancel(true);
    }

    private void showIndustryCodeForm(String fieldKey) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("tctsa_industry_code");
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        parameter.setCloseCallBack(new CloseCallBack(this, fieldKey));
        //传入上次选择的行业
        DynamicObjectCollection coll = (DynamicObjectCollection) this.getModel().getValue(fieldKey);
        if (coll != null && coll.size() > 0) {
            // Each row of a multi-basedata value wraps the real record under fbasedataid, and its
            // id is taken from there. This lets the dialog preselect the current choice.
            List<Long> ids = coll.stream().map(row -> row.getDynamicObject("fbasedataid").getLong("id")).collect(Collectors.toList());
            parameter.setCustomParam("industryids", ids);
        }
        this.getView().showForm(parameter);
    }

    private void showTaxLabelForm(List<QFilter> filters, String fieldKey) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("tctsa_tax_label");
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        // taxcarea gets the management-area caption, and every other key reaches here as taxcbiz,
        // so it gets the business-segment caption.
        String captionName = "taxcarea".equalsIgnoreCase(fieldKey) ? ResManager.loadKDString("请选择管理区域", "TaxLabelShowPlugin_0", "taxc-tctsa-formplugin") : ResManager.loadKDString("请选择业务板块", "TaxLabelShowPlugin_1", "taxc-tctsa-formplugin");
        parameter.setCaption(captionName);
        if (filters != null && filters.size() > 0) {
            // Only filters on the property group.number are kept, with each filter's value turned
            // into a string. The dialog then receives the allowed label groups as labelfilter.
            List<String> labelfilter = filters.stream().filter(filter -> ("group.number").equalsIgnoreCase(filter.getProperty())).map(label -> label.getValue().toString()).collect(Collectors.toList());
            parameter.setCustomParam("labelfilter", labelfilter);
        }
        //传入上次选择的标签
        DynamicObjectCollection labels = (DynamicObjectCollection) this.getModel().getValue(fieldKey);
        if (labels != null && labels.size() > 0) {
            List<Long> ids = labels.stream().map(row -> row.getDynamicObject("fbasedataid").getLong("id")).collect(Collectors.toList());
            parameter.setCustomParam("labelids", ids);
        }
        parameter.setCustomParam("fieldkey", fieldKey);
        parameter.setCloseCallBack(new CloseCallBack(this, fieldKey));
        this.getView().showForm(parameter);
    }

    /**
     * Null return data means the dialog closed without a choice, so the field keeps its value.
     * Otherwise the data is cast to a list of ids and set as an array on the field named by the
     * action id, which replaces the whole selection.
     */
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        if (closedCallBackEvent.getReturnData() != null) {
            List<Long> ids = (List<Long>) closedCallBackEvent.getReturnData();
            String key = closedCallBackEvent.getActionId();
            if (key != null) {
                if ("hangye".equalsIgnoreCase(key)) {
                    this.getView().getModel().setValue("hangye", ids.toArray());
                } else {
                    this.getModel().setValue(key, ids.toArray());
                }

            }
        }
    }
}
