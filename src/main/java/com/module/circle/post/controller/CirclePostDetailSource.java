/*
 * Loads a post's details and its comments for the detail screen and passes the results to
 * callbacks. Comment pages are requested 10 at a time, and page advances after each non-empty page
 * until a short page sets allLoaded. Hot comments and paged comments go through the same parser,
 * which records every commId it returns in seenCommentIds. As a result, a comment already
 * delivered by either request is removed from later results.
 */
package com.module.circle.post.controller;

import com.alnedex.core.utils.ListUtils;
import com.alnedex.datasdk.model.entity.common.Result;
import com.alnedex.datasdk.network.IRequestCallback;
import com.module.base.application.BaseMainApplication;
import com.module.base.circle.model.CirPostModel;
import com.module.base.circle.model.ICircleResponseCallback;
import com.module.base.models.NewsDetailComment;
import com.module.base.models.NewsDetailCommentObj;
import com.module.base.models.NewsDetailCommentTools;
import com.module.base.statistics.NetTimeConsumeStatistics;
import com.module.circle.XZCircleDataAgent;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.json.JSONObject;

/**
 * 负责帖子详情页面数据加载
 */
public class CirclePostDetailSource {

    private String circleId;
    private String postId;
    /**
     * This is the next page to request, starting at 1; only loadAllComments reads and advances it.
     */
    private int page = 1;
    private boolean allLoaded = false;
    /**
     * This flag guards only loadPostInfo; the comment loaders ignore it.
     */
    private boolean loading = false;
    private HashSet<String> seenCommentIds;

    public CirclePostDetailSource(String circleId, String postId) {
        this.circleId = circleId;
        this.postId = postId;

        seenCommentIds = new HashSet<>();
    }

    public void loadPostInfo(OnPostInfoLoadedCallback callback) {
        // A second call made while a post load is pending returns without calling its callback.
        if (loading) {
            return;
        }
        loading = true;
        XZCircleDataAgent.loadPostDetail(circleId, postId, new ICircleResponseCallback<CirPostModel>() {

            @Override
            public void onSuccess(CirPostModel response) {
                if (callback != null) {
                    callback.onPostLoaded(response);
                    loading = false;
                }
            }

            @Override
            public void onFailure(String message) {
                if (callback != null) {
                    callback.onPostLoadFailed(message);
                    loading = false;
                }
            }
        });
    }

    public void loadHotComments(OnCommentLoadedCallback callback) {
        XZCircleDataAgent.getHotComments(null, postId, 131072, circleId, new IRequestCallback() {
            // This is set when the callback object is created, just before the request is sent, so
            // the measured time covers the round trip and the parsing.
            private long requestStartTime = System.nanoTime();


            @Override
            public Object parseResponse(JSONObject json) {
                return parseComments(json);
            }

            @Override
            public void onResult(Result result) {
                NewsDetailCommentObj commentObj = (NewsDetailCommentObj) result.getData();
                long elapsedTime = System.nanoTime() - requestStartTime;
                // Dividing nanoseconds by 1000000 gives milliseconds for the timing statistic.
                NetTimeConsumeStatistics.countDetailTime(BaseMainApplication.getInstance(), "request_hot_comment", elapsedTime / 1000000);

                // pageNum holds the total count set by parseComments, not a page number.
                int total = commentObj.pageNum;
                if (callback != null) {
                    // allLoaded is passed as it stands, since hot comments never change it.
                    callback.onCommentsLoaded(total, allLoaded, commentObj.commentList);
                }
            }

            @Override
            public void onError(int code, JSONObject json, String msg) {
                if (callback != null) {
                    callback.onCommentsFailed(msg);
                }
            }
        });
    }

    public void loadAllComments(OnCommentLoadedCallback callback) {
        // Once the end is reached, each later call reports failure through onCommentsFailed
        // instead of sending a request.
        if (allLoaded) {
            if (callback != null) {
                callback.onCommentsFailed("Comment all load");
            }
            return;
        }

        XZCircleDataAgent.getPostComments(null, postId, 131072, circleId, page, 10, new IRequestCallback() {
            private long requestStartTime = System.nanoTime();
            private int rawPageSize;

            @Override
            public Object parseResponse(JSONObject json) {
                // The list is parsed a second time here only to count the raw page before
                // parseComments filters it.
                List<NewsDetailComment> rawList = json == null ? null : NewsDetailCommentTools.parseCommentList(json);
                rawPageSize = rawList == null ? 0 : rawList.size();
                return parseComments(json);
            }

            @Override
            public void onResult(Result result) {
                NewsDetailCommentObj commentObj = (NewsDetailCommentObj) result.getData();
                int code = commentObj.totalCount;
                if (code != 200) {
                    onError(code, result.getJson(), "Request comment failed");
                }

                long elapsedTime = System.nanoTime() - requestStartTime;
                NetTimeConsumeStatistics.countDetailTime(BaseMainApplication.getInstance(), "request_all_comment", elapsedTime / 1000000);

                int total = commentObj.pageNum;
                int pageSize = rawPageSize;
                // A page shorter than 10 marks the end. For example, 7 comments sets allLoaded and
                // later calls fail at once. The size is counted before seen duplicates are removed.
                allLoaded = pageSize < 10;
                if (pageSize > 0) {
                    // An empty page leaves page unchanged. With pageSize 0, allLoaded is also
                    // true, so no further request is made.
                    page++;
                }
                if (callback != null) {
                    callback.onCommentsLoaded(total, allLoaded, commentObj.commentList);
                }
            }

            @Override
            public void onError(int code, JSONObject json, String msg) {
                if (callback != null) {
                    callback.onCommentsFailed(msg);
                }
            }
        });
    }

    private NewsDetailCommentObj parseComments(JSONObject json) {
        NewsDetailCommentObj commentObj = new NewsDetailCommentObj();
        if (json != null) {
            commentObj.commentList = NewsDetailCommentTools.parseCommentList(json);
            // The response code is stored in totalCount and the total comment count in pageNum,
            // and the onResult methods read them back from those fields.
            commentObj.totalCount = json.optInt("code");
            commentObj.pageNum = json.optInt(NewsDetailCommentTools.totalCntKey);
        }
        if (!ListUtils.isEmpty(commentObj.commentList)) {
            List<NewsDetailComment> paging = new ArrayList<>();
            for (NewsDetailComment comment : commentObj.commentList) {
                // Comments that were already returned are collected and removed after the loop,
                // because removing them inside the for-each loop would throw
                // ConcurrentModificationException. New ids are recorded so the next call filters
                // them out.
                if (seenCommentIds.contains(comment.commId)) {
                    paging.add(comment);
                } else {
                    seenCommentIds.add(comment.commId);
                }
            }
            commentObj.commentList.removeAll(paging);
        }
        return commentObj;
    }

    public interface OnPostInfoLoadedCallback {

        void onPostLoaded(CirPostModel post);

        void onPostLoadFailed(String msg);
    }

    public interface OnCommentLoadedCallback {

        void onCommentsLoaded(int total, boolean allLoaded, List<NewsDetailComment> comments);

        void onCommentsFailed(String msg);
    }
}
