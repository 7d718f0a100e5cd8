/*
 * Parses JSON text into a list of flat string maps. A single object gives a one-element list, and
 * an array gives one map per element. Empty input, or any other top-level value, gives an empty
 * list. Each field value is kept as text, and nested structures are kept as their JSON text.
 */
package kd.taxc.tctsa.common.util;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

public class TctsaUtils {

    private static final ObjectMapper MAPPER = new ObjectMapper();

    public static List<Map<String, String>> parseJson(String json) {
        List<Map<String, String>> list = new ArrayList<>();
        if (EmptyCheckUtils.isEmpty(json)) {
            return list;
        }
        JsonNode root;
        try {
            root = MAPPER.readTree(json);
        } catch (IOException e) {
            throw new IllegalArgumentException(e);
        }
        if (root.isObject()) {
            list.add(toMap(root));
        } else if (root.isArray()) {
            // Array elements that are not objects have no fields, so each becomes an empty map.
            for (JsonNode node : root) {
                list.add(toMap(node));
            }
        }
        return list;
    }

    private static Map<String, String> toMap(JsonNode node) {
        Map<String, String> map = new LinkedHashMap<>();
        Iterator<Map.Entry<String, JsonNode>> fields = node.fields();
        while (fields.hasNext()) {
            Map.Entry<String, JsonNode> field = fields.next();
            JsonNode value = field.getValue();
            // JSON null becomes Java null, and scalars become their text, e.g. 5 becomes "5".
            // Objects and arrays become compact JSON such as "[1,2]". LinkedHashMap keeps the
            // fields in document order.
            map.put(field.getKey(), value.isNull() ? null : value.isValueNode() ? value.asText() : value.toString());
        }
        return map;
    }
}
