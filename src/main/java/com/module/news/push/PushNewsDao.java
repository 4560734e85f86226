package com.module.news.push;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.alnedex.core.db.DBUtil;
import com.alnedex.core.db.DBUtilFactory;
import com.alnedex.core.db.DataColumn;
import com.alnedex.core.db.DbTableUtils;
import com.alnedex.core.db.IDatabaseDao;
import com.alnedex.data.db.XiaoZhiDatabaseFactory;

import java.util.ArrayList;

/**
 * The "push_news" table: the content ids of the news pushes that arrived, with their arrival
 * time. Rows older than EXPIRE_TIME are cleared when the message page opens.
 */
public class PushNewsDao implements IDatabaseDao {

    private static final String TABLE = "push_news";
    private static final long EXPIRE_TIME = 7L * 24 * 60 * 60 * 1000;

    public DBUtil dbUtil;

    public PushNewsDao() {
    }

    public PushNewsDao(Context context) {
        this.dbUtil = DBUtilFactory.getDBUtil(context.getApplicationContext(), XiaoZhiDatabaseFactory.class);
    }

    public ArrayList<DataColumn> getTableColumns() {
        ArrayList<DataColumn> columns = new ArrayList<DataColumn>();
        columns.add(new DataColumn("content_id", DataColumn.DataType.TEXT, null, false));
        columns.add(new DataColumn("receive_time", DataColumn.DataType.INTEGER, null, false));
        return columns;
    }

    @Override
    public void createDao(SQLiteDatabase db) {
        DbTableUtils.createTable(db, TABLE, getTableColumns());
        DbTableUtils.createUniqueIndex(db, "push_content_id", TABLE, new String[]{"content_id"});
    }

    @Override
    public void upgradeDao(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion < newVersion) {
            DBUtil.upgradeDB(db, TABLE, getTableColumns());
        }
    }

    /**
     * Records an arrived push; a content id that is already stored gets the new time.
     */
    public void save(String contentId, long receiveTime) {
        ContentValues values = new ContentValues();
        values.put("content_id", contentId);
        values.put("receive_time", receiveTime);
        dbUtil.replace(TABLE, "content_id", values);
    }

    public void clearExpired() {
        String[] args = {String.valueOf(System.currentTimeMillis() - EXPIRE_TIME)};
        dbUtil.delete(TABLE, "receive_time < ?", args);
    }

    public void clearAll() {
        dbUtil.delete(TABLE, null, null);
    }
}
