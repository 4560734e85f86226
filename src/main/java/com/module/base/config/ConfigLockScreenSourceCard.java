/*
 * Reads lock-screen source cards, each made of six strings, from the configData.sourceList array
 * of a config JSON object. Parser.parse builds SourceCard objects in array order. A SourceCard can
 * travel through an Android Parcel or Java serialization, or be cloned. Its Parcel writer and
 * Parcel constructor must handle the fields in the same order.
 */
package com.module.base.config;

import android.os.Parcel;
import android.os.Parcelable;

import com.alnedex.core.log.LogFactory;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ConfigLockScreenSourceCard {

    /**
     * Null when configData or its sourceList array is missing; otherwise it holds the parsed cards
     * in array order.
     */
    public ArrayList<SourceCard> sourceList;

    public static final class Parser {

        /**
         * Every card field is required: getString throws when one is absent, and the catch then
         * returns the object with only the cards added before the failing element.
         */
        public static ConfigLockScreenSourceCard parse(final JSONObject obj) {
            if (obj == null) {
                return null;
            }
            final ConfigLockScreenSourceCard result = new ConfigLockScreenSourceCard();
            try {
                final JSONObject configObj = obj.optJSONObject("configData");
                if (configObj != null) {
                    final JSONArray buttonsArr = configObj.optJSONArray("sourceList");
                    if (buttonsArr != null) {
                        // The list is created before the loop, so an empty array yields an empty,
                        // non-null list.
                        result.sourceList = new ArrayList<SourceCard>();
                        for (int i = 0; i < buttonsArr.length(); ++i) {
                            final JSONObject sourceCardObj = buttonsArr.getJSONObject(i);
                            final SourceCard button = new SourceCard();
                            button.sourceName = sourceCardObj.getString("sourceName");
                            button.cardStyle = sourceCardObj.getString("cardStyle");
                            button.backgroundUrl = sourceCardObj.getString("backgroundUrl");
                            button.slashPicUrl = sourceCardObj.getString("slashPicUrl");
                            button.mediaLogoUrl = sourceCardObj.getString("mediaLogoUrl");
                            button.sourceNamePicUrl = sourceCardObj.getString("sourceNamePicUrl");
                            result.sourceList.add(button);
                        }
                    }
                }
            } catch (final Exception e) {
                e.printStackTrace();
            }
            return result;
        }
    }

    public static final class SourceCard implements Parcelable, Serializable, Cloneable {

        /**
         * Fixed version number that a serialized card's stream must match for Java deserialization
         * to accept it.
         */
        private static final long serialVersionUID = 128863941801981111L;

        public String sourceName;
        public String cardStyle;
        public String backgroundUrl;
        public String slashPicUrl;
        public String mediaLogoUrl;
        public String sourceNamePicUrl;

        /**
         * Android calls this when unparceling; it rebuilds each card through the Parcel
         * constructor.
         */
        public static final Creator<SourceCard> CREATOR = new Creator<SourceCard>() {

            @Override
            public SourceCard createFromParcel(Parcel source) {
                return new SourceCard(source);
            }

            @Override
            public SourceCard[] newArray(int size) {
                return new SourceCard[size];
            }
        };

        /**
         * Used by Parser; all fields start null until parse assigns them.
         */
        public SourceCard() {

        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.sourceName);
            dest.writeString(this.cardStyle);
            dest.writeString(this.backgroundUrl);
            dest.writeString(this.slashPicUrl);
            dest.writeString(this.mediaLogoUrl);
            dest.writeString(this.sourceNamePicUrl);
        }

        /**
         * Reads fields in the same order writeToParcel wrote them, so both methods must change
         * together.
         */
        protected SourceCard(Parcel in) {
            this.sourceName = in.readString();
            this.cardStyle = in.readString();
            this.backgroundUrl = in.readString();
            this.slashPicUrl = in.readString();
            this.mediaLogoUrl = in.readString();
            this.sourceNamePicUrl = in.readString();
        }

        @Override
        public Object clone() {
            SourceCard baseNews = null;
            try {
                baseNews = (SourceCard) super.clone();
            } catch (CloneNotSupportedException e) {
                LogFactory.createLog().e("CloneNotSupportedException e: " + e.toString());
            }
            return baseNews;
        }

        @Override
        public String toString() {
            // Wraps each field in single quotes, so a null field prints as 'null'.
            return "SourceCard{" +
                    "sourceName='" + sourceName + '\'' +
                    ", cardStyle='" + cardStyle + '\'' +
                    ", backgroundUrl='" + backgroundUrl + '\'' +
                    ", slashPicUrl='" + slashPicUrl + '\'' +
                    ", mediaLogoUrl='" + mediaLogoUrl + '\'' +
                    ", sourceNamePicUrl='" + sourceNamePicUrl + '\'' +
                    '}';
        }
    }
}
