/*
 * Holds one news article's detail as public fields that callers fill, and moves it between
 * components through a Parcel, Java serialization or shallow cloning. The article body is kept
 * both as a list of NewsDetailParagraph items and as an html_paragraphs string, with an optional
 * SubscriptionStatus for the article's source. writeToParcel and the Parcel constructor must keep
 * exactly the same field order, because Parcel values carry no names.
 */
package com.alnedex.datasdk.model.entity.news;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.List;

public class NewsDetailInfo implements Parcelable, Serializable, Cloneable {

    public String server_time;
    public String upack;
    public String cpack;
    public String share_url;
    public int favorite;
    public String url;
    public int allow_comment;
    public String headimage;
    public String publish_time;
    public String t_source;
    public String source_type;
    public String logourl;
    public String title;
    public String source;
    /**
     * 评论数量
     */
    public String comment_count;

    public int link_type;
    /**
     * 新闻详情 html
     */
    public String html_paragraphs;

    public List<NewsDetailParagraph> paragraphs;

    public SubscriptionStatus subscriptionStatus;

    public int displayDetailAd;

    /**
     * Declared explicitly so serialized instances are matched by this fixed ID rather than one
     * computed from the class shape; changing it makes earlier serialized data unreadable.
     */
    private static final long serialVersionUID = 128863941801985030L;

    @Override
    public Object clone() throws CloneNotSupportedException {
        NewsDetailInfo obj = null;
        try{
            // Object.clone copies fields shallowly, so the clone shares the same paragraphs list
            // and subscriptionStatus instance with the original. Implementing Cloneable keeps this
            // call from throwing.
            obj = (NewsDetailInfo)super.clone();
        }catch(CloneNotSupportedException e) {
            // falls through and returns null
        }
        return obj;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.server_time);
        dest.writeString(this.upack);
        dest.writeString(this.cpack);
        dest.writeString(this.share_url);
        dest.writeInt(this.favorite);
        dest.writeString(this.url);
        dest.writeInt(this.allow_comment);
        // The paragraphs list sits between allow_comment and headimage, and the constructor reads
        // it at the same position; a null list is restored as null.
        dest.writeTypedList(this.paragraphs);
        dest.writeString(this.headimage);
        dest.writeString(this.publish_time);
        dest.writeString(this.t_source);
        dest.writeString(this.source_type);
        dest.writeString(this.logourl);
        dest.writeString(this.title);
        dest.writeString(this.source);
        dest.writeString(this.comment_count);
        dest.writeInt(this.link_type);
        dest.writeString(this.html_paragraphs);
        // Written with its runtime class so readParcelable can rebuild it, and a null status is
        // restored as null.
        dest.writeParcelable(this.subscriptionStatus, flags);
        dest.writeInt(this.displayDetailAd);
    }

    public NewsDetailInfo() {
    }

    protected NewsDetailInfo(Parcel in) {
        this.server_time = in.readString();
        this.upack = in.readString();
        this.cpack = in.readString();
        this.share_url = in.readString();
        this.favorite = in.readInt();
        this.url = in.readString();
        this.allow_comment = in.readInt();
        // Rebuilds each paragraph through NewsDetailParagraph.CREATOR, matching the typed-list
        // write.
        this.paragraphs = in.createTypedArrayList(NewsDetailParagraph.CREATOR);
        this.headimage = in.readString();
        this.publish_time = in.readString();
        this.t_source = in.readString();
        this.source_type = in.readString();
        this.logourl = in.readString();
        this.title = in.readString();
        this.source = in.readString();
        this.comment_count = in.readString();
        this.link_type = in.readInt();
        this.html_paragraphs = in.readString();
        // Uses the SubscriptionStatus class loader to find its CREATOR while unpacking.
        this.subscriptionStatus = in.readParcelable(SubscriptionStatus.class.getClassLoader());
        this.displayDetailAd = in.readInt();
    }

    public static final Creator<NewsDetailInfo> CREATOR = new Creator<NewsDetailInfo>() {
        @Override
        public NewsDetailInfo createFromParcel(Parcel source) {
            return new NewsDetailInfo(source);
        }

        @Override
        public NewsDetailInfo[] newArray(int size) {
            return new NewsDetailInfo[size];
        }
    };

    @Override
    public String toString() {
        // link_type is printed in quotes even though it is an int, so a value of 2 shows as
        // link_type='2'.
        return "NewsDetailInfo{" +
                "server_time='" + server_time + '\'' +
                ", upack='" + upack + '\'' +
                ", cpack='" + cpack + '\'' +
                ", share_url='" + share_url + '\'' +
                ", favorite=" + favorite +
                ", url='" + url + '\'' +
                ", allow_comment=" + allow_comment +
                ", paragraphs=" + paragraphs +
                ", headimage='" + headimage + '\'' +
                ", publish_time='" + publish_time + '\'' +
                ", t_source='" + t_source + '\'' +
                ", source_type='" + source_type + '\'' +
                ", logourl='" + logourl + '\'' +
                ", title='" + title + '\'' +
                ", source='" + source + '\'' +
                ", comment_count='" + comment_count + '\'' +
                ", link_type='" + link_type + '\'' +
                ", html_paragraphs='" + html_paragraphs + '\'' +
                ", subscriptionStatus=" + subscriptionStatus +
                ", displayDetailAd=" + displayDetailAd +
                '}';
    }
}
