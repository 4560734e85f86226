/*
 * Callbacks for a reply list: progress show and hide, loaded and more replies, added or failed
 * replies and count changes, plus a nested callback for sub-replies tied to a FlowNewsinfo.
 */
package com.module.base.models;

import com.alnedex.datasdk.model.entity.news.FlowNewsinfo;

import java.util.List;

/**
 * Description ：回复请求回调
 */

public interface IReplyCallback {
    void onLoadMore();

    public interface SubIReplyCallback {

        void onSubReplyAdded(NewsDetailComment comment, FlowNewsinfo mInfo);
    }

    void showProgress();

    void onRepliesLoaded(List<NewsDetailComment> replies);

    void hideProgress();

    void onLoadFinished();

    void onReplyAdded(NewsDetailComment comment);

    void onReplyFailed(String msg);

    void onReplyCountChanged(int newCount);
}
