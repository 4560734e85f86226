package com.module.news.detail.presenter;

import com.alnedex.datasdk.model.entity.common.Result;
import com.alnedex.datasdk.network.IRequestCallback;

import org.json.JSONObject;

/**
 * Fire-and-forget callback; both the result and any error are ignored.
 */
class CommDialogPresenter$5 implements IRequestCallback{

    @Override
    public void onResult(Result result) {

    }

    @Override
    public void onError(int i, JSONObject jsonObject, String s) {

    }

    @Override
    public Object parseResponse(JSONObject jsonObject) {
        return jsonObject;
    }
}
