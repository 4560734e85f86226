/*
 * Describes one paragraph of a video detail, made of text plus an image and a video that may be
 * absent. It is flattened to a Parcel so the enclosing detail list can travel between components.
 */
package com.module.news.detail.model.detail;

import android.os.Parcel;
import android.os.Parcelable;

import com.alnedex.datasdk.model.entity.news.Imgs;
import com.alnedex.datasdk.model.entity.news.VideoInfo;

import java.io.Serializable;

/**
 *
 * 视频详情内容
 *
 */
public class VideoParagraph implements Parcelable, Serializable {

    /** 图片内容  */
    public Imgs paragraph_image;

    /** 视频内容 */
    public VideoInfo paragraph_video;

    public String paragraph;

    public static final class Parser {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.paragraph);
        // The image and video follow the text as nested Parcelables, and a null value is written
        // as null and read back as null.
        dest.writeParcelable(this.paragraph_image, flags);
        dest.writeParcelable(this.paragraph_video, flags);
    }

    public VideoParagraph() {
    }

    protected VideoParagraph(Parcel in) {
        this.paragraph = in.readString();
        // Reads in the order of writing and passes each class's own loader so the nested types can
        // be found when unparcelling.
        this.paragraph_image = in.readParcelable(Imgs.class.getClassLoader());
        this.paragraph_video = in.readParcelable(VideoInfo.class.getClassLoader());
    }

    public static final Creator<VideoParagraph> CREATOR = new Creator<VideoParagraph>() {
        @Override
        public VideoParagraph createFromParcel(Parcel source) {
            return new VideoParagraph(source);
        }

        @Override
        public VideoParagraph[] newArray(int size) {
            return new VideoParagraph[size];
        }
    };
}
