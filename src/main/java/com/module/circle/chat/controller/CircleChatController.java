/*
 * Drives one circle chat screen. It first shows locally stored messages in the fragment, then
 * polls the server for messages newer than the highest id seen, and fetches older pages below the
 * lowest id on demand. Outgoing messages enter through dispatchMessage: text is posted directly,
 * while images and videos are compressed and uploaded first and then posted with a JSON body
 * carrying the uploaded URLs. Send results are reported to the fragment keyed by the message's
 * creation timestamp, and sent or pulled messages are saved through the IM service's storage and
 * session calls. Polling runs on a main-looper Handler, continues only while active, resumes
 * through setActive, and ends in onDestroy.
 */
package com.module.circle.chat.controller;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.alnedex.core.log.CommonLog;
import com.alnedex.core.log.LogFactory;
import com.alnedex.core.utils.ListUtils;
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
import com.module.base.application.BaseMainApplication;
import com.module.base.circle.model.CirCircleModel;
import com.module.base.circle.repository.datasource.GsonUtils;
import com.module.base.circle.util.CircleDataAgent;
import com.module.base.circle.util.CircleUtil;
import com.module.base.common.CommonUtil;
import com.module.base.message.im.model.MessageEntity;
import com.module.circle.R;
import com.module.circle.chat.mapper.CircleMapper;
import com.module.circle.chat.ui.CircleChatFragment;
import com.module.circle.util.UploadUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class CircleChatController extends CircleChatBaseController {

    private static final CommonLog log = LogFactory.createLog("CircleChatController");

    private Context context;
    CircleChatFragment fragment;
    String chatId;
    /**
     * Selects chat-specific behaviour: 1 enables the join check in isAdmin and shows a join dialog
     * on a 202 send error, 2 shows a kicked-out toast on that error, 3 makes isSpecialChat true.
     */
    private int chatType;
    /**
     * Member role from the fragment, replaced by setStatus; isAdmin reads 0 as not joined when no
     * cached circle exists.
     */
    private int role;

    /**
     * Milliseconds before the next poll. It starts at 5000 and is replaced by the server's
     * requestInterval after each successful pull, so a response without that field gives 0 and the
     * next poll is scheduled with no delay.
     */
    long pollInterval = 5000;

    /**
     * Newest and oldest message ids shown; "0" means none yet.
     */
    String maxMsgId;
    String minMsgId;

    /**
     * While true, the next pulled batch is shown only sorted. After the first parsed pull or the
     * first successful send, batches also pass through Tools.filterOthers. Volatile makes a write
     * from one thread visible to others.
     */
    volatile boolean firstLoad = true;
    /**
     * A finished pull schedules the next one only while this is true; otherwise it sets
     * pollStopped.
     */
    boolean active;
    /**
     * True when a poll result arrived while inactive and no further pull was scheduled.
     */
    boolean pollStopped;
    /**
     * Cleared through setEnabled so that isAdmin returns false whatever the role.
     */
    private boolean enabled = true;

    /**
     * When turning active inside the IM process and the IM cache has no entry for this chat, a
     * session built from the cached circle is saved first. If the loop had stopped, it restarts at
     * once with message 1.
     */
    @Override
    public void setActive(boolean active) {
        if (active && CommonUtil.isImProcess() && !(boolean)DispatcherUtils.callImService("IMDataSourceCache_isExist",chatType, chatId)) {
            saveSession(CircleUtil.getCachedCircle(chatId));
        }
        this.active = active;
        if (active && pollStopped && handler != null) {
            pollStopped = false;
            handler.sendEmptyMessage(1);
        }
    }

    /**
     * Drives the polling loop: message 1 runs pullNewMessages, and its result posts message 1
     * again. onDestroy removes pending messages and nulls this field, which ends the loop.
     */
    Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                pullNewMessages();
            }
        }
    };


    /**
     * Reads the chat id, type and role from the fragment, then loads stored messages; that load in
     * turn starts the first server pull.
     */
    public CircleChatController(CircleChatFragment fragment) {
        this.fragment = fragment;
        this.chatId = this.fragment.getChatId();
        this.context = this.fragment.getActivity();
        this.chatType = this.fragment.getChatType();
        this.role = this.fragment.getChatMode();

        loadLocalMessages();

        // Both ids start as "0". A "0" minMsgId is replaced by the first successful pull's
        // minimum.
        minMsgId = "0";
        maxMsgId = "0";
    }

    /**
     * Asks the IM service for this chat's stored messages. Whether that succeeds or fails, it ends
     * by calling pullNewMessages, which starts polling.
     */
    private void loadLocalMessages() {
        DispatcherUtils.callImService("IMDataRepository_pullLocalInstantMessage",chatId, new OnDataLoadCallBack<List<MessageEntity>>() {
            @Override
            public void onSuccess(List<MessageEntity> data) {
                if (fragment == null) {
                    return;
                }
                // Stored messages are shown and the session refreshed only when some exist; an
                // empty or null list leaves both ids as they are.
                if (!ListUtils.isEmpty(data)) {
                    fragment.appendMessages(data);

                    DispatcherUtils.callImService("IMDataRepository_updateLocalStorageSession_2",chatId, data);
                }
                updateMsgIdRange(data);
                pullNewMessages();
            }

            @Override
            public void onError(int errorCode, JSONObject result, String errMsg) {
                pullNewMessages();
            }
        });

    }

    /**
     * Takes the newest id from the last element and the oldest from the first, so the list must be
     * in ascending msgId order. For example, ids 11, 12, 15 give max "15" and min "11".
     */
    private void updateMsgIdRange(List<MessageEntity> data) {
        if (ListUtils.isEmpty(data)) {
            return;
        }
        maxMsgId = String.valueOf(data.get(data.size() - 1).getMsgId());
        minMsgId = String.valueOf(data.get(0).getMsgId());
    }

    /**
     * 保存chatId对应的Session
     */

    public void saveSession(CirCircleModel circle) {
        if (circle == null) {
            return;
        }

        DispatcherUtils.callImService("IMDataRepository_saveLocalStorageSession_IMSession",CircleMapper.toCompletedIMSession(circle));
    }

    /**
     * 保存消息Entities
     */

    public void saveMessages(String chatId, List<MessageEntity> entities) {
        DispatcherUtils.callImService("IMDataRepository_saveLocalStorageMessage_String_List_MessEn",chatId, entities);
    }

    /**
     * Routes an outgoing message by type: 1 is sent as text, while 2 and 3 go through compression
     * and upload first. Other types are ignored. bornInMills identifies the pending message in the
     * fragment when its state is reported.
     */
    @Override
    public void dispatchMessage(MessageEntity entity, long bornInMills) {
        int type = entity.getMsgType();
        switch (type) {
            case 1: {
                sendTextMessage(type, entity.getText(), bornInMills, entity);
                break;
            }
            case 2:
            case 3:
                sendMedia(entity, bornInMills, true);
                break;
        }
    }

    /**
     * Posts the body with its type as a string. On response code 200 the entity takes the server's
     * msgId, is stored together with its session, and is marked state 2. Any other code on the
     * success path leaves the state unchanged. Nothing happens once the fragment is cleared or its
     * activity is finishing.
     */
    private void sendTextMessage(final int type, String text, final long bornInMills, final MessageEntity entity) {
        CircleDataAgent.sendChatMessage(chatId, String.valueOf(type), text, new OnDataLoadCallBack<JSONObject>() {
            @Override
            public void onSuccess(JSONObject data) {
                if (fragment == null || fragment.isActivityFinish()) {
                    return;
                }
                if (data.optInt("code") == 200) {
                    // Ends the unfiltered first-pull mode, so later pulls pass through
                    // Tools.filterOthers.
                    firstLoad = false;
                    entity.setMsgId(data.optInt("msgId"));

                    DispatcherUtils.callImService("IMDataRepository_saveLocalStorageMessage",chatId, entity);
                    DispatcherUtils.callImService("IMDataRepository_updateLocalStorageSession",chatId, entity);
                    fragment.updateMessageState(bornInMills, 2);
                }
            }

            @Override
            public void onError(int errorCode, JSONObject result, String errMsg) {
                if (fragment == null || fragment.isActivityFinish()) {
                    return;
                }

                if (result != null) {
                    // Code 202 in the error body opens a join dialog for chat type 1 or shows a
                    // kicked-out toast for type 2. The message is marked state 1 whatever the
                    // code.
                    if (result.optInt("code") == 202) {
                        if (chatType == 1) {
                            fragment.showJoinDialog(context);
                        } else if (chatType == 2) {
                            CircleUtil.showToast(context, context.getString(R.string.message_user_kick_out));
                        }
                    }
                }
                fragment.updateMessageState(bornInMills, 1);
            }
        });
    }

    /**
     * Acts only when isMultiple is true. It compresses the image at the entity's URL, uploads the
     * chosen file, then sends a type 2 message whose JSON body is the image model with the
     * uploaded URL. A failure in compression or upload marks the message state 1.
     */
    private void uploadImage(MessageEntity entity, boolean isMultiple, final long bornInMs) {
        final ArrayList<LocalMedia> list = new ArrayList<>();
        LocalMedia m = new LocalMedia();
        m.setPath(entity.getImage().getUrl());
        list.add(m);

        if (isMultiple) {
            ImageHandler.getInstance().compressImages(BaseMainApplication.getInstance(),
                    PictureSelectionConfig.getCleanInstance(),
                    list, new ImageHandler.OnImageResultListener() {
                        @Override
                        public void onResult(boolean success, List<LocalMedia> inList, List<LocalMedia> outList) {
                            if (!success || outList == null || outList.size() <= 0) {
                                if (fragment != null) {
                                    fragment.updateMessageState(bornInMs, 1);
                                }
                                return;
                            }

                            LocalMedia imageMedia = outList.get(0);
                            final String sourcePath;
                            // Upload source preference: the compressed file, then the cut one,
                            // else the original.
                            if (imageMedia.isCompressed() && !TextUtils.isEmpty(imageMedia.getCompressPath())) {
                                sourcePath = imageMedia.getCompressPath();
                            } else if (imageMedia.isCut() && !TextUtils.isEmpty(imageMedia.getCutPath())) {
                                sourcePath = imageMedia.getCutPath();
                            } else {
                                sourcePath = imageMedia.getPath();
                            }

                            // Do upload
                            UploadUtil.getInstance().uploadFile(sourcePath, new UploadUtil.IUploadResult() {
                                @Override
                                public void onComplete(boolean isComplete, HashMap<String, String> fileMap) {
                                    // A null map returns without reporting any state, so the
                                    // message keeps its current state.
                                    if (fileMap == null) {
                                        return;
                                    }
                                    if (isComplete) {
                                        // The upload map is keyed by local path, so the same
                                        // sourcePath used for the upload retrieves the remote URL.
                                        String url = fileMap.get(sourcePath);
                                        MessageEntity.ImageModel image = entity.getImage().copy();
                                        image.setUrl(url);
                                        sendTextMessage(2, GsonUtils.toJson(image), bornInMs, entity);
                                    } else {
                                        if (fragment == null) {
                                            return;
                                        }
                                        fragment.updateMessageState(bornInMs, 1);
                                    }
                                }

                                @Override
                                public void onProgress(int progress) {

                                }
                            });
                        }
                    });
        }
    }

    /**
     * Acts only when isMultiple is true. It queues an FFmpeg compression that also writes a
     * thumbnail, uploads the video and thumbnail, then sends a type 3 message. Its JSON body
     * carries both uploaded URLs, the duration and the thumbnail size fields. An incomplete upload
     * marks the message state 1.
     */
    private void uploadVideo(MessageEntity entity, boolean isMultiple, final long bornInMs) {

        final String url = entity.getVideo().getUrl();
        final int duration = entity.getVideo().getDuration();
        final MessageEntity.VideoModel video = new MessageEntity.VideoModel();
        final MessageEntity.ImageModel image = new MessageEntity.ImageModel();

        if (isMultiple) {
            FFmpegVideoHandler.FFmpegTask task = FFmpegVideoHandler.FFmpegTask.createCompress(url, 0, 0,
                    VideoUtil.getThumbnailPath(BaseMainApplication.getInstance(), new File(url).getName()),
                    new FFmpegVideoHandler.FFmpegListener() {
                        @Override
                        public void onCompressed(boolean isSuccessful, String outPath, final long outSize) {

                            // If compression fails, the original file is uploaded and the video
                            // file size stays unset. The thumbnail path is read from image here,
                            // so it is present only if onThumbnailReady ran before this callback.
                            final ArrayList<String> inList = new ArrayList<>(2);
                            if (isSuccessful) {
                                inList.add(outPath);
                                video.setFileSize((int) outSize);
                                video.setUrl(outPath);
                            } else {
                                inList.add(url);
                                video.setUrl(url);
                            }
                            inList.add(image.getUrl());
                            inList.add(video.getUrl());

                            // Do upload
                            UploadUtil.getInstance().uploadFiles(inList, new UploadUtil.IUploadResult() {
                                @Override
                                public void onComplete(boolean isComplete, HashMap<String, String> fileMap) {

                                    if (isComplete) {
                                        // Local paths key the returned map, so each model's URL is
                                        // swapped for its uploaded URL by looking up the current
                                        // value.
                                        video.setUrl(fileMap.get(video.getUrl()));
                                        video.setDuration(duration);

                                        image.setUrl(fileMap.get(image.getUrl()));
                                        video.setImage(image);

                                        sendTextMessage(3, GsonUtils.toJson(video), bornInMs, entity);

                                    } else {
                                        if (fragment == null) {
                                            return;
                                        }
                                        fragment.updateMessageState(bornInMs, 1);
                                    }

                                }

                                @Override
                                public void onProgress(int progress) {

                                }
                            });

                        }

                        @Override
                        public void onCropped(boolean success, String outPath, long outSize, int value) {

                        }

                        // Fills the shared image model that onCompressed uploads and attaches to
                        // the video; if this fails, the model stays empty.
                        @Override
                        public void onThumbnailReady(boolean success, String outPath, int width, int height, long size) {
                            if (success) {
                                image.setUrl(outPath);
                                image.setWidth(width);
                                image.setHeight(height);
                                image.setFileSize((int) size);
                            }
                        }
                    });
            FFmpegVideoHandler.getInstance().enqueue(task);
        }
    }

    /**
     * Sends images (type 2) and videos (type 3) to their upload paths; other types do nothing.
     */
    public void sendMedia(MessageEntity entity, long bornInMills, boolean isMultiple) {

        int msgType = entity.getMsgType();
        switch (msgType) {
            case 2: {
                uploadImage(entity, isMultiple, bornInMills);
                break;
            }
            case 3: {
                uploadVideo(entity, isMultiple, bornInMills);
                break;
            }
        }
    }

    /**
     * Requests messages newer than maxMsgId, then stores and appends them. It updates the id range
     * and poll interval, and reschedules itself through the handler while active.
     */
    final void pullNewMessages() {

        XZDataAgent.loadChatHistory(chatId, maxMsgId, null, new IMessageCallback<List<MessageEntity>>() {
            @Override
            public List<MessageEntity> parseResponse(JSONObject data) {
                return parseMessages(data);
            }

            public List<MessageEntity> parseMessages(JSONObject data) {

                List<MessageEntity> entities = null;
                if (data != null) {
                    if (data.optInt("code") == 200) {
                        if (TextUtils.isEmpty(data.optString("data"))) {
                            return null;
                        }
                        // A 200 response with empty data yields null. The first batch is only
                        // sorted, while later batches are filtered by Tools.filterOthers before
                        // sorting.
                        if (firstLoad) {
                            // If it is the 1st pull
                            entities = sortByMsgId(GsonUtils.fromJsonList(data.optString("data"), MessageEntity.class));
                            firstLoad = false;
                        } else {
                            entities = sortByMsgId(Tools.filterOthers(GsonUtils.fromJsonList(data.optString("data"), MessageEntity.class)));
                        }
                    }
                }
                return entities;

            }

            @Override
            void onResult(MessageWrap wrap, int state) {

                // A null fragment or handler means onDestroy has run, so the result is dropped and
                // no further poll is scheduled.
                if (fragment == null || handler == null) {
                    return;
                }

                // The session's message count is refreshed after every pull, whatever the state.
                DispatcherUtils.callImService("IMDataRepository_updateLocalStorageSessionMsgCount",chatId);

                if (state == 1) {

                    List<MessageEntity> entities = wrap.data;
                    // minMsgId is taken only while still "0", keeping the oldest boundary for
                    // loadOlderMessages, whereas maxMsgId moves forward with each successful pull.
                    if ("0".equals(minMsgId)) {
                        minMsgId = wrap.minMsgId;
                    }
                    maxMsgId = wrap.maxMsgId;
                    pollInterval = wrap.requestInterval;
                    if (entities != null && entities.size() > 0) {
                        // Save message into local storage & session
                        saveMessages(chatId, entities);
                        DispatcherUtils.callImService("IMDataRepository_updateLocalStorageSession_String_ChatUtils",chatId, entities);
                        fragment.appendMessages(entities);
                    }
                } else if (state == -4 || state == -2) {
                    fragment.addWelcomeMessage();
                }

                if (active) {
                    long delayMillis = pollInterval;

                    // State -3 backs off to 2 * 60 * 1000 = 120000 ms instead of the server
                    // interval.
                    if (state == -3) {
                        delayMillis = 2 * 60 * 1000;
                    }
                    handler.sendEmptyMessageDelayed(1, delayMillis);
                } else {
                    // Leaves the loop stopped until setActive(true) restarts it.
                    pollStopped = true;
                }
            }
        });
    }

    /**
     * Requests the page below minMsgId, sorts it, stores it and passes it to fragment.loadHistory.
     * It then moves minMsgId to the page's reported minimum, so the next call continues further
     * back. It never schedules polling.
     */
    @Override
    public void loadOlderMessages() {

        XZDataAgent.loadChatHistory(chatId, null, minMsgId, new IMessageCallback<List<MessageEntity>>() {
            @Override
            public List<MessageEntity> parseResponse(JSONObject data) {
                return parseMessages(data);
            }

            public List<MessageEntity> parseMessages(JSONObject data) {
                List<MessageEntity> entities = null;
                // Unlike the polling parse, there is no empty-data check and no filtering.
                if (data != null && data.optInt("code") == 200) {
                    entities = sortByMsgId(GsonUtils.fromJsonList(data.optString("data"), MessageEntity.class));
                }
                return entities;
            }

            @Override
            void onResult(MessageWrap wrap, int state) {

                if (fragment == null) {
                    return;
                }

                if (state == 1) {
                    // optString gives "" when the response lacks minMsgId.
                    minMsgId = wrap.minMsgId;
                    List<MessageEntity> entities = wrap.data;
                    if (entities != null && entities.size() > 0) {
                        // Save message into local storage & session
                        saveMessages(chatId, entities);

                        fragment.loadHistory(entities);
                    }
                }
            }
        });
    }

    @Override
    public boolean isSpecialChat() {
        return chatType == 3;
    }

    /**
     * True when the user has not joined this circle room yet; uses the cached circle's role when
     * available, else the role given by the fragment.
     */
    @Override
    public boolean isAdmin() {
        // Only chatType 1 with enabled set can need joining; role id 0 means not a member yet.
        if (chatType == 1 && enabled) {
            CirCircleModel circle = CircleUtil.getCachedCircle(chatId);
            if (circle != null) {
                return circle.getRoleId() == 0;
            } else {
                return role == 0;
            }
        }
        return false;
    }

    /**
     * Updates the role isAdmin falls back to when no cached circle exists, and persists the status
     * to this chat's stored session.
     */
    @Override
    public void setStatus(int status) {
        this.role = status;
        DispatcherUtils.callImService("IMDataRepository_updateLocalStorageSession_String_int",chatId, status);
    }

    @Override
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getMaxMsgId() {
        return maxMsgId;
    }

    /**
     * Clears the fragment and handler, which the callbacks check, so requests still in flight end
     * without touching the UI or scheduling polls.
     */
    @Override
    public void onDestroy() {
        log.i("*** CircleChatController#onDestroy() ***");

        if (fragment != null) {
            fragment = null;
        }

        if (handler != null) {
            active = false;
            handler.removeMessages(1);
            handler = null;
        }
    }

    /**
     * Adapts IRequestCallback for history requests. On success it builds a MessageWrap from the
     * response JSON and the Result's data, and passes the result code as state. On error it passes
     * a null wrap with the error code. Both paths do nothing once the fragment is cleared.
     */
    abstract class IMessageCallback<T> implements IRequestCallback {

        @Override
        public void onResult(Result data) {
            if (fragment == null) {
                return;
            }
            MessageWrap wrap = new MessageWrap();
            // optString and optInt return "" and 0 for missing fields, and these become maxMsgId
            // and pollInterval in pullNewMessages.
            wrap.maxMsgId = data.getJson().optString("maxMsgId");
            wrap.requestInterval = data.getJson().optInt("requestInterval");
            wrap.minMsgId = data.getJson().optString("minMsgId");
            // Unchecked cast of the Result's data to T.
            wrap.data = (T) data.getData();
            onResult(wrap, data.getCode());
        }

        @Override
        public void onError(int code, JSONObject result, String errMsg) {
            if (fragment == null) {
                return;
            }
            onResult(null, code);
        }

        abstract void onResult(MessageWrap wrap, int state);

        /**
         * Carries one response's id boundaries, poll interval and messages to onResult.
         */
        public class MessageWrap {
            public String maxMsgId;
            public int requestInterval;
            public String minMsgId;
            public T data;
        }
    }
}
