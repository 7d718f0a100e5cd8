// Stand-in for the host platform: a property of a data entity (a field or an entry).
package kd.bos.entity.datamodel;

public class IDataEntityProperty {
    private final String name;

    public IDataEntityProperty(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
