// Stand-in for the host platform: a custom control; prints the data it is given.
package kd.bos.ext.form.control;

import kd.bos.form.control.Control;

public class CustomControl extends Control {
    public void setData(Object data) {
        effect("data", data);
    }
}
