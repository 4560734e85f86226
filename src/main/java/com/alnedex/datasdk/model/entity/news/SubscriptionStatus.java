/*
 * Carries the subscribe state of a news source, either built from JSON by fromJson or restored
 * from a Parcel or Java serialization. fromJson produces an object only when the server flag
 * can_be_subscribed equals 1, and isValid adds checks on the logo and the follower count. Because
 * the no-arg constructor is private, other code can create a fresh instance from data only through
 * fromJson or the Parcel constructor.
 */
package com.alnedex.datasdk.model.entity.news;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.io.Serializable;

import org.json.JSONObject;

public class SubscriptionStatus implements Parcelable, Serializable {

    private static final long serialVersionUID = 9153439732243156879L;

    /**
     * 是否可以订阅
     */
    private boolean canBeSubscribed;

    /**
     * 是否已经订阅
     */
    private boolean isSubscribed;

    /**
     * 消息源的logo
     */
    private String logoUrl;

    /**
     * 消息源的描述
     */
    private String description;

    /**
     * 订阅次数
     */
    private int followerCount;

    private SubscriptionStatus() {
    }

    public boolean isCanBeSubscribed() {
        return canBeSubscribed;
    }

    public boolean isSubscribed() {
        return isSubscribed;
    }

    public void setSubscribed(boolean subscribed) {
        isSubscribed = subscribed;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public String getDescription() {
        return description;
    }

    public int getFollowerCount() {
        return followerCount;
    }

    public void setFollowerCount(int followerCount) {
        this.followerCount = followerCount;
    }

    public static SubscriptionStatus fromJson(JSONObject jsonObj) {
        if (jsonObj == null || jsonObj.length() == 0) {
            return null;
        }
        // A missing key reads as -1, and any value other than 1 returns null. Every object from
        // this method therefore has canBeSubscribed set to true, while a value of 0 or 2 gives
        // null.
        int canBeSubscribedFromServer = jsonObj.optInt("can_be_subscribed", -1);
        if (canBeSubscribedFromServer != 1) {
            return null;
        }
        SubscriptionStatus status = new SubscriptionStatus();
        status.canBeSubscribed = canBeSubscribedFromServer == 1;
        // Only an is_subscribed of exactly 1 counts; a missing key, 0 or any other number means
        // not subscribed.
        status.isSubscribed = jsonObj.optInt("is_subscribed", -1) == 1;
        status.logoUrl = jsonObj.optString("logo_url");
        status.description = jsonObj.optString("description");
        // An absent follower_count gives 0, which still passes isValid.
        status.followerCount = jsonObj.optInt("follower_count");
        return status;
    }

    public boolean isValid() {
        // Objects restored from a Parcel keep whatever canBeSubscribed was written, so this
        // recheck matters for them. An empty logo_url fails even when subscription is allowed.
        return canBeSubscribed && !TextUtils.isEmpty(logoUrl) && followerCount >= 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Booleans are packed as bytes and read back in the same order by the Parcel constructor
        // below.
        dest.writeByte(this.canBeSubscribed ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isSubscribed ? (byte) 1 : (byte) 0);
        dest.writeString(this.logoUrl);
        dest.writeString(this.description);
        dest.writeInt(this.followerCount);
    }

    protected SubscriptionStatus(Parcel in) {
        this.canBeSubscribed = in.readByte() != 0;
        this.isSubscribed = in.readByte() != 0;
        this.logoUrl = in.readString();
        this.description = in.readString();
        this.followerCount = in.readInt();
    }

    public static final Creator<SubscriptionStatus> CREATOR = new Creator<SubscriptionStatus>() {
        @Override
        public SubscriptionStatus createFromParcel(Parcel source) {
            return new SubscriptionStatus(source);
        }

        @Override
        public SubscriptionStatus[] newArray(int size) {
            return new SubscriptionStatus[size];
        }
    };

    @Override
    public String toString() {
        return "SubscriptionStatus{" +
                "canBeSubscribed=" + canBeSubscribed +
                ", isSubscribed=" + isSubscribed +
                ", logoUrl='" + logoUrl + '\'' +
                ", description='" + description + '\'' +
                ", followerCount=" + followerCount +
                '}';
    }
}
