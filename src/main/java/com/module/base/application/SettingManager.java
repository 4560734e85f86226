/*
 * Reads and writes user settings through SPUtils, each under its own fixed key, returning a
 * default when nothing is stored. The font size type is stored as an index that getFontSize turns
 * into a size, and the push settings are plain booleans.
 */
package com.module.base.application;

import android.content.Context;

import com.alnedex.core.utils.SPUtils;

public class SettingManager {

	public static void setFontSizeType(Context context, int fontSizeType) {
		SPUtils.put(context, "key_font_size_type_new", fontSizeType);
	}

	public static int getFontSizeType(Context context) {
		return (int) SPUtils.get(context, "key_font_size_type_new", 1);
	}

	/**
	 * Maps the stored index to a size: 0 gives 15, 1 gives 17, 2 gives 19 and 3 gives 21. Any
	 * other index keeps the starting 17, which is also what the default index 1 gives.
	 */
	public static int getFontSize(Context context){
		int fontSize = 17;
		switch (getFontSizeType(context)){
			case 0:
				fontSize = 15;
				break;
			case 1:
				fontSize = 17;
				break;
			case 2:
				fontSize = 19;
				break;
			case 3:
				fontSize = 21;
				break;
		}

		return fontSize;
	}

	public static void setPush(Context context, boolean select) {
		SPUtils.put(context, "key_push", select);
	}

	public static boolean isPush(Context context) {
		return (boolean) SPUtils.get(context, "key_push", true);
	}

	public static void setPushComment(Context context, boolean select) {
		SPUtils.put(context, "key_push_comment", select);
	}

	public static boolean isPushComment(Context context) {
		return (boolean) SPUtils.get(context, "key_push_comment", true);
	}

	public static void setPushOngoing(Context context, boolean select) {
		SPUtils.put(context, "key_push_ongoing", select);
	}

	public static boolean isPushOngoing(Context context) {
		return (boolean) SPUtils.get(context, "key_push_ongoing", false);
	}

	/**
	 * Defaults to true until clearPushOngoingTipsState stores false, and this class has no way to
	 * set it back to true.
	 */
	public static boolean isPushOngoingTipsState(Context context) {
		return (boolean) SPUtils.get(context, "key_push_ongoing_tips_state", true);
	}

	public static void clearPushOngoingTipsState(Context context) {
		SPUtils.put(context, "key_push_ongoing_tips_state", false);
	}
}
