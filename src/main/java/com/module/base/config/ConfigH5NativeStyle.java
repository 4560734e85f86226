/*
 * Reads the "configData.styleList" array into a list of style descriptors, each with a style name,
 * MD5, download URL and file name. No instance fields are filled other than by Parser.parse.
 */
package com.module.base.config;

import com.alnedex.core.log.LogFactory;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ConfigH5NativeStyle {
	public String style;
	public String md5;
	public String url;
	public String fileName;

	@Override
	public String toString() {
		return "ConfigH5NativeStyle{" +
				"style='" + style + '\'' +
				", md5='" + md5 + '\'' +
				", url='" + url + '\'' +
				", fileName='" + fileName + '\'' +
				'}';
	}

	public static final class Parser {
		/**
		 * Returns null for null input, an empty or missing styleList, or any exception; otherwise
		 * the list holds only the object entries.
		 */
		public static List<ConfigH5NativeStyle> parse(JSONObject out) {
			if (null == out) {
				return null;
			}
			List<ConfigH5NativeStyle> configH5NativeStyles = null;
			try {
				// a missing configData ends in the catch below and is logged
				JSONArray styleListArray = out.optJSONObject("configData").optJSONArray("styleList");
				if (styleListArray!=null&&styleListArray.length()>0) {
					configH5NativeStyles = new ArrayList<>();
					for(int i = 0;i<styleListArray.length();i++){
						// optJSONObject returns null for non-object entries, so they are skipped
						// instead of ending the parse.
						JSONObject optJSONObject = styleListArray.optJSONObject(i);
						if(optJSONObject!=null) {
							ConfigH5NativeStyle configH5NativeStyle = new ConfigH5NativeStyle();
							configH5NativeStyle.style = optJSONObject.optString("style");
							configH5NativeStyle.md5 = optJSONObject.optString("md5");
							configH5NativeStyle.url = optJSONObject.optString("url");
							configH5NativeStyle.fileName = optJSONObject.optString("fileName");

							configH5NativeStyles.add(configH5NativeStyle);
							}
						}

					}


			}catch (Exception e){
				// Only the exception text is logged, and the method then returns whatever list was
				// built before the failure.
				LogFactory.createLog().e(e.toString());
			}
			return configH5NativeStyles;
		}
	}
}
