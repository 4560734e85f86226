/*
 * Shows a grid share dialog for a circle or a post and handles the chosen channel. After the pick,
 * the handler closes the dialog, shares through ShareUtil, reports to XZDataAgent, records an
 * analytics event named after the channel, then raises the model's share count by one and
 * broadcasts the new count through EventEye. The share step catches its own exceptions, so the
 * reports and count update run even when sharing fails.
 */
package com.module.base.circle.util;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;

import com.alnedex.analysis.AnalysisProxy;
import com.alnedex.core.event.EventEye;
import com.alnedex.core.log.LogFactory;
import com.alnedex.core.utils.StringUtils;
import com.alnedex.datasdk.XZDataAgent;
import com.alnedex.datasdk.model.entity.common.OnDataLoadCallBack;
import com.module.base.application.BaseMainApplication;
import com.module.base.circle.model.CirCircleModel;
import com.module.base.circle.model.CirPostModel;
import com.module.base.common.ShareUtil;
import com.module.base.models.NewsSharedDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class CircleShareUtil {


    public static void shareCircle(Activity activity, CirCircleModel data, String eventId, String fromId) {
        // The lambda captures the model and ids, so the handler works on the same data instance
        // the caller passed in.
        NewsSharedDialog mNewsSharedDialog = new NewsSharedDialog.Builder(activity, (dialog, channel) -> {
            onCircleShareClicked(activity, data, fromId, eventId, dialog, channel);
        }).buildWithGrid();
        mNewsSharedDialog.show();
    }

    private static void onCircleShareClicked(Activity activity, CirCircleModel data, String fromId, String eventId, Dialog dialog, int channel) {
        // The dialog is closed before sharing so it is gone whatever the share step does.
        dialog.dismiss();
        doShareCircle(activity, channel, data, fromId);

        // The third argument is 1 for circles and 2 for posts.
        XZDataAgent.reportCorp(eventId, data.getCircleId(), 1, 1, (OnDataLoadCallBack) null);
        String eventName = getShareChannelName(channel);
        // 65536 marks a circle and 131072 a post; recordShareEvent writes the value as an 8-digit
        // hex string.
        recordShareEvent(eventName, eventId, fromId, data.getCircleId(), 65536);

        //更新分享数量
        data.setShareCount(data.getShareCount() + 1);
        // Observers of CIRCLE_UPDATE_CIRCLE_INFO receive the circle id and the count already
        // raised on the model.
        Bundle bd = new Bundle();
        bd.putString("CIRCLE_ID", data.getCircleId());
        bd.putInt("SHARE_COUNT", data.getShareCount());
        EventEye.notifyObservers("CIRCLE_UPDATE_CIRCLE_INFO", null, bd);
    }

    public static void sharePost(Activity activity, CirPostModel data, String eventId, String fromId) {
        NewsSharedDialog mNewsSharedDialog =
                new NewsSharedDialog.Builder(activity, (dialog, channel) -> {
                    onPostShareClicked(activity, data, fromId, eventId, dialog, channel);
                }).buildWithGrid();
        mNewsSharedDialog.show();
    }

    private static void onPostShareClicked(Activity activity, CirPostModel data, String fromId, String eventId, Dialog dialog, int channel) {
        dialog.dismiss();
        doSharePost(activity, channel, data, fromId);
        // Same report as for circles, but with type 2 and the post id.
        XZDataAgent.reportCorp(eventId, data.getPostId(), 2, 1, (OnDataLoadCallBack) null);
        String eventName = getShareChannelName(channel);
        recordShareEvent(eventName, eventId, fromId, data.getPostId(), 131072);
        //更新分享数量
        data.setShareCount(data.getShareCount() + 1);
        // The post event carries the circle id as well as the post id, so observers can find the
        // post within its circle.
        Bundle bd = new Bundle();
        bd.putString("CIRCLE_ID", data.getCircleId());
        bd.putString("POST_ID", data.getPostId());
        bd.putInt("SHARE_COUNT", data.getShareCount());
        EventEye.notifyObservers("CIRCLE_UPDATE_POST_INFO", null, bd);
    }

    /**
     * The cover prefers the cover video's image, then the cover image; it stays null when the
     * circle has no cover or neither is set.
     */
    private static void doShareCircle(Activity activity, int channel, CirCircleModel data, String scenario) {
        try {
            String coverUrl = null;
            if(data.getCover() != null) {
                if(data.getCover().video != null && data.getCover().video.getImage() != null) {
                    coverUrl = data.getCover().video.getImage().getUrl();
                } else if (data.getCover().image != null) {
                    coverUrl = data.getCover().image.getUrl();
                }
            }
            ShareUtil.shareToCircle(activity, channel, data.getTitle(), data.getDescription(), data.getShareUrl(), data.getCircleId(), null, coverUrl);
        } catch (Exception e) {
            LogFactory.createLog().w(e);
        }
    }

    /**
     * A post's cover is its video image if present, otherwise its first image, otherwise null.
     */
    private static void doSharePost(Activity activity, int channel, CirPostModel data, String scenario) {
        try {
            String coverUrl = null;
            if(data.getVideo() != null && data.getVideo().getImage() != null) {
                coverUrl = data.getVideo().getImage().getUrl();
            } else if (data.getImages() != null && data.getImages().size() > 0) {
                coverUrl = data.getImages().get(0).getUrl();
            }
            // A post is shared with its text as the title and an empty description, plus both
            // circle and post ids.
            ShareUtil.shareToCircle(activity, channel, data.getText(), "", data.getShareUrl(), data.getCircleId(), data.getPostId(), coverUrl);
        } catch (Exception e) {
            LogFactory.createLog().w(e);
        }
    }

    private static void recordShareEvent(String eventName, String scenario, String fromId, String id, int analysisContentType) {
        // An unknown channel has no event name, so no analytics event is recorded, although
        // reportCorp and the share count update still run.
        if (TextUtils.isEmpty(eventName)) {
            return;
        }

        JSONObject params = new JSONObject();
        try {
            params.put("from", fromId);
            params.put("content_id", id);
            params.put("content_type", StringUtils.intToHexString(analysisContentType, 8));
            params.put("scenario", scenario);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }

        AnalysisProxy.onEvent(BaseMainApplication.getInstance(), eventName, params);
    }

    /**
     * Maps channels -1 through 5 to event names; every other value gives null.
     */
    private static String getShareChannelName(int channel) {
        String name;
        switch(channel) {
            case -1:
                name = "share_recommendation";
                break;
            case 0:
                name = "share_facebook";
                break;
            case 1:
                name = "share_whatsapp";
                break;
            case 2:
                name = "share_messenger";
                break;
            case 3:
                name = "share_twitter";
                break;
            case 4:
                name = "share_copylink";
                break;
            case 5:
                name = "share_more";
                break;
            default:
                name = null;
        }

        return name;
    }

}
