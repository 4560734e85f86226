/*
 * Static SQLite helpers for a single table that maps a circle id to the latest message id seen for
 * it. Queries and writes go through the `DBUtil` passed in by the caller, and `createTable` and
 * `buildColumns` supply the schema for creating and upgrading the table.
 */
package com.module.base.circle.repository.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.alnedex.core.db.DBUtil;
import com.alnedex.core.db.DataColumn;
import com.alnedex.core.db.DbTableUtils;
import com.alnedex.core.log.LogFactory;

import java.util.ArrayList;

/**
 * 存储与登录用户相关的圈子信息，比如圈子的最新消息id
 */
class LoginUserCircleDao {

    /**
     * Table and column names for the circle-to-latest-message-id table.
     */
    interface MessageLatestId {
        String TABLE_NAME = "cir_message_latest_id";

        String CIR_ID = "circleId";
        String LATEST_MESSAGE_ID = "latestMessageId";
    }

    static String queryLatestMessageId(DBUtil dbUtil, String circleId) {
        // An empty or null circle id returns "", whereas an id with no matching row leaves
        // `latestMessageId` as null, so callers see both results.
        if (circleId == null || circleId.length() == 0) {
            return "";
        }

        String latestMessageId = null;
        Cursor cursor = dbUtil.query(MessageLatestId.TABLE_NAME, new String[]{MessageLatestId.LATEST_MESSAGE_ID},
                MessageLatestId.CIR_ID + " = ?", new String[]{circleId},
                null, null, null, null);
        if (cursor != null) {
            try {
                // Read errors are logged and swallowed, so the method returns null instead of
                // throwing. The cursor is closed in every case.
                latestMessageId = DBUtil.getString(cursor, MessageLatestId.LATEST_MESSAGE_ID);
            } catch (Exception ex) {
                LogFactory.createLog().w(ex);
            } finally {
                cursor.close();
            }
        }

        return latestMessageId;
    }

    static boolean saveLatestMessageId(DBUtil dbUtil, String circleId, String latestId) {
        // Rejects any null or empty argument before touching the database and reports it as a
        // failed save.
        if (circleId == null || circleId.length() == 0 || latestId == null || latestId.length() == 0) {
            return false;
        }

        final ContentValues values = new ContentValues();
        values.put(MessageLatestId.CIR_ID, circleId);
        values.put(MessageLatestId.LATEST_MESSAGE_ID, latestId);

        boolean ret = false;
        // Insert-or-update: if `insert` returns -1, for example because a row for this circle
        // already exists, the row matching the circle id is updated instead. `ret` is true
        // whenever the value chosen, the insert's row id or the update's result, is not -1.
        dbUtil.beginTransaction();

        // 插入失败时改为更新已有记录
        final long rowId = dbUtil.insert(MessageLatestId.TABLE_NAME, null, values);
        if (-1 != (-1 == rowId ? dbUtil.update(MessageLatestId.TABLE_NAME, values, MessageLatestId.CIR_ID + " = ?", new String[]{circleId}) : rowId)) {
            ret = true;
        }

        // The transaction is marked successful even when `ret` is false, so it is committed either
        // way.
        dbUtil.setTransactionSuccessful();
        dbUtil.endTransaction();
        return ret;
    }

    static void createTable(SQLiteDatabase db) {
        LogFactory.createLog().i("create Table: " + MessageLatestId.TABLE_NAME);
        DbTableUtils.createTable(db, MessageLatestId.TABLE_NAME, buildColumns());
    }

    static ArrayList<DataColumn> buildColumns() {
        final ArrayList<DataColumn> columns = new ArrayList<DataColumn>();

        columns.add(new DataColumn(MessageLatestId.CIR_ID, DataColumn.DataType.TEXT, null, false, true));
        columns.add(new DataColumn(MessageLatestId.LATEST_MESSAGE_ID, DataColumn.DataType.TEXT, null, true));

        return columns;
    }
}
