/*
 * Parcelable tracking event carrying app, page, action, event type, source and value, plus input,
 * output and extra strings, and sent through TrackerReceiver. writeToParcel and the Parcel
 * constructor must use the same field order, and the three enums are carried as ordinals. input,
 * output and extra have no setters here, so a model built locally sends them as null.
 */
package com.quatavo.trackservice;

import android.os.Parcel;
import android.os.Parcelable;

public class EventModel implements Parcelable {

    /**
     * Must be set before writeToParcel because its ordinal is written with no null check; the same
     * holds for event and source.
     */
    private EventApp app;
    private String page;
    private String action;
    private EventType event;
    private EventSource source;
    private String value;

    private String input;
    private String output;
    private String extra;

    public EventModel(){}
    public String getAction() {
        return action;
    }

    public EventApp getApp() {
        return app;
    }

    public EventType getEvent() {
        return event;
    }

    public String getPage() {
        return page;
    }

    public EventSource getSource() {
        return source;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setApp(EventApp app) {
        this.app = app;
    }

    public void setEvent(EventType event) {
        this.event = event;
    }

    public void setPage(String page) {
        this.page = page;
    }

    public void setSource(EventSource source) {
        this.source = source;
    }

    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return "EventModel{" +
                "app_id=" + app +
                ", Page='" + page + '\'' +
                ", Action='" + action + '\'' +
                ", Event=" + event +
                ", Source='" + source + '\'' +
                ", Value='" + value + '\'' +
                ", input='" + input + '\'' +
                ", output='" + output + '\'' +
                ", extra='" + extra + '\'' +
                '}';
    }

    /**
     * The Android framework uses this to rebuild models read from a Parcel through the protected
     * constructor.
     */
    public static final Creator<EventModel> CREATOR = new Creator<EventModel>() {
        @Override
        public EventModel createFromParcel(Parcel source) {
            return new EventModel(source);
        }

        @Override
        public EventModel[] newArray(int size) {
            return new EventModel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order is app, page, action, event, input, output, source, value, extra, which
        // differs from the declaration order; the Parcel constructor reads in exactly this order.
        dest.writeInt(this.app.ordinal());
        dest.writeString(this.page);
        dest.writeString(this.action);
        dest.writeInt(this.event.ordinal());
        dest.writeString(this.input);
        dest.writeString(this.output);
        dest.writeInt(this.source.ordinal());
        dest.writeString(this.value);
        dest.writeString(this.extra);
    }

    protected EventModel(Parcel in) {
        // Ordinals index values() directly, so both processes need the same enum order; e.g.
        // ordinal 2 reads as EventApp.SystemUI, and an ordinal past the end throws
        // ArrayIndexOutOfBoundsException.
        this.app = EventApp.values()[in.readInt()];
        this.page = in.readString();
        this.action = in.readString();
        this.event = EventType.values()[in.readInt()];
        this.input = in.readString();
        this.output = in.readString();
        this.source = EventSource.values()[in.readInt()];
        this.value = in.readString();
        this.extra = in.readString();
    }
}
