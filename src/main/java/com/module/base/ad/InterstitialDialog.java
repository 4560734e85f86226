/*
 * Shows a cached ad as a dialog whose layout depends on the ad type. Builder.build picks an empty
 * dialog for type 3, a wrapper around the SDK's own view for type 2, and a native or full-image
 * layout otherwise, then copies the model and position into the dialog. show() first displays a
 * loading dialog and dismisses it 1500 ms later. That dismissal calls showAdContent, which removes
 * the ad from the cache, reveals the content, reports the exposure and stores the dialog in the
 * static currentDialog. dismiss() releases the native ad and clears that shared state.
 */
package com.module.base.ad;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.misadex.AdModel;
import com.misadex.AdUtils;
import com.misadex.ad.AlnedexAdCache;
import com.misadex.ad.AlnedexFullScreenAdListener;
import com.misadex.ad.AlnedexNativeAd;
import com.misadex.ad.MalaccaAd.MalaccaAdNative;
import com.misadex.malacca.Ad.model.Ads;
import com.alnedex.core.imagedownload.GlideImageLoader;
import com.alnedex.core.log.LogFactory;
import com.alnedex.core.utils.DensityUtils;
import com.alnedex.core.utils.ScreenUtils;
import com.module.base.R;
import com.module.base.setting.ui.DialogFactory;
import com.module.base.skin.SkinHelper;

import java.util.HashMap;

public class InterstitialDialog extends Dialog {

    /**
     * Used both as the close button's fade-in length and as the window after showing in which the
     * back key is ignored.
     */
    private static int animationDurationMs = 1000;

    /**
     * Margin on each side of the default dialog. For example, on a 1080 px screen at density 3, 20
     * dp is 60 px, so the ad is 1080 - 120 = 960 px wide.
     */
    private static int horizontalMarginDp = 20;

    /**
     * Set when content appears and cleared by dismiss, so a new show can close the dialog still on
     * screen.
     */
    private static InterstitialDialog currentDialog;

    /**
     * Only set by Builder.build; dismiss nulls it after releasing the native ad.
     */
    private AdModel adModel;

    /**
     * Stays 0 until content is shown, so the back key guard never applies during the loading
     * phase.
     */
    private long showTime = 0;

    /**
     * Its dismissal, whether by the timer or by the user, is what triggers showAdContent.
     */
    private Dialog loadingDialog;

    private String adPosition;

    /**
     * Bound to the main looper, so the delayed dismissal runs on the UI thread whatever thread
     * calls show.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    public interface InterstitialListener {
    }

    /**
     * Used for type 3 ads, which only need the dialog as a holder and use the default theme.
     */
    private InterstitialDialog(Context context) {
        super(context);
        loadingDialog = DialogFactory.createLoadingDialog(context, context.getString(R.string.ad_loading));
    }

    private InterstitialDialog(Context context, int themeResId) {
        super(context, themeResId);
        loadingDialog = DialogFactory.createLoadingDialog(context, context.getString(R.string.ad_loading));
    }

    /**
     * Shows the loading dialog instead of the ad itself. The ad appears only when the loading
     * dialog is dismissed.
     */
    @Override
    public void show() {
        // dismiss() also nulls loadingDialog, so with no model nothing below runs and no content
        // is shown.
        if (adModel == null) {
            dismiss();
        }
        // Closes the dialog still registered as current before this one takes that place.
        if (currentDialog != null) {
            dismissCurrent();
        }
        if (loadingDialog != null) {
            loadingDialog.setOnDismissListener(this::onLoadingDismissed);
            loadingDialog.show();
            // The ad content appears after 1500 ms unless the loading dialog is dismissed sooner.
            handler.postDelayed(this::dismissLoading, 1500);
        }
    }

    private void onLoadingDismissed(DialogInterface dialogInterface) {
        showAdContent();
    }

    /**
     * dismiss() nulls loadingDialog, so a posted call that arrives after it does nothing.
     */
    private void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Needs a non-null adModel, which the show path ensures by running dismiss when it is missing.
     * The ad is removed from the cache before it is displayed.
     */
    private void showAdContent() {
        AlnedexAdCache.getInstance().removeAd(adModel.adPlaceHolder, adModel.adUUID, false);
        if (adModel.adType == 3) { //native 不出dialog，只监听 FullScreenAd
            // For type 3 the dialog window is never shown; closing the full-screen ad calls
            // dismiss, which releases the native ad.
            AlnedexNativeAd nativeAd = adModel.getNativeAd();
            if (nativeAd != null) {
                nativeAd.setFullScreenAdListener(new AlnedexFullScreenAdListener() {
                    @Override
                    public void onAdOpened() {
                    }

                    @Override
                    public void onAdClosed() {
                        InterstitialDialog.this.dismiss();
                    }
                });
            }
        } else {
            // Only here is the real dialog window shown, after the loading phase.
            super.show();
            ImageView closeBtn = (ImageView) findViewById(R.id.btn_close);
            if (closeBtn != null) {
                // The click listener is bound only when the fade-in ends, so taps on the close
                // button during the first 1000 ms do nothing.
                closeBtn.startAnimation(createFadeInAnimation(() -> bindCloseClick(closeBtn)));
            }
        }

        // Exposure is reported once; a model already marked as shown is skipped.
        if (!adModel.isShow && adModel.getNativeAd() != null) {
            adModel.getNativeAd().showAd(adModel, adPosition);
        }
        // Starts the window in which onKeyDown ignores back presses.
        showTime = System.currentTimeMillis();
        currentDialog = this;
    }

    /**
     * Besides closing on a tap, this closes the dialog 150 ms after an ad click, and only if it is
     * still showing at that point.
     */
    private void bindCloseClick(ImageView closeButton) {
        closeButton.setOnClickListener(v -> dismissIfShowing(v));
        if (adModel != null && adModel.getNativeAd() != null) {
            adModel.getNativeAd().setOnAdClickListener(new AlnedexNativeAd.OnAdClickListener() {
                @Override
                public void onAdClick() {
                    closeButton.postDelayed(() -> dismissAfterClick(), 150);
                }

                private void dismissAfterClick() {
                    if (InterstitialDialog.this.isShowing()) {
                        InterstitialDialog.this.dismiss();
                    }
                }
            });
        }
    }

    private void dismissIfShowing(View v) {
        if (isShowing()) {
            dismiss();
        }
    }

    /**
     * dismiss() itself also clears currentDialog; the second clear keeps it null even if dismiss
     * throws before that point.
     */
    public static void dismissCurrent() {
        if (currentDialog != null) {
            currentDialog.dismiss();
            currentDialog = null;
        }
    }

    /**
     * Fades the view from fully transparent to fully opaque over animationDurationMs and keeps the
     * final alpha. The action runs once the animation ends.
     */
    private Animation createFadeInAnimation(Runnable action) {
        AlphaAnimation animation = new AlphaAnimation(0.0f, 1.0f);
        animation.setFillAfter(true);
        animation.setDuration(animationDurationMs);
        animation.setAnimationListener(
                new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        if (action != null) {
                            action.run();
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
        return animation;
    }

    /**
     * For a back press within animationDurationMs of the content appearing, this returns false
     * without calling super, so the press does not close the dialog. For example, content shown at
     * t and back pressed at t + 400 ms is ignored, while one at t + 1200 ms closes it. All other
     * keys go to the base handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {
        LogFactory.createLog().i("onKeyDown");
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            long curTime = System.currentTimeMillis();
            if (curTime - showTime < animationDurationMs) {
                return false;
            }
            return super.onKeyDown(keyCode, event);
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Releases the native ad, then calls start on it, and drops the model so a second dismiss
     * skips this block. Clearing loadingDialog stops any pending timer from acting on it.
     */
    @Override
    public void dismiss() {
        if (adModel != null && adModel.getNativeAd() != null) {
            adModel.getNativeAd().release();
            adModel.getNativeAd().start();
            adModel = null;
        }
        currentDialog = null;
        loadingDialog = null;
        // Exceptions from the base dismiss are logged instead of thrown, so a dismiss after the
        // window is gone does not crash.
        try {
            super.dismiss();
        } catch (Exception ex) {
            LogFactory.createLog().e(ex);
        }
    }

    /**
     * Collects the activity, position and model, and picks the dialog variant in build.
     */
    public static class Builder {

        /**
         * Static, so it is computed once from the first activity and shared by every later
         * Builder.
         */
        private static int screenHeight = 0;

        private Context context;

        private AdModel adModel;

        private int adWidth;

        private String adPosition;

        /**
         * Read once when the Builder is created; it controls the dark background and the
         * half-transparent view for type 2 ads.
         */
        private boolean darkSkin = false;

        public Builder(Activity context, String adPosition, AdModel adModel) {
            this.context = context;
            this.adModel = adModel;
            this.adPosition = adPosition;
            darkSkin = SkinHelper.isNightMode();
            // 屏幕高度-110dp
            if (screenHeight == 0) {
                screenHeight = ScreenUtils.getScreenHeight(this.context) - DensityUtils.dp2px(context, 110);
            }
        }

        /**
         * Returns null when the model, its native ad or a type 2 ad view is missing, so callers
         * must check the result before calling show.
         */
        public InterstitialDialog build() {

            if (adModel == null) {
                return null;
            }

            if (adModel.getNativeAd() == null) {
                return null;
            }

            InterstitialDialog dialog;

            switch (adModel.adType) {
                case 3:
                    dialog = createEmptyDialog();
                    break;
                case 2:
                    dialog = createAddedViewDialog();
                    break;
                default:
                    dialog = createDefaultDialog();
            }

            if (dialog != null) {
                dialog.adModel = adModel;
                dialog.adPosition = adPosition;
            }
            return dialog;
        }

        /**
         * The dialog window is MATCH_PARENT by WRAP_CONTENT, then its width is narrowed to adWidth
         * and it is centred.
         */
        private InterstitialDialog createDefaultDialog() {
            InterstitialDialog dialog = new InterstitialDialog(context, R.style.InterstitialDialogTheme);
            adWidth = ScreenUtils.getScreenWidth(context) - DensityUtils.dp2px(context, horizontalMarginDp) * 2;
            // The full-image layout is used only for a Malacca model whose ad object has display
            // 256 or whose sizeType is "2" or "3"; the cast happens only for Malacca models.
            boolean fullImgAd = MalaccaAdNative.isMalaccaModel(adModel) && (((Ads) adModel.getAdObject()).display == 256
                    || "2".equalsIgnoreCase(adModel.sizeType)
                    || "3".equalsIgnoreCase(adModel.sizeType)
            );
            dialog.setContentView(fullImgAd ? createFullImageView() : createNativeView(adModel));
            // Touches outside the dialog do not close it.
            dialog.setCanceledOnTouchOutside(false);
            Window window = dialog.getWindow();
            if (window != null) {
                window.setGravity(Gravity.CENTER);
                window.setLayout(-1, -2);
                WindowManager.LayoutParams lp = window.getAttributes();
                lp.width = adWidth;
                window.setAttributes(lp);
            }
            return dialog;
        }

        /**
         * Builds the full-image layout. It shows a title or the description, the platform icon, an
         * image whose height follows the image's aspect ratio, and a call-to-action, and shows the
         * mask only when any text is visible. It then lets the native ad wrap the image view in
         * place.
         */
        private View createFullImageView() {
            View layout = LayoutInflater.from(context).inflate(R.layout.interstitial_full_image_layout, null);
            boolean hasText = false;
            TextView textView = layout.findViewById(R.id.ad_title_tv);
            if (!(TextUtils.isEmpty(adModel.adTitle) && TextUtils.isEmpty(adModel.adDesc))) {
                if (textView != null) {
                    textView.setVisibility(View.VISIBLE);
                    // The title is used unless it is null, in which case the description is used.
                    textView.setText(adModel.adTitle == null ? adModel.adDesc : adModel.adTitle);
                    hasText = true;
                }
            }

            ImageView platformIconIv = layout.findViewById(R.id.ad_platform_iv);
            if (!TextUtils.isEmpty(adModel.platform_icon) && platformIconIv != null) {
                GlideImageLoader.getInstance().loadImage(context, platformIconIv, adModel.platform_icon, 0, null);
            }

            View parentRl = layout.findViewById(R.id.interstitial_ad_parent_rl);
            ImageView imageView = layout.findViewById(R.id.ad_image_iv);
            if (adModel.bgUrl != null && parentRl != null && imageView != null) {
                if (adModel.bgWidth > 0 && adModel.bgHeight > 0) { //根据图片比例设置imageView的高度
                    // For example, adWidth 960 and a 1200 x 628 image give a ratio of about 1.911,
                    // so the height is about 502 px.
                    float ratio = (float) adModel.bgWidth / (float) adModel.bgHeight;
                    imageView.getLayoutParams().height = (int) ((float) this.adWidth / ratio);
                    imageView.requestLayout();
                }

                // The image loads asynchronously; bindImage makes the parent visible only once a
                // bitmap arrives.
                GlideImageLoader.getInstance().loadAdImage(context, adModel.bgUrl, img -> bindImage(parentRl, imageView, img));
            }

            TextView ctaTv = layout.findViewById(R.id.ad_cta_tv);
            if (ctaTv != null) {
                if (!TextUtils.isEmpty(adModel.callToAction)) {
                    ctaTv.setText(adModel.callToAction);
                    ctaTv.setVisibility(View.VISIBLE);
                    hasText = true;
                } else {
                    ctaTv.setVisibility(View.GONE);
                }
            }
            View mask = layout.findViewById(R.id.ad_maskView);
            if (mask != null) {
                // The mask is shown when either the title or the call-to-action is visible, and
                // hidden otherwise.
                mask.setVisibility(hasText ? View.VISIBLE : View.GONE);
            }

            if (adModel.getNativeAd() != null) {
                AlnedexNativeAd nativeAd = adModel.getNativeAd();
                if (imageView != null) {
                    // The image view is detached and the rendered view is inserted at the same
                    // index, so it keeps the image's place in the layout.
                    ViewGroup parent = (ViewGroup) imageView.getParent();
                    int index = parent.indexOfChild(imageView);
                    parent.removeView(imageView);
                    HashMap assetViews = AdUtils.createAssetViewMap(layout);
                    View tempView = nativeAd.renderAdView(adModel, adPosition, System.currentTimeMillis() + "",
                            adModel.adId, imageView, assetViews);
                    parent.addView(tempView, index);
                }
            }
            return layout;
        }

        /**
         * A null image leaves the parent's visibility as the layout set it.
         */
        private static void bindImage(View root, ImageView imageView, GlideImageLoader.GlideImg img) {
            if (img == null) {
                return;
            }
            root.setVisibility(View.VISIBLE);
            imageView.setImageBitmap(img.bitmap);
        }

        /**
         * Fills the native layout with the model's data, then renders the ad view on ad_root_view.
         * The result is detached from any parent and appended to the root view's old parent.
         */
        private View createNativeView(AdModel model) {
            View v = LayoutInflater.from(context).inflate(R.layout.interstitial_ad_native, null);
            AdUtils.bindAdView(context, model, v);
            if (model.getNativeAd() != null) {
                AlnedexNativeAd nativeAd = model.getNativeAd();
                View rootView = v.findViewById(R.id.ad_root_view);
                rootView.setClickable(true);
                ViewGroup parentView = (ViewGroup) rootView.getParent();
                HashMap assetViews = AdUtils.createAssetViewMap(rootView);
                View tempView =
                        nativeAd.renderAdView(
                                model, adPosition, System.currentTimeMillis() + "", model.adId, rootView, assetViews);
                if (tempView != null && parentView != null) {
                    AdUtils.removeFromParent(tempView);
                    parentView.addView(tempView);
                }
            }
            return v;
        }

        /**
         * Wraps the ready-made view from the SDK in a centred container and returns null when the
         * model has no such view.
         */
        private InterstitialDialog createAddedViewDialog() {
            if (adModel.getAdView() == null) {
                LogFactory.createLog("create interstitial dialog failed: adDataList.size < 2 or adDataList[1] is not a View");
                return null;
            }
            LogFactory.createLog("createWithView()");
            InterstitialDialog dialog = new InterstitialDialog(context, R.style.InterstitialDialogTheme);
            dialog.setCanceledOnTouchOutside(false);
            View contentLayout = LayoutInflater.from(context).inflate(R.layout.interstitial_layout_added_view, null);
            RelativeLayout containerView = (RelativeLayout) contentLayout.findViewById(R.id.rl_container);

            View view = adModel.getAdView();
            // In night mode the container gets a dark grey background, and the ad view is drawn at
            // half opacity.
            if (darkSkin) {
                containerView.setBackgroundColor(Color.rgb(0x22, 0x22, 0x22));
                view.setAlpha(0.5f);
            }
            // A View can have only one parent, so it is detached before it is added to the
            // container.
            AdUtils.removeFromParent(view);
            containerView.addView(view, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));

            dialog.setContentView(contentLayout);

            containerView.setFocusable(true);

            Window window = dialog.getWindow();
            if (window != null) {
                window.setGravity(Gravity.CENTER);
                window.setLayout(-1, -2);
                // Once the ad view is first laid out, the window width becomes the view width plus
                // 2 dp; for example, a 900 px view at density 3 gives 906 px.
                view.getViewTreeObserver()
                        .addOnGlobalLayoutListener(
                                new ViewTreeObserver.OnGlobalLayoutListener() {

                                    @Override
                                    public void onGlobalLayout() {
                                        window.setLayout(view.getWidth() + DensityUtils.dp2px(context, 2), -2);
                                        // The listener removes itself, so the resize happens only
                                        // after the first layout.
                                        view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                                    }
                                });
            }

            return dialog;
        }

        /**
         * Type 3 ads draw their own full-screen UI, so this dialog has no content and serves only
         * to release the ad when it closes.
         */
        private InterstitialDialog createEmptyDialog() {
            LogFactory.createLog("createEmptyDialog()");
            return new InterstitialDialog(context);
        }
    }
}
