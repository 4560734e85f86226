/*
 * Holds the outcome of an exchange request, storing gold, money and a message as strings, with
 * item_type 133 set by the no-arg constructor. Parser.parse turns a response JSONObject into an
 * instance, or returns null. Parcelling appends the three strings after the BaseObj fields, and
 * super(in) restores the stored type.
 */
package com.alnedex.datasdk.model.entity.news;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import org.json.JSONObject;

/**
 * 提交兑换接口类
 */

public class ExchangeInfo extends BaseObj {
    /**
     * 金币数量
     */
    public String gold;

    /**
     * 具体金额
     */
    public String money;

    /**
     * 提示语
     */
    public String message;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.gold);
        dest.writeString(this.money);
        dest.writeString(this.message);
    }

    public ExchangeInfo() {
        item_type = 133;
    }

    protected ExchangeInfo(Parcel in) {
        super(in);
        this.gold = in.readString();
        this.money = in.readString();
        this.message = in.readString();
    }

    public static final Parcelable.Creator<ExchangeInfo> CREATOR = new Parcelable.Creator<ExchangeInfo>() {
        @Override
        public ExchangeInfo createFromParcel(Parcel source) {
            return new ExchangeInfo(source);
        }

        @Override
        public ExchangeInfo[] newArray(int size) {
            return new ExchangeInfo[size];
        }
    };

    public static final class Parser {
        public static ExchangeInfo parse(JSONObject jsonObject) {
            if (null == jsonObject) {
                return null;
            }
            // optInt yields 0 when code is missing or not numeric, so such a response fails the
            // check below and parse returns null.
            int resultCode = jsonObject.optInt("code");
            // Only 200 and 303 go on to build a result. A code of 500, for example, falls straight
            // through to return null.
            if (resultCode == 200 || resultCode == 303) {
                try {
                    String message = jsonObject.optString("message");
                    // A success code alone is not enough. An absent or empty message also gives
                    // null, because optString returns an empty string for a missing key.
                    if (!TextUtils.isEmpty(message)) {
                        ExchangeInfo exchangeInfo = new ExchangeInfo();
                        // gold and money become empty strings, not null, when the response lacks
                        // them.
                        exchangeInfo.gold = jsonObject.optString("gold");
                        exchangeInfo.money = jsonObject.optString("money");
                        exchangeInfo.message = message;
                        return exchangeInfo;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

    }

}
