/*
 * An image entry inside a news item's list_images, filled from JSON by the nested Parser or
 * restored from a Parcel. Parser.parse reads format, img_url, width, height and surl. It cuts an
 * id out of img_url's query text, then runs fillDefaults so the string fields are non-null. copy
 * gives a shallow field copy, which FlowNewsinfo.copy relies on when it duplicates the image list.
 * writeToParcel and the Parcel constructor must keep the same field order.
 */
package com.alnedex.datasdk.model.entity.news;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

import org.json.JSONObject;

public class Imgs implements Parcelable, Serializable, Cloneable {
    private static final long serialVersionUID = 1L;
    /** 图片id，由img_url解析而来 */
    public String id;
    /** 图片格式 */
    public String format;
    /** 图片宽度 */
    public int width;
    /** 图片高度 */
    public int height;
    /** 图片原始地址 */
    public String img_url;
    /** 图片地址 */
    public String surl;
    /** 图片描述 */
    public String desc;

    /** 是否强制加载，本地字段 */
    public boolean isForceLoad;

    /**
     * Delegates to copy, so callers never see CloneNotSupportedException.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
		return copy();
	}

    public Imgs() {
    }
    
	/**
	 * Imgs implements Cloneable and extends Object directly, so super.clone does not throw here
	 * and the null branch is not reached. The copy shares the same String references.
	 */
	public Imgs copy() {
		try {
			return (Imgs) super.clone();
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
        // Field order here must match the Parcel constructor exactly; isForceLoad travels as one
        // byte, 1 for true.
        dest.writeString(this.id);
        dest.writeString(this.format);
        dest.writeInt(this.width);
        dest.writeInt(this.height);
        dest.writeString(this.img_url);
        dest.writeString(this.surl);
        dest.writeString(this.desc);
        dest.writeByte(this.isForceLoad ? (byte) 1 : (byte) 0);
    }

    protected Imgs(Parcel in) {
        this.id = in.readString();
        this.format = in.readString();
        this.width = in.readInt();
        this.height = in.readInt();
        this.img_url = in.readString();
        this.surl = in.readString();
        this.desc = in.readString();
        // Any non-zero byte reads back as true, matching the 1 or 0 written by writeToParcel.
        this.isForceLoad = in.readByte() != 0;
    }

    public static final Creator<Imgs> CREATOR = new Creator<Imgs>() {
        @Override
        public Imgs createFromParcel(Parcel source) {
            return new Imgs(source);
        }

        @Override
        public Imgs[] newArray(int size) {
            return new Imgs[size];
        }
    };

    @Override
    public String toString() {
        return "Imgs{" +
                "id='" + id + '\'' +
                ", format='" + format + '\'' +
                ", width=" + width +
                ", height=" + height +
                ", img_url='" + img_url + '\'' +
                ", surl='" + surl + '\'' +
                ", desc='" + desc + '\'' +
                ", isForceLoad=" + isForceLoad +
                '}';
    }

    public static final class Parser {
        /**
         * 从json对象解析图片数据
         * @param jsonObj json对象
         * @return 返回相应的图片实体，jsonObj为null时返回null
         */
        public static Imgs parse(JSONObject jsonObj) {
            // FlowNewsinfo.Parser drops the null this returns, so null array elements never reach
            // list_images.
            if (jsonObj == null) {
                return null;
            }
            Imgs r = new Imgs();
            
            try {
                r.format = jsonObj.optString("format", "");
                r.img_url = jsonObj.optString("img_url", "");
                // optInt gives 0 for a missing width or height.
                r.width = jsonObj.optInt("width");
                r.height = jsonObj.optInt("height");
                r.surl = jsonObj.optString("surl", "");
               
                int idStartIndex = r.img_url.indexOf("id=");
                int idEndIndex = r.img_url.indexOf("&", idStartIndex);
                if (idStartIndex > 0 && idEndIndex > idStartIndex) {
                    r.id = r.img_url.substring(idStartIndex + "id=".length(), idEndIndex);
                }
            } catch (Exception e) {
                // A failure leaves the remaining fields unset; fillDefaults still turns null
                // strings into "" before returning.
                e.printStackTrace();
            }
            
            fillDefaults(r);
            return r;
        }
        
        /**
         * Only null strings become ""; width, height and isForceLoad are not touched.
         */
        public static void fillDefaults(final Imgs entity) {
            if (entity == null) {
                return;
            }
            if (entity.id == null) {
                entity.id = "";
            }
            if (entity.format == null) {
                entity.format = "";
            }
            if (entity.img_url == null) {
                entity.img_url = "";
            }
            if (entity.surl == null) {
                entity.surl = "";
            }
            if (entity.desc == null) {
                entity.desc = "";
            }
        }
    }
}
