/*
 * Sends this module's POST requests. Each public method pairs one URL field from the shared
 * HttpUrlConstants with the matching parameter map from CommonParams, then hands both to
 * sendRequest. sendRequest adds the current uid to the map and passes it to XZNetRequest.post, so
 * every request carries the uid and the caller's callback receives the response.
 */
package com.module.integration.net;

import com.alnedex.datasdk.model.entity.common.CommonParams;
import com.alnedex.datasdk.model.entity.common.HttpUrlConstants;
import com.alnedex.datasdk.network.IRequestCallback;
import com.alnedex.datasdk.network.XZNetRequest;

import java.util.Map;

/**
 * 网络传输接口
 */
public class NetImpl {

    /**
     * Read once when the class loads; every request method takes its URL field from this instance.
     */
    private static HttpUrlConstants urlConstants = HttpUrlConstants.getInstance();

    public static void requestDefault(IRequestCallback callback) {
        sendRequest(urlConstants.userWalletUrl, CommonParams.getInstance().getUserWalletParams(), callback);
    }

    public static void requestAlternate(IRequestCallback callback) {
        sendRequest(urlConstants.userIncomeDetailUrl, CommonParams.getInstance().getUserIncomeDetailParams(), callback);
    }

    public static void requestWithParam(String appId, IRequestCallback callback) {
        sendRequest(urlConstants.taskCenterInfoUrl, CommonParams.getInstance().getTaskCenterInfoParams(appId), callback);
    }

    public static void requestWithParamAlt(String param, IRequestCallback callback) {
        sendRequest(urlConstants.userSignUrl, CommonParams.getInstance().getUserSignParams(param), callback);
    }

    public static void requestCommonData(IRequestCallback callback) {
        sendRequest(urlConstants.userIsNewGoldUrl, CommonParams.getInstance().getUserIsNewGoldParams(), callback);
    }

    private static void sendRequest(String url, Map<String, String> params, IRequestCallback callback) {
        // The uid is added here rather than in each parameter builder, so all five requests get
        // it.
        CommonParams.putParam(params, "uid", CommonParams.getInstance().getUid(), true);
        XZNetRequest.post(url, params, callback);
    }
}
