/*
 * Describes one ad source within a position and carries it between Android components through
 * Parcelable. Parser builds it from a provider JSON object, supplying defaults and converting ttl
 * from seconds to milliseconds. writeToParcel and the Parcel constructor write and read the same
 * eight fields in the same order, and CREATOR hands that constructor to the framework.
 */
package com.misadex.setting;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class AdProvider implements Parcelable {

    public String name;
    public String platform;
    public String unitId;

    /**
     * 1：原生
     * 2：横幅
     * 3：插页
     * 4：视频
     */
    public int type;

    public int display;

    // time to live for cached ad
    public long ttl;

    // eg: 320:50
    public String widthRatioHeight;

    // 1: preload the ad images when the ad is loaded
    public int preloadMode;

    /**
     * Used by Parser, which fills the public fields directly.
     */
    public AdProvider() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order here must match the Parcel constructor exactly; a new field has to be added
        // at the same place in both.
        dest.writeString(this.name);
        dest.writeString(this.platform);
        dest.writeString(this.unitId);
        dest.writeInt(this.type);
        dest.writeInt(this.display);
        dest.writeLong(this.ttl);
        dest.writeString(this.widthRatioHeight);
        dest.writeInt(this.preloadMode);
    }

    public String getDisplayName() {
        // Prefers platform when non-empty; Parser reads adPlatform with optString, so a missing
        // value gives an empty string and falls back to name.
        return platform != null && platform.length() > 0 ? platform : name;
    }

    protected AdProvider(Parcel in) {
        this.name = in.readString();
        this.platform = in.readString();
        this.unitId = in.readString();
        this.type = in.readInt();
        this.display = in.readInt();
        this.ttl = in.readLong();
        this.widthRatioHeight = in.readString();
        this.preloadMode = in.readInt();
    }

    public static final Creator<AdProvider> CREATOR = new Creator<AdProvider>() {
        @Override
        public AdProvider createFromParcel(Parcel source) {
            return new AdProvider(source);
        }

        @Override
        public AdProvider[] newArray(int size) {
            return new AdProvider[size];
        }
    };

    @Override
    public String toString() {
        return "AdProvider{" +
                "adProviderName='" + name + '\'' +
                ", adPlatform='" + platform + '\'' +
                ", adUnitId='" + unitId + '\'' +
                ", adType=" + type +
                ", display=" + display +
                ", ttl=" + ttl +
                ", adWidthRatioHeigh='" + widthRatioHeight + '\'' +
                '}';
    }

    public static final class Parser {
        public static AdProvider parse(JSONObject paramsJSONObject) {

            AdProvider adProvider = null;

            if (paramsJSONObject != null) {

                try {
                    adProvider = new AdProvider();

                    adProvider.name = paramsJSONObject.optString("adProviderName", "");
                    adProvider.platform = paramsJSONObject.optString("adPlatform");
                    adProvider.unitId = paramsJSONObject.optString("adUnitId", "");
                    adProvider.type = paramsJSONObject.optInt("adType");
                    adProvider.display = paramsJSONObject.optInt("display");

                    // adTtl is in seconds in the JSON and stored in milliseconds, so 1800 becomes
                    // 1800000. A missing or non-numeric value gives 0, which
                    // AdSetting.getProviderTtl replaces with one hour.
                    adProvider.ttl = paramsJSONObject.optLong("adTtl") * 1000L;
                    // Defaults to "320:50"; AdSetting.parseRatio splits it on the colon into width
                    // and height.
                    adProvider.widthRatioHeight = paramsJSONObject.optString("adWidthRatioHeigh", "320:50");
                    adProvider.preloadMode = paramsJSONObject.optInt("preloadMode");
                } catch (Exception e) {
                    e.printStackTrace();
                    adProvider = null;
                }
            }

            return adProvider;
        }
    }
}
