/*
 * Stores read-history news in the SQLite table history_news through dbUtil. Each row is keyed by
 * content_id plus the push flag, and the item itself is kept as a serialized blob in flow_news.
 * getTableColumns defines the schema that both createDao and upgradeDao use. saveOrUpdate looks
 * the key up first to choose between insert and update, and queryByLanguage returns rows newest
 * first. trimOldNews builds on queryByLanguage and delete: it applies the 60-day expiry and the
 * 500-row cap in memory, then deletes rows one by one.
 */
package com.module.news.history;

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
import com.module.news.history.model.DBNews;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class HistoryNewsDao implements IDatabaseDao {
	/**
	 * Set only by the Context constructor. The no-arg constructor leaves it null, so such an
	 * instance can only use the methods that receive a SQLiteDatabase.
	 */
	public DBUtil dbUtil;
	
	public HistoryNewsDao() {
	}
	
	public HistoryNewsDao(Context context) {
        this.dbUtil = DBUtilFactory.getDBUtil(context.getApplicationContext(), XiaoZhiDatabaseFactory.class);
	}
	
	/**
	 * This one schema list is shared by createDao and upgradeDao, so a column added here reaches
	 * both fresh installs and upgrades. from_push stores the boolean as 1 or 0, matching the
	 * "1"/"0" strings every query binds.
	 */
	public ArrayList<DataColumn> getTableColumns() {
		ArrayList<DataColumn> columns = new ArrayList<DataColumn>();
		columns.add(new DataColumn("content_id", DataColumn.DataType.TEXT, null, false));
		columns.add(new DataColumn("scenario", DataColumn.DataType.TEXT, null, false));
		columns.add(new DataColumn("content_type", DataColumn.DataType.INTEGER, null, false));
		columns.add(new DataColumn("ifread", DataColumn.DataType.INTEGER, null, false));
		columns.add(new DataColumn("flow_news", DataColumn.DataType.BLOB, null, false));
		columns.add(new DataColumn("add_time", DataColumn.DataType.INTEGER, null, false));
	    columns.add(new DataColumn("language", DataColumn.DataType.TEXT, null, false));
        columns.add(new DataColumn("from_push", DataColumn.DataType.INTEGER, null, false));
		return columns;
	}

    /**
     * 创建数据库
     */
    @Override
    public void createDao(SQLiteDatabase db) {
        DbTableUtils.createTable(db, "history_news", getTableColumns());
        DbTableUtils.createUniqueIndex(db, "add_time", "history_news", new String[]{"add_time"});
    }

    /**
     * 升级数据库
     *
     * @param db
     */
    @Override
    public void upgradeDao(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Runs only when the version goes up; on a downgrade or the same version the table is left
        // untouched.
        if (oldVersion < newVersion) {
            DBUtil.upgradeDB(db, "history_news", getTableColumns());
        }
    }

    /**
     * 在可能重复的情况下更新或插入，根据contentId去重
     *
     * @param contentId
     * @param scenario
     * @param contentType
     * @param ifread
     * @param content
     * @param timestamp
     * @param fromPush
     */
    public void saveOrUpdate(String contentId, String scenario, int contentType, int ifread, byte[] content,
                             long timestamp, String language, boolean fromPush) {
        // The key is content_id together with from_push, so one item can have both a local row and
        // a push row.
        String where = "content_id = ?  AND from_push = ? ";
        String[] selectionArgs ={
                contentId,
                fromPush ? Integer.toString(1) : Integer.toString(0)
        };
        Cursor cursor = dbUtil.query("history_news", null, where, selectionArgs, null, null, null, null);
        if (cursor != null) {
            // An existing row only gets a new add_time and flow_news; scenario, content_type,
            // ifread and language keep their first stored values. If the query returns a null
            // cursor, nothing is saved.
            if (cursor.getCount() > 0) {
                this.update(contentId, content, timestamp, fromPush);
            } else {
                this.insert(contentId, scenario, contentType, ifread, content, timestamp, language, fromPush);
            }
            cursor.close();
        }
    }

	public void insert(String contentId, String scenario, int contentType, int ifread, byte[] content, long timestamp, String language, boolean fromPush){
		ContentValues values = new ContentValues();
		values.put("content_id", contentId);
		values.put("scenario", scenario);
        values.put("content_type", contentType);
        values.put("ifread", ifread);
		values.put("flow_news", content);
		values.put("add_time", timestamp);
		values.put("language", language);
        values.put("from_push", fromPush ? 1 : 0);
		dbUtil.insert("history_news", "content_type", values);
	}
	
	/**
	 * Removes the rows for this content_id with the given push flag; the row with the other flag
	 * stays.
	 */
	public void delete(String contentId, boolean fromPush){
		String whereClause = "content_id = ?  AND from_push = ? ";
        String[] selectionArgs = new String[2];
        selectionArgs[0] = contentId;
        selectionArgs[1] = fromPush ? "1" : "0";
        dbUtil.delete("history_news", whereClause, selectionArgs);
	}

	
	/**
	 * A fresh add_time moves the row to the top of queryByLanguage's newest-first order.
	 */
	public void update(String contentId, byte[] content, long timestamp, boolean fromPush){
        String whereClause = "content_id = ?  AND from_push = ? ";
        String[] selectArgs = new String[2];
        selectArgs[0] = contentId;
        selectArgs[1] = fromPush ? "1" : "0";
		ContentValues values = new ContentValues();
		values.put("add_time", timestamp);
		values.put("flow_news", content);
		dbUtil.update("history_news", values, whereClause, selectArgs);
	}

    /**
     * 仅更新flow_news字段
     *
     * @param contentId
     * @param content
     */
    public void updateFlowNews(String contentId, byte[] content){
        // Matches on content_id alone, so both the local and the push row of an item get the new
        // blob.
        String whereClause = "content_id = ? ";
        String[] selectArgs = new String[1];
        selectArgs[0] = contentId;
        ContentValues values = new ContentValues();
        values.put("flow_news", content);
        dbUtil.update("history_news", values, whereClause, selectArgs);
    }
	
	/**
	 * 按语言返回历史库的新闻列表
	 *
	 * @return 按添加时间倒序的新闻列表
	 */
	public ArrayList<DBNews> queryByLanguage(String language, boolean fromPush) {
		String whereClause = "language = ?  AND from_push = ? ";
        String[] selectArgs ={
                language,
                fromPush ? "1" : "0"
        };
        // Sorted newest first by add_time, so removeExpired finds the oldest rows at the end of
        // the list.
        Cursor cursor = dbUtil.query("history_news", null, whereClause, selectArgs, null, null, "add_time DESC ", null);
        ArrayList<DBNews> results = new ArrayList<DBNews>();
        if (cursor != null) {
            // Column values go into DBNews fields as they stand: scenario to newsId, content_id to
            // title, language to url and from_push to position. Callers therefore read the content
            // id from title.
            int columnContent = cursor.getColumnIndex("flow_news");
            int columnId = cursor.getColumnIndex("scenario");
            int columnTitle = cursor.getColumnIndex("content_id");
            int columnType = cursor.getColumnIndex("content_type");
            int columnStatus = cursor.getColumnIndex("ifread");
            int columnUrl = cursor.getColumnIndex("language");
            int columnDate = cursor.getColumnIndex("add_time");
            int columnPosition = cursor.getColumnIndex("from_push");
            while (cursor.moveToNext()) {
                DBNews item = new DBNews();
                item.content = cursor.getBlob(columnContent);
                item.newsId = cursor.getString(columnId);
                item.title = cursor.getString(columnTitle);
                item.type = cursor.getInt(columnType);
                item.status = cursor.getInt(columnStatus);
                item.timestamp = cursor.getLong(columnDate);
                item.url = cursor.getString(columnUrl);
                item.position = cursor.getInt(columnPosition);

                // Rows whose flow_news is null are dropped, so they are neither returned nor
                // counted by removeExpired.
                if (item.content != null) {
                    results.add(item);
                }
            }
            cursor.close();
        }
        return results;
    }

    /**
     * Clears one language's history for one push flag; other languages and the other flag are
     * kept.
     */
    public void deleteByLanguage(String language, boolean fromPush) {
        String whereClause = "language = ? " + "AND from_push = ? ";
        String[] selectArgs ={
                language,
                fromPush ? "1" : "0"
        };
        dbUtil.delete("history_news", whereClause, selectArgs);
    }

    /**
     * 删除历史闪读库过期数据，60天前的删除，500条限制
     *
     * @param language
     */
    public void trimOldNews(String language) {
        // 本地
        removeExpired(language, false);
        // 推送
        removeExpired(language, true);
    }

    private void removeExpired(String language, boolean fromPush) {
        Date date = new Date();
        Calendar cd = Calendar.getInstance();
        cd.setTime(date);
        final int days = 60;
        // Calendar is lenient by default, so a negative day rolls back through earlier months. For
        // example, on March 15 of a non-leap year, day 15 - 60 = -45 resolves to January 14 at the
        // same time of day, 60 days back.
        cd.set(Calendar.DAY_OF_MONTH, cd.get(Calendar.DAY_OF_MONTH) - days);
        long expired = cd.getTimeInMillis();
        ArrayList<DBNews> dbNewsList = queryByLanguage(language, fromPush);
        // 刪除超过60天的（1440小时）
        ArrayList<DBNews> deleteNewsList = new ArrayList<DBNews>();
        for (DBNews dbNews : dbNewsList) {
            // The comparison is strictly older than the cutoff, so a row stamped exactly at the
            // cutoff is kept.
            if (dbNews.timestamp < expired) {
                deleteNewsList.add(dbNews);
            }
        }
        // What remains is still newest first, because removeAll keeps the order of the kept items.
        dbNewsList.removeAll(deleteNewsList);
        // 还是500条以上
        if (dbNewsList.size() > 500) {
            // Indexes 500 and above hold the oldest surplus rows. With 520 left, i runs from 519
            // down to 500 and 20 rows join the delete list.
            for (int i = dbNewsList.size() - 1; i > 499; i--) {
                deleteNewsList.add(dbNewsList.get(i));
            }
        }
        for (DBNews dbNews : deleteNewsList) {
            // title holds content_id, so each call removes that item's row for this push flag.
            delete(dbNews.title, fromPush);
        }
    }

}
