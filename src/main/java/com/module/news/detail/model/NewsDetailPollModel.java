/*
 * Holds one poll entry and builds it from JSON or from a Parcel. fromJson maps keys prefixed "ab"
 * onto the fields, and listFromJson applies it to each array element. writeToParcel and the Parcel
 * constructor move the same eight fields in one fixed order, with no superclass data.
 */
package com.module.news.detail.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.alnedex.core.log.LogFactory;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewsDetailPollModel implements Parcelable
{
	public int pollId;
	public int pollCode;
	public String name;
	public String description;
	public String language;
	public String productId;
	public int count;
	public String icon;

	public NewsDetailPollModel()
	{
		super();
	}
	/**
	 * Reads in exactly the order writeToParcel writes: two ints, four strings, count, then icon.
	 */
	protected NewsDetailPollModel(Parcel in)
	{
		this.pollId = in.readInt();

		this.pollCode = in.readInt();

		this.name = in.readString();

		this.description = in.readString();

		this.language = in.readString();

		this.productId = in.readString();

		this.count = in.readInt();

		this.icon = in.readString();
	}

	public static final Creator<NewsDetailPollModel> CREATOR = new Creator<NewsDetailPollModel>()
	{
		@Override
		public NewsDetailPollModel createFromParcel(Parcel source)
		{
			return new NewsDetailPollModel(source);
		}

		@Override
		public NewsDetailPollModel[] newArray(int size)
		{
			return new NewsDetailPollModel[size];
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
		dest.writeInt(this.pollId);
		dest.writeInt(this.pollCode);
		dest.writeString(this.name);
		dest.writeString(this.description);
		dest.writeString(this.language);
		dest.writeString(this.productId);
		dest.writeInt(this.count);
		dest.writeString(this.icon);
	}


	public static NewsDetailPollModel fromJson(JSONObject itemJsonObject) {
		NewsDetailPollModel iAtom = new NewsDetailPollModel();
		// Missing keys do not throw: the opt getters give 0 for ints and an empty string for
		// strings.
		iAtom.pollId = itemJsonObject.optInt("abId");
		iAtom.pollCode = itemJsonObject.optInt("abCode");
		iAtom.name = itemJsonObject.optString("abName");
		iAtom.description = itemJsonObject.optString("abDescription");
		iAtom.language = itemJsonObject.optString("abLanguage");
		iAtom.productId = itemJsonObject.optString("abProductId");
		iAtom.count = itemJsonObject.optInt("absCount");
		iAtom.icon = itemJsonObject.optString("abIcon");

		return iAtom;
	}

	public static ArrayList<NewsDetailPollModel> listFromJson(JSONArray jsonArray){
		int length = jsonArray.length();
		// An empty array yields null rather than an empty list, so callers must check for null; a
		// null array throws here, before the try.
		if (length == 0){
			return null;
		}

		ArrayList<NewsDetailPollModel> iAtomList = new ArrayList<NewsDetailPollModel>(length);
		JSONObject item;
		try {
			// If an element is not a JSON object, getJSONObject throws, the loop stops and the
			// list keeps only the earlier items: with 5 elements and a bad third one, 2 are
			// returned.
			for (int i = 0; i < length; i++){
				item = jsonArray.getJSONObject(i);
				iAtomList.add(NewsDetailPollModel.fromJson(item));
			}
		}catch (Exception ex){
			LogFactory.createLog().e(ex);
		}

		return iAtomList;
	}

	@Override
	public String toString()
	{
		// Labels use the JSON key names, not the field names.
		return "\nNewsDetailPollModel = {" +
				"\n  abId = " + this.pollId +
				"\n  abCode = " + this.pollCode +
				"\n  abName = " + this.name +
				"\n  abDescription = " + this.description +
				"\n  abLanguage = " + this.language +
				"\n  abProductId = " + this.productId +
				"\n  absCount = " + this.count +
				"\n  abIcon = " + this.icon +
				"\n}";
	}


}
