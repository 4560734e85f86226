/*
 * Wraps the Kika banner SDK behind the AlnedexNativeAd interface. load hands this loader to the
 * callback through onLoaderReady and then, for ad type 2 only, asks KikaAds for a banner. The SDK
 * listener fills the one cached AdModel and delivers it to the callback as a list, which is empty
 * when no view came back. showAd and the load path share the scenario field, which fillAdModel
 * copies into the model. Static helpers decide which placeholder and type pairs are accepted and
 * initialize the SDK once.
 */
package com.misadex.ad.KikaAd;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.misadex.AdModel;
import com.misadex.ad.AlnedexAdCallback;
import com.misadex.ad.AlnedexFullScreenAdListener;
import com.misadex.ad.AlnedexNativeAd;
import com.misadex.api.BannerView;
import com.misadex.api.ad.AdListener;
import com.misadex.api.rtb.kika.KikaAds;
import com.misadex.setting.AdProvider;
import com.misadex.setting.AdSetting;
import com.alnedex.core.log.LogFactory;

import java.util.ArrayList;
import java.util.Map;

/**
 * 内部处理加载，展示，点击
 */
public class KikaAd implements AlnedexNativeAd {
    private String adPlaceHolder;
    private String unitId;
    private int adType ;
    /**
     * Created once in the constructor with the provider TTL; each successful banner load refills
     * and reuses this same instance, so a model handed out earlier changes on the next load.
     */
    private AdModel adModel;  //缓存model
    private AlnedexAdCallback callback;
    private BannerView bannerView = null;
    private OnAdClickListener clickListener;
    private String scenario;
    private String widthRatioHeight;
    public KikaAd(Context context, AdProvider ad, String adPlaceHolder) {
        this.adPlaceHolder = adPlaceHolder;
        unitId = ad.unitId;
        adType = ad.type;
        // The TTL is looked up in AdSetting for this placeholder under the provider key "Kika".
        adModel = new AdModel(AdSetting.getInstance().getProviderTtl(adPlaceHolder, "Kika"));
        this.widthRatioHeight = ad.widthRatioHeight;

    }

    @Override
    public void load(Context context, int nativeStyle, AlnedexAdCallback callback) {
        this.callback = callback;
        if (callback != null) {
            callback.onLoaderReady(this);
        }

        // Only type 2 (banner) starts a request; any other type reports an error at once, after
        // onLoaderReady has already gone out. Example: adType 1 yields "loadAd() - Not support
        // adType1".
        switch (adType) {
            case 2:
                loadBanner(context, unitId);
                break;
            default:
                if (this.callback != null) {
                    callback.onAdError("loadAd() - Not support adType" + adType, adPlaceHolder);
                }
        }
    }

    @Override
    public void showAd(AdModel adModel, String scenario) {
        if (callback != null && adModel != null) {
            // A null or empty scenario keeps the one stored earlier, so a later show without a
            // scenario reuses the last non-empty value.
            if (!TextUtils.isEmpty(scenario)) {
                this.scenario = scenario;
            }
            adModel.scenario = this.scenario;
            callback.onAdClicked(adModel);
        }
    }

    @Override
    public void setOnAdClickListener(OnAdClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void setFullScreenAdListener(AlnedexFullScreenAdListener fullScreenAdListener) {

    }

    @Override
    public void release() {

    }
    @Override
    public boolean isLoaded() {
        return true;
    }
    @Override
    public void start() {
        if (bannerView != null) {
            bannerView.destroy();
        }
    }

    @Override
    public View renderAdView(AdModel model, String adTempName, String adPlaceHolder, String adUnitid, View adContainer, Map<AdAssetType, View> assets) {
        return adContainer;
    }

    @Override
    public void registerAdView(AdModel AdModel, View adContainer) {

    }

    /**
     * 广告位是否支持
     *
     * @param adPlaceholder 广告位
     * @param adType        广告类型
     */
    public static boolean isSupportedAdType(String adPlaceholder, int adType) {
        // Placeholder "25", ad type 5 and placeholder "22" are rejected first; after that only
        // type 2 with a listed placeholder passes. Example: ("12", 2) is true, ("12", 1) and ("9",
        // 2) are false.
        if ("25".equalsIgnoreCase(adPlaceholder) || 5 == adType) {
            return false;
        }
        if ("22".equalsIgnoreCase(adPlaceholder)) {
            return false;
        }

        if (2 == adType) {

            // With adType 2 the placeholder must not be null, because a switch on a null String
            // throws NullPointerException.
            switch (adPlaceholder) {

                case "2":
                case "3":
                case "8":
                case "12":
                case "13":
                case "14":
                case "17":
                case "20":
                case "21":
                case "24":
                    return true;
                default:
                    break;
            }
        }
        return false;
    }

    public static void initIfNeeded(Context context, String appKey, String appSecret) {
        // Guarded so that repeated calls initialize the SDK only on the first call; later keys are
        // ignored.
        if (!KikaAds.isInitialized()) {
            KikaAds.init(context, appKey, appSecret);
        }
    }

    public static boolean isKikaInitialized() {
        return KikaAds.isInitialized();
    }

    /**
     * This writes into the shared cached model. The scenario is whatever showAd stored last, and
     * is null before the first show.
     */
    private void fillAdModel() {
        adModel.adPlaceHolder = adPlaceHolder;
        adModel.adUnitid = unitId;
        adModel.adSource = "Kika";
        adModel.adOriginSource = adModel.adSource;
        adModel.serverTime = System.currentTimeMillis();
        adModel.scenario = scenario;
    }

    private void loadBanner(Context context, String unitid) {

        KikaAds.loadBannerAd(context, unitid, new AdListener<BannerView>() {
            @Override
            public void onAdLoaded(BannerView loadedView) {
                // Stored even when the SDK passes null, replacing any earlier banner view.
                bannerView = loadedView;
                ArrayList<AdModel> adModelList = new ArrayList<>();
                // A null view does not raise an error; the callback receives an empty list
                // instead.
                if (loadedView != null) {
                    fillAdModel();
                    adModel.adType = 2;
                    adModel.adWidthRatioHeigh = widthRatioHeight;
                    // The loader is attached to the model, and the banner view is passed in both
                    // view arguments.
                    adModel.setAdData(KikaAd.this, loadedView, loadedView);
                    adModelList.add(adModel);

                }
                if (KikaAd.this.callback != null) {
                    KikaAd.this.callback.onAdListLoaded(adModelList, adPlaceHolder);
                }

            }

            @Override
            public void onAdFailed(String errMsg) {
                LogFactory.createLog().i("KikaBannerAd onError: " + errMsg);
                if (KikaAd.this.callback != null) {
                    KikaAd.this.callback.onAdError(errMsg, adPlaceHolder);
                }
            }

            @Override
            public void onAdClicked() {

                // A click notifies the callback with the cached model first, then the listener set
                // through setOnAdClickListener.
                if (KikaAd.this.callback != null) {
                    KikaAd.this.callback.onAdLoaded(adModel);
                }
                if (clickListener != null) {
                    clickListener.onAdClick();
                }
            }
        });
    }
}
