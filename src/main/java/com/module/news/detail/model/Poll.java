/*
 * Wraps a list of NewsDetailPollModel entries and parcels it after the BaseObj fields, rebuilding
 * each entry through NewsDetailPollModel.CREATOR.
 */
package com.module.news.detail.model;

import android.os.Parcel;

import com.alnedex.datasdk.model.entity.news.BaseObj;

import java.util.ArrayList;

public class Poll extends BaseObj
{
	public ArrayList<NewsDetailPollModel> mPollModelArr;

	public Poll()
	{
		super();
	}

	protected Poll(Parcel in)
	{
		super(in);

		this.mPollModelArr = in.createTypedArrayList(NewsDetailPollModel.CREATOR);
	}

	public static final Creator<Poll> CREATOR = new Creator<Poll>()
	{
		@Override
		public Poll createFromParcel(Parcel source)
		{
			return new Poll(source);
		}

		@Override
		public Poll[] newArray(int size)
		{
			return new Poll[size];
		}
	};

	@Override
	public int describeContents()
	{
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		super.writeToParcel(dest , flags);

		// Reading mirrors this with createTypedArrayList, so a null list is written and read back
		// as null.
		dest.writeTypedList(mPollModelArr);
	}
}
