/*
 * Describes one image, used as a circle cover or a video cover, with its size, url, an optional
 * surl, format and file size. parse builds instances from server JSON. The Parcelable and
 * Serializable paths carry them between components, and the Parcelable path depends on
 * writeToParcel and the Parcel constructor keeping the same field order.
 */
package com.module.base.circle.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 圈子封面或者视频封面
 */
public class CirImg implements Parcelable, Serializable {
    private int width;
    private int height;
    private String url;
    /**
     * Also decides isGif. parse never reads this field, so only setSurl or the Parcel constructor
     * fill it.
     */
    private String surl;
    private String format;
    private long fileSize;

    /**
     * 获取图片的宽度
     *
     * @return int
     */
    public int getWidth() {
        return width;
    }

    /**
     * 设置图片的宽度
     *
     * @param width int
     */
    public void setWidth(int width) {
        this.width = width;
    }

    /**
     * 获取图片的高度
     *
     * @return int
     */
    public int getHeight() {
        return height;
    }

    /**
     * 设置图片的高度
     *
     * @param height int
     */
    public void setHeight(int height) {
        this.height = height;
    }

    /**
     * 获取url
     *
     * @return String
     */
    public String getUrl() {
        return url;
    }

    /**
     * 设置url
     *
     * @param url String
     */
    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * 获取封面小图
     *
     * @return String
     */
    public String getSurl() {
        return surl;
    }

    /**
     * 设置封面小图
     *
     * @param surl String
     */
    public void setSurl(String surl) {
        this.surl = surl;
    }


    /**
     * 是否是gif图片
     *
     * @return true:是gif，false：不是
     */
    public boolean isGif() {
        // Reports a GIF purely from surl being non-empty; url and format play no part. Example: an
        // image built by parse always gives false, because its surl is null.
        return surl != null && surl.length() > 0;
    }

    /**
     * 文件大小
     *
     * @return long
     */
    public long getFileSize() {
        return fileSize;
    }

    /**
     * 文件大小
     *
     * @param fileSize long
     */
    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    @Override
    public String toString() {
        return "CirImg{" +
                "width=" + width +
                ", height=" + height +
                ", url='" + url + '\'' +
                ", surl='" + surl + '\'' +
                ", format='" + format + '\'' +
                ", fileSize='" + fileSize + '\'' +
                '}';
    }

    /**
     * 解析json
     *
     * @param json json
     * @return list
     */
    public static ArrayList<CirImg> parse(JSONArray json) {
        // Null or empty input returns null. Entries that are not objects are skipped, so a
        // non-null result can be shorter than the array.
        final int len = json == null ? 0 : json.length();
        if (len == 0) {
            return null;
        } else {
            ArrayList<CirImg> models = new ArrayList<>(len);
            for (int i = 0; i < len; i++) {
                JSONObject jo = json.optJSONObject(i);
                if (jo != null) {
                    models.add(CirImg.parse(jo));
                }
            }
            return models;
        }
    }

    /**
     * 将接口传过来的json转化为java bean
     */
    public static CirImg parse(JSONObject json) {
        if (json == null) {
            return null;
        }
        final CirImg model = new CirImg();
        // Missing keys fall back to org.json defaults: "" for url and format, and 0 for width,
        // height and fileSize.
        model.url = json.optString("url");
        model.width = json.optInt("width");
        model.height = json.optInt("height");
        model.format = json.optString("format");
        model.fileSize = json.optLong("fileSize");
        return model;
    }

    /**
     * 空构造方法
     */
    public CirImg() {
    }

    /**
     * 构造方法
     *
     * @param url      图片url
     * @param width    宽
     * @param height   高
     * @param fileSize 文件大小
     */
    public CirImg(String url, int width, int height, long fileSize) {
        // Leaves surl and format null, so an image built this way never counts as a GIF.
        this.width = width;
        this.height = height;
        this.url = url;
        this.fileSize = fileSize;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The Parcel constructor reads these six values back in this same order and with the same
        // types.
        dest.writeInt(this.width);
        dest.writeInt(this.height);
        dest.writeString(this.url);
        dest.writeString(this.surl);
        dest.writeString(this.format);
        dest.writeLong(this.fileSize);
    }

    protected CirImg(Parcel in) {
        this.width = in.readInt();
        this.height = in.readInt();
        this.url = in.readString();
        this.surl = in.readString();
        this.format = in.readString();
        this.fileSize = in.readLong();
    }

    public static final Creator<CirImg> CREATOR = new Creator<CirImg>() {
        @Override
        public CirImg createFromParcel(Parcel source) {
            return new CirImg(source);
        }

        @Override
        public CirImg[] newArray(int size) {
            return new CirImg[size];
        }
    };
}
