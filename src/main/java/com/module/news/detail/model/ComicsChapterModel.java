/*
 * Represents one comics chapter with its label, title, read flag and list of image addresses,
 * parcelable after the BaseObj fields. copy and clone both produce their copy through the
 * superclass clone. The Parcel constructor reads fields in exactly the order writeToParcel writes
 * them.
 */
package com.module.news.detail.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.alnedex.datasdk.model.entity.news.BaseObj;

import java.io.Serializable;
import java.util.ArrayList;

public class ComicsChapterModel extends BaseObj implements Parcelable, Serializable, Cloneable {
	public String chapter = "";
	public String title = "";
	public boolean isRead = false;
	public ArrayList<String> images = new ArrayList<>();

	public ComicsChapterModel() {
	}

	public ComicsChapterModel copy() {
		ComicsChapterModel clone = null;
		try {
			// Calls super.clone rather than clone, because clone here delegates back to copy and
			// would recurse; if the superclass throws CloneNotSupportedException, copy returns
			// null.
			clone = (ComicsChapterModel) super.clone();
		} catch (CloneNotSupportedException e) {
			//no access to clone()
		}

		return clone;
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		return copy();
	}

	public static final class Parser {

	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeString(this.chapter);
		dest.writeString(this.title);
		// The flag goes out as one byte, 1 or 0, and any non-zero byte reads back as true.
		dest.writeByte(this.isRead ? (byte) 1 : (byte) 0);
		dest.writeStringList(this.images);
		dest.writeInt(this.item_type);
	}

	protected ComicsChapterModel(Parcel in) {
		super(in);
		this.chapter = in.readString();
		this.title = in.readString();
		this.isRead = in.readByte() != 0;
		this.images = in.createStringArrayList();
		this.item_type = in.readInt();
	}

	public static final Creator<ComicsChapterModel> CREATOR = new Creator<ComicsChapterModel>() {
		@Override
		public ComicsChapterModel createFromParcel(Parcel source) {
			return new ComicsChapterModel(source);
		}

		@Override
		public ComicsChapterModel[] newArray(int size) {
			return new ComicsChapterModel[size];
		}
	};
}
