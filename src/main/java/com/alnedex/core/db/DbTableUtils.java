package com.alnedex.core.db;

import android.database.sqlite.SQLiteDatabase;

import java.util.List;

/**
 * Builds tables and indexes from DataColumn lists.
 */
public class DbTableUtils {

    /**
     * Creates the table if it does not exist, with an "_id" autoincrement key before the given
     * columns.
     */
    public static void createTable(SQLiteDatabase db, String tableName, List<DataColumn> columns) {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ");
        sql.append(tableName).append(" (_id INTEGER PRIMARY KEY AUTOINCREMENT");
        for (DataColumn column : columns) {
            sql.append(", ").append(column.toSql(true));
        }
        sql.append(')');
        db.execSQL(sql.toString());
    }

    /**
     * Creates a unique index named indexName on the table's columns, if it does not exist.
     */
    public static void createUniqueIndex(SQLiteDatabase db, String indexName, String tableName, String[] columns) {
        StringBuilder sql = new StringBuilder("CREATE UNIQUE INDEX IF NOT EXISTS ");
        sql.append(indexName).append(" ON ").append(tableName).append(" (");
        for (int i = 0; i < columns.length; i++) {
            if (i > 0) {
                sql.append(", ");
            }
            sql.append(columns[i]);
        }
        sql.append(')');
        db.execSQL(sql.toString());
    }
}
