/*
 * Carries one update record (version, size, MD5 hash, description, download url and integer flags)
 * so it can travel in Intent extras and Bundles as a Parcelable. writeToParcel and the Parcel
 * constructor must list the fields in the same order and with the same types, because Parcel reads
 * are positional.
 */
package com.module.base.update;

import android.os.Parcel;
import android.os.Parcelable;

public class VersionData implements Parcelable {

    public String upVersion; // 最新版本号
    public int versionCode; // 最新版本号对应值
    public int action;
    public String size; // apk大小
    public String md5; // apk文件的md5
    public String title;
    public String desc; // 升级描述
    public String url; // 升级下载地址
    public int store;
    public static int globalCount = 0;
    public static int globalDefault = 1;

    /**
     * Order is upVersion, versionCode, action, size, md5, title, desc, url, store; a new field
     * must go at the same position in the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags){
        dest.writeString(upVersion);
        dest.writeInt(versionCode);
        dest.writeInt(action);
        dest.writeString(size);
        dest.writeString(md5);
        dest.writeString(title);
        dest.writeString(desc);
        dest.writeString(url);
        dest.writeInt(store);
    }


    public VersionData(Parcel in){
        this.upVersion=in.readString();
        this.versionCode=in.readInt();
        this.action=in.readInt();
        this.size=in.readString();
        this.md5=in.readString();
        this.title=in.readString();
        this.desc=in.readString();
        this.url=in.readString();
        this.store=in.readInt();
    }

    public VersionData(){

    }
    
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Raw-typed Creator whose createFromParcel and newArray delegate to the typed helpers, so the
     * system receives VersionData instances and arrays.
     */
    public static final Parcelable.Creator<VersionData> CREATOR = new Parcelable.Creator(){

		public VersionData fromParcel(Parcel in) {
            return new VersionData(in);
        }
 
        public VersionData[] arrayOf(int size) {
            return new VersionData[size];
        }

		@Override
		public Object createFromParcel(Parcel source) {
			return fromParcel(source);
		}

		@Override
		public Object[] newArray(int size) {
			return arrayOf(size);
		}
    };


    @Override
	public String toString() {
		return "VersionData{" +
				"upVersion='" + upVersion + '\'' +
				", versionCode=" + versionCode +
				", action=" + action +
				", size='" + size + '\'' +
				", md5='" + md5 + '\'' +
				", title='" + title + '\'' +
				", desc='" + desc + '\'' +
				", url='" + url + '\'' +
				", store=" + store +
				'}';
	}
	
}
