/*
 * Holds one browsing-history entry (a news item, its selection flag, the time it was added and its
 * content id) so it can be passed between Android components as a Parcelable or stored with Java
 * serialization.
 */
package com.module.base.user.biz.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.alnedex.datasdk.model.entity.news.FlowNewsinfo;

import java.io.Serializable;

public class HistoryNews implements Parcelable, Serializable{

	private static final long serialVersionUID = -5481103445479083708L;
	public boolean isSelect = false;
	public FlowNewsinfo flowNewsinfo;
	public long addTime;
	public String contentId;


	public HistoryNews() {
		
	}
	
	/**
	 * Reads the fields in exactly the order writeToParcel writes them; changing the order on one
	 * side only would shift and corrupt every later field.
	 */
	protected HistoryNews(Parcel in) {
		this.isSelect = in.readByte() != 0;
		this.flowNewsinfo = in.readParcelable(FlowNewsinfo.class.getClassLoader());
		this.addTime = in.readLong();
		this.contentId = in.readString();
	}

	public static final Creator<HistoryNews> CREATOR = new Creator() {
		@Override
		public Object createFromParcel(Parcel source) {
			return readHistoryNews(source);
		}

		@Override
		public Object[] newArray(int size) {
			return newHistoryNewsArray(size);
		}

		public HistoryNews readHistoryNews(Parcel source) {
			return new HistoryNews(source);
		}

		public HistoryNews[] newHistoryNewsArray(int size) {
			return new HistoryNews[size];
		}
	};
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The flag travels as one byte, 1 for selected and 0 otherwise, and the constructor turns
		// any non-zero byte back into true.
		dest.writeByte(isSelect ? (byte) 1 : (byte) 0);
		dest.writeParcelable(this.flowNewsinfo, flags);
		dest.writeLong(this.addTime);
		dest.writeString(this.contentId);
	}

}
