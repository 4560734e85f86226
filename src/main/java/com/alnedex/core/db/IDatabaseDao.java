package com.alnedex.core.db;

import android.database.sqlite.SQLiteDatabase;

/**
 * A DAO that owns tables in a database; BasicSQLiteHelper creates it through its no-argument
 * constructor when the database is created or upgraded.
 */
public interface IDatabaseDao {

    void createDao(SQLiteDatabase db);

    void upgradeDao(SQLiteDatabase db, int oldVersion, int newVersion);
}
