/*
 * Turns one feed response into a list of news entries for a given scenario. parse reads reset,
 * count and last_collect_id, then sends each element of "data" through FlowNewsinfo.Parser.parse.
 * It keeps only the entries whose checkValid(true) passes; that call also reports invalid ones.
 * Each kept entry gets the response-level server_time and the caller's scenario. A Parcel round
 * trip carries only newsBlocks, so reset, count and lastCollectId come back as false, 0 and "".
 */
package com.alnedex.datasdk.model.entity.news;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FlowNews implements Parcelable, Serializable {
	public static final long serialVersionUID = -3398600581972195612L;
    public static final Creator<FlowNews> CREATOR = new Creator<FlowNews>() {
        @Override
        public FlowNews createFromParcel(Parcel source) {
            return new FlowNews(source);
        }

        @Override
        public FlowNews[] newArray(int size) {
            return new FlowNews[size];
        }
    };
	public ArrayList<FlowNewsinfo> newsBlocks;
	public boolean reset;
	public int count;
	public String lastCollectId = "";
	
	/**
	 * Starts with an empty list so newsBlocks is non-null even when "data" is missing or empty.
	 */
	private FlowNews() {
		this.newsBlocks = new ArrayList<>();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
        dest.writeList(this.newsBlocks);
	}

    public FlowNews(Parcel in) {
        // Counterpart of writeList above; the entries are rebuilt with FlowNewsinfo's class
        // loader.
        this.newsBlocks = in.readArrayList(FlowNewsinfo.class.getClassLoader());
    }

	public static FlowNews parse(JSONObject jsonObj, String scenario) {
		FlowNews r = new FlowNews();
		long server_time = jsonObj.optLong("server_time");
		r.reset = "1".equals(jsonObj.optString("reset"));
		r.count = jsonObj.optInt("count");

		r.lastCollectId = jsonObj.optString("last_collect_id");
		JSONArray newsRawArray = jsonObj.optJSONArray("data");
		// A missing or empty "data" array keeps the empty list from the private constructor.
		if (newsRawArray != null && newsRawArray.length() > 0) {
			int n = newsRawArray.length();
			r.newsBlocks = new ArrayList<>(n);
			for (int i = 0; i < n; i++) {
				JSONObject newsinfoRAW = newsRawArray.optJSONObject(i);
				FlowNewsinfo newsinfo = FlowNewsinfo.Parser.parse(newsinfoRAW);
				if (newsinfo!=null&&newsinfo.checkValid(true)) {
					// Overwrites any server_time the entry parsed from its own JSON. If the
					// response has server_time 1000 and an item has 500, the kept entry ends with
					// 1000.
					newsinfo.server_time = server_time;
					newsinfo.scenario = scenario;
					r.newsBlocks.add(newsinfo);
				}
			}
		}
		return r;
	}
}
