// Stand-in for the host platform: the view of an open form.
package kd.bos.form;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.operate.result.OperationResult;

import java.util.Map;

public interface IFormView {
    IDataModel getModel();

    <T> T getControl(String key);

    FormShowParameter getFormShowParameter();

    IPageCache getPageCache();

    String getPageId();

    String getEntityId();

    IFormView getParentView();

    void showForm(FormShowParameter parameter);

    void close();

    void returnDataToParent(Object data);

    void setReturnData(Object data);

    void sendFormAction(IFormView view);

    void setVisible(Boolean visible, String... keys);

    void setEnable(Boolean enable, int row, String... keys);

    void showMessage(String msg);

    void showErrorNotification(String msg);

    void showTipNotification(String msg);

    void showSuccessNotification(String msg);

    void showConfirm(String msg, MessageBoxOptions options, ConfirmCallBackListener listener);

    void showConfirm(String msg, String detail, MessageBoxOptions options, ConfirmTypes types, ConfirmCallBackListener listener);

    void showOperationResult(OperationResult result);

    void updateView();

    void updateView(String key);

    void updateControlMetadata(String key, Map<String, Object> config);
}
