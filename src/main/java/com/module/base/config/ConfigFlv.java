/*
 * Parses floating-window settings from a "configData" object: an action type, a floating image
 * URL, a window with image and button text, a link and a maximum click count. Also builds the
 * "guide" folder paths where files are stored, using the MD5 of their URL as the name.
 */
package com.module.base.config;

import android.content.Context;

import com.alnedex.core.utils.MD5Util;

import org.json.JSONObject;

/**
 * (浮窗数据)
 */
public class ConfigFlv {

	public static class WindowObj {
		public String image;
		public String buttonName;

		public static final class Parser {
			/**
			 * Returns null only for null input; missing keys become empty strings.
			 */
			public static WindowObj parse(JSONObject json) {
				if (json == null) {
					return null;
				}
				WindowObj obj = null;
				try {
					obj = new WindowObj();
					obj.image = json.optString("imgUrl");
					obj.buttonName = json.optString("buttonName");
				} catch (Exception e) {
					e.printStackTrace();
				}
				return obj;
			}
		}

		@Override
		public String toString() {
			return "WindowObj{" +
					"image='" + image + '\'' +
					", buttonName='" + buttonName + '\'' +
					'}';
		}
	}

	public static final class Parser {
		public static ConfigFlv parse(JSONObject json) {
			if (json == null) {
				return null;
			}
			ConfigFlv obj = null;
			try {
				obj = new ConfigFlv();
				// getJSONObject throws when "configData" is missing. The catch still returns the
				// non-null obj with default fields, so callers cannot tell that case apart from
				// zero values.
				JSONObject out = json.getJSONObject("configData");
				obj.actionType = out.optInt("actionType");
				obj.suspendImgUrl = out.optString("suspendImgUrl");
				// windows is null when "windows" is absent, because optJSONObject then passes null
				// to the inner parser.
				obj.windows = WindowObj.Parser.parse(out.optJSONObject("windows"));
				obj.link = out.optString("link");
				obj.clickMaxNum = out.optInt("clickMaxNum");
			} catch (Exception e) {
				e.printStackTrace();
			}
			return obj;
		}
	}

	public static String getGuideDir(Context context) {
		return context.getFilesDir().getPath() + "/" + "guide";
	}

	/**
	 * Same path as ConfigGuide.getGuideFilePath, so both classes address the same file for a URL.
	 */
	public static String getGuideFilePath(Context context, String url) {
		return context.getFilesDir().getPath() + "/" + "guide" + "/" + MD5Util.getMD5(url);
	}

	/**
	 * 点击类型
	 */
	public int actionType;
	public String suspendImgUrl;
	public WindowObj windows;
	public String link;
	public int clickMaxNum;
}
