/*
 * Downloads from the inherited url over HttpURLConnection. connect opens the connection only once
 * and logs its content length; download and openStream both call it first, so later calls reuse
 * the same connection.
 */
package com.module.news.detail.webcache;

import com.alnedex.core.log.CommonLog;
import com.alnedex.core.log.LogFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

public class HttpDownloader extends Downloader{	
	private int contentLength;
	protected HttpURLConnection connection;
	
	@Override
	public void download() throws IOException, InterruptedException {
		connect();
		transfer();
	}		
	
	protected void connect() throws IOException{
		if(null != connection) return;
		connection = (HttpURLConnection) url.openConnection();
		contentLength = connection.getContentLength();
		CommonLog log = LogFactory.createLog();
		log.i("FileLength : " + contentLength);
	}

	@Override
	public InputStream openStream() throws IOException {
		connect();
        CommonLog log = LogFactory.createLog();
        log.i("totalDownloadSize : " + this.getContentLength());
        return connection.getInputStream();
	}

	@Override
	public int getContentLength() {
		// Reads the length from the connection on each call, so connect must already have run;
		// HttpURLConnection gives -1 when the server sends no length.
		return connection.getContentLength();				
	}
}
