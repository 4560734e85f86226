/*
 * Defines the friend_mine table and maps Friend objects to and from its rows in a per-user
 * database. The IDatabaseDao hooks create and upgrade the table from one shared column list. The
 * context constructor binds db for the data methods. Reading also works out each friend's index
 * letter from the name, which the table does not store.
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

public class MyFriendDao implements IDatabaseDao {

    private static final String TABLE = "friend_mine";
    private static final String COL_USER_ID = "userId";
    private static final String COL_USER_NAME = "userName";
    private static final String COL_ICON = "icon";
    private static final String COL_STATE = "state";
    private static final String COL_IS_PUSH = "isPush";

    /**
     * Stays null on instances built with the no-argument constructor.
     */
    public DBUtil db;

    @Override
    public void createDao(SQLiteDatabase database) {
        DbTableUtils.createTable(database, TABLE, getColumns());
    }

    /**
     * Upgrades only when the version goes up, passing the same column list that createDao uses.
     */
    @Override
    public void upgradeDao(SQLiteDatabase database, int oldVersion, int newVersion) {
        if (oldVersion < newVersion) {
            DBUtil.upgradeDB(database, TABLE, getColumns());
        }
    }

    /**
     * Shared by createDao and upgradeDao, so a column added here reaches both paths. Only the
     * userId column passes the extra fifth argument.
     */
    private ArrayList<DataColumn> getColumns() {
        ArrayList<DataColumn> columns = new ArrayList<DataColumn>(3);
        columns.add(new DataColumn(COL_USER_ID, DataColumn.DataType.TEXT, null, false, true));
        columns.add(new DataColumn(COL_USER_NAME, DataColumn.DataType.TEXT, null, false));
        columns.add(new DataColumn(COL_ICON, DataColumn.DataType.TEXT, null, false));
        columns.add(new DataColumn(COL_STATE, DataColumn.DataType.INTEGER, null, false));
        columns.add(new DataColumn(COL_IS_PUSH, DataColumn.DataType.INTEGER, null, false));
        return columns;
    }

    /**
     * Leaves db null, so only createDao and upgradeDao, which use the database they are given,
     * work on such an instance.
     */
    public MyFriendDao() {

    }

    /**
     * Uses the application context, and the database is chosen by the user id current when this
     * runs. A later change of user does not rebind this instance.
     */
    public MyFriendDao(Context context) {
        db = DBUtilFactory.getDBUtil(context.getApplicationContext(), XiaoZhiDatabaseFactory.class, CircleUserUtil.getUserId());
    }

    /**
     * Returns quietly for a null or empty list. If a row throws, setTransactionSuccessful is
     * skipped and endTransaction in finally still runs, but the exception is only printed, so the
     * caller cannot tell that the save failed.
     */
    public void saveFriends(ArrayList<Friend> friendList) {
        if (friendList == null || friendList.size() == 0) {
            return;
        }

        db.beginTransaction();
        try {
            for (int i = 0; i < friendList.size(); i++) {
                ContentValues values = new ContentValues();
                values.put(COL_USER_ID, friendList.get(i).userId);
                values.put(COL_USER_NAME, friendList.get(i).userName);
                values.put(COL_ICON, friendList.get(i).icon);
                values.put(COL_STATE, friendList.get(i).state);
                values.put(COL_IS_PUSH, friendList.get(i).isPush);
                db.replace(TABLE, null, values);
            }

            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Returns null only when the query gives no cursor; otherwise the list may be empty. Rows come
     * ordered by userName.
     */
    public ArrayList<Friend> queryFriends() {
        Cursor cursor = db.query(TABLE, null, null, null, null, null, COL_USER_NAME, null);
        ArrayList<Friend> friendList = null;
        if (cursor != null) {
            friendList = new ArrayList<Friend>();
            while (cursor.moveToNext()) {
                Friend friend = new Friend();
                friend.userId = cursor.getString(cursor.getColumnIndex(COL_USER_ID));
                friend.userName = cursor.getString(cursor.getColumnIndex(COL_USER_NAME));
                friend.icon = cursor.getString(cursor.getColumnIndex(COL_ICON));
                friend.state = cursor.getInt(cursor.getColumnIndex(COL_STATE));
                friend.isPush = cursor.getInt(cursor.getColumnIndex(COL_IS_PUSH));
                // The first character is upper-cased and kept only if it is A to Z; anything else,
                // or an empty name, gives "#". Example: "alice" gives "A" and "3d" gives "#".
                if (friend.userName.length() > 0) {
                    String letter = friend.userName.substring(0, 1).toUpperCase();
                    if (letter.matches("[A-Z]")) {
                        friend.groupLetter = letter.toUpperCase();
                    } else {
                        friend.groupLetter = "#";
                    }
                } else {
                    friend.groupLetter = "#";
                }
                friendList.add(friend);
            }
            cursor.close();
        }

        return friendList;
    }

    public void deleteFriend(String userId) {
        db.delete(TABLE, COL_USER_ID + " = ?", new String[]{userId});
    }

    /**
     * Stays 0 when there is no cursor or no row for the user id.
     */
    public int getPushState(String userId) {
        int state = 0;
        Cursor cursor = db.query(TABLE, new String[]{COL_IS_PUSH}, COL_USER_ID + " = ?", new String[]{userId}, null, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                state = cursor.getInt(cursor.getColumnIndex(COL_IS_PUSH));
            }
            cursor.close();
        }
        return state;
    }

    /**
     * Changes only isPush on the row matching userId. A missing row is not created.
     */
    public void updatePushState(String userId, int state) {
        ContentValues values = new ContentValues();
        values.put(COL_IS_PUSH, state);
        db.update(TABLE, values, COL_USER_ID + " = ?", new String[]{userId});
    }

}
