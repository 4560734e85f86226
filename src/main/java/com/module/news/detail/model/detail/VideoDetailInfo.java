/*
 * Holds the ordered paragraphs that make up a video detail and carries them through a Parcel,
 * handing each element to VideoParagraph's creator.
 */
package com.module.news.detail.model.detail;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;

/**
 *
 * 视频详情内容
 *
 */
public class VideoDetailInfo implements Parcelable, Serializable {

    /** 视频详情内容  */
    public ArrayList<VideoParagraph> mVideoParagraphList;

    public static final class Parser {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(this.mVideoParagraphList);
    }

    public VideoDetailInfo() {
    }

    protected VideoDetailInfo(Parcel in) {
        // Rebuilds the list with VideoParagraph.CREATOR to mirror writeTypedList in writeToParcel,
        // and a list written as null comes back as null.
        this.mVideoParagraphList = in.createTypedArrayList(VideoParagraph.CREATOR);
    }

    public static final Creator<VideoDetailInfo> CREATOR = new Creator<VideoDetailInfo>() {
        @Override
        public VideoDetailInfo createFromParcel(Parcel source) {
            return new VideoDetailInfo(source);
        }

        @Override
        public VideoDetailInfo[] newArray(int size) {
            return new VideoDetailInfo[size];
        }
    };
}
