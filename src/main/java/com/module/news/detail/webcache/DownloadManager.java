/*
 * Holds a Downloader and a DownloadListener and defines a thread that runs the download, passing
 * an interrupt or an I/O failure to the listener if one is set.
 */
package com.module.news.detail.webcache;

import java.io.IOException;

public class DownloadManager {
	
	//下载线程
	private class DownloadThread extends Thread{		

		DownloadManager manager;
		
		@Override
		public void run(){
			try{
				manager.downloader.download();
			}catch(InterruptedException e){
				if(null != manager.listener){
					manager.listener.onError(e);
				}
			}catch(IOException e) {
				if(null != manager.listener){
					manager.listener.onError(e);
				}
			}
			
		}
	}
	
	private Downloader downloader;
	private DownloadListener listener;

}
