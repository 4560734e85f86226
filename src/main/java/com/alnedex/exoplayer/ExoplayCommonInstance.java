/*
 * Builds plain HTTP-capable data source factories from the application context, without caching.
 * The context is stored by the first getInstance call before the holder class is touched, so the
 * lazily created instance builds its user agent from that context.
 */
package com.alnedex.exoplayer;

import android.content.Context;

import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.upstream.TransferListener;
import com.google.android.exoplayer2.util.Util;
import com.alnedex.core.config.AppConfig;

public class ExoplayCommonInstance {
	
	protected String userAgent;
	private static Context appContext;

	private ExoplayCommonInstance(){
		userAgent = Util.getUserAgent(appContext, AppConfig.APP_NAME);
	}

	/**
	 * Only the first non-null context is kept, as its application context; reading the holder
	 * field afterwards creates the instance once, after the context is set.
	 */
	public static final ExoplayCommonInstance getInstance(Context context) {
		if (appContext == null) {
			appContext = context.getApplicationContext();
		}
		return ExoplayCommonInstanceHelp.instance;
	}

	private static class ExoplayCommonInstanceHelp {

		private static ExoplayCommonInstance instance = new ExoplayCommonInstance();

	}

    public DataSource.Factory createDataSourceFactory(TransferListener listener) {
        return new DefaultDataSourceFactory(appContext, listener,
                    createHttpDataSourceFactory(listener));

    }

    public HttpDataSource.Factory createHttpDataSourceFactory(TransferListener listener) {
        return new DefaultHttpDataSourceFactory(userAgent, listener);
    }

    public boolean isExtensionsEnabled() {
        // Compares two different string literals, so it returns false.
        return "gpNoticias".equals("withExtensions");
    }
}
