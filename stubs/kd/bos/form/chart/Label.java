// Stand-in for the host platform: the data label of a chart series.
package kd.bos.form.chart;

public class Label {
    private Position position;
    private boolean show;

    public void setPosition(Position position) {
        this.position = position;
    }

    public void setShow(boolean show) {
        this.show = show;
    }
}
