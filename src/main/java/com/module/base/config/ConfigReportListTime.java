/*
 * Carries one int, refreshTime, read from a cloud-control entry's switchData object under the
 * lowercase key refreshtime. It supports Parcel transfer through writeToParcel, the Parcel
 * constructor and CREATOR. A null JSON gives null; otherwise an object is returned, holding 0 when
 * the data is missing.
 */
package com.module.base.config;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Nullable;

import org.json.JSONObject;

/**
 * 上报刷新时长开关
 */
public class ConfigReportListTime implements Parcelable {

    public int refreshTime;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written as an int, so the Parcel constructor must read it back with readInt; reading a
        // long here would misread the Parcel.
        dest.writeInt(this.refreshTime);
    }

    public ConfigReportListTime() {
    }

    protected ConfigReportListTime(Parcel in) {
        this.refreshTime = in.readInt();
    }

    public static final Creator<ConfigReportListTime> CREATOR = new Creator<ConfigReportListTime>() {
        @Override
        public ConfigReportListTime createFromParcel(Parcel source) {
            return new ConfigReportListTime(source);
        }

        @Override
        public ConfigReportListTime[] newArray(int size) {
            return new ConfigReportListTime[size];
        }
    };

    public static final class Parser {
        public static ConfigReportListTime parse(@Nullable JSONObject json) {
            if (null == json) {
                return null;
            }
            ConfigReportListTime configReportListTime = new ConfigReportListTime();
            try {
                JSONObject switchData = json.optJSONObject("switchData");
                if (null != switchData) {
                    // optInt truncates a fractional number, so 2.7 becomes 2, and gives 0 for text
                    // that is not a number.
                    configReportListTime.refreshTime = switchData.optInt("refreshtime");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return configReportListTime;
        }
    }

}
