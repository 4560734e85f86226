/*
 * Implements the ad library's request interface on top of XZNetRequest. get and post follow the
 * same steps and differ only in the XZNetRequest method they call. The caller's listener supplies
 * the data parsing through the BaseRsp and then receives either the success or the failure.
 */
package com.module.base.ad.splash;

import com.misadex.malacca.net.BaseRsp;
import com.misadex.malacca.net.IAdRequestListener;
import com.misadex.malacca.net.IXZADNetRequest;
import com.alnedex.datasdk.network.XZCallback;
import com.alnedex.datasdk.network.XZNetRequest;

import java.util.Map;

import org.json.JSONObject;

/**
 * Bridges the ad library's request interface to XZNetRequest, wrapping the parsed data in a BaseRsp
 * and forwarding success and error callbacks unchanged.
 */
public class XZADNetRequest implements IXZADNetRequest {
    @Override
    public void get(final String urlPath, final Map<String, String> params, final IAdRequestListener listener) {
        XZNetRequest.get(urlPath, params, new XZCallback<BaseRsp>() {
    
            @Override
            public Object parseResponse(JSONObject responseNoHead) {
                BaseRsp rsp = new BaseRsp();
                // With org.json, optInt gives 0 when "code" is missing or not numeric.
                rsp.setCode(responseNoHead.optInt("code"));
                rsp.setJson(responseNoHead);
                // The listener parses the body itself, so the type of the data in BaseRsp depends
                // on the caller.
                rsp.setData(listener.parseResponse(responseNoHead));
                return rsp;
            }
    
            @Override
            public void onResult(BaseRsp rsp) {
                // Receives the BaseRsp built in parseResponse, so its code, JSON and data are
                // already set.
                listener.onSuccess(rsp);
            }
    
            @Override
            public void onError(int code, JSONObject responseNoHead, String msg) {
                // The error code, body and message are passed on unchanged, and no BaseRsp is
                // built for failures.
                listener.onFailure(code, responseNoHead, msg);
            }
    
        });
    }
    
    @Override
    public void post(final String urlPath, final Map<String, String> params, final IAdRequestListener listener) {
        XZNetRequest.post(urlPath, params, new XZCallback<BaseRsp>() {
    
            @Override
            public Object parseResponse(JSONObject responseNoHead) {
                BaseRsp rsp = new BaseRsp();
                // The same construction as in get: the numeric code (0 if absent), the raw body
                // and the listener's parsed data.
                rsp.setCode(responseNoHead.optInt("code"));
                rsp.setJson(responseNoHead);
                rsp.setData(listener.parseResponse(responseNoHead));
                return rsp;
            }
    
            @Override
            public void onResult(BaseRsp rsp) {
                listener.onSuccess(rsp);
            }
    
            @Override
            public void onError(int code, JSONObject responseNoHead, String msg) {
                // As in get, failures go straight to the listener without being wrapped.
                listener.onFailure(code, responseNoHead, msg);
            }
    
        });
    }
}
