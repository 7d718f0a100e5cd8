// Stand-in for the host platform: a control of a form.
package kd.bos.form.control;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.form.control.events.ClickListener;

import java.util.ArrayList;
import java.util.List;

public class Control {
    protected String key;
    protected IFormView view;
    protected final List<Object> listeners = new ArrayList<>();

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setView(IFormView view) {
        this.view = view;
    }

    public IDataModel getModel() {
        return view.getModel();
    }

    public List<Object> getListeners() {
        return listeners;
    }

    public void addClickListener(ClickListener listener) {
        listeners.add(listener);
    }

    protected void effect(String what, Object data) {
        runner.Host.effect("control " + key + " " + what + " " + runner.Host.json(data));
    }
}
