/*
 * Callback contract: parse a JSON response, then receive a result or an error.
 */
package com.alnedex.datasdk.network;

import org.json.JSONObject;

public interface XZCallback<T> {

    Object parseResponse(JSONObject response);

    void onError(int code, JSONObject json, String msg);

    void onResult(T t);
}
