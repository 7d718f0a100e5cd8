/*
 * Intercepts workflow operations on a single fixed filling form. When both the single and the
 * batch approval flow are configured, it reports the conflict and cancels. When only the batch
 * flow is configured, it sends the current record through the batch helper instead. In every other
 * case the standard operation runs unchanged.
 */
package kd.taxc.tctsa.formplugin.reportitems;

import java.util.Collections;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.taxc.tctsa.common.constant.TctsaConstant;
import kd.taxc.tctsa.common.helper.FixedFillHandlerHelper;

public class EnterpriseFillPlugin extends AbstractFormPlugin {

	@Override
	public void beforeDoOperation(BeforeDoOperationEventArgs evt) {
		super.beforeDoOperation(evt);
		FormOperate source = (FormOperate) evt.getSource();
		String operationKey = source.getOperateKey();
		// Operations whose key is outside WORKFLOW_KEYS pass through without any flow check.
		if (!TctsaConstant.WORKFLOW_KEYS.contains(operationKey)) {
			return;
		}
		Boolean haveSingleFlow = FixedFillHandlerHelper.haveFlow(false);
		Boolean haveBatchFlow = FixedFillHandlerHelper.haveFlow(true);
		if (haveBatchFlow && haveSingleFlow) {
			this.getView().showErrorNotification(ResManager.loadKDString("单个审批流和批量审批流配置重复。", "EnterpriseFillPlugin_0", "taxc-tctsa-formplugin"));
			evt.setCancel(true);
			return;
		}
		if (haveBatchFlow) {
			// The standard operation is cancelled before delegating, so it does not also run on
			// this record.
			evt.setCancel(true);
			long id = this.getModel().getDataEntity(true).getLong("id");
			// A record whose id is 0 is not passed on, and the cancelled operation then does
			// nothing.
			if (id != 0) {
				FixedFillHandlerHelper.executeBatchFixedFillOperate(Collections.singletonList(id), operationKey, this.getView());
			}
		}
	}
}
