// Stand-in for the host platform: a kind of designer model, by name.
package kd.bos.metadata.domainmodel;

public class DomainModelType {
    private final String name;

    private DomainModelType(String name) {
        this.name = name;
    }

    public static DomainModelType getDomainModelType(String name, boolean reload) {
        return new DomainModelType(name);
    }
}
