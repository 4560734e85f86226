/*
 * Defines the friend_new table for incoming friend entries and maps them to and from Friend
 * objects in a per-user database. The status column holds the Friend's sortOrder, and queries and
 * updates select rows by it. Reads leave out status 2, the count and the bulk update work on
 * status 0, and everything is keyed by userId.
 */
package com.module.im.message.contact.data.local.daoImpl;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.alnedex.core.db.DBUtil;
import com.alnedex.core.db.DBUtilFactory;
import com.alnedex.core.db.DataColumn;
import com.alnedex.core.db.DbTableUtils;
import com.alnedex.core.db.IDatabaseDao;
import com.alnedex.data.db.XiaoZhiDatabaseFactory;
import com.module.base.circle.util.CircleUserUtil;
import com.module.im.message.contact.bean.Friend;

import java.util.ArrayList;

public class NewFriendDao implements IDatabaseDao {

    private static final String TABLE = "friend_new";
    private static final String COL_USER_ID = "userId";
    private static final String COL_USER_NAME = "userName";
    private static final String COL_ICON = "icon";
    private static final String COL_MSG = "msg";
    private static final String COL_STATUS = "status";

    /**
     * Stays null on instances built with the no-argument constructor.
     */
    public DBUtil db;

    @Override
    public void createDao(SQLiteDatabase database) {
        DbTableUtils.createTable(database, TABLE, getColumns());
    }

    /**
     * Upgrades only when the version goes up, with the same column list as createDao.
     */
    @Override
    public void upgradeDao(SQLiteDatabase database, int oldVersion, int newVersion) {
        if (oldVersion < newVersion) {
            DBUtil.upgradeDB(database, TABLE, getColumns());
        }
    }

    /**
     * Shared by createDao and upgradeDao. Only userId passes the extra fifth argument.
     */
    private ArrayList<DataColumn> getColumns() {
        ArrayList<DataColumn> columns = new ArrayList<DataColumn>(3);
        columns.add(new DataColumn(COL_USER_ID, DataColumn.DataType.TEXT, null, false, true));
        columns.add(new DataColumn(COL_USER_NAME, DataColumn.DataType.TEXT, null, false));
        columns.add(new DataColumn(COL_ICON, DataColumn.DataType.TEXT, null, false));
        columns.add(new DataColumn(COL_MSG, DataColumn.DataType.TEXT, null, false));
        columns.add(new DataColumn(COL_STATUS, DataColumn.DataType.INTEGER, null, false));
        return columns;
    }

    /**
     * Leaves db null, so only createDao and upgradeDao, which use the database they are given,
     * work on such an instance.
     */
    public NewFriendDao() {

    }

    /**
     * Chooses the database by the user id current at construction, using the application context.
     */
    public NewFriendDao(Context context) {
        db = DBUtilFactory.getDBUtil(context.getApplicationContext(), XiaoZhiDatabaseFactory.class, CircleUserUtil.getUserId());
    }

    /**
     * Returns false for a null or empty list and when any row throws. In the throwing case finally
     * runs endTransaction before the false is returned, and the transaction has not been marked
     * successful. Returns true otherwise.
     */
    public boolean saveFriends(ArrayList<Friend> friendList) {
        if (friendList == null || friendList.size() == 0) {
            return false;
        }

        db.beginTransaction();
        try {
            for (int i = 0; i < friendList.size(); i++) {
                ContentValues values = new ContentValues();
                values.put(COL_USER_ID, friendList.get(i).userId);
                values.put(COL_USER_NAME, friendList.get(i).userName);
                values.put(COL_ICON, friendList.get(i).icon);
                values.put(COL_MSG, friendList.get(i).msg);
                // Writes sortOrder into the status column. queryFriends reads it back into
                // sortOrder, and the count and update methods match against this same value.
                values.put(COL_STATUS, friendList.get(i).sortOrder);
                db.replace(TABLE, null, values);
            }

            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            db.endTransaction();
        }

        return true;
    }

    /**
     * Leaves out rows with status 2 and orders by _id descending. Returns null only when no cursor
     * is given back.
     */
    public ArrayList<Friend> queryFriends() {
        Cursor cursor = db.query(TABLE
                , null
                , COL_STATUS + " != ? "
                , new String[]{"2"}
                , null, null, "_id desc ", null);
        ArrayList<Friend> friendList = null;
        if (cursor != null) {
            friendList = new ArrayList<Friend>();
            while (cursor.moveToNext()) {
                Friend friend = new Friend();
                friend.userId = cursor.getString(cursor.getColumnIndex(COL_USER_ID));
                friend.userName = cursor.getString(cursor.getColumnIndex(COL_USER_NAME));
                friend.icon = cursor.getString(cursor.getColumnIndex(COL_ICON));
                friend.msg = cursor.getString(cursor.getColumnIndex(COL_MSG));
                friend.sortOrder = cursor.getInt(cursor.getColumnIndex(COL_STATUS));
                friendList.add(friend);
            }
            cursor.close();
        }

        return friendList;
    }

    /**
     * Builds the SQL with %d, so the status goes in as an integer literal. Example:
     * countByStatus(0) gives "select count(*) from friend_new where status = 0". A count(*) query
     * always yields one row, which is why moveToFirst is followed straight away by getLong(0).
     */
    public long countByStatus(int status) {
        String sql = String.format("select count(*) from %s where %s = %d", TABLE, COL_STATUS, status);

        long count = 0;
        Cursor cursor = db.rawQuery(sql, null);
        if (cursor != null) {
            cursor.moveToFirst();
            count = cursor.getLong(0);
            cursor.close();
        }

        return count;
    }

    public void deleteFriend(String userId) {
        db.delete(TABLE, COL_USER_ID + " = ?", new String[]{userId});
    }

    /**
     * Changes status only on the row matching userId.
     */
    public void updateStatus(String userId, int status) {
        ContentValues values = new ContentValues();
        values.put(COL_STATUS, status);
        db.update(TABLE, values, COL_USER_ID + " = ?", new String[]{userId});
    }

    /**
     * Selects rows by status 0 and sets them all to the given status in one update.
     */
    public void updatePendingStatus(int status) {
        ContentValues values = new ContentValues();
        values.put(COL_STATUS, status);
        db.update(TABLE, values, COL_STATUS + " = ?", new String[]{"0"});
    }

}
