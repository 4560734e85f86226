package com.module.news.detail.presenter;

import android.app.Activity;

import com.alnedex.core.log.LogFactory;
import com.alnedex.datasdk.model.entity.common.Result;
import com.alnedex.datasdk.network.IRequestCallback;
import com.module.base.models.NewsDetailComment;
import com.module.base.models.NewsDetailCommentTools;
import com.module.base.statistics.NetTimeConsumeStatistics;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Callback for the paged full-comment request; appends the new page to presenter.allComments,
 * which must already be non-null.
 */
class CommDialogPresenter$2 implements IRequestCallback{
    CommDialogPresenter presenter;
    long startTime;

    @Override
    public void onResult(Result result) {
        NetTimeConsumeStatistics.countDetailTime(presenter.context.getApplicationContext(), "request_all_comment", System.currentTimeMillis() - startTime);

        if (presenter.context == null || ((Activity) presenter.context).isFinishing()) {
            return;
        }

        JSONObject json = (JSONObject) result.getData();
        Runnable runnable = null;
        // Cleared before the view check so a later page request is not blocked when the view is
        // gone.
        presenter.loadingAll = false;

        if (null == presenter.view) {
            presenter.log.e("null == mView");
            return;
        }
        try {
            // Only code 200 builds a runnable; any other response leaves allCommentsLoaded
            // unchanged.
            if (json != null && json.has("code") && json.getInt("code") == 200) {
                presenter.totalCount = json.getInt(NewsDetailCommentTools.totalCntKey);
                List<NewsDetailComment> comments = NewsDetailCommentTools.parseCommentList(json);
                List<NewsDetailComment> newList = new ArrayList<>();
                // Drops comments whose commId is already present, such as a locally added comment
                // that also comes back from the server. The scan is quadratic in list size.
                if (presenter.allComments.size() > 0) {
                    // 遍历新请求下来的数据，保证没有重复数据
                    for (int i=0; i<comments.size(); i++) {
                        boolean found = false;
                        NewsDetailComment comment = comments.get(i);
                        for (int j=0; j<presenter.allComments.size(); j++) {
                            if (comment.commId.equals(presenter.allComments.get(j).commId)) {
                                found = true;
                                break;
                            }
                        }

                        if (!found) {
                            newList.add(comment);
                        }
                    }

                    presenter.allComments.addAll(newList);

                    // Listeners hear only about appended pages, not the first page.
                    if (presenter.listener != null && presenter.pageIndex > 1) {
                        presenter.listener.onCommentsAppended(newList);
                    }
                } else {
                    presenter.allComments.addAll(comments);
                }

                runnable = new Runnable() {
                    @Override
                    public void run() {

                        if (presenter.allComments != null && presenter.allComments.size() > 0) {
                            presenter.pageIndex ++;

                            // At 10 or more comments the view is told the load finished.
                            if (presenter.allComments.size() >= 10) {
                                presenter.view.onCommentLoadFinish();
                            }

                            presenter.showAllComments(presenter.allComments);
                        } else {
                            presenter.log.i("load allcomment is null");
                        }

                        presenter.allCommentsLoaded = true;
                        presenter.checkCommentsLoaded();
                    }
                };
            }
        } catch (JSONException e) {
            LogFactory.createLog().e("JsonException e : " + e.toString());
        }

        // The listener may receive a null runnable when the response was not code 200 or parsing
        // failed.
        if (presenter.loadProgressListener != null) {
            presenter.loadProgressListener.addLoadCallback(runnable);
        } else if (runnable != null) {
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
                // Resetting here allows another page attempt after a failure.
                presenter.loadingAll = false;
                presenter.allCommentsLoaded = true;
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
