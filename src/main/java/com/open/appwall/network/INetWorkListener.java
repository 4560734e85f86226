/*
 * Callback that receives fetched config JSON, or a signal to fall back.
 */
package com.open.appwall.network;

import org.json.JSONObject;

public interface INetWorkListener {

    int saveConfig(JSONObject data);

    void onFallback();
}
