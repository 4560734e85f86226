/*
 * Drives a one-to-one chat screen: it reads cached messages, then polls the server for newer ones,
 * pages older history on request, and uploads and sends the user's text, image and video messages.
 * maxMsgId and minMsgId are the shared cursors: the cache read and each poll move maxMsgId
 * forward, while history loads move minMsgId. Polling runs as a loop through the Handler:
 * pullNewMessages sends a request, PullNewMessagesCallback handles the reply and posts message 1,
 * and PollHandler calls pullNewMessages again. setActive and onDestroy break or resume that loop
 * by removing or posting message 1, and most callbacks stop once the fragment reference has been
 * cleared.
 */
package com.module.circle.chat.controller;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alnedex.core.log.CommonLog;
import com.alnedex.core.log.LogFactory;
import com.alnedex.core.utils.VideoUtil;
import com.alnedex.datasdk.XZDataAgent;
import com.alnedex.datasdk.model.entity.common.OnDataLoadCallBack;
import com.alnedex.datasdk.model.entity.common.Result;
import com.alnedex.datasdk.network.IRequestCallback;
import com.luck.picture.lib.FFmpegVideoHandler;
import com.luck.picture.lib.ImageHandler;
import com.luck.picture.lib.config.PictureSelectionConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.module.arouter.DispatcherUtils;
import com.module.arouter.ServiceDispatcher;
import com.module.base.application.BaseMainApplication;
import com.module.base.circle.repository.datasource.GsonUtils;
import com.module.base.circle.util.CircleDataAgent;
import com.module.base.circle.util.CircleUtil;
import com.module.base.message.im.model.MessageEntity;
import com.module.circle.R;
import com.module.circle.chat.ui.CircleChatFragment;
import com.module.circle.util.UploadUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class CircleP2PChatController extends CircleChatBaseController{

    private static final CommonLog log = LogFactory.createLog("CircleChatController");

    /**
     * Screen this controller feeds; onDestroy sets it to null, and callbacks treat null as the
     * signal to do nothing.
     */
    CircleChatFragment fragment;

    /**
     * Read by PullNewMessagesCallback after each reply to choose between posting the next pull and
     * setting pollStopped instead.
     */
    boolean active;

    /**
     * True when polling stopped while inactive and no further pull is scheduled.
     */
    boolean pollStopped;

    /**
     * 获取消息间隔
     */
    long pollInterval = 5000L;

    /**
     * 为 true 时拉取到的消息不做过滤
     */
    volatile boolean enabled = true;

    /**
     * Bound to the main looper so polls are posted and removed on one thread; message what 1 means
     * pull now, and onDestroy sets the handler to null.
     */
    Handler handler = new PollHandler(this, Looper.getMainLooper());

    /**
     * 会话ID
     */
    String chatId;

    /**
     * The fragment's activity, captured once here and used for the not-friend toast and its string
     * lookup.
     */
    private Context context;

    /**
     * 会话内容分类
     */
    private int chatType;

    /**
     * 最新一条消息ID
     */
    String maxMsgId;

    /**
     * 最旧一条消息ID
     */
    String minMsgId;

    /**
     * Reads the chat identity from the fragment, then starts the cached-message read, whose
     * callbacks start the first server poll; both cursors are set to "0" here.
     */
    public CircleP2PChatController(CircleChatFragment fragment) {
        this.fragment = fragment;
        this.context = this.fragment.getActivity();
        this.chatId = fragment.getChatId();
        this.chatType = fragment.getChatType();
        loadLocalMessages();
        maxMsgId = "0";
        minMsgId = "0";
    }

    /**
     * Turning inactive drops any queued poll; turning active again restarts polling that stopped.
     */
    @Override
    public void setActive(boolean active) {
        // Going inactive records whether a pull was queued before dropping it; |= keeps a true
        // already set by PullNewMessagesCallback. Example: a pull queued 5000 ms ahead when the
        // screen pauses sets pollStopped, and setActive(true) later posts an immediate pull.
        if (!active && handler != null) {
            pollStopped |= handler.hasMessages(1);
            handler.removeMessages(1);
        }
        this.active = active;
        // Only a loop that was cut is restarted; a request still in flight reschedules itself in
        // its callback, so posting here as well would run two loops.
        if (active && pollStopped && handler != null) {
            pollStopped = false;
            handler.sendEmptyMessage(1);
        }
    }

    /**
     * 缓存读取
     */
    private void loadLocalMessages() {

        // Asks the IM service for messages cached under chatId; on success or failure the callback
        // then starts server polling, so the cache read always comes before the first poll.
        DispatcherUtils.callImService("IMDataRepository_pullLocalInstantMessage_String_callback",
                chatId, new OnDataLoadCallBack<List<MessageEntity>>() {
            @Override
            public void onSuccess(List<MessageEntity> messageEntities) {
                if (messageEntities != null && messageEntities.size() > 0) {
                    fragment.appendMessages(messageEntities);
                    // The IM service returns the new maxMsgId after updating the session with the
                    // cached list; the first element's id becomes minMsgId, the starting point for
                    // loadOlderMessages.
                    maxMsgId = (String) DispatcherUtils.callImService(
                            "IMDataRepository_updateLocalStorageSession_String_Message",
                            chatId, messageEntities);
                    minMsgId = messageEntities.get(0).getMsgId() + "";
                }
                pullNewMessages();
            }

            @Override
            public void onError(int i, JSONObject jsonObject, String s) {
                // A failed cache read still starts polling, from whatever maxMsgId holds.
                pullNewMessages();
            }
        });
    }

    /**
     * Hands a batch to the IM service's local store; both pull callbacks call this after each
     * non-empty page.
     */
    public void saveMessages(String chatId, List<MessageEntity> messages) {
        DispatcherUtils.callImService("IMDataRepository_saveLocalStorageMessage_String_List_Message",
                chatId, messages);
    }

    @Override
    public void dispatchMessage(MessageEntity message, long msgId) {
        // Type 1 is sent as text directly; types 2 and 3 are uploaded first with compression
        // forced; any other type is ignored and its state never changes.
        switch (message.getMsgType()) {
            case 1:
                sendTextMessage(1, message.getText(), msgId, message);
                break;
            case 2:
            case 3:
                sendMedia(message, msgId, true);
                break;
        }
    }

    /**
     * 发送消息
     */
    private void sendTextMessage(int msgType, String msg, final long msgId, final MessageEntity message) {

        // The type is sent alongside msg, so media messages reuse this path with JSON of the
        // uploaded model as the body.
        CircleDataAgent.sendChatMessageAlt(chatId, String.valueOf(msgType), msg,
                new OnDataLoadCallBack<JSONObject>() {
                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        // The reply can arrive after the screen is gone, in which case nothing is
                        // updated.
                        if (fragment == null || fragment.isActivityFinish()) {
                            return;
                        }
                        // Only code 200 counts as delivered: the message takes the server's msgId,
                        // is stored locally and in the session, and is marked state 2; any other
                        // code in a successful reply leaves its state as it was.
                        if (jsonObject.optInt("code")==200) {
                            // Clearing enabled sends later pulls down the filtering path in
                            // PullNewMessagesCallback.
                            enabled = false;
                            message.setMsgId(jsonObject.optInt("msgId"));
                            DispatcherUtils.callImService(
                                    "IMDataRepository_saveLocalStorageMessage_String_Message",
                                    chatId, message);
                            DispatcherUtils.callImService(
                                    "IMDataRepository_updateLocalStorageSession_String_Message_Chat_Save",
                                    chatId, message);
                            fragment.updateMessageState(msgId, 2);
                        }
                    }

                    @Override
                    public void onError(int i, JSONObject jsonObject, String s) {
                        if (fragment == null || fragment.isActivityFinish()) {
                            return;
                        }
                        if (jsonObject != null && jsonObject.optInt("code") == 202) {   // 消息不是好友
                            CircleUtil.showToast(context, context.getString(R.string.message_session_not_friend));
                        }
                        // Every error marks the message state 1, after a not-friend toast when the
                        // code is 202.
                        fragment.updateMessageState(msgId, 1);
                    }
                });
    }

    /**
     * Compresses, uploads and then sends the image's remote URL; with forceCompress false nothing
     * happens, though dispatchMessage always passes true.
     */
    private void uploadImage(final MessageEntity message, boolean forceCompress, final long msgId) {

        final ArrayList<LocalMedia> medias = new ArrayList<>();
        LocalMedia media = new LocalMedia();
        media.setPath(message.getImage().getUrl());
        medias.add(media);
        if (forceCompress) {
            ImageHandler.getInstance().compressImages(BaseMainApplication.getInstance(),
                    PictureSelectionConfig.getCleanInstance(), medias, new ImageHandler.OnImageResultListener() {
                @Override
                public void onResult(boolean success, List<LocalMedia> sources,
                                     List<LocalMedia> results) {
                    if (success && results != null && results.size() > 0) {
                        LocalMedia localMedia = results.get(0);

                        String path;
                        // Prefers the compressed file, then the cropped one, then the source path,
                        // each only when its flag is set and its path is non-empty.
                        if (localMedia.isCompressed() && !TextUtils.isEmpty(localMedia.getCompressPath())) {
                            path = localMedia.getCompressPath();
                        } else {
                            if (localMedia.isCut() && !TextUtils.isEmpty(localMedia.getCutPath())) {
                                path = localMedia.getCutPath();
                            } else {
                                path = localMedia.getPath();
                            }
                        }

                        // The upload result map is keyed by local path, so the callback needs the
                        // exact path that was uploaded.
                        final String originalPath = path;
                        UploadUtil.getInstance().uploadFile(path, new UploadUtil.IUploadResult() {
                            @Override
                            public void onComplete(boolean success, HashMap<String, String> maps) {
                                // A null map returns without touching the message state.
                                if (maps == null) {
                                    return;
                                }
                                if (success) {
                                    String address = maps.get(originalPath);
                                    // The model from copy() gets the remote address and is
                                    // serialized as the body of a type 2 send.
                                    MessageEntity.ImageModel im = message.getImage().copy();
                                    im.setUrl(address);
                                    sendTextMessage(2,
                                            GsonUtils.toJson(im), msgId, message);
                                } else {
                                    if (fragment == null) {
                                        return;
                                    }
                                    fragment.updateMessageState(msgId, 1);
                                }
                            }

                            @Override
                            public void onProgress(int progress) {
                            }
                        });

                    } else {
                        // A failed compression or an empty result marks the message state 1.
                        if (fragment == null) {
                            return;
                        }
                        fragment.updateMessageState(msgId, 1);
                    }
                }
            });
        }
    }

    /**
     * Compresses the video with FFmpeg, which also produces a thumbnail, then uploads both and
     * sends a type 3 message whose body is the VideoModel JSON carrying the thumbnail ImageModel.
     */
    private void uploadVideo(MessageEntity message,
                             boolean forceCompress, final long msgId) {

        final String videoPath = message.getVideo().getUrl();
        final int duration = message.getVideo().getDuration();

        // Shared by the FFmpeg callbacks: onThumbnailReady fills im, and onCompressed fills
        // videoModel and reads im's URL.
        final MessageEntity.VideoModel videoModel = new MessageEntity.VideoModel();
        final MessageEntity.ImageModel im = new MessageEntity.ImageModel();

        if (forceCompress) {
            // Both size arguments are passed as 0; the thumbnail path is built from the video's
            // file name through VideoUtil.getThumbnailPath.
            FFmpegVideoHandler.FFmpegTask task = FFmpegVideoHandler.FFmpegTask.createCompress(
                    videoPath, 0, 0,
                    VideoUtil.getThumbnailPath(BaseMainApplication.getInstance(), new File(videoPath).getName()),
                    new FFmpegVideoHandler.FFmpegListener() {
                        @Override
                        public void onCompressed(boolean success, String videoFile, long fileSize) {
                            final ArrayList<String> vps = new ArrayList<>(2);
                            // On failure the original file is uploaded instead, so a failed
                            // compression still sends the video, only without a file size.
                            if (success) {
                                vps.add(videoFile);
                                videoModel.setFileSize((int) fileSize);
                                videoModel.setUrl(videoFile);
                            }else {
                                vps.add(videoPath);
                                videoModel.setUrl(videoPath);
                            }

                            // The upload list holds the chosen video path, the thumbnail path and
                            // the video model's URL; results come back keyed by these local paths.
                            vps.add(im.getUrl());
                            vps.add(videoModel.getUrl());
                            UploadUtil.getInstance().uploadFiles(vps, new UploadUtil.IUploadResult() {
                                @Override
                                public void onComplete(boolean success, HashMap<String, String> maps) {
                                    if (success) {
                                        // Local paths are swapped for uploaded addresses before
                                        // serializing, and the duration comes from the outgoing
                                        // message.
                                        videoModel.setUrl(maps.get(videoModel.getUrl()));
                                        videoModel.setDuration(duration);
                                        im.setUrl(maps.get(im.getUrl()));
                                        videoModel.setImage(im);
                                        sendTextMessage(3,
                                                GsonUtils.toJson(videoModel), msgId, message);
                                    } else {
                                        if (fragment == null) {
                                            return;
                                        }
                                        fragment.updateMessageState(msgId, 1);
                                    }
                                }

                                @Override
                                public void onProgress(int progress) {

                                }
                            });
                        }

                        @Override
                        public void onThumbnailReady(boolean success, String thumbFile, int width, int height, long size) {
                            // A failed thumbnail leaves im's fields unset.
                            if (success) {
                                im.setUrl(thumbFile);
                                im.setWidth(width);
                                im.setHeight(height);
                                im.setFileSize((int) size);
                            }
                        }

                        @Override
                        public void onCropped(boolean success, String src, long fileSize, int duration) {
                        }
                    });

            // The task runs on FFmpegVideoHandler's queue; this method returns without waiting for
            // it.
            FFmpegVideoHandler.getInstance().enqueue(task);
        }
    }

    /**
     * 上传并发送多媒体消息
     */
    public void sendMedia(MessageEntity message, final long msgId, boolean forceCompress) {

        // Routes by type; forceCompress is passed through, and msgId is the id that later
        // updateMessageState calls report against.
        switch (message.getMsgType()) {
            case 2:
                uploadImage(message, forceCompress, msgId);
                break;

            case 3:
                uploadVideo(message, forceCompress, msgId);
                break;
        }
    }

    /**消息轮询*/
    final void pullNewMessages() {

        // One poll for messages after maxMsgId; the reply's handler schedules the next call, so
        // calling this while a loop is running starts a second loop.
        ServiceDispatcher.dispatch("/circle/XZCircleDataAgent", "getPersonMessage",
                chatId, maxMsgId, null, new PullNewMessagesCallback(this));
    }

    @Override
    public void loadOlderMessages() {

        // Requests history before minMsgId; LoadOlderCallback then moves minMsgId to the reply's
        // value.
        XZDataAgent.loadChatHistory(chatId, null, minMsgId, new LoadOlderCallback(this));
    }

    @Override
    public boolean isSpecialChat() {
        return chatType == 3;
    }

    @Override
    public boolean isAdmin() {
        return false;
    }

    @Override
    public void onDestroy() {

        log.i("*** CircleChatController#onDestroy() ***");
        // Clearing the fragment makes pending callbacks return early.
        if (fragment != null) {
            fragment = null;
        }

        // Setting active to false, removing message 1 and nulling the handler together end the
        // poll loop; PullNewMessagesCallback also checks the handler for null before rescheduling.
        if (handler != null) {
            active = false;
            handler.removeMessages(1);
            handler = null;
        }
    }

    @Override
    public void setStatus(int status) {

    }

    /**
     * Intentionally empty; enabled changes only through the send and pull paths.
     */
    @Override
    public void setEnabled(boolean enable) {
        
    }

    /**
     * Base for the poll and history callbacks: it turns a Result into a MessageWrap of cursors,
     * interval and data, or passes null on error, and leaves the decision to handleResult. As an
     * inner class it reads the enclosing controller's fragment.
     */
    abstract class IMessageCallback<T> implements IRequestCallback {

        @SuppressWarnings("unchecked")
        @Override
        public void onResult(Result result) {

            if (fragment == null) {
                return;
            }

            MessageWrap wrap = new MessageWrap();
            // optString and optInt give "" and 0 for missing keys, so a reply without
            // requestInterval yields an interval of 0.
            wrap.maxMsgId = result.getJson().optString("maxMsgId");
            wrap.requestInterval = result.getJson().optInt("requestInterval");
            wrap.minMsgId = result.getJson().optString("minMsgId");
            // The cast is unchecked; a mismatch with T would surface only where the data is used.
            wrap.data = (T) result.getData();
            handleResult(wrap, result.getCode());
        }

        @Override
        public void onError(int i, JSONObject jsonObject, String s) {

            if (fragment == null) {
                return;
            }
            // Errors pass a null wrap, so handleResult may read wrap only for a success code.
            handleResult(null, i);
        }

        abstract void handleResult(MessageWrap wrap, int code);

        public class MessageWrap {
            public String maxMsgId;
            public String minMsgId;
            public int requestInterval;
            public T data;
        }
    }
}
