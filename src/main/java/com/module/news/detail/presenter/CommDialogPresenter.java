/*
 * Loads, shows and updates the comment lists of a news item inside a comment dialog, and tracks
 * the user's like toggles on those comments. The hot-comment, all-comment and post callbacks are
 * nested classes that each hold a presenter and write its fields directly. Their results are
 * applied at once, or queued on loadProgressListener when one is set. The hot and all loads each
 * set their own flag, and a combined refresh reaches the view once, only after both flags are set.
 * addComment puts a just-posted comment at the head of allComments and rebuilds the all-comments
 * adapter.
 */
package com.module.news.detail.presenter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.alnedex.core.log.CommonLog;
import com.alnedex.core.log.LogFactory;
import com.alnedex.core.utils.ToastUtils;
import com.alnedex.datasdk.model.entity.common.Result;
import com.alnedex.datasdk.model.entity.news.FlowNewsinfo;
import com.alnedex.datasdk.network.IRequestCallback;
import com.module.base.application.PiAccountManager;
import com.module.base.models.NewsDetailComment;
import com.module.base.models.NewsDetailCommentTools;
import com.module.base.statistics.NetTimeConsumeStatistics;
import com.module.base.user.model.User;
import com.module.news.R;
import com.module.news.detail.ICommDialogView;
import com.module.news.detail.IDetailLoadProgressListener;
import com.module.news.detail.adapter.NewsDetailCommentAdapter;
import com.module.news.setting.UserMessageActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered as the praise callback of every adapter it builds, so like toggles from either list
 * arrive in onPraise.
 */
public class CommDialogPresenter implements NewsDetailCommentAdapter.PraiseCallback {
    /**
     * Keyed by commId, holding the like state a comment had before this session's first toggle; an
     * entry exists only while a comment that was not originally liked is currently liked.
     */
    private HashMap<String, Integer> praisedMap = new HashMap<>();

    CommonLog log = LogFactory.createLog();

    ICommDialogView view;
    Context context;

    private FlowNewsinfo newsInfo;
    private NewsDetailCommentAdapter adapter;
    /**
     * Must be non-null before an all-comments result arrives, because that callback calls size()
     * on it without a null check.
     */
    List<NewsDetailComment> allComments;
    List<NewsDetailComment> hotComments;
    private NewsDetailCommentAdapter allAdapter;

    /**
     * When set, addComment nests the new comment under a copy of this comment instead of adding it
     * as a top-level entry.
     */
    private NewsDetailComment replyTarget;

    /**
     * Told about each locally added comment, and about deduplicated pages appended once pageIndex
     * is above 1.
     */
    public CommDialogPresenterListener listener;

    public interface CommDialogPresenterListener {
        void onCommentAdded(NewsDetailComment comment);
        void onCommentsAppended(List<NewsDetailComment> allComments);
    }

    private PiAccountManager accountManager;

    private String scenario;

    IDetailLoadProgressListener loadProgressListener;

    /**
     * Set by the hot and all callbacks on success or failure alike, so one failed request never
     * blocks the combined refresh.
     */
    boolean hotCommentsLoaded;
    boolean allCommentsLoaded;

    /**
     * Latches after the first combined refresh, so later loads or added comments never call
     * refreshComments again.
     */
    private boolean refreshed;

    /**
     * Builds a new adapter on every call; context must implement ReplyCallBack or the cast throws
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
     * Replaces allAdapter on each call rather than updating it, and skips the view calls when no
     * view is attached.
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

    /**
     * Advanced by the all-comments runnable after each non-empty list is applied; it starts at 0
     * as a field default.
     */
    int pageIndex;

    /**
     * Cleared on every all-comments result or error.
     */
    boolean loadingAll;
    
    /**
     * Server-side count of all comments, overwritten by each page; the hot-comment count is added
     * to it only when the refresh is sent.
     */
    int totalCount;

    /**
     * Author name precedence is the userName argument, then the signed-in user's name, then the
     * default nickname resource, so a server-supplied name wins over local account data.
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
        // Uses the device clock, so ordering against server timestamps depends on the two clocks
        // agreeing.
        nd.commInsertTime = System.currentTimeMillis();
        nd.commLike = 0;
        nd.isUserPointLikeComment = false;
        nd.isMyComment = true;

        // The listener receives the bare comment, before any reply wrapping below.
        if (listener != null) {
            listener.onCommentAdded(nd);
        }

        if (allComments == null) {
            allComments = new ArrayList<>();
        }

        // The wrapper shows the reply target's author and text but carries the new commId, with
        // the new comment as its only sub-comment.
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

        // Rebuilds the adapter from the updated list, then signals the view that loading has
        // started.
        showAllComments(allComments);

        view.onCommentLoadStart();
    }

    /**
     * The empty state is shown only when both lists were loaded and both are non-null and empty; a
     * null list, e.g. hotComments after a failed hot request, suppresses it.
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

    /**
     * Example: totalCount 37 with 5 hot comments reports 42; with hotComments null only 37 is
     * reported.
     */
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
            // -1 means the original state has not yet been captured, so only the first toggle
            // records whether the comment was liked on load.
            comment.originalPraiseType = comment.isUserPointLikeComment ? 1 : 0;
        }

        // Trace, liked on load with 10 likes: unlike gives 9 and no map entry, like again gives 10
        // and still no entry. Not liked on load with 3 likes: like gives 4 and stores 0, unlike
        // gives 3 and removes the entry.
        comment.isUserPointLikeComment = isPraise;

        if (isPraise) {
            if (comment.originalPraiseType != 1) {
                praisedMap.put(comment.commId, comment.originalPraiseType);
            }

            comment.commLike++;
        } else {
            praisedMap.remove(comment.commId);
            // Clamps at zero, so an unlike on a comment showing 0 likes keeps it at 0.
            comment.commLike = Math.max(0, comment.commLike - 1);
        }
    }

    /**
     * The caller must set presenter and startTime, a System.currentTimeMillis value taken when the
     * request is sent, before the request completes.
     */
    static class HotCommentsCallback implements IRequestCallback{
        CommDialogPresenter presenter;
        long startTime;

        @Override
        public void onResult(Result result) {
            // Timing is recorded only while a context is still attached.
            if (presenter.context != null) {
                NetTimeConsumeStatistics.countDetailTime(presenter.context.getApplicationContext(), "request_hot_comment", System.currentTimeMillis() - startTime);
            }

            // Casts context to Activity, so any other Context type throws here; results for a
            // finishing activity are dropped.
            if (presenter.context == null || ((Activity) presenter.context).isFinishing()) {
                return;
            }

            JSONObject json = (JSONObject) result.getData();
            if (null == presenter.view) {
                presenter.log.e("null == mView");
                return;
            }

            // Assigned before the runnable is built, so a queued runnable reads the parsed list
            // when it finally runs.
            presenter.hotComments = NewsDetailCommentTools.parseCommentList(json);

            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    if (presenter.hotComments != null && presenter.hotComments.size() > 0) {
                        presenter.showHotComments(presenter.hotComments);
                    } else {
                        presenter.log.i("load comment is null");
                    }

                    // Marked loaded even for an empty list, so the combined check can still
                    // proceed.
                    presenter.hotCommentsLoaded = true;
                    presenter.checkCommentsLoaded();
                }
            };

            // When a load-progress listener exists, the runnable is handed to it instead of
            // running here, so the flag and refresh are delayed until that listener invokes it.
            if (presenter.loadProgressListener != null) {
                presenter.loadProgressListener.addLoadCallback(runnable);
            } else {
                runnable.run();
            }
        }

        @Override
        public void onError(int i, JSONObject jsonObject, String s) {
            // A failure still marks hot comments loaded, leaving hotComments untouched.
            if (presenter.context == null || ((Activity) presenter.context).isFinishing()) {
                return;
            }
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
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

    /**
     * The caller must set presenter and startTime before the request completes; each result
     * appends one page to presenter.allComments.
     */
    static class AllCommentsCallback implements IRequestCallback{
        CommDialogPresenter presenter;
        long startTime;

        @Override
        public void onResult(Result result) {
            // Timing is recorded only while a context is still attached.
            if (presenter.context != null) {
                NetTimeConsumeStatistics.countDetailTime(presenter.context.getApplicationContext(), "request_all_comment", System.currentTimeMillis() - startTime);
            }

            if (presenter.context == null || ((Activity) presenter.context).isFinishing()) {
                return;
            }

            JSONObject json = (JSONObject) result.getData();
            Runnable runnable = null;
            // Cleared before the view check, so a result arriving with no view still allows
            // another page request.
            presenter.loadingAll = false;

            if (null == presenter.view) {
                presenter.log.e("null == mView");
                return;
            }
            try {
                // Only code 200 builds a runnable that adds the page.
                if (json != null && json.has("code") && json.getInt("code") == 200) {
                    // A missing total-count key throws JSONException, which leaves runnable null
                    // and routes to onError.
                    presenter.totalCount = json.getInt(NewsDetailCommentTools.totalCntKey);
                    List<NewsDetailComment> comments = NewsDetailCommentTools.parseCommentList(json);
                    List<NewsDetailComment> newList = new ArrayList<>();
                    // Drops incoming comments whose commId already appears in the list, e.g.
                    // existing {a, b} and page {b, c} leave only c to append. The scan compares
                    // every pair, so cost grows with both sizes.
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

                        // Only pages after the first two applied ones are reported, and only the
                        // deduplicated subset.
                        if (presenter.listener != null && presenter.pageIndex > 1) {
                            presenter.listener.onCommentsAppended(newList);
                        }
                    } else {
                        // A first page into an empty list skips deduplication and the listener.
                        presenter.allComments.addAll(comments);
                    }

                    runnable = new Runnable() {
                        @Override
                        public void run() {

                            if (presenter.allComments != null && presenter.allComments.size() > 0) {
                                presenter.pageIndex ++;

                                // The view is told loading finished only once at least 10 comments
                                // are held.
                                if (presenter.allComments.size() >= 10) {
                                    presenter.view.onCommentLoadFinish();
                                }

                                presenter.showAllComments(presenter.allComments);
                            } else {
                                presenter.log.i("load allcomment is null");
                            }

                            // Set only inside the runnable, so a queued runnable holds back the
                            // combined refresh until it runs.
                            presenter.allCommentsLoaded = true;
                            presenter.checkCommentsLoaded();
                        }
                    };
                }
            } catch (JSONException e) {
                LogFactory.createLog().e("JsonException e : " + e.toString());
            }

            // A response other than code 200, or one that fails to parse, is handled as a failed
            // request, so all comments count as loaded and the combined refresh is not blocked.
            if (runnable == null) {
                // onError repeats the context check, then marks all comments loaded through the
                // same queueing path.
                onError(0, json, "");
                return;
            }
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
                    // Reset here too because onError can also be reached directly, without passing
                    // through onResult.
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

    /**
     * Callback for posting a comment; commContent must be set so the local copy matches what was sent.
     * It echoes the comment locally on success and toasts the server msg.
     */
    static class PostCommentCallback implements IRequestCallback{
        /**
         * Set by the caller to the text that was posted, since the response supplies only commId
         * and userName.
         */
        String commContent;
        CommDialogPresenter presenter;
        @Override
        public void onResult(Result result) {
            if (presenter.context == null || ((Activity) presenter.context).isFinishing()) {
                return;
            }

            JSONObject json = (JSONObject) result.getData();
            if (null == presenter.view) {
                presenter.log.e("This mView is null !!!");
                return;
            }

            try {

                // getString throws JSONException when commId or userName is absent; the catch
                // below then prints the trace and nothing is echoed or toasted.
                JSONObject object = json.optJSONObject("data");
                if (null != object) {
                    // In UserMessageActivity the post is not echoed into the list and no toast is
                    // shown.
                    // Local insertion is skipped inside UserMessageActivity.
                    if (!(presenter.context instanceof UserMessageActivity)) {
                        presenter.addComment(commContent, object.getString("commId"), object.getString("userName"));

                        // Reopens the comment dialog after addComment has rebuilt the all-comments
                        // adapter.
                        presenter.view.showCommentDialog();

                        LogFactory.createLog().i("评论成功msg : " + json.optString("msg"));
                        ToastUtils.showShort(presenter.context.getApplicationContext(), json.optString("msg"));
                    }

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onError(int i, JSONObject jsonObject, String s) {
            if (presenter.context == null || ((Activity) presenter.context).isFinishing()) {
                return;
            }
            presenter.log.i("comment update is failture");
            try {
                String result = s;
                if (null == jsonObject) {

                    // With no JSON body, the error string is parsed as JSON; if that fails, a timeout
                    // toast is shown instead.
                    // Parsing the raw string can throw, which leads to the timeout message.
                    jsonObject = new JSONObject(result);
                }
                // optString yields an empty string when the key is absent, so the toast may show
                // no text.
                String msg = jsonObject.optString("msg");

                LogFactory.createLog().i("评论失败msg : " + msg);
                ToastUtils.showShort(presenter.context.getApplicationContext(), msg);
            } catch (JSONException e1) {
                e1.printStackTrace();
                ToastUtils.showShort(presenter.context.getApplicationContext(), presenter.context.getResources().getString(R.string.timeout));
            }
        }

        @Override
        public Object parseResponse(JSONObject jsonObject) {
            return jsonObject;
        }
    }

    /**
     * Discards both outcomes and returns the raw JSON, for requests whose response the presenter
     * does not use.
     */
    static class IgnoreResultCallback implements IRequestCallback{

        @Override
        public void onResult(Result result) {

        }

        @Override
        public void onError(int i, JSONObject jsonObject, String s) {

        }

        @Override
        public Object parseResponse(JSONObject jsonObject) {
            return jsonObject;
        }
    }

}
