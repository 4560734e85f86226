/*
 * Loads one interactive ad for slot "25" and passes the outcome to every registered listener. The
 * loaded model, the loading flag and the listener list are static, so all instances share one ad,
 * and a second load is blocked until the callback clears the flag. Each instance keeps its own
 * report id and request timer. A caller constructs it with a listener, calls loadAd, waits for
 * onReady, checks isAdReady and then calls showAd, and calls removeListener when done.
 */
package com.module.base.ad;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.misadex.AdModel;
import com.misadex.ad.AdStatistics;
import com.misadex.ad.IAdLoader;
import com.misadex.ad.AlnedexAdCache;
import com.misadex.ad.AlnedexAdCallback;
import com.misadex.ad.AlnedexFullScreenAdListener;
import com.misadex.setting.AdSetting;
import com.module.base.R;
import com.module.base.application.BaseMainApplication;
import com.module.base.circle.setting.dialog.ConfirmDialog;

import java.util.ArrayList;

public class InteractiveAdController {

    /**
     * Shared by all instances; set only from the first entry of a loaded ad list.
     */
    private static AdModel adModel;

    /**
     * Set when a load starts and cleared in both the success and the error callback, so loadAd is
     * ignored while a load is in flight.
     */
    private static boolean loading;

    /**
     * Position id sent with every statistics report and with the exposure call.
     */
    private static String adPositionId = "0x010100";

    /**
     * Built once per instance, so every load started by the same instance reports under one
     * request id.
     */
    private String adReportId;
    /**
     * Holds the time loadAd started a request, not a show time; reportResult subtracts it to get
     * the load cost.
     */
    private long lastShowTime = 0;
    /**
     * Listeners from every instance are kept here, and each load notifies all of them.
     */
    private static ArrayList<InteractiveAdListener> listeners;


    /**
     * Both callbacks receive the controller that started the load, which may not be the one the
     * listener was registered with.
     */
    public interface InteractiveAdListener {
        void onReady(InteractiveAdController controller);

        void onFailed(InteractiveAdController controller, String reason);
    }

    private InteractiveAdListener listener;

    /**
     * The listener is added to the shared list as well as kept here, so removeListener can find it
     * later. A null listener is stored but not added.
     */
    public InteractiveAdController(InteractiveAdListener listener) {
        this.listener = listener;

        if (listeners == null) {
            listeners = new ArrayList<>();
        }
        if (listener != null)
            listeners.add(listener);
        adReportId = AdStatistics.buildRequestId("25", InteractiveAdController.adPositionId, 0);
    }

    /**
     * Removes only this instance's listener; the shared model and the flag stay as they are.
     */
    public void removeListener() {
        if (listeners != null) {
            listeners.remove(listener);
        }
    }

    /**
     * Nothing happens when slot "25" has no providers configured, or when any instance already has
     * a load in flight.
     */
    public void loadAd(Context context) {
        if (AdSetting.getInstance().hasProviders("25") && !loading) {
            loading = true;
            // The request start is recorded before loading, so the cost measured in reportResult
            // covers the whole load.
            markRequestStart();
            AlnedexAdCache.getInstance().loadAdWithCallback(context, "MAINHOME_6", "25", new AlnedexAdCallback() {
                @Override
                public void onAdLoaded(AdModel adModel) {

                }

                @Override
                public void onAdListLoaded(ArrayList<AdModel> adModels, String positionId) {
                    // Only the first model of the list is kept, and it replaces any earlier ad for
                    // every instance.
                    adModel = adModels.get(0);
                    loading = false;
                    // The fill report must come after adModel is set, because reportResult passes
                    // it to the statistics call.
                    reportResult(true);
                    if (listeners != null) {
                        for (InteractiveAdListener l : listeners) {
                            if (l != null) {
                                l.onReady(InteractiveAdController.this);
                            }
                        }
                    }
                }

                @Override
                public void onAdError(String errMsg, String placeHolder) {
                    // The flag is cleared before the listeners run, so a listener can call loadAd
                    // again right away.
                    loading = false;
                    reportResult(false);
                    if (listeners != null) {
                        for (InteractiveAdListener l : listeners) {
                            if (l != null) {
                                l.onFailed(InteractiveAdController.this, errMsg);
                            }
                        }
                    }
                }

                @Override
                public void onAdClicked(AdModel adModel) {

                }

                @Override
                public void onLoaderReady(IAdLoader iAdLoader) {

                }
            });
        }
    }

    /**
     * adModel is read without a null check, so callers need isAdReady to be true first. With an
     * empty extra string for slot "25", the full-screen listener is cleared at once; otherwise
     * that only happens after the user confirms the dialog.
     */
    public void showAd(Activity activity) {
        String alertContent = AdSetting.getInstance().getExtraString("25");
        if (TextUtils.isEmpty(alertContent)) {
            adModel.getNativeAd().setFullScreenAdListener((AlnedexFullScreenAdListener) null);
        } else {
            ConfirmDialog confirmDialog = new ConfirmDialog(activity);
            confirmDialog.setLayoutRes(R.layout.circle_dialog_confirm);
            confirmDialog.setTitleText(alertContent);
            confirmDialog.setClickListener(new ConfirmDialog.IConfirmDialogClickListener() {
                @Override
                public void onConfirm(ConfirmDialog dialog) {
                    dialog.dismiss();
                    adModel.getNativeAd().setFullScreenAdListener((AlnedexFullScreenAdListener) null);
                }

                @Override
                public void onCancel(ConfirmDialog dialog) {
                    // Cancelling only closes the dialog and leaves the ad listener untouched.
                    dialog.cancel();
                }
            });
            confirmDialog.show();
        }
    }

    /**
     * True only when a model is stored, it has a native ad, and that ad reports that it is loaded.
     */
    public boolean isAdReady() {
        return adModel != null && adModel.getNativeAd() != null && adModel.getNativeAd().isLoaded();
    }

    /**
     * Starts the ad SDKs when the "Adtiming" provider is not ready, then checks again. It returns
     * false if that provider is still not ready right after initSdks returns.
     */
    public boolean ensureAdCached() {
        if (!AlnedexAdCache.isProviderReady("Adtiming")) {
            AlnedexAdCache.getInstance().initAdSdks(BaseMainApplication.getInstance());
        }
        return AlnedexAdCache.isProviderReady("Adtiming");
    }

    public void markRequestStart() {
        AdStatistics.reportOriginalDemandWithRequest("25", adPositionId, adReportId);
        lastShowTime = System.currentTimeMillis();
    }

    /**
     * The cost is the time since markRequestStart. For example, a request started at 1000 ms and
     * finished at 1350 ms reports 350 ms. A success reports a fill against the shared model, and a
     * failure reports no fill.
     */
    public void reportResult(boolean succeed) {
        long cost = System.currentTimeMillis() - lastShowTime;
        if (succeed) {
            AdStatistics.reportFillSuccessIfPending(adModel, "25", adPositionId, cost, adReportId);
        } else {
            AdStatistics.reportNoFill("25", adPositionId, cost, adReportId);
        }
    }

    /**
     * Does nothing until a model with a native ad has been loaded.
     */
    public void reportExposure() {
        if (adModel != null && adModel.getNativeAd() != null) {
            adModel.getNativeAd().showAd(adModel, adPositionId);
        }
    }
}
