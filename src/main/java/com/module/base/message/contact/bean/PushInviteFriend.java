/*
 * Holds one friend-invite push as plain public fields. The nested Parser builds it from JSON: the
 * sender fields come from a required "user" object, and the two report values come from an
 * optional "report" object. The object travels between Android components as a Parcelable, so
 * writeToParcel and the Parcel constructor must read and write the fields in the same order.
 */
package com.module.base.message.contact.bean;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public final class PushInviteFriend implements Parcelable {
    public String userId;
    public String userName;
    public String userIcon;
    public String userContent;
    public String pushType;
    public int pushTime;

    // report
    public String upack;
    /**
     * Both report values stay null when the JSON has no "report" object; they become empty strings
     * only when that object exists but lacks the key.
     */
    public String cpack;

    /**
     * The write order (five strings, the int, then the two report strings) must match the read
     * order in the Parcel constructor. Adding a field means adding it at the same position in
     * both.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(userId);
        dest.writeString(userName);
        dest.writeString(userIcon);
        dest.writeString(userContent);
        dest.writeString(pushType);
        dest.writeInt(pushTime);
        dest.writeString(upack);
        dest.writeString(cpack);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PushInviteFriend> CREATOR = new Creator<PushInviteFriend>() {
        @Override
        public PushInviteFriend createFromParcel(Parcel in) {
            return new PushInviteFriend(in);
        }

        @Override
        public PushInviteFriend[] newArray(int size) {
            return new PushInviteFriend[size];
        }
    };


    public PushInviteFriend() {

    }

    /**
     * Reads the fields back in exactly the order writeToParcel wrote them.
     */
    protected PushInviteFriend(Parcel in) {
        userId = in.readString();
        userName = in.readString();
        userIcon = in.readString();
        userContent = in.readString();
        pushType = in.readString();
        pushTime = in.readInt();
        upack = in.readString();
        cpack = in.readString();
    }

    public static final class Parser {
        /**
         * Returns null when json is null or has no "user" object. Inside "user", each missing key
         * becomes an empty string through optString, or 0 through optInt for pushTime.
         */
        public static PushInviteFriend parse(JSONObject json) {
            if (json == null) return null;
            PushInviteFriend ret = null;
            try {
                JSONObject userObj = json.optJSONObject("user");
                if (userObj == null) return null;
                ret = new PushInviteFriend();
                ret.userId = userObj.optString("userId");
                ret.userName = userObj.optString("userName");
                ret.userIcon = userObj.optString("userIcon");
                ret.userContent = userObj.optString("userContent");
                ret.pushType = userObj.optString("pushType");
                ret.pushTime = userObj.optInt("pushTime");

                JSONObject reportObj = json.optJSONObject("report");
                if (reportObj != null) {
                    ret.upack = reportObj.optString("upack");
                    ret.cpack = reportObj.optString("cpack");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return ret;
        }
    }
}
