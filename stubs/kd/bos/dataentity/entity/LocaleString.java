// Stand-in for the host platform: a text in the current language (one language here).
package kd.bos.dataentity.entity;

public class LocaleString {
    private String value;

    public LocaleString(String value) {
        this.value = value;
    }

    public String getLocaleValue() {
        return value;
    }

    public String toString() {
        return value == null ? "" : value;
    }
}
