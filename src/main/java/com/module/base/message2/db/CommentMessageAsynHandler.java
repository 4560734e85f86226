/*
 * Runs comment, circle and post push database work off the main thread and hands the results back
 * on it. Each public request method packs its input and callback into a DBArgs, tags the message
 * with an action code in arg1 and posts it to a WorkerHandler on a dedicated HandlerThread. The
 * worker calls CommentMessageSource or CircleMessageSource for that code and stores any list or
 * row id back into the same DBArgs. It then posts the DBArgs to the sender, which is this
 * main-looper handler, and handleMessage calls the callback on the main thread. All requests share
 * the one instance's two data sources, and the single worker thread runs them in the order they
 * were sent.
 */
package com.module.base.message2.db;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.alnedex.core.log.LogFactory;
import com.module.base.application.BaseMainApplication;
import com.module.base.message2.model.CommentLike;
import com.module.base.models.NewsDetailComment;
import com.module.base.push.gcm.model.PushCircle;
import com.module.base.push.gcm.model.PushCircleData;
import com.module.base.push.gcm.model.PushCirclePostData;
import com.module.base.push.gcm.model.PushPost;
import com.module.base.push.gcm.model.PushReport;

import java.util.ArrayList;

/**
 * 评论异步数据库操作实现类
 *
 */

public class CommentMessageAsynHandler extends Handler {
    /**
     * Lazily created process-wide instance; see getInstance.
     */
    private static CommentMessageAsynHandler instance;

    /**
     * Receives every request; its looper belongs to the background HandlerThread, so database
     * calls run there one at a time.
     */
    private WorkerHandler workerHandler;
    /**
     * Looper of the background thread, set once in the constructor and handed to the worker.
     */
    private Looper looper = null;
    /**
     * Both sources come from their own getInstance in the constructor and are used only inside
     * WorkerHandler, on the background thread.
     */
    private CommentMessageSource commentSource;
    private CircleMessageSource circleSource;

    private CommentMessageAsynHandler(Context context) {
        // Binding to the main looper makes handleMessage, and so every callback, run on the main
        // thread whatever thread sent the request.
        super(Looper.getMainLooper());
        synchronized (CommentMessageAsynHandler.class) {
            if (looper == null) {
                // The thread is started before its looper is requested; getLooper waits until the
                // started thread has prepared one.
                HandlerThread thread = new HandlerThread("CommentMessageAsynHandler");
                thread.start();
                looper = thread.getLooper();
            }
        }
        workerHandler = new WorkerHandler(looper);
        commentSource = CommentMessageSource.getInstance(context);
        circleSource = CircleMessageSource.getInstance(context);
    }

    public static CommentMessageAsynHandler getInstance() {
        // Double-checked locking: the outer test skips the lock once the instance exists, the
        // inner one keeps two threads that both saw null from building two instances.
        if (instance == null) {
            synchronized (CommentMessageAsynHandler.class) {
                if (instance == null) {
                    instance = new CommentMessageAsynHandler(BaseMainApplication.getInstance());
                }
            }
        }
        return instance;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);

        // arg1 holds the action code set by the request method and copied back by the worker; what
        // carries no meaning here.
        int action = msg.arg1;
        int signalCode = msg.what;

        // The same DBArgs object the request created, now filled in by the worker.
        DBArgs results = (DBArgs) msg.obj;
        LogFactory.createLog("@@").i("thread = " + Thread.currentThread().getName());

        // Requests sent without a callback, such as saveComment or the markXxxReadById helpers,
        // stop here.
        if (results.callback == null) {
            return;
        }

        // Actions 2, 3, 4, 8 and 10 are list queries and hand back the results list, which may be
        // null if the data source was missing. Actions 7 and 11 are saves and report the new row
        // id. Any other action gets no reply.
        switch (action) {
            case 2:
            case 3:
                results.callback.onResult(results.results);
                break;

            case 4:
                results.callback.onResult(results.results);
                break;

            case 10:
                results.callback.onResult(results.results);
                break;

            case 8:
                results.callback.onResult(results.results);
                break;

            case 11:
                // The callback field is a raw IAsyncCallback, so only IDatabaseCallback instances
                // get onSaved; resultId is 0 when circleSource was null.
                if (results.callback instanceof IDatabaseCallback) {
                    ((IDatabaseCallback) results.callback).onSaved(results.resultId);
                }
                break;

            case 7:
                if (results.callback instanceof IDatabaseCallback) {
                    ((IDatabaseCallback) results.callback).onSaved(results.resultId);
                }
                break;
        }
    }


    /**
     * 保存评论到本地数据库
     */
    public void saveComment(NewsDetailComment comment) {
        // (int) Math.random() is always 0 because the double lies in [0, 1), so every request has
        // what 0 and only arg1 tells the actions apart.
        Message msg = workerHandler.obtainMessage((int) Math.random());
        // Action 1: save a reply comment; no callback is set, so nothing comes back.
        msg.arg1 = 1;
        DBArgs<NewsDetailComment> args = new DBArgs<>();
        args.sender = this;
        args.value = comment;
        msg.obj = args;

        workerHandler.sendMessage(msg);
    }

    /**
     * 更新一条评论的赞同数
     */
    public void updateLike(CommentLike like, IAsyncCallback<CommentLike> callback) {
        Message msg = workerHandler.obtainMessage((int) Math.random());
        // Action 2: the worker stores the list returned by updateCommentLike in results, which
        // reaches callback.onResult.
        msg.arg1 = 2;
        DBArgs<CommentLike> args = new DBArgs<>();
        args.sender = this;
        args.callback = callback;
        args.value = like;
        msg.obj = args;
        workerHandler.sendMessage(msg);
    }

    /**
     * 查询所有评论赞同状态
     */
    public void queryAllLikes(IAsyncCallback<CommentLike> callback) {
        Message msg = workerHandler.obtainMessage((int) Math.random());
        // Action 4: the worker fills results with the stored like list.
        msg.arg1 = 4;
        DBArgs<CommentLike> args = new DBArgs<>();
        args.sender = this;
        args.callback = callback;
        msg.obj = args;
        workerHandler.sendMessage(msg);
    }

    /**
     * 查询所有评论
     */
    public void queryAllComments(IAsyncCallback<NewsDetailComment> callback) {
        Message msg = workerHandler.obtainMessage((int) Math.random());
        // Action 3: the worker fills results with the stored reply list.
        msg.arg1 = 3;
        DBArgs<NewsDetailComment> args = new DBArgs<>();
        args.sender = this;
        args.callback = callback;
        msg.obj = args;
        workerHandler.sendMessage(msg);
    }

    /**
     * Marks a comment as read.
     */
    public void markCommentReplyRead(String id) {
        Message msg = workerHandler.obtainMessage((int) Math.random());
        // Action 5: the id is passed as the DBArgs value; no callback is set.
        msg.arg1 = 5;
        DBArgs<String> args = new DBArgs<>();
        args.sender = this;
        args.value = id;
        msg.obj = args;
        workerHandler.sendMessage(msg);
    }

    /**
     * 保存阅读状态到数据库
     */
    public void saveCommentLikeStatus(CommentLike like) {
        Message msg = workerHandler.obtainMessage((int) Math.random());
        // Action 6: the like is passed to saveCommentLikeStatus; no callback is set.
        msg.arg1 = 6;
        DBArgs<CommentLike> args = new DBArgs<>();
        args.sender = this;
        args.value = like;
        msg.obj = args;

        workerHandler.sendMessage(msg);
    }

    /**
     * 保存推送圈子信息
     */
    public CommentMessageAsynHandler saveCircleMessage(PushCircle pushCircle, PushReport pushReport, int deliveryMode, IDatabaseCallback callback) {
        Message msg = workerHandler.obtainMessage((int) Math.random());
        // Action 7: deliveryMode travels in DBArgs.flag to saveCirclePushMessage, and the new row
        // id comes back through onSaved.
        msg.arg1 = 7;

        // The circle and its report are bundled because DBArgs carries a single value.
        PushCircleData pushCircleData = new PushCircleData(pushCircle, pushReport);
        DBArgs<PushCircleData> args = new DBArgs<>();
        args.sender = this;
        args.value = pushCircleData;
        args.flag = deliveryMode;
        args.callback = callback;
        msg.obj = args;

        workerHandler.sendMessage(msg);

        // Returns this so calls can be chained.
        return this;
    }

    /**
     * 保存圈子精选贴消息
     */

    public CommentMessageAsynHandler savePostMessage(PushPost pushPost, PushReport pushReport, int deliveryMode, IDatabaseCallback callback) {
        Message msg = workerHandler.obtainMessage((int) Math.random());
        // Action 11, the post counterpart of action 7, with the same flag and onSaved path.
        msg.arg1 = 11;

        PushCirclePostData pushCircleData = new PushCirclePostData(pushPost, pushReport);

        DBArgs<PushCirclePostData> args = new DBArgs<>();
        args.sender = this;
        args.value = pushCircleData;
        args.flag = deliveryMode;
        args.callback = callback;
        msg.obj = args;

        workerHandler.sendMessage(msg);
        return this;
    }

    /**
     * 查询圈子推送消息
     */
    public void queryAllCircleMessages(IAsyncCallback<PushCircle> callback) {
        Message msg = workerHandler.obtainMessage((int) Math.random());
        // Action 8: the worker fills results with the stored circle push messages.
        msg.arg1 = 8;

        DBArgs<PushCircle> args = new DBArgs<>();
        args.sender = this;
        args.callback = callback;
        msg.obj = args;

        workerHandler.sendMessage(msg);
    }

    /***
     * 查询圈子精选帖子
     */

    public void queryAllPostMessages(IAsyncCallback<PushPost> callback) {
        Message msg = workerHandler.obtainMessage((int) Math.random());
        // Action 10: the worker fills results with the stored post push messages.
        msg.arg1 = 10;

        DBArgs<PushPost> args = new DBArgs<>();
        args.sender = this;
        args.callback = callback;
        msg.obj = args;

        workerHandler.sendMessage(msg);
    }

    /***
     * 标记圈子消息已经阅读
     */
    public void markCircleRead(PushCircle pushCircle, IAsyncCallback<PushCircle> callback) {
        Message msg = workerHandler.obtainMessage((int) Math.random());
        // Action 9: the worker reads only the circle's _id and sets its read status to 1.
        msg.arg1 = 9;

        DBArgs<PushCircle> args = new DBArgs<>();
        args.sender = this;
        args.callback = callback;
        args.value = pushCircle;
        msg.obj = args;
        workerHandler.sendMessage(msg);

    }

    public void markCircleReadById(long id) {
        // Action 9 reads nothing but _id, so an otherwise empty PushCircle is enough.
        PushCircle pushCircle = new PushCircle();
        // Narrowing cast: an id within int range, e.g. 42L, becomes 42; larger values do not keep
        // their value.
        pushCircle._id = (int) id;
        markCircleRead(pushCircle, null);
    }

    public void markPostRead(PushPost pushPost, IAsyncCallback<PushPost> callback) {
        Message msg = workerHandler.obtainMessage((int) Math.random());
        // Action 12: the worker reads only the post's _id and sets its read status to 1.
        msg.arg1 = 12;

        DBArgs<PushPost> args = new DBArgs<>();
        args.sender = this;
        args.callback = callback;
        args.value = pushPost;
        msg.obj = args;
        workerHandler.sendMessage(msg);
    }

    public void markPostReadById(long id) {
        // Action 12 reads nothing but _id; the same int narrowing as markCircleReadById applies.
        PushPost pushPost = new PushPost();
        pushPost._id = (int) id;
        markPostRead(pushPost, null);
    }

    /***
     * 清空数据库所有备份信息
     */

    public void clearAll(IAsyncCallback<PushPost> callback) {
        Message msg = workerHandler.obtainMessage((int) Math.random());
        // Action 13: clears comment likes and all circle messages, but only when both sources
        // exist.
        msg.arg1 = 13;

        DBArgs<PushPost> args = new DBArgs<>();
        args.sender = this;
        args.callback = callback;
        args.value = null;
        msg.obj = args;

        workerHandler.sendMessage(msg);
    }

    /**
     * 数据库操作辅助类，用来传输查询参数和结果
     *
     * @param <T> 数据库操作实体类默认集合类
     */
    protected static class DBArgs<T> {
        /**
         * The worker obtains its reply from this handler, which is what moves the reply back onto
         * the main thread.
         */
        public Handler sender;         //发送消息的hander
        public IAsyncCallback<T> callback;
        public T value;
        /**
         * Stays null for actions that return no list, or when the source was null.
         */
        public ArrayList<T> results;
        /**
         * Row id from save actions 7 and 11; 0 for every other action.
         */
        public long resultId;
        public int flag;         //存储标志 比如推送消息送达，阅读等操作

    }

    /**
     * Extends the raw IAsyncCallback so it fits in DBArgs.callback; save actions call onSaved
     * instead of onResult.
     */
    public static interface IDatabaseCallback extends IAsyncCallback {
        public void onSaved(long id);
    }

    /**
     * Gives onResult an empty body so a save listener needs to implement only onSaved.
     */
    public abstract static class IDatabaseCallbackImp implements IDatabaseCallback {
        @Override
        public void onResult(ArrayList results) {

        }
    }


    /**
     * 在后台线程执行数据库操作，并把结果发回主线程
     */
    public class WorkerHandler extends Handler {

        /**
         * The constructor passes the HandlerThread's looper, which is what keeps database work off
         * the main thread.
         */
        public WorkerHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            int action = msg.arg1;
            int signalCode = msg.what;

            DBArgs results = (DBArgs) msg.obj;
            // Taken from sender with the same what, so the reply is delivered to the main-thread
            // handler.
            Message replyMsg = results.sender.obtainMessage(signalCode);

            LogFactory.createLog("@@").i("thread = " + Thread.currentThread().getName());
            // Each case skips its work when its source is null, leaving results or resultId at
            // their defaults, but a reply is still sent.
            switch (action) {
                case 1:
                    if (commentSource != null) {
                        commentSource.saveCommentReply((NewsDetailComment) results.value);
                    }
                    break;

                case 2:
                    if (commentSource != null) {
                        results.results = commentSource.updateCommentLike((CommentLike) results.value);
                    }
                    break;

                case 3:
                    if (commentSource != null) {
                        // Raw cast to ArrayList: the source's list must be an ArrayList at
                        // runtime, or this throws ClassCastException.
                        results.results = (ArrayList) commentSource.getCommentReplyList();
                    }
                    break;

                case 4:
                    if (commentSource != null) {
                        results.results = (ArrayList) commentSource.getCommentLikeList();
                    }
                    break;

                case 5:
                    if (commentSource != null) {
                        commentSource.markCommentReplyRead((String) results.value);
                    }
                    break;

                case 6:
                    if (commentSource != null) {
                        commentSource.saveCommentLikeStatus((CommentLike) results.value);
                    }
                    break;

                case 7:
                    if (circleSource != null) {
                        results.resultId = circleSource.saveCirclePushMessage((PushCircleData) results.value, results.flag);
                    }
                    break;

                case 10:
                    if (circleSource != null) {
                        results.results = (ArrayList) circleSource.getPostPushMessages();
                    }
                    break;

                case 11:
                    if (circleSource != null) {
                        results.resultId = circleSource.savePostPushMessage((PushCirclePostData) results.value, results.flag);
                    }
                    break;

                case 8:
                    if (circleSource != null) {
                        results.results = (ArrayList) circleSource.getCirclePushMessages();
                    }
                    break;

                case 9:
                    if (circleSource != null) {
                        // "" + _id turns the int id into text, e.g. 42 becomes "42"; 1 is the read
                        // value written.
                        circleSource.updateCirclePushReadStatus("" + ((PushCircle) results.value)._id, 1);
                    }
                    break;

                case 12:
                    if (circleSource != null) {
                        circleSource.updatePostPushReadStatus("" + ((PushPost) results.value)._id, 1);
                    }
                    break;

                case 13:
                    // Both sources must exist; otherwise neither table is cleared.
                    if (circleSource != null && commentSource != null) {
                        commentSource.clearCommentLikes();
                        circleSource.clearAllMessages();
                    }
                    break;
            }

            replyMsg.obj = results;
            // The action code is copied so handleMessage can switch on it.
            replyMsg.arg1 = msg.arg1;
            // Sent whether or not a callback is set; handleMessage drops it when none is.
            replyMsg.sendToTarget();
        }
    }

}
