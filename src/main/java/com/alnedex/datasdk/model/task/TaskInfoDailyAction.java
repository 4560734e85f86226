/*
 * Parses an action JSON string into a name and an extra object.
 */
package com.alnedex.datasdk.model.task;

import android.text.TextUtils;

import com.alnedex.core.log.LogFactory;

import org.json.JSONObject;

public class TaskInfoDailyAction {

    public String name;
    public JSONObject extra;

    /**
     * Action Name
     */
    public interface ActionName {
    }

    /**
     * Returns null for null or empty input. Otherwise it always returns an object, with name
     * defaulting to an empty string and extra to an empty JSONObject. On malformed JSON the error
     * is logged and both fields stay null.
     */
    public static TaskInfoDailyAction parse(String json) {

        if (TextUtils.isEmpty(json)) {
            return null;
        }

        TaskInfoDailyAction ret = new TaskInfoDailyAction();

        try {
            JSONObject object = new JSONObject(json);
            ret.name = object.optString("name", "");
            ret.extra = object.optJSONObject("extra");
            if (ret.extra == null) {
                ret.extra = new JSONObject();
            }
        } catch (Exception e) {
            LogFactory.createLog().e(e);
        }

        return ret;
    }
}
