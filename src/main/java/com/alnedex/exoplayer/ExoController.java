/*
 * Builds intents for the full-screen video player and starts it. Both intent builders pack the
 * same arguments into an ExoVideoInfo stored under the extra key "mExoVideoInfo".
 * createPlayerIntent targets ExoVideoPlayerActivity, while createIntent names no target component.
 * startPlayerActivity uses createPlayerIntent and then applies custom open transition animations.
 */
package com.alnedex.exoplayer;

import android.app.Activity;
import android.content.Intent;

import com.alnedex.exoplayer.player.ExoVideoPlayerActivity;
import com.alnedex.exoplayer.player.bean.ExoVideoInfo;

/**
 * exoplayer module external api.
 * exoplayer模块对外功能
 * 启动视频播放器页面和创建PlayerActivity需要的intent
 */

public final class ExoController {

    /**
     * Starts the player screen, then overrides the default transition with the open-enter and
     * open-exit animations.
     */
    public static void startPlayerActivity(Activity activity, String videoUrl, int ratioWidth,
                                           int ratioHeight, String previewUrl, int
            resizeMode, int videoWidth, long startPosition){
        Intent intent = createPlayerIntent(activity,videoUrl,ratioWidth,ratioHeight,previewUrl,
                resizeMode,videoWidth,startPosition);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.photos_activity_open_enter_anim, R.anim.photos_activity_open_exit_anim);

    }

    public static Intent createPlayerIntent(Activity activity, String videoUrl, int ratioWidth,
                                            int ratioHeight, String previewUrl, int
                                                    resizeMode, int videoWidth,
                                            long startPosition){

        // ratioWidth and ratioHeight become the info's width and height, and previewUrl becomes
        // its cover URL.
        ExoVideoInfo exoVideoInfo = new ExoVideoInfo();
        exoVideoInfo.setUrl(videoUrl);
        exoVideoInfo.setWidth(ratioWidth);
        exoVideoInfo.setHeight(ratioHeight);
        exoVideoInfo.setCoverUrl(previewUrl);
        exoVideoInfo.setResizeMode(resizeMode);
        exoVideoInfo.setVideoWidth(videoWidth);
        exoVideoInfo.setStartPosition(startPosition);

        Intent intent = new Intent(activity, ExoVideoPlayerActivity.class);
        intent.putExtra("mExoVideoInfo", exoVideoInfo);
        return intent;
    }

    public static Intent createIntent(String videoUrl, int ratioWidth,
                                            int ratioHeight, String previewUrl, int
                                                    resizeMode, int videoWidth,
                                            long startPosition){

        ExoVideoInfo exoVideoInfo = new ExoVideoInfo();
        exoVideoInfo.setUrl(videoUrl);
        exoVideoInfo.setWidth(ratioWidth);
        exoVideoInfo.setHeight(ratioHeight);
        exoVideoInfo.setCoverUrl(previewUrl);
        exoVideoInfo.setResizeMode(resizeMode);
        exoVideoInfo.setVideoWidth(videoWidth);
        exoVideoInfo.setStartPosition(startPosition);
        // Same payload as createPlayerIntent, but the intent has no component, so the caller must
        // give it a target or use it only to carry the extra.
        Intent intent = new Intent();
        intent.putExtra("mExoVideoInfo", exoVideoInfo);
        return intent;
    }

}
