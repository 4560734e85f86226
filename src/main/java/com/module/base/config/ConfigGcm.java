/*
 * Reads the "senderId" string from "configData": null input gives null, a missing configData
 * leaves senderId null, and a missing key gives "".
 */
package com.module.base.config;

import org.json.JSONObject;

public class ConfigGcm {

	public String senderId;

	public static final class Parser {
		public static ConfigGcm parse(JSONObject out) {
			if (null == out) {
				return null;
			}
			ConfigGcm config = new ConfigGcm();

			try {
				JSONObject configData = out.optJSONObject("configData");
				if (null != configData) {
					config.senderId = configData.optString("senderId", "");
				}
			} catch (Exception e) {
				e.printStackTrace();
				return config;
			}
			return config;
		}
	}
}
