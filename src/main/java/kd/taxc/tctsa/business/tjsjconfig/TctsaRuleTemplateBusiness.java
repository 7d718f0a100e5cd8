/*
 * Runs before the F7 selection on the amountfield column. It requires a table value to be chosen
 * in the same row, then limits the selection list to entries whose tableid equals that table's id.
 */
package kd.taxc.tctsa.business.tjsjconfig;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;

public class TctsaRuleTemplateBusiness {

    private static final String KEY_FETCHFIELD = "amountfield";

    public static void setRuleConfig(BeforeF7SelectEvent event, IDataModel model, IFormView view) {
        // Selections on any other field pass through untouched.
        if (!KEY_FETCHFIELD.equals(event.getProperty().getName())) {
            return;
        }
        DynamicObject table = (DynamicObject) model.getValue("table", event.getRow());
        // Without a data source, a tip is shown and the event is cancelled, so the list does not
        // open.
        if (table == null) {
            view.showTipNotification(ResManager.loadKDString("请先选择数据源", "TctsaRuleTemplateBusiness_0", "taxc-tctsa-business"));
            event.setCancel(true);
            return;
        }
        ListShowParameter showParameter = (ListShowParameter) event.getFormShowParameter();
        // Adds to the list's existing filters rather than replacing them.
        showParameter.getListFilterParameter().getQFilters().add(new QFilter("tableid", "=", table.getLong("id")));
    }
}
