/*
 * Turns incoming push payloads into stored messages, analytics events and system notifications,
 * choosing the work by a numeric command code. dispatchPushMessage parses the JSON text for each
 * code and logs an arrival event. It then saves through CommentMessageAsynHandler or the IM
 * service, builds a PendingIntent and posts through showNotification, showNotificationWithImage or
 * NotificationUtil. Many branches post only from a save, lookup or image-load callback, so the
 * notification can appear after dispatch has returned. The shared state is the MESSAGE_COUNT
 * preference: increaseMessageCount raises it, hasUnreadMessages reads it and clearUnreadMessages
 * resets it.
 */
package com.module.base.push.gcm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.widget.RemoteViews;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.alnedex.analysis.AnalysisProxy;
import com.alnedex.core.event.EventEye;
import com.alnedex.core.event.NotificationMgr;
import com.alnedex.core.log.LogFactory;
import com.alnedex.core.utils.DensityUtils;
import com.alnedex.core.utils.StringUtils;
import com.alnedex.data.sharedpre.SharedPreferenceStorage;
import com.alnedex.datasdk.model.entity.common.OnDataLoadCallBack;
import com.module.arouter.DispatcherUtils;
import com.module.arouter.ServiceDispatcher;
import com.module.base.R;
import com.module.base.application.SettingManager;
import com.module.base.circle.chat.data.PushInstantMessage;
import com.module.base.circle.chat.data.PushInviteMessage;
import com.module.base.circle.chat.util.ActivityManagerImpl;
import com.module.base.circle.model.CirCircleModel;
import com.module.base.common.NotificationUtil;
import com.module.base.common.ResourceUtils;
import com.module.base.controller.MessageController;
import com.module.base.message.contact.bean.PushInviteFriend;
import com.module.base.message2.broadcast.NotificationClickReceiver;
import com.module.base.message2.db.CommentMessageAsynHandler;
import com.module.base.message2.db.IAsyncCallback;
import com.module.base.message2.model.CommentLike;
import com.module.base.models.NewsDetailComment;
import com.module.base.models.NewsDetailCommentTools;
import com.module.base.push.gcm.model.CustomNotifyH5Bean;
import com.module.base.push.gcm.model.PushCircle;
import com.module.base.push.gcm.model.PushPost;
import com.module.base.push.gcm.model.PushReport;
import com.module.base.push.gcm.model.ZdyNotifyBean;
import com.module.base.router.CommonRouter;
import com.module.base.util.CircleCoreUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * All members are static, so the class holds no state of its own; the unread counter lives in
 * SharedPreferenceStorage under MESSAGE_COUNT.
 */
public class MessageHelper {
    private static final String TAG = "MessageHelper";

    /**
     * Entry point for a raw push: data is the JSON text and cmd selects the branch. Null data
     * returns at once, and a cmd that matches no branch does nothing. Codes 501, 502 and 503 to
     * 508 raise the unread counter; 509, 510, 511, 601 and 602 never do.
     */
    public static void dispatchPushMessage(final Context context, final String data, final int cmd) {
        if (data == null) {
            return;
        }
        try {
            if (cmd == 501) {
                // Code 501 is a reply to the user's comment, parsed from the whole payload.
                JSONObject json = new JSONObject(data);
                final NewsDetailComment comment = NewsDetailCommentTools.parseFlowComment(json);

                // A failed parse or a comment without flowNewsinfo is dropped before any analytics
                // event is sent.
                if (comment == null || comment.flowNewsinfo == null) {
                    return;
                }

                JSONObject params = new JSONObject();
                try {
                    params.put("content_id", comment.flowNewsinfo.content_id);
                    params.put("cpack", comment.cpack);
                } catch (Exception e) {
                    LogFactory.createLog().w(e);
                }
                // The arrival event is sent before the completeness check, so arrivals are counted
                // even when the comment is then dropped as incomplete.
                AnalysisProxy.onEvent(context, "push_arrive_reply", params);

                if (!comment.isComplete()) {
                    return;
                }
                // The comment is stored whether or not comment notifications are enabled, so the
                // message list holds it even when nothing is shown.
                CommentMessageAsynHandler.getInstance().saveComment(comment);
                if (SettingManager.isPushComment(context)) {
                    Intent intent = new Intent(context, CommonRouter.getDestinationClass("/news/user_message"));
                    intent.putExtra("message_type", "comment_reply");
                    intent.putExtra("comment_id", comment.commId);
                    // A random request code keeps each PendingIntent distinct, so
                    // FLAG_UPDATE_CURRENT does not replace the extras of an earlier notification
                    // that is still showing.
                    PendingIntent pendingIntent = PendingIntent.getActivity(context,
                            UUID.randomUUID().hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT);

                    String appName = context.getString(R.string.app_name);
                    String content = CircleCoreUtil.CircleCreate.buildCommentText(context, comment.childComment.userName,
                            comment.childComment.commContent).toString();
                    // The reply's own commId is the notification key, so a second push for the
                    // same reply replaces the shown notification instead of adding another.
                    showNotification(context, pendingIntent, comment.childComment.commId, appName, content);
                } else {
                    LogFactory.createLog().i("评论回复推送不展示");
                }
                // The counter grows even when the setting suppressed the notification, because the
                // comment was already saved.
                increaseMessageCount(context);
            } else if (cmd == 502) {
                handleCommentLikePush(context, data);
            } else if (cmd == 601) {
                ZdyNotifyBean bean;
                // Code 601 reads its fields from the "custData" object rather than the top level.
                LogFactory.createLog("zdy").i(data + "     z");
                JSONObject json = new JSONObject(data);
                bean = ZdyNotifyBean.Parser.parse(json.optJSONObject("custData"));
                // Only action "1001" posts a notification, which opens the feedback screen with
                // isPush set; any other action or a failed parse is ignored without a trace.
                if (bean != null && "1001".equals(bean.getAction())) {
                    Intent intent = new Intent(context, CommonRouter.getDestinationClass("/news/user_feedback_new"));
                    intent.putExtra("isPush", true);
                    PendingIntent pendingIntent = PendingIntent.getActivity(context,
                            UUID.randomUUID().hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
                    // An empty title falls back to the literal text "title", whereas the 602
                    // branches fall back to the app name.
                    String appName = StringUtils.isEmpty(bean.title) ? "title" : bean.title;
                    String content = bean.getContent();
                    // A random key means every such push gets its own notification and none
                    // replace each other.
                    showNotification(context, pendingIntent, UUID.randomUUID().hashCode() + "", appName, content);
                }
            } else if (cmd == 602) {
                CustomNotifyH5Bean bean;
                JSONObject json = new JSONObject(data);
                bean = CustomNotifyH5Bean.Parser.parse(json.optJSONObject("custData"));
                if (bean != null) {

                    // linkType "1" opens the link inside the app's web screen, and "2" hands it to
                    // any browsing app through ACTION_VIEW with the BROWSABLE category. Any other
                    // value posts nothing.
                    switch (bean.linkType) {
                        case "1":
                            Intent intent = new Intent(context, CommonRouter.getDestinationClass("/news/web_common"));
                            intent.putExtra("title", bean.title);
                            intent.putExtra("url", bean.link);
                            PendingIntent pendingIntent = PendingIntent.getActivity(context,
                                    UUID.randomUUID().hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
                            String appName = StringUtils.isEmpty(bean.title) ? context.getString(R.string.app_name) : bean.title;
                            showNotification(context, pendingIntent, UUID.randomUUID().hashCode() + "", appName, bean.content);
                            break;
                        case "2":
                            Intent browserIntent = new Intent();
                            browserIntent.setAction(Intent.ACTION_VIEW);
                            browserIntent.addCategory(Intent.CATEGORY_BROWSABLE);
                            browserIntent.setData(Uri.parse(bean.link));

                            PendingIntent browserPendingIntent = PendingIntent.getActivity(context,
                                    UUID.randomUUID().hashCode(), browserIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                            String browserAppName = StringUtils.isEmpty(bean.title) ? context.getString(R.string.app_name) : bean.title;
                            showNotification(context, browserPendingIntent, UUID.randomUUID().hashCode() + "", browserAppName, bean.content);
                            break;
                    }
                }
            } else if (cmd == 506 || cmd == 508) {
                // Codes 506 and 508 share the parsing: the circle fields come from "circle" and
                // the tracking fields come from "report".
                JSONObject json = new JSONObject(data);
                JSONObject circleJSONObj = json.optJSONObject("circle");
                final PushCircle circle = PushCircle.Parser.parse(circleJSONObj);
                JSONObject reportObj = json.optJSONObject("report");
                if (reportObj != null) {
                    // The raw report object is sent as the event parameters; the later branches
                    // repeat this pattern.
                    AnalysisProxy.onEvent(context, "push_arrive_reply", reportObj);
                }
                final PushReport report = PushReport.Parser.parse(reportObj);
                if (circle != null) {
                    // The notification is built only after the save finishes, because the row id
                    // handed to onSaved travels in the intent as "_id" for the click receiver. If
                    // the circle fails to parse, nothing is saved, shown or counted.
                    CommentMessageAsynHandler.getInstance().saveCircleMessage(circle, report, cmd, new CommentMessageAsynHandler.IDatabaseCallbackImp() {
                        @Override
                        public void onSaved(long indexId) {
                            if (SettingManager.isPushComment(context)) {
                                String content = "";
                                // The string resource depends on the code, and both strings are
                                // formatted with the sender's name.
                                if (cmd == 506) {
                                    content = context.getResources().getString(R.string.push_who_post_in_circle, circle.userName);
                                } else if (cmd == 508) {
                                    content = context.getResources().getString(R.string.push_who_like_your_circle, circle.userName);
                                }
                                // Clicks go as a broadcast to NotificationClickReceiver rather
                                // than straight to an activity. The cmd is carried as "code" so
                                // the receiver can tell the branches apart.
                                Intent intent = new Intent(context, NotificationClickReceiver.class);
                                intent.putExtra("code", cmd);
                                intent.putExtra("circle_id", circle.circleId);
                                intent.putExtra("from", MessageHelper.class.getSimpleName());
                                intent.putExtra("_id", indexId);
                                PendingIntent pendingIntent = PendingIntent.getBroadcast(context,
                                        UUID.randomUUID().hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
                                showNotificationWithImage(context, pendingIntent, UUID.randomUUID().hashCode() + "", context.getString(R.string.app_name), content, circle.userIcon);
                            }
                            increaseMessageCount(context);
                        }
                    });
                }

            } else if (cmd == 503 || cmd == 507 || cmd == 504) {
                JSONObject json = new JSONObject(data);
                // Post payloads are also read from the "circle" key, the same key the circle
                // branches use.
                JSONObject postJSONObj = json.optJSONObject("circle");
                final PushPost post = PushPost.Parser.parse(postJSONObj);
                JSONObject reportObj = json.optJSONObject("report");
                if (reportObj != null) {
                    AnalysisProxy.onEvent(context, "push_arrive_reply", reportObj);
                }
                final PushReport report = PushReport.Parser.parse(reportObj);
                if (post != null) {
                    CommentMessageAsynHandler.getInstance().savePostMessage(post, report, cmd, new CommentMessageAsynHandler.IDatabaseCallback() {

                        @Override
                        public void onSaved(long indexId) {
                            if (SettingManager.isPushComment(context)) {
                                String content = "";
                                if (cmd == 503) {

                                    // Only 503 puts the comment text next to the sender's name;
                                    // 507 and 504 use the name alone.
                                    content = context.getString(R.string.push_who_comment_post, post.userName, post.commContent);
                                } else if (cmd == 507) {
                                    content = context.getString(R.string.push_who_like_your_comment, post.userName);
                                } else if (cmd == 504) {
                                    content = context.getString(R.string.push_who_like_your_post, post.userName);
                                }
                                Intent intent = new Intent(context, NotificationClickReceiver.class);
                                intent.putExtra("code", cmd);
                                intent.putExtra("post_id", post.postId);
                                intent.putExtra("from", MessageHelper.class.getSimpleName());
                                intent.putExtra("_id", indexId);
                                PendingIntent pendingIntent = PendingIntent.getBroadcast(context,
                                        UUID.randomUUID().hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
                                showNotificationWithImage(context, pendingIntent, UUID.randomUUID().hashCode() + "", context.getString(R.string.app_name), content, post.userIcon);
                            }
                            increaseMessageCount(context);
                        }

                        // onResult is required by IDatabaseCallback but does nothing on this path.
                        @Override
                        public void onResult(ArrayList all) {

                        }
                    });
                }

            } else if (cmd == 505) {//有人加入圈子
                // Code 505 is a join to the user's circle; it needs the full circle model before
                // it can save anything.
                JSONObject json = new JSONObject(data);
                final PushCircle circle = PushCircle.Parser.parse(json.optJSONObject("circle"));
                JSONObject reportObj = json.optJSONObject("report");
                if (reportObj != null) {
                    AnalysisProxy.onEvent(context, "push_arrive_reply", reportObj);
                }
                final PushReport report = PushReport.Parser.parse(reportObj);
                if (circle != null) {
                    // The circle is looked up by id through the router. If onSuccess receives null
                    // or onError fires, nothing is saved, shown or counted.
                    ServiceDispatcher.dispatch("/circle/XZCircleDataAgent", "getCircleById", circle.circleId, new OnDataLoadCallBack<CirCircleModel>() {
                        @Override
                        public void onSuccess(final CirCircleModel model) {
                            if (model == null) {
                                return;
                            }
                            CommentMessageAsynHandler.getInstance().saveCircleMessage(circle, report, cmd, new CommentMessageAsynHandler.IDatabaseCallbackImp() {
                                @Override
                                public void onSaved(long indexId) {
                                    if (SettingManager.isPushComment(context)) {
                                        String content = context.getString(R.string.push_who_join_circle, circle.userName);
                                        Intent intent = new Intent(context, NotificationClickReceiver.class);
                                        intent.putExtra("code", cmd);
                                        // The whole fetched model goes into the intent, unlike 506
                                        // and 508, which pass only circle_id.
                                        intent.putExtra("circle", model);
                                        intent.putExtra("from", MessageHelper.class.getSimpleName());
                                        intent.putExtra("_id", indexId);
                                        PendingIntent pendingIntent = PendingIntent.getBroadcast(context,
                                                UUID.randomUUID().hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
                                        showNotificationWithImage(context, pendingIntent, UUID.randomUUID().hashCode() + "", context.getString(R.string.app_name), content, circle.userIcon);
                                    }
                                    increaseMessageCount(context);
                                }
                            });
                        }

                        @Override
                        public void onError(int code, JSONObject errorResult, String message) {

                        }
                    });
                }

            } else if (cmd == 509) {//邀请朋友
                JSONObject json = new JSONObject(data);
                JSONObject reportObj = json.optJSONObject("report");
                if (reportObj != null) {
                    AnalysisProxy.onEvent(context, "push_arrive_reply", reportObj);
                }
                // Code 509 parses the friend data from the top-level object, not from a nested
                // key.
                final PushInviteFriend inviteFriend = PushInviteFriend.Parser.parse(json);
                if (inviteFriend != null) {
                    // pushType "0" refreshes the new-friend source. "1" refreshes the friend list
                    // and broadcasts ACTION_FRIEND_CONFIRM with the sender's user id. For either
                    // value, and for any other, the notification below is still posted.
                    if ("0".equals(inviteFriend.pushType)) {
                        DispatcherUtils.callImService("NewFriendServerSource_query");
                    } else if ("1".equals(inviteFriend.pushType)) {
                        DispatcherUtils.callImService("MyFriendServerSource_query");
                        Bundle bundle = new Bundle();
                        bundle.putString("data", inviteFriend.userId);
                        EventEye.notifyObservers(
                                "ACTION_FRIEND_CONFIRM", null, bundle);
                    }
                    // The avatar is requested at a 41.33 dp square converted to pixels, so on a
                    // 3.0 density screen each side is about 124 px.
                    int width = DensityUtils.dp2px(context, 41.33f);
                    int height = DensityUtils.dp2px(context, 41.33f);
                    Glide.with(context).asBitmap().load(inviteFriend.userIcon).into(new SimpleTarget<Bitmap>(width, height) {
                        @Override
                        public void onLoadFailed(@Nullable Drawable errorDrawable) {
                            super.onLoadFailed(errorDrawable);
                            // A failed avatar load still posts the notification, just with a null
                            // bitmap.
                            showNotificationWithBitmap(null);
                        }

                        @Override
                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                            showNotificationWithBitmap(resource);
                        }

                        private void showNotificationWithBitmap(Bitmap bitmap) {
                            Intent intent = new Intent(context, NotificationClickReceiver.class);
                            intent.putExtra("code", cmd);
                            intent.putExtra("data", inviteFriend);
                            PendingIntent pendingIntent = PendingIntent.getBroadcast(context,
                                    UUID.randomUUID().hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
                            // The notification key comes from computeKeyHash over the code and the
                            // sender's id instead of a random value, so it depends on who sent the
                            // push.
                            NotificationUtil.showCustomNotification(context,
                                    MessageController.computeKeyHash(509, inviteFriend.userId),
                                    pendingIntent, bitmap, inviteFriend.pushTime, "",
                                    context.getResources().getString(R.string.app_name), inviteFriend.userContent, 2);
                        }
                    });
                }

            } else if (cmd == 510) {//接收到的对话消息
                JSONObject json = new JSONObject(data);
                JSONObject reportObj = json.optJSONObject("report");
                if (reportObj != null) {
                    AnalysisProxy.onEvent(context, "push_arrive_reply", reportObj);
                }
                // Code 510 is a chat message; the two checks below can end the branch before any
                // image is loaded.
                final PushInstantMessage inviteMessage = PushInstantMessage.Parser.parse(json);
                if (inviteMessage != null) {
                    //聊天详情页面存活时不提示
                    if (ActivityManagerImpl.hasActivityOf(CommonRouter.getDestinationClass("/circle/chat_detail"), inviteMessage.chatId)) {
                        return;
                    }
                    //该好友推送被屏蔽时不提示
                    int pushStatus = (int) DispatcherUtils.callImService("MyFriendDBSource_getPushStatus", inviteMessage.userId);
                    if (pushStatus == 1) {
                        return;
                    }
                    int width = DensityUtils.dp2px(context, 41.33f);
                    int height = DensityUtils.dp2px(context, 41.33f);
                    // The avatar load starts only after both suppression checks pass, so a
                    // suppressed chat costs no network request.
                    Glide.with(context).asBitmap().load(inviteMessage.userIcon).into(new SimpleTarget<Bitmap>(width, height) {
                        @Override
                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                            showNotificationWithBitmap(resource);
                        }

                        @Override
                        public void onLoadFailed(@Nullable Drawable errorDrawable) {
                            super.onLoadFailed(errorDrawable);
                            showNotificationWithBitmap(null);
                        }

                        private void showNotificationWithBitmap(Bitmap bitmap) {
                            Intent intent = new Intent(context, NotificationClickReceiver.class);
                            intent.putExtra("code", cmd);
                            intent.putExtra("data", inviteMessage);
                            PendingIntent pendingIntent = PendingIntent.getBroadcast(context,
                                    UUID.randomUUID().hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
                            // The pending push count for this chat is read asynchronously; if
                            // onError fires, no notification is posted at all.
                            DispatcherUtils.callImService("IMSessionsUseCase_getPushCount", inviteMessage.chatId, new OnDataLoadCallBack<Integer>() {
                                @Override
                                public void onSuccess(Integer integer) {
                                    String title = inviteMessage.userName;
                                    // One is added to the stored count for this push: with 2
                                    // stored, count is 3 and the text reads "[3] " followed by the
                                    // message.
                                    int count = integer + 1;
                                    String inviteContent;
                                    // A null msg falls back to the message_already_friend text;
                                    // the other types pick a placeholder or the raw text.
                                    if (inviteMessage.msg == null) {
                                        inviteContent = context.getResources().getString(R.string.message_already_friend);
                                    } else {
                                        //2：图片，3：视频
                                        if (inviteMessage.msg.msgType == 2) {
                                            inviteContent = context.getResources().getString(R.string.message_session_img);
                                        } else if (inviteMessage.msg.msgType == 3) {
                                            inviteContent = context.getResources().getString(R.string.message_session_video);
                                        } else {
                                            inviteContent = inviteMessage.msg.text;
                                        }

                                    }
                                    // The new count is written back so that the next push for this
                                    // chat shows one more, "[4]" in the example above.
                                    DispatcherUtils.callImService("IMSessionsUseCase_updateSessionPushNum",
                                            inviteMessage.chatId,
                                            count);
                                    String content = "[" + count + "] " + inviteContent;
                                    // The title is the sender's name, not the app name as in the
                                    // other branches.
                                    NotificationUtil.showCustomNotification(context,
                                            MessageController.computeKeyHash(510, inviteMessage.userId),
                                            pendingIntent, bitmap, inviteMessage.pushTime, "",
                                            title, content, 2);
                                }

                                @Override
                                public void onError(int code, JSONObject errorResult, String message) {

                                }
                            });
                        }
                    });
                }
            } else if (cmd == 511) {//接收到邀请加入圈子消息
                JSONObject json = new JSONObject(data);
                JSONObject reportObj = json.optJSONObject("report");
                if (reportObj != null) {
                    AnalysisProxy.onEvent(context, "push_arrive_reply", reportObj);
                }
                JSONObject circleJSONObj = json.optJSONObject("circle");
                // Code 511 is an invitation to join a circle, parsed from the nested "circle"
                // object.
                final PushInviteMessage inviteMessage = PushInviteMessage.Parser.parse(circleJSONObj);

                if (inviteMessage != null) {
                    int width = DensityUtils.dp2px(context, 41.33f);
                    int height = DensityUtils.dp2px(context, 41.33f);
                    Glide.with(context).asBitmap().load(inviteMessage.userIcon).into(new SimpleTarget<Bitmap>(width, height) {
                        @Override
                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                            showNotificationWithBitmap(resource);
                        }

                        @Override
                        public void onLoadFailed(@Nullable Drawable errorDrawable) {
                            super.onLoadFailed(errorDrawable);
                            showNotificationWithBitmap(null);
                        }

                        private void showNotificationWithBitmap(Bitmap bitmap) {
                            String content = context.getResources().getString(R.string.message_push_invite_friend_into_circle, inviteMessage.userName);
                            // The invitation is also saved as a local IM session built from the
                            // same text. Observers get ACTION_UPDATE_SESSION only when the save
                            // reports true, and the notification below does not wait for that
                            // result.
                            DispatcherUtils.callImService("IMSessionsUseCase_saveLocalStorageSession_0", PushInviteMessage.Parser.toIMSession(inviteMessage, content), new OnDataLoadCallBack<Boolean>() {
                                @Override
                                public void onSuccess(Boolean aBoolean) {
                                    if (aBoolean) {
                                        EventEye.notifyObservers("ACTION_UPDATE_SESSION", null, null);
                                    }
                                }

                                @Override
                                public void onError(int code, JSONObject errorResult, String message) {

                                }
                            });

                            Intent intent = new Intent(context, NotificationClickReceiver.class);
                            intent.putExtra("code", cmd);
                            intent.putExtra("data", inviteMessage);
                            PendingIntent pendingIntent = PendingIntent.getBroadcast(context,
                                    UUID.randomUUID().hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
                            // The key is computed from the circle id, so it depends on the circle
                            // rather than on who sent the invitation.
                            NotificationUtil.showCustomNotification(context,
                                    MessageController.computeKeyHash(511, inviteMessage.circleId),
                                    pendingIntent, bitmap, inviteMessage.pushTime, "",
                                    context.getResources().getString(R.string.app_name), content, 2);
                        }
                    });
                }

            }

        } catch (Exception e) {
            // This catch covers only work done before dispatch returns, such as JSON parsing.
            // Exceptions thrown inside callbacks that run later do not reach it; here cmd and data
            // are logged for diagnosis.
            e.printStackTrace();
            LogFactory.createLog(TAG).i("MessageHelper cmd:%s, data:%s", cmd, data);
        }
    }

    /**
     * Handles code 502, a like on the user's comment. It parses the payload, requires the
     * mandatory fields and sends push_arrive_like with the comment id. It then updates the stored
     * like record and shows a notification for the first record returned.
     */
    private static void handleCommentLikePush(final Context context, String data) {
        // 解析 JSON 数据
        JSONObject json;
        try {
            json = new JSONObject(data);
        } catch (JSONException e) {
            // Malformed JSON is dropped without logging and without raising the counter.
            return;
        }

        CommentLike like = CommentLike.fromJson(json);
        if (like == null || !like.hasRequiredFields()) {
            return;
        }

        // 上报到达
        AnalysisProxy.onEvent(context, "push_arrive_like", like.getCommentId());

        // The updated record comes back through the callback; only the first list element is used
        // and an empty result shows nothing.
        CommentMessageAsynHandler.getInstance().updateLike(like, new IAsyncCallback<CommentLike>() {
            @Override
            public void onResult(ArrayList<CommentLike> list) {
                if (list != null && list.size() > 0) {
                    showCommentLikeNotification(context, list.get(0));
                }
            }
        });

        // The counter is raised as soon as the update is requested, whether or not the callback
        // later yields a record or a notification.
        increaseMessageCount(context);
    }

    /**
     * Posts a like notification only when comment notifications are on and the like total has
     * reached a threshold value; it also records an impression event.
     */
    private static void showCommentLikeNotification(Context context, CommentLike like) {
        if (!SettingManager.isPushComment(context)) {
            return;
        }

        int likesCount = like.getLikesCount();

        // This limits notifications to totals of 3, 6, 12, 24 and so on; at 9 or 10 likes the
        // record is updated but nothing is shown.
        if (!isThreeTimesPowerOfTwo(likesCount)) {
            return;
        }

        // 创建跳转 Intent 跳转到用户消息页面，带点赞类型标识符
        Intent intent = new Intent(context, CommonRouter.getDestinationClass("/news/user_message"));
        intent.putExtra("message_type", "comment_like");
        intent.putExtra("comment_id", like.getCommentId());

        PendingIntent pendingIntent = PendingIntent.getActivity(context,
                UUID.randomUUID().hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // 通知 ID 为评论 ID 末尾拼接 "100"
        String likeIdWithOffset = like.getCommentId() + "100";

        String appName = context.getString(R.string.app_name);
        String content = MessageController.getLikeMessageText(context, likesCount, like.getCommentContent()).toString();

        showNotification(context, pendingIntent, likeIdWithOffset, appName, content);

        // 上报点赞推送展示
        AnalysisProxy.onEvent(context, "push_imp_like", like.getCommentId());
    }

    /**
     * 判断数值是否为三的2的n次幂倍数
     * 如果结果是整数则返回true，否则返回false
     */
    private static boolean isThreeTimesPowerOfTwo(int likesCount) {
        // Zero and negative totals are rejected here, which also keeps Math.log away from zero and
        // negative inputs.
        if (likesCount <= 0) {
            return false;
        }

        // 先检查是否是3的倍数
        if (likesCount % 3 != 0) {
            return false;
        }

        // 计算商
        int quotient = likesCount / 3;

        // 计算以2为底的对数
        double log = Math.log(quotient) / Math.log(2);

        // 检查是否为整数
        return isWholeNumber(log);
    }

    /**
     * 检查浮点数是否为整数
     */
    private static boolean isWholeNumber(double num) {
        // A fractional part below 1e-10 counts as whole, which absorbs rounding error in the
        // logarithm division.
        return num - Math.floor(num) < 0.0000000001;
    }

    private static void increaseMessageCount(Context context) {
        // Reads the stored count and writes it back plus one, then fires NEW_MESSAGE through
        // NotificationMgr so registered listeners hear of the change.
        int count = SharedPreferenceStorage.getInt(context, "MESSAGE_COUNT");
        SharedPreferenceStorage.putInt(context, "MESSAGE_COUNT", count + 1);
        NotificationMgr.notify("NEW_MESSAGE", null);
    }

    public static boolean hasUnreadMessages(Context context) {
        // True whenever the stored count is positive; the exact value is not exposed.
        return SharedPreferenceStorage.getInt(context, "MESSAGE_COUNT") > 0;
    }

    public static void clearUnreadMessages(Context context) {
        // Removing the key resets the counter, so the next increase starts from whatever getInt
        // returns for an absent key.
        SharedPreferenceStorage.remove(context, "MESSAGE_COUNT");
    }

    /**
     * Posts a notification with the push_comment_message custom layout showing the title, the
     * content and the current time, keyed by id.hashCode(). A later call with the same id replaces
     * the notification already shown.
     */
    private static void showNotification(Context context, PendingIntent pendingIntent, String id, String title, String content) {
        // An empty id falls back to "1", so all such calls share one notification slot; null title
        // and content become empty text.
        if (StringUtils.isEmpty(id)) id = "1";
        if (title == null) title = "";
        if (content == null) content = "";

        NotificationUtil.createChannel(context);
        // The system-language and app-language calls bracket the resource lookups and builder
        // setup that follow.
        ResourceUtils.applySystemLanguage(context);

        // 创建RemoteViews实例并获取评论回复推送的布局文件
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.push_comment_message);
        // 设置内容
        remoteViews.setTextViewText(R.id.comment_push_title, title);
        remoteViews.setTextViewText(R.id.comment_push_desc, content);
        // The time comes from the moment of building, formatted as 24-hour HH:mm in the default
        // locale, for example "09:05".
        String timeStr = new SimpleDateFormat("HH:mm", Locale.getDefault()).format(System.currentTimeMillis());
        remoteViews.setTextViewText(R.id.comment_push_time, timeStr);

        // 创建通知构建器
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "CHANNEL_ID_DEFAULT");

        // 设置通知内容
        builder.setContentTitle(title)
                .setContentText(content)
                .setContent(remoteViews)
                .setContentIntent(pendingIntent)
                .setWhen(System.currentTimeMillis())
                .setTicker(context.getResources().getString(R.string.app_name))
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher))
                .setSmallIcon(R.drawable.ic_launcher_small)
                .setAutoCancel(true);

        // 构建通知
        Notification notification = builder.build();

        // 设置自定义通知布局
        builder.setCustomContentView(remoteViews);
        ResourceUtils.applyAppLanguage(context);

        // The default sound is set on the built Notification object rather than on the builder.
        notification.defaults = Notification.DEFAULT_SOUND;

        NotificationManager nm = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);

        if (nm != null) {
            // The key is the String hash of id, so "42100" always maps to the same int and
            // reposting it replaces rather than stacks.
            nm.notify(id.hashCode(), notification);
        }
    }


    /**
     * Loads imageUrl through Glide and then posts a standard notification keyed by tag.hashCode(),
     * with the app launcher as the large icon and base_color as the accent.
     */
    private static void showNotificationWithImage(final Context context, final PendingIntent contentIntent, final String tag, final String appName, final String content, String imageUrl) {
        Glide.with(context)
                .asBitmap()
                .load(imageUrl)
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        super.onLoadFailed(errorDrawable);
                        // A failed load goes down the same posting path with null arguments, so
                        // the notification still appears.
                        onResourceReady(null, null);
                    }

                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        NotificationUtil.createChannel(context);
                        ResourceUtils.applySystemLanguage(context);
                        // The channel is created again on every post before the builder uses the
                        // "CHANNEL_ID_DEFAULT" id.
                        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "CHANNEL_ID_DEFAULT");

                        builder.setContentTitle(appName == null ? "" : appName)
                                .setContentText(content == null ? "" : content)
                                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher))
                                .setSmallIcon(R.drawable.ic_launcher_small)
                                .setColor(context.getResources().getColor(R.color.base_color))
                                .setContentIntent(contentIntent)
                                .setTicker(context.getResources().getString(R.string.app_name))
                                .setWhen(System.currentTimeMillis())
                                .setAutoCancel(true);
                        ResourceUtils.applyAppLanguage(context);
                        Notification notification = builder.build();
                        notification.defaults = Notification.DEFAULT_SOUND;

                        NotificationManager nm = (NotificationManager) context
                                .getSystemService(Context.NOTIFICATION_SERVICE);

                        if (nm != null) {
                            // An empty tag falls back to "1", as the empty id does in
                            // showNotification.
                            nm.notify((StringUtils.isEmpty(tag) ? "1" : tag).hashCode(), notification);
                        }
                    }
                });
    }
}
