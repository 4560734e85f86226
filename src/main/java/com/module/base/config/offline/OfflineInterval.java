/*
 * Holds one time-of-day span, as hour and minute fields for its start and end, and builds a list
 * of these from a JSON array. Each array element is a string that holds a JSON object. Gson reads
 * that object into a string map, and the "from" and "to" entries, each "H:M", fill the fields. Any
 * exception ends the loop, and the intervals built up to that point are returned.
 */
package com.module.base.config.offline;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

import org.json.JSONArray;

public class OfflineInterval {
	public int fromHour;
	public int fromMinute;
	public int toHour;
	public int toMinute;

	public static final class Parser {
		public static ArrayList<OfflineInterval> parseIntervals(JSONArray array) {
			if (array == null) {
				return null;
			}
			ArrayList<OfflineInterval> intervals = new ArrayList<OfflineInterval>();
			try {
				for (int i = 0; i < array.length(); i++) {
					String intervalString = array.getString(i);
					// A new Gson and TypeToken are built for each element, so every element is
					// parsed on its own.
					Gson gson = new Gson();
					Type intervalType = new TypeToken<HashMap<String, String>>() {}.getType();
					HashMap<String, String> itemMap = gson.fromJson(intervalString, intervalType);
					OfflineInterval interval = new OfflineInterval();
					// If Gson returns null for an element, it adds no interval. An object without
					// "from" or "to" still adds an interval, with those fields left at 0.
					if (itemMap != null) {
						Set<String> keys = itemMap.keySet();
						for (String key : keys) {
							String value = itemMap.get(key);
							// Keys match without regard to case, so "FROM" also counts. For
							// example, "08:30" splits into "08" and "30", which gives fromHour 8
							// and fromMinute 30.
							if (key != null && key.equalsIgnoreCase("from")) {
								// A value with no colon leaves times[1] out of range. The
								// resulting exception ends the whole parse.
								String[] times = value.split(":");
								if (times != null && times[0] != null && !times[0].isEmpty()) {
									interval.fromHour = Integer.valueOf(times[0]);
									interval.fromMinute = Integer.valueOf(times[1]);
								}
								continue;
							}

							if (key != null && key.equalsIgnoreCase("to")) {
								String[] times = value.split(":");
								if (times != null && times[0] != null && !times[0].isEmpty()) {
									interval.toHour = Integer.valueOf(times[0]);
									interval.toMinute = Integer.valueOf(times[1]);
								}
								continue;
							}
						}
						intervals.add(interval);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return intervals;
		}
	}
}
