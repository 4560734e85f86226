/*
 * Callbacks an ad loader uses to hand back itself, a single ad, an ad list with its next id,
 * errors and clicks.
 */
package com.misadex.ad;

import com.misadex.AdModel;

import java.util.ArrayList;

/**
 * 广告事件
 *
 */

public interface AlnedexAdCallback {

    /**
     * 加载广告
     */
     void onAdLoaded(AdModel ad);


    void onLoaderReady(IAdLoader adLoader);

    /**
     * 加载错误
     */
     void onAdError(String nextId, String error);

    /**
     * 请求的广告列表加载完成
     */
     void onAdListLoaded(ArrayList<AdModel> adList, String nextId);

     void onAdClicked(AdModel ad);




}
