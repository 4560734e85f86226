/*
 * Defines the group_mine table and maps Group objects to and from its rows in a per-user database.
 * The IDatabaseDao hooks create and upgrade the table from one shared column list, and the context
 * constructor binds db for the data methods. The icon list is stored in one text column, and each
 * group's index letter is worked out from the name when it is read.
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
import com.alnedex.core.utils.ListUtils;
import com.alnedex.data.db.XiaoZhiDatabaseFactory;
import com.module.base.circle.util.CircleUserUtil;
import com.module.im.message.contact.bean.Group;

import java.util.ArrayList;

public class MyGroupDao implements IDatabaseDao {

    private static final String TABLE = "group_mine";

    private static final String COL_GROUP_ID = "groupId";
    private static final String COL_GROUP_NAME = "groupName";
    private static final String COL_ICON_LIST = "iconList";
    private static final String COL_ROLE_ID = "roleId";
    private static final String COL_USER_COUNT = "userCount";

    /**
     * Stays null when the no-argument constructor is used.
     */
    public DBUtil db;

    @Override
    public void createDao(SQLiteDatabase database) {
        DbTableUtils.createTable(database, TABLE, getColumns());
    }

    /**
     * Upgrades only when the version goes up, using the same column list as createDao.
     */
    @Override
    public void upgradeDao(SQLiteDatabase database, int oldVersion, int newVersion) {
        if (oldVersion < newVersion) {
            DBUtil.upgradeDB(database, TABLE, getColumns());
        }
    }

    /**
     * Shared by table creation and upgrade. Only groupId passes the extra fifth argument.
     */
    private ArrayList<DataColumn> getColumns() {
        ArrayList<DataColumn> columns = new ArrayList<DataColumn>(3);
        columns.add(new DataColumn(COL_GROUP_ID, DataColumn.DataType.TEXT, null, false, true));
        columns.add(new DataColumn(COL_GROUP_NAME, DataColumn.DataType.TEXT, null, false));
        columns.add(new DataColumn(COL_ICON_LIST, DataColumn.DataType.TEXT, null, false));
        columns.add(new DataColumn(COL_ROLE_ID, DataColumn.DataType.INTEGER, null, false));
        columns.add(new DataColumn(COL_USER_COUNT, DataColumn.DataType.INTEGER, null, false));
        return columns;
    }

    /**
     * Leaves db null, so only createDao and upgradeDao, which use the database they are given,
     * work on such an instance.
     */
    public MyGroupDao() {

    }

    /**
     * Picks the database by the user id current at construction, using the application context.
     */
    public MyGroupDao(Context context) {
        db = DBUtilFactory.getDBUtil(context.getApplicationContext(), XiaoZhiDatabaseFactory.class, CircleUserUtil.getUserId());
    }

    /**
     * Returns quietly for a null or empty list. An exception skips setTransactionSuccessful and is
     * only printed, so the caller is not told the batch failed.
     */
    public void saveGroups(ArrayList<Group> groupList) {
        if (groupList == null || groupList.size() == 0) {
            return;
        }

        db.beginTransaction();
        try {
            for (int i = 0; i < groupList.size(); i++) {
                ContentValues values = new ContentValues();
                values.put(COL_GROUP_ID, groupList.get(i).groupId);
                values.put(COL_GROUP_NAME, groupList.get(i).groupName);
                // Joined with ";", the same separator queryGroups splits on. The two must stay
                // equal for the icon list to come back as it went in.
                String iconList = ListUtils.join(groupList.get(i).iconList, ";");
                values.put(COL_ICON_LIST, iconList);
                values.put(COL_ROLE_ID, groupList.get(i).roleId);
                values.put(COL_USER_COUNT, groupList.get(i).userCount);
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
     * Returns null only when the query gives no cursor; otherwise rows come ordered by groupName.
     */
    public ArrayList<Group> queryGroups() {
        Cursor cursor = db.query(TABLE, null, null, null, null, null, COL_GROUP_NAME, null);
        ArrayList<Group> groupList = null;
        if (cursor != null) {
            groupList = new ArrayList<Group>();
            while (cursor.moveToNext()) {
                Group group = new Group();
                group.groupId = cursor.getString(cursor.getColumnIndex(COL_GROUP_ID));
                group.groupName = cursor.getString(cursor.getColumnIndex(COL_GROUP_NAME));
                String iconList = cursor.getString(cursor.getColumnIndex(COL_ICON_LIST));
                group.iconList = ListUtils.split(iconList, ";");
                group.roleId = cursor.getInt(cursor.getColumnIndex(COL_ROLE_ID));
                group.userCount = cursor.getInt(cursor.getColumnIndex(COL_USER_COUNT));
                // Keeps the upper-cased first character only if it is A to Z; anything else, or an
                // empty name, gives "#". Example: "book club" gives "B".
                if (group.groupName.length() > 0) {
                    String letter = group.groupName.substring(0, 1).toUpperCase();
                    if (letter.matches("[A-Z]")) {
                        group.groupLetter = letter.toUpperCase();
                    } else {
                        group.groupLetter = "#";
                    }
                } else {
                    group.groupLetter = "#";
                }
                groupList.add(group);
            }
            cursor.close();
        }

        return groupList;
    }

    /**
     * Deletes by groupId only. A missing id changes nothing.
     */
    public void deleteGroup(String groupId) {
        db.delete(TABLE, COL_GROUP_ID + " = ?", new String[]{groupId});
    }

}
