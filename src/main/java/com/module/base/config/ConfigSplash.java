/*
 * Holds the splash image list built from a cloud-control entry whose switchData is an array, each
 * element giving a picture URL and two time values. Parser.parse fills ConfigImageInfo items in
 * array order. Both classes implement Parcelable, so the list is written with writeTypedList and
 * rebuilt through ConfigImageInfo.CREATOR. getImageCachePath gives a file location under the app's
 * private files directory.
 */
package com.module.base.config;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alnedex.core.utils.MD5Util;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 闪屏信息
 */
public class ConfigSplash implements Parcelable {
    /**
     * Stays null when switchData is missing or empty, so readers must check for null as well as
     * for an empty list.
     */
    public ArrayList<ConfigImageInfo> images;

    public static String getImageCachePath(Context context, @NonNull String md5) {
        // The argument is passed through MD5Util.getMD5, and the result becomes the file name
        // inside the config folder of the files directory.
        return context.getFilesDir().getPath() + "/config/" + MD5Util.getMD5(md5);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeTypedList writes a null list as a marker that createTypedArrayList reads back as
        // null, so a null images field survives the trip.
        dest.writeTypedList(images);
    }

    public ConfigSplash() {
    }

    protected ConfigSplash(Parcel in) {
        this.images = in.createTypedArrayList(ConfigImageInfo.CREATOR);
    }

    public static final Creator<ConfigSplash> CREATOR = new Creator<ConfigSplash>() {
        @Override
        public ConfigSplash createFromParcel(Parcel source) {
            return new ConfigSplash(source);
        }

        @Override
        public ConfigSplash[] newArray(int size) {
            return new ConfigSplash[size];
        }
    };

    public static final class Parser {
        public static ConfigSplash parse(@Nullable JSONObject json) {
            if (null == json) {
                return null;
            }
            ConfigSplash splash = new ConfigSplash();
            try {
                JSONArray switchData = json.optJSONArray("switchData");
                if (null != switchData) {
                    final int length = switchData.length();
                    if (length <= 0) {
                        return splash;
                    }
                    // Capacity is the element count. getJSONObject throws for an element that is
                    // not an object, and the catch then keeps only the images added before it.
                    splash.images = new ArrayList<>(length);
                    for (int i = 0; i < length; i++) {
                        JSONObject object = switchData.getJSONObject(i);
                        ConfigImageInfo imageInfo = new ConfigImageInfo();
                        imageInfo.effectiveTime = object.optLong("effectiveTime");
                        imageInfo.invalidTime = object.optLong("invalidTime");
                        // picurl is lowercase in the JSON; a missing one becomes an empty string,
                        // while missing times become 0.
                        imageInfo.picUrl = object.optString("picurl", "");
                        splash.images.add(imageInfo);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return splash;
        }
    }

    public static class ConfigImageInfo implements Parcelable {
        public long effectiveTime;
        public long invalidTime;
        public String picUrl;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The order is effectiveTime, invalidTime, then picUrl, and the Parcel constructor
            // reads in that same order.
            dest.writeLong(this.effectiveTime);
            dest.writeLong(this.invalidTime);
            dest.writeString(this.picUrl);
        }

        public ConfigImageInfo() {
        }

        protected ConfigImageInfo(Parcel in) {
            this.effectiveTime = in.readLong();
            this.invalidTime = in.readLong();
            this.picUrl = in.readString();
        }

        public static final Creator<ConfigImageInfo> CREATOR = new Creator<ConfigImageInfo>() {
            @Override
            public ConfigImageInfo createFromParcel(Parcel source) {
                return new ConfigImageInfo(source);
            }

            @Override
            public ConfigImageInfo[] newArray(int size) {
                return new ConfigImageInfo[size];
            }
        };
    }
}
