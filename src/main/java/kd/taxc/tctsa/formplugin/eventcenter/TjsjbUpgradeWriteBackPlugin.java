/*
 * Runs the migration in TjsjbDataMigrationUpgradeService only after the user confirms it. A btnok
 * click opens an OK/Cancel box bound to CALLBACKID. On Yes, confirmCallBack passes the form's
 * taxtypeselect value to the service and shows either a success message or the returned log as an
 * error.
 */
package kd.taxc.tctsa.formplugin.eventcenter;

import java.util.EventObject;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.control.Button;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.service.upgrade.UpgradeResult;
import kd.taxc.tctsa.formplugin.eventcenter.service.TjsjbDataMigrationUpgradeService;

public class TjsjbUpgradeWriteBackPlugin extends AbstractFormPlugin {

	/**
	 * Tags the confirm box so that confirmCallBack reacts only to the box opened in click.
	 */
	private static final String CALLBACKID = "TjsjbUpgradeWriteBackPlugin";

	@Override
	public void registerListener(EventObject e) {
		// Without this registration, btnok clicks never reach click.
		addClickListeners(new String[]{"btnok"});
	}

	@Override
	public void click(EventObject evt) {
		Button source = (Button) evt.getSource();
		if ("btnok".equals(source.getKey())) {

			ConfirmCallBackListener callBack = new ConfirmCallBackListener(CALLBACKID, this);
			String msg = ResManager.loadKDString("数据迁移", "TjsjbUpgradeWriteBackPlugin_0", "taxc-tctsa-formplugin");
			String detail = ResManager.loadKDString("确定要升级当前历史数据至统计税金表？升级过程可能会花费一段时间，请耐心等待。", "TjsjbUpgradeWriteBackPlugin_1", "taxc-tctsa-formplugin");
			getView().showConfirm(msg, detail, MessageBoxOptions.OKCancel, ConfirmTypes.Delete, callBack);
		}
	}

	@Override
	public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
		if (CALLBACKID.equals(messageBoxClosedEvent.getCallBackId())) {
			// Any answer other than Yes returns before the service is created, so nothing is
			// migrated.
			if (messageBoxClosedEvent.getResult() != MessageBoxResult.Yes) {
				return;
			}
			String taxtypeselect =(String) getView().getModel().getValue("taxtypeselect");
			TjsjbDataMigrationUpgradeService upgradeService = new TjsjbDataMigrationUpgradeService();
			// The other three arguments are null. The result is read as soon as this call returns,
			// so the message appears only after the migration ends.
			UpgradeResult upgradeResult = upgradeService.beforeExecuteSqlWithResult(taxtypeselect,null,null,null);
			if (upgradeResult.isSuccess()) {
				getView().showMessage(ResManager.loadKDString("当前数据升级完毕。", "TjsjbUpgradeWriteBackPlugin_2", "taxc-tctsa-formplugin"));
			} else {
				getView().showErrorNotification(upgradeResult.getLog());
			}
		}
	}
}
