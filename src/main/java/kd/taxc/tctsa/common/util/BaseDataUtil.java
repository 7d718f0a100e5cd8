/*
 * Returns the organization id from the current RequestContext.
 */
package kd.taxc.tctsa.common.util;

import kd.bos.context.RequestContext;
import kd.bos.form.IFormView;

public class BaseDataUtil {

    public static Long getDefaultOrg(IFormView view) {
        return RequestContext.get().getOrgId();
    }
}
