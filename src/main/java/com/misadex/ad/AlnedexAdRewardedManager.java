/*
 * Process-wide singleton that forwards an Activity's resume, pause and destroy to a
 * RewardedVideoAd supplied through setRewardedVideoAd. Each forward happens only when isAdmob is
 * true and an ad has been set; otherwise the call does nothing. onCreate, onStart and onStop do
 * nothing in every case.
 */
package com.misadex.ad;

import android.app.Activity;

import com.google.android.gms.ads.reward.RewardedVideoAd;

public class AlnedexAdRewardedManager {

    private static AlnedexAdRewardedManager instance = null;
    private RewardedVideoAd rewardedVideoAd;

    private AlnedexAdRewardedManager(){
    }

    public static AlnedexAdRewardedManager getInstance(){
        // Creation happens inside a class lock, so concurrent first calls share one instance.
        synchronized (AlnedexAdRewardedManager.class) {
            if (instance == null) instance = new AlnedexAdRewardedManager();
        }
        return instance;
    }

    public void onCreate(Activity context, boolean isAdmob) {
    }

    public void onResume(Activity context, boolean isAdmob) {
        if(isAdmob && rewardedVideoAd != null){
            rewardedVideoAd.resume(context);
        }
    }

    public void onPause(Activity context, boolean isAdmob) {
        if(isAdmob && rewardedVideoAd != null){
            rewardedVideoAd.pause(context);
        }
    }

    public void onDestroy(Activity context, boolean isAdmob) {
        if(isAdmob && rewardedVideoAd != null){
            rewardedVideoAd.destroy(context);
        }
    }

    public void onStart(Activity context, boolean isAdmob) {
    }

    public void onStop(Activity context, boolean isAdmob) {
    }

    public void setRewardedVideoAd(RewardedVideoAd rewardedVideoAd) {
        this.rewardedVideoAd = rewardedVideoAd;
    }
}
