/*
 * Parses a JSON reply into its postId string, or null unless the reply's code is 200.
 */
package com.module.circle;

import androidx.annotation.NonNull;

import com.alnedex.datasdk.network.IRequestCallback;

import org.json.JSONObject;

final class PostIdCallback extends IRequestCallback.SimpleRequestCallback<String> {

    @Override
    public Object parseResponse(@NonNull JSONObject json) {
        return parsePostId(json);
    }

    public String parsePostId(@NonNull JSONObject json) {
        // A missing code reads as 0 through optInt, so such a reply also returns null.
        if (json == null || json.optInt("code") != 200) {
            return null;
        }

        return json.optString("postId");
    }

    protected PostIdCallback() {
        super(null);
    }
}
