/*
 * Holds the title, description and optional image data of one push item, and builds a list of
 * these from a JSON array of objects. Images are read from an "image" sub-object. When "img_url"
 * is empty, "surl" takes its place. An exception stops the loop, is logged, and the items parsed
 * so far are returned.
 */
package com.module.base.config.offline;

import com.alnedex.core.log.LogFactory;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class OfflinePushContent {
	public String title;
	public String desc;
	public String imageUrl;
	public String imageFormat;
	public String imageFallbackUrl;
	public int imageWidth = 0;
	public int imageHeight = 0;

	public static final class Parser {
		public static ArrayList<OfflinePushContent> parseContents(JSONArray array) {
			if (array == null) {
				return null;
			}
			ArrayList<OfflinePushContent> contents = new ArrayList<OfflinePushContent>();
			try {
				for (int i = 0; i < array.length(); i++) {
					JSONObject json = array.optJSONObject(i);
					// If an element is not a JSON object, json is null and this call throws. That
					// ends the loop.
					JSONObject imgJson = json.optJSONObject("image");
					OfflinePushContent content = new OfflinePushContent();
					// optString returns an empty string for a missing key, so title and desc are
					// never null here.
					content.title = json.optString("title");
					content.desc = json.optString("desc");
					if (imgJson != null) {
						content.imageUrl = imgJson.optString("img_url");
						content.imageFallbackUrl = imgJson.optString("surl");
						if ((content.imageUrl == null || content.imageUrl.length() == 0) && content.imageFallbackUrl != null && content.imageFallbackUrl.length() > 0) {
							content.imageUrl = content.imageFallbackUrl;
						}

						// Format, width and height are only read when some URL was found.
						// Otherwise the width and height stay 0.
						if (content.imageUrl != null && content.imageUrl.length() > 0) {
							content.imageFormat = imgJson.optString("format");
							content.imageWidth = imgJson.optInt("width");
							content.imageHeight = imgJson.optInt("height");
						}
					}
					contents.add(content);
				}
			} catch (Exception e) {
				LogFactory.createLog().d(e);
			}
			return contents;
		}
	}
}
