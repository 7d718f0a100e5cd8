// Stand-in for the host platform: a combo field; the items it is given are printed.
package kd.bos.form.field;

import java.util.ArrayList;
import java.util.List;

public class ComboEdit extends FieldEdit {
    private List<ComboItem> items = new ArrayList<>();

    public void setComboItems(List<ComboItem> items) {
        this.items = items;
        List<String> shown = new ArrayList<>();
        for (ComboItem i : items) {
            shown.add(i.getValue() + ":" + i.getCaption());
        }
        runner.Host.effect("combo " + key + " " + shown);
    }
}
