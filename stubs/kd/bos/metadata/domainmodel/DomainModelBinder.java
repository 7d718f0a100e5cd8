// Stand-in for the host platform: binds serialized data to the types of a designer model.
package kd.bos.metadata.domainmodel;

public class DomainModelBinder {
    private final DomainModelType modelType;

    public DomainModelBinder(DomainModelType modelType) {
        this.modelType = modelType;
    }
}
