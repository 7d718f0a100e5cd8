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

    String getFormId();

    IFormView getParentView();

    IFormView getView(String pageId);

    void showForm(FormShowParameter parameter);

    void close();

    void returnDataToParent(Object data);

    void setReturnData(Object data);

    Object getReturnData();

    void sendFormAction(IFormView view);

    void setVisible(Boolean visible, String... keys);

    void setEnable(Boolean enable, String... keys);

    void setEnable(Boolean enable, int row, String... keys);

    void showMessage(String msg);

    void showMessage(String msg, String detail, MessageTypes type);

    void showErrorNotification(String msg);

    void showTipNotification(String msg);

    void showTipNotification(String msg, Integer delay);

    void showSuccessNotification(String msg);

    void showSuccessNotification(String msg, Integer delay);

    void showConfirm(String msg, MessageBoxOptions options, ConfirmCallBackListener listener);

    void showConfirm(String msg, String detail, MessageBoxOptions options, ConfirmTypes types, ConfirmCallBackListener listener);

    void showOperationResult(OperationResult result);

    void updateView();

    void updateView(String key);

    void updateView(String key, int row);

    void updateControlMetadata(String key, Map<String, Object> config);

    OperationResult invokeOperation(String operationKey);

    void cacheFormShowParameter();
}
