// Stand-in for com.luck.picture.lib.entity.LocalMedia (picture picker, not served): one picked image or video with its cut, compressed and cover forms.
package com.luck.picture.lib.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.io.Serializable;

public class LocalMedia implements Serializable, Parcelable {

    private static final long serialVersionUID = 1L;

    private String path;
    private String pictureType;
    private int mimeType;
    private int width;
    private int height;
    private int duration;
    private long size;

    private boolean isCut;
    private String cutPath;
    private int cutWidth;
    private int cutHeight;
    private int cutDuration;
    private long cutSize;

    private boolean compressed;
    private String compressPath;
    private int compressWidth;
    private int compressHeight;
    private int compressDuration;
    private long compressSize;

    private boolean hasCover;
    private String coverPath;
    private int coverWidth;
    private int coverHeight;
    private long coverSize;

    private boolean checked;
    private int position;
    private int num;

    public LocalMedia() {
    }

    public LocalMedia(String path, long duration, int mimeType, String pictureType, int width, int height) {
        this.path = path;
        this.duration = (int) duration;
        this.mimeType = mimeType;
        this.pictureType = pictureType;
        this.width = width;
        this.height = height;
    }

    protected LocalMedia(Parcel in) {
        path = in.readString();
        pictureType = in.readString();
        mimeType = in.readInt();
        width = in.readInt();
        height = in.readInt();
        duration = in.readInt();
        size = in.readLong();
        isCut = in.readByte() != 0;
        cutPath = in.readString();
        cutWidth = in.readInt();
        cutHeight = in.readInt();
        cutDuration = in.readInt();
        cutSize = in.readLong();
        compressed = in.readByte() != 0;
        compressPath = in.readString();
        compressWidth = in.readInt();
        compressHeight = in.readInt();
        compressDuration = in.readInt();
        compressSize = in.readLong();
        hasCover = in.readByte() != 0;
        coverPath = in.readString();
        coverWidth = in.readInt();
        coverHeight = in.readInt();
        coverSize = in.readLong();
        checked = in.readByte() != 0;
        position = in.readInt();
        num = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
        dest.writeString(pictureType);
        dest.writeInt(mimeType);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeInt(duration);
        dest.writeLong(size);
        dest.writeByte((byte) (isCut ? 1 : 0));
        dest.writeString(cutPath);
        dest.writeInt(cutWidth);
        dest.writeInt(cutHeight);
        dest.writeInt(cutDuration);
        dest.writeLong(cutSize);
        dest.writeByte((byte) (compressed ? 1 : 0));
        dest.writeString(compressPath);
        dest.writeInt(compressWidth);
        dest.writeInt(compressHeight);
        dest.writeInt(compressDuration);
        dest.writeLong(compressSize);
        dest.writeByte((byte) (hasCover ? 1 : 0));
        dest.writeString(coverPath);
        dest.writeInt(coverWidth);
        dest.writeInt(coverHeight);
        dest.writeLong(coverSize);
        dest.writeByte((byte) (checked ? 1 : 0));
        dest.writeInt(position);
        dest.writeInt(num);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<LocalMedia> CREATOR = new Creator<LocalMedia>() {
        @Override
        public LocalMedia createFromParcel(Parcel source) {
            return new LocalMedia(source);
        }

        @Override
        public LocalMedia[] newArray(int size) {
            return new LocalMedia[size];
        }
    };

    public String getPath() { return path; }
    public void setPath(String path) { this.path = path; }
    public String getPictureType() { return TextUtils.isEmpty(pictureType) ? "image/jpeg" : pictureType; }
    public int getMimeType() { return mimeType; }
    public int getWidth() { return width; }
    public void setWidth(int width) { this.width = width; }
    public int getHeight() { return height; }
    public void setHeight(int height) { this.height = height; }
    public int getDuration() { return duration; }
    public void setDuration(int duration) { this.duration = duration; }
    public long getSize() { return size; }
    public void setSize(long size) { this.size = size; }

    public boolean isCut() { return isCut; }
    public String getCutPath() { return cutPath; }
    public int getCutWidth() { return cutWidth; }
    public int getCutHeight() { return cutHeight; }
    public int getCutDuration() { return cutDuration; }
    public long getCutSize() { return cutSize; }

    public boolean isCompressed() { return compressed; }
    public void setCompressed(boolean compressed) { this.compressed = compressed; }
    public String getCompressPath() { return compressPath; }
    public void setCompressPath(String compressPath) { this.compressPath = compressPath; }
    public int getCompressWidth() { return compressWidth; }
    public void setCompressWidth(int compressWidth) { this.compressWidth = compressWidth; }
    public int getCompressHeight() { return compressHeight; }
    public void setCompressHeight(int compressHeight) { this.compressHeight = compressHeight; }
    public int getCompressDuration() { return compressDuration; }
    public void setCompressDuration(int compressDuration) { this.compressDuration = compressDuration; }
    public long getCompressSize() { return compressSize; }
    public void setCompressSize(long compressSize) { this.compressSize = compressSize; }

    public boolean hasCover() { return hasCover; }
    public void setHasCover(boolean hasCover) { this.hasCover = hasCover; }
    public String getCoverPath() { return coverPath; }
    public void setCoverPath(String coverPath) { this.coverPath = coverPath; }
    public int getCoverWidth() { return coverWidth; }
    public void setCoverWidth(int coverWidth) { this.coverWidth = coverWidth; }
    public int getCoverHeight() { return coverHeight; }
    public void setCoverHeight(int coverHeight) { this.coverHeight = coverHeight; }
    public long getCoverSize() { return coverSize; }
    public void setCoverSize(long coverSize) { this.coverSize = coverSize; }

    /** True when the compressed file is set and is the one to use. */
    public boolean hasCompressedFile() { return compressed && !TextUtils.isEmpty(compressPath); }

    /** True when the cut file is set and is the one to use. */
    public boolean hasCutFile() { return isCut && !TextUtils.isEmpty(cutPath); }

    public boolean isChecked() { return checked; }
    public void setChecked(boolean checked) { this.checked = checked; }
    public int getPosition() { return position; }
    public void setPosition(int position) { this.position = position; }
    public int getNum() { return num; }
}
