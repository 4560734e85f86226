/*
 * Parses a response into a banner that holds HTML content and a display size. It returns null when
 * the data object is missing, when adType is not "banner", when bannerAd is missing, or when
 * content is empty.
 */
package com.misadex.api.rtb.kika;

import android.text.TextUtils;

import com.misadex.api.ad.IBannerAd;

import org.json.JSONObject;

public class KikaBannerAd implements IBannerAd {

    private String creativeId = null;
    private float price = 0f;
    private int width = 0;
    private int height = 0;
    private String content = null;

    @Override
    public int getWidth() {
        return this.width;
    }

    @Override
    public int getHeight() {
        return this.height;
    }

    @Override
    public String getHtml() {
        return this.content;
    }

    public static IBannerAd fromJson(JSONObject jsonObject) {
        JSONObject data = jsonObject.optJSONObject("data");
        if (data == null) return null;

        // 检查广告类型
        if (!"banner".equals(data.opt("adType"))) return null;

        JSONObject banner = data.optJSONObject("bannerAd");
        if (banner == null) return null;

        // 内容
        String content = banner.optString("content");
        if (TextUtils.isEmpty(content)) return null;

        // 广告基本信息
        KikaBannerAd ad = new KikaBannerAd();
        ad.creativeId = data.optString("creativeId");
        // optDouble returns NaN when price is absent, and the float cast keeps NaN.
        ad.price = (float) data.optDouble("price");

        // 广告显示尺寸信息
        ad.width = data.optInt("width");
        ad.height = data.optInt("height");

        ad.content = content;


        return ad;
    }
}
