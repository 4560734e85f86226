/*
 * Receives ad request outcomes: a BaseRsp on success, HTTP code and body on failure, plus payload
 * parsing.
 */
package com.misadex.malacca.net;

import org.json.JSONObject;

public interface IAdRequestListener {

    void onSuccess(BaseRsp rsp);

    void onFailure(int httpCode, JSONObject json, String strResponse);

    Object parseResponse(JSONObject json);
}
