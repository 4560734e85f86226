/*
 * Describes one piece of a news article body: text, an optional image, an optional video and an ad
 * marker. It is passed as a Parcelable or Serializable value. Each nested object is written with
 * writeParcelable and read back with its own class loader, in the same order.
 */
package com.alnedex.datasdk.model.entity.news;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class NewsDetailParagraph implements Parcelable, Serializable {

    public String paragraph;

    public Imgs paragraph_image;

    public VideoInfo paragraph_video;

    /**
     * Starts at -1 for paragraphs that never set it, and writeToParcel carries that value across,
     * so a restored paragraph keeps -1 rather than 0.
     */
    public int has_ad_tag = -1;

    private static final long serialVersionUID = 4688028412014473766L;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.paragraph);
        dest.writeParcelable(this.paragraph_image, flags);
        dest.writeParcelable(this.paragraph_video, flags);
        dest.writeInt(this.has_ad_tag);
    }

    public NewsDetailParagraph() {
    }

    protected NewsDetailParagraph(Parcel in) {
        this.paragraph = in.readString();
        // A null image or video written by writeParcelable comes back as null here.
        this.paragraph_image = in.readParcelable(Imgs.class.getClassLoader());
        this.paragraph_video = in.readParcelable(VideoInfo.class.getClassLoader());
        this.has_ad_tag = in.readInt();
    }

    public static final Creator<NewsDetailParagraph> CREATOR = new Creator<NewsDetailParagraph>() {
        @Override
        public NewsDetailParagraph createFromParcel(Parcel source) {
            return new NewsDetailParagraph(source);
        }

        @Override
        public NewsDetailParagraph[] newArray(int size) {
            return new NewsDetailParagraph[size];
        }
    };

    @Override
    public String toString() {
        return "NewsDetailParagraph{" +
                "paragraph='" + paragraph + '\'' +
                ", paragraph_image=" + paragraph_image +
                ", paragraph_video=" + paragraph_video +
                ", has_ad_tag=" + has_ad_tag +
                '}';
    }
}
