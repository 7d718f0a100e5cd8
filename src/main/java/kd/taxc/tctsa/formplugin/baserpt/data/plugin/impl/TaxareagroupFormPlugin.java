/*
 * When an operation completes in this dialog, the chosen tax area group id and the type field are
 * copied into the form's custom parameters and handed back to the parent view, and then the dialog
 * closes.
 */
package kd.taxc.tctsa.formplugin.baserpt.data.plugin.impl;

import java.util.Map;

import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.plugin.AbstractFormPlugin;

public class TaxareagroupFormPlugin extends AbstractFormPlugin {

	public void afterDoOperation(AfterDoOperationEventArgs args) {
		Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
		// The reference is checked before taxareagroup.id is read, so an unset group stores null
		// under taxareagroupId rather than failing.
		String taxareagroup = getModel().getDataEntity().get("taxareagroup") == null ? null : getModel().getDataEntity().getString("taxareagroup.id");
		customParams.put("taxareagroupId", taxareagroup);
		customParams.put("type", getModel().getDataEntity().getString("type"));
        // The data is returned before close so that the parent's close callback can read the map.
        this.getView().returnDataToParent(customParams);
        this.getView().sendFormAction(this.getView().getParentView());
        this.getView().close();
	}
	
}
