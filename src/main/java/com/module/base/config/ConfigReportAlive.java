/*
 * Carries one long, aliveTime, taken from a cloud-control entry's switchData object, and can be
 * passed in a Parcel through CREATOR and the Parcel constructor. parse returns null only for null
 * input; a missing switchData or alivetime key leaves the value at 0.
 */
package com.module.base.config;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Nullable;

import org.json.JSONObject;

/**
 * 上报Alive开关
 */
public class ConfigReportAlive implements Parcelable {

    public long aliveTime;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The Parcel constructor reads exactly this one long; adding a field means adding it at
        // the same position on both sides.
        dest.writeLong(this.aliveTime);
    }

    public ConfigReportAlive() {
    }

    protected ConfigReportAlive(Parcel in) {
        this.aliveTime = in.readLong();
    }

    public static final Creator<ConfigReportAlive> CREATOR = new Creator<ConfigReportAlive>() {
        @Override
        public ConfigReportAlive createFromParcel(Parcel source) {
            return new ConfigReportAlive(source);
        }

        @Override
        public ConfigReportAlive[] newArray(int size) {
            return new ConfigReportAlive[size];
        }
    };

    public static final class Parser {
        public static ConfigReportAlive parse(@Nullable JSONObject json) {
            if (null == json) {
                return null;
            }
            ConfigReportAlive configReportAlive = new ConfigReportAlive();
            try {
                JSONObject switchData = json.optJSONObject("switchData");
                if (null != switchData) {
                    // The key is lowercase alivetime; optLong gives 0 when it is absent or cannot
                    // be read as a number.
                    configReportAlive.aliveTime = switchData.optLong("alivetime");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return configReportAlive;
        }
    }
}
