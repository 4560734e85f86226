/*
 * Carries one image's width, height, URL and format between Android components, either by Java
 * serialization or by a Parcel whose field order must match in both directions.
 */
package com.module.news.detail.model.detail;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class NewsDetailImages implements Parcelable, Serializable {

    /** 宽度 */
    public String width;
    /** 高度 */
    public String height;
    /** 图片URL */
    public String img_url;
    /** 图片格式 */
    public String format;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes format, width, height, then the URL, and the Parcel constructor reads in this
        // same order, so reordering either side shifts every value into the wrong field.
        dest.writeString(this.format);
        dest.writeString(this.width);
        dest.writeString(this.height);
        dest.writeString(this.img_url);
    }

    public NewsDetailImages() {
    }

    protected NewsDetailImages(Parcel in) {
        this.format = in.readString();
        this.width = in.readString();
        this.height = in.readString();
        this.img_url = in.readString();
    }

    public static final Creator<NewsDetailImages> CREATOR = new Creator<NewsDetailImages>() {
        @Override
        public NewsDetailImages createFromParcel(Parcel source) {
            return new NewsDetailImages(source);
        }

        @Override
        public NewsDetailImages[] newArray(int size) {

            return new NewsDetailImages[size];

        }

    };
}
