/*
 * Describes one video as public fields with accessors and carries it between Android components as
 * a Parcelable. writeToParcel and the Parcel constructor move all nine fields in one fixed order.
 * CREATOR rebuilds instances from that stream, for example when the player fragment reads the
 * object back out of an Intent's extras.
 */
package com.alnedex.exoplayer.player.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable description of one video: stream url, cover image url, two size pairs, a duration, a
 * resize mode and a start position.
 * The player fragment takes its thumbnail ratio from videoWidth/videoHeight first and uses
 * width/height only when those are not both positive.
 */
public class ExoVideoInfo implements Parcelable {

    /**
     * Stream address. The player fragment picks HLS, DASH, SmoothStreaming or progressive playback
     * from it, and sends addresses that start with http and end in .mp4 through a local cache
     * proxy first.
     */
    public String url;
    public int width;
    public int height;
    public String coverUrl;
    public int videoWidth;
    public int videoHeight;
    /**
     * duration, resizeMode and startPosition have setters but no getters, so they are read only
     * through the public fields; they still travel in the parcel.
     */
    public long duration;
    public int resizeMode;
    public long startPosition;

    public ExoVideoInfo() {
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public int getVideoWidth() {
        return videoWidth;
    }

    public void setVideoWidth(int videoWidth) {
        this.videoWidth = videoWidth;
    }

    public int getVideoHeight() {
        return videoHeight;
    }

    public void setVideoHeight(int videoHeight) {
        this.videoHeight = videoHeight;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setResizeMode(int resizeMode) {
        this.resizeMode = resizeMode;
    }

    public void setStartPosition(long startPosition) {
        this.startPosition = startPosition;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.url);
        dest.writeInt(this.width);
        dest.writeInt(this.height);
        dest.writeString(this.coverUrl);
        dest.writeInt(this.videoWidth);
        dest.writeInt(this.videoHeight);
        dest.writeLong(duration);
        dest.writeInt(resizeMode);
        dest.writeLong(startPosition);
    }

    /**
     * Reads the fields in the same order writeToParcel wrote them; outside code builds instances
     * from a Parcel through CREATOR.
     */
    protected ExoVideoInfo(Parcel in) {
        this.url = in.readString();
        this.width = in.readInt();
        this.height = in.readInt();
        this.coverUrl = in.readString();
        this.videoWidth = in.readInt();
        this.videoHeight = in.readInt();
        this.duration = in.readLong();
        this.resizeMode = in.readInt();
        this.startPosition = in.readLong();
    }

    /**
     * Bundle.getParcelable and Intent extras rebuild instances through this; newArray only
     * allocates an array of nulls of the requested size.
     */
    public static final Creator<ExoVideoInfo> CREATOR = new Creator<ExoVideoInfo>() {
        @Override
        public ExoVideoInfo createFromParcel(Parcel source) {
            return new ExoVideoInfo(source);
        }

        @Override
        public ExoVideoInfo[] newArray(int size) {
            return new ExoVideoInfo[size];
        }
    };
}
