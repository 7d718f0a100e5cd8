// Stand-in for the host platform: builds row metas.
package kd.bos.algo;

public class RowMetaFactory {
    public static RowMeta createRowMeta(String[] fieldNames, DataType[] dataTypes) {
        Field[] fields = new Field[fieldNames.length];
        for (int i = 0; i < fieldNames.length; i++) {
            fields[i] = new Field(fieldNames[i], dataTypes == null || i >= dataTypes.length ? DataType.StringType : dataTypes[i]);
        }
        return new RowMeta(fields);
    }
}
