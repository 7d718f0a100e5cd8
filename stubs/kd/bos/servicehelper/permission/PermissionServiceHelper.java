// Stand-in for the host platform: permission answers from the loaded rows of perm_userperm (user, org, entity, permitem).
package kd.bos.servicehelper.permission;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class PermissionServiceHelper {
    private static final String USER_PERM = "perm_userperm";

    public static boolean checkPermission(long userId, String entityNum, String permItemId) {
        return QueryServiceHelper.exists(USER_PERM, new QFilter[]{new QFilter("user", "=", userId),
                new QFilter("entity", "=", entityNum), new QFilter("permitem", "=", permItemId)});
    }

    public static List<Long> getAllPermOrgs(long userId) {
        List<Long> orgIds = new ArrayList<>();
        for (DynamicObject row : QueryServiceHelper.query(USER_PERM, "org", new QFilter[]{new QFilter("user", "=", userId)})) {
            if (!orgIds.contains(row.getLong("org"))) {
                orgIds.add(row.getLong("org"));
            }
        }
        return orgIds;
    }
}
