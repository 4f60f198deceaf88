// Stand-in for the car vendor's head-unit event record (com.chehejia.proto.HuEvent).
package com.chehejia.proto;

public class HuEvent {
    private long timeStamp;
    private String eventId;
    private String serviceName;
    private String entity;

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public void setEntity(String entity) {
        this.entity = entity;
    }

    @Override
    public String toString() {
        return "HuEvent{" + serviceName + "/" + eventId + " at " + timeStamp + ": " + entity + "}";
    }
}
