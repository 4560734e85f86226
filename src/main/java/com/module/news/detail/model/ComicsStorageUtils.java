/*
 * Deletes and measures the app-private comicsfavorite folder and logs each result.
 */
package com.module.news.detail.model;

import com.alnedex.core.log.CommonLog;
import com.alnedex.core.log.LogFactory;
import com.alnedex.core.utils.FileUtil;
import com.module.base.application.BaseMainApplication;

public class ComicsStorageUtils
{
	/**
	 * Resolved once when the class loads, so the application instance must already exist before
	 * any method here is first used.
	 */
	private static final String favoriteDir = BaseMainApplication.getInstance().getFilesDir()+"/comicsfavorite/";

	private static CommonLog log = LogFactory.createLog();
	//删除所有文件
	public static boolean deleteAllFiles()
	{
		boolean isSuc = FileUtil.deleteWithPath(favoriteDir);

		log.d("Delete all files " + (isSuc?"success":"fail"));
		return isSuc;
	}

	//获取此文件夹下存储内容的大小
	public static long getFolderSize()
	{
		long size = FileUtil.getFileSizeWithPath(favoriteDir);
		log.d("comics folder size = " + String.valueOf(size));
		return size;
	}
}
