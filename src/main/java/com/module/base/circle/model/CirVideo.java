/*
 * Describes a post's video: its play url, duration, file size and an optional cover image. It is
 * built from the post's "video" JSON object by parse, and travels inside CirPostModel by Parcel or
 * Java serialization. The Parcel constructor and writeToParcel share one field order, which must
 * stay in step.
 */
package com.module.base.circle.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

import org.json.JSONObject;

public class CirVideo implements Parcelable, Serializable {
    //视频播放总时长
    private int duration;
    //播放地址
    private String url;
    private CirImg image;
    private long fileSize;

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public CirImg getImage() {
        return image;
    }

    public void setImage(CirImg image) {
        this.image = image;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    @Override
    public String toString() {
        return "CirVideo{" +
                "duration=" + duration +
                ", url='" + url + '\'' +
                ", image=" + image +
                ", fileSize=" + fileSize +
                '}';
    }

    /**
     * Returns null for a null object, which is how a post without a video ends up with video null.
     * Missing keys give an empty url, a duration and size of 0, and an image from CirImg.parse of
     * null.
     */
    public static CirVideo parse(JSONObject jsonObject) {
        if(jsonObject == null) return null;
        CirVideo video = new CirVideo();
        video.url = jsonObject.optString("url");
        video.duration = jsonObject.optInt("duration");
        video.fileSize = jsonObject.optLong("fileSize");
        video.image = CirImg.parse(jsonObject.optJSONObject("image"));
        return video;
    }

    public CirVideo() {
    }

    /**
     * The parameters come in a different order from the parcel layout (url first, not duration),
     * so take care when passing them by position.
     */
    public CirVideo(String url, int duration, long fileSize, CirImg image) {
        this.duration = duration;
        this.url = url;
        this.fileSize = fileSize;
        this.image = image;
    }

    /**
     * Reads duration, url, fileSize and image in the same order writeToParcel writes them.
     */
    protected CirVideo(Parcel in) {
        duration = in.readInt();
        url = in.readString();
        fileSize = in.readLong();
        image = in.readParcelable(CirImg.class.getClassLoader());
    }

    public static final Creator<CirVideo> CREATOR = new Creator<CirVideo>() {
        @Override
        public CirVideo createFromParcel(Parcel in) {
            return new CirVideo(in);
        }

        @Override
        public CirVideo[] newArray(int size) {
            return new CirVideo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(duration);
        dest.writeString(url);
        dest.writeLong(fileSize);
        dest.writeParcelable(image, flags);
    }
}
