/*
 * Restricts organization choices to the orgs that PermissionServiceHelper reports as permitted for
 * the user id taken from the request context.
 */
package kd.taxc.tctsa.common.helper;

import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.form.IFormView;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

public class OrgServiceHelper {

    public static List<Long> getOrgListHasPermissionAll() {
        long userId = RequestContext.get().getCurrUserId();
        return PermissionServiceHelper.getAllPermOrgs(userId);
    }

    /**
     * Fills the org field only while it is empty, using the first permitted org; with no permitted
     * org the field stays empty.
     */
    public static void initMainOrgEnable(IFormView view) {
        if (view.getModel().getValue("org") == null) {
            List<Long> orgList = getOrgListHasPermissionAll();
            if (!orgList.isEmpty()) {
                view.getModel().setValue("org", orgList.get(0));
            }
        }
    }

    /**
     * Replaces the selector's list filter so it lists only permitted org ids; the show parameter
     * must be a ListShowParameter or the cast throws.
     */
    public static void fsevenEnable(BeforeF7SelectEvent evt) {
        ListShowParameter showParameter = (ListShowParameter) evt.getFormShowParameter();
        showParameter.getListFilterParameter().setFilter(new QFilter("id", QCP.in, getOrgListHasPermissionAll()));
    }
}
