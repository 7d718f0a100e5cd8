// Stand-in for the base-tax module: one field of an entity (key, caption, type).
package kd.taxc.bdtaxr.common.util.metadata.domain;

public class EntityField {
    private final String fieldId;
    private final String fieldName;
    private final String fieldType;

    public EntityField(String fieldId, String fieldName, String fieldType) {
        this.fieldId = fieldId;
        this.fieldName = fieldName;
        this.fieldType = fieldType;
    }

    public String getFieldId() {
        return fieldId;
    }

    public String getFieldName() {
        return fieldName;
    }

    public String getFieldType() {
        return fieldType;
    }
}
