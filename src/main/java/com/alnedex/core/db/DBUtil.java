package com.alnedex.core.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.alnedex.core.log.CommonLog;
import com.alnedex.core.log.LogFactory;

import java.util.HashSet;
import java.util.List;

/**
 * Access to one database through its SQLiteHelper; the database is opened on first use and
 * reopened after release().
 */
public class DBUtil {
    private static final CommonLog log = LogFactory.createLog();

    private final BasicSQLiteHelper mHelper;
    private final Context mContext;

    public DBUtil(BasicSQLiteHelper helper, Context context) {
        this.mHelper = helper;
        this.mContext = context;
    }

    private SQLiteDatabase getDatabase() {
        return mHelper.getWritableDatabase();
    }

    public Cursor query(String table, String[] columns, String selection, String[] selectionArgs,
                        String groupBy, String having, String orderBy, String limit) {
        try {
            return getDatabase().query(table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
        } catch (Exception e) {
            log.e(e);
            return null;
        }
    }

    public Cursor rawQuery(String sql, String[] selectionArgs) {
        try {
            return getDatabase().rawQuery(sql, selectionArgs);
        } catch (Exception e) {
            log.e(e);
            return null;
        }
    }

    /**
     * @return the new row id, or -1 on failure (e.g. a key that is already stored)
     */
    public long insert(String table, String nullColumnHack, ContentValues values) {
        try {
            return getDatabase().insert(table, nullColumnHack, values);
        } catch (Exception e) {
            log.e(e);
            return -1;
        }
    }

    /**
     * Inserts the row, replacing a stored row with the same key.
     */
    public long replace(String table, String nullColumnHack, ContentValues values) {
        try {
            return getDatabase().replace(table, nullColumnHack, values);
        } catch (Exception e) {
            log.e(e);
            return -1;
        }
    }

    /**
     * @return the number of rows changed, or -1 on failure
     */
    public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        try {
            return getDatabase().update(table, values, whereClause, whereArgs);
        } catch (Exception e) {
            log.e(e);
            return -1;
        }
    }

    /**
     * @return the number of rows deleted, or -1 on failure
     */
    public int delete(String table, String whereClause, String[] whereArgs) {
        try {
            return getDatabase().delete(table, whereClause, whereArgs);
        } catch (Exception e) {
            log.e(e);
            return -1;
        }
    }

    public void execSQL(String sql) {
        try {
            getDatabase().execSQL(sql);
        } catch (Exception e) {
            log.e(e);
        }
    }

    public void beginTransaction() {
        getDatabase().beginTransaction();
    }

    public void setTransactionSuccessful() {
        getDatabase().setTransactionSuccessful();
    }

    public void endTransaction() {
        getDatabase().endTransaction();
    }

    /**
     * Closes the database; the next call opens it again.
     */
    public void release() {
        mHelper.close();
    }

    /**
     * Value of the column in the cursor's current row, moving to the first row if the cursor has
     * not been moved yet; null when there is no row.
     */
    public static String getString(Cursor cursor, String columnName) {
        if (cursor.getPosition() < 0 && !cursor.moveToFirst()) {
            return null;
        }
        if (cursor.isAfterLast()) {
            return null;
        }
        return cursor.getString(cursor.getColumnIndexOrThrow(columnName));
    }

    /**
     * Brings the table to the given columns: creates it when it is missing, otherwise adds the
     * columns it lacks (stored rows are kept).
     */
    public static void upgradeDB(SQLiteDatabase db, String tableName, List<DataColumn> columns) {
        HashSet<String> existing = new HashSet<String>();
        Cursor cursor = db.rawQuery("PRAGMA table_info(" + tableName + ")", null);
        try {
            int nameIndex = cursor.getColumnIndex("name");
            while (cursor.moveToNext()) {
                existing.add(cursor.getString(nameIndex));
            }
        } finally {
            cursor.close();
        }
        if (existing.isEmpty()) {
            DbTableUtils.createTable(db, tableName, columns);
            return;
        }
        for (DataColumn column : columns) {
            if (!existing.contains(column.name)) {
                log.i("upgradeDB add column " + column.name + " to " + tableName);
                db.execSQL("ALTER TABLE " + tableName + " ADD COLUMN " + column.toSql(false));
            }
        }
    }
}
