// Stand-in for the host platform: a form's runtime metadata: its field controls, entries and other controls.
package kd.bos.metadata.form;

import kd.bos.metadata.form.control.FieldAp;
import runner.Meta;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FormMetadata {
    private final List<ControlAp<?>> items = new ArrayList<>();

    public FormMetadata(Meta meta) {
        addItems(meta);
        for (String key : meta.controls.keySet()) {
            items.add(new ControlAp<>(key, key));
        }
    }

    private void addItems(Meta meta) {
        for (Meta.Field f : meta.fields.values()) {
            items.add(new FieldAp(f.name, f.caption == null ? f.name : f.caption));
        }
        for (Map.Entry<String, Meta> entry : meta.entries.entrySet()) {
            items.add(new ControlAp<>(entry.getValue().id, entry.getValue().name));
            addItems(entry.getValue());
        }
    }

    public List<ControlAp<?>> getItems() {
        return items;
    }
}
