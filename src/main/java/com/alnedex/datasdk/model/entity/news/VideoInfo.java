/*
 * Describes a video attached to news content, parsed from JSON by the nested Parser and passed
 * through a Parcel, Java serialization or shallow cloning. Parser.fromJson fills the fields,
 * formats the duration as minutes and seconds, then calls fillEmptyFields so that no string field
 * is null, and logs the result. writeToParcel and the Parcel constructor share one field order
 * that ends with the thumbnail.
 */
package com.alnedex.datasdk.model.entity.news;

import android.os.Parcel;
import android.os.Parcelable;

import com.alnedex.core.log.LogFactory;

import java.io.Serializable;

import org.json.JSONObject;

public class VideoInfo implements Parcelable, Serializable, Cloneable {
    private static final long serialVersionUID = 1L;
    public int player_type;
    public String video_id;
    public String title;
    public String url;
    public String duration;
    public String description;
    public Imgs thumbnail;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.player_type);
        dest.writeString(this.video_id);
        dest.writeString(this.title);
        dest.writeString(this.url);
        dest.writeString(this.duration);
        dest.writeString(this.description);
        dest.writeParcelable(this.thumbnail, flags);
    }

    public VideoInfo() {
    }

    /**
     * Reads in the exact order writeToParcel wrote, using the Imgs class loader to rebuild the
     * thumbnail.
     */
    protected VideoInfo(Parcel in) {
        this.player_type = in.readInt();
        this.video_id = in.readString();
        this.title = in.readString();
        this.url = in.readString();
        this.duration = in.readString();
        this.description = in.readString();
        this.thumbnail = in.readParcelable(Imgs.class.getClassLoader());
    }

    public static final Creator<VideoInfo> CREATOR = new Creator<VideoInfo>() {
        @Override
        public VideoInfo createFromParcel(Parcel source) {
            return new VideoInfo(source);
        }

        @Override
        public VideoInfo[] newArray(int size) {
            return new VideoInfo[size];
        }
    };

    @Override
    public String toString() {
        return "VideoInfo{" +
                "player_type=" + player_type +
                ", video_id='" + video_id + '\'' +
                ", title='" + title + '\'' +
                ", url='" + url + '\'' +
                ", duration='" + duration + '\'' +
                ", description='" + description + '\'' +
                ", thumbnail=" + thumbnail +
                '}';
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        VideoInfo obj = null;
        try {
            // Object.clone copies fields shallowly, so the copy shares the same thumbnail object
            // as the original.
            obj = (VideoInfo) super.clone();
        } catch (CloneNotSupportedException e) {
            // falls through and returns null
        }
        return obj;
    }

    public static final class Parser {
        public static VideoInfo fromJson(JSONObject jsonObject) {
            if (jsonObject == null) {
                LogFactory.createLog().i("jsonObject is null !!!");
                return null;
            }
            VideoInfo ret = new VideoInfo();
            try {
                // player_type defaults to 1 when the key is absent, and the string fields default
                // to empty strings.
                ret.player_type = jsonObject.optInt("player_type", 1);
                ret.video_id = jsonObject.optString("video_id", "");
                ret.title = jsonObject.optString("title", "");
                ret.url = jsonObject.optString("url", "");
                // Seconds become zero-padded minutes and seconds with no hour part: 125 gives
                // "02:05", 3725 gives "62:05", and 0 or a negative value gives an empty string.
                int duration = jsonObject.optInt("duration", 0);
                // duration in seconds, shown as mm:ss
                ret.duration = duration > 0 ? String.format("%02d:%02d", duration / 60, duration % 60) : "";
                ret.description = jsonObject.optString("description");
                ret.thumbnail = Imgs.Parser.parse(jsonObject.optJSONObject("thumbnail"));
            } catch (Exception ex) {
                // An exception here leaves a partly filled object, which is still passed through
                // fillEmptyFields and returned rather than discarded.
                ex.printStackTrace();
            }
            fillEmptyFields(ret);
            LogFactory.createLog().i("ret.toString(): " + ret.toString());
            return ret;
        }

        /**
         * Replaces null string fields with empty strings in place. player_type and thumbnail are
         * left unchanged, and a null argument does nothing.
         */
        public static void fillEmptyFields(VideoInfo videoInfo) {
            if (videoInfo == null) {
                return ;
            }
            if (videoInfo.video_id == null) {
                videoInfo.video_id = "";
            }
            if (videoInfo.title == null) {
                videoInfo.title = "";
            }
            if (videoInfo.url == null) {
                videoInfo.url = "";
            }
            if (videoInfo.duration == null) {
                videoInfo.duration = "";
            }
            if (videoInfo.description == null) {
                videoInfo.description = "";
            }
        }
    }
}
