/*
 * Carries one photo's place within a chapter (chapter labels, photo total, photo index and image
 * address) and moves it through an Android Parcel. Writing and reading both handle the BaseObj
 * fields first, then this class's fields, then item_type, so the two sides must keep the same
 * sequence.
 */
package com.module.news.detail.model;

import android.os.Parcel;

import com.alnedex.datasdk.model.entity.news.BaseObj;

import java.io.Serializable;

public class ChapterPhotoDetailModel extends BaseObj implements Serializable,Cloneable
{
	public String chapter;
	public int chapterNum;
	public String chapterName;
	public int chapterPhotoTotalNum;
	public int chapterPhotoIndex;
	public String photoUrlString;

	/**
	 * Sets every string to empty and every number to zero, so no field is null on a fresh
	 * instance.
	 */
	public ChapterPhotoDetailModel()
	{
		super();
		chapterNum =0;
		chapter = "";
		chapterName = "";
		chapterPhotoTotalNum = 0;
		chapterPhotoIndex = 0;
		photoUrlString = "";
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		super.writeToParcel(dest,flags);

		dest.writeString(chapter);
		dest.writeInt(chapterNum);
		dest.writeString(chapterName);
		dest.writeInt(chapterPhotoTotalNum);
		dest.writeInt(chapterPhotoIndex);
		dest.writeString(photoUrlString);

		// item_type is written last here and read last in the Parcel constructor; a new field must
		// be inserted at the same position on both sides or every later value shifts.
		dest.writeInt(this.item_type);
	}

	protected ChapterPhotoDetailModel(Parcel in)
	{
		super(in);

		this.chapter = in.readString();
		this.chapterNum = in.readInt();
		this.chapterName = in.readString();
		this.chapterPhotoTotalNum = in.readInt();
		this.chapterPhotoIndex = in.readInt();
		this.photoUrlString = in.readString();


		this.item_type = in.readInt();
	}

	public static final Creator<ChapterPhotoDetailModel> CREATOR = new Creator<ChapterPhotoDetailModel>()
	{
		@Override
		public ChapterPhotoDetailModel createFromParcel(Parcel source)
		{
			return new ChapterPhotoDetailModel(source);
		}

		@Override
		public ChapterPhotoDetailModel[] newArray(int size)
		{
			return new ChapterPhotoDetailModel[size];
		}
	};
}
