/*
 * Holds one chat session as public fields and turns it into the data SDK's IMSession through
 * Mapper, renaming as it goes: chatName to userName, userCount to personNum, chatId to id,
 * updateTime to pushDataTime. transformArray applies transform to each entry in input order.
 */
package com.module.im.message.im.model;

import com.alnedex.core.utils.StringUtils;
import com.alnedex.datasdk.model.im.IMSession;

import java.util.ArrayList;
import java.util.List;

public class IMSessionEntity {

    public int userCount;

    public int msgCount;

    public int chatType;

    public String chatName;

    public String chatId;

    public List<String> iconList;

    /**
     * An int, widened to long when stored in pushDataTime.
     */
    public int updateTime;

    public String userId;

    public static class Mapper {

        public static IMSession transform(IMSessionEntity entity) {
            IMSession session = new IMSession();
            session.msgCount = entity.msgCount;
            session.chatType = entity.chatType;
            session.userName = entity.chatName;
            session.personNum = entity.userCount;
            session.id = entity.chatId;
            // Icon URLs are joined by StringUtils.join with ";" as separator into the single
            // avatarUrl string; message, createTime and roleId are left unset by this method.
            session.avatarUrl = StringUtils.join(";", entity.iconList);
            session.pushDataTime = entity.updateTime;
            session.userId = entity.userId;
            return session;
        }

        public static List<IMSession> transformArray(List<IMSessionEntity> entityList) {
            List<IMSession> list = new ArrayList<>();
            for (IMSessionEntity entity : entityList) {
                IMSession session = transform(entity);
                if (null != session) {
                    list.add(session);
                }
            }
            return list;
        }
    }
}
