/*
 * Holds one ad parsed from server JSON, with nested image, link and tracking data, and carries it
 * between components by Parcel or Java serialization. parseList turns a JSON array string into Ads
 * through fromJson, which fills defaults, decodes display as hex and derives ttl. AdNative reads
 * edmms, linkType, linkTypeObj and eventTrack, and sets isShow. isExpired and matchesOfflineType
 * let callers filter stored ads.
 */
package com.misadex.malacca.Ad.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.alnedex.core.log.LogFactory;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * description: Ad之ads数组 bean
 */

public class Ads implements Parcelable, Serializable {
    /**
     * Changing this value makes previously serialized Ads unreadable.
     */
    private static final long serialVersionUID = -5928884796883068194L;

    public String adId;
    public String adSrc;
    public List<Imgs> imgs;
    public String title;
    public String desc;
    public String logo;
    public String cta;
    /**
     * In milliseconds: fromJson multiplies the JSON value by 1000 or derives it from end_time, and
     * isExpired compares it with a millisecond difference.
     */
    public long ttl;                    // time to live
    public String platform_icon;
    /**
     * Delay in milliseconds that AdNative.showDelayed waits before reporting a show.
     */
    public int edmms;                   // 曝光时间，执行展示统计，过滤误曝光
    public LinkTypeObj linkTypeObj;
    public String linkType;             // 动作广告类型
    public String adspaceType;
    /**
     * Decoded from a hex string by parseHex; 0 when the value is missing or unparsable.
     */
    public int display;
    public List<EventTrack> eventTrack; // 统计接口
    public String flag;
    public String adrMs;
    public String offlineAdTypes;                // 离线广告模版
    public String sizeType;             // 图片尺寸

    /**
     * Milliseconds, defaulting to the parse time when the JSON has no server_time; it is the start
     * point for isExpired.
     */
    public long serverTime;
    /**
     * Set to true by AdNative.reportShow once show tracking has run.
     */
    public boolean isShow = false;
    public boolean isClick = false;
    public long begin_time;             // 开始时间
    public long end_time;               // 结束时间
    public int display_time;            // 开启显示时间

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the Parcel constructor field for field. imgs goes through
        // writeList, which stores the Serializable Imgs items as serialized values.
        dest.writeString(this.adId);
        dest.writeString(this.adSrc);
        dest.writeList(this.imgs);
        dest.writeString(this.title);
        dest.writeString(this.desc);
        dest.writeString(this.logo);
        dest.writeString(this.cta);
        dest.writeLong(this.ttl);
        dest.writeString(this.platform_icon);
        dest.writeInt(this.edmms);
        dest.writeParcelable(this.linkTypeObj, flags);
        dest.writeString(this.linkType);
        dest.writeString(this.adspaceType);
        dest.writeInt(this.display);
        dest.writeTypedList(this.eventTrack);
        dest.writeString(this.flag);
        dest.writeString(this.adrMs);
        dest.writeString(this.offlineAdTypes);
        dest.writeString(this.sizeType);
        dest.writeByte(this.isShow ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isClick ? (byte) 1 : (byte) 0);
        dest.writeLong(this.serverTime);
        dest.writeLong(this.begin_time);
        dest.writeLong(this.end_time);
        dest.writeInt(this.display_time);
    }

    public Ads() {
        isShow = false;
        isClick = false;
    }

    /**
     * isShow and isClick are reset first, then overwritten by the flags read from the parcel. A
     * null imgs list comes back as an empty list, because a new list is filled by readList.
     */
    protected Ads(Parcel in) {
        this.isShow = false;
        this.isClick = false;
        this.adId = in.readString();
        this.adSrc = in.readString();
        this.imgs = new ArrayList<Imgs>();
        in.readList(this.imgs, Imgs.class.getClassLoader());
        this.title = in.readString();
        this.desc = in.readString();
        this.logo = in.readString();
        this.cta = in.readString();
        this.ttl = in.readLong();
        this.platform_icon = in.readString();
        this.edmms = in.readInt();
        this.linkTypeObj = in.readParcelable(LinkTypeObj.class.getClassLoader());
        this.linkType = in.readString();
        this.adspaceType = in.readString();
        this.display = in.readInt();
        this.eventTrack = in.createTypedArrayList(EventTrack.CREATOR);
        this.flag = in.readString();
        this.adrMs = in.readString();
        this.offlineAdTypes = in.readString();
        this.sizeType = in.readString();
        this.isShow = in.readByte() != 0;
        this.isClick = in.readByte() != 0;
        this.serverTime = in.readLong();
        this.begin_time = in.readLong();
        this.end_time = in.readLong();
        this.display_time = in.readInt();
    }

    public static final Creator<Ads> CREATOR = new Creator<Ads>() {
        public Ads createFromParcel(Parcel source) {
            return new Ads(source);
        }

        public Ads[] newArray(int size) {
            return new Ads[size];
        }
    };

    /**
     * Removes every "0x" or "0X" in the string, not only a leading one, then parses base 16:
     * "0x1A" gives 26. Empty input, bad digits, or a value above Integer.MAX_VALUE such as
     * "0x80000000" all return 0.
     */
    public static int parseHex(String candidate){
        if(!TextUtils.isEmpty(candidate)){
            try{
                int number = Integer.valueOf(candidate.replace("0x","").replace("0X",""),16);
                return number;
            }catch(Exception e){
                e.printStackTrace();
            }
        }
        return 0;
    }

    /**
     * Returns an empty list when the text is not a JSON array; otherwise each element is passed to
     * fromJson in array order.
     */
    public static List<Ads> parseList(String json) {
        List<Ads> list = new ArrayList<Ads>();
        try {
            JSONArray jsonArray = new JSONArray(json);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.optJSONObject(i);
                list.add(fromJson(jsonObject));
            }

        } catch (JSONException e) {
            LogFactory.createLog().e(e.toString());
        }
        return list;
    }

    /**
     * Missing string keys become empty strings and missing numbers become 0 through the opt
     * getters; imgs and eventTrack are null for absent or empty arrays, and linkTypeObj is null
     * when the object is absent.
     */
    public static Ads fromJson(JSONObject jsonObject){
        Ads ads = new Ads();
        ads.adId = jsonObject.optString("ad_id");
        ads.adSrc = jsonObject.optString("ad_src");
        ads.title = jsonObject.optString("title");
        ads.desc = jsonObject.optString("desc");
        ads.logo = jsonObject.optString("logo");
        ads.cta = jsonObject.optString("cta");
        ads.ttl = jsonObject.optLong("ttl")*1000;
        ads.platform_icon = jsonObject.optString("platform_icon");
        ads.edmms = jsonObject.optInt("edmms");
        ads.linkType = jsonObject.optString("link_type");
        ads.adspaceType = jsonObject.optString("adspace_type");
        ads.display = parseHex(jsonObject.optString("display"));
        ads.flag = jsonObject.optString("flag");
        ads.adrMs = jsonObject.optString("adr_ms");
        ads.offlineAdTypes = jsonObject.optString("offline_ad_types");
        ads.sizeType = jsonObject.optString("size_type");
        ads.imgs = Imgs.fromJsonArray(jsonObject.optJSONArray("imgs"));
        ads.eventTrack = EventTrack.fromJsonArray(jsonObject.optJSONArray("event_track"));
        ads.linkTypeObj = LinkTypeObj.fromJson(jsonObject.optJSONObject("link_type_obj"));
        ads.serverTime = jsonObject.optLong("server_time",System.currentTimeMillis());
        ads.begin_time = jsonObject.optLong("begin_time");
        ads.end_time = jsonObject.optLong("end_time");
        ads.display_time = jsonObject.optInt("display_time");

        // Example: with no ttl and an end_time 2000 seconds from now, ttl becomes about 2,000,000
        // ms; if end_time is missing or already past, ttl falls back to 3,600,000 ms.
        if(ads.ttl <= 0){
            // 说明没有配置ttl字段 广告直接以end_time为准
            long extra = ads.end_time*1000 - System.currentTimeMillis();
            if(extra > 0){
                ads.ttl = extra;
            }else{
                ads.ttl = 1*3600*1000;  // 一个小时
            }
        }

        return ads;
    }

    // offlineAdTypes 以逗号分隔，任一项包含 matchAdType 即匹配
    public boolean matchesOfflineType(String matchAdType){
        if(offlineAdTypes != null && matchAdType != null && !matchAdType.equalsIgnoreCase("")){
            String[] strOfflineAdTypes = offlineAdTypes.split(",");
            for(String strOfflineAdType : strOfflineAdTypes) {
                if(strOfflineAdType.contains(matchAdType)) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    // 是否过期
    public boolean isExpired(){
        // Uses the absolute difference, so a serverTime far in the future also counts as expired.
        // Example: with ttl 3,600,000 and serverTime two hours ago, the result is true.
        return (Math.abs(System.currentTimeMillis() - serverTime) > ttl);
    }

    public interface OfflineAdType {

    }

    public interface SizeType {

    }
}
