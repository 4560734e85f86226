/*
 * Fills the caller-supplied FlowNewsinfo from a loaded news detail, publishes it through
 * PushDataHelper.pendingNews and fires the ACTION_ON_DEEPLINK_BACK event so observers can pick it
 * up; a failed load changes nothing.
 */
package com.module.news.util;

import com.alnedex.core.event.EventEye;
import com.alnedex.core.log.LogFactory;
import com.alnedex.datasdk.model.entity.common.OnDataLoadCallBack;
import com.alnedex.datasdk.model.entity.news.FlowNewsinfo;
import com.alnedex.datasdk.model.entity.news.Imgs;
import com.alnedex.datasdk.model.entity.news.NewsDetailInfo;
import com.alnedex.datasdk.model.entity.news.NewsDetailParagraph;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONObject;

final class DeepLinkInfoCallback implements OnDataLoadCallBack<NewsDetailInfo> {

    /**
     * The entry to fill in; it must be assigned before the load finishes, because onSuccess writes
     * to it without a null check.
     */
    FlowNewsinfo target;

    @Override
    public void onSuccess(NewsDetailInfo news) {
        LogFactory.createLog().i("获取ddeepLink资讯信息");
        target.title = news.title;
        target.source = news.source;
        target.scenario = "0x010100";
        target.display = 0x01;

        // Only the first paragraph that has an image or a video thumbnail contributes, so
        // list_images ends with at most one entry, and display changes from 0x01 to 0x08 only when
        // such a paragraph is found.
        target.list_images = new ArrayList<Imgs>();
        if(news.paragraphs != null && news.paragraphs.size() > 0) {
            Iterator<NewsDetailParagraph> iterator = news.paragraphs.iterator();
            while(iterator.hasNext()) {
                NewsDetailParagraph paragraph = iterator.next();
                if(null != paragraph.paragraph_image) {
                    target.list_images.add(paragraph.paragraph_image);
                    target.display = 0x08;
                    break;
                }

                if(null != paragraph.paragraph_video && null != paragraph.paragraph_video.thumbnail) {
                    target.list_images.add(paragraph.paragraph_video.thumbnail);
                    target.display = 0x08;
                    break;
                }
            }
        }
        // The slot is written before the event fires, so observers that call getPendingNews see
        // this entry.
        PushDataHelper.pendingNews = target;
        EventEye.notifyObservers("ACTION_ON_DEEPLINK_BACK", null, null);
    }

    @Override
    public void onError(int code, JSONObject rawData, String errorMsg) {

    }

}
