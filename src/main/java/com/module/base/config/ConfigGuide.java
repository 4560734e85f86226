/*
 * Parses guide page entries from "configData.data" into a parcelable list of GuideItem. Each entry
 * gets a stable id and an absolute end time. When either is absent, the parser computes it from
 * the current time and writes it back into the source JSON. A forced-offline flag makes parse
 * return null instead of a config. getGuideDir and getGuideFilePath place cached files under
 * files/guide.
 */
package com.module.base.config;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.alnedex.core.utils.MD5Util;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 *  引导页配置信息
 */
public class ConfigGuide implements Parcelable {

	public static class GuideItem implements Parcelable {

		public static int TYPE_ONE = 1;
		public static int TYPE_TWO = 2;

		public String id; // id(作为标识)
		public int guideType; // 引导类型
		/**
		 * The parser leaves startTime at 0; in the shown code only the parcel constructor sets it.
		 */
		public long startTime; // 开始时间
		/**
		 * Absolute epoch milliseconds; see the parser for how it is derived.
		 */
		public long endTime; // 截止时间
		public String imgUrl; // img

		public int linkType; // 链接的类型
		public String link; // 链接
		public String actionNameImp; // 曝光时的actionname
		public String actionNameClick; // 点击时的actionname
		public int isShowTopBar; //是否显示顶部栏
		public int isCheckLtk; //是否验证ltk，默认是0

		public GuideItem() {
		}

		/**
		 * Field order must match writeToParcel exactly.
		 */
		protected GuideItem(Parcel in) {
			id = in.readString();
			guideType = in.readInt();
			startTime = in.readLong();
			endTime = in.readLong();
			imgUrl = in.readString();
			linkType = in.readInt();
			link = in.readString();
			actionNameImp = in.readString();
			actionNameClick = in.readString();
			isShowTopBar = in.readInt();
			isCheckLtk = in.readInt();
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(id);
			dest.writeInt(guideType);
			dest.writeLong(startTime);
			dest.writeLong(endTime);
			dest.writeString(imgUrl);
			dest.writeInt(linkType);
			dest.writeString(link);
			dest.writeString(actionNameImp);
			dest.writeString(actionNameClick);
			dest.writeInt(isShowTopBar);
			dest.writeInt(isCheckLtk);
		}

		@Override
		public int describeContents() {
			return 0;
		}

		public static final Creator<GuideItem> CREATOR = new Creator<GuideItem>() {
			@Override
			public GuideItem createFromParcel(Parcel in) {
				return new GuideItem(in);
			}

			@Override
			public GuideItem[] newArray(int size) {
				return new GuideItem[size];
			}
		};
	}

	public ArrayList<GuideItem> items;

	public ConfigGuide() {
	}

	protected ConfigGuide(Parcel in) {
		// Restores the list written by writeTypedList.
		items = in.createTypedArrayList(GuideItem.CREATOR);
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeTypedList(items);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final class Parser {
		public static ConfigGuide parse(JSONObject out) {
			if (null == out) {
				return null;
			}
			ConfigGuide config = new ConfigGuide();

			try {
				JSONObject configData = out.optJSONObject("configData");
				if (null != configData) {
					// isForcedOffline == 1 returns null, unlike an empty or missing list, which
					// returns a config whose items is null.
					int isForcedOffline = configData.optInt("isForcedOffline", 0);
					if(isForcedOffline == 1)
					{
						return null;
					}

					JSONArray dataArray = configData.optJSONArray("data");
					if (null != dataArray) {
						int len = dataArray.length();
						if (len > 0) {
							config.items = new ArrayList<>(len);
							// One snapshot of the time is shared by every entry, so generated ids
							// and end times are consistent within one parse.
							long currentTime = System.currentTimeMillis();
							for (int i = 0; i < len; i++) {
								// JSON nulls are skipped. A non-object entry makes getJSONObject
								// throw, and the catch returns the items gathered so far.
								if (!dataArray.isNull(i)) {
									JSONObject element = dataArray.getJSONObject(i);
									GuideItem switchData = new GuideItem();
									switchData.guideType = element.optInt("guideType");
									switchData.imgUrl = element.optString("imgUrl");
									switchData.linkType = element.optInt("linkType");
									switchData.link = element.optString("link");
									switchData.actionNameImp = element.optString("actionNameImp");
									switchData.actionNameClick = element.optString("actionNameClick");
									switchData.isShowTopBar = element.optInt("isShowTopBar");
									switchData.isCheckLtk = element.optInt("isCheckLtk");
									// Without an "id", the id becomes currentTime + i; at
									// currentTime 1000 the entry at index 2 gets "1002". Writing
									// it back into element changes the caller's JSON. If that JSON
									// is stored and parsed again, the same id returns instead of a
									// new one.
									if (!element.has("id")) {
										switchData.id = (currentTime + i) + "";
										element.put("id", switchData.id);
									} else {
										switchData.id = element.optString("id");
									}
									// "end_time" is written back for the same reason, so the
									// deadline stays fixed across later parses of the saved JSON.
									if (!element.has("end_time")) {
										// offlineSecondLeft is in seconds. For 3600, the end time
										// is currentTime + 3,600,000 ms. A missing value gives 0,
										// so the end time equals the parse time.
										long offlineSecondLeft = element.optLong("offlineSecondLeft") * 1000;
										switchData.endTime = currentTime + offlineSecondLeft;
										element.put("end_time", switchData.endTime);
									} else {
										switchData.endTime = element.optLong("end_time");
									}

									config.items.add(switchData);
								}

							}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				return config;
			}
			return config;
		}
	}

	public static String getGuideDir(Context context) {
		return context.getFilesDir().getPath() + "/" + "guide";
	}

	public static String getGuideFilePath(Context context, String url) {
		return context.getFilesDir().getPath() + "/" + "guide" + "/" + MD5Util.getMD5(url);
	}

	public static final Creator<ConfigGuide> CREATOR = new Creator<ConfigGuide>() {
		@Override
		public ConfigGuide createFromParcel(Parcel in) {
			return new ConfigGuide(in);
		}

		@Override
		public ConfigGuide[] newArray(int size) {
			return new ConfigGuide[size];
		}
	};
}
