package com.misadex.malacca;

import android.content.Context;
import android.text.TextUtils;

import com.alnedex.core.config.AppConfig;
import com.alnedex.core.log.LogFactory;
import com.misadex.malacca.Ad.AdParm;
import com.misadex.malacca.net.BaseRsp;
import com.misadex.malacca.net.IAdRequestListener;
import com.misadex.malacca.net.IXZADNetRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Requests ads from the Malacca ad server (AppConfig.AD_MALACCA_HOST, or AD_OFFLINE_MALACCA_HOST for
 * offline fills) through the bridge given to XZADSDKManager, and pings tracking urls.
 */
public class XZADRequest {
    private static XZADRequest instance;

    private XZADRequest() {
    }

    public static synchronized XZADRequest getInstance(Context context) {
        if (instance == null) {
            instance = new XZADRequest();
        }
        if (XZADSDKManager.appContext == null && context != null) {
            XZADSDKManager.appContext = context.getApplicationContext();
        }
        return instance;
    }

    public void requestAd(Context context, AdParm adParm, IAdRequestListener listener) {
        IXZADNetRequest net = XZADSDKManager.getNetRequest();
        String url = adParm.enabled ? AppConfig.AD_OFFLINE_MALACCA_HOST : AppConfig.AD_MALACCA_HOST;
        if (net == null || TextUtils.isEmpty(url)) {
            LogFactory.createLog().i("XZADRequest - requestAd() no ad server set");
            listener.onFailure(-1, null, "no fill");
            return;
        }
        Map<String, String> params = new HashMap<>();
        putParam(params, "posId", adParm.posId);
        putParam(params, "position", adParm.position);
        putParam(params, "channel", adParm.channel);
        putParam(params, "adType", adParm.adType);
        putParam(params, "width", adParm.width);
        putParam(params, "height", adParm.height);
        putParam(params, "sizeType", adParm.sizeType);
        putParam(params, "scene", adParm.scene);
        putParam(params, "tag", adParm.tag);
        params.put("enabled", String.valueOf(adParm.enabled));
        net.post(url, params, listener);
    }

    /**
     * Sends a tracking GET; the answer is not used.
     */
    public void pingUrl(final String url) {
        IXZADNetRequest net = XZADSDKManager.getNetRequest();
        if (net == null || TextUtils.isEmpty(url)) {
            return;
        }
        net.get(url, new HashMap<String, String>(), new IAdRequestListener() {
            @Override
            public void onSuccess(BaseRsp rsp) {
                LogFactory.createLog().i("XZADRequest - ping done " + url);
            }

            @Override
            public void onFailure(int httpCode, JSONObject json, String strResponse) {
                LogFactory.createLog().i("XZADRequest - ping failed " + url + " " + strResponse);
            }

            @Override
            public Object parseResponse(JSONObject json) {
                return json;
            }
        });
    }

    private static void putParam(Map<String, String> params, String key, String value) {
        if (value != null) {
            params.put(key, value);
        }
    }
}
