/*
 * Stores comment-reply notifications and comment likes in two SQLite tables, comment_push and
 * comment_like_new, and reads them back as model objects. One shared instance wraps a
 * CommentMessageDBHelper. Every instance method is synchronized on that instance, so calls from
 * different threads run one after another; each opens a database from the helper, does its work
 * and closes it at the end. Replies are written whole by saveCommentReply, listed by
 * getCommentReplyList and flagged read by markCommentReplyRead. Likes are counted up by
 * updateCommentLike, listed by getCommentLikeList, have their read flag rewritten by
 * saveCommentLikeStatus and are wiped by clearCommentLikes.
 */
package com.module.base.message2.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.SystemClock;

import com.alnedex.core.log.LogFactory;
import com.alnedex.datasdk.model.entity.news.FlowNewsinfo;
import com.module.base.message2.model.CommentLike;
import com.module.base.models.NewsDetailComment;

import java.util.ArrayList;
import java.util.List;

public class CommentMessageSource {
      /**
       * Created on the first getInstance call and never reset anywhere in this class.
       */
      private static CommentMessageSource instance;
      /**
       * Source of every database handle used below; each method asks it for a handle rather than
       * keeping one open between calls.
       */
      private CommentMessageDBHelper dbHelper;

      private CommentMessageSource(Context context){
            dbHelper = new CommentMessageDBHelper(context);
      }

      /**
       * Double-checked locking: the unsynchronized test skips the lock once the instance exists,
       * and the second test inside the class lock stops two threads that both saw null from
       * building two instances. Only the context passed on the very first call reaches the helper;
       * later calls ignore their argument.
       */
      public static CommentMessageSource getInstance(Context context){
            if (instance == null){
                  synchronized (CommentMessageSource.class){
                        if (instance == null){
                              instance = new CommentMessageSource(context);
                        }
                  }
            }
            return instance;
      }

      /**
       * Flattens one reply notification into a single comment_push row: article fields from
       * flowNewsinfo, the outer comment under parent_ columns, the nested reply under child_
       * columns, plus cpack and upack. Both comment.flowNewsinfo and comment.childComment must be
       * non-null, or the field reads throw NullPointerException before anything is written. No
       * read_status value is put here.
       */
      public synchronized void saveCommentReply(NewsDetailComment comment){
            LogFactory.createLog("@@").i("saveCommentReply thread = " + Thread.currentThread().getId());
            ContentValues values = new ContentValues();
            values.put("content_id", comment.flowNewsinfo.content_id);
            values.put("link_type", comment.flowNewsinfo.linkType);
            values.put("display", comment.flowNewsinfo.displayStr);
            values.put("title", comment.flowNewsinfo.title);
            values.put("link", comment.flowNewsinfo.link);

            // The parent_ columns hold the outer comment's own fields; getCommentReplyList reads
            // them back into the same fields of the top-level object.
            values.put("parent_comment_id", comment.commId);
            values.put("parent_comment_content", comment.commContent);
            values.put("parent_comment_uid", comment.uid);
            values.put("parent_comment_user_id", comment.userId);
            values.put("parent_comment_user_name", comment.userName);
            values.put("parent_comment_user_photo", comment.userPhoto);
            values.put("parent_comment_insert_time", comment.commInsertTime);

            // The child_ columns hold the nested reply; markCommentReplyRead later finds the row
            // by child_comment_id.
            values.put("child_comment_id", comment.childComment.commId);
            values.put("child_comment_content", comment.childComment.commContent);
            values.put("child_comment_uid", comment.childComment.uid);
            values.put("child_comment_user_id", comment.childComment.userId);
            values.put("child_comment_user_name", comment.childComment.userName);
            values.put("child_comment_user_photo", comment.childComment.userPhoto);
            values.put("child_comment_insert_time", comment.childComment.commInsertTime);

            values.put("cpack", comment.cpack);
            values.put("upack", comment.upack);

            SQLiteDatabase db = dbHelper.getWritableDatabase();
            // Each call adds a row; this method does no lookup for an existing row with the same
            // ids first.
            db.insert("comment_push", null, values);
            db.close();
      }

      /**
       * Rebuilds every comment_push row into a NewsDetailComment whose flowNewsinfo and
       * childComment are refilled from the article and child_ columns, the reverse of
       * saveCommentReply. No ordering is requested, so rows come back in query order; an empty
       * table yields an empty list, not null.
       */
      public synchronized List<NewsDetailComment> getCommentReplyList(){
            LogFactory.createLog("@@").i("getCommentReplyList thread = " + Thread.currentThread().getId());
            List<NewsDetailComment> comments = new ArrayList<>();
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            Cursor cursor = db.query("comment_push", null, null, null, null, null, null);
            if (cursor != null && cursor.getCount() > 0){
                  // Column positions are looked up once before the loop and reused for every row.
                  int content_id_index = cursor.getColumnIndex("content_id");
                  int link_type_index = cursor.getColumnIndex("link_type");
                  int display_index = cursor.getColumnIndex("display");
                  int title_index = cursor.getColumnIndex("title");
                  int link_index = cursor.getColumnIndex("link");

                  int parent_comment_id_index = cursor.getColumnIndex("parent_comment_id");
                  int parent_comment_content_index = cursor.getColumnIndex("parent_comment_content");
                  int parent_comment_uid_index = cursor.getColumnIndex("parent_comment_uid");
                  int parent_comment_user_id_index = cursor.getColumnIndex("parent_comment_user_id");
                  int parent_comment_user_name_index = cursor.getColumnIndex("parent_comment_user_name");
                  int parent_comment_user_photo_index = cursor.getColumnIndex("parent_comment_user_photo");
                  int parent_comment_insert_time_index = cursor.getColumnIndex("parent_comment_insert_time");

                  int child_comment_id_index = cursor.getColumnIndex("child_comment_id");
                  int child_comment_content_index = cursor.getColumnIndex("child_comment_content");
                  int child_comment_uid_index = cursor.getColumnIndex("child_comment_uid");
                  int child_comment_user_id_index = cursor.getColumnIndex("child_comment_user_id");
                  int child_comment_user_name_index = cursor.getColumnIndex("child_comment_user_name");
                  int child_comment_user_photo_index = cursor.getColumnIndex("child_comment_user_photo");
                  int child_comment_insert_time_index = cursor.getColumnIndex("child_comment_insert_time");

                  int cpack_index = cursor.getColumnIndex("cpack");
                  int upack_index = cursor.getColumnIndex("upack");
                  // read_status is never written by saveCommentReply; markCommentReplyRead sets it
                  // to yes.
                  int read_status_index = cursor.getColumnIndex("read_status");

                  cursor.moveToFirst();
                  while (!cursor.isAfterLast()){
                        FlowNewsinfo info = new FlowNewsinfo();
                        info.content_id = cursor.getString(content_id_index);
                        info.linkType = cursor.getString(link_type_index);
                        info.displayStr = cursor.getString(display_index);
                        info.title = cursor.getString(title_index);
                        info.link = cursor.getString(link_index);
                        // Only the string forms were stored, so the int fields display and
                        // link_type are recomputed from them through
                        // FlowNewsinfo.Parser.parseHexInt.
                        info.display = FlowNewsinfo.Parser.parseHexInt(info.displayStr);
                        info.link_type = FlowNewsinfo.Parser.parseHexInt(info.linkType);

                        NewsDetailComment comment = new NewsDetailComment();
                        comment.flowNewsinfo = info;
                        comment.commId = cursor.getString(parent_comment_id_index);
                        comment.commContent = cursor.getString(parent_comment_content_index);
                        comment.uid = cursor.getString(parent_comment_uid_index);
                        comment.userId = cursor.getString(parent_comment_user_id_index);
                        comment.userName = cursor.getString(parent_comment_user_name_index);
                        comment.userPhoto = cursor.getString(parent_comment_user_photo_index);
                        comment.commInsertTime = cursor.getLong(parent_comment_insert_time_index);

                        NewsDetailComment chiedcomment = new NewsDetailComment();
                        chiedcomment.commId = cursor.getString(child_comment_id_index);
                        chiedcomment.commContent = cursor.getString(child_comment_content_index);
                        chiedcomment.uid = cursor.getString(child_comment_uid_index);
                        chiedcomment.userId = cursor.getString(child_comment_user_id_index);
                        chiedcomment.userName = cursor.getString(child_comment_user_name_index);
                        chiedcomment.userPhoto = cursor.getString(child_comment_user_photo_index);
                        chiedcomment.commInsertTime = cursor.getLong(child_comment_insert_time_index);

                        comment.childComment = chiedcomment;
                        comment.cpack = cursor.getString(cpack_index);
                        comment.upack = cursor.getString(upack_index);

                        comment.readStatus = cursor.getString(read_status_index);

                        comments.add(comment);
                        cursor.moveToNext();
                  }
            }
            if (cursor != null){
                  cursor.close();
            }
            db.close();

            return comments;
      }

      /**
       * Records one like on a comment and returns a one-element list holding the same CommentLike
       * object. Inside a transaction it looks up the row for like.getCommentId(); the resulting
       * count is copied into like via setLikesCount only after the commit. Example: a stored
       * likes_count of 3 becomes 4 and like.getLikesCount() then returns 4; a comment with no row
       * gets a new row and a count of 1.
       */
      public synchronized ArrayList<CommentLike> updateCommentLike(CommentLike like){
            LogFactory.createLog("@@").i("updateCommentLike thread = " + Thread.currentThread().getId());
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            ArrayList<CommentLike> commentLikes = new ArrayList<>();
            int likesCount = 0;
            try {
                  // start and end only time the transaction for the log line; they do not affect
                  // the result.
                  long start = SystemClock.elapsedRealtime();
                  db.beginTransaction();

                  // Increment the stored count of an existing like, or insert a new row with count 1
                  String[] projection = new String[] { "likes_count"};
                  String selection = "comment_id = ? ";
                  String[] selectionArgs = { like.getCommentId()};
                  Cursor cursor = db.query("comment_like_new", projection, selection, selectionArgs, null, null, null);
                  // Only the first matching row's count is read, but the update uses the same
                  // selection, so every row with this comment_id receives the new count. Existing
                  // rows keep their original content id, comment text and like_time; only
                  // likes_count and read_status change.
                  if (cursor != null && cursor.getCount() > 0){
                        int likes_count_index = cursor.getColumnIndex("likes_count");
                        cursor.moveToFirst();
                        likesCount = cursor.getInt(likes_count_index);
                        ContentValues update = new ContentValues();
                        likesCount++;
                        update.put("likes_count", likesCount);
                        // A new like resets read_status to no, so the entry shows as unread again
                        // even if it had been marked yes.
                        update.put("read_status", "no");
                        db.update("comment_like_new", update, selection, selectionArgs);
                  } else {
                        ContentValues insert = new ContentValues();
                        insert.put("content_id", like.getContentId());
                        insert.put("comment_id", like.getCommentId());
                        insert.put("comment_content", like.getCommentContent());
                        insert.put("like_time", like.getLikeTime());
                        insert.put("parent_comment_id", like.getParentCommentId());
                        // The assignment also sets likesCount to 1, so the value copied into like
                        // after the commit matches the stored row.
                        insert.put("likes_count", likesCount = 1);
                        insert.put("read_status", "no");
                        db.insert("comment_like_new", null, insert);
                  }
                  if (cursor != null){
                        cursor.close();
                  }
                  // setTransactionSuccessful must come before endTransaction; without it
                  // endTransaction rolls the changes back.
                  db.setTransactionSuccessful();
                  db.endTransaction();
                  db.close();
                  long end = SystemClock.elapsedRealtime();
                  LogFactory.createLog("@@").i("time = " + (end - start));
            } catch (Exception e){
                  e.printStackTrace();
                  db.endTransaction();
                  db.close();
                  commentLikes.add(like);
                  return commentLikes;
            }
            like.setLikesCount(likesCount);
            commentLikes.add(like);

            return commentLikes;
      }

      /**
       * Turns every comment_like_new row into a CommentLike through its seven-argument
       * constructor, carrying the stored like_time, likes_count and read_status. No ordering is
       * requested, and an empty table gives an empty list.
       */
      public synchronized List<CommentLike> getCommentLikeList(){
            LogFactory.createLog("@@").i("getCommentLikeList thread = " + Thread.currentThread().getId());
            List<CommentLike> likes = new ArrayList<>();
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            Cursor cursor = db.query("comment_like_new", null, null, null, null, null, null);
            if (cursor != null && cursor.getCount() > 0){
                  int content_id_index = cursor.getColumnIndex("content_id");
                  int comment_id_index = cursor.getColumnIndex("comment_id");
                  int comment_content_index = cursor.getColumnIndex("comment_content");
                  int like_time_index = cursor.getColumnIndex("like_time");
                  int parent_comment_id_index = cursor.getColumnIndex("parent_comment_id");
                  int likes_count_index = cursor.getColumnIndex("likes_count");
                  int read_status_index = cursor.getColumnIndex("read_status");

                  cursor.moveToFirst();
                  while (!cursor.isAfterLast()){
                        String contentId = cursor.getString(content_id_index);
                        String commentId = cursor.getString(comment_id_index);
                        String commentContent = cursor.getString(comment_content_index);
                        String parentCommentId = cursor.getString(parent_comment_id_index);
                        long likeTime = cursor.getLong(like_time_index);
                        int likesCount = cursor.getInt(likes_count_index);
                        String readStatus = cursor.getString(read_status_index);
                        CommentLike like = new CommentLike(contentId, parentCommentId, commentId, commentContent, likeTime, likesCount, readStatus);
                        likes.add(like);
                        cursor.moveToNext();
                  }
            }
            if (cursor != null){
                  cursor.close();
            }
            db.close();

            return likes;
      }

      /**
       * Sets read_status to yes on every comment_push row whose child_comment_id equals commId,
       * the id of the reply rather than of the parent comment. A commId matching no row changes
       * nothing. Only the stored row changes; a CommentReplyMessage already built keeps its own
       * read flag until its markRead is called.
       */
      public synchronized void markCommentReplyRead(String commId){
            if (dbHelper == null){
                  return;
            }
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            ContentValues contentValues = new ContentValues();
            contentValues.put("read_status", "yes");
            String whereClause = "child_comment_id = ? ";
            String[] whereArgs = { commId };
            db.update("comment_push", contentValues, whereClause, whereArgs);
            db.close();
      }

      /**
       * Copies like.getReadStatus() onto every comment_like_new row with the same comment id;
       * likes_count and the other columns are left alone.
       */
      public synchronized void saveCommentLikeStatus(CommentLike like){
            if (dbHelper == null){
                  return;
            }
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            ContentValues contentValues = new ContentValues();
            contentValues.put("read_status", like.getReadStatus());
            String whereClause = "comment_id = ? ";
            String[] whereArgs = { like.getCommentId() };
            db.update("comment_like_new", contentValues, whereClause, whereArgs);
            db.close();
      }
      /**
       * Deletes all rows of comment_like_new in one call; comment_push is not touched, so stored
       * replies remain.
       */
      public synchronized void clearCommentLikes(){
            if (dbHelper == null){
                  return;
            }
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            db.delete("comment_like_new", null, null);
            db.close();
      }
}
