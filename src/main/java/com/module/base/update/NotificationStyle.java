/*
 * Immutable, Parcelable style for an update notification: priority, layout number and background
 * color. fromJson builds it from JSON, with a missing field becoming 0 or an empty string. isValid
 * then decides whether the values are usable. writeToParcel and the Parcel constructor must keep
 * the same field order.
 */
package com.module.base.update;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import org.json.JSONObject;

public class NotificationStyle implements Parcelable {

    private final int priority;
    private final int layout;
    private final String bgColor;
    /**
     * Layout numbers accepted by isValid. Any other value, including 0, is rejected.
     */
    private static final int[] validLayouts = {1, 2, 3, 4};


    public NotificationStyle(int priority, int layout, String bgColor) {
        this.priority = priority;
        this.layout = layout;
        this.bgColor = bgColor;
    }

    public int getPriority() {
        return priority;
    }

    public int getLayout() {
        return layout;
    }

    public String getBgColor() {
        return bgColor;
    }

    public boolean isValid() {
        // Priority must fall within -2 to 2, the range of Android notification priorities.
        // Example: JSON without "layout" gives 0 through optInt, which is not in validLayouts, so
        // the style is invalid.
        return priority >= -2 && priority <= 2
                && contains(validLayouts, layout)
                && !TextUtils.isEmpty(bgColor);
    }

    private static boolean contains(int[] array, int value) {
        if (array == null || array.length == 0) return false;
        for (int t : array) {
            if (t == value) {
                return true;
            }
        }
        return false;
    }

    public static NotificationStyle fromJson(JSONObject json) {
        // Null or absent JSON gives a null style, which makes PushUpdateData.isValid fail.
        if (json == null) return null;
        return new NotificationStyle(
                json.optInt("priority"),
                json.optInt("layout"),
                json.optString("bg_color")
        );
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the read order in the Parcel constructor, or the fields are
        // read into the wrong slots.
        dest.writeInt(this.priority);
        dest.writeInt(this.layout);
        dest.writeString(this.bgColor);
    }

    protected NotificationStyle(Parcel in) {
        this.priority = in.readInt();
        this.layout = in.readInt();
        this.bgColor = in.readString();
    }

    public static final Parcelable.Creator<NotificationStyle> CREATOR = new Parcelable.Creator<NotificationStyle>() {
        @Override
        public NotificationStyle createFromParcel(Parcel source) {
            return new NotificationStyle(source);
        }

        @Override
        public NotificationStyle[] newArray(int size) {
            return new NotificationStyle[size];
        }
    };

    @Override
    public String toString() {
        return "NotificationStyle{" +
                "priority=" + priority +
                ", layout=" + layout +
                ", color='" + bgColor + '\'' +
                '}';
    }
}
