/*
 * Request callback for a post-list call: parseResponse turns the JSON into a CirPostListModel and,
 * as a side effect, stores its upack value in the shared CommonParams. onResult and onError then
 * forward the parsed model or the error message to the ICircleResponseCallback held in the
 * callback field.
 */
package com.module.base.circle.util;

import android.text.TextUtils;

import com.alnedex.datasdk.model.entity.common.CommonParams;
import com.alnedex.datasdk.model.entity.common.Result;
import com.alnedex.datasdk.network.IRequestCallback;
import com.module.base.circle.model.CirPostListModel;
import com.module.base.circle.model.ICircleResponseCallback;

import org.json.JSONObject;

final class CirPostListCallback implements IRequestCallback {
    /**
     * Package-private and set by code in this package; while null, results and errors are dropped
     * without notice.
     */
    ICircleResponseCallback callback;


    @Override
    public Object parseResponse(JSONObject json) {
        CirPostListModel data = CirPostListModel.parse(json);
        // Only a non-empty upack overwrites the global value, so a response without one keeps the
        // previous value.
        if(data!=null && !TextUtils.isEmpty(data.getUpack())) {
            CommonParams.getInstance().setUpack(data.getUpack());
        }
        return data;
    }

    @Override
    public void onResult(Result result) {
        if(callback == null) {
            return;
        }

        // The cast relies on result data being the object that parseResponse returned, which may
        // be null when parsing failed.
        CirPostListModel models = (CirPostListModel) result.getData();
        callback.onSuccess(models);
    }

    @Override
    public void onError(int code, JSONObject json, String message) {
        if(callback == null) {
            return;
        }
        // The error code and JSON body are not passed on; only the message reaches the callback.
        callback.onFailure(message);
    }

}
