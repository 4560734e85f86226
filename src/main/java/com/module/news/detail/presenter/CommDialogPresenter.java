package com.module.news.detail.presenter;

import android.content.Context;
import android.text.TextUtils;

import com.alnedex.core.log.CommonLog;
import com.alnedex.core.log.LogFactory;
import com.alnedex.datasdk.model.entity.news.FlowNewsinfo;
import com.module.base.application.PiAccountManager;
import com.module.base.models.NewsDetailComment;
import com.module.base.user.model.User;
import com.module.news.R;
import com.module.news.detail.ICommDialogView;
import com.module.news.detail.IDetailLoadProgressListener;
import com.module.news.detail.adapter.NewsDetailCommentAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Presenter for the comment dialog: holds the hot and full comment lists, builds their adapters,
 * and records praise changes made in either list.
 */
public class CommDialogPresenter implements NewsDetailCommentAdapter.PraiseCallback {
    /**
     * Keyed by commId; holds a comment's original praise state only while the user has liked it
     * and it was not liked before.
     */
    private HashMap<String, Integer> praisedMap = new HashMap<>();

    CommonLog log = LogFactory.createLog();

    ICommDialogView view;
    Context context;

    private FlowNewsinfo newsInfo;
    private NewsDetailCommentAdapter adapter;
    List<NewsDetailComment> allComments;
    List<NewsDetailComment> hotComments;
    private NewsDetailCommentAdapter allAdapter;

    private NewsDetailComment replyTarget;

    public CommDialogPresenterListener listener;

    public interface CommDialogPresenterListener {
        void onCommentAdded(NewsDetailComment comment);
        void onCommentsAppended(List<NewsDetailComment> allComments);
    }

    private PiAccountManager accountManager;

    private String scenario;

    IDetailLoadProgressListener loadProgressListener;

    /**
     * These two flags gate the final refresh; both must be set before tryRefreshComments shows
     * anything.
     */
    boolean hotCommentsLoaded;
    boolean allCommentsLoaded;

    /**
     * Set once so refreshComments is sent to the view at most once per presenter.
     */
    private boolean refreshed;

    /**
     * Casts context to ReplyCallBack, so the context must implement it or this throws
     * ClassCastException.
     */
    void showHotComments(List<NewsDetailComment> list) {
        adapter = new NewsDetailCommentAdapter(context, newsInfo, scenario);
        adapter.setPrasieCallback(this);
        adapter.setmComments(list);
        adapter.setCallBack((NewsDetailCommentAdapter.ReplyCallBack) context);
        view.dismissCommentDialog();
        view.setCommentAdapter(adapter);
    }

    /**
     * Rebuilds the adapter on every call rather than updating the old one, so the view is always
     * rebound to the current list.
     */
    void showAllComments(List<NewsDetailComment> list) {
        allAdapter = new NewsDetailCommentAdapter(context, newsInfo, scenario);
        allAdapter.setPrasieCallback(this);
        allAdapter.setmComments(list);
        allAdapter.setCallBack((NewsDetailCommentAdapter.ReplyCallBack) context);
        allAdapter.notifyDataSetChanged();

        if (view != null) {
            view.onCommentListEmpty();
            view.bindCommentAdapter(allAdapter);
        }
    }

    int pageIndex;

    boolean loadingAll;
    
    int totalCount;

    /**
     * Puts a just-posted comment at the top of the full list without refetching. A non-empty
     * userName from the server overrides the account or default nickname.
     */
    public void addComment(String commContent, String commId, String userName) {
        NewsDetailComment nd = new NewsDetailComment();

        accountManager = PiAccountManager.getInstance(context.getApplicationContext(), scenario);

        User user = accountManager.getUser();
        if (user != null) {
            nd.userName = user.userName;
            nd.userPhoto = user.headPic;
            nd.userId = user.userId;
        } else {
            nd.userName = context.getString(R.string.news_detail_nick_name);
        }

        if (!TextUtils.isEmpty(userName)) {
            nd.userName = userName;
        }

        nd.commId = commId;
        nd.commContent = commContent;
        nd.commInsertTime = System.currentTimeMillis();
        nd.commLike = 0;
        nd.isUserPointLikeComment = false;
        nd.isMyComment = true;

        if (listener != null) {
            listener.onCommentAdded(nd);
        }

        if (allComments == null) {
            allComments = new ArrayList<>();
        }

        // When replying, the new comment is shown nested under a copy of the target, and that copy
        // takes the new commId.
        if (replyTarget != null) {
            NewsDetailComment replyToTarget = new NewsDetailComment();
            replyToTarget.commId = commId;
            replyToTarget.userName = replyTarget.userName;
            replyToTarget.userPhoto = replyTarget.userPhoto;
            replyToTarget.userId = replyTarget.userId;
            replyToTarget.commContent = replyTarget.commContent;
            replyToTarget.commInsertTime = System.currentTimeMillis();
            replyToTarget.commLike = 0;
            replyToTarget.isUserPointLikeComment = false;

            ArrayList<NewsDetailComment> subCommentList = new ArrayList<>();
            subCommentList.add(nd);
            replyToTarget.subCommentList = subCommentList;

            // 将本条评论添加进去
            allComments.add(0, replyToTarget);
        } else {
            allComments.add(0, nd);
        }

        showAllComments(allComments);

        view.onCommentLoadStart();
    }

    /**
     * Only when both loads finished with empty lists is the view told; the refresh attempt runs
     * regardless.
     */
    public void checkCommentsLoaded() {

        if (allCommentsLoaded && hotCommentsLoaded) {
            // 热评和全部评论都没数据的情况
            if (allComments != null && allComments.size() == 0 && hotComments != null && hotComments.size() == 0) {
                log.i("showCommentEmptyView");
                if (view != null) {
                    view.onCommentListEmpty();
                }
            }
        }

        tryRefreshComments();
    }

    public void tryRefreshComments() {
        // 都加载完毕才展示
        if (allCommentsLoaded && hotCommentsLoaded) {
            if (refreshed)
                return;

            if (view == null)
                return;

            refreshed = true;

            if (hotComments == null) {
                view.refreshComments(totalCount, hotComments, allComments);
            } else {
                // The count passed includes hot comments, e.g. totalCount 30 plus 3 hot gives 33.
                view.refreshComments(totalCount + hotComments.size(), hotComments, allComments);
            }

        }
    }

    /**
     * 将点赞数据存入
     */
    @Override
    public void onPraise(NewsDetailComment comment, boolean isPraise) {
        // 记录原来的点赞状态
        if (comment.originalPraiseType == -1) {
            // Captured once (-1 means unset) so that repeated toggles compare against the state
            // from the server, not the last toggle.
            comment.originalPraiseType = comment.isUserPointLikeComment ? 1 : 0;
        }

        comment.isUserPointLikeComment = isPraise;

        if (isPraise) {
            if (comment.originalPraiseType != 1) {
                praisedMap.put(comment.commId, comment.originalPraiseType);
            }

            comment.commLike++;
        } else {
            praisedMap.remove(comment.commId);
            // Clamped so unliking never drives the like count below zero.
            comment.commLike = Math.max(0, comment.commLike - 1);
        }
    }

}
