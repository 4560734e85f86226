/*
 * Models a subscribable news source that is parsed from JSON and passed through a Parcel or Java
 * serialization as a BaseObj list item. fromJson builds one entry from a JSON object, listFromJson
 * keeps only entries that pass isValid, and listFromJsonObject reads the array under the "data"
 * key. writeToParcel writes the BaseObj fields first and then this class's fields, in the order
 * the Parcel constructor reads them.
 */
package com.alnedex.datasdk.model.entity.news;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Subscription extends BaseObj implements Parcelable, Serializable {

    private String source;
    private List<String> sourceTypes;
    private int status;
    /**
     * 是否已经订阅
     */
    private boolean isSubscribed;
    /**
     * logo
     */
    private String logoUrl;
    /**
     * 描述
     */
    private String description;
    private String backgroundImageUrl;
    /**
     * 订阅次数
     */
    private int followersCount;


    public Subscription() {
        item_type = 115;
    }

    protected Subscription(Parcel in) {
        // Base fields are read first to mirror writeToParcel. item_type is set last, so it ends up
        // as 115 whatever the base constructor left in it.
        super(in);
        this.source = in.readString();
        this.sourceTypes = in.createStringArrayList();
        this.status = in.readInt();
        // The boolean travels as one byte: 1 for true and 0 for false.
        this.isSubscribed = in.readByte() != 0;
        this.logoUrl = in.readString();
        this.description = in.readString();
        this.backgroundImageUrl = in.readString();
        this.followersCount = in.readInt();
        this.item_type = 115;
    }

    public static Subscription fromJson(JSONObject obj) {
        // Null input or an object with no keys gives null, which listFromJson skips.
        if(obj == null || obj.length() == 0) {
            return null;
        }
        Subscription info = new Subscription();
        info.source = obj.optString("source");
        JSONArray sourceTypesArray = obj.optJSONArray("sourceTypes");
        // sourceTypes stays null when the key is absent or does not hold an array.
        if (sourceTypesArray != null) {
            int size = sourceTypesArray.length();
            info.sourceTypes = new ArrayList<>(size);
            for (int i = 0; i < size; i++) {
                info.sourceTypes.add(sourceTypesArray.optString(i));
            }
        }
        info.status = obj.optInt("status");
        // Missing keys fall back to org.json defaults: empty strings, 0 for ints and false for the
        // boolean. A source-less object therefore fails isValid.
        info.isSubscribed = obj.optBoolean("isSubscribed");
        info.logoUrl = obj.optString("logoUrl");
        info.description = obj.optString("description");
        info.backgroundImageUrl = obj.optString("backgroundImageUrl");
        info.followersCount = obj.optInt("followersCount");
        return info;
    }

    public static ArrayList<Subscription> listFromJson(JSONArray array) {
        if (array == null || array.length() == 0) {
            return new ArrayList<>();
        }
        int size = array.length();
        ArrayList<Subscription> list = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            // optJSONObject yields null for elements that are not objects, and fromJson then
            // returns null, so such elements are dropped along with invalid ones.
            Subscription item = Subscription.fromJson(array.optJSONObject(i));
            if (item != null && item.isValid()) {
                list.add(item);
            }
        }
        return list;
    }

    public static ArrayList<Subscription> listFromJsonObject(JSONObject jsonObject) {
        return listFromJson(jsonObject == null ? null : jsonObject.optJSONArray("data"));
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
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

    public String getBackgroundImageUrl() {
        return backgroundImageUrl;
    }

    public int getFollowersCount() {
        return followersCount;
    }

    public void setFollowersCount(int followersCount) {
        this.followersCount = followersCount;
    }

    public boolean isValid() {
        // An entry needs a non-empty source, a non-empty logo and a non-negative follower count.
        // For example, source "a", logoUrl "b" and followersCount 0 is valid, while followersCount
        // -1 is not.
        return !TextUtils.isEmpty(source) && !TextUtils.isEmpty(logoUrl) && followersCount >= 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.source);
        dest.writeStringList(this.sourceTypes);
        dest.writeInt(this.status);
        dest.writeByte(this.isSubscribed ? (byte) 1 : (byte) 0);
        dest.writeString(this.logoUrl);
        dest.writeString(this.description);
        dest.writeString(this.backgroundImageUrl);
        dest.writeInt(this.followersCount);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<Subscription> CREATOR = new Parcelable.Creator<Subscription>() {
        @Override
        public Subscription createFromParcel(Parcel source) {
            return new Subscription(source);
        }

        @Override
        public Subscription[] newArray(int size) {
            return new Subscription[size];
        }
    };
}
