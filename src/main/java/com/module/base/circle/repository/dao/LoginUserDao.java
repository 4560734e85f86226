/*
 * Per-user database access object. It obtains a `DBUtil` for the application context keyed by
 * `imUser`, supplies the create and upgrade hooks that build the circle message-id table, and
 * delegates reads and writes to `LoginUserCircleDao` using that `DBUtil`.
 */
package com.module.base.circle.repository.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.alnedex.core.db.DBUtil;
import com.alnedex.core.db.DBUtilFactory;
import com.alnedex.core.db.IDatabaseDao;
import com.alnedex.core.log.CommonLog;
import com.alnedex.core.log.LogFactory;
import com.alnedex.data.db.XiaoZhiDatabaseFactory;

/**
 * 存储数据的DAO类
 */

public class LoginUserDao implements IDatabaseDao {

	/**
	 * Null after the no-argument constructor or after `release`; the query and save methods pass
	 * it through without checking.
	 */
	private DBUtil dbUtil;
	private CommonLog log = LogFactory.createLog();

	public LoginUserDao() {
	}

	public LoginUserDao(Context context, String imUser) {
		// Uses the application context, so the helper's lifetime is not tied to the caller's
		// Activity or other short-lived context.
		dbUtil = DBUtilFactory.getDBUtil(context.getApplicationContext(),
				XiaoZhiDatabaseFactory.class, imUser);
	}

	/**
	 * Releases the helper and nulls the field, so a second call does nothing.
	 */
	public void release() {
		if (dbUtil != null) {
			dbUtil.release();
			dbUtil = null;
		}
	}

	@Override
	public void createDao(SQLiteDatabase db) {
		log.d("createDao");
		LoginUserCircleDao.createTable(db);
	}

	@Override
	public void upgradeDao(SQLiteDatabase db, int oldVersion, int newVersion) {
		log.d("upgradeDao oldVer: " + oldVersion + " newVersion: " + newVersion);
		// Any version increase rebuilds this table from the current column list; the literal name
		// matches `MessageLatestId.TABLE_NAME`.
		if(oldVersion < newVersion) {
			DBUtil.upgradeDB(db, "cir_message_latest_id", LoginUserCircleDao.buildColumns());
		}
	}

	/**
	 * 获取圈的最新消息id
	 *
	 * @param circleId 圈id ，不能为空
	 * @return 圈的最新的消息id
	 */
	public String getLatestMessageId(String circleId) {
		return LoginUserCircleDao.queryLatestMessageId(dbUtil, circleId);
	}

	/**
	 * 存储圈的最新的消息id
	 *
	 * @param circleId 圈id ，不能为空
	 * @param imsgId 圈的最新的消息id，不能为空
	 * @return true 表示存储成功， false表示存储失败
	 */
	public boolean saveLatestMessageId(String circleId, String imsgId) {
		return LoginUserCircleDao.saveLatestMessageId(dbUtil, circleId, imsgId);
	}

}
