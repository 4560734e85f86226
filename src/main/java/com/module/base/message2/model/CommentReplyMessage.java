/*
 * Message entry for a reply to a comment, keeping read state as a boolean and describing the reply
 * by its author and text.
 */
package com.module.base.message2.model;

import android.content.Context;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;

import com.module.base.R;
import com.module.base.models.NewsDetailComment;
import com.module.base.util.CircleCoreUtil;

public class CommentReplyMessage extends CommentMessage {
      /**
       * Starts from the constructor argument; markRead only flips it in memory.
       */
      private boolean read;

      public CommentReplyMessage(@NonNull NewsDetailComment info, boolean read, long messageTime) {
            super(info, messageTime);
            this.read = read;
      }

      @Override
      public boolean isRead() {
            return read;
      }

      @Override
      public void markRead() {
            read = true;
      }

      /**
       * Gray icon once read, coloured icon while unread.
       */
      @DrawableRes
      @Override
      public int getIconRes() {
            return isRead() ? R.drawable.mensaje_comment_gray : R.drawable.mensaje_comment_colour;
      }

      /**
       * Describes the child comment, the reply, rather than the parent; returns null when the
       * wrapped comment or its childComment is missing, so callers must handle a null description.
       */
      @Override
      public CharSequence buildDescription(Context context) {
            if (getNewsComment() != null && getNewsComment().childComment != null) {
                  NewsDetailComment childComment = getNewsComment().childComment;
                  return CircleCoreUtil.CircleCreate.buildCommentText(context, childComment.userName, childComment.commContent);
            }
            return null;
      }
}
