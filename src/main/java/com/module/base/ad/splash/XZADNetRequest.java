package com.module.base.ad.splash;

import com.misadex.malacca.net.BaseRsp;
import com.misadex.malacca.net.IAdRequestListener;
import com.misadex.malacca.net.IXZADNetRequest;
import com.alnedex.datasdk.network.XZCallback;
import com.alnedex.datasdk.network.XZNetRequest;

import java.util.Map;

import org.json.JSONObject;

/**
 * Bridges the ad library's request interface to XZNetRequest, forwarding parse, success and error
 * callbacks unchanged.
 */
public class XZADNetRequest implements IXZADNetRequest {
    @Override
    public void get(final String urlPath, final Map<String, String> params, final IAdRequestListener listener) {
        XZNetRequest.post(urlPath, params, new XZCallback<BaseRsp>() {
    
            @Override
            public Object parseResponse(JSONObject responseNoHead) {
                return listener.parseResponse(responseNoHead);
            }
    
            @Override
            public void onResult(BaseRsp rsp) {
                listener.onSuccess(rsp);
            }
    
            @Override
            public void onError(int code, JSONObject responseNoHead, String msg) {
                listener.onFailure(code, responseNoHead, msg);
            }
    
        });
    }
    
    @Override
    public void post(final String urlPath, final Map<String, String> params, final IAdRequestListener listener) {
        XZNetRequest.get(urlPath, params, new XZCallback<BaseRsp>() {
    
            @Override
            public Object parseResponse(JSONObject responseNoHead) {
                return listener.parseResponse(responseNoHead);
            }
    
            @Override
            public void onResult(BaseRsp rsp) {
                listener.onSuccess(rsp);
            }
    
            @Override
            public void onError(int code, JSONObject responseNoHead, String msg) {
                listener.onFailure(code, responseNoHead, msg);
            }
    
        });
    }
}
