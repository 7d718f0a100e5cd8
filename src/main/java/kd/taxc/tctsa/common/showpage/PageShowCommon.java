/*
 * Opens a bill form in the given view with the chosen form id, primary key, bill status and show
 * type. The close callback is attached only when one is given, so null opens the bill without one.
 */
package kd.taxc.tctsa.common.showpage;

import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.BillShowParameter;
import kd.bos.form.CloseCallBack;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;

public class PageShowCommon {

    public static void showBill(ShowType showType, String formId, Object pkId, IFormView view, CloseCallBack closeCallBack, BillOperationStatus status) {
        BillShowParameter parameter = new BillShowParameter();
        parameter.setFormId(formId);
        parameter.setPkId(pkId);
        parameter.setBillStatus(status);
        parameter.getOpenStyle().setShowType(showType);
        if (closeCallBack != null) {
            parameter.setCloseCallBack(closeCallBack);
        }
        view.showForm(parameter);
    }
}
