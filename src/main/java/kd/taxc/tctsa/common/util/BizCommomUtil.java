/*
 * Builds a RowMeta with one Field per RowMetaMsgInfo, keeping list order and taking each one's
 * field id and data type.
 */
package kd.taxc.tctsa.common.util;

import java.util.List;

import kd.bos.algo.Field;
import kd.bos.algo.RowMeta;
import kd.taxc.tctsa.common.entity.RowMetaMsgInfo;

public class BizCommomUtil {

    public static RowMeta createRowMeta(List<RowMetaMsgInfo> rowMetaMsgInfos) {
        return new RowMeta(rowMetaMsgInfos.stream().map(v -> new Field(v.getFieldId(), v.getDataType())).toArray(Field[]::new));
    }
}
