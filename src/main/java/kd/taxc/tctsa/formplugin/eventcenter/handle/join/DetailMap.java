/*
 * Plain holder that pairs a name with a map of keyed string maps; the setter stores the given map
 * reference as is.
 */
package kd.taxc.tctsa.formplugin.eventcenter.handle.join;

import java.util.Map;

public class DetailMap {
    private String name;

    private Map<String, Map<String, String>> dataMap;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Map<String, Map<String, String>> getDataMap() {
        return dataMap;
    }

    public void setDataMap(Map<String, Map<String, String>> dataMap) {
        this.dataMap = dataMap;
    }
}
