/*
 * Parses quick-entry items from "configData.data" into a parcelable list of GuideTrafficItem. Each
 * item either opens a web URL or carries a ZipModule describing a downloadable package. The parser
 * keeps only items whose link type has the data it needs and drops the rest without error.
 * getTrafficDir names the folder under the app files dir for this feature.
 */
package com.module.base.config;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 *  流量快捷入口配置信息
 */
public class ConfigGuideTraffic implements Parcelable {

	public static class GuideTrafficItem implements Parcelable {

		/**
		 * Link types 1 and 3 need "h5url", type 2 needs a "zip" object, and any other value is
		 * dropped by the parser.
		 */
		public static int TYPE_ONE = 1;
		public static int TYPE_TWO = 2;
		public static int TYPE_THREE = 3;

		public String icon;
		public String title;
		public int linkType; // 链接类型
		public String h5Url;
		public ZipModule zipModule;
		public int isCheckLtk; //是否验证ltk，默认0

		/**
		 * True only for the value 1; any other value, including 2, counts as disabled.
		 */
		public boolean isLtkCheckEnabled(){
			return isCheckLtk == 1 ;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(icon);
			dest.writeString(title);
			dest.writeInt(linkType);
			dest.writeString(h5Url);
			// writeParcelable also records the class, and a null zipModule is allowed; the
			// constructor reads it back with ZipModule's class loader.
			dest.writeParcelable(zipModule, flags);
			dest.writeInt(isCheckLtk);
		}

		public GuideTrafficItem() {
		}

		protected GuideTrafficItem(Parcel in) {
			icon = in.readString();
			title = in.readString();
			linkType = in.readInt();
			h5Url = in.readString();
			zipModule = in.readParcelable(ZipModule.class.getClassLoader());
			isCheckLtk = in.readInt();
		}

		@Override
		public int describeContents() {
			return 0;
		}

		public static final Creator<GuideTrafficItem> CREATOR = new Creator<GuideTrafficItem>() {
			@Override
			public GuideTrafficItem createFromParcel(Parcel in) {
				return new GuideTrafficItem(in);
			}

			@Override
			public GuideTrafficItem[] newArray(int size) {
				return new GuideTrafficItem[size];
			}
		};
	}

	public static class ZipModule implements Parcelable {
		public String style;
		public String fileName;
		public String md5;
		public String url;

		public ZipModule() {
		}

		protected ZipModule(Parcel in) {
			style = in.readString();
			fileName = in.readString();
			md5 = in.readString();
			url = in.readString();
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(style);
			dest.writeString(fileName);
			dest.writeString(md5);
			dest.writeString(url);
		}

		@Override
		public int describeContents() {
			return 0;
		}

		public static final Creator<ZipModule> CREATOR = new Creator<ZipModule>() {
			@Override
			public ZipModule createFromParcel(Parcel in) {
				return new ZipModule(in);
			}

			@Override
			public ZipModule[] newArray(int size) {
				return new ZipModule[size];
			}
		};
	}

	public ArrayList<GuideTrafficItem> items;

	public ConfigGuideTraffic() {
	}

	protected ConfigGuideTraffic(Parcel in) {
		items = in.createTypedArrayList(GuideTrafficItem.CREATOR);
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The matching constructor rebuilds the list with GuideTrafficItem.CREATOR, so both must
		// stay in step.
		dest.writeTypedList(items);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final class Parser {
		public static ConfigGuideTraffic parse(JSONObject out) {
			if (null == out) {
				return null;
			}
			ConfigGuideTraffic config = new ConfigGuideTraffic();

			try {
				JSONObject configData = out.optJSONObject("configData");
				if (null != configData) {
					JSONArray dataArray = configData.optJSONArray("data");
					// A missing "data" array is treated as length 0, which leaves items null.
					int len = dataArray != null ? dataArray.length() : 0;
					if (len > 0) {
						config.items = new ArrayList<>(len);
						for (int i = 0; i < len; i++) {
							// A non-object entry throws here, and the catch returns the items
							// collected before it.
							JSONObject element = dataArray.getJSONObject(i);
							GuideTrafficItem switchData = new GuideTrafficItem();
							switchData.icon = element.optString("icon");
							switchData.title = element.optString("title");
							switchData.linkType = element.optInt("linkType");
							switchData.isCheckLtk = element.optInt("isCheckLtk");
							// Type 1 or 3 with an empty "h5url", type 2 without a "zip" object,
							// and unknown types all skip this entry through continue. For example,
							// {"linkType":2} with no zip is dropped, while
							// {"linkType":1,"h5url":"…"} is kept.
							if(switchData.linkType == GuideTrafficItem.TYPE_ONE ||
									switchData.linkType == GuideTrafficItem.TYPE_THREE) {
								switchData.h5Url = element.optString("h5url");
								if(TextUtils.isEmpty(switchData.h5Url)) {
									continue;
								}
							} else if(switchData.linkType == GuideTrafficItem.TYPE_TWO) {
								JSONObject zip = element.optJSONObject("zip");
								if(zip == null) {
									continue;
								}
								ZipModule zipModule = new ZipModule();
								zipModule.style = zip.optString("style");
								zipModule.fileName = zip.optString("fileName");
								zipModule.md5 = zip.optString("md5");
								zipModule.url = zip.optString("url");
								// For type 2 items h5Url stays null, and for types 1 and 3
								// zipModule stays null; readers should check linkType first.
								switchData.zipModule = zipModule;
							} else {
								// unsupported link type
								continue;
							}
							// Items stay in JSON order, minus the skipped ones, so the list may be
							// shorter than the array.
							config.items.add(switchData);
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

	public static String getTrafficDir(Context context) {
		// Unlike the guide paths, this one ends with a separator, so callers append a file name
		// directly.
		return context.getFilesDir() + File.separator + "guide_traffic" +  File.separator;
	}

	public static final Creator<ConfigGuideTraffic> CREATOR = new Creator<ConfigGuideTraffic>() {
		@Override
		public ConfigGuideTraffic createFromParcel(Parcel in) {
			return new ConfigGuideTraffic(in);
		}

		@Override
		public ConfigGuideTraffic[] newArray(int size) {
			return new ConfigGuideTraffic[size];
		}
	};
}
