// Stand-in for the host platform: the data entity type of a plain Java class.
package kd.bos.dataentity.utils;

import kd.bos.dataentity.metadata.IDataEntityType;

public class OrmUtils {
    public static IDataEntityType getDataEntityType(Class<?> type) {
        return type::getName;
    }
}
