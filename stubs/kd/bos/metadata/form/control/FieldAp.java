// Stand-in for the host platform: the control of a field in a form's metadata.
package kd.bos.metadata.form.control;

import kd.bos.metadata.form.ControlAp;

public class FieldAp extends ControlAp<FieldAp> {
    public FieldAp(String key, String name) {
        super(key, name);
    }
}
