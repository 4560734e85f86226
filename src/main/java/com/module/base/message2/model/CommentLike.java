/*
 * Holds one like event on a comment: which article and comment it targets, the parent comment id,
 * the comment text, when it happened, how many likes have been counted and a read flag. fromJson
 * and the four-argument constructor build a fresh event stamped with the current time, while the
 * seven-argument constructor rebuilds one from stored values.
 * CommentMessageSource.updateCommentLike fills in likesCount after storing the like.
 */
package com.module.base.message2.model;

import android.text.TextUtils;

import com.alnedex.core.log.LogFactory;

import org.json.JSONObject;

public class CommentLike {
      private String contentId;
      private String commentId;
      private String parentCommentId;
      private String commentContent;
      private long likeTime;

      /**
       * Stays 0 on a like built by the four-argument constructor until setLikesCount is called.
       */
      private int likesCount;
      /**
       * Null on a freshly built like; CommentMessageSource stores no for each new like and passes
       * this value through saveCommentLikeStatus.
       */
      private String readStatus;

      public CommentLike() {
      }

      public CommentLike(String contentId, String parentCommentId, String commentId, String commentContent) {
            this.contentId = contentId;
            this.commentId = commentId;
            this.commentContent = commentContent;
            // likeTime is the device's wall-clock milliseconds at construction, not a value taken
            // from the JSON.
            this.likeTime = System.currentTimeMillis();
            this.parentCommentId = parentCommentId;
      }

      public CommentLike(String contentId, String parentCommentId, String commentId, String commentContent, long likeTime, int likesCount, String readStatus) {
            this.contentId = contentId;
            this.commentId = commentId;
            this.commentContent = commentContent;
            this.likeTime = likeTime;
            this.parentCommentId = parentCommentId;
            this.likesCount = likesCount;
            this.readStatus = readStatus;
      }

      public String getContentId() {
            return contentId;
      }

      public String getCommentId() {
            return commentId;
      }

      public String getCommentContent() {
            return commentContent;
      }

      public String getParentCommentId() {
            return parentCommentId;
      }

      public long getLikeTime() {
            return likeTime;
      }

      public void setCommentId(String commentId) {
            this.commentId = commentId;
      }

      public String getReadStatus() {
            return readStatus;
      }

      public void setReadStatus(String readStatus) {
            this.readStatus = readStatus;
      }

      /**
       * TextUtils.isEmpty rejects both null and empty strings, so a like whose JSON lacked the
       * content or comment object fails this check.
       */
      public boolean hasRequiredFields(){
            return !TextUtils.isEmpty(contentId) && !TextUtils.isEmpty(commentId) && !TextUtils.isEmpty(commentContent);
      }

      public int getLikesCount() {
            return likesCount;
      }

      public void setLikesCount(int likesCount) {
            this.likesCount = likesCount;
      }

      /**
       * Returns null only for a null argument; a missing content or comment object leaves the
       * matching fields null instead of failing, which hasRequiredFields then reports.
       */
      public static CommentLike fromJson(JSONObject data){
            if (data == null){
                  return null;
            }
            LogFactory.createLog("@@").i("data = " + data.toString());
            JSONObject contentObj = data.optJSONObject("content");
            String contentId = null;
            if (contentObj != null){
                  contentId = contentObj.optString("contentId");
            }
            JSONObject commentObj = data.optJSONObject("comment");
            String commentId = null;
            String parentCommentId = null;
            String commentContent = null;
            if (commentObj != null){
                  commentId = commentObj.optString("commId");
                  parentCommentId = commentObj.optString("parentCommId");
                  commentContent = commentObj.optString("commContent");

            }
            return new CommentLike(contentId, parentCommentId, commentId, commentContent);
      }
}
