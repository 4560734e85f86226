/*
 * Declares the view side of a comment dialog. It covers showing and dismissing the dialog,
 * receiving comment lists and an adapter, and hooks around loading, empty results and submitting.
 * It has both a set call and a bind call for the adapter, and callers outside this interface
 * decide which one to use.
 */
package com.module.news.detail;

import com.module.base.models.NewsDetailComment;
import com.module.news.detail.adapter.NewsDetailCommentAdapter;

import java.util.List;

public interface ICommDialogView {

    /**
     * 显示评论窗口
     */
    void showCommentDialog();

    /**
     * 填充评论数据
     */
    void refreshComments(int listMode, List<NewsDetailComment> newhotComents, List<NewsDetailComment> hotCommnets);

    /**
     * 关联评论数据
     */
    void setCommentAdapter(NewsDetailCommentAdapter adapter);

    /**
     * 关闭评论窗口
     */
    void dismissCommentDialog();

    /**
     * 关联评论
     */
    void bindCommentAdapter(NewsDetailCommentAdapter adapter);

    /**
     * 暂无评论时，在评论页给出提示
     */
    void onCommentListEmpty();

    /**
     * 加载评论前的准备工作
     */
    void onCommentLoadStart();

    /**
     * 加载评论后的结束工作
     */
    void onCommentLoadFinish();

    /**
     * 提交评论回调
     */
    void onCommentSubmitted();
}
