/*
 * Stores and reads circle and post push notifications in the two tables created by
 * CircleMessageDBHelper, through one process-wide instance. The save methods map a push payload to
 * a new unread row, and the get methods map every row back into PushCircle or PushPost objects.
 * The update methods change a row's read_status and, when a row becomes 1, lower the app-wide
 * message count through MessageController. Every write method opens the writable database and
 * closes it when it finishes.
 */
package com.module.base.message2.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.alnedex.core.log.LogFactory;
import com.module.base.application.BaseMainApplication;
import com.module.base.controller.MessageController;
import com.module.base.push.gcm.model.PushCircle;
import com.module.base.push.gcm.model.PushCircleData;
import com.module.base.push.gcm.model.PushCirclePostData;
import com.module.base.push.gcm.model.PushPost;

import java.util.ArrayList;
import java.util.List;

public class CircleMessageSource
{
    /**
     * Created lazily by getInstance and shared by all callers.
     */
    private static CircleMessageSource instance;

    private CircleMessageDBHelper dbHelper;

    /**
     * Only the helper is built here; the database file is opened on the first read or write.
     */
    private CircleMessageSource(Context context)
    {
        dbHelper = new CircleMessageDBHelper(context);
    }

    /**
     * Double-checked creation: the context is used only by the call that creates the instance, and
     * later calls ignore their argument.
     */
    public static CircleMessageSource getInstance(Context context)
    {
        if (instance == null)
        {
            synchronized (CommentMessageSource.class)
            {
                if (instance == null)
                {
                    instance = new CircleMessageSource(context);
                }
            }
        }
        return instance;
    }

    /**
     * Returns -1 without touching the database when the payload, its report or its circle is
     * missing. Otherwise it returns the result of SQLiteDatabase.insert, which is the new row id,
     * or -1 on error.
     */
    public long saveCirclePushMessage(PushCircleData pushCircleData, int eCommandCode)
    {
        if (pushCircleData == null || pushCircleData.report == null || pushCircleData.circle == null)
        {
            LogFactory.createLog("CircleMessageSource").e("CircleMessageSource#saveCirclePushMessage " +
                    "pushCircleData/pushCircleData.report/pushCircleData.custData is null");
            return -1;
        }
        ContentValues contentValues = new ContentValues();
        contentValues.put("cpack", pushCircleData.report.cpack);
        contentValues.put("upack", pushCircleData.report.upack);
        contentValues.put("isApp", pushCircleData.circle.isApp);
        contentValues.put("isSystem", pushCircleData.circle.isSystem);
        // New rows always start with read_status 0, which updateCirclePushReadStatus later
        // changes.
        contentValues.put("read_status", 0);
        contentValues.put("userIcon", pushCircleData.circle.userIcon);
        contentValues.put("userName", pushCircleData.circle.userName);
        contentValues.put("circle_id", pushCircleData.circle.circleId);
        // The command code comes from the caller, not the payload, and is read back as cCode.
        contentValues.put("cmd_code", eCommandCode);
        contentValues.put("createtime", pushCircleData.circle.messageTime);

        SQLiteDatabase db = dbHelper.getWritableDatabase();

        long insert = db.insert("tb_circle_push", null, contentValues);

        db.close();
        return insert;
    }

    /**
     * Mirror of saveCirclePushMessage for the post table, taking the post part of the payload and
     * also storing its comment content.
     */
    public long savePostPushMessage(PushCirclePostData pushCircleData, int eCommandCode)
    {
        if (pushCircleData == null || pushCircleData.report == null || pushCircleData.post == null)
        {
            LogFactory.createLog("CircleMessageSource").e("");
            return -1;
        }
        ContentValues contentValues = new ContentValues();
        contentValues.put("cpack", pushCircleData.report.cpack);
        contentValues.put("upack", pushCircleData.report.upack);
        contentValues.put("isApp", pushCircleData.post.isApp);
        contentValues.put("isSystem", pushCircleData.post.isSystem);
        contentValues.put("read_status", 0);
        contentValues.put("userIcon", pushCircleData.post.userIcon);
        contentValues.put("userName", pushCircleData.post.userName);
        contentValues.put("post_id", pushCircleData.post.postId);
        contentValues.put("commContent", pushCircleData.post.commContent);
        contentValues.put("cmd_code", eCommandCode);
        contentValues.put("createtime", pushCircleData.post.messageTime);

        SQLiteDatabase db = dbHelper.getWritableDatabase();

        long insert = db.insert("tb_cirpost_push", null, contentValues);

        db.close();

        return insert;
    }

    /**
     * Reads every row of the circle table with no filter or ordering clause, so the list follows
     * the order SQLite returns; an empty table gives an empty list.
     */
    public List<PushCircle> getCirclePushMessages()
    {
        List<PushCircle> pushCircles = new ArrayList<>();

        SQLiteDatabase db = dbHelper.getReadableDatabase();

        Cursor cursor = db.query("tb_circle_push", null, null, null, null, null, null);


        if (cursor.moveToFirst())
        {
            do
            {
                PushCircle circle = new PushCircle();
                circle.circleId = cursor.getString(cursor.getColumnIndex("circle_id"));
                circle.isApp = cursor.getInt(cursor.getColumnIndex("isApp"));
                circle.isSystem = cursor.getInt(cursor.getColumnIndex("isSystem"));
                circle.userIcon = cursor.getString(cursor.getColumnIndex("userIcon"));
                circle.userName = cursor.getString(cursor.getColumnIndex("userName"));
                circle.cCode = cursor.getInt(cursor.getColumnIndex("cmd_code"));
                circle.messageTime = cursor.getLong(cursor.getColumnIndex("createtime"));
                // The row id read here is what the _id selection in updateCirclePushReadStatus
                // matches.
                circle._id = cursor.getInt(cursor.getColumnIndex("_id"));
                circle.readStatus = cursor.getInt(cursor.getColumnIndex("read_status"));
                pushCircles.add(circle);
            }
            while (cursor.moveToNext());
        }
        cursor.close();

        return pushCircles;
    }

    /**
     * Same mapping as getCirclePushMessages for the post table, plus commContent.
     */
    public List<PushPost> getPostPushMessages()
    {
        List<PushPost> pushPosts = new ArrayList<>();

        SQLiteDatabase db = dbHelper.getReadableDatabase();

        Cursor cursor = db.query("tb_cirpost_push", null, null, null, null, null, null);

        if (cursor.moveToFirst())
        {
            do
            {
                PushPost post = new PushPost();
                post.postId = cursor.getString(cursor.getColumnIndex("post_id"));
                post.isApp = cursor.getInt(cursor.getColumnIndex("isApp"));
                post.isSystem = cursor.getInt(cursor.getColumnIndex("isSystem"));
                post.userIcon = cursor.getString(cursor.getColumnIndex("userIcon"));
                post.userName = cursor.getString(cursor.getColumnIndex("userName"));
                post.cCode = cursor.getInt(cursor.getColumnIndex("cmd_code"));
                post.messageTime = cursor.getLong(cursor.getColumnIndex("createtime"));
                post._id = cursor.getInt(cursor.getColumnIndex("_id"));
                post.readStatus = cursor.getInt(cursor.getColumnIndex("read_status"));
                post.commContent = cursor.getString(cursor.getColumnIndex("commContent"));
                pushPosts.add(post);
            }
            while (cursor.moveToNext());
        }
        cursor.close();
        return pushPosts;
    }


    /**
     * Sets read_status on one circle row and returns the number of rows changed. The selection
     * skips rows that already hold the status, so marking a row 1 twice changes 1 row and then 0
     * rows, and the message count drops only on the first call.
     */
    public long updateCirclePushReadStatus(String messageId, int status)
    {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String selection = "_id = ? and read_status != ?";
        // The status is bound as a string, because selection arguments are strings.
        String[] selectionArgs = new String[]{messageId, "" + status};

        ContentValues values = new ContentValues();
        values.put("read_status", status);

        long result = db.update("tb_circle_push", values, selection, selectionArgs);

        db.close();
        // Only a change to 1 lowers the count; setting any other status never changes it.
        if (result > 0 && status == 1)
        {
            MessageController.decrementMessageCount(BaseMainApplication.getInstance());
        }
        return result;
    }

    /**
     * Identical to updateCirclePushReadStatus but on the post table.
     */
    public long updatePostPushReadStatus(String messageId, int status)
    {
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        String selection = "_id = ? and read_status != ?";
        String[] selectionArgs = new String[]{messageId, "" + status};

        ContentValues values = new ContentValues();
        values.put("read_status", status);

        long result = db.update("tb_cirpost_push", values, selection, selectionArgs);

        db.close();
        if (result > 0 && status == 1)
        {
            MessageController.decrementMessageCount(BaseMainApplication.getInstance());
        }
        return result;
    }

    /**
     * Empties both tables in one writable session; the tables themselves remain.
     */
    public void clearAllMessages()
    {
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        db.delete("tb_cirpost_push", null, null);
        db.delete("tb_circle_push", null, null);

        db.close();
    }
}
