/*
 * Describes one channel entry: display name, numeric id, scenario string, ordering, red point
 * flag, icons and ad unit. Parser builds lists of these from the {"data": [...]} JSON that
 * InterestTools saves and bundles. The Parcelable methods let an entry be passed between Android
 * components.
 */
package com.module.base.channel.interest;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserInterest implements Parcelable {
    public String name;
    public int id;
    public String scenario;
    public int seq;
    public int flag;//0:不显示红点，1:只显示频道红点，2:显示频道+增加了新资讯源的频道
    /**
     * This field is neither parsed from JSON nor written to a parcel, so it starts false in every
     * entry made by Parser or CREATOR.
     */
    public boolean selected;
    public String sicon;
    public String unsicon;
    public String adUnitId;

    public UserInterest() {
    }

    /**
     * The scheme argument is stored in scenario; seq and the optional strings keep their defaults.
     */
    public UserInterest(int id, String name, String scheme, int flag) {
        this.id = id;
        this.name = name;
        this.scenario = scheme;
        this.flag = flag;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. Changing one side without
     * the other mixes up the values.
     */
    protected UserInterest(Parcel in) {
        this.name = in.readString();
        this.id = in.readInt();
        this.scenario = in.readString();
        this.seq = in.readInt();
        this.flag = in.readInt();
        this.sicon = in.readString();
        this.unsicon = in.readString();
        this.adUnitId = in.readString();
    }

    public static final Creator<UserInterest> CREATOR = new Creator<UserInterest>() {
        @Override
        public UserInterest createFromParcel(Parcel in) {
            return new UserInterest(in);
        }

        @Override
        public UserInterest[] newArray(int size) {
            return new UserInterest[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeInt(this.id);
        dest.writeString(this.scenario);
        dest.writeInt(this.seq);
        dest.writeInt(this.flag);
        dest.writeString(this.sicon);
        dest.writeString(this.unsicon);
        dest.writeString(this.adUnitId);
    }

    public static final class Parser {
        /**
         * Returns null for a null object, or when "data" is missing or is not an array.
         */
        public static ArrayList<UserInterest> parseFromJsonObject(JSONObject json) {
            if (json == null)
                return null;
            JSONArray jsonDatas = json.optJSONArray("data");
            return parseFromJsonArray(jsonDatas);
        }

        /**
         * Returns null, not an empty list, for a null or empty array or for one with no named
         * entries; InterestTools treats that null as "nothing stored". Entries without a non-empty
         * name are skipped, and absent fields keep their defaults (0 or null).
         */
        public static ArrayList<UserInterest> parseFromJsonArray(JSONArray jsonDatas) {
            if (jsonDatas == null)
                return null;
            ArrayList<UserInterest> chs = null;
            if (jsonDatas == null || jsonDatas.length() <= 0)
                return chs;

            try {
                final int N = jsonDatas.length();
                for (int j = 0; j < N; ++j) {
                    // A non-object element, or a non-numeric id, seq or flag, throws. The catch
                    // keeps the entries parsed so far, so [{"name":"A"}, 5, {"name":"B"}] gives
                    // just [A].
                    JSONObject jsonObj = jsonDatas.getJSONObject(j);
                    if (jsonObj == null)
                        continue;
                    UserInterest ui = new UserInterest();
                    if (jsonObj.has("name")) {
                        ui.name = jsonObj.getString("name");
                    }
                    if (TextUtils.isEmpty(ui.name))
                        continue;
                    if (jsonObj.has("id")) {
                        ui.id = jsonObj.getInt("id");
                    }
                    if (jsonObj.has("scenario")) {
                        ui.scenario = jsonObj.getString("scenario");
                    }
                    if (jsonObj.has("seq")) {
                        ui.seq = jsonObj.getInt("seq");
                    }
                    if (jsonObj.has("flag")) {
                        ui.flag = jsonObj.getInt("flag");
                    }
                    if (jsonObj.has("sicon")) {
                        ui.sicon = jsonObj.getString("sicon");
                    }
                    if (jsonObj.has("unsicon")) {
                        ui.unsicon = jsonObj.getString("unsicon");
                    }
                    if (jsonObj.has("adUnitId")) {
                        ui.adUnitId = jsonObj.getString("adUnitId");
                    }
                    if (chs == null) {
                        chs = new ArrayList<>(N);
                    }
                    chs.add(ui);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return chs;
        }
    }
}
