/*
 * After an operation, this puts the dialog's type field into the form's custom parameters, returns
 * them to the parent view, and closes the dialog.
 */
package kd.taxc.tctsa.formplugin.baserpt.data.plugin.impl;

import java.util.Map;

import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.plugin.AbstractFormPlugin;

public class VatFormPlugin extends AbstractFormPlugin {

	public void afterDoOperation(AfterDoOperationEventArgs args) {
		Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
		customParams.put("type", getModel().getDataEntity().getString("type"));
		this.getView().returnDataToParent(customParams);
		this.getView().sendFormAction(this.getView().getParentView());
		this.getView().close();
	}
}
