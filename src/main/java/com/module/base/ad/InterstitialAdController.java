/*
 * Decides whether an interstitial may appear at a slot, then shows one from the ad cache, or from
 * offline ads when the cache has none. showAdForPosition checks the frequency rule, calls
 * showNetworkAd and records the show with the cache. showNetworkAd reports impression, demand and
 * fill or no-fill statistics around the cache lookup, and both show paths build an
 * InterstitialDialog for the same activity. The last dialog is kept so that it can be dismissed
 * before the next one and read through getDialog.
 */
package com.module.base.ad;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

import com.misadex.AdModel;
import com.misadex.ad.AdStatistics;
import com.misadex.ad.AlnedexAdCache;
import com.misadex.ad.OfflineAd.OfflineAdManager;
import com.module.base.setting.ui.DialogFactory;

public class InterstitialAdController {

    /**
     * Cleared by release; every later show builds its dialog against this field.
     */
    private Activity activity;
    private String positionId;
    private InterstitialDialog dialog;

    public void release() {
        activity = null;
    }

    /**
     * The tag argument is not stored.
     */
    public InterstitialAdController(Activity activity, String positionId, String tag) {
        this.activity = activity;
        this.positionId = positionId;
    }

    /**
     * Returns true only when the slot is allowed and an ad was found.
     */
    public boolean showAdForPosition(String adPosition) {
        boolean canShow = false;
        boolean showed = false;
        if (isInterstitialAllowed(activity, adPosition)) {
            canShow = true;
            showed = showNetworkAd(adPosition);
        }
        // A show is recorded when the slot is not allowed, or when an ad was shown. It is not
        // recorded only when the slot is allowed but no ad was found.
        if (!canShow || showed) {
            AlnedexAdCache.getInstance().recordInterstitialShown(activity, adPosition);
        }
        if (canShow && showed && "17".equals(adPosition)) {
            // showing an ad at position 17 also records a show for position 24
            AlnedexAdCache.getInstance().forceRecordInterstitialShown(activity, "24");
        }
        return canShow && showed;
    }

    /**
     * Returns whether a cached or offline ad model was found and its dialog was shown.
     */
    private boolean showNetworkAd(String adPosition) {
        // Closes the previous dialog from this controller before another one can replace it.
        DialogFactory.dismissDialog(dialog);

        long startTime = System.currentTimeMillis();
        // The request id joins the demand report with the fill or no-fill report that follows.
        String reportId = AdStatistics.buildRequestId(adPosition, positionId, -1);

        boolean imCoreHasCache = false;

        AdStatistics.reportImpression(adPosition, 0);
        AdStatistics.reportOriginalDemandWithRequest(adPosition, positionId, reportId);

        // The constructor's positionId, not adPosition, is what the dialog later receives as its
        // adPosition.
        AdModel adModel = AlnedexAdCache.getInstance().getAd("", adPosition, positionId, false);
        if (adModel != null) {
            imCoreHasCache = true;
            // The cost passed here is the time from startTime to the moment the cache returned a
            // model.
            AdStatistics.reportFillSuccessIfPending(adModel, adPosition, positionId, System.currentTimeMillis() - startTime, reportId);
            dialog = new InterstitialDialog.Builder(activity, positionId, adModel).build();
            dialog.show();
        } else {
            AdStatistics.reportNoFill(adPosition, positionId, System.currentTimeMillis() - startTime, reportId);
            // Slot "8" never falls back to an offline ad; other slots do so only when the offline
            // manager reports one for that slot.
            if (!"8".equalsIgnoreCase(adPosition)
                    && OfflineAdManager.hasAd(adPosition)) {
                imCoreHasCache = showOfflineAd(positionId, adPosition);
            }
        }
        return imCoreHasCache;
    }

    /**
     * Returns false and shows nothing when the offline manager returns no model.
     */
    private boolean showOfflineAd(String positionId, String adPosition) {
        AdModel adModel = OfflineAdManager.getOfflineAd(activity, positionId, adPosition);
        if (adModel != null) {
            dialog = new InterstitialDialog.Builder(activity, positionId, adModel).build();
            dialog.show();
        }
        return adModel != null;
    }

    /**
     * Delegates to the ad cache's per-slot rule; it is static so it can be called without a
     * controller.
     */
    public static boolean isInterstitialAllowed(Context context, String position) {
        return AlnedexAdCache.getInstance().isInterstitialAllowed(context, position);
    }

    /**
     * Returns the last dialog built, which may already be dismissed, or null if none was built.
     */
    public Dialog getDialog() {
        return dialog;
    }
}
