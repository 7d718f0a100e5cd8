// Stand-in for the base-tax module: declaration message body.
package kd.taxc.bdtaxr.common.mq;

public class DeclareMQMessage {

    private String topic;

    private String event;

    public String getTopic() {
        return topic;
    }

    public String getEvent() {
        return event;
    }
}
