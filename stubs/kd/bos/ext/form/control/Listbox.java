// Stand-in for the host platform: a list box; prints its items.
package kd.bos.ext.form.control;

import kd.bos.entity.ListboxItem;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.ListboxClickListener;

import java.util.List;
import java.util.stream.Collectors;

public class Listbox extends Control {
    public void addItems(List<ListboxItem> items) {
        effect("items", items.stream().map(i -> i.getId() + ":" + i.getContent()).collect(Collectors.toList()));
    }

    public void addListboxClickListener(ListboxClickListener listener) {
        listeners.add(listener);
    }
}
