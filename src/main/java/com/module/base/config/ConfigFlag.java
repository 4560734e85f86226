/*
 * Holds the per-flag display data for list items and builds the drawables that show each flag.
 * Parser.parse turns the "switchData" JSON array into flagItems, keyed by flag id, and the object
 * can travel through a Parcel. The static lookups fetch the current instance from
 * ConfigMgr.getInstance(context).getFlag() and keep one drawable cache, keyed by flag id, that
 * every static method reads or writes. getFlagDrawable tints a GradientDrawable resource with the
 * item's colors, while loadFlagDrawable decodes a downloaded file at the screen density. Entries
 * stay until clearDrawableCache runs.
 */
package com.module.base.config;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.TypedValue;

import androidx.core.content.ContextCompat;

import com.alnedex.core.utils.DensityUtils;
import com.alnedex.core.utils.MD5Util;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * <p> 新闻和频道列表等需要的一些信息的标记数据 </p>
 */
public class ConfigFlag implements Parcelable {

	// drawable cache
	private static SparseArray<Drawable> drawableCache;
	/**
	 * Density read from the resource passed to initDensities; 0 means it is not known yet.
	 */
	private static int density;
	/**
	 * The display's densityDpi, captured together with density.
	 */
	private static int screenDensityDpi;

	/**
	 * Fills the two static densities and skips the work once both are non-zero. Any failure while
	 * opening the resource leaves density at 0, and a resource whose TypedValue density is 0 does
	 * the same, so the lookup repeats on every call. The return value is always 0 and the caller
	 * ignores it.
	 */
	private static int initDensities(Resources res, int id) {
		// To load images with different density.
		if (density == 0 || screenDensityDpi == 0) {
			InputStream inputStream = null;
			try {
				TypedValue value = new TypedValue();
				// The stream is opened only so that value receives the resource's density; the
				// finally block closes it.
				inputStream = res.openRawResource(id, value);
				density = value.density;
			} catch (Exception e) {
				// do nothing
			} finally {
				try {
					if (inputStream != null) {
						inputStream.close();
					}
				} catch (IOException io) {
					// close failure is ignored
				}
			}
			// Runs even when opening the resource failed, so screenDensityDpi can be set while
			// density stays 0.
			screenDensityDpi = res.getDisplayMetrics().densityDpi;
		}
		return 0;
	}

	/**
	 * Path is the files dir, then "config", then the MD5 of the URL. ConfigIcon.getIconCachePath
	 * builds the same path, so both resolve one file for one URL.
	 */
	public static String getConfigFilePath(Context context, String url) {
		return context.getFilesDir().getPath() + "/" + "config" + "/" + MD5Util.getMD5(url);
	}

	/**
	 * <p> 新闻在列表页展示的flag图标的标记数据项 </p>
	 */
	public static class FlagItem implements Parcelable {
		public int flagId; // 标记id
		public String type; // 标记的type
		public String imgUrl; // 标记的图片url
		public String text; // 标记的文字

		/**
		 * The three colors are parsed only when type is "text"; for any other type they stay 0.
		 */
		public int textColor; // 字体颜色值
		public int bgColor; // 背景色
		public int borderColor; // 边框颜色值

		public static final Creator<FlagItem> CREATOR = new Creator<FlagItem>() {
			@Override
			public FlagItem createFromParcel(Parcel in) {
				return new FlagItem(in);
			}

			@Override
			public FlagItem[] newArray(int size) {
				return new FlagItem[size];
			}
		};

		public FlagItem() {
		}

		/**
		 * Reads fields in the exact order writeToParcel writes them; changing one side without the
		 * other scrambles the fields.
		 */
		protected FlagItem(Parcel in) {
			flagId = in.readInt();
			type = in.readString();
			imgUrl = in.readString();
			text = in.readString();
			textColor = in.readInt();
			bgColor = in.readInt();
			borderColor = in.readInt();
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeInt(flagId);
			dest.writeString(type);
			dest.writeString(imgUrl);
			dest.writeString(text);
			dest.writeInt(textColor);
			dest.writeInt(bgColor);
			dest.writeInt(borderColor);
		}
	}

	/**
	 * Null when "switchData" is missing or empty; a repeated flag id keeps only the last item
	 * parsed.
	 */
	public SparseArray<FlagItem> flagItems;
	/**
	 * Returns the cached drawable for flagId if there is one, even if it was built from a
	 * different iconRes. Otherwise it loads iconRes, recolors it when it is a GradientDrawable,
	 * and caches it. With no matching FlagItem it returns null and caches nothing, so the next
	 * call looks the flag up again.
	 */
	public static Drawable getFlagDrawable(Context context, int flagId, int iconRes) {
		if (drawableCache == null) {
			drawableCache = new SparseArray<>(8);
		}
		Drawable drawable = drawableCache.get(flagId);
		if (drawable == null) {
			ConfigFlag flag =  ConfigMgr.getInstance(context).getFlag();
			FlagItem flagItem = null;
			if (flag != null && flag.flagItems != null) {
				flagItem = flag.flagItems.get(flagId);
			}
			if (flagItem != null) {
				drawable = ContextCompat.getDrawable(context, iconRes);
				if (drawable instanceof GradientDrawable) {
					// mutate() gives this drawable its own state, so the color change does not
					// spread to other drawables loaded from the same resource.
					drawable = drawable.mutate();
					int bgColor = flagItem.bgColor;
					int borderColor = flagItem.borderColor;

					((GradientDrawable)drawable).setColor(bgColor);
					((GradientDrawable)drawable).setStroke(DensityUtils.dp2px(context, 0.5f), borderColor);
				}

				// A drawable that is not a GradientDrawable is cached without tinting.
				drawableCache.put(flagId, drawable);
			}
		}
		return drawable;
	}

	/**
	 * Decodes the flag image stored at getConfigFilePath(imgUrl). It uses iconRes only to learn a
	 * source density, so the file is scaled the way that resource would be. Items with an empty
	 * imgUrl return null.
	 */
	public static Drawable loadFlagDrawable(Context context, int flagId, int iconRes) {
		if (drawableCache == null) {
			drawableCache = new SparseArray<>(8);
		}
		Drawable drawable = drawableCache.get(flagId);
		if (drawable == null) {
			ConfigFlag flag =  ConfigMgr.getInstance(context).getFlag();
			FlagItem flagItem = null;
			if (flag != null && flag.flagItems != null) {
				flagItem = flag.flagItems.get(flagId);
			}
			if (flagItem != null && !TextUtils.isEmpty(flagItem.imgUrl)) {
				try {
					initDensities(context.getResources(), iconRes);
					BitmapFactory.Options options = null;
					// If either density is unknown, options stays null and the bitmap is decoded
					// at its own pixel size.
					if (density != 0 && screenDensityDpi != 0) {
						options = new BitmapFactory.Options();
						options.inDensity = density;
						options.inTargetDensity = screenDensityDpi;
					}
					// With inDensity 480 and inTargetDensity 320, a 300 px wide file decodes to
					// 200 px (300 × 320 / 480).
					Bitmap bitmap = BitmapFactory.decodeFile(getConfigFilePath(context, flagItem.imgUrl), options);
					// If the file is missing, bitmap is null and an empty BitmapDrawable is still
					// returned. It is not cached, so a later call tries the file again.
					drawable = new BitmapDrawable(context.getResources(), bitmap);

					if (bitmap != null) {
						drawableCache.put(flagId, drawable);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return drawable;
	}

	/**
	 * Seeds or replaces the cache entry for flagId; the getters then return this drawable without
	 * building one.
	 */
	public static void cacheDrawable(int flagId, Drawable drawable) {
		if (drawableCache == null) {
			drawableCache = new SparseArray<>(8);
		}
		drawableCache.put(flagId, drawable);
	}

	/**
	 * Drops the whole cache; the next getter creates a fresh one.
	 */
	public static void clearDrawableCache() {
		if (drawableCache != null) {
			drawableCache.clear();
			drawableCache = null;
		}
	}

	/**
	 * Parse the data json
	 */
	public static final class Parser {
		/**
		 * Returns null only for null input. An invalid color string makes Color.parseColor throw
		 * IllegalArgumentException, and the catch below returns the items parsed before the
		 * failing one.
		 */
		public static ConfigFlag parse(JSONObject out) {
			if (null == out) {
				return null;
			}
			ConfigFlag config = new ConfigFlag();

			try {
				JSONArray dataArray = out.optJSONArray("switchData");
				if (dataArray != null) {
					int len = dataArray.length();
					if (len > 0) {
						config.flagItems = new SparseArray<>(len);
						for (int i = 0; i < len; i++) {
							JSONObject element = dataArray.getJSONObject(i);
							FlagItem switchData = new FlagItem();
							// A missing "flag_id" becomes 0, so items without it overwrite one
							// another under key 0.
							switchData.flagId = element.optInt("flag_id");
							switchData.type = element.optString("type", "");
							switchData.imgUrl = element.optString("img_url", "");
							switchData.text = element.optString("text", "");
							if ("text".equals(switchData.type)) {
								switchData.textColor = Color.parseColor(element.optString("text_color", ""));
								switchData.bgColor = Color.parseColor(element.optString("bg_color", ""));
								switchData.borderColor = Color.parseColor(element.optString("border_color", ""));
							}
							config.flagItems.put(switchData.flagId, switchData);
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


	public static final Creator<ConfigFlag> CREATOR = new Creator<ConfigFlag>() {
		@Override
		public ConfigFlag createFromParcel(Parcel in) {
			return new ConfigFlag(in);
		}

		@Override
		public ConfigFlag[] newArray(int size) {
			return new ConfigFlag[size];
		}
	};

	public ConfigFlag() {
	}

	protected ConfigFlag(Parcel in) {
		// Reads the SparseArray written by writeToParcel, using FlagItem's class loader to restore
		// the items.
		flagItems = in.readSparseArray(FlagItem.class.getClassLoader());
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeSparseArray(flagItems);
	}
}
