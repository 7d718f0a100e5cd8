// Stand-in for the base-tax module: declaration entities of the third model, with their cell tables.
package kd.taxc.bdtaxr.common.constant;

import java.util.HashMap;
import java.util.Map;

public class EntityV3Constant {

    public static final Map<String, String> ENTITY_V3 = new HashMap<>();

    static {
        ENTITY_V3.put("tpo_declare_main_tsd", "tpo_declare_detail_tsd");
        ENTITY_V3.put("tpo_declare_main_tsc", "tpo_declare_detail_tsc");
    }
}
