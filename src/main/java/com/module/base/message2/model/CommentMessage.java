/*
 * Abstract base for comment message entries, wrapping one NewsDetailComment with a timestamp and
 * leaving read state, icon and description text to subclasses.
 */
package com.module.base.message2.model;

import android.content.Context;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;

import com.alnedex.core.utils.StringUtils;
import com.alnedex.se.config.MustParam;
import com.module.base.models.NewsDetailComment;

public abstract class CommentMessage extends BaseMessageObj{
      /**
       * final, so the wrapped comment is fixed after construction, though its fields can still
       * change.
       */
      private final NewsDetailComment newsComment;

      /**
       * Package-private, so only classes in this package can call it; every subclass instance gets
       * item_type 201.
       */
      CommentMessage(@NonNull NewsDetailComment info, long messageTime) {
            this.newsComment = info;
            this.messageTime = messageTime;
            item_type = 201;
      }

      public NewsDetailComment getNewsComment() {
            return newsComment;
      }

      public long getMessageTime() {
            return messageTime;
      }

      public void setMessageTime(long messageTime) {
            this.messageTime = messageTime;
      }

      @Override
      public String formatTime(Context context){
            return StringUtils.formatCommentTime(context, MustParam.getInstance(context).getLan(), messageTime);
      }

      public abstract CharSequence buildDescription(Context context);

      public abstract boolean isRead();
      public abstract void markRead();

      @DrawableRes
      public abstract int getIconRes();
}
