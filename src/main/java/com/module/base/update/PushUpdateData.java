/*
 * Holds an update offer that arrives by push and decides whether it can be shown. fromJsonString
 * parses the text and delegates to fromJson, where every missing key becomes an empty string, 0 or
 * null instead of failing. isValid then requires the text fields, a package name or a URL, a valid
 * NotificationStyle, and a target version code newer than the installed app. The Parcelable
 * methods let the data pass between Android components.
 */
package com.module.base.update;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.alnedex.core.utils.AppUtils;
import com.module.base.application.BaseMainApplication;

import org.json.JSONException;
import org.json.JSONObject;

public class PushUpdateData implements Parcelable {

    public String targetVersion;
    public int targetVercode;
    public String targetPromotion;
    public String title;
    public String desc;
    public String packageName;
    public String url;
    public long pushTime;
    public long offlineTime;
    public NotificationStyle notificationStyle;

    /**
     * Private, so instances come only from fromJson or from a Parcel.
     */
    private PushUpdateData() {

    }

    /**
     * Empty or null text yields null. Malformed JSON is printed and also yields null.
     */
    public static PushUpdateData fromJsonString(String jsonString) {
        if (TextUtils.isEmpty(jsonString)) {
            return null;
        }
        try {
            JSONObject object = new JSONObject(jsonString);
            return fromJson(object);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static PushUpdateData fromJson(JSONObject json) {
        if (json == null) return null;
        PushUpdateData pushUpdateData = new PushUpdateData();
        pushUpdateData.targetVersion = json.optString("target_version");
        // A missing version code becomes 0, which isValid rejects.
        pushUpdateData.targetVercode = json.optInt("target_vercode");
        pushUpdateData.targetPromotion = json.optString("target_promotion");
        pushUpdateData.title = json.optString("title");
        pushUpdateData.desc = json.optString("desc");
        pushUpdateData.packageName = json.optString("package_name");
        pushUpdateData.url = json.optString("url");
        pushUpdateData.pushTime = json.optLong("push_time");
        pushUpdateData.offlineTime = json.optLong("offline_time");
        // A missing or non-object "notification_style" leaves the style null.
        pushUpdateData.notificationStyle = NotificationStyle.fromJson(json.optJSONObject("notification_style"));
        return pushUpdateData;
    }

    public boolean isValid() {
        if (TextUtils.isEmpty(targetVersion)
                || targetVercode <= 0
                || TextUtils.isEmpty(targetPromotion)
                || TextUtils.isEmpty(title)
                || TextUtils.isEmpty(desc)) {
            return false;
        }
        // Either a package name or a URL is enough. Only both being empty fails.
        if (TextUtils.isEmpty(packageName) && TextUtils.isEmpty(url)) {
            return false;
        }
        // The installed version is read at call time. Example: installed 120 with target 121 is
        // valid, while a target of 120 is not, because the comparison is strictly greater.
        return notificationStyle != null
                && notificationStyle.isValid()
                && targetVercode > AppUtils.getVersionCode(BaseMainApplication.getInstance(),
                BaseMainApplication.getInstance().getPackageName());
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.targetVersion);
        dest.writeInt(this.targetVercode);
        dest.writeString(this.targetPromotion);
        dest.writeString(this.title);
        dest.writeString(this.desc);
        dest.writeString(this.packageName);
        dest.writeString(this.url);
        dest.writeLong(this.pushTime);
        dest.writeLong(this.offlineTime);
        // The nested style is written as a Parcelable and read back with NotificationStyle's class
        // loader in the Parcel constructor.
        dest.writeParcelable(this.notificationStyle, flags);
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them.
     */
    protected PushUpdateData(Parcel in) {
        this.targetVersion = in.readString();
        this.targetVercode = in.readInt();
        this.targetPromotion = in.readString();
        this.title = in.readString();
        this.desc = in.readString();
        this.packageName = in.readString();
        this.url = in.readString();
        this.pushTime = in.readLong();
        this.offlineTime = in.readLong();
        this.notificationStyle = in.readParcelable(NotificationStyle.class.getClassLoader());
    }

    public static final Parcelable.Creator<PushUpdateData> CREATOR = new Parcelable.Creator<PushUpdateData>() {
        @Override
        public PushUpdateData createFromParcel(Parcel source) {
            return new PushUpdateData(source);
        }

        @Override
        public PushUpdateData[] newArray(int size) {
            return new PushUpdateData[size];
        }
    };

    @Override
    public String toString() {
        return "PushUpdateData{" +
                "targetVersionName='" + targetVersion + '\'' +
                ", targetVersionCode=" + targetVercode +
                ", targetPromotion='" + targetPromotion + '\'' +
                ", title='" + title + '\'' +
                ", desc='" + desc + '\'' +
                ", packageName='" + packageName + '\'' +
                ", url='" + url + '\'' +
                ", pushTime=" + pushTime +
                ", offlineTime=" + offlineTime +
                ", notificationStyle=" + notificationStyle +
                '}';
    }
}
