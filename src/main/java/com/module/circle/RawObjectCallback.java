/*
 * A request callback whose parser returns the whole JSON response unchanged, with no field
 * extraction or code check.
 */
package com.module.circle;

import com.alnedex.datasdk.network.IRequestCallback;

import org.json.JSONObject;

final class RawObjectCallback extends IRequestCallback.SimpleRequestCallback {

    @Override
    public Object parseResponse(JSONObject json) {
        return json;
    }

    protected RawObjectCallback() {
        super(null);
    }

}
