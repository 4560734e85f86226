/*
 * Plain mutable holder for an HTTP response: an int code, an untyped data object and the raw
 * JSONObject. Each is read and set through its own accessor pair, and nothing is validated.
 */
package com.alnedex.datasdk.model.entity.common;

import org.json.JSONObject;

/**
 * 通用返回实体，用于http请求返回的作用
 * 
 */
public final class Result {
	
	private int code;
	
	private Object data;
	
	private JSONObject json;

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public Object getData() {
		return data;
	}

	public void setData(Object data) {
		this.data = data;
	}

	public JSONObject getJson() {
		return json;
	}

	public void setJson(JSONObject json) {
		this.json = json;
	}
	
}
