/*
 * Holds one tracking entry of an ad: an event type, the URL to ping and a source flag. AdNative
 * pings show tracks of type "1" and click tracks of type "2", and adds scenario and time only for
 * source "1".
 */
package com.misadex.malacca.Ad.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * description: Ad之event_track数组 bean
 */

public class EventTrack implements Parcelable, Serializable {
    private static final long serialVersionUID = 2458821593042751735L;

    public String eventType;
    public String reportUrl;
    public String eventSource;

    /**
     * Returns null, not an empty list, for a missing or empty array; missing keys become empty
     * strings because optString defaults to them.
     */
    public static List<EventTrack> fromJsonArray(JSONArray jsonArray) {
        if (jsonArray != null && jsonArray.length() > 0) {
            List<EventTrack> list = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i ++) {
                EventTrack eventTrack = new EventTrack();
                eventTrack.eventType = jsonArray.optJSONObject(i).optString("event_type");
                eventTrack.reportUrl = jsonArray.optJSONObject(i).optString("report_url");
                eventTrack.eventSource = jsonArray.optJSONObject(i).optString("event_source");
                list.add(eventTrack);
            }
            return list;
        }
        return null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The field order must match the Parcel constructor, since Ads reads whole lists of these
        // through CREATOR.
        dest.writeString(this.eventType);
        dest.writeString(this.reportUrl);
        dest.writeString(this.eventSource);
    }

    public EventTrack() {
    }

    protected EventTrack(Parcel in) {
        this.eventType = in.readString();
        this.reportUrl = in.readString();
        this.eventSource = in.readString();
    }

    public static final Parcelable.Creator<EventTrack> CREATOR = new Parcelable.Creator<EventTrack>() {
        public EventTrack createFromParcel(Parcel source) {
            return new EventTrack(source);
        }

        public EventTrack[] newArray(int size) {
            return new EventTrack[size];
        }
    };
}
