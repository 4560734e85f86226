/*
 * Collects static helpers that open circle screens, mostly by building ARouter postcards with
 * route paths and extras; one helper starts the video player activity directly. Gallery images are
 * converted from CirImg to the adapter's Gallery type before being passed as a serializable extra.
 * openCircleDetails and openCurrentUserCircle fill in defaults and forward to the fuller methods.
 */
package com.module.base.router;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;
import com.alnedex.exoplayer.ExoController;
import com.module.base.R;
import com.module.base.application.PiAccountManager;
import com.module.base.circle.chat.adapter.NAViewPagerAdapter;
import com.module.base.circle.model.CirCircleModel;
import com.module.base.circle.model.CirImg;
import com.module.base.user.model.User;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CircleRouter {
    public static void openCircleSetting(Context context, CirCircleModel circleModel) {
        Postcard postcard = ARouter.getInstance().build("/circle/setting");
        // The circle model travels as a Parcelable extra under the "circle" key.
        postcard.withParcelable("circle", circleModel);

        postcard.navigation(context);
    }

    /**
     * roleId travels as the "role_id" int extra; openCircleDetails passes 0 here.
     */
    public static void openCircleDetailsWithRole(Context context, String circleId, int roleId) {
        Postcard postcard = ARouter.getInstance().build("/circle/details");

        postcard.withString("circle_id", circleId).withInt("role_id", roleId).navigation(context);
    }

    public static void openCircleDetails(Context context, String circleId) {
        openCircleDetailsWithRole(context, circleId, 0);
    }

    public static void openPostDetails(Context context, String circleId, String postId) {
        Postcard postcard = ARouter.getInstance().build("/circle/post_details");

        postcard.withString("circle_id", circleId).withString("post_id", postId).navigation(context);
    }

    public static void openImageGallery(Activity activity, List<CirImg> galleryList, int position, Intent subIntent) {
        Postcard postcard = ARouter.getInstance()
                .build("/circle/image_gallery_browser")
                .withSerializable("image_gallery_model", (Serializable) toGalleryList(galleryList))
                .withInt("image_gallery_position", position)
                .withTransition(R.anim.photos_activity_open_enter_anim, R.anim.photos_activity_open_exit_anim);

        if(subIntent == null) {
            postcard.navigation(activity);
        } else {
            postcard.navigation(activity);
        }
    }

    /**
     * Never returns null: a null or empty input yields an empty list. Each CirImg becomes one
     * Gallery with gType 0 and the same file size and URL, in input order.
     */
    public static List<NAViewPagerAdapter.Gallery> toGalleryList(List<CirImg> galleryList) {
        List<NAViewPagerAdapter.Gallery> resultList = new ArrayList<>();
        if(galleryList != null && galleryList.size() > 0) {
            Iterator iterator = galleryList.iterator();

            while(iterator.hasNext()) {
                CirImg g = (CirImg)iterator.next();
                NAViewPagerAdapter.Gallery temp = new NAViewPagerAdapter.Gallery();
                temp.gType = 0;
                temp.fileSize = g.getFileSize();
                temp.url = g.getUrl();
                resultList.add(temp);
            }
        }

        return resultList;
    }

    public static void openExoPlayer(Activity context, String videoUrl, int width, int height, String videoType, int currentPixels, int currentBps, long currentPlayTime, Intent subIntent) {
        // Without subIntent, the player starts alone with the library's open animations. With one,
        // startActivities places subIntent below the player, so leaving the player returns to that
        // screen; no transition override is applied in that case.
        if(subIntent == null) {
            context.startActivity(ExoController.createPlayerIntent(context, videoUrl, width, height, videoType, currentPixels, currentBps, currentPlayTime));
            context.overridePendingTransition(com.alnedex.exoplayer.R.anim.photos_activity_open_enter_anim, com.alnedex.exoplayer.R.anim.photos_activity_open_exit_anim);
        } else {
            context.startActivities(new Intent[]{subIntent, ExoController.createPlayerIntent(context, videoUrl, width, height, videoType, currentPixels, currentBps, currentPlayTime)});
        }

    }

    public static void openCurrentUserCircle(Context context) {
        PiAccountManager accountManager = PiAccountManager.getInstance(context, CircleRouter.class.getName());
        User user = accountManager.getUser();
        // With no logged-in user the id is "", and the user name is always passed as "".
        openMyCircle(context, user != null ? user.userId : "", "");
    }

    public static void openMyCircle(Context context, String userId, String userName) {
        // CLEAR_TOP with SINGLE_TOP brings an existing /circle/my screen forward and finishes the
        // screens above it, instead of stacking a new one.
        ARouter.getInstance()
                .build("/circle/my")
                .withFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                .withString("user_id", userId)
                .withString("user_name", userName)
                .navigation(context);
    }
}
