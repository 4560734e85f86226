/*
 * Polls for the number of new messages under a key for one user, counting from a stored
 * latest-message marker, and reports the count to a listener and the visibility to the base
 * controller. setPropertyValue moves the marker both in memory and in the LoginUserSource cache,
 * so later polls count only newer messages.
 */
package com.module.circle.home.controller;

import android.text.TextUtils;

import com.alnedex.datasdk.XZDataAgent;
import com.alnedex.datasdk.model.entity.common.Result;
import com.alnedex.datasdk.network.IRequestCallback;
import com.module.base.common.db.LoginUserSource;

import org.json.JSONObject;

public class CircleMessageRedDotController extends CircleRedDotBaseController {
    private String key;
    private String userId;
    private RedDotListener listener;
    private String property;

    public CircleMessageRedDotController(String key, String userId, RedDotListener listener) {
        this.key = key;
        this.userId = userId;
        this.listener = listener;
        // Two-minute default interval, used until a response supplies requestInterval.
        delayMillis = 2 * 60 * 1000;
    }

    public interface RedDotListener {
        void onMessageCount(int count);
    }

    @Override
    public void onTick() {
        // The cached marker is read on the first tick, and again on every tick while it stays
        // empty.
        if (TextUtils.isEmpty(property)) {
            property = LoginUserSource.getInstance().getLatestMessageId(key);
        }
        XZDataAgent.loadNewMessageCount(key, userId, property, new IRequestCallback() {

            @Override
            public void onResult(Result result) {
                JSONObject object = (JSONObject) result.getData();
                int count = object.optInt("msgCount");
                // optLong has no default here, so a missing requestInterval sets the interval to
                // 0.
                delayMillis = object.optLong("requestInterval");
                if (listener != null) {
                    listener.onMessageCount(count);
                }
                // The dot shows only when the count is above zero.
                CircleMessageRedDotController.this.onVisibilityChanged(count > 0);
            }

            @Override
            public void onError(int errorId, JSONObject errorData, String errorMsg) {
                CircleMessageRedDotController.this.onVisibilityChanged(false);
            }

            @Override
            public Object parseResponse(JSONObject resp) {
                return resp;
            }

        });
    }

    // 更新本地timestamp并缓存
    public void setPropertyValue(String timestamp) {
        this.property = timestamp;
        LoginUserSource.getInstance().cacheObject(key, timestamp);
    }
}
