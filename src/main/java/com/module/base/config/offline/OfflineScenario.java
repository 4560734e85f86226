/*
 * Turns a JSON object of name-to-integer pairs into a list of named scenarios, one per key. For
 * example, {"a":3} yields a scenario "a" with the value 3. Empty or null input returns null, not
 * an empty list. Because the pairs come from a HashMap, the list follows no set order.
 */
package com.module.base.config.offline;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

public class OfflineScenario {
	public String scenarioName;
	public int scenarioValue;

	public static final class Parser {
		public static ArrayList<OfflineScenario> parseScenarios(String scenariosString) {
			if (scenariosString == null || scenariosString.length() == 0) {
				return null;
			}
			ArrayList<OfflineScenario> scenarios = new ArrayList<OfflineScenario>();
			try {
				Gson gson = new Gson();
				Type itemType = new TypeToken<HashMap<String, Integer>>() {}.getType();
				HashMap<String, Integer> itemMap = gson.fromJson(scenariosString, itemType);
				if (itemMap != null) {
					Set<String> keys = itemMap.keySet();
					for (String key : keys) {
						Integer value = itemMap.get(key);
						OfflineScenario scenario = new OfflineScenario();
						scenario.scenarioName = key;
						// A JSON null value unboxes to a NullPointerException here. The catch then
						// returns the scenarios added so far.
						scenario.scenarioValue = value;
						scenarios.add(scenario);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return scenarios;
		}
	}
}
