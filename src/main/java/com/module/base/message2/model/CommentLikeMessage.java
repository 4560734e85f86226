/*
 * Message-list entry for likes on a comment, showing the like total and keeping its read flag as a
 * yes/no string.
 */
package com.module.base.message2.model;

import android.content.Context;

import androidx.annotation.NonNull;

import com.alnedex.core.utils.StringUtils;
import com.module.base.R;
import com.module.base.controller.MessageController;
import com.module.base.models.NewsDetailComment;

public class CommentLikeMessage extends CommentMessage{
      private int totalCount;
      private int readCount;
      private String readStatus;

      /**
       * readStatus is taken as given; totalCount feeds the description text.
       */
      public CommentLikeMessage(@NonNull NewsDetailComment info, int totalCount, String readStatus, long messageTime) {
            super(info, messageTime);
            this.totalCount = totalCount;
            this.readStatus = readStatus;
      }

      public int getTotalCount() {
            return totalCount;
      }

      public void setTotalCount(int totalCount) {
            this.totalCount = totalCount;
      }

      /**
       * Null, empty or no in any case count as unread; yes and any other non-empty value count as
       * read. Example: NO returns false, maybe returns true.
       */
      @Override
      public boolean isRead() {
            if (StringUtils.isEmpty(readStatus)){
                  return false;
            } else if ("no".equalsIgnoreCase(readStatus)){
                  return false;
            } else if ("yes".equalsIgnoreCase(readStatus)){
                  return true;
            }
            return true;
      }

      /**
       * Only changes this object's field; no stored row is updated here.
       */
      @Override
      public void markRead() {
            readStatus = "yes";
      }

      @Override
      public int getIconRes() {
            return isRead() ? R.drawable.mensaje_approval_gray : R.drawable.mensaje_approval_colour;
      }

      /**
       * Builds the text from the like total and the liked comment's text through
       * MessageController.getLikeMessageText.
       */
      @Override
      public CharSequence buildDescription(Context context) {
            String commentContent = getNewsComment().commContent;
            return MessageController.getLikeMessageText(context, totalCount, commentContent);
      }
}
