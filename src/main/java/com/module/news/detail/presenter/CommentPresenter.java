/*
 * Loads comments for one news item, merges them with any preset comments, and posts new comments
 * through an input dialog. loadComments either uses the preset lists or sends a hot-comment
 * request and a paged request side by side. Each callback sets its loaded flag, and
 * dispatchLoadedComments passes the held lists to the progress listener and then drops them.
 * Comments submitted before the first page arrives wait in pendingComments and are moved to the
 * front of presetComments when it does. Likes are kept in memory and sent as one batch by
 * release(), which also stores an unsent draft under the content id and then clears context, so
 * every callback that runs later returns early. saveState and restoreState copy the paging
 * counters and flags through a Parcelable holder.
 */
package com.module.news.detail.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.alnedex.core.log.CommonLog;
import com.alnedex.core.log.LogFactory;
import com.alnedex.core.utils.ListUtils;
import com.alnedex.core.utils.StringUtils;
import com.alnedex.core.utils.ToastUtils;
import com.alnedex.data.sharedpre.SharedPreferenceStorage;
import com.alnedex.datasdk.XZDataAgent;
import com.alnedex.datasdk.model.entity.common.Result;
import com.alnedex.datasdk.model.entity.news.FlowNewsinfo;
import com.alnedex.datasdk.network.IRequestCallback;
import com.alnedex.se.config.MustParam;
import com.module.arouter.DispatcherUtils;
import com.module.base.application.BaseMainApplication;
import com.module.base.application.PiAccountManager;
import com.module.base.config.ConfigMgr;
import com.module.base.config.ConfigNewUI;
import com.module.base.models.CommentReplyDialog;
import com.module.base.models.NewsDetailComment;
import com.module.base.models.NewsDetailCommentObj;
import com.module.base.models.NewsDetailCommentTools;
import com.module.base.setting.ui.DialogFactory;
import com.module.base.statistics.NetTimeConsumeStatistics;
import com.module.base.user.model.User;
import com.module.news.R;
import com.module.news.detail.model.IDataLoadProgressListener;
import com.module.news.setting.UserMessageActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentPresenter {
    /**
     * Overwritten from the parsed response after each accepted page, and passed unchanged to both
     * listeners.
     */
    public int commentTotal = 0;// 评论总数

    // 分页
    public int page = 1;
    /**
     * Reset to true by loadComments and overwritten after every successful page response.
     */
    public boolean hasMore = true;
    /**
     * Set to true on errors as well as on success, so a waiting dispatch is never left pending;
     * addSubmittedComment also checks it to choose between notifying at once and queueing.
     */
    public boolean firstPageLoaded = false; // 第一页评论加载是否完成
    public boolean hotLoaded = false; // 选择评论加载是否完成
    /**
     * Set by loadMore before its request and cleared by dispatchLoadMore, so only one load-more
     * request runs at a time.
     */
    public boolean loadingMore = false; // 是否处于加载更多状态
    /**
     * When true, loadComments sends only the hot request, and dispatchLoadedComments falls back to
     * the paged request only if the hot list comes back empty.
     */
    public boolean hotOnlyMode = false;

    /**
     * Both lists hold only the latest response until it is dispatched; each request sets its own
     * list to null before sending, so a failed request delivers null rather than stale data.
     */
    private ArrayList<NewsDetailComment> hotComments; // 选择评论
    private ArrayList<NewsDetailComment> loadedComments; // 加载的评论

    private ArrayList<NewsDetailComment> presetHotComments; // 预置热门评论
    /**
     * Also receives comments queued in pendingComments, and is used to filter duplicates out of
     * every loaded page.
     */
    private ArrayList<NewsDetailComment> presetComments; // 预置普通评论
    private ArrayList<NewsDetailComment> pendingComments; // 第一页评论加载完成前，提交的评论
    /**
     * Keyed by commId, with the praise state recorded before the first local change as the value;
     * only the keys are reported.
     */
    private HashMap<String, Integer> likedComments; // 用户赞过的评论

    private ICommentActionListener actionListener; // 评论提交事件监听
    private IDataLoadProgressListener loadProgressListener; // 数据加载进度事件监听

    private CommonLog log = LogFactory.createLog();
    private String logTag = "CommDialogPresenter";
    private Context context;
    private FlowNewsinfo newsInfo = null;
    private NewsDetailComment replyTarget;
    private PiAccountManager accountManager = null;
    private CommentReplyDialog replyDialog = null;
    private CommentReplyDialog.Builder replyDialogBuilder;
    /**
     * Starts false, so release writes nothing unless a submit succeeds or a draft exists.
     */
    private boolean lastSubmitSucceeded; // 上一个评论是否提交成功
    /**
     * Draft text: restored in the constructor, set on dialog cancel and on a failed submit,
     * cleared on success, and used to prefill the next dialog.
     */
    private String failedComment; // 失败评论

    public CommentPresenter(Context context, FlowNewsinfo newsInfo,
                            ArrayList<NewsDetailComment> presetHotComments,
                            ArrayList<NewsDetailComment> presetComments,
                            ICommentActionListener actionListener,
                            IDataLoadProgressListener loadProgressListener) {
        this.context = context;
        this.newsInfo = newsInfo;
        this.presetHotComments = presetHotComments;
        this.presetComments = presetComments;
        pendingComments = new ArrayList<>(1);
        likedComments = new HashMap<>();
        this.actionListener = actionListener;
        this.loadProgressListener = loadProgressListener;
        // newsInfo must be non-null here, because its content_id is read without a check.
        String contentId = SharedPreferenceStorage.getString(BaseMainApplication.getInstance().getApplicationContext(),
                "DETAIL_COMMENT_FAIL_KEY_ID");
        if(StringUtils.isNotEmpty(contentId) && StringUtils.isNotEmpty(newsInfo.content_id) && contentId.equals(newsInfo.content_id)){// 缓存和新加载的文章ID相同时才显示草稿
            failedComment = SharedPreferenceStorage.getString(BaseMainApplication.getInstance().getApplicationContext(),"CMT_DETAIL_FAIL_KEY_COMMENT");
        }
        lastSubmitSucceeded = false;
    }

    // 加载评论列表
    public void loadComments() {
        // A missing UI config is treated the same as an enabled comment section.
        ConfigNewUI newsDetailUI = ConfigMgr.getInstance(BaseMainApplication.getInstance()).getNewUI();

        if (newsDetailUI == null || newsDetailUI.commentDisplay) {
            // 开启评论区
            if (presetHotComments != null && presetHotComments.size() > 0
                    || presetComments != null && presetComments.size() > 0) {
                // 有预置评论数据时，不请求服务端数据
                firstPageLoaded = true;
                // Marking both halves as loaded lets later dispatches and submissions go straight
                // through without any network request.
                hotLoaded = true;
                loadingMore = false;
                if (loadProgressListener != null) {
                    // Null lists are passed here, so only the total and the hasMore flag reach the
                    // listener.
                    loadProgressListener.onCommentsLoaded(null, null, commentTotal, hasMore); // 通知加载结果
                }
            } else {
                // 无预置评论数据时
                page = 1;
                // Resets the paging state so that a repeated call starts again from the first
                // page.
                hasMore = true;
                firstPageLoaded = false;
                hotLoaded = false;
                // The two requests run in parallel, and their order does not matter, because
                // dispatch waits until both flags are set.
                requestHotComments();
                if (!hotOnlyMode) {
                    requestComments(false);
                }
            }
        } else {
            // 关闭评论区时
            if (loadProgressListener != null) {
                // With comments turned off, the listener gets no lists and a total of zero.
                loadProgressListener.onCommentsLoaded(null, null, 0, true);
            }
        }
    }

    // 触发数据加载完成
    public void notifyIfLoaded() {
        // Outside the request callbacks this only delivers when both halves are already done; each
        // callback also dispatches on its own.
        if (hotLoaded && firstPageLoaded) {
            dispatchLoadedComments();
        }
    }

    // 重新请求评论数据
    public void retryLoad() {
        // Sends again only the halves whose flag is still false, so a half that already finished
        // is not requested twice.
        if (!hotLoaded) {
            requestHotComments();
        }
        if (!firstPageLoaded)
            requestComments(false);
    }

    // 请求热门评论
    private void requestHotComments() {
        // Cleared first, so an error callback dispatches null instead of the previous list.
        hotComments = null;
        if (newsInfo != null) {
            // The elapsed time is divided by 1,000,000 to get milliseconds, so 250,000,000 ns is
            // reported as 250.
            final long startNanotime = System.nanoTime();

            XZDataAgent.loadHotComments(newsInfo.content_id, "" + newsInfo.content_type,
                    "", new IRequestCallback() {
                        @Override
                        public Object parseResponse(JSONObject jsonObject) {
                            // The parsed list is assigned here and assigned again from
                            // result.getData() in onResult.
                            hotComments = NewsDetailCommentTools.parseCommentList(jsonObject);
                            return hotComments;
                        }

                        @Override
                        public void onResult(Result result) {
                            // After release() clears context, or while the activity is finishing,
                            // the callback returns without setting hotLoaded, so the load stays
                            // incomplete.
                            if (context == null
                                    || ((Activity) context).isFinishing()) {
                                return;
                            }
                            hotComments = (ArrayList<NewsDetailComment>) result
                                    .getData();
                            NetTimeConsumeStatistics
                                    .countDetailTime(context.getApplicationContext(),
                                            "request_hot_comment",
                                            (System.nanoTime() - startNanotime) / 1000000);
                            hotLoaded = true;

                            dispatchLoadedComments();
                        }

                        @Override
                        public void onError(int statuCode, JSONObject jsonObject, String rawString) {
                            if (context == null
                                    || ((Activity) context).isFinishing()) {
                                return;
                            }
                            // An error still marks the hot half as done, so the paged half can be
                            // dispatched on its own.
                            hotLoaded = true;
                            // 即使发生异常，也应回调，避免发生阻塞
                            dispatchLoadedComments();
                        }
                    });
        }

    }

    // 请求其他评论
    private void requestComments(final boolean isLoadMore) {
        // Same reset as for hotComments, so an empty or rejected page dispatches null.
        loadedComments = null;
        if (newsInfo != null) {
            final long startNanotime = System.nanoTime();

            // Requests pages of 10 comments, numbered from the current value of page.
            XZDataAgent.loadCommentsByPage(newsInfo.content_id, "" + newsInfo.content_type,
                    "", page, 10, new IRequestCallback() {
                        @Override
                        public Object parseResponse(JSONObject jsonObject) {
                            // totalCount is filled from the response's "code" field and pageNum
                            // from the key named by totalCntKey; onResult reads them with these
                            // meanings.
                            NewsDetailCommentObj tmpObj = new NewsDetailCommentObj();
                            if (jsonObject != null) {
                                tmpObj.commentList = NewsDetailCommentTools.parseCommentList(jsonObject);
                                tmpObj.totalCount = jsonObject.optInt("code");
                                tmpObj.pageNum = jsonObject.optInt(NewsDetailCommentTools.totalCntKey);
                            }
                            return tmpObj;
                        }

                        @Override
                        public void onResult(Result result) {
                            if (context == null
                                    || ((Activity) context).isFinishing()) {
                                return;
                            }
                            NewsDetailCommentObj tmpObj = (NewsDetailCommentObj) result
                                    .getData();
                            NetTimeConsumeStatistics
                                    .countDetailTime(context.getApplicationContext(),
                                            "request_all_comment",
                                            (System.nanoTime() - startNanotime) / 1000000);
                            ArrayList<NewsDetailComment> commentList;
                            int loadedCount = 0;
                            // A page is accepted only when the value parsed into totalCount is
                            // 200; otherwise loadedCount stays 0 and loadedComments stays null.
                            if (tmpObj.totalCount == 200) {
                                commentTotal = tmpObj.pageNum;
                                commentList = tmpObj.commentList;
                                loadedCount = commentList.size();
                                if (loadedCount > 0) {
                                    // A null preset list means there is nothing to filter.
                                    if (presetComments != null && presetComments.size() > 0) {
                                        // 预置了评论时候，过滤掉重复的评论
                                        loadedComments = new ArrayList<NewsDetailComment>(
                                                loadedCount);
                                        // Each loaded comment is compared with every preset
                                        // comment, so the cost grows with the product of the two
                                        // list sizes.
                                        for (int i = 0; i < loadedCount; i++) {
                                            NewsDetailComment comment = commentList
                                                    .get(i);
                                            boolean dump = false;
                                            for (int j = 0; j < presetComments
                                                    .size(); j++) {
                                                NewsDetailComment pres = presetComments
                                                        .get(j);
                                                // When a preset has a first sub-comment with an id,
                                                // that id is compared instead of the preset's own
                                                // id, matching the wrapped replies that
                                                // addSubmittedComment builds. For a preset "a" with
                                                // sub-comment "b", a loaded "b" is dropped and a
                                                // loaded "a" is kept.
                                                String presId = pres.commId;
                                                if (pres.subCommentList != null
                                                        && pres.subCommentList
                                                        .size() > 0
                                                        && pres.subCommentList.get(0) != null
                                                        && !TextUtils
                                                        .isEmpty(pres.subCommentList
                                                                .get(0).commId)) {
                                                    presId = pres.subCommentList
                                                            .get(0).commId;
                                                }
                                                // A loaded comment with a null commId never matches,
                                                // so it is always kept.
                                                if (comment.commId != null
                                                        && comment.commId
                                                        .equals(presId)) {
                                                    dump = true;
                                                    break;
                                                }
                                            }
                                            if (!dump) {
                                                loadedComments.add(comment);
                                            }
                                        }
                                        // Counts only the comments kept after filtering: 10 loaded
                                        // with 2 duplicates gives 8.
                                        loadedCount = loadedComments.size();
                                    } else {
                                        loadedComments = commentList;
                                    }
                                }
                            }

                            // page only advances when at least one comment was kept, so a page
                            // made up entirely of duplicates is requested again next time.
                            if (loadedCount > 0) {
                                // 分页增加
                                page++;
                            }
                            // 确定是否有更多数据
                            hasMore = loadedCount < 10;
                            // Set on every accepted response, including load-more pages.
                            firstPageLoaded = true;

                            // Queued comments, newest first, go to the front of the preset list;
                            // they take part in filtering only from the next page onward.
                            if (pendingComments.size() > 0) {
                                if (presetComments == null) {
                                    presetComments = new ArrayList<>();
                                }
                                presetComments.addAll(0, pendingComments);
                                pendingComments.clear();
                            }

                            // isLoadMore decides whether the progress listener or the action
                            // listener receives this page.
                            if (!isLoadMore)
                                dispatchLoadedComments();
                            else
                                dispatchLoadMore();
                        }

                        @Override
                        public void onError(int statuCode, JSONObject jsonObject, String rawString) {
                            if (context == null
                                    || ((Activity) context).isFinishing()) {
                                return;
                            }
                            // 即使发生异常，也应回调，避免发生阻塞
                            firstPageLoaded = true;
                            // Errors are sent down the same path as success, with loadedComments
                            // still null.
                            if (!isLoadMore)
                                dispatchLoadedComments();
                            else
                                dispatchLoadMore();
                        }
                    });
        }
    }

    // 完成数据的加载
    private void dispatchLoadedComments() {
        // In hot-only mode, an empty hot list triggers the paged request in place of a delivery;
        // that request's callback comes back here with firstPageLoaded set to true and then
        // delivers.
        if (hotOnlyMode) {
            if (hotLoaded && ListUtils.isEmpty(hotComments)
                    && !firstPageLoaded) {
                requestComments(false);
            } else {
                if (loadProgressListener != null) {
                    // 通知加载结果
                    loadProgressListener.onCommentsLoaded(hotComments, loadedComments,
                            commentTotal, hasMore);
                }
                // Dropping the lists after delivery means a repeated dispatch hands over null, not
                // the same comments again.
                hotComments = null;
                loadedComments = null;
            }
        } else {
            // In normal mode, nothing is delivered until both halves have answered.
            if (firstPageLoaded && hotLoaded) {
                if (loadProgressListener != null) {
                    // 通知加载结果
                    loadProgressListener.onCommentsLoaded(hotComments, loadedComments,
                            commentTotal, hasMore);
                }
                hotComments = null;
                loadedComments = null;
            }
        }
    }

    // 完成数据的加载
    private void dispatchLoadMore() {
        // loadingMore is cleared even when nothing is delivered, so a later loadMore call can
        // still start a request.
        if (firstPageLoaded && hotLoaded) {
            // 通知加载结果
            if (actionListener != null) {
                log.i("************************onResponseLoadMore******************");
                actionListener.onLoadMore(loadedComments, commentTotal, hasMore);
            }
            loadedComments = null;
        }
        loadingMore = false;
    }

    // 加载更多数据
    public void loadMore() {
        if (!loadingMore && !hasMore) {
            // The flag is set before the request, so calls made while it is in flight do nothing
            // until dispatchLoadMore clears it.
            loadingMore = true;
            requestComments(true);
        }
    }

    // 上报评论点赞状态
    private void reportLikedComments() {
        // The batch is always sent, even when the array is empty; each liked id goes out with
        // optType "1", and the stored original praise value is not included.
        JSONArray jArray = new JSONArray();
        if (likedComments.size() > 0) {
            Set<String> keys = likedComments.keySet();

            try {
                for (String key : keys) {
                    JSONObject jo = new JSONObject();
                    jo.put("commId", key);
                    jo.put("optType", "1");
                    jArray.put(jo);
                }
            } catch (Exception exp) {
                // If a put throws, the loop ends and the array is sent with only the entries added
                // up to that point.
                LogFactory.createLog().w(exp);
            }
        }
        // Both the response and any error are ignored.
        XZDataAgent.updateComments(jArray, MustParam.getInstance(context).getLocalToken(), new IRequestCallback() {
            @Override
            public Object parseResponse(JSONObject jsonObject) {
                return jsonObject;
            }

            @Override
            public void onResult(Result result) {
            }

            @Override
            public void onError(int statuCode, JSONObject jsonObject, String rawString) {
            }
        });
    }

    // 处理用户对评论点赞状态
    public void setCommentLiked(final NewsDetailComment comment, boolean isLike) {
        // -1 means the server state has not been recorded yet; the first call stores it as 1 for
        // liked and 0 for not liked. For a comment the server shows as liked with a count of 5:
        // unliking gives a count of 4 and resets the original state to 0, and liking it again
        // records it in likedComments and brings the count back to 5.
        if (comment.originalPraiseType == -1) {
            comment.originalPraiseType = comment.isUserPointLikeComment ? 1 : 0;
        }

        comment.isUserPointLikeComment = isLike;
        if (isLike) {
            // 点赞时
            if (comment.originalPraiseType != 1) {
                // 之前没有点过赞
                likedComments.put(comment.commId, comment.originalPraiseType);
                comment.commLike = comment.commLike + 1;
            }
        } else {
            // 取消赞操作
            likedComments.remove(comment.commId);
            // Clamped so that the count never goes below 0.
            comment.commLike = Math.max(0, comment.commLike - 1); // 避免退化为负数
            // Resetting to 0 lets a later like be recorded and counted again.
            comment.originalPraiseType = 0;
        }
    }

    // 新的评论产生时，进行相关处理
    public void addSubmittedComment(String userComment, String commId,
                                     String userName, String userSimpleName, String userAddress) {
        NewsDetailComment comment = new NewsDetailComment();
        // release() calls unRegister(logTag) on this manager only if this method has run at least
        // once.
        accountManager = PiAccountManager.getInstance(
                context.getApplicationContext(), logTag);
        // Without a logged-in user, both names fall back to a placeholder string resource, and no
        // photo or user id is set.
        User user = accountManager.getUser();
        if (user != null) {
            comment.userName = user.userName;
            comment.userSimpleName = user.userName;
            comment.userPhoto = user.headPic;
            comment.userId = user.userId;
        } else {
            comment.userName = context.getString(R.string.news_detail_nick_name);
            comment.userSimpleName = context
                    .getString(R.string.news_detail_nick_name);
        }
        comment.userAddress = userAddress;

        if (!TextUtils.isEmpty(userName)) {
            // A non-empty name from the server replaces the account name, but userSimpleName keeps
            // its earlier value.
            comment.userName = userName; // 服务端返回了用户名时替换
        }

        comment.commId = commId;
        comment.commContent = userComment;
        comment.commInsertTime = System.currentTimeMillis();
        comment.commLike = 0; // 初始点赞数为0
        comment.isUserPointLikeComment = false;

        // By default the user's own comment is passed on as it is.
        NewsDetailComment xComm = comment;
        // 回复他人评论时，包装为带子评论的评论
        if (replyTarget != null) {
            xComm = new NewsDetailComment();
            xComm.commId = commId;
            xComm.userName = replyTarget.userName;
            xComm.userSimpleName = replyTarget.userSimpleName;
            xComm.userAddress = replyTarget.userAddress;
            xComm.userPhoto = replyTarget.userPhoto;
            xComm.userId = replyTarget.userId;
            // The outer comment carries the target's author and text together with the new commId,
            // and the user's comment sits inside it as its only sub-comment; requestComments
            // compares against that sub-comment's id when filtering duplicates.
            xComm.commContent = replyTarget.commContent; // 先把原始的评论内容作为全局评论显示，然后子评论为用户提交的内容
            xComm.commInsertTime = System.currentTimeMillis();
            xComm.commLike = 0; // 初始点赞数为0
            xComm.isUserPointLikeComment = false;
            ArrayList<NewsDetailComment> subList = new ArrayList<NewsDetailComment>();
            subList.add(comment);
            xComm.subCommentList = subList;
        }

        // actionListener is called without a null check; before the first page arrives, comments
        // are queued at index 0 and later moved into presetComments.
        if (firstPageLoaded) {
            actionListener.onCommentSubmitted(xComm);
        } else {
            pendingComments.add(0, xComm);
        }

    }

    // 初始化评论Dialog
    public void showCommentDialog() {
        // The dialog always opens for a top-level comment, and any earlier dialog is dismissed
        // before a new one is built.
        replyTarget = null; // 清空之前的回复对象
        dismissCommentDialog(); // 清空之前的dialog
        replyDialogBuilder = new CommentReplyDialog.Builder(context, text -> submitComment(text));
        // The dialog is prefilled with the saved draft, if there is one.
        replyDialog = replyDialogBuilder.createEditDialog(failedComment);

        // 显示输入键盘
        if (replyDialog != null) {
            replyDialog
                    .setOnCancelListener(dialog -> onDialogCancel(dialog));
            replyDialog.show();
            replyDialogBuilder.openKeyboard(); // 延时弹出键盘
        }
    }

    private void onDialogCancel(DialogInterface dialog) {
        // On cancel, the typed text becomes the draft, so release() can store it and the next
        // dialog can show it again.
        failedComment = replyDialogBuilder.getInputText(replyDialog);
        replyDialogBuilder.closeKeyboard();
        lastSubmitSucceeded = false;
    }

    // 提交评论
    private void submitComment(final String commentValue) {
        // Nothing is sent when newsInfo is null, and in that case no callback updates the draft.
        if (newsInfo != null) {

            final long startNanotime = System.nanoTime();
            XZDataAgent.postComment(newsInfo.content_id,
                    "" + newsInfo.content_type, commentValue, MustParam
                            .getInstance(context).getLocalToken(),
                    new IRequestCallback() {
                        @Override
                        public Object parseResponse(JSONObject jsonObject) {
                            return jsonObject;
                        }

                        @Override
                        public void onResult(Result result) {
                            if (context == null
                                    || ((Activity) context).isFinishing()) {
                                return;
                            }
                            JSONObject json = (JSONObject) result
                                    .getData();
                            NetTimeConsumeStatistics
                                    .countDetailTime(context.getApplicationContext(),
                                            "request_add_comment",
                                            (System.nanoTime() - startNanotime) / 1000000);
                            try {
                                JSONObject dataJson = json.optJSONObject("data");
                                // When the response has no data object, or when the context is a
                                // UserMessageActivity, nothing is added and the draft and flag
                                // stay as they were.
                                if (dataJson != null && !(context instanceof UserMessageActivity)) {
                                    String commId = dataJson.optString("commId", "");
                                    String userName = dataJson.optString("userName", "");
                                    String userSimpleName = dataJson.optString("userSimpleName", "");
                                    String userAddress = dataJson.optString("userAddress", "");
                                    // 上传和更新评论
                                    addSubmittedComment(commentValue, commId, userName, userSimpleName,
                                            userAddress);
                                    failedComment = null;
                                    lastSubmitSucceeded = true;
                                    log.i("评论成功msg : " + json.optString("msg"));
                                    String cmd = json.optString("msg");
                                    // The comment text is passed as cmdResult and the server's msg
                                    // as cmdStr.
                                    dispatchCommentTask(commentValue, cmd, newsInfo.content_id);
                                }
                            } catch (Exception exp) {
                                exp.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(int statuCode, JSONObject jsonObject, String rawString) {
                            if (context == null
                                    || ((Activity) context).isFinishing()) {
                                return;
                            }
                            try {

                                // Without a parsed object, the raw body is parsed; if that fails,
                                // the catch below shows the timeout string in its place.
                                if (jsonObject == null) {
                                    jsonObject = new JSONObject(rawString);
                                }

                                String exception = jsonObject.optString("msg");
                                ToastUtils.showShort(
                                        context.getApplicationContext(),
                                        exception);
                                // The rejected text is kept as a draft for the next dialog and for
                                // release().
                                failedComment = commentValue;
                                lastSubmitSucceeded = false;
                                LogFactory.createLog().i("评论失败msg : " + exception);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                ToastUtils.showShort(context.getApplicationContext(),
                                        context.getResources().getString(R.string.timeout));
                                failedComment = commentValue;
                                lastSubmitSucceeded = false;
                            }

                        }
                    });
        }
    }

    public void dispatchCommentTask(final String cmdResult, String cmdStr, String contentId) {
        // Forwards the three values to the integration service under the name "commentTask".
        DispatcherUtils.callIntegrationService("commentTask", cmdResult, cmdStr,
                contentId);
    }

    // 移除评论Dialog
    public void dismissCommentDialog() {
        // replyDialog is set to null afterwards, so showCommentDialog always builds a fresh
        // dialog.
        DialogFactory.dismissDialog(replyDialog);
        replyDialog = null;
    }

    public void hideSoftInput() {
        // Does nothing until a dialog has been built at least once.
        if (replyDialogBuilder != null) {
            replyDialogBuilder.closeKeyboard();
        }
    }

    // 释放资源
    public void release() {
        // reportLikedComments reads the token through context, so it must run before context is
        // cleared at the end of this method.
        if (accountManager != null) {
            accountManager.unRegister(logTag);
        }

        // 上报评论点赞状态
        reportLikedComments();

        dismissCommentDialog();

        // 保存评论草稿
        if (lastSubmitSucceeded
                || !StringUtils.isEmpty(failedComment)) {
            SharedPreferenceStorage.putString(BaseMainApplication.getInstance().getApplicationContext(),
                    "CMT_DETAIL_FAIL_KEY_COMMENT", failedComment);
            SharedPreferenceStorage.putString(BaseMainApplication.getInstance().getApplicationContext(),
                    "DETAIL_COMMENT_FAIL_KEY_ID", newsInfo.content_id);
        }

        // Cleared last, so callbacks of requests still in flight return early instead of reaching
        // a destroyed listener, as when the screen is recreated while comments load.
        context = null;
    }

    // 保存当前状态
    public void saveState(ICommentPresenterSaveState state) {
        // Only counters and flags are saved, not the lists, so after a restore retryLoad sends
        // only the halves that had not finished.
        if (state != null) {
            state.savedCommentTotal = commentTotal;
            state.savedPage = page;
            state.savedHasMore = hasMore;
            state.savedFirstPageLoaded = firstPageLoaded;
            state.savedHotLoaded = hotLoaded;
        }
    }

    // 恢复之前的状态
    public void restoreState(ICommentPresenterSaveState state) {
        if (state != null) {
            commentTotal = state.savedCommentTotal;
            page = state.savedPage;
            hasMore = state.savedHasMore;
            firstPageLoaded = state.savedFirstPageLoaded;
            hotLoaded = state.savedHotLoaded;
        }
    }

    /**
     * onCommentSubmitted is called from addSubmittedComment once the first page has loaded, and
     * onLoadMore is called from dispatchLoadMore.
     */
    public interface ICommentActionListener {
        // 用户提交评论后的响应
        void onCommentSubmitted(NewsDetailComment newComment);

        // 进入翻页响应
        void onLoadMore(List<NewsDetailComment> items, int totalCount, boolean hasMore);
    }

    // 评论数据保存状态对象
    public static class ICommentPresenterSaveState implements Parcelable {
        /**
         * Each field mirrors the presenter field of the same meaning.
         */
        public int savedCommentTotal = 0;// 评论总数
        public int savedPage = 1;
        public boolean savedHasMore = true;
        public boolean savedFirstPageLoaded = false; // 第一页评论加载是否完成
        public boolean savedHotLoaded = false; // 选择评论加载是否完成

        /**
         * Both overridden methods delegate to the two helper methods above them.
         */
        public static final Creator<ICommentPresenterSaveState> CREATOR = new Creator<ICommentPresenterSaveState>() {
            public ICommentPresenterSaveState createSaveState(Parcel in) {
                return new ICommentPresenterSaveState(in);
            }

            public ICommentPresenterSaveState[] createSaveStateArray(int size) {
                return new ICommentPresenterSaveState[size];
            }

            @Override
            public ICommentPresenterSaveState createFromParcel(Parcel source) {
                return createSaveState(source);
            }

            @Override
            public ICommentPresenterSaveState[] newArray(int size) {
                return createSaveStateArray(size);
            }};

        public ICommentPresenterSaveState() {
        }

        protected ICommentPresenterSaveState(Parcel in) {
            // Reads two ints and then three bytes, the same order writeToParcel uses; changing one
            // order without the other would mix up the fields.
            savedCommentTotal = in.readInt();
            savedPage = in.readInt();
            savedHasMore = in.readByte() != 0;
            savedFirstPageLoaded = in.readByte() != 0;
            savedHotLoaded = in.readByte() != 0;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(savedCommentTotal);
            dest.writeInt(savedPage);
            // Each boolean is written as the byte 1 or 0 and read back as true when the byte is
            // not zero.
            dest.writeByte((byte) (savedHasMore ? 1 : 0));
            dest.writeByte((byte) (savedFirstPageLoaded ? 1 : 0));
            dest.writeByte((byte) (savedHotLoaded ? 1 : 0));
        }
    }
}
