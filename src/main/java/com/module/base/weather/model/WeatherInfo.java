package com.module.base.weather.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.alnedex.datasdk.model.entity.news.BaseObj;

import org.json.JSONObject;

/**
 * Local weather from gateweb/profile/weather, shown on the feed, the home bar and the lock screen.
 */
public class WeatherInfo extends BaseObj {
    public String city;
    public String text;
    public String description;
    public String temp;
    public String high;
    public String low;
    public String icon;
    public String iconWhite;
    public String poweredby;
    public String link_weather;

    public WeatherInfo() {
    }

    protected WeatherInfo(Parcel in) {
        super(in);
        city = in.readString();
        text = in.readString();
        description = in.readString();
        temp = in.readString();
        high = in.readString();
        low = in.readString();
        icon = in.readString();
        iconWhite = in.readString();
        poweredby = in.readString();
        link_weather = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(city);
        dest.writeString(text);
        dest.writeString(description);
        dest.writeString(temp);
        dest.writeString(high);
        dest.writeString(low);
        dest.writeString(icon);
        dest.writeString(iconWhite);
        dest.writeString(poweredby);
        dest.writeString(link_weather);
    }

    public static final Parcelable.Creator<WeatherInfo> CREATOR = new Parcelable.Creator<WeatherInfo>() {
        @Override
        public WeatherInfo createFromParcel(Parcel source) {
            return new WeatherInfo(source);
        }

        @Override
        public WeatherInfo[] newArray(int size) {
            return new WeatherInfo[size];
        }
    };

    public static final class Parser {

        /**
         * Reads the reply of the weather request (the fields sit under "data", or at the top);
         * null when there is no city.
         */
        public static WeatherInfo parse(JSONObject json) {
            if (json == null) {
                return null;
            }
            JSONObject data = json.optJSONObject("data");
            if (data == null) {
                data = json;
            }
            if (data.optString("city", "").length() == 0) {
                return null;
            }
            WeatherInfo info = new WeatherInfo();
            info.city = data.optString("city");
            info.text = data.optString("text");
            info.description = data.optString("description");
            info.temp = data.optString("temp");
            info.high = data.optString("high");
            info.low = data.optString("low");
            info.icon = data.optString("icon");
            info.iconWhite = data.optString("iconWhite");
            info.poweredby = data.optString("poweredby");
            info.link_weather = data.optString("link_weather");
            return info;
        }
    }
}
