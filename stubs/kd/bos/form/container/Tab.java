// Stand-in for the host platform: a tab container.
package kd.bos.form.container;

import kd.bos.form.control.Control;
import kd.bos.form.control.events.TabSelectListener;

public class Tab extends Control {
    private String currentTab;

    public void addTabSelectListener(TabSelectListener listener) {
        listeners.add(listener);
    }

    public void setCurrentTab(String tabKey) {
        currentTab = tabKey;
    }
}
