/*
 * Creates and migrates the local SQLite database "comment_message" that holds the reply and like
 * tables named in CommentMessageContract. SQLiteOpenHelper calls onCreate on a fresh install and
 * onUpgrade when the stored version is below VERSION. The like table's CREATE statement is written
 * out in onCreate and again in each upgrade branch, so a column change must be made in all four
 * copies for fresh and upgraded databases to match.
 */
package com.module.base.message2.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.alnedex.core.log.LogFactory;
import com.module.base.message2.db.CommentMessageContract.CommentLikeTable;
import com.module.base.message2.db.CommentMessageContract.CommentReplyTable;

/**
 * 评论数据库操作类
 *
 */

public class CommentMessageDBHelper extends SQLiteOpenHelper {
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade the next time an existing database
     * is opened.
     */
    private final static int VERSION = 4;

    public CommentMessageDBHelper(Context context) {
        // A null cursor factory means the default cursors are used.
        super(context, "comment_message", null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Reply table: autoincrement _id, and every other column, read_status included, is TEXT.
        db.execSQL("CREATE TABLE " +
                CommentReplyTable.TABLE + " (" + CommentReplyTable._ID +
                " INTEGER PRIMARY KEY AUTOINCREMENT, " + CommentReplyTable.COLUMN_CONTENT_ID +
                " TEXT, " + CommentReplyTable.COLUMN_LINK_TYPE +
                " TEXT, " + CommentReplyTable.COLUMN_DISPLAY +
                " TEXT, " + CommentReplyTable.COLUMN_TITLE +
                " TEXT, " + CommentReplyTable.COLUMN_LINK +
                " TEXT, " + CommentReplyTable.COLUMN_PARENT_COMMENT_ID +
                " TEXT, " + CommentReplyTable.COLUMN_PARENT_COMMENT_CONTENT +
                " TEXT, " + CommentReplyTable.COLUMN_PARENT_COMMENT_UID +
                " TEXT, " + CommentReplyTable.COLUMN_PARENT_COMMENT_USER_ID +
                " TEXT, " + CommentReplyTable.COLUMN_PARENT_COMMENT_USER_NAME +
                " TEXT, " + CommentReplyTable.COLUMN_PARENT_COMMENT_USER_PHOTO +
                " TEXT, " + CommentReplyTable.COLUMN_PARENT_COMMENT_INSERT_TIME +
                " TEXT, " + CommentReplyTable.COLUMN_CHILD_COMMENT_ID +
                " TEXT, " + CommentReplyTable.COLUMN_CHILD_COMMENT_CONTENT +
                " TEXT, " + CommentReplyTable.COLUMN_CHILD_COMMENT_UID +
                " TEXT, " + CommentReplyTable.COLUMN_CHILD_COMMENT_USER_ID +
                " TEXT, " + CommentReplyTable.COLUMN_CHILD_COMMENT_USER_NAME +
                " TEXT, " + CommentReplyTable.COLUMN_CHILD_COMMENT_USER_PHOTO +
                " TEXT, " + CommentReplyTable.COLUMN_CHILD_COMMENT_INSERT_TIME +
                " TEXT, " + CommentReplyTable.COLUMN_CPACK +
                " TEXT, " + CommentReplyTable.COLUMN_UPACK +
                " TEXT, " + CommentReplyTable.COLUMN_READ_STATUS +
                " TEXT " + ")");

        // comment_id is UNIQUE, so a second row with the same comment_id breaks the constraint;
        // likes_count is INTEGER so it compares as a number.
        db.execSQL("CREATE TABLE "
                + CommentLikeTable.TABLE + " (" + CommentLikeTable._ID
                + " INTEGER PRIMARY KEY AUTOINCREMENT, " + CommentLikeTable.COLUMN_CONTENT_ID
                + " TEXT, " + CommentLikeTable.COLUMN_COMMENT_ID + " TEXT UNIQUE, " + CommentLikeTable.COLUMN_COMMENT_CONTENT
                + " TEXT, " + CommentLikeTable.COLUMN_LIKE_TIME + " TEXT, " + CommentLikeTable.COLUMN_PARENT_COMMENT_ID
                + " TEXT, " + CommentLikeTable.COLUMN_LIKES_COUNT + " INTEGER" + ", " + CommentLikeTable.COLUMN_READ_STATUS
                + " TEXT " + ")");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        LogFactory.createLog("@@").i("db onUpgrade oldVersion = " + oldVersion + "  newVersion  = " + newVersion);
        // The branches are else-if, so at most one runs, chosen by the stored version, and each
        // brings the schema straight to version 4. For example, a database at version 1 takes this
        // branch and one at version 3 takes the last.
        if (oldVersion < 2) {
            db.execSQL("CREATE TABLE " +  CommentLikeTable.TABLE+ " (" + CommentLikeTable._ID +
                    " INTEGER PRIMARY KEY AUTOINCREMENT, " + CommentLikeTable.COLUMN_CONTENT_ID + " TEXT, " + CommentLikeTable.COLUMN_COMMENT_ID + " TEXT UNIQUE, " + CommentLikeTable.COLUMN_COMMENT_CONTENT +
                    " TEXT, " + CommentLikeTable.COLUMN_LIKE_TIME + " TEXT, " + CommentLikeTable.COLUMN_PARENT_COMMENT_ID + " TEXT, " + CommentLikeTable.COLUMN_LIKES_COUNT + " INTEGER" + ", " + CommentLikeTable.COLUMN_READ_STATUS +
                    " TEXT " + ")");
            // Version 1 reply tables lack read_status, so it is added here.
            db.execSQL("ALTER TABLE " +
                    CommentReplyTable.TABLE
                    + " ADD COLUMN " + CommentReplyTable.COLUMN_READ_STATUS + " TEXT");
        } else if (oldVersion < 3) {
            // From version 2 the older comment_like table is dropped before the new one is made;
            // DROP TABLE without IF EXISTS needs that table to exist.
            db.execSQL("DROP TABLE " + "comment_like");
            db.execSQL("CREATE TABLE " +  CommentLikeTable.TABLE+ " (" + CommentLikeTable._ID +
                    " INTEGER PRIMARY KEY AUTOINCREMENT, " + CommentLikeTable.COLUMN_CONTENT_ID + " TEXT, " + CommentLikeTable.COLUMN_COMMENT_ID + " TEXT UNIQUE, " + CommentLikeTable.COLUMN_COMMENT_CONTENT +
                    " TEXT, " + CommentLikeTable.COLUMN_LIKE_TIME + " TEXT, " + CommentLikeTable.COLUMN_PARENT_COMMENT_ID + " TEXT, " + CommentLikeTable.COLUMN_LIKES_COUNT + " INTEGER" + ", " + CommentLikeTable.COLUMN_READ_STATUS +
                    " TEXT " + ")");
            db.execSQL("ALTER TABLE " + CommentReplyTable.TABLE
                    + " ADD COLUMN " + CommentReplyTable.COLUMN_READ_STATUS + " TEXT");
        } else if (oldVersion < 4) {
            // Version 3 databases take the same steps as version 2.
            db.execSQL("DROP TABLE " + "comment_like");
            db.execSQL("CREATE TABLE " +  CommentLikeTable.TABLE+ " (" + CommentLikeTable._ID +
                    " INTEGER PRIMARY KEY AUTOINCREMENT, " + CommentLikeTable.COLUMN_CONTENT_ID + " TEXT, " + CommentLikeTable.COLUMN_COMMENT_ID + " TEXT UNIQUE, " + CommentLikeTable.COLUMN_COMMENT_CONTENT +
                    " TEXT, " + CommentLikeTable.COLUMN_LIKE_TIME + " TEXT, " + CommentLikeTable.COLUMN_PARENT_COMMENT_ID + " TEXT, " + CommentLikeTable.COLUMN_LIKES_COUNT + " INTEGER" + ", " + CommentLikeTable.COLUMN_READ_STATUS +
                    " TEXT " + ")");
            db.execSQL("ALTER TABLE " + CommentReplyTable.TABLE
                    + " ADD COLUMN " + CommentReplyTable.COLUMN_READ_STATUS + " TEXT");
        }
    }


}
