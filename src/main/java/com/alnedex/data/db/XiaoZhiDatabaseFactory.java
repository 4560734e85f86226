/*
 * Picks and builds a SQLite helper from the caller's identities. String arguments are joined in
 * order and other types are skipped, so ("42", 7, "a") gives "42a". An empty or absent identity
 * yields the shared helper; otherwise a per-user helper opens user_42a.db. Each new helper gets
 * every DAO class in its class's static set at call time.
 */
package com.alnedex.data.db;

import android.content.Context;
import android.text.TextUtils;

import com.alnedex.core.db.BasicSQLiteHelper;
import com.alnedex.core.db.ISQLiteHelperFactory;

public class XiaoZhiDatabaseFactory implements ISQLiteHelperFactory {
    @Override
    public BasicSQLiteHelper createSQLiteHelper(Context context, Object... identities) {
        String identity = "";
        if (identities != null) {
            for (Object object : identities) {
                if (object instanceof String) {
                    identity += (String) object;
                }
            }
        }
        BasicSQLiteHelper basicSQLiteHelper;
        if (TextUtils.isEmpty(identity)) {
            basicSQLiteHelper = new XiaoZhiDataSQLiteHelper(context);
            for (Class daoClass : XiaoZhiDataSQLiteHelper.getDaoClasses()) {
                basicSQLiteHelper.registerDao(daoClass);
            }
        } else {
            basicSQLiteHelper = new XiaoZhiUserDataSQLiteHelper(context, identity);
            for (Class daoClass : XiaoZhiUserDataSQLiteHelper.getDaoClasses()) {
                basicSQLiteHelper.registerDao(daoClass);
            }
        }
        return basicSQLiteHelper;
    }
}
