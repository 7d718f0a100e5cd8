/*
 * Functional contract that turns fetched detail rows into per-key maps of field names to string
 * values.
 */
package kd.taxc.tctsa.formplugin.eventcenter.handle.join;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

@FunctionalInterface
public interface DetailMapper {
    Map<String,Map<String,String>> detailMapper(List<DynamicObject> details);
}
