/*
 * Holds the two numbers of the headline reminder window, an interval and an info count, read from
 * a cloud-control entry's switchData object. Parser.parse builds it from JSON. The Parcelable
 * methods let it travel in a Parcel, where writeToParcel and the Parcel constructor must keep the
 * same order: the long first, then the int.
 */
package com.module.base.config;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Nullable;

import org.json.JSONObject;

/**
 * 头条提醒信息窗
 */
public class ConfigNotificationBar implements Parcelable {

    public long intervalTime;
    public int infoCount;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order written here, long then int, is the order the Parcel constructor reads back;
        // changing one side without the other shifts every field.
        dest.writeLong(this.intervalTime);
        dest.writeInt(this.infoCount);
    }

    public ConfigNotificationBar() {
    }

    protected ConfigNotificationBar(Parcel in) {
        this.intervalTime = in.readLong();
        this.infoCount = in.readInt();
    }

    public static final Creator<ConfigNotificationBar> CREATOR = new Creator<ConfigNotificationBar>() {
        @Override
        public ConfigNotificationBar createFromParcel(Parcel source) {
            return new ConfigNotificationBar(source);
        }

        @Override
        public ConfigNotificationBar[] newArray(int size) {
            return new ConfigNotificationBar[size];
        }
    };

    public static final class Parser {
        public static ConfigNotificationBar parse(@Nullable JSONObject json) {
            if (null == json) {
                return null;
            }
            // A non-null JSON always yields an object; a missing switchData, or missing keys
            // inside it, leaves both fields at zero.
            ConfigNotificationBar configNotificationBar = new ConfigNotificationBar();
            try {
                JSONObject switchData = json.optJSONObject("switchData");
                if (null != switchData) {
                    configNotificationBar.intervalTime = switchData.optLong("intervalTime");
                    configNotificationBar.infoCount = switchData.optInt("infoCount");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return configNotificationBar;
        }
    }
}
