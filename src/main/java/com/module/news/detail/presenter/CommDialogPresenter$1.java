package com.module.news.detail.presenter;

import android.app.Activity;

import com.alnedex.datasdk.model.entity.common.Result;
import com.alnedex.datasdk.network.IRequestCallback;
import com.module.base.models.NewsDetailCommentTools;
import com.module.base.statistics.NetTimeConsumeStatistics;

import org.json.JSONObject;

/**
 * Callback for the hot-comment request; presenter and startTime must be set before the request is
 * sent.
 */
class CommDialogPresenter$1 implements IRequestCallback{
    CommDialogPresenter presenter;
    long startTime;

    @Override
    public void onResult(Result result) {
        // Timing is recorded only while a context is still attached.
        if (presenter.context != null) {
            NetTimeConsumeStatistics.countDetailTime(presenter.context.getApplicationContext(), "request_hot_comment", System.currentTimeMillis() - startTime);
        }

        if (presenter.context == null || ((Activity) presenter.context).isFinishing()) {
            return;
        }

        JSONObject json = (JSONObject) result.getData();
        if (null == presenter.view) {
            presenter.log.e("null == mView");
            return;
        }

        // Parsed even if empty; an empty or null list still marks hot comments as loaded.
        presenter.hotComments = NewsDetailCommentTools.parseCommentList(json);

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (presenter.hotComments != null && presenter.hotComments.size() > 0) {
                    presenter.showHotComments(presenter.hotComments);
                } else {
                    presenter.log.i("load comment is null");
                }

                presenter.hotCommentsLoaded = true;
                presenter.checkCommentsLoaded();
            }
        };

        // Work is deferred until the detail page finishes loading when a progress listener exists;
        // otherwise it runs immediately.
        if (presenter.loadProgressListener != null) {
            presenter.loadProgressListener.addLoadCallback(runnable);
        } else {
            runnable.run();
        }
    }

    @Override
    public void onError(int i, JSONObject jsonObject, String s) {
        if (presenter.context == null || ((Activity) presenter.context).isFinishing()) {
            return;
        }
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // A failed request still counts as loaded so the combined refresh is not blocked
                // forever.
                presenter.hotCommentsLoaded = true;
                presenter.checkCommentsLoaded();
            }
        };

        if (presenter.loadProgressListener != null) {
            presenter.loadProgressListener.addLoadCallback(runnable);
        } else {
            runnable.run();
        }
    }

    @Override
    public Object parseResponse(JSONObject jsonObject) {
        return jsonObject;
    }
}
