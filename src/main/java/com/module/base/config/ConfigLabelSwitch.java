/*
 * Assigns each feed item its label_switch value, using lookup tables that are read from a JSON
 * config. Parser.parse fills two maps from configData. applyLabelSwitch takes the instance
 * ConfigMgr returns and tries the scenario-plus-display key first, then the scenario alone. When
 * neither matches, it falls back to hard-coded values chosen by scenario, and it writes the result
 * straight into the item.
 */
package com.module.base.config;

import android.content.Context;

import com.alnedex.datasdk.model.entity.news.FlowNewsinfo;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

public class ConfigLabelSwitch {

    /**
     * Keyed by scenario, an underscore and displayStr; it is filled only by Parser and stays null
     * when the config lacks that object or it is empty.
     */
    public HashMap<String, Integer> scenarioDisplayTypes;
    /**
     * Keyed by scenario alone; it is consulted only when the combined key finds nothing.
     */
    public HashMap<String, Integer> scenarioTypes;

    /**
     * Resolves label_switch and stores it on the item, and returns early for a null item. Any
     * config match beats every default, and isDaylyContent counts only when the config has no
     * match.
     */
    public static void applyLabelSwitch(Context mContext, FlowNewsinfo flowNewsinfo, boolean isDaylyContent) {
        if (flowNewsinfo == null) {
            return;
        }
        int label_switch = 0;
        boolean switchFound = false;
        final ConfigLabelSwitch labelSwitch = ConfigMgr.getInstance(mContext).getLabelSwitch();
        if (labelSwitch != null) {
            if (labelSwitch.scenarioDisplayTypes != null) {
                // Example: scenario "a" with displayStr "b" looks up "a_b"; a null field is
                // concatenated as the text "null".
                String key = flowNewsinfo.scenario + "_" + flowNewsinfo.displayStr;
                Integer type = labelSwitch.scenarioDisplayTypes.get(key);
                if (type != null) {
                    label_switch = type;
                    switchFound = true;
                }
            }
            if (!switchFound && labelSwitch.scenarioTypes != null) {
                Integer type = labelSwitch.scenarioTypes.get(flowNewsinfo.scenario);
                if (type != null) {
                    label_switch = type;
                    switchFound = true;
                }
            }
        }
        if (!switchFound) {
            // Defaults are checked top to bottom, so isDaylyContent outranks the scenario
            // branches. Comparisons ignore case, and a null scenario never matches, so it reaches
            // the last branch.
            if (isDaylyContent || "0x01010b".equalsIgnoreCase(flowNewsinfo.scenario)) {
                label_switch = 0x3D;
            } else if ("0x010125".equalsIgnoreCase(flowNewsinfo.scenario) || "0x010126".equalsIgnoreCase(flowNewsinfo.scenario)) {
                label_switch = 0x3C;
            } else if ("0x010722".equalsIgnoreCase(flowNewsinfo.scenario)) {
                label_switch = 0x03;
            } else {
                label_switch = 0x23;
            }
        }
        flowNewsinfo.label_switch = label_switch;
    }

    public static final class Parser {

        /**
         * Returns null only for a null argument; otherwise it returns an object whose maps stay
         * null when their JSON objects are missing or empty.
         */
        public static ConfigLabelSwitch parse(JSONObject obj) {
            if (obj == null) {
                return null;
            }
            final ConfigLabelSwitch result = new ConfigLabelSwitch();
            try {
                final JSONObject configObj = obj.optJSONObject("configData");
                if (configObj != null) {
                    final JSONObject sdtObj = configObj.optJSONObject("scenarioDisplayType");
                    if (sdtObj != null && sdtObj.length() > 0) {
                        final Iterator<String> keys = sdtObj.keys();
                        result.scenarioDisplayTypes = new HashMap<String, Integer>(sdtObj.length());
                        while (keys.hasNext()) {
                            final String key = keys.next();
                            // Integer.decode accepts decimal, 0x or # hex, and leading-zero octal,
                            // so "16" and "0x10" both store 16. An unreadable value throws, and
                            // the catch then returns the result holding only the entries already
                            // put.
                            final int value = Integer.decode(sdtObj.getString(key));
                            result.scenarioDisplayTypes.put(key, value);
                        }
                    }
                    final JSONObject stObj = configObj.optJSONObject("scenario");
                    if (stObj != null && stObj.length() > 0) {
                        final Iterator<String> keys = stObj.keys();
                        result.scenarioTypes = new HashMap<String, Integer>(stObj.length());
                        while (keys.hasNext()) {
                            final String key = keys.next();
                            final int value = Integer.decode(stObj.getString(key));
                            result.scenarioTypes.put(key, value);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }
    }
}
