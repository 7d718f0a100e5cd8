/*
 * Checks whether the user of the current request holds the given permission item on the entity
 * shown by the view.
 */
package kd.taxc.tctsa.common.util;

import kd.bos.context.RequestContext;
import kd.bos.form.IFormView;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

public class PermissionUtils {

    public static boolean hasSpecificPerm(IFormView view, String permItemId) {
        long userId = RequestContext.get().getCurrUserId();
        return PermissionServiceHelper.checkPermission(userId, view.getEntityId(), permItemId);
    }
}
