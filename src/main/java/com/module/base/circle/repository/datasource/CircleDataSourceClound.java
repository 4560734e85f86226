/*
 * Network-backed circle source. `loadHotCircles` runs the request, the anonymous callback parses
 * the JSON response into a list and caches it in `circles`, then the outcome is forwarded to the
 * caller's callback. `getCircles` and `clear` read and reset that cache.
 */
package com.module.base.circle.repository.datasource;

import com.alnedex.datasdk.XZDataAgent;
import com.alnedex.datasdk.model.entity.common.OnDataLoadCallBack;
import com.alnedex.datasdk.model.entity.common.Result;
import com.alnedex.datasdk.network.IRequestCallback;
import com.module.base.circle.model.CirCircleModel;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CircleDataSourceClound implements CircleDataSource {

    /**
     * Cached result of the last successful parse; null before any load and after `clear`.
     */
    private List<CirCircleModel> circles;

    @Override
    public void loadCircles(int channelId, final OnDataLoadCallBack callBack) {
        XZDataAgent.loadHotCircles(channelId, new IRequestCallback() {
            @Override
            public Object parseResponse(JSONObject jsonObject) {
                // org.json's `optString` returns an empty string rather than null for a missing
                // key, so any non-null response takes this branch, and a missing array reaches
                // `parse` as null.
                if (jsonObject != null && jsonObject.optString("data") != null) {
                    JSONArray data = jsonObject.optJSONArray("data");
                    // Falls back to the device clock in milliseconds when the response has no
                    // `server_time`.
                    long server_time = jsonObject.optLong("server_time", System.currentTimeMillis());
                    circles = CirCircleModel.parse(data, server_time);
                    return circles;
                }
                return null;
            }

            @Override
            public void onResult(Result result) {
                // The caller's callback may be null; in that case the result is ignored and only
                // the cache is updated.
                if (callBack != null){
                    callBack.onSuccess(result.getData());
                }
            }

            @Override
            public void onError(int i, JSONObject jsonObject, String s) {
                if (callBack != null){
                    callBack.onError(i, jsonObject, s);
                }
            }
        });
    }

    @Override
    public List<CirCircleModel> getCircles() {
        return circles;
    }

    @Override
    public void clear() {
        circles = null;
    }
}
