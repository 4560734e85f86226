/*
 * Singleton that owns a webcache directory under the app's files directory. Creating the instance
 * makes the directory if it is missing; otherwise it starts a background thread that deletes files
 * last modified three days (259200000 ms) or more ago, logging each file and any failure.
 */
package com.module.news.detail.webcache;

import android.content.Context;

import com.alnedex.core.log.LogFactory;

import java.io.File;

/**
 * Title: 网络缓存管理
 */
public class WebCacheManager {
	
	private Context context;
	
	private static WebCacheManager instance = null;
	
	private WebCacheManager(){}
	
	private WebCacheManager(Context context) {
		this.context = context;
		
		clearExpiredFiles();
	}
	
	/**
	 * 单例模式
	 */
	public static WebCacheManager getInstance(Context context) {
		// Double-checked creation: the context from the first call is the one kept, and contexts
		// passed in later calls are ignored.
		if (instance == null){
			synchronized(WebCacheManager.class) {
				if (instance == null){
					instance = new WebCacheManager(context);
				}
			}
		} 
 
		return instance;
	}
	
	//清除过期文件（超过三天）
	private void clearExpiredFiles(){
		final File cacheDir = new File(getCacheDirPath());
		if(cacheDir.exists()){
			Thread thread = new Thread(new Runnable() {
				//清除过期文件
				@Override
				public void run() {
					try{
						File[] files = new File(getCacheDirPath()).listFiles();
						for(File f : files){
							LogFactory.createLog().i(String.format("File Name : %s \t File lastModified : %s \t Current Time : %s",f.getName() , f.lastModified(), System.currentTimeMillis()));
							// Because of Math.abs, files whose timestamp lies three days or more
							// in the future are deleted too.
							if(Math.abs(System.currentTimeMillis() - f.lastModified()) >= 259200000L){
								f.delete();
							}
						}
					}catch (Exception e) {
						LogFactory.createLog().e(e.toString());
					}
				}
			});
			thread.start();
		}else{
			cacheDir.mkdirs();
		}
	}
	
	private String getCacheDirPath(){
		return context.getFilesDir().getAbsolutePath() + File.separator + "webcache";
	}
}
