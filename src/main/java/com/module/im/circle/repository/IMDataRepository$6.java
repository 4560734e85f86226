package com.module.im.circle.repository;

import com.alnedex.datasdk.network.IRequestCallback;

import org.json.JSONObject;

class IMDataRepository$6 extends IRequestCallback.SimpleRequestCallback<Boolean>{

    @Override
    public Object parseResponse(JSONObject object) {
        if(object != null && object.optInt("code") == 200){
            return true;
        }
        return null;
    }

    protected IMDataRepository$6() {
        super(null);
    }
}
