/*
 * Describes, per ad source, whether an animation is switched on, its duration and delay, and the
 * positions it applies to. Parser turns the "configData.adAnimationList" JSON array into a list of
 * these objects. containsPosition then checks a position string against the position array of one
 * parsed entry.
 */
package com.module.base.config;

import android.text.TextUtils;

import com.alnedex.core.log.LogFactory;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ConfigAdAnimation {
    public String adSource;
    public boolean enabled;
    public long duration;
    public long delay;

    public String[] position;

    /**
     * Returns true only when config, its position array and the given string are all present and
     * the string equals one array element exactly. For example, with positions {"a","b"}, "b"
     * gives true and "B" gives false.
     */
    public static boolean containsPosition(String positon, ConfigAdAnimation config){
        if(config == null || TextUtils.isEmpty(positon) || config.position == null){
            return false;
        }

        for(int i = 0; i < config.position.length; ++i){
            if(positon.equals(config.position[i]))
                return true;
        }

        return false;
    }

    public static final class Parser{

        /**
         * Returns null when rootJson is null, when the array is absent or empty, or when an
         * exception is thrown before the list is created. Otherwise it returns a list with one
         * entry for each array element that is a JSON object.
         */
        public static List<ConfigAdAnimation> parse(JSONObject rootJson){
            if(rootJson == null){
                return null;
            }

            List<ConfigAdAnimation> result = null;

            try {
                JSONObject configDataJson = rootJson.optJSONObject("configData");
                JSONArray adAnimationJson = configDataJson.optJSONArray("adAnimationList");
                if(adAnimationJson != null && adAnimationJson.length() > 0){
                    result = new ArrayList<>();
                    for(int i = 0; i < adAnimationJson.length(); ++i){
                        JSONObject itemJson = adAnimationJson.optJSONObject(i);
                        // Elements that are not JSON objects are skipped rather than stopping the
                        // loop.
                        if(itemJson == null)
                            continue;

                        ConfigAdAnimation item = new ConfigAdAnimation();
                        item.adSource = itemJson.optString("adSource");
                        // Only the integer 1 counts as on; a missing "switch" key reads as 0 and
                        // leaves the animation off.
                        item.enabled = itemJson.optInt("switch") == 1;
                        item.duration = itemJson.optLong("duration");
                        item.delay = itemJson.optLong("delay");

                        JSONArray posJson = itemJson.optJSONArray("position");
                        // With a missing or empty "position" array the field stays null, so
                        // containsPosition returns false for every position on this entry.
                        if(posJson != null && posJson.length() > 0){
                            item.position = new String[posJson.length()];
                            for(int j = 0; j < posJson.length(); ++j){
                                item.position[j] = posJson.getString(j);
                            }
                        }

                        result.add(item);
                    }
                }
            } catch (Exception e) {
                // The exception is only logged; the list built up to that point, which may be
                // partial, is still returned.
                LogFactory.createLog().e(e.toString());
            }

            return result;
        }
    }
}
