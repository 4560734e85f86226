/*
 * Basic user record read from and written to JSON. fromJson reads short keys such as ltk and
 * userid and URL-decodes the picture and name; toJson writes them back under the same keys. Fields
 * whose keys are absent keep their defaults. Gender is neither read nor written, so a user rebuilt
 * from JSON always has -1.
 */
package com.module.base.user.model;

import com.alnedex.core.utils.StringUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <pre>
 * function:用户基础数据结构
 * </pre>
 */
public class User {

	public String headPic; // 用户的头像
	public String userName;
	public String userId;
	public String loginToken; // 登录标识码
	public int thirdLoginType;
	public String phone;
	public int gender = -1;		// 用户性别
	public String extraUrl;

	/**
	 * Returns null for null input, and throws JSONException if thirdLoginType is present but not a
	 * number.
	 */
	public static User fromJson(JSONObject json) throws JSONException {

		if (json == null) {
			return null;
		}
		User user = new User();

		if (json.has("ltk")) {
			user.loginToken = json.getString("ltk");
		}

		if (json.has("headpic")) {
			String headPic = json.getString("headpic");
			if (StringUtils.isNotEmpty(headPic)) {
				try {
					// A value like "a%20b" becomes "a b"; a malformed escape keeps the raw text.
					// Empty values are not stored at all, so the field stays null.
					headPic = URLDecoder.decode(headPic, "utf-8");
				} catch (UnsupportedEncodingException e) {
					// 解码异常，原样保存
				} catch (IllegalArgumentException e) {
					// 解码异常，原样保存
				}
				user.headPic = headPic;
			}
		}
		if (json.has("username")) {
			String userName = json.getString("username");

			if (StringUtils.isNotEmpty(userName)) {

				try {
					userName = URLDecoder.decode(userName, "utf-8");

				} catch (UnsupportedEncodingException e) {
					// 解码异常，原样保存
				} catch (IllegalArgumentException e) {
					// 解码异常，原样保存
				}
				user.userName = userName;
			}
		}
		if (json.has("userid")) {
			user.userId = json.getString("userid");
		}

		if (json.has("xzyjurl")) {
			user.extraUrl = json.getString("xzyjurl");
		}

		if (json.has("phone")) {
			user.phone = json.getString("phone");
		}
		if (json.has("thirdLoginType")) {
			user.thirdLoginType = json.getInt("thirdLoginType");
		}

		return user;
	}


	public String toJson() {
		JSONObject json = new JSONObject();
		try {
			json.put("headpic", this.headPic);
			json.put("username", this.userName);
			json.put("ltk", this.loginToken);
			json.put("userid", this.userId);
			// thirdLoginType is written only when positive and phone only when non-empty; extraUrl
			// is never written. Null fields are left out, because putting null removes the key.
			if (thirdLoginType > 0) {
				json.put("thirdLoginType", thirdLoginType);
			}
			if (!StringUtils.isEmpty(phone)) {
				json.put("phone", phone);
			}

			return json.toString();

		} catch (JSONException e) {
			e.printStackTrace();
		}

		// The empty string is reached only when building the JSON failed.
		return "";
	}

	@Override
	public String toString() {
		return "User [headurl=" + headPic + ", nickName=" + userName + " , thirdLoginType = " + thirdLoginType + ", gender=" + gender +
				", ltk=" + loginToken + "]";
	}
}
