/*
 * Holds a list of card rules, each made of four integers: a type, an offset, a frequency and an
 * impression count. Parser fills the list from "configData.cardList". Both the outer class and
 * Card implement Parcelable, so the list can travel in a Parcel. Each Creator goes through small
 * helper methods to reach the Parcel constructor or the array allocation.
 */
package com.module.base.config;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ConfigCard implements Parcelable {
    public ArrayList<Card> cardList;

    public static class Card implements Parcelable{
        public int cardType;
        public int offset;
        public int freq;
        public int impTimes;

        /**
         * createFromParcel and newArray delegate to readCard and newCardArray, which call the
         * Parcel constructor and allocate the array.
         */
        public static final Parcelable.Creator<Card> CREATOR = new Parcelable.Creator<Card>() {
            public Card createFromParcel(Parcel source) {
                return readCard(source);
            }

            public Card[] newArray(int size) {
                return newCardArray(size);
            }

            public Card readCard(Parcel source) {
                return new Card(source);
            }

            public Card[] newCardArray(int size) {
                return new Card[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The four ints are written in this order, and the Parcel constructor reads them back
            // in the same order. Changing one side without the other scrambles the values.
            dest.writeInt(this.cardType);
            dest.writeInt(this.offset);
            dest.writeInt(this.freq);
            dest.writeInt(this.impTimes);
        }

        public Card() {
        }

        protected Card(Parcel in) {
            this.cardType = in.readInt();
            this.offset = in.readInt();
            this.freq = in.readInt();
            this.impTimes = in.readInt();
        }
    }

    public static final Parcelable.Creator<ConfigCard> CREATOR = new Parcelable.Creator<ConfigCard>() {
        public ConfigCard createFromParcel(Parcel source) {
            return readCard(source);
        }

        public ConfigCard[] newArray(int size) {
            return newCardArray(size);
        }

        public ConfigCard readCard(Parcel source) {
            return new ConfigCard(source);
        }

        public ConfigCard[] newCardArray(int size) {
            return new ConfigCard[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeTypedList writes a null list as a marker that createTypedArrayList turns back into
        // null, so a null cardList survives the round trip as null.
        dest.writeTypedList(this.cardList);
    }

    /**
     * Protected, so code outside this package gets instances through Parser or CREATOR.
     */
    protected ConfigCard() {
    }

    protected ConfigCard(Parcel in) {
        this.cardList = in.createTypedArrayList(Card.CREATOR);
    }

    public static final class Parser{

        /**
         * Returns null only for a null rootJson. Otherwise it always returns a ConfigCard, whose
         * cardList stays null when configData or cardList is missing or empty.
         */
        public static ConfigCard parse(JSONObject rootJson){
            if(rootJson == null){
                return null;
            }

            ConfigCard cardConfig = new ConfigCard();
            try {
                JSONObject configDataJson = rootJson.optJSONObject("configData");
                if(configDataJson != null){
                    JSONArray cardListJson = configDataJson.optJSONArray("cardList");
                    int length = cardListJson != null ? cardListJson.length() : 0;
                    if(length > 0){
                        cardConfig.cardList = new ArrayList<>(length);
                        JSONObject jsonObject;

                        for(int i = 0; i < length; ++i){
                            // getJSONObject throws when an element is not an object. The catch
                            // then keeps the cards already added, so an array holding one object
                            // followed by the number 5 yields a one-card list.
                            jsonObject = cardListJson.getJSONObject(i);
                            Card card = new Card();
                            // Missing keys read as 0 through optInt.
                            card.cardType = jsonObject.optInt("cardType");
                            card.offset = jsonObject.optInt("offset");
                            card.freq = jsonObject.optInt("freq");
                            card.impTimes = jsonObject.optInt("impTimes");
                            cardConfig.cardList.add(card);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return cardConfig;
        }
    }
}
