// Stand-in for the host platform: entity types from the definitions in src/main/resources/meta.
package kd.bos.entity;

import runner.Meta;

public class EntityMetadataCache {
    public static MainEntityType getDataEntityType(String entityNumber) {
        return new MainEntityType(Meta.get(entityNumber));
    }
}
