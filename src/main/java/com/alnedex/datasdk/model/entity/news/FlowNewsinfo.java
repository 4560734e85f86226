/*
 * One news entry in the feed: built from JSON by the nested Parser, checked per display type by
 * checkValid, and passed around through Parcel, Java serialization or copy. Parser.parse decodes
 * the hex strings for display, link_type, content_type and label_switch, derives the numeric id
 * from content_id, then runs fillDefaults so the listed string fields are never null. isCollected
 * and setCollected keep the local collected flag in step with newsDetailInfo.favorite.
 * writeToParcel and the Parcel constructor must list the fields in the same order, after BaseObj's
 * part.
 */
package com.alnedex.datasdk.model.entity.news;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.alnedex.core.utils.StringUtils;
import com.alnedex.datasdk.module.report.XZReportAgent;
import com.alnedex.datasdk.util.NewsDetailTools;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Entries are validated by checkValid before FlowNews keeps them; item_type is fixed to 101 by
 * both constructors.
 */
public class FlowNewsinfo extends BaseObj implements Serializable, Cloneable {
    private static final long serialVersionUID = 5471607912559474963L;

    /** 内容id */
    public long id;
    /** 内容描述 */
    public String desc;
    /** 内容是否被阅读过 <p>0或1*/
    public int ifread;
    /** 标签 */
    public String label;
    /** 标签图标地址 */
    public String labelUrl;
    /** 是否被收藏，本地字段 */
    private boolean isCollected = false;
    /** 内容数据来源场景 */
    public String scenario;
    /** 内容id */
    public String content_id;
    /** 内容分类 */
    public int content_type;
    /** 新闻标题 */
    public String title;
    /** 新闻翻译标题 */
    public String translationTitle;
    /** 新闻摘要 */
    public String summary;
    /** 发布时间 */
    public String publish_time;
    /** 服务器时间 */
    public long server_time;
    /** 新闻显示类型 */
    public int display;
    /**
     * Raw "display" string as received, e.g. "0x04"; display holds its decoded value.
     */
    public String displayStr;
    /** 图片列表 */
    public ArrayList<Imgs> list_images;
    /** 来源 */
    public String source;
    /** 新闻地址 */
    public String url;
    /** 新闻跳转html地址 */
    public String link;
    /** 原始页面 url */
    public String originalurl;
    /** 内容跳转链接 */
    public int link_type;
    /** 内容跳转链接（原始字符串） */
    public String linkType;
    /** 功能标记 */
    public int flag;
    /** 置顶值 */
    public int top;
    /** 浏览次数 */
    public int click_count;
    /** 赞次数 */
    public int like_count;
    /** 分享次数 */
    public int share_count;
    /** 是否被赞过 */
    public int is_liked;
    /** 评论数 */
    public int comment_count;
    /** cpack */
    public String cpack;
    /** 分享地址 */
    public String share_url;
    /** 基础详情内容 */
    public NewsDetailInfo newsDetailInfo;

    /**
     * Written to and read from the Parcel and printed by toString, but not set by Parser.parse.
     */
    public int displayAdMalac;
    /**
     * Taken from "is_display_ad"; stays 1 when the key is absent.
     */
    public int displayDetailAd;
    /** 视频信息 */
    public VideoInfo list_video;
    /** 内容数据来源 */
    public String t_source;
    /** 新闻源icon url */
    public String logourl;
    /**
     * Parceled as is; Parser.parse does not set it.
     */
    public int loading_list_page;
    /** 热门评论折叠为1，不为则0 */
    public int is_folded;
    /**
     * Decoded from a hex string by parseHexInt, so "0x01" gives 1 and an empty value gives 0.
     */
    public int label_switch;
    /**
     * Not written to the Parcel, so it reads back as 0 after a Parcel round trip.
     */
    public int title_line_count;

    /**
     * Not set from JSON; it is carried only through the Parcel and Java serialization.
     */
    public boolean isOffline;
    /** 标识是否为推送 */
    public boolean isPush;

    /**
     * transient keeps it out of Java serialization, but writeToParcel still writes it, so it
     * survives a Parcel round trip.
     */
    public transient String scenarioTarget;

    /**
     * Parser.parse does not read it from JSON; fillDefaults makes it "" unless set elsewhere.
     */
    public String videoId;
    /**
     * Only assigned when the JSON has a "subscription_info" key; otherwise it stays null.
     */
    public SubscriptionStatus subscriptionStatus;

    /**
     * fillDefaults runs after the field initializers, so even a bare instance has "" rather than
     * null in every string that fillDefaults covers.
     */
    public FlowNewsinfo() {
        super();
        this.item_type = 101;
        Parser.fillDefaults(this);
    }

    /**
     * Prefers a non-empty own share_url and falls back to the detail's. With no detail it returns
     * the own value, which after fillDefaults is "" rather than null.
     */
    public String getShareUrl() {
        if ((this.share_url != null) && (this.share_url.length() != 0)) {
            return this.share_url;
        }
        if (this.newsDetailInfo != null) {
            return this.newsDetailInfo.share_url;
        }
        return this.share_url;
    }

    /**
     * When a detail is attached, its favorite flag wins and overwrites the local field. For
     * example, favorite == 1 makes this return true even after an earlier setCollected(false) that
     * ran while no detail was attached.
     */
    public boolean isCollected() {
        if (newsDetailInfo != null) {
            isCollected = (newsDetailInfo.favorite == 1);
        }
        return isCollected;
    }

    /**
     * Writes both the local flag and the detail's favorite so that isCollected reads back the same
     * value either way.
     */
    public void setCollected(boolean collect) {
        isCollected = collect;
        if (newsDetailInfo != null) {
            newsDetailInfo.favorite = collect ? 1 : 0;
        }
    }
    
    /**
     * True only for display 8 or 4096; both values also have their own rules in checkValid.
     */
    public boolean isSpecialDisplay() {
        return (display == 8 || display == 4096);
    }

    /** 获取有效的原始链接地址 */
    public String getValidUrl() {
        // url is "" rather than null after fillDefaults, so an empty url falls through to
        // originalurl.
        if (TextUtils.isEmpty(url)) {
            return this.originalurl;
        }
        return this.url;
    }

    /**
     * 验证是否有效，当资讯内容无效时返回false
     * @param isReport 是否需要上报异常
     * @return 是否有效
     */
    boolean checkValid(boolean isReport) {
        switch (display) {
        case 4:
            {
                boolean isHas = hasImageUrls(3);// 3张图
                if (!isHas && isReport) {
                    XZReportAgent.reportCustomStringEvent("NewsInfo_Invalid",
                        String.format("contentId:%s,error:img lost,display:%s", content_id,
                            StringUtils.intToHexString(display, 8)), null);
                }
                return isHas;
            }
        case 524288:
            {
                boolean isHas = hasImageUrls(1);
                if (!isHas && isReport) {
                    XZReportAgent.reportCustomStringEvent("NewsInfo_Invalid",
                        String.format("contentId:%s,error:img lost,display:%s", content_id,
                            StringUtils.intToHexString(display, 8)), null);
                }
                // The gif check runs only after enough image URLs were found, and a gif rejection
                // returns false without sending a report.
                if (isHas) {
                    final Imgs item;
                    // 首图为gif时视为无效
                    if(list_images != null && list_images.size() > 0 && (item = list_images.get(0)) != null) {
                        if ("gif".equalsIgnoreCase(item.format)) {
                            return false;
                        }
                    }
                }
                return isHas;
            }
        case 2:
        case 8:
        case 1024:
            {
                boolean isHas = hasImageUrls(1);// 1张图
                if (!isHas && isReport) {
                    XZReportAgent.reportCustomStringEvent("NewsInfo_Invalid",
                        String.format("contentId:%s,error:img lost,display:%s", content_id,
                            StringUtils.intToHexString(display, 8)), null);
                }
                return isHas;
            }
        // parseHexInt yields 0 for an empty or unparsable display string, so such entries always
        // land here and are rejected.
        case 0:
            {
                if (isReport) {
                    XZReportAgent.reportCustomStringEvent("NewsInfo_Invalid",
                        String.format("contentId:%s,error:title lost", content_id), null);
                }
                return false;
            }
        case 1:
            {
                boolean isHas = !TextUtils.isEmpty(title);// 是否有标题
                if (!isHas && isReport) {
                    XZReportAgent.reportCustomStringEvent("NewsInfo_Invalid",
                        String.format("contentId:%s,error:title lost", content_id), null);
                }
                return isHas;
            }
        case 4096:
            {
                // link_type为32768时需视频url，否则需video_id
                boolean isHas = (null != list_video && 
                        ((link_type != 32768 && !TextUtils.isEmpty(list_video.video_id)) || 
                                (link_type == 32768 && !TextUtils.isEmpty(list_video.url))));
                if (!isHas && isReport) {
                    XZReportAgent.reportCustomStringEvent("NewsInfo_Invalid",
                            String.format("contentId:%s,error:videoId lost", content_id), null);
                }
                return isHas;
            }
        default:
            {
                // Unknown display values are accepted without any content check.
                return true;    // 不做处理
            }
        }
    }

    /**
     * Checks only the first requestLength entries; extra images are ignored. A list of 3 with an
     * empty img_url at index 1 fails for 3 but passes for 1. A requestLength of 0 or less returns
     * true.
     */
    private boolean hasImageUrls(int requestLength) {
        if (requestLength > 0) {
            if (list_images != null && list_images.size() >= requestLength) {
                for (int i = 0; i < requestLength; i++) {
                    if (TextUtils.isEmpty(list_images.get(i).img_url)) {
                        return false;
                    }
                }
                return true;
            } else {
                return false;
            }
        }
        return true;
    }
    
    /**
     * Delegates to copy, which catches the checked exception and returns null instead of throwing.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
		return copy();
	}
    
	/**
	 * Shallow copy from super.clone. list_images gets a new ArrayList holding the same Imgs
	 * objects, and newsDetailInfo, list_video and subscriptionStatus stay shared with the
	 * original.
	 */
	public FlowNewsinfo copy() {
		try {
			FlowNewsinfo cloned = (FlowNewsinfo) super.clone();
			if (this.list_images != null) {
				cloned.list_images = (ArrayList<Imgs>) this.list_images.clone();
			}
			return cloned;
		} catch (CloneNotSupportedException e) {
			return null;
		}
		
	}

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // BaseObj's fields go first; the Parcel constructor reads them with super(in) before this
        // class's fields. Any field added here must be read at the same position there.
        super.writeToParcel(dest, flags);
        dest.writeLong(this.id);
        dest.writeString(this.desc);
        dest.writeInt(this.ifread);
        dest.writeString(this.label);
        dest.writeString(this.labelUrl);
        dest.writeByte(this.isCollected ? (byte) 1 : (byte) 0);
        dest.writeString(this.scenario);
        dest.writeString(this.content_id);
        dest.writeInt(this.content_type);
        dest.writeString(this.title);
        dest.writeString(this.translationTitle);
        dest.writeString(this.summary);
        dest.writeString(this.publish_time);
        dest.writeLong(this.server_time);
        dest.writeInt(this.display);
        dest.writeString(this.displayStr);
        // Paired with createTypedArrayList(Imgs.CREATOR); a null list is written so that it reads
        // back as null.
        dest.writeTypedList(this.list_images);
        dest.writeString(this.source);
        dest.writeString(this.url);
        dest.writeString(this.link);
        dest.writeString(this.originalurl);
        dest.writeInt(this.link_type);
        dest.writeString(this.linkType);
        dest.writeInt(this.flag);
        dest.writeInt(this.top);
        dest.writeInt(this.click_count);
        dest.writeInt(this.like_count);
        dest.writeInt(this.share_count);
        dest.writeInt(this.is_liked);
        dest.writeInt(this.comment_count);
        dest.writeString(this.cpack);
        dest.writeString(this.share_url);
        dest.writeParcelable(this.newsDetailInfo, flags);
        dest.writeParcelable(this.list_video, flags);
        dest.writeString(this.t_source);
        dest.writeString(this.logourl);
        dest.writeInt(this.loading_list_page);
        dest.writeInt(this.is_folded);
        dest.writeInt(this.label_switch);
        dest.writeByte(this.isOffline ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isPush ? (byte) 1 : (byte) 0);
        dest.writeString(this.videoId);
        dest.writeParcelable(this.subscriptionStatus, flags);
        dest.writeInt(this.displayAdMalac);
        dest.writeString(this.scenarioTarget);
        dest.writeInt(this.displayDetailAd);
    }

    /**
     * Mirrors writeToParcel field for field. It sets item_type again after super(in) and does not
     * call fillDefaults, so string fields read back exactly as written, including null.
     */
    protected FlowNewsinfo(Parcel in) {
        super(in);
        this.item_type = 101;
        this.id = in.readLong();
        this.desc = in.readString();
        this.ifread = in.readInt();
        this.label = in.readString();
        this.labelUrl = in.readString();
        this.isCollected = in.readByte() != 0;
        this.scenario = in.readString();
        this.content_id = in.readString();
        this.content_type = in.readInt();
        this.title = in.readString();
        this.translationTitle = in.readString();
        this.summary = in.readString();
        this.publish_time = in.readString();
        this.server_time = in.readLong();
        this.display = in.readInt();
        this.displayStr = in.readString();
        this.list_images = in.createTypedArrayList(Imgs.CREATOR);
        this.source = in.readString();
        this.url = in.readString();
        this.link = in.readString();
        this.originalurl = in.readString();
        this.link_type = in.readInt();
        this.linkType = in.readString();
        this.flag = in.readInt();
        this.top = in.readInt();
        this.click_count = in.readInt();
        this.like_count = in.readInt();
        this.share_count = in.readInt();
        this.is_liked = in.readInt();
        this.comment_count = in.readInt();
        this.cpack = in.readString();
        this.share_url = in.readString();
        this.newsDetailInfo = in.readParcelable(NewsDetailInfo.class.getClassLoader());
        this.list_video = in.readParcelable(VideoInfo.class.getClassLoader());
        this.t_source = in.readString();
        this.logourl = in.readString();
        this.loading_list_page = in.readInt();
        this.is_folded = in.readInt();
        this.label_switch = in.readInt();
        this.isOffline = in.readByte() != 0;
        this.isPush = in.readByte() != 0;
        this.videoId = in.readString();
        this.subscriptionStatus = in.readParcelable(SubscriptionStatus.class.getClassLoader());
        this.displayAdMalac = in.readInt();
        // Read even though the field is transient, because writeToParcel writes it in this
        // position.
        this.scenarioTarget = in.readString();
        this.displayDetailAd = in.readInt();
    }

    public static final Parcelable.Creator<FlowNewsinfo> CREATOR = new Parcelable.Creator<FlowNewsinfo>() {
        @Override
        public FlowNewsinfo createFromParcel(Parcel source) {
            return new FlowNewsinfo(source);
        }

        @Override
        public FlowNewsinfo[] newArray(int size) {
            return new FlowNewsinfo[size];
        }
    };

    /**
     * scenarioTarget is printed under the key scenario_target, and displayCount comes from
     * BaseObj.
     */
    @Override
    public String toString() {
        return "FlowNewsinfo{" +
                "id=" + id +
                ", desc='" + desc + '\'' +
                ", ifread=" + ifread +
                ", label='" + label + '\'' +
                ", labelUrl='" + labelUrl + '\'' +
                ", isCollected=" + isCollected +
                ", scenario='" + scenario + '\'' +
                ", content_id='" + content_id + '\'' +
                ", content_type=" + content_type +
                ", title='" + title + '\'' +
                ", translationTitle='" + translationTitle + '\'' +
                ", summary='" + summary + '\'' +
                ", publish_time='" + publish_time + '\'' +
                ", server_time=" + server_time +
                ", display=" + display +
                ", displayStr='" + displayStr + '\'' +
                ", list_images=" + list_images +
                ", source='" + source + '\'' +
                ", url='" + url + '\'' +
                ", link='" + link + '\'' +
                ", originalurl='" + originalurl + '\'' +
                ", link_type=" + link_type +
                ", linkType='" + linkType + '\'' +
                ", flag=" + flag +
                ", top=" + top +
                ", click_count=" + click_count +
                ", like_count=" + like_count +
                ", share_count=" + share_count +
                ", is_liked=" + is_liked +
                ", comment_count=" + comment_count +
                ", cpack='" + cpack + '\'' +
                ", share_url='" + share_url + '\'' +
                ", newsDetailInfo=" + newsDetailInfo +
                ", list_video=" + list_video +
                ", t_source='" + t_source + '\'' +
                ", logourl='" + logourl + '\'' +
                ", loading_list_page=" + loading_list_page +
                ", is_folded=" + is_folded +
                ", label_switch=" + label_switch +
                ", displayCount=" + displayCount +
                ", isOffline=" + isOffline +
                ", isPush=" + isPush +
                ", scenario_target='" + scenarioTarget + '\'' +
                ", videoId='" + videoId + '\'' +
                ", subscriptionStatus=" + subscriptionStatus +
                ", displayAdMalac=" + displayAdMalac +
                '}';
    }

    /** 处理展示类型 */
    public static int resolveDisplayType(String typeStr, final boolean hasImg) {
        if (hasImg || "0x01010b".equalsIgnoreCase(typeStr)) {
            return 1;
        }
        if ("0x010125".equalsIgnoreCase(typeStr)
                || "0x010126".equalsIgnoreCase(typeStr)
                || "0x010130".equalsIgnoreCase(typeStr)) {
            return 2;
        }
        return 0;
    }
    
    /**
     * Converts server JSON into FlowNewsinfo and Imgs-bearing entries; FlowNews.parse calls parse
     * for each element of "data".
     */
    public static final class Parser {
        /**
         * 从json对象解析新闻资讯数据
         * @param jsonObj json对象
         * @return 返回相应的新闻资讯实体
         */
        public static FlowNewsinfo parse(JSONObject jsonObj) {
            // Always returns a new, non-null entry. If jsonObj is null, the first optString throws
            // inside the try, and the result is an entry with the constructor's defaults, display
            // 0, which checkValid rejects.
            FlowNewsinfo r = new FlowNewsinfo();
            
            try {
                r.content_id = jsonObj.optString("content_id", "");
                // If content_id is absent or empty, optLong gives 0, so content_id becomes "0" and
                // id later becomes 0.
                if (StringUtils.isEmpty(r.content_id)) {
                    r.content_id = "" + jsonObj.optLong("content_id");
                }
                r.content_type = parseHexInt(jsonObj.optString("content_type", ""));
                r.title = jsonObj.optString("title", "");
                r.translationTitle = jsonObj.optString("translation_title", "");
                r.summary = jsonObj.optString("summary", "");
                r.publish_time = jsonObj.optString("publish_time", "");
                // FlowNews.parse later replaces this with the response-level server_time.
                r.server_time = jsonObj.optLong("server_time");

                // Both the raw string and the decoded int are kept: "0x1000" gives display 4096.
                r.displayStr = jsonObj.optString("display", "");
                r.display = parseHexInt(r.displayStr);
                
                // getJSONArray and getJSONObject throw when "list_images" is not an array or an
                // element is not an object. The outer catch then skips every field after this
                // point, leaving the constructor defaults.
                if (jsonObj.has("list_images")) {
                    JSONArray jsonArray = jsonObj.getJSONArray("list_images");
                    final int size = jsonArray.length();
                    // An empty array leaves list_images null, which makes every image-based
                    // display fail checkValid.
                    if (size > 0) {
                        r.list_images = new ArrayList<>(size);
                        for (int i = 0; i < size; i++) {
                            Imgs img = Imgs.Parser.parse(jsonArray.getJSONObject(i));
                            // Imgs.Parser.parse returns null only for a null element, so such
                            // elements are dropped rather than stored.
                            if (img!=null) {
                                r.list_images.add(img);
                            }
                        }
                    }
                }
                
                r.source = jsonObj.optString("source", "");
                r.url = jsonObj.optString("url", "");
                r.link = jsonObj.optString("link", "");
                r.originalurl = jsonObj.optString("origin_url", "");
                r.linkType = jsonObj.optString("link_type", "");
                r.link_type = parseHexInt(r.linkType);
                r.flag = jsonObj.optInt("flag");
                r.top = jsonObj.optInt("top");
                r.click_count = jsonObj.optInt("click_count");
                r.like_count = jsonObj.optInt("like_count");
                r.share_count = jsonObj.optInt("share_count");
                r.is_liked = jsonObj.optInt("is_liked");
                r.comment_count = jsonObj.optInt("comment_count");
                r.cpack = jsonObj.optString("cpack", "");
                r.share_url = jsonObj.optString("share_url", "");
                r.label_switch = parseHexInt(jsonObj.optString("label_switch", ""));
                r.t_source = jsonObj.optString("t_source", "");
                r.logourl = jsonObj.optString("logourl", "");
                
                // The detail body is parsed from the same JSON object; it later drives getShareUrl
                // and isCollected.
                r.newsDetailInfo = NewsDetailTools.parseNewsDetailBody(null, jsonObj);

                r.list_video = VideoInfo.Parser.fromJson(jsonObj.optJSONObject("list_video"));
                r.scenario = jsonObj.optString("scenario", "");

                if (jsonObj.has("subscription_info")) {
                    r.subscriptionStatus = SubscriptionStatus.fromJson(jsonObj.optJSONObject("subscription_info"));
                }
                r.displayDetailAd = jsonObj.optInt("is_display_ad", 1);
            } catch (Exception e) {
                e.printStackTrace();
            }
            
            // A non-numeric content_id such as "abc" throws NumberFormatException here; it is
            // caught and id stays 0.
            try {
                r.id = Long.valueOf(r.content_id);
            } catch (Exception e) {
                e.printStackTrace();
            }
            
            // Runs after both try blocks, so the listed string fields are non-null however far
            // parsing got.
            fillDefaults(r);
            return r;
        }
        
        /**
         * Removes every "0x" or "0X" and parses the rest as base 16: "0x0400" gives 1024. Null,
         * empty or unparsable text gives 0. So does a value above Integer.MAX_VALUE, since
         * "0xFFFFFFFF" makes Integer.valueOf throw.
         */
        public static int parseHexInt(final String src) {
            if (!TextUtils.isEmpty(src)) {
                try {
                    return Integer.valueOf(src.replace("0x", "").replace("0X", ""), 16);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return 0;
        }
        
        /**
         * Replaces only null with ""; empty strings are left alone. Lists and nested objects such
         * as list_images and newsDetailInfo are never filled in. A null entity is ignored.
         */
        public static void fillDefaults(final FlowNewsinfo entity) {
            if (entity == null) {
                return;
            }
            if (entity.scenario == null) {
                entity.scenario = "";
            }
            if (entity.content_id == null) {
                entity.content_id = "";
            }
            if (entity.title == null) {
                entity.title = "";
            }
            if (entity.translationTitle == null) {
                entity.translationTitle = "";
            }
            if (entity.summary == null) {
                entity.summary = "";
            }
            if (entity.publish_time == null) {
                entity.publish_time = "";
            }
            if (entity.source == null) {
                entity.source = "";
            }
            if (entity.url == null) {
                entity.url = "";
            }
            if (entity.link == null) {
                entity.link = "";
            }
            if (entity.originalurl == null) {
                entity.originalurl = "";
            }
            if (entity.cpack == null) {
                entity.cpack = "";
            }
            if (entity.desc == null) {
                entity.desc = "";
            }
            if (entity.label == null) {
                entity.label = "";
            }
            if (entity.labelUrl == null) {
                entity.labelUrl = "";
            }
            if (entity.share_url == null) {
                entity.share_url = "";
            }
            if (entity.t_source == null) {
                entity.t_source = "";
            }
            if (entity.logourl == null) {
                entity.logourl = "";
            }
            if (entity.scenarioTarget == null) {
                entity.scenarioTarget = "";
            }
            if (entity.videoId == null) {
                entity.videoId = "";
            }
        }
    }
}
