/*
 * Builds ad views from AdModel data, fills them, and helps move them between containers.
 * createView picks a layout from the placeholder, inflates it and passes it to bindAdView.
 * bindAdView writes text, loads images through GlideImageLoader and toggles visibility by view id.
 * createAssetViewMap returns those same ids keyed by asset type, and copyNonNullViews drops the
 * ones a layout lacks. detachAdView and removeFromParent strip SDK wrapper layouts so the inner
 * view can be attached elsewhere, while showOnlyChild and removeChildViews are general container
 * helpers.
 */
package com.misadex;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.misadex.ad.AlnedexNativeAd;
import com.misadex.view.AlnedexAdMonitorView;
import com.norlanex.mdt.sdk.ad.nativead.NativeAdView;
import com.facebook.ads.NativeAdLayout;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.alnedex.core.imagedownload.GlideImageLoader;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * 广告视图工具类.
 * <p>
 * 用于创建标准样式广告视图，并做了一部分自定义广告数据的处理.
 * </p>
 */
public class AdUtils {

    /**
     * 创建广告视图
     */
    public static View createView(Context context, AdModel adModel) {
        if (adModel == null) {
            return null;
        }

        View adView;
        //当前只有半文半图样式，其它样式都是全图广告样式
        if ("13".equals(adModel.adPlaceHolder)) {
            // The layout is inflated with a null parent, so the root's layout params from XML are
            // dropped and the caller supplies them when adding the view.
            adView = LayoutInflater.from(context).inflate(R.layout.misadex_detail_text_image, null);
            bindAdView(context, adModel, adView);
        } else {
            adView = createFullImageView(context, adModel);
        }

        return adView;
    }

    public static View createFullImageView(Context context, AdModel adModel) {
        if (adModel == null) {
            return null;
        }
        View adView;

        adView = LayoutInflater.from(context).inflate(R.layout.misadex_detail_full_image, null);
        bindAdView(context, adModel, adView);

        return adView;
    }


    /**
     * Returns the full-image layout bound to the model, which is the same result as
     * createFullImageView.
     */
    public static View createFallbackView(Context context, AdModel adModel) {
        return createFullImageView(context, adModel);
    }

    /*将广告数据绑定到视图*/
    public static void bindAdView(Context context, AdModel adModel, View adView) {
        // Any null argument makes the call a no-op. Most view lookups below are null-checked, so a
        // layout lacking some ids is bound only in part.
        if (adModel == null || adView == null || context == null) {
            return;
        }

        TextView tv;

        //标题
        tv = adView.findViewById(R.id.ad_title_tv);
        // An empty title falls back to the description. For example, adTitle "" with adDesc "Sale"
        // shows "Sale" as the title.
        String title = TextUtils.isEmpty(adModel.adTitle) ? adModel.adDesc : adModel.adTitle;
        if (tv != null) {
            tv.setText(title);
        }

        //副文案
        tv = adView.findViewById(R.id.ad_desc_tv);
        if (tv != null) {
            // The description is hidden when it is empty or equal to the shown title, so in the
            // example above "Sale" is not printed twice.
            if (!TextUtils.isEmpty(adModel.adDesc) && !adModel.adDesc.equals(title)) {
                tv.setText(adModel.adDesc);
                tv.setVisibility(View.VISIBLE);
            } else {
                tv.setVisibility(View.GONE);
            }
        }

        //行动按钮
        tv = adView.findViewById(R.id.ad_cta_tv);
        if (tv != null) {
            tv.setText(
                    TextUtils.isEmpty(adModel.callToAction) ? context.getResources().getString(R.string.ad_learn_more) : adModel.callToAction);
        }

        //icon图
        View iconContainer = adView.findViewById(R.id.ad_icon_container);
        ImageView iconIv = adView.findViewById(R.id.ad_icon_iv);
        // Hides any visible siblings of the icon inside its container before deciding whether the
        // icon itself shows.
        showOnlyChild(iconContainer, iconIv, false);
        if (iconIv != null) {
            String iconUrl = adModel.iconUrl;
            int placeHolder = GlideImageLoader.getNormalPlaceholder(iconUrl);
            if (TextUtils.isEmpty(iconUrl)) {
                //本地没有给过图片的话跟随平台的icon
                iconIv.setImageResource(0);

                //facebook或adtiming则仍显示icon
                if (isAdtimingOrFacebook(adModel.adSource)) {
                    iconIv.setVisibility(View.VISIBLE);
                    iconContainer.setVisibility(View.VISIBLE);
                } else {
                    iconContainer.setVisibility(View.GONE);
                }
            } else {
                iconIv.setVisibility(View.VISIBLE);
                iconContainer.setVisibility(View.VISIBLE);

                GlideImageLoader.getInstance()
                        .loadImage(context, iconIv, iconUrl, placeHolder, 0, true, false, true,
                                null);
            }
        }

        //图片
        ImageView imageIv = adView.findViewById(R.id.ad_image_iv);
        if (imageIv != null) {
            String imageUrl = adModel.bgUrl;
            int placeHolder = GlideImageLoader.getNormalPlaceholder(imageUrl);
            // Unlike the icon and platform logo, the main image is requested without checking
            // whether bgUrl is empty.
            GlideImageLoader.getInstance()
                    .loadImage(context, imageIv, imageUrl, placeHolder, 0, true, false,
                            true, null);
        }

        //隐藏视频(可能存在的视频)
        ViewGroup mediaContainer = adView.findViewById(R.id.ad_media_container);
        if (mediaContainer != null) {
            // The count is read once, because this loop only changes visibility and never adds or
            // removes children.
            int childCount = mediaContainer.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View child = mediaContainer.getChildAt(i);
                // The image view is kept VISIBLE; every other child, such as leftover video, is
                // GONE.
                boolean isTarget = child == imageIv;
                child.setVisibility(isTarget ? View.VISIBLE : View.GONE);
            }
        }

        //平台logo
        ImageView platformIv = adView.findViewById(R.id.ad_platform_iv);
        if (platformIv != null) {
            String platformLogoUrl = adModel.platform_icon;
            if (TextUtils.isEmpty(platformLogoUrl)) {
                platformIv.setVisibility(View.GONE);
            } else {
                platformIv.setVisibility(View.VISIBLE);
                int placeHolder = GlideImageLoader.getNormalPlaceholder(platformLogoUrl);
                GlideImageLoader.getInstance()
                        .loadImage(context, platformIv, platformLogoUrl, placeHolder, 0, true,
                                false, true, null);
            }
        }

        //标识
        tv = adView.findViewById(R.id.ad_flag);
        if (tv != null) {
            tv.setText(R.string.ad_flag);

            if (!TextUtils.isEmpty(adModel.advertiser)) {
                // The separator is added only when an advertiser name follows, so it never trails
                // an empty advertiser field.
                tv.setText(tv.getText() + " - ");
            }
        }

        //广告商
        tv = adView.findViewById(R.id.ad_advertiser_tv);
        if (tv != null) {
            tv.setText(adModel.advertiser);
        }

        //广告选择容器
        ViewGroup adChoiceContainer = adView.findViewById(R.id.ad_choice_container);
        if (adChoiceContainer != null) {
            // Emptied so that a reused view does not keep choice views that were added for an
            // earlier ad.
            adChoiceContainer.removeAllViews();
        }
    }

    public interface OnRemoveViewCallback {
        boolean shouldRemove(View child);
    }

    /**
     * Walks the children by index and removes each non-null child the callback approves. A null
     * callback removes every non-null child.
     */
    public static void removeChildViews(ViewGroup parent, OnRemoveViewCallback callback) {
        if (parent == null) {
            return;
        }

        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount && i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            boolean shouldRemove = child != null;
            if (shouldRemove && callback != null) {
                shouldRemove = callback.shouldRemove(child);
            }
            if (shouldRemove) {
                // After a removal the next child shifts into index i, so i and childCount both
                // step back. With children A, B, C and B removed, i goes from 1 back to 0, and the
                // loop then checks C at index 1. The bound also rereads getChildCount in case the
                // callback changes the container.
                parent.removeViewAt(i);
                childCount--;
                i--;
            }
        }
    }

    /**
     * 显示容器中其中一个控件，其它隐藏(GONE)
     */
    public static void showOnlyChild(View container, View targetChild, boolean isAnimate) {
        // A container that is not a ViewGroup, or a null target, is ignored. The target is matched
        // by identity, so if it is not a child, every visible child is hidden.
        if (!(container instanceof ViewGroup) || targetChild == null) {
            return;
        }

        ViewGroup parent = (ViewGroup) container;
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            // Skips indexes past the live child count if the list shrank during the loop.
            if (i >= parent.getChildCount()) {
                continue;
            }

            View child = parent.getChildAt(i);
            boolean isTarget = child == targetChild;
            if (isTarget) {
                child.setVisibility(View.VISIBLE);

                if (isAnimate) {
                    // Fades the target in from transparent to opaque over 250 ms.
                    ObjectAnimator animator =
                            ObjectAnimator.ofFloat(child, View.ALPHA, 0, 1);
                    animator.setDuration(250);
                    animator.start();
                }
            } else {
                // Only VISIBLE siblings are set to GONE, and INVISIBLE ones keep their state.
                if (child.getVisibility() == View.VISIBLE) {
                    child.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * 创建居中对齐的布局参数
     */
    public static ViewGroup.LayoutParams createCenterLayoutParams() {
        // The CENTER_IN_PARENT rule only takes effect when these params are used with a
        // RelativeLayout parent.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        return layoutParams;
    }

    /**
     * 创建广告资源位控件表
     *
     * @param rootView 广告根布局
     */
    public static HashMap<AlnedexNativeAd.AdAssetType, View> createAssetViewMap(View rootView) {
        // rootView must be non-null. Ids missing from the layout map to null values, which
        // copyNonNullViews can drop, and CONTAINER maps to the root itself.
        HashMap<AlnedexNativeAd.AdAssetType, View> assetViewMap = new HashMap<>();
        assetViewMap.put(AlnedexNativeAd.AdAssetType.TITLE, rootView.findViewById(R.id.ad_title_tv));
        assetViewMap
                .put(AlnedexNativeAd.AdAssetType.DESCRIPTION, rootView.findViewById(R.id.ad_desc_tv));
        assetViewMap.put(AlnedexNativeAd.AdAssetType.ADVERTISER,
                rootView.findViewById(R.id.ad_advertiser_tv));
        assetViewMap.put(AlnedexNativeAd.AdAssetType.ICON,
                rootView.findViewById(R.id.ad_icon_iv));
        assetViewMap.put(AlnedexNativeAd.AdAssetType.ICON_CONTAINER,
                rootView.findViewById(R.id.ad_icon_container));
        assetViewMap.put(AlnedexNativeAd.AdAssetType.IMAGE,
                rootView.findViewById(R.id.ad_image_iv));
        assetViewMap.put(AlnedexNativeAd.AdAssetType.CTA, rootView.findViewById(R.id.ad_cta_tv));
        assetViewMap.put(AlnedexNativeAd.AdAssetType.AD_FLAG, rootView.findViewById(R.id.ad_flag));
        assetViewMap.put(AlnedexNativeAd.AdAssetType.MEIDA_CONTAINER,
                rootView.findViewById(R.id.ad_media_container));
        assetViewMap.put(AlnedexNativeAd.AdAssetType.AD_CHOICE_CONTAINER,
                rootView.findViewById(R.id.ad_choice_container));
        assetViewMap.put(AlnedexNativeAd.AdAssetType.CONTAINER, rootView);
        return assetViewMap;
    }

    /**
     * 将广告视图从所有父控件中摘掉
     *
     * @param adView 广告视图
     * @return 原始广告视图
     */
    public static View detachAdView(View adView) {
        //解除一级父级
        ViewGroup parent = (ViewGroup) adView.getParent();
        // If the direct parent is one of the four SDK wrapper layouts, that wrapper is pulled from
        // its own parent while adView stays inside it.
        if (parent instanceof NativeAdLayout
                || parent instanceof NativeAdView
                || parent instanceof AlnedexAdMonitorView
                || parent instanceof UnifiedNativeAdView) {
            removeFromParent(parent);
        }

        //再解除二级父级
        if (adView instanceof NativeAdLayout
                || adView instanceof NativeAdView
                || adView instanceof AlnedexAdMonitorView
                || adView instanceof UnifiedNativeAdView) {
            // When adView is itself a wrapper, it is detached and its first child becomes the view
            // to return. An empty wrapper yields null.
            removeFromParent(adView);
            ViewGroup adViewParent = (ViewGroup) adView;
            adView = adViewParent.getChildAt(0);
        }

        // Finally removes the chosen view from whatever still holds it, usually the wrapper, so it
        // can be added elsewhere.
        removeFromParent(adView);

        return adView;
    }

    public static void removeFromParent(View child) {
        // This is a no-op for null or detached views, and the parent is assumed to be a ViewGroup.
        if (child != null && child.getParent() != null) {
            ((ViewGroup) child.getParent()).removeView(child);
        }
    }

    /**
     * 复制非null视图的map
     * @param viewMap 可能包含null视图的的原始viewMap
     * @return 新的非null视图的viewMap
     */
    public static Map<AlnedexNativeAd.AdAssetType, View> copyNonNullViews(Map<AlnedexNativeAd.AdAssetType, View> viewMap) {
        // Never returns null: null or empty input gives a new empty map, and the original map is
        // left unchanged.
        Map<AlnedexNativeAd.AdAssetType, View> copy = new HashMap<>();

        if (viewMap == null || viewMap.isEmpty()) {
            return copy;
        }

        Set<AlnedexNativeAd.AdAssetType> assetTypes = viewMap.keySet();
        for (AlnedexNativeAd.AdAssetType type : assetTypes) {
            View view = viewMap.get(type);
            if (view != null) {
                copy.put(type, view);
            }
        }

        return copy;
    }

    /*是否fb或at渲染方式*/
    public static boolean isAdtimingOrFacebook(String adSource) {
        // These are exact, case-sensitive matches against the two source names, and a null
        // adSource gives false.
        boolean isFacebook = "Facebook".equals(adSource);
        boolean isAdtiming = "Adtiming".equals(adSource);
        return isFacebook || isAdtiming;
    }

    public static boolean isVisibleOnScreen(View view){
        if(view == null){
            return false;
        }
        Rect rect = new Rect();
        // getGlobalVisibleRect returns true when any part of the view is visible in window
        // coordinates, and the filled rect is discarded.
        return view.getGlobalVisibleRect(rect);
    }
}
