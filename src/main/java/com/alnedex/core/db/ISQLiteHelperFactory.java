package com.alnedex.core.db;

import android.content.Context;

/**
 * Builds the SQLiteHelper for DBUtilFactory; implementations need a no-argument constructor.
 */
public interface ISQLiteHelperFactory {

    BasicSQLiteHelper createSQLiteHelper(Context context, Object... identities);
}
