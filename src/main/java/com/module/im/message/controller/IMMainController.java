package com.module.im.message.controller;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.alnedex.core.event.EventEye;
import com.alnedex.datasdk.XZDataAgent;
import com.alnedex.datasdk.model.entity.common.OnDataLoadCallBack;
import com.alnedex.datasdk.model.entity.common.Result;
import com.alnedex.datasdk.model.im.IMSession;
import com.alnedex.datasdk.network.IRequestCallback;
import com.module.base.circle.util.CircleUserUtil;
import com.module.base.circle.util.CircleUtil;
import com.module.base.message.data.IMDataSourceCache;
import com.module.base.message.data.IMSessionMapper;
import com.module.base.message.data.IMSessionModel;
import com.module.im.circle.chat.data.IMSessionsUseCase;
import com.module.im.message.im.IMView;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Session logic of the messages tab: shows the stored sessions at once, then asks the server for
 * their current state (names, members, unread counts) and shows the merged list; deletes
 * sessions, marks them read and answers circle invitations (chat type 4).
 */
public class IMMainController {

    private FragmentActivity activity;
    private IMView view;

    private IMMainController(FragmentActivity activity) {
        this.activity = activity;
    }

    public static IMMainController create(FragmentActivity activity) {
        return new IMMainController(activity);
    }

    public void setView(IMView view) {
        this.view = view;
    }

    private IMSessionsUseCase useCase() {
        return IMSessionsUseCase.getInstance(activity.getApplicationContext());
    }

    private boolean isViewGone() {
        return view == null || view.isHostFinishing();
    }

    /**
     * Loads the stored sessions, shows them, then refreshes them from the server.
     */
    public void refresh() {
        useCase().loadSessions(IMSessionsUseCase.Params.of(CircleUserUtil.getUserId()), new OnDataLoadCallBack<List<IMSession>>() {
            @Override
            public void onSuccess(List<IMSession> sessions) {
                if (isViewGone()) {
                    return;
                }
                if (sessions != null) {
                    IMDataSourceCache.getInstance().cacheSessions(IMSessionMapper.toSessionModels(sessions));
                }
                showSessions();
                loadFromServer(sessions);
            }

            @Override
            public void onError(int code, JSONObject json, String msg) {
                if (isViewGone()) {
                    return;
                }
                showSessions();
            }
        });
    }

    /**
     * Asks the server for the user's chats (chat types 1 to 3); the answer carries the current
     * name, member count, avatars and unread count of each. Chats not in the list yet are added
     * when they have unread messages (someone wrote to the user).
     */
    private void loadFromServer(List<IMSession> localSessions) {
        final List<String> ids = new ArrayList<>();
        if (localSessions != null) {
            for (IMSession session : localSessions) {
                if (!TextUtils.isEmpty(session.id)) {
                    ids.add(session.id);
                }
            }
        }
        useCase().loadSessionsFromServer(IMSessionsUseCase.Params.of(""), new OnDataLoadCallBack<List<IMSession>>() {
            @Override
            public void onSuccess(List<IMSession> result) {
                if (isViewGone() || result == null) {
                    return;
                }
                List<IMSession> sessions = new ArrayList<>();
                for (IMSession session : result) {
                    if (ids.contains(session.id) || session.msgCount > 0) {
                        sessions.add(session);
                    }
                }
                if (sessions.isEmpty()) {
                    return;
                }
                IMDataSourceCache cache = IMDataSourceCache.getInstance();
                for (IMSession session : sessions) {
                    // The server does not send the last message; the stored one is kept.
                    IMSessionModel stored = cache.getSession(session.chatType, session.id);
                    if (stored != null) {
                        if (session.message == null) {
                            session.message = stored.getMessage();
                        }
                        if (session.pushDataTime < stored.getPushDataTime()) {
                            session.pushDataTime = stored.getPushDataTime();
                        }
                        if (TextUtils.isEmpty(session.userId)) {
                            session.userId = stored.getUserId();
                        }
                        session.roleId = stored.getRoleId();
                    }
                }
                useCase().saveSessions(sessions);
                cache.updateSessions(IMSessionMapper.toSessionModels(sessions));
                for (IMSession session : sessions) {
                    IMSessionModel model = cache.getSession(session.chatType, session.id);
                    if (model != null) {
                        model.setMessage(session.message);
                        model.setUserId(session.userId);
                    }
                }
                showSessions();
            }

            @Override
            public void onError(int code, JSONObject json, String msg) {
            }
        });
    }

    private void showSessions() {
        if (isViewGone()) {
            return;
        }
        view.showSessions(IMDataSourceCache.getInstance().getAllSessions());
    }

    /**
     * Empties the session cache; the next refresh fills it again from the store.
     */
    public void clearCache() {
        IMDataSourceCache.getInstance().clear();
    }

    /**
     * Deletes the session (long press, "delete") from the list and from the store.
     */
    public void removeSession(String sessionId, int chatType) {
        IMSessionModel model = IMDataSourceCache.getInstance().removeSession(chatType, sessionId);
        useCase().deleteSession(sessionId);
        if (model != null && !isViewGone()) {
            view.removeSession(model);
        }
    }

    /**
     * Sets the session's unread count (0: all read) in the list and in the store.
     */
    public void markSessionRead(String sessionId, int msgCount) {
        for (IMSessionModel model : IMDataSourceCache.getInstance().getAllSessions()) {
            if (sessionId != null && sessionId.equals(model.getId())) {
                model.setMsgCount(msgCount);
            }
        }
        useCase().clearMessageCount(sessionId);
        showSessions();
    }

    /**
     * Accepts a circle invitation: joins the circle, then drops the invitation from the list.
     */
    public void followCircle(final String circleId) {
        XZDataAgent.updateCircleStatus("0x0822ff", circleId, null, "1", new IRequestCallback() {
            @Override
            public Object parseResponse(JSONObject json) {
                return json;
            }

            @Override
            public void onResult(Result result) {
                if (isViewGone()) {
                    return;
                }
                CircleUtil.showSuccessToast(activity);
                removeSession(circleId, IMSession.ChatType.CIRCLE_PUSH);
                Bundle args = new Bundle();
                args.putString("CIRCLE_ID", circleId);
                args.putInt("CIRCLE_JOIN_STATE", 1);
                EventEye.notifyObservers("CIRCLE_JOINED_CIRCLE", null, args);
            }

            @Override
            public void onError(int code, JSONObject body, String msg) {
                if (isViewGone()) {
                    return;
                }
                String resCode = body != null ? body.optString("code") : "";
                if ("321".equals(resCode)) {
                    CircleUtil.showJoinFailedToast(activity, resCode);
                } else {
                    CircleUtil.showFailedToast(activity);
                }
            }
        });
    }
}
