/*
 * Functional contract converting a list of string ids into another key representation.
 */
package kd.taxc.tctsa.formplugin.eventcenter.handle.join;

import java.util.List;

@FunctionalInterface
public interface PkMapper {
    Object idMapper(List<String> ids);
}
