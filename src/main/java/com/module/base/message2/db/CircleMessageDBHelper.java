/*
 * Creates the local SQLite database "db_circle" at version 1 with the two push-message tables that
 * CircleMessageSource reads and writes.
 */
package com.module.base.message2.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class CircleMessageDBHelper extends SQLiteOpenHelper
{

    public CircleMessageDBHelper(Context context)
    {
        super(context, "db_circle", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase)
    {
        // Both tables share the same columns apart from the key column, circle_id or post_id, and
        // the post table's extra commContent; _id autoincrements, so inserted rows get increasing
        // ids.
        sqLiteDatabase.execSQL("CREATE TABLE tb_circle_push (_id INTEGER PRIMARY KEY AUTOINCREMENT, circle_id TEXT, " +
                "createtime TEXT, cmd_code INTEGER, userName TEXT, userIcon TEXT, isApp INTEGER, isSystem INTEGER, " +
                "cpack TEXT, upack TEXT, read_status TEXT )");

        sqLiteDatabase.execSQL("CREATE TABLE tb_cirpost_push (_id INTEGER PRIMARY KEY AUTOINCREMENT, post_id TEXT, " +
                "createtime TEXT, cmd_code INTEGER, userName TEXT, userIcon TEXT, commContent TEXT, isApp INTEGER, isSystem INTEGER, " +
                "cpack TEXT, upack TEXT, read_status TEXT )");
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion)
    {

    }
}
