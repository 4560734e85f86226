/*
 * Represents one comics work: descriptive strings, subscription flag, reading position, and its
 * chapters as ComicsChapterModel entries. It travels as a Parcel with the BaseObj fields first,
 * then this class's fields. Each chapter is written through its own writeToParcel and rebuilt
 * through ComicsChapterModel.CREATOR. copy and clone work as in ComicsChapterModel and return null
 * when the superclass clone fails.
 */
package com.module.news.detail.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.alnedex.datasdk.model.entity.news.BaseObj;

import java.io.Serializable;
import java.util.ArrayList;

public class ComicsModel extends BaseObj implements Parcelable, Serializable, Cloneable {
	public String contentId = "";
	public String worksName = "";
	public String author = "";
	public String type = "";
	public String follow = "";
	public String img = "";
	public String description = "";
	public String upack = "";
	public String cpack = "";
	public int link_type = 0;
	public Boolean hadSub = false;
	public String readRecord = "";
	public int readChapterItemPostion = 0;
	public int readChapterItemLocation = 0;

	public ArrayList<ComicsChapterModel> chapterModels = new ArrayList<ComicsChapterModel>();

	public ComicsModel() {
	}

	public ComicsModel copy() {
		ComicsModel clone = null;
		try {
			clone = (ComicsModel) super.clone();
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
		dest.writeString(this.contentId);
		dest.writeString(this.worksName);
		dest.writeString(this.author);
		dest.writeString(this.type);
		dest.writeString(this.follow);
		dest.writeString(this.img);
		dest.writeString(this.description);
		dest.writeTypedList(this.chapterModels);
		// cpack is written before upack, the reverse of their declaration order; the constructor
		// reads them in this same swapped order, and changing only one side would exchange the two
		// values.
		dest.writeString(this.cpack);
		dest.writeString(this.upack);
		dest.writeInt(this.link_type);
		// hadSub is a Boolean object, so writeValue keeps a null value, which a plain byte flag
		// could not carry.
		dest.writeValue(this.hadSub);
		dest.writeString(this.readRecord);
		dest.writeInt(this.readChapterItemPostion);
		dest.writeInt(this.readChapterItemLocation);
		dest.writeInt(this.item_type);
	}

	protected ComicsModel(Parcel in) {
		super(in);
		this.contentId = in.readString();
		this.worksName = in.readString();
		this.author = in.readString();
		this.type = in.readString();
		this.follow = in.readString();
		this.img = in.readString();
		this.description = in.readString();
		// A chapter list that was null when written comes back null here, not empty, replacing the
		// field's empty default.
		this.chapterModels = in.createTypedArrayList(ComicsChapterModel.CREATOR);
		this.cpack = in.readString();
		this.upack = in.readString();
		this.link_type = in.readInt();
		this.hadSub = (Boolean) in.readValue(Boolean.class.getClassLoader());
		this.readRecord = in.readString();
		this.readChapterItemPostion = in.readInt();
		this.readChapterItemLocation = in.readInt();
		this.item_type = in.readInt();
	}

	public static final Creator<ComicsModel> CREATOR = new Creator<ComicsModel>() {
		@Override
		public ComicsModel createFromParcel(Parcel source) {
			return new ComicsModel(source);
		}

		@Override
		public ComicsModel[] newArray(int size) {
			return new ComicsModel[size];
		}
	};
}
