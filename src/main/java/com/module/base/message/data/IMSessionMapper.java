/*
 * Converts between the data SDK's IMSession, whose fields are read and written directly, and the
 * app's IMSessionModel, which uses getters and setters. The same ten fields are copied in both
 * directions, so a round trip keeps every mapped value.
 */
package com.module.base.message.data;

import com.alnedex.datasdk.model.im.IMSession;

import java.util.ArrayList;
import java.util.List;

public class IMSessionMapper {
    /**
     * A null input gives null; otherwise the result is always a new model.
     */
    public static IMSessionModel toSessionModel(IMSession im) {
        if (im == null) return null;
        IMSessionModel sessionModel = new IMSessionModel();
        sessionModel.setAvatarUrl(im.avatarUrl);
        sessionModel.setMessage(im.message);
        sessionModel.setPushDataTime(im.pushDataTime);
        sessionModel.setUserName(im.userName);
        sessionModel.setUserId(im.userId);
        sessionModel.setMsgCount(im.msgCount);
        sessionModel.setId(im.id);
        sessionModel.setChatType(im.chatType);
        sessionModel.setPersonNum(im.personNum);
        sessionModel.setRoleId(im.roleId);
        return sessionModel;
    }

    /**
     * A null input gives null; otherwise the result is always a new IMSession.
     */
    public static IMSession toSession(IMSessionModel sessionModel) {
        if (sessionModel == null) return null;
        IMSession im = new IMSession();
        im.avatarUrl = sessionModel.getAvatarUrl();
        im.message = sessionModel.getMessage();
        im.pushDataTime = sessionModel.getPushDataTime();
        im.userName = sessionModel.getUserName();
        im.userId = sessionModel.getUserId();
        im.msgCount = sessionModel.getMsgCount();
        im.id = sessionModel.getId();
        im.chatType = sessionModel.getChatType();
        im.personNum = sessionModel.getPersonNum();
        im.roleId = sessionModel.getRoleId();
        return im;
    }

    /**
     * Null elements are dropped because toSessionModel returns null for them, so the result can be
     * shorter than the input.
     */
    public static List<IMSessionModel> toSessionModels(List<IMSession> imSessions) {
        List<IMSessionModel> models = new ArrayList<>();
        IMSessionModel item;
        for (IMSession im : imSessions) {
            item = toSessionModel(im);
            if (item != null) {
                models.add(item);
            }
        }
        return models;
    }
}
