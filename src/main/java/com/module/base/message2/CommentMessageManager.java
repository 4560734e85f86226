/*
 * Loads notification messages through CommentMessageAsynHandler and merges them asynchronously.
 * Replies and likes are combined into comment messages, circle and post pushes are combined, and
 * loadAllMessages joins those two groups. Each join keeps a two-element boolean array and a shared
 * list. Each branch sets its own flag, appends its results, and passes the shared list on only if
 * the other branch's flag is already set. The mark methods write read status back through the same
 * handler.
 */
package com.module.base.message2;

import android.content.Context;

import com.alnedex.core.utils.StringUtils;
import com.module.base.message2.db.CommentMessageAsynHandler;
import com.module.base.message2.db.IAsyncCallback;
import com.module.base.message2.model.BaseMessageObj;
import com.module.base.message2.model.CommentLike;
import com.module.base.message2.model.CommentLikeMessage;
import com.module.base.message2.model.CommentMessage;
import com.module.base.message2.model.CommentReplyMessage;
import com.module.base.models.NewsDetailComment;
import com.module.base.push.gcm.model.PushCircle;
import com.module.base.push.gcm.model.PushPost;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommentMessageManager {

    /**
     * Skips comments whose isComplete() is false. A reply counts as read only when readStatus is
     * exactly "yes", and its message time is the child comment's insert time.
     */
    public static void loadReplyMessages(Context context, final IAsyncCallback<CommentReplyMessage> callback) {
        CommentMessageAsynHandler.getInstance().queryAllComments(new IAsyncCallback<NewsDetailComment>() {
            @Override
            public void onResult(ArrayList<NewsDetailComment> resultTmp) {
                ArrayList<CommentReplyMessage> msgList = new ArrayList<>();
                for (NewsDetailComment comment : resultTmp) {
                    if (!comment.isComplete()) {
                        continue;
                    }
                    boolean isRead = !StringUtils.isEmpty(comment.readStatus) && "yes".equals(comment.readStatus);
                    CommentReplyMessage t = new CommentReplyMessage(comment, isRead, comment.childComment.commInsertTime);
                    msgList.add(t);
                }
                callback.onResult(msgList);
            }
        });
    }

    public static void loadLikeMessages(Context context, final IAsyncCallback<CommentLikeMessage> callback) {
        CommentMessageAsynHandler.getInstance().queryAllLikes(new IAsyncCallback<CommentLike>() {
            @Override
            public void onResult(ArrayList<CommentLike> resultTmp) {
                // Groups likes by comment id. The first like seen for an id builds the message
                // from its likesCount, read status and time. Each further like with the same id
                // adds 1 and keeps the latest time. For example, likes on "c1" with times 5, 9, 7
                // and a first likesCount of 1 give a total of 3 and a time of 9.
                Map<String, CommentLikeMessage> map = new HashMap<>();
                for (CommentLike like : resultTmp) {
                    String key = like.getCommentId();
                    String parentId=like.getParentCommentId();
                    CommentLikeMessage likeMessage = map.get(key);
                    if (likeMessage == null) {

                        NewsDetailComment comment = new NewsDetailComment();
                        comment.parentCommentId = parentId;
                        comment.commId = key;
                        comment.commContent = like.getCommentContent();

                        likeMessage = new CommentLikeMessage(comment, like.getLikesCount(),
                                like.getReadStatus(), like.getLikeTime());
                        map.put(key, likeMessage);
                    } else {
                        likeMessage.setTotalCount(likeMessage.getTotalCount() + 1);
                        if (like.getLikeTime() > likeMessage.getMessageTime()) {
                            likeMessage.setMessageTime(like.getLikeTime());
                        }
                    }
                }
                // The order comes from the HashMap, so it is unspecified.
                callback.onResult(new ArrayList<>(map.values()));
            }
        });
    }

    public static void loadCircleMessages(Context context, final IAsyncCallback<PushCircle> callback){
        CommentMessageAsynHandler.getInstance().queryAllCircleMessages(new IAsyncCallback<PushCircle>() {

            @Override
            public void onResult(ArrayList<PushCircle> resultTmp) {
                // With a null callback the results are dropped.
                if (callback != null)
                    callback.onResult(resultTmp);
            }
        });
    }

    public static void loadPostMessages(Context context, final IAsyncCallback<PushPost> callback) {
        CommentMessageAsynHandler.getInstance().queryAllPostMessages(new IAsyncCallback<PushPost>() {

            @Override
            public void onResult(ArrayList<PushPost> resultTmp) {
                // With a null callback the results are dropped.
                if (callback != null)
                    callback.onResult(resultTmp);
            }
        });
    }

    public static void loadCommentMessages(Context context, final IAsyncCallback<CommentMessage> callback) {
        // flags[0] marks that replies have arrived, and flags[1] marks that likes have arrived.
        // Whichever branch sees the other flag already set delivers the combined list.
        final boolean[] flags = new boolean[2];
        final List<CommentMessage> messages = new ArrayList<>();
        CommentMessageManager.loadReplyMessages(context, new IAsyncCallback<CommentReplyMessage>() {
            @Override
            public void onResult(ArrayList<CommentReplyMessage> resultTmp) {
                flags[0] = true;
                // Adding an empty list changes nothing, so this check only skips the call.
                boolean hasData = resultTmp.size() > 0;
                if (hasData) messages.addAll(resultTmp);
                // The raw cast is needed because messages is declared as a List. The object really
                // is an ArrayList.
                if (flags[1]) callback.onResult((ArrayList) messages);
            }
        });
        CommentMessageManager.loadLikeMessages(context, new IAsyncCallback<CommentLikeMessage>() {
            @Override
            public void onResult(ArrayList<CommentLikeMessage> resultTmp) {
                flags[1] = true;
                boolean hasData = resultTmp.size() > 0;
                if (hasData) messages.addAll(resultTmp);
                if (flags[0]) callback.onResult((ArrayList) messages);
            }
        });
    }

    /**
     * flags[0] marks that comment messages have arrived, and flags[1] marks that circle and post
     * messages have arrived. The same shared list is passed to the callback.
     */
    public static void loadAllMessages(Context context, final IAsyncCallback<BaseMessageObj> callback) {
        final boolean[] flags = new boolean[2];
        final ArrayList<BaseMessageObj> messages = new ArrayList<>();
        CommentMessageManager.loadCommentMessages(context, new IAsyncCallback<CommentMessage>() {
            @Override
            public void onResult(ArrayList<CommentMessage> resultTmp) {
                flags[0] = true;
                messages.addAll(resultTmp);
                if (flags[1]) callback.onResult(messages);
            }
        });
        CommentMessageManager.loadCircleAndPostMessages(context, new IAsyncCallback<BaseMessageObj>() {
            @Override
            public void onResult(ArrayList<BaseMessageObj> resultTmp) {
                flags[1] = true;
                messages.addAll(resultTmp);
                if (flags[0]) callback.onResult(messages);
            }
        });
    }
    /**
     * flags[0] marks that circle pushes have arrived, and flags[1] marks that post pushes have
     * arrived. Both kinds go into one list of BaseMessageObj.
     */
    public static void loadCircleAndPostMessages(Context context, final IAsyncCallback<BaseMessageObj> callback) {
        final boolean[] flags = new boolean[2];
        final ArrayList<BaseMessageObj> messages = new ArrayList<>();
        CommentMessageManager.loadCircleMessages(context, new IAsyncCallback<PushCircle>() {
            @Override
            public void onResult(ArrayList<PushCircle> resultTmp) {
                flags[0] = true;
                boolean hasData = resultTmp.size() > 0;
                if (hasData) messages.addAll(resultTmp);
                if (flags[1]) callback.onResult(messages);
            }
        });
        CommentMessageManager.loadPostMessages(context, new IAsyncCallback<PushPost>() {
            @Override
            public void onResult(ArrayList<PushPost> resultTmp) {
                flags[1] = true;
                boolean hasData = resultTmp.size() > 0;
                if (hasData) messages.addAll(resultTmp);
                if (flags[0]) callback.onResult(messages);
            }
        });
    }

    /**
     * Builds a CommentLike with only the comment id and readStatus "yes" and hands it to
     * saveCommentLikeStatus.
     */
    public static void markLikeRead(Context context, String commentId) {
        CommentLike like = new CommentLike();
        like.setReadStatus("yes");
        like.setCommentId(commentId);
        CommentMessageAsynHandler.getInstance().saveCommentLikeStatus(like);
    }

    public static void markCommentReplyRead(Context context, String commentId) {
        CommentMessageAsynHandler.getInstance().markCommentReplyRead(commentId);
    }

    /**
     * Sorts the list in place by the natural ordering of CommentMessage, then forwards it. The
     * callback field must be set before onResult runs.
     */
    static final class SortCommentMessagesCallback implements IAsyncCallback<CommentMessage> {

        IAsyncCallback callback;

        @Override
        public void onResult(ArrayList<CommentMessage> result) {
            Collections.sort(result);
            callback.onResult(result);
        }

    }

    /**
     * Sorts the list in place by the natural ordering of BaseMessageObj, then forwards it. The
     * callback field must be set first.
     */
    static final class SortAllMessagesCallback implements IAsyncCallback<BaseMessageObj> {

        IAsyncCallback callback;

        @Override
        public void onResult(ArrayList<BaseMessageObj> result) {
            Collections.sort(result);
            callback.onResult(result);
        }

    }
}
