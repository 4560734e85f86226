/*
 * Shared chat helpers that order messages by ascending msgId and convert or filter message lists.
 * The protected fields chatId and chatTitle are available to subclasses. The static Tools methods
 * each build a new list and leave their input unchanged.
 */
package com.module.circle.chat.controller;

import com.luck.picture.lib.entity.LocalMedia;
import com.module.base.message.im.model.MessageEntity;
import com.module.circle.chat.mapper.CircleMapper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public abstract class CircleChatBaseController implements ICircleChatBaseController {
    protected String chatId;
    protected String chatTitle;

    /**
     * Sorts the given list in place by ascending msgId and returns that same list; ids 9, 3, 5
     * become 3, 5, 9.
     */
    public List<MessageEntity> sortByMsgId(List<MessageEntity> list){
        Collections.sort(list, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                return compareByMsgId((MessageEntity) o1, (MessageEntity)o2);
            }

            public int compareByMsgId(MessageEntity o1, MessageEntity o2) {
                if(o1.getMsgId() > o2.getMsgId()) {
                    return 1;
                } else if(o1.getMsgId() == o2.getMsgId()){
                    return 0;
                } else {
                    return -1;
                }
            }
        });
        return list;
    }


    public static class Tools {
        /**
         * Builds one message per media item, in input order, each tied to chatId through
         * CircleMapper.
         */
        public static List<MessageEntity> fromLocalMedia(List<LocalMedia> list, String chatId){
            List<MessageEntity> entities = new ArrayList<>();
            for(LocalMedia media: list) {
                MessageEntity entity = CircleMapper.toMessage(media, chatId);
                entities.add(entity);
            }
            return entities;
        }

        public static List<MessageEntity> filterOthers(List<MessageEntity> list){
            List<MessageEntity> others = new ArrayList<>();
            for(MessageEntity entity: list){
                // Any isSelf value other than 1 counts as another user's message and is kept.
                if(entity.getIsSelf() != 1) {
                    others.add(entity);
                }
            }

            return others;
        }
    }
}
