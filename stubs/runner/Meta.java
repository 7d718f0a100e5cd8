// Stand-in for the host platform: reads the form and entity definitions in src/main/resources/meta.
package runner;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Meta {
    public static class Field {
        public String name;
        public String type = "text";
        public String entity;
        public String entry;
        public String caption;
        public String typeField;
        public String defaultValue;
        public List<String[]> items = new ArrayList<>();
        public List<String[]> filters = new ArrayList<>();
    }

    public String id;
    public String name;
    public String parent;
    public List<String> plugins = new ArrayList<>();
    public List<String> listPlugins = new ArrayList<>();
    public String dataPlugin;
    public Map<String, Field> fields = new LinkedHashMap<>();
    public Map<String, Meta> entries = new LinkedHashMap<>();
    public Map<String, String> controls = new LinkedHashMap<>();
    public Map<String, String> operations = new LinkedHashMap<>();
    public int defaultRows;
    public Map<String, String> listColumns = new LinkedHashMap<>();
    public List<String> filterColumns = new ArrayList<>();
    public boolean exists;

    private static final Map<String, Meta> CACHE = new HashMap<>();
    private static final ObjectMapper MAPPER = new ObjectMapper();

    public static synchronized Meta get(String id) {
        if (id == null) {
            return null;
        }
        String key = id.toLowerCase();
        Meta m = CACHE.get(key);
        if (m == null) {
            m = new Meta();
            m.id = id;
            try (InputStream in = Meta.class.getClassLoader().getResourceAsStream("meta/" + key + ".json")) {
                if (in != null) {
                    m.read(MAPPER.readTree(in));
                    m.exists = true;
                }
            } catch (Exception e) {
                throw new RuntimeException("bad definition " + id + ": " + e.getMessage(), e);
            }
            CACHE.put(key, m);
        }
        return m;
    }

    public static boolean has(String id) {
        return get(id).exists;
    }

    private void read(JsonNode n) {
        if (n.has("id")) {
            id = n.get("id").asText();
        }
        name = n.path("name").asText(id);
        parent = n.has("parent") ? n.get("parent").asText() : null;
        for (JsonNode p : n.path("plugins")) {
            plugins.add(p.asText());
        }
        for (JsonNode p : n.path("listPlugins")) {
            listPlugins.add(p.asText());
        }
        dataPlugin = n.has("dataPlugin") ? n.get("dataPlugin").asText() : null;
        defaultRows = n.path("rows").asInt(0);
        readFields(n.path("fields"), null);
        for (Iterator<Map.Entry<String, JsonNode>> it = n.path("entries").fields(); it.hasNext(); ) {
            Map.Entry<String, JsonNode> e = it.next();
            Meta sub = new Meta();
            sub.id = e.getKey();
            sub.name = e.getKey();
            sub.exists = true;
            sub.read(e.getValue());
            entries.put(e.getKey().toLowerCase(), sub);
        }
        for (Iterator<Map.Entry<String, JsonNode>> it = n.path("controls").fields(); it.hasNext(); ) {
            Map.Entry<String, JsonNode> e = it.next();
            controls.put(e.getKey().toLowerCase(), e.getValue().asText());
        }
        for (Iterator<Map.Entry<String, JsonNode>> it = n.path("listColumns").fields(); it.hasNext(); ) {
            Map.Entry<String, JsonNode> e = it.next();
            listColumns.put(e.getKey(), e.getValue().asText());
        }
        for (JsonNode p : n.path("filterColumns")) {
            filterColumns.add(p.asText());
        }
        for (Iterator<Map.Entry<String, JsonNode>> it = n.path("operations").fields(); it.hasNext(); ) {
            Map.Entry<String, JsonNode> e = it.next();
            operations.put(e.getKey().toLowerCase(), e.getValue().asText());
        }
    }

    private void readFields(JsonNode fs, String entry) {
        for (Iterator<Map.Entry<String, JsonNode>> it = fs.fields(); it.hasNext(); ) {
            Map.Entry<String, JsonNode> e = it.next();
            Field f = new Field();
            f.name = e.getKey();
            JsonNode v = e.getValue();
            if (v.isTextual()) {
                f.type = v.asText();
            } else {
                f.type = v.path("type").asText("text");
                f.entity = v.has("entity") ? v.get("entity").asText() : null;
                f.caption = v.has("caption") ? v.get("caption").asText() : null;
                f.typeField = v.has("typeField") ? v.get("typeField").asText() : null;
                f.defaultValue = v.has("default") ? v.get("default").asText() : null;
                for (JsonNode flt : v.path("filters")) {
                    f.filters.add(new String[]{flt.get(0).asText(), flt.get(1).asText(), flt.get(2).asText()});
                }
                for (JsonNode item : v.path("items")) {
                    if (item.isArray()) {
                        f.items.add(new String[]{item.get(0).asText(), item.size() > 1 ? item.get(1).asText() : item.get(0).asText()});
                    } else {
                        f.items.add(new String[]{item.asText(), item.asText()});
                    }
                }
            }
            f.entry = entry;
            fields.put(f.name.toLowerCase(), f);
        }
    }

    public Field field(String name) {
        return name == null ? null : fields.get(name.toLowerCase());
    }

    public Meta entry(String name) {
        return name == null ? null : entries.get(name.toLowerCase());
    }

    /** A field of the form, looked up in the header and then in every entry (and sub-entry). */
    public Field anyField(String name) {
        Field f = field(name);
        if (f != null) {
            return f;
        }
        for (Meta e : entries.values()) {
            f = e.anyField(name);
            if (f != null) {
                if (f.entry == null) {
                    f.entry = e.id;
                }
                return f;
            }
        }
        return null;
    }

    /** The entry that holds the field, or null for a header field. */
    public String entryOf(String fieldName) {
        if (field(fieldName) != null) {
            return null;
        }
        for (Meta e : entries.values()) {
            if (e.field(fieldName) != null || e.entryOf(fieldName) != null && e.anyField(fieldName) != null) {
                return e.field(fieldName) != null ? e.id : e.entryOf(fieldName);
            }
        }
        return null;
    }

    public Meta findEntry(String name) {
        Meta e = entry(name);
        if (e != null) {
            return e;
        }
        for (Meta sub : entries.values()) {
            e = sub.findEntry(name);
            if (e != null) {
                return e;
            }
        }
        return null;
    }
}
