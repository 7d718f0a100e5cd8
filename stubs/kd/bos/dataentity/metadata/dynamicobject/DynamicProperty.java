// Stand-in for the host platform: a field of an entity type.
package kd.bos.dataentity.metadata.dynamicobject;

public class DynamicProperty {
    private final String name;
    private final String type;
    private final String refEntity;
    private String alias;

    public DynamicProperty(String name, String type, String refEntity) {
        this.name = name;
        this.type = type;
        this.refEntity = refEntity;
        this.alias = name;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }
}
