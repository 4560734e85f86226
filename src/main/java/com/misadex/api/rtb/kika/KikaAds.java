/*
 * Builds, signs and sends banner ad requests, then turns the JSON responses into banner views for
 * the caller's listener. init stores the key and secret once and starts RequestManager.
 * loadBannerAd goes through request: buildParams collects the app and device fields, sign hashes
 * those sorted fields together with the secret, and the finished request goes to RequestManager.
 * The response returns through an anonymous RequesterListenerImp, which parses it with
 * KikaBannerAd.fromJson and wraps the ad in a BannerAdView.
 */
package com.misadex.api.rtb.kika;

import android.content.Context;

import com.misadex.api.BannerView;
import com.misadex.api.ad.AdListener;
import com.misadex.api.ad.BannerAdView;
import com.misadex.api.ad.IBannerAd;
import com.misadex.api.request.RequestManager;
import com.misadex.api.request.Requester;
import com.misadex.api.rtb.RequesterListenerImp;
import com.misadex.api.util.CommonPramsUtils;
import com.alnedex.core.log.LogFactory;
import com.alnedex.core.utils.MD5Util;

import java.net.URLEncoder;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.json.JSONObject;

public class KikaAds {
    private static String TAG = "AdApi-KikaAds";
    private static String VERSION = "1.0.0";


    private static boolean initialized = false;
    private static boolean testMode = false;
    private static String appKey = "";
    private static String secret = "";

    public static void init(Context context, String appKey, String secret) {
        // Only the first call takes effect, because nothing in this class clears the flag. Later
        // calls with other keys are ignored.
        if (!initialized) {
            initialized = true;

            RequestManager.init(context);
            KikaAds.appKey = appKey;
            KikaAds.secret = secret;
        }
    }

    public static boolean isInitialized() {
        return initialized;
    }

    /**
     * Requests a banner ad and delivers it to the listener wrapped in a BannerAdView.
     */
    public static void loadBannerAd(final Context context, String auid, AdListener<BannerView> listener) {
        request("banner", auid, new RequesterListenerImp<BannerView>(listener) {

            @Override
            public void onSuccess(JSONObject jsonObject) {
                if (RequestManager.isDebug()) {
                    LogFactory.createLog().d(TAG + " - loadBannerAd().onSuccess() ");
                }

                // Without a listener the parsed ad would have nowhere to go, so parsing is
                // skipped.
                if (listener != null) {

                    IBannerAd ad = KikaBannerAd.fromJson(jsonObject);
                    if (ad != null) {
                        BannerAdView bannerView = new BannerAdView(context, ad, listener);
                        listener.onAdLoaded(bannerView);
                    } else {
                        // This goes through the inherited onFailed, so an unusable response
                        // reaches the listener the same way a request failure does.
                        onFailed("Ad is null.");
                    }
                }
            }
        });
    }

    private static void request(String adType, String auid, Requester.RequestListener listener) {
        // Only banner requests are sent. Any other type returns without calling the listener, so
        // its caller gets no callback.
        if (!"banner".equals(adType)) return;

        Map<String, Object> params = buildParams(auid);
        // The signature is computed over the finished map before sign is added to it, so the sign
        // field is never part of its own input.
        params.put("sign", sign(params, secret));

        RequestManager.request(new Requester.Builder().setUrl("https://api.adserver.example/v1/ads")
                .setParams(params).setListener(listener).build());
    }

    private static Map<String, Object> buildParams(String auid) {

        //放入TreeMap自动按字母升序排序
        Map<String, Object> params = new TreeMap<>();
        params.put("app_key", appKey);
        params.put("rt", "api");
        params.put("auid", auid);
        // A millisecond timestamp as text, so each request produces a different signature.
        params.put("ts", System.currentTimeMillis() + "");
        params.put("ver", VERSION);

        params.put("app_name", CommonPramsUtils.App.getAppName());
        params.put("app_ver", CommonPramsUtils.App.getAppVersion());
        params.put("app_bundle", CommonPramsUtils.App.getBundleId());

        params.put("os", CommonPramsUtils.Device.getOs());
        params.put("osv", CommonPramsUtils.Device.getOsVersion());
        params.put("ifa", CommonPramsUtils.Device.getAdvertisingId());
        params.put("ip", CommonPramsUtils.Device.getIp());
        params.put("country", CommonPramsUtils.Device.getCountry());
        params.put("ua", CommonPramsUtils.Device.getUserAgent());
        params.put("carrier", CommonPramsUtils.Device.getCarrier());
        params.put("make", CommonPramsUtils.Device.getManufacturer());
        params.put("model", CommonPramsUtils.Device.getModel());
        params.put("network", CommonPramsUtils.Device.getNetworkType());
        params.put("device_type", CommonPramsUtils.Device.getDeviceType());
        params.put("dw", CommonPramsUtils.Device.getScreenWidth());
        params.put("dh", CommonPramsUtils.Device.getScreenHeight());
        params.put("lang", CommonPramsUtils.Device.getLanguage());
        // This is stored as an Integer rather than a String, so the empty-string check in sign
        // never drops it.
        params.put("test", testMode ? 1 : 0);


        return params;
    }


    /**
     * For each entry in the map's ascending key order, appends the key and then the URL-encoded
     * value, skipping null values and empty strings. It then appends the secret and returns the
     * MD5 of the result. Example: {auid="a b", rt="api"} with secret "s" gives the input
     * "auida+brtapis".
     */
    private static String sign(Map<String, Object> params, String secret) {
        StringBuilder signBuilder = new StringBuilder();

        try {
            Set<Map.Entry<String, Object>> set = params.entrySet();
            for (Map.Entry<String, Object> entry : set) {
                Object value = entry.getValue();
                if (value == null) continue;
                // Empty values, such as an advertising ID not yet fetched, add nothing to the
                // signed string.
                if (value instanceof String && ((String) value).length() == 0) continue;

                signBuilder.append(entry.getKey());
                signBuilder.append(URLEncoder.encode(value.toString(), "UTF-8"));
            }

        } catch (Exception e) {
            e.printStackTrace();

        }

        signBuilder.append(secret);

        return MD5Util.getMD5(signBuilder.toString());

    }
}
