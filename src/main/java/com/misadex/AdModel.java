/*
 * Holds one loaded ad: its display text, image URLs, placement, state flags and up to three
 * runtime objects in adDataList (the native ad, its raw data and its view). Each new instance gets
 * a random adUUID and a serverTime taken at creation, and isExpired and isExpiringWithin compare
 * the elapsed time against ttl. As a Parcelable it can be passed through a Parcel. writeToParcel
 * and the Parcel constructor must handle the same fields in the same order, and list slots a
 * Parcel cannot marshal are sent as null.
 */
package com.misadex;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;

import com.misadex.ad.AlnedexNativeAd;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class AdModel implements Parcelable, Serializable {
    private static final long serialVersionUID = -5952493412940117104L;
    /**
     * 广告占位位置（如 13：详情页半文半图）
     */
    public String adPlaceHolder;
    /**
     * 当前广告真实的展示位置
     */
    private String adShowPlaceHolder = "";

    public String adSource;

    //广告原始来源，未单独设置时等于adSource
    public String adOriginSource;

    public int displayType;//显示类型

    public String adUUID; //广告唯一标识(用作点击监听对象)

    public String adUnitid;//广告具体的位置id

    public String adTitle;//广告标题

    public String adDesc;//广告描述

    public int adspace_position;  //请求位置默认为0

    public String clickUrl;//点击跳转地址

    public String bgUrl;//背景图片
    public String iconUrl;//图标图片

    public String advertiser;//广告商

    public String callToAction;//可为空，"Learn More", "Shop Now" and "Sign Up."

    public boolean isShow;//是否已展示过
    public boolean isClick;//是否已点击过
    public boolean isRegister;//是否已注册过

    public String adWidthRatioHeigh = "";//广告宽高的比例

    public String scenario = ""; //展现场景

    private List<Object> adDataList;    //广告数据 0=>AlnedexNativeAd，1=>广告数据对象，2=>view
    private long ttl;   //TTL 广告对象有效期
    public String adId;   //广告平台给出的唯一标识

    public int nativeStyle;   //大图列表页广告样式

    public int adType;   //广告类型

    public String flag;

    public boolean isTitleEmpty() {
        return TextUtils.isEmpty(adTitle);
    }

    /**
     * 获取广告源
     * 如果有原广告源返回adOriginSource
     * 否则返回adSource
     */
    public String getOriginSource() {
        if (adOriginSource != null && adOriginSource.length() > 0) {
            return adOriginSource;
        }
        return adSource;
    }

    public String getShowPlaceHolder() {
        // Falls back to adPlaceHolder when the show placeholder is null or empty, so an unset show
        // placeholder reports the requested placement.
        if (adShowPlaceHolder != null && !adShowPlaceHolder.isEmpty()) {
            return adShowPlaceHolder;
        }
        return adPlaceHolder;
    }

    public void setShowPlaceHolder(String showPlaceHolder) {
        this.adShowPlaceHolder = showPlaceHolder;
    }

    public String platform_icon;    //第三方平台标志

    public int bgWidth; //背景图宽度

    public int bgHeight; //背景图高度

    public String sizeType;

    public long serverTime; //创建时间戳，与当前时间相差超过ttl就认为已经过期

    /**
     * Starts the ttl clock at construction. serverTime is the local time now, so expiry counts
     * from when this object was built.
     */
    public AdModel(long ttl) {
        this.adDataList = new ArrayList<>(3);
        this.adUUID = UUID.randomUUID().toString();
        this.ttl = ttl;
        this.serverTime = System.currentTimeMillis();
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, so adding or moving a field in
     * one method without the other shifts every later value. adUUID, serverTime and ttl come from
     * the parcel, so the copy keeps the sender's identity and expiry clock.
     */
    protected AdModel(Parcel in) {
        this.adDataList = new ArrayList<>(3);
        this.adUUID = UUID.randomUUID().toString();
        ttl = in.readLong();
        clickUrl = in.readString();
        bgUrl = in.readString();
        iconUrl = in.readString();
        advertiser = in.readString();
        displayType = in.readInt();
        callToAction = in.readString();
        nativeStyle = in.readInt();
        adDataList = new ArrayList<>();
        // Entries are read back with the boot class loader, so the AlnedexNativeAd and View slots
        // only survive if the Parcel can rebuild those types.
        in.readList(adDataList, Object.class.getClassLoader());
        adType = in.readInt();
        flag = in.readString();
        isShow = in.readByte() != 0;
        isClick = in.readByte() != 0;
        isRegister = in.readByte() != 0;
        platform_icon = in.readString();
        adUUID = in.readString();
        bgWidth = in.readInt();
        bgHeight = in.readInt();
        sizeType = in.readString();
        scenario = in.readString();
        serverTime = in.readLong();
        adId = in.readString();
        adSource = in.readString();
        adOriginSource = in.readString();
        adPlaceHolder = in.readString();
        adUnitid = in.readString();
        adTitle = in.readString();
        adDesc = in.readString();
        adspace_position = in.readInt();
        adShowPlaceHolder = in.readString();
    }

    public static final Creator<AdModel> CREATOR = new Creator<AdModel>() {
        @Override
        public AdModel createFromParcel(Parcel in) {
            return new AdModel(in);
        }

        @Override
        public AdModel[] newArray(int size) {
            return new AdModel[size];
        }
    };

    /**
     * 判断是否过期
     */
    public boolean isExpired() {
        // Math.abs also counts a serverTime in the future. For example, with ttl 600000 and the
        // device clock set back 11 minutes, progress is -660000, which is expired.
        long progress = System.currentTimeMillis() - serverTime;
        return Math.abs(progress) > ttl;
    }

    /**
     * 是否将要过期
     *
     * @param advance 提前时间，最多为ttl的一半
     */
    public boolean isExpiringWithin(long advance) {
        long progress = System.currentTimeMillis() - serverTime;
        // Caps advance at half of ttl. With ttl 60000 and advance 40000, 80000 > 60000, so advance
        // becomes 30000 and the ad counts as expiring after 30000 ms. An advance of 10000 stays as
        // it is and triggers after 50000 ms.
        advance = advance * 2 > ttl ? ttl / 2 : advance;
        return Math.abs(progress) > (ttl - advance);
    }

    public void setAdData(AlnedexNativeAd nativeAd, Object adData, View adView) {
        // Clearing first and then inserting at 0, 1 and 2 leaves exactly three slots, any of which
        // may hold null, so the size checks in the getters pass after either setAdData call.
        adDataList.clear();
        adDataList.add(0, nativeAd);
        adDataList.add(1, adData);
        adDataList.add(2, adView);
    }

    public void setAdData(AlnedexNativeAd nativeAd, Object adData) {
        View adView = null;
        // A View passed as ad data is stored in both slot 1 and slot 2, so getAdObject and
        // getAdView return the same object.
        if (adData instanceof View) {
            adView = (View) adData;
        }

        setAdData(nativeAd, adData, adView);
    }

    public AlnedexNativeAd getNativeAd() {
        // The instanceof check also rejects a null slot, for example after a parcel round trip
        // replaced an unmarshallable native ad with null.
        return adDataList.size() >= 1 && adDataList.get(0) instanceof AlnedexNativeAd ? (AlnedexNativeAd) adDataList.get(0) : null;
    }

    public Object getAdObject() {
        // Slot 1 is returned without a type check, so callers cast it themselves.
        return adDataList.size() >= 2 ? adDataList.get(1) : null;
    }

    public View getAdView() {
        return adDataList.size() >= 3 && adDataList.get(2) instanceof View ? (View) adDataList.get(2) : null;
    }

    @Override
    public String toString() {
        return "AdModel{" +
                "adPlaceHolder='" + adPlaceHolder + '\'' +
                ", adShowPlaceHolder='" + adShowPlaceHolder + '\'' +
                ", adSource='" + adSource + '\'' +
                ", adOriginSource='" + adOriginSource + '\'' +
                ", displayType=" + displayType +
                ", adUUID='" + adUUID + '\'' +
                ", adUnitid='" + adUnitid + '\'' +
                ", adTitle='" + adTitle + '\'' +
                ", adDesc='" + adDesc + '\'' +
                ", adspace_position=" + adspace_position +
                ", clickUrl='" + clickUrl + '\'' +
                ", bgUrl='" + bgUrl + '\'' +
                ", iconUrl='" + iconUrl + '\'' +
                ", callToAction='" + callToAction + '\'' +
                ", isShow=" + isShow +
                ", isClick=" + isClick +
                ", isRegister=" + isRegister +
                ", scenario='" + scenario + '\'' +
                ", ttl=" + ttl +
                ", adId='" + adId + '\'' +
                ", nativeStyle=" + nativeStyle +
                ", adDataList=" + adDataList +
                ", adType=" + adType +
                ", flag='" + flag + '\'' +
                ", platform_icon='" + platform_icon + '\'' +
                ", bgWidth=" + bgWidth +
                ", bgHeight=" + bgHeight +
                ", sizeType='" + sizeType + '\'' +
                ", serverTime=" + serverTime +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here must mirror the Parcel constructor field by field.
        dest.writeLong(ttl);
        dest.writeString(clickUrl);
        dest.writeString(bgUrl);
        dest.writeString(iconUrl);
        dest.writeString(advertiser);
        dest.writeInt(displayType);
        dest.writeString(callToAction);
        dest.writeInt(nativeStyle);
        // adDataList is filtered rather than written directly, so one unmarshallable entry does
        // not fail the whole write.
        dest.writeList(writableEntries(adDataList));
        dest.writeInt(adType);
        dest.writeString(flag);
        dest.writeByte((byte) (isShow ? 1 : 0));
        dest.writeByte((byte) (isClick ? 1 : 0));
        dest.writeByte((byte) (isRegister ? 1 : 0));
        dest.writeString(platform_icon);
        dest.writeString(adUUID);
        dest.writeInt(bgWidth);
        dest.writeInt(bgHeight);
        dest.writeString(sizeType);
        dest.writeString(scenario);
        dest.writeLong(serverTime);
        dest.writeString(adId);
        dest.writeString(adSource);
        dest.writeString(adOriginSource);
        dest.writeString(adPlaceHolder);
        dest.writeString(adUnitid);
        dest.writeString(adTitle);
        dest.writeString(adDesc);
        dest.writeInt(adspace_position);
        dest.writeString(adShowPlaceHolder);
    }

    /**
     * Keeps slot positions, writing null for entries a Parcel cannot marshal (views, native ad objects).
     */
    private static List<Object> writableEntries(List<Object> list) {
        // Each entry is trial-written to a scratch Parcel, and an entry that throws a
        // RuntimeException is replaced by null. A list [nativeAd, data, view] where only data
        // marshals becomes [null, data, null], so indexes still match the slots the getters
        // expect.
        List<Object> result = new ArrayList<>(list.size());
        Parcel probe = Parcel.obtain();
        try {
            for (Object item : list) {
                try {
                    probe.writeValue(item);
                    result.add(item);
                } catch (RuntimeException e) {
                    result.add(null);
                }
            }
        } finally {
            // The scratch Parcel is taken from the pool and must be returned even when a probe
            // throws, hence the finally block.
            probe.recycle();
        }
        return result;
    }
}
