/*
 * Describes an advertisement slot placed in a list, as a BaseObj whose item_type is forced to 103.
 * The type is set both when the object is built empty and when it is rebuilt from a Parcel, so
 * BaseObj.isItemType103Group matches it. Its fields record the ad key, holder, bind time, position
 * and demand token, which hasAdKey and getTimeSinceBind read. writeToParcel writes the base fields
 * first and then its own in a fixed order, and the Parcel constructor reads them back in that same
 * order.
 */
package com.alnedex.datasdk.model.entity.news;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.io.Serializable;

public class AdNews extends BaseObj implements Serializable {

    public int displayDetailAd;

    public AdNews() {
        super();
        item_type = 103;
    }

    public boolean hasAdKey() {
        return !TextUtils.isEmpty(adKey);
    }

    /**
     * 获得广告绑定至今的时长，未绑定时为0
     */
    public long getTimeSinceBind() {
        // A bind time of 0 means not bound, and returning 0 then keeps the raw clock value from
        // being reported as elapsed time. For example, an ad bound at 1000 and checked at 1500
        // gives 500 ms.
        if (adBindTime == 0) {
            return 0;
        } else {
            return System.currentTimeMillis() - adBindTime;
        }
    }

    /**
     * 广告位index
     */
    public int index;

    /**
     * 场景
     */
    public String scenario;

    /**
     * 内容id
     */
    public String content_id;

    /**
     * 广告key
     */
    public String adKey;

    /**
     * 要绑定广告的holder
     */
    public String adHolder;

    /**
     * 广告绑定时间
     */
    public long adBindTime;

    /**
     * 广告位置
     */
    public int adspace_position;

    /**
     * 需求方token
     */
    public String adDemandToken;


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.scenario);
        dest.writeString(this.content_id);
        dest.writeString(this.adKey);
        dest.writeString(this.adHolder);
        dest.writeLong(this.adBindTime);
        dest.writeInt(this.adspace_position);
        dest.writeString(this.adDemandToken);
        dest.writeInt(this.displayDetailAd);
    }

    /**
     * Reads must mirror writeToParcel exactly, with super(in) first and then scenario through
     * displayDetailAd. Reordering either side shifts every later value.
     */
    protected AdNews(Parcel in) {
        super(in);
        this.scenario = in.readString();
        this.content_id = in.readString();
        this.adKey = in.readString();
        this.adHolder = in.readString();
        this.adBindTime = in.readLong();
        this.adspace_position = in.readInt();
        this.adDemandToken = in.readString();
        this.displayDetailAd = in.readInt();

        // Runs after super(in) has read the stored type, so a restored AdNews is type 103 whatever
        // value was written.
        item_type = 103;
    }

    public static final Parcelable.Creator<AdNews> CREATOR = new Parcelable.Creator<AdNews>() {
        @Override
        public AdNews createFromParcel(Parcel source) {
            return new AdNews(source);
        }

        @Override
        public AdNews[] newArray(int size) {
            return new AdNews[size];
        }
    };
}
