/*
 * Stores downloaded offline news in the offline_download table, one row per content id holding
 * scenario, type, read flag, the news as a blob, add time and language. getColumns defines the
 * schema, and createDao and upgradeDao both apply it. The insert, update, delete and query methods
 * all go through the DBUtil set by the Context constructor, so an instance made with the
 * no-argument constructor leaves dbUtil null and only suits the schema callbacks. Queries return
 * the raw blobs newest first, and estimateSize approximates storage from the row count alone.
 */
package com.module.news.offline;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.alnedex.core.db.DBUtil;
import com.alnedex.core.db.DBUtilFactory;
import com.alnedex.core.db.DataColumn;
import com.alnedex.core.db.DbTableUtils;
import com.alnedex.core.db.IDatabaseDao;
import com.alnedex.data.db.XiaoZhiDatabaseFactory;

import java.util.ArrayList;

public class OfflineNewsDBDao implements IDatabaseDao {

    private static final String TABLE_NAME = "offline_download";
    private static final String CONTENTID = "content_id";
    private static final String CONTENT_TYPE = "content_type";
    private static final String SCENARIO = "scenario";
    private static final String IFREAD = "ifread";
    private static final String FLOW_NEWS = "flow_news";
    private static final String ADD_TIME = "add_time";
    private static final String LANGUAGE = "language";

    /**
     * Assigned only by the Context constructor; every data method dereferences it.
     */
    public DBUtil dbUtil;

    public OfflineNewsDBDao() {
    }

    public OfflineNewsDBDao(Context context) {
        // Passing the application context means the helper keeps no reference to whatever Activity
        // or other context the caller handed in.
        this.dbUtil = DBUtilFactory.getDBUtil(context.getApplicationContext(), XiaoZhiDatabaseFactory.class);
    }

    /**
     * 离线下载表的所有字段
     */
    public ArrayList<DataColumn> getColumns() {
        // Single source of the table schema: createDao builds the table from this list and
        // upgradeDao passes the same list to DBUtil.upgradeDB, so a new column has to be added
        // here to reach both paths.
        ArrayList<DataColumn> result = new ArrayList<>();
        result.add(new DataColumn(CONTENTID, DataColumn.DataType.TEXT, null, false));
        result.add(new DataColumn(SCENARIO, DataColumn.DataType.TEXT, null, false));
        result.add(new DataColumn(CONTENT_TYPE, DataColumn.DataType.INTEGER, null, false));
        result.add(new DataColumn(IFREAD, DataColumn.DataType.INTEGER, null, false));
        result.add(new DataColumn(FLOW_NEWS, DataColumn.DataType.BLOB, null, false));
        result.add(new DataColumn(ADD_TIME, DataColumn.DataType.INTEGER, null, false));
        result.add(new DataColumn(LANGUAGE, DataColumn.DataType.TEXT, null, false));
        return result;
    }

    /**
     * 创建离线新闻下载表
     */
    @Override
    public void createDao(SQLiteDatabase db) {
        DbTableUtils.createTable(db, TABLE_NAME, getColumns());
        // The unique index on content_id makes SQLite refuse a second row with the same id, so
        // inserting an id that is already stored does not create a duplicate; what insertNews then
        // reports depends on DBUtil.insert.
        DbTableUtils.createUniqueIndex(db, CONTENTID, TABLE_NAME, new String[]{CONTENTID});
    }

    /**
     * 增加新字段
     */
    @Override
    public void upgradeDao(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The column list is re-applied only when the version rises; equal or lower versions leave
        // the table untouched.
        if (oldVersion < newVersion) {
            DBUtil.upgradeDB(db, TABLE_NAME, getColumns());
        }
    }

    /**
     * 插入离线新闻
     *
     * @param contentId 新闻ID
     * @param scenario 场景
     * @param type 新闻类型
     * @param ifRead 是否已读
     * @param flowNewsByteArray 新闻byte流
     * @param ts 下载时间
     * @param language 语言
     */
    public void insertNews(String contentId, String scenario, int type, int ifRead, byte[] flowNewsByteArray, long ts, String language) {
        ContentValues values = new ContentValues();
        values.put(CONTENTID, contentId);
        values.put(SCENARIO, scenario);
        values.put(CONTENT_TYPE, type);
        values.put(IFREAD, ifRead);
        values.put(FLOW_NEWS, flowNewsByteArray);
        values.put(ADD_TIME, ts);
        values.put(LANGUAGE, language);
        dbUtil.insert(TABLE_NAME, CONTENT_TYPE, values);
    }

    /**
     * 根据id删除离线新闻
     *
     * @param contentId 新闻ID
     */
    public void deleteByContentId(String contentId) {
        String[] where = new String[]{contentId};
        dbUtil.delete(TABLE_NAME, CONTENTID + " = ?", where);
    }

    /**
     * 根据id(批量)删除离线新闻
     */
    public void deleteByContentIds(ArrayList<String> ids) {
        // Builds one "?" per id, for example "?,?,?" for three ids, so the ids are bound as
        // arguments rather than spliced into the SQL text.
        String placeholders = TextUtils.join(",", java.util.Collections.nCopies(ids.size(), "?"));
        dbUtil.delete(TABLE_NAME, CONTENTID + " IN (" + placeholders + ")", ids.toArray(new String[0]));
    }

    /**
     * 更新已读离线新闻
     *
     * @param contentId         新闻ID
     * @param ifRead              是否已读
     * @param flowNewsByteArray 新闻byte流
     */
    public void updateNews(String contentId, int ifRead, byte[] flowNewsByteArray) {
        String[] where = new String[]{contentId};
        ContentValues values = new ContentValues();
        values.put(IFREAD, ifRead);
        values.put(FLOW_NEWS, flowNewsByteArray);
        // Only the read flag and the blob change; scenario, type, add time and language keep the
        // values given at insert.
        dbUtil.update(TABLE_NAME, values, CONTENTID + " = ?", where);
    }

    /**
     * 根据语言和场景查询下载的新闻列表
     */
    public ArrayList<byte[]> queryFlowNews(String scenario, int limit, String language) {
        String selection = LANGUAGE + " = ? ";
        String[] where = new String[]{language};
        // A null or empty scenario drops the scenario filter, so all scenarios for the language
        // are returned.
        if (scenario != null && !scenario.isEmpty()) {
            selection +=" AND " + SCENARIO + " = ? ";
            where = new String[]{language, scenario};
        }
        // Rows are ordered by add_time, newest first. A positive limit becomes the limit text "
        // 0,5" for limit 5, meaning offset 0 and five rows, while zero or a negative value means
        // no limit.
        Cursor cursor = dbUtil.query(TABLE_NAME, null, selection, where, null, null, ADD_TIME + " desc ", limit > 0 ? " 0," + limit : null);
        ArrayList<byte[]> result = new ArrayList<>();
        if (cursor != null) {

            int columnIndex = cursor.getColumnIndex(FLOW_NEWS);
            while (cursor.moveToNext()) {
                byte[] res = cursor.getBlob(columnIndex);
                // Rows whose blob is null are skipped, so the list can be shorter than the number
                // of matched rows.
                if (res != null) {
                    result.add(res);
                }
            }
            cursor.close();
        }
        return result;
    }

    /**
     * 删除指定语言下的所有数据
     *
     * @param filterLanguage language
     */
    public void deleteByLanguage(String filterLanguage){
        String[] where = new String[]{filterLanguage};
        dbUtil.delete(TABLE_NAME, LANGUAGE + " = ?", where);
    }

    /**
     * 删除所有数据
     */
    public void deleteAll() {
        // Unlike the other deletes, this one has no condition and removes every row, whatever its
        // language.
        dbUtil.execSQL("delete from offline_download");
    }

    public long countByLanguage(String language) {
        long count = 0;
        String sql = "SELECT * FROM " + TABLE_NAME + " WHERE language = ?";
        Cursor cursor = dbUtil.rawQuery(sql, new String[]{String.valueOf(language)});
        if (cursor != null) {
            // The result is the number of rows the cursor holds for that language.
            count = cursor.getCount();
            cursor.close();
        }
        return count;
    }

    /**
     * 预估数据库大小
     *
     * @return long
     */
    public long estimateSize() {
        long size = 0;
        String sql = "SELECT * FROM " + TABLE_NAME;
        Cursor cursor = dbUtil.rawQuery(sql, null);
        if (cursor != null) {
            int count = cursor.getCount();
            //每条新闻按6000预估
            size = count * 6000;
            cursor.close();
        }
        return size;
    }
}
