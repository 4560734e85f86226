/*
 * Wraps a DuNativeAd behind the AlnedexNativeAd interface. load() first reports this loader
 * through onLoaderReady, then, for adType 1, creates a DuNativeAd whose listener turns the loaded
 * ad into an AdModel for onAdListLoaded, or reports onAdError. renderAdView later takes the
 * DuNativeAd held by the model's BaiduAd, registers the detached root and asset views with it, and
 * wraps the root in an AlnedexAdMonitorView that reports touch-ups to the callback and click
 * listener. The static part builds a JSON config from AdSetting's unit ids and runs
 * DuAdNetwork.init at most once until resetInitialized() clears the static flag.
 */
package com.misadex.ad.BaiduAd;

import android.content.Context;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.misadex.AdModel;
import com.misadex.AdUtils;
import com.misadex.ad.AlnedexAdCallback;
import com.misadex.ad.AlnedexFullScreenAdListener;
import com.misadex.ad.AlnedexNativeAd;
import com.misadex.setting.AdConfigInfo;
import com.misadex.setting.AdProvider;
import com.misadex.setting.AdSetting;
import com.misadex.view.AlnedexAdMonitorView;
import com.duapps.ad.AdError;
import com.duapps.ad.DuAdListener;
import com.duapps.ad.DuNativeAd;
import com.duapps.ad.base.DuAdNetwork;
import com.alnedex.core.log.LogFactory;
import com.alnedex.core.utils.JsonUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class BaiduAd implements AlnedexNativeAd {


	private String adPlaceholder;
	private int adType;
	/**
	 * Replaced on every successful load by the listener in loadNativeAd.
	 */
	private AdModel adModel = null;
	private Context context = null;

	/**
	 * Created by loadNativeAd and destroyed and nulled by start(), after which renderAdView and
	 * registerAdView skip it.
	 */
	private DuNativeAd nativeAd = null;

    private String adUnitId;

    /**
     * Last non-empty scenario given to showAd; createBaseModel copies it into models built
     * afterwards.
     */
    private String scenario;

    /**
     * Set by load() and read later from the SDK listener and the touch listener; every use checks
     * for null.
     */
    private AlnedexAdCallback adCallback;

    private AlnedexNativeAd.OnAdClickListener clickListener;

    public BaiduAd(AdProvider adProviderInfo, String placeholder) {
        adUnitId = adProviderInfo.unitId;
        adType = adProviderInfo.type;
        adPlaceholder = placeholder;
    }

    @Override
    public void load(Context context, final int displayType, AlnedexAdCallback callback) {
        adCallback = callback;
        if (adCallback != null) {
            // Called before the type check, so a loader with an unsupported type still announces
            // itself and then gets onAdError.
            adCallback.onLoaderReady(this);
        }
        if(adType == 1){
            // The application context is passed, so the DuNativeAd does not keep the caller's
            // context.
            loadNativeAd(context.getApplicationContext(),  displayType);
        } else {
            if (adCallback != null) {
                adCallback.onAdError("loadAd() - Not support adType" + adType, adPlaceholder);
            }

        }
    }

    @Override
    public View renderAdView(
            AdModel adModel, String inflaterKey, String inflaterPath, String inflaterStyle,
            View adRootView, Map<AdAssetType, View> assetViewMap) {
        // The ad to register comes from the model, not from this instance, so it works with
        // whichever BaiduAd loaded that model.
        if (adModel == null || !(adModel.getNativeAd() instanceof BaiduAd) || assetViewMap == null) {
            return null;
        }
        Map<AdAssetType, View> nonNullViews = AdUtils.copyNonNullViews(assetViewMap);
        // When every asset view is null, nothing is registered and null is returned.
        if (nonNullViews.size() == 0) {
            return null;
        }
        final BaiduAd baiduAd = (BaiduAd) adModel.getNativeAd();
        View removedView = AdUtils.detachAdView(adRootView);
        AdUtils.showOnlyChild(nonNullViews.get(AdAssetType.MEIDA_CONTAINER),
                nonNullViews.get(AdAssetType.IMAGE), true);
        if (baiduAd.nativeAd != null) {
            // The detached root plus every non-null asset view are handed over as the interaction
            // views.
            baiduAd.nativeAd.registerViewForInteraction(
                    removedView, new ArrayList<>(nonNullViews.values()));
        }
        // instanceof is false for a missing entry, so an absent or non-ViewGroup container is
        // skipped.
        if (nonNullViews.get(AdAssetType.AD_CHOICE_CONTAINER) instanceof ViewGroup) {
            ViewGroup adChoiceContainer = (ViewGroup) nonNullViews.get(AdAssetType.AD_CHOICE_CONTAINER);
            adChoiceContainer.removeAllViews();
        }
        // A View can have only one parent, so it must leave its old parent before addView below,
        // which would otherwise throw.
        AdUtils.removeFromParent(removedView);
        AlnedexAdMonitorView adMonitorView = new AlnedexAdMonitorView(removedView.getContext());
        adMonitorView.addView(removedView);
        adMonitorView.setTouchEventListener(new AlnedexAdMonitorView.TouchEventListener() {
            @Override
            public void onTouchEvent(View hookView, MotionEvent event) {
                // Only ACTION_UP is acted on, so one tap reports once rather than for every down
                // and move event.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (adCallback != null) {
                        // Reports the adModel argument that this view was rendered for.
                        adCallback.onAdLoaded(adModel);
                    }
                    if (clickListener != null) {
                        clickListener.onAdClick();
                    }
                }
            }
        });
        return adMonitorView;
    }

    @Override
    public void registerAdView(AdModel adModel, View view) {
        // isInstance is false for a null native ad, so a model without a BaiduAd is ignored.
        if (adModel == null || !BaiduAd.class.isInstance(adModel.getNativeAd())) {
            return;
        }
        // Empties the wrapper built by renderAdView before the ad's views are unregistered.
        if (view instanceof AlnedexAdMonitorView) {
            ((AlnedexAdMonitorView) view).removeAllViews();
        }
        final BaiduAd innerNativeAd = (BaiduAd) adModel.getNativeAd();
        if (innerNativeAd.nativeAd != null) {
            innerNativeAd.nativeAd.unregisterView();
        }
    }

    @Override
    public void showAd(AdModel adModel, String scenario) {
        if (adCallback != null && adModel != null) {
            // A null or empty scenario keeps the stored one; e.g. showAd(m, "home") then showAd(m,
            // "") sets m.scenario to "home" both times.
            if (!TextUtils.isEmpty(scenario)) {
                this.scenario = scenario;
            }
            adModel.scenario = this.scenario;
            adCallback.onAdClicked(adModel);
        }
    }

    @Override
    public void start() {
        if (nativeAd != null) {
            // The listener is cleared first, and the field is nulled afterwards so later calls see
            // no ad.
            nativeAd.setMobulaAdListener(null);
            nativeAd.destroy();
            nativeAd = null;
        }
        if (context != null) {
            context = null;
        }
    }

    @Override
    public void setOnAdClickListener(OnAdClickListener listener) {
        this.clickListener = listener;
    }

    @Override
    public void setFullScreenAdListener(AlnedexFullScreenAdListener listener) {

    }

    @Override
    public boolean isLoaded() {
        // Returns true whatever the load state.
        return true;
    }

    @Override
    public void release() {

    }

    /**
     * Only adType 1 can yield true: ("10",1) gives true; ("13",1), ("22",1) and ("25",1) give
     * false; any placement with adType 3 or 5 gives false.
     */
    public static boolean isPlacementAllowed(String placement , int adType) {
        boolean bPlacementAllowed = false;
        if("25".equalsIgnoreCase(placement) || 5 == adType ){
            bPlacementAllowed = false;
        }else if("22".equalsIgnoreCase(placement)){
            bPlacementAllowed = false;
        } else if(1 == adType){
            if(!"13".equals(placement) ){
                bPlacementAllowed = true;
            }
        }
        return bPlacementAllowed;
    }

    private static boolean initialized = false;

    public static void initSdk(Context context) {
        AdConfigInfo adConfigInfo = AdSetting.getInstance().getConfigInfo();
        // Skips the call when already initialized or when AdSetting has no config or no unit-id
        // map.
        if (initialized || adConfigInfo == null || adConfigInfo.unitIdsByType == null) {
            return;
        }
        String configJson = buildConfigJson(adConfigInfo.unitIdsByType);
        // The flag is set only when the built string passes JsonUtil.isJson, so a failed build
        // leaves it false and a later call tries again.
        if (JsonUtil.isJson(configJson)) {
            initialized = true;
            DuAdNetwork.init(context, configJson);
        }
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static void resetInitialized() {
        initialized = false;
    }

    // Builds the DuAdNetwork init JSON: {"key":[{"pid":"..."}, ...], ...}
    private static String buildConfigJson(Map<String, List<String>> bMap) {
        // An empty or null map gives null rather than "{}".
        if (bMap == null || bMap.size() == 0) {
            return null;
        }
        StringBuilder builder = new StringBuilder();
        builder.append("{");
        Set<String> adIds = bMap.keySet();
        int i = 0;
        for (String adType : adIds) {
            // Example: key "a" mapped to ["1","2"] appends "a":[{"pid":"1"},{"pid":"2"}].
            builder.append(String.format("\"%s\":%s", adType, buildPidJson(bMap.get(adType))));
            // A Set has no index, so the counter i adds a comma after every entry except the last.
            if (i < adIds.size() - 1) {
                builder.append(",");
            }
            i++;
        }
        builder.append("}");
        return builder.toString();
    }

    private static String buildPidJson(List<String> pids) {
        StringBuilder builder = new StringBuilder();
        builder.append("[");
        for (int i = 0; i < pids.size(); i++) {
            // Each id becomes one {"pid":"..."} object; an empty list gives "[]".
            builder.append(String.format("{\"pid\":\"%s\"}", pids.get(i)));
            if (i < pids.size() - 1) {
                builder.append(",");
            }
        }
        builder.append("]");
        return builder.toString();
    }

    private void loadNativeAd(Context context, final int displayType) {
        // adUnitId must parse as an int; otherwise Integer.valueOf throws NumberFormatException
        // before any callback.
        nativeAd = new DuNativeAd(context, Integer.valueOf(adUnitId));
        nativeAd.setMobulaAdListener(new DuAdListener() {
            @Override
            public void onAdLoaded(DuNativeAd duNativeAd) {
                // The identity check ignores results from a DuNativeAd that a later load replaced
                // or start() cleared.
                if (duNativeAd != null && nativeAd == duNativeAd) {
                    // An ad with both title and short description empty is routed to onError, so
                    // no model without text is reported.
                    if (TextUtils.isEmpty(duNativeAd.getTitle())
                            && TextUtils.isEmpty(duNativeAd.getShortDesc())) {
                        onError(duNativeAd, new AdError(-1, "title and desc is null!"));
                        return;
                    }
                    adModel = toAdModel(context, displayType, duNativeAd);
                    adModel.setAdData(BaiduAd.this, duNativeAd);
                    if (adCallback != null) {
                        // The list always holds exactly one model.
                        ArrayList<AdModel> modelList = new ArrayList<>(1);
                        modelList.add(adModel);
                        adCallback.onAdListLoaded(modelList, adPlaceholder);
                    }

                } else {
                    onError(duNativeAd, new AdError(-1, "adInfo is null"));
                }

            }

            @Override
            public void onClick(DuNativeAd duNativeAd) {
            }

            @Override
            public void onError(DuNativeAd duNativeAd, AdError adError) {
                // A null AdError still produces a message for the log and callback.
                String errorMsg = adError == null ? "adError is Null" : adError.getErrorMessage();
                LogFactory.createLog().d("BaiduAd.onError() - adPlaceholder=" + adPlaceholder + ", "
                        + "adUnitId=" + adUnitId + ", adError=" + errorMsg);
                if (adCallback != null) {
                    adCallback.onAdError(errorMsg, adPlaceholder);
                }
            }
        });
        // Loading starts only after the listener is attached, so no result arrives before it is
        // set.
        nativeAd.load();
    }

    private AdModel createBaseModel(Context context, int displayType) {
        AdModel adModel = new AdModel(AdSetting.getInstance().getProviderTtl(adPlaceholder, "Baidu"));
        adModel.adPlaceHolder = adPlaceholder;
        adModel.adUnitid = adUnitId;
        adModel.adSource = "Baidu";
        adModel.adOriginSource = adModel.adSource;
        // Stamped with the local clock at build time, not a server value.
        adModel.serverTime = System.currentTimeMillis();
        adModel.scenario = scenario;
        adModel.displayType = displayType;
        // nativeStyle simply mirrors displayType for this provider.
        adModel.nativeStyle = displayType;
        return adModel;
    }

    private AdModel toAdModel(Context context, int displayType, DuNativeAd baiduAd) {
        AdModel adModel = createBaseModel(context, displayType);
        adModel.adType = 1;
        adModel.adTitle = baiduAd.getTitle();
        adModel.adDesc = baiduAd.getShortDesc();
        adModel.iconUrl = baiduAd.getIconUrl();
        adModel.bgUrl = baiduAd.getImageUrl();
        adModel.callToAction = baiduAd.getCallToAction();
        return adModel;
    }

}
