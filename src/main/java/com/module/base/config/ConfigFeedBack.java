/*
 * Holds feedback choices, each with an id, a name, a req integer and an extra text. Parser reads
 * them from a top-level "switchData" array rather than from a "configData" object. Both the outer
 * class and FeedBackCfgItem implement Parcelable, so the list can be passed in a Parcel.
 */
package com.module.base.config;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ConfigFeedBack implements Parcelable {

    /**
     * Stays null when switchData is missing or empty.
     */
    public ArrayList<FeedBackCfgItem> items;

    public static class FeedBackCfgItem implements Parcelable {
        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Written in the order id, name, req, extraText; the Parcel constructor reads them
            // back in that same order.
            dest.writeInt(this.id);
            dest.writeString(this.name);
            dest.writeInt(this.req);
            dest.writeString(this.extraText);
        }

        public int id;
        public String name;
        public int req;
        public String extraText;

        protected FeedBackCfgItem(Parcel in) {
            this.id = in.readInt();
            this.name = in.readString();
            this.req = in.readInt();
            this.extraText = in.readString();
        }

        public FeedBackCfgItem() {

        }

        /**
         * createFromParcel and newArray delegate to readFeedBackItem and newFeedBackItemArray,
         * which call the Parcel constructor and allocate the array.
         */
        public static final Parcelable.Creator<FeedBackCfgItem> CREATOR = new Parcelable.Creator<FeedBackCfgItem>() {
            public FeedBackCfgItem createFromParcel(Parcel source) {
                return readFeedBackItem(source);
            }

            public FeedBackCfgItem[] newArray(int size) {
                return newFeedBackItemArray(size);
            }

            public FeedBackCfgItem readFeedBackItem(Parcel source) {
                return new FeedBackCfgItem(source);
            }

            public FeedBackCfgItem[] newFeedBackItemArray(int size) {
                return new FeedBackCfgItem[size];
            }
        };
    }

    public static final Parcelable.Creator<ConfigFeedBack> CREATOR = new Parcelable.Creator<ConfigFeedBack>() {
        public ConfigFeedBack createFromParcel(Parcel source) {
            return readItem(source);
        }

        public ConfigFeedBack[] newArray(int size) {
            return newItemArray(size);
        }

        public ConfigFeedBack readItem(Parcel source) {
            return new ConfigFeedBack(source);
        }

        public ConfigFeedBack[] newItemArray(int size) {
            return new ConfigFeedBack[size];
        }
    };

    public static final class Parser {
        /**
         * Returns null only for a null rootJson. Otherwise it returns a ConfigFeedBack whose items
         * stay null when switchData is missing or empty.
         */
        public static ConfigFeedBack parse(JSONObject rootJson) {
            if (rootJson == null) {
                return null;
            }

            ConfigFeedBack configFeedBack = new ConfigFeedBack();
            try {
                JSONArray switchJson = rootJson.optJSONArray("switchData");
                int length = switchJson != null ? switchJson.length() : 0;
                if (length > 0) {
                    configFeedBack.items = new ArrayList<>(length);

                    for (int i = 0; i < length; i++) {
                        // getJSONObject throws on an element that is not an object. The catch then
                        // keeps the items added before it.
                        JSONObject item = switchJson.getJSONObject(i);
                        FeedBackCfgItem cfgItem = new FeedBackCfgItem();
                        cfgItem.id = item.optInt("id");
                        // A missing name becomes an empty string rather than null.
                        cfgItem.name = item.optString("name", "");
                        cfgItem.req = item.optInt("req");
                        // extraText is not read from the JSON; every parsed item starts with an
                        // empty string here.
                        cfgItem.extraText = "";
                        configFeedBack.items.add(cfgItem);
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            return configFeedBack;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null items list is written as a marker that createTypedArrayList turns back into null.
        dest.writeTypedList(this.items);
    }

    protected ConfigFeedBack(Parcel in) {
        this.items = in.createTypedArrayList(FeedBackCfgItem.CREATOR);
    }

    public ConfigFeedBack() {
    }

}
