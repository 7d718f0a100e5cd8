// Stand-in for the host platform: a control of a form's metadata.
package kd.bos.metadata.form;

import kd.bos.dataentity.entity.LocaleString;

public class ControlAp<T extends ControlAp<T>> {
    private final String key;
    private final LocaleString name;

    public ControlAp(String key, String name) {
        this.key = key;
        this.name = new LocaleString(name);
    }

    public String getKey() {
        return key;
    }

    public LocaleString getName() {
        return name;
    }
}
