// Stand-in for the host platform: an item of a list box.
package kd.bos.entity;

public class ListboxItem {
    private String id;
    private String content;

    public ListboxItem() {
    }

    public ListboxItem(String id, String content) {
        this.id = id;
        this.content = content;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
