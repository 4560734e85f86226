/*
 * Holds an ad's navigation target, the url that AdNative opens on click and a media name, read
 * from the link_type_obj JSON object and passed along inside Ads by Parcel or serialization.
 */
package com.misadex.malacca.Ad.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * description: Ad的link_type_obj数组 bean
 */

public class LinkTypeObj implements Parcelable, Serializable {
    private static final long serialVersionUID = 9064739731038635446L;
    public String url;
    public String mediaName;
    /**
     * Returns null when the object is absent, which AdNative treats as no navigation; missing keys
     * become empty strings, and openUri and openInWebView ignore an empty url.
     */
    public static LinkTypeObj fromJson(JSONObject jsonObject) {
        if (jsonObject != null) {
            LinkTypeObj linkTypeObj = new LinkTypeObj();
            linkTypeObj.url = jsonObject.optString("url");
            linkTypeObj.mediaName = jsonObject.optString("mediaName");
            return linkTypeObj;
        }
        return null;
    }
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the Parcel constructor, which reads url and then mediaName.
        dest.writeString(this.url);
        dest.writeString(this.mediaName);
    }

    public LinkTypeObj() {
    }

    protected LinkTypeObj(Parcel in) {
        this.url = in.readString();
        this.mediaName = in.readString();
    }

    public static final Parcelable.Creator<LinkTypeObj> CREATOR = new Parcelable.Creator<LinkTypeObj>() {
        public LinkTypeObj createFromParcel(Parcel source) {
            return new LinkTypeObj(source);
        }

        public LinkTypeObj[] newArray(int size) {
            return new LinkTypeObj[size];
        }
    };

}
