// Stand-in for the host platform: reads form metadata from the definitions in src/main/resources/meta.
package kd.bos.metadata.dao;

import kd.bos.metadata.form.FormMetadata;
import runner.Meta;

public class MetadataDao {

    public static String getIdByNumber(String number, MetaCategory category) {
        return Meta.has(number) ? Meta.get(number).id : null;
    }

    public static Object readRuntimeMeta(String id, MetaCategory category) {
        return id == null || !Meta.has(id) ? null : new FormMetadata(Meta.get(id));
    }
}
