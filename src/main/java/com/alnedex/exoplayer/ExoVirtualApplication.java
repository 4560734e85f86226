/*
 * Holds one process-wide context, user agent, disk cache and download manager for the player code.
 * init must run before any other call, because the factories, the cache directory and the download
 * manager read the stored context and user agent. Every data source it creates reads through a
 * SimpleCache that never evicts, and the download manager shares that same cache. The cache,
 * download manager and tracker are created lazily on first use.
 */
package com.alnedex.exoplayer;

import android.content.Context;

import com.google.android.exoplayer2.database.ExoDatabaseProvider;
import com.google.android.exoplayer2.offline.DownloadManager;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.FileDataSourceFactory;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.upstream.TransferListener;
import com.google.android.exoplayer2.upstream.cache.Cache;
import com.google.android.exoplayer2.upstream.cache.CacheDataSource;
import com.google.android.exoplayer2.upstream.cache.CacheDataSourceFactory;
import com.google.android.exoplayer2.upstream.cache.NoOpCacheEvictor;
import com.google.android.exoplayer2.upstream.cache.SimpleCache;
import com.google.android.exoplayer2.util.Util;
import com.alnedex.exoplayer.view.DownloadTracker;

import java.io.File;

public class ExoVirtualApplication {

    private static ExoVirtualApplication instance;
    private Context context;

    private ExoVirtualApplication(){}
    /**
     * Creates the instance under a class lock the first time it is asked for; later calls return
     * the same object.
     */
    public static ExoVirtualApplication getInstance(){
        if(instance==null){
            synchronized (ExoVirtualApplication.class){
                if(instance==null){
                    instance = new ExoVirtualApplication();
                }
            }
        }
        return instance;
    }

    /**
     * Stores the context and builds the user agent used by every HTTP source created afterwards.
     */
    public void init(Context context){
        this.context = context;
        userAgent = Util.getUserAgent(context, "ExoPlayerDemo");
    }

    public Context getContext(){return context;}

    /**
     * Wraps the default source, which sends network addresses to the HTTP factory, in a cache
     * layer, so played media is read from and written to the shared cache.
     */
    public DataSource.Factory createDataSourceFactory(TransferListener listener) {
            return createCacheDataSourceFactory(new DefaultDataSourceFactory(context, listener,
                        createHttpDataSourceFactory(listener)),getCache());
    }

    public HttpDataSource.Factory createHttpDataSourceFactory(TransferListener listener) {
        return new DefaultHttpDataSourceFactory(userAgent, listener);
    }

    public boolean isExtensionsEnabled() {
        // Compares two different string literals, so it returns false.
        return "withExtensions".equals("gpNoticias");
    }

    protected String userAgent;

    private DownloadTracker downloadTracker;
    private DownloadManager downloadManager;
    private File downloadDirectory;
    private Cache cache;

    /**
     * Creates the download manager on first call, so the tracker is never returned before it is
     * registered.
     */
    public DownloadTracker getDownloadTracker() {
        initDownloadManager();
        return downloadTracker;
    }

    private static CacheDataSourceFactory createCacheDataSourceFactory(
            DefaultDataSourceFactory dataSourceFactory, Cache cache) {
        // Cache reads use file sources, and FLAG_IGNORE_CACHE_ON_ERROR makes reads skip the cache
        // after a cache error and go to the upstream source.
        return new CacheDataSourceFactory(
                cache, dataSourceFactory, new FileDataSourceFactory(), null, CacheDataSource.FLAG_IGNORE_CACHE_ON_ERROR, null);
    }

    /**
     * Synchronized so concurrent callers create exactly one manager and tracker. The tracker is
     * registered with the manager and reads the downloads the manager keeps in its index.
     */
    private synchronized void initDownloadManager() {
        if (downloadManager == null) {
            // Allows at most two parallel downloads and at least five retries, and registers the
            // tracker as a listener so it sees download changes.
            downloadManager = new DownloadManager(
                    context, new ExoDatabaseProvider(context), getCache(), createHttpDataSourceFactory(null));
            downloadManager.setMaxParallelDownloads(2);
            downloadManager.setMinRetryCount(5);
            downloadTracker = new DownloadTracker(context, createDataSourceFactory(null), downloadManager);
            downloadManager.addListener(downloadTracker);
        }
    }

    private synchronized Cache getCache() {
        // The cache lives in a "downloads" folder under the download directory and never evicts,
        // so it grows until its files are removed.
        if (cache == null) {
            File cacheDirectory = new File(getDownloadDirectory(), "downloads");
            cache = new SimpleCache(cacheDirectory, new NoOpCacheEvictor());
        }
        return cache;
    }

    private File getDownloadDirectory() {
        // Prefers app-specific external storage and falls back to internal files when external
        // storage is unavailable.
        if (downloadDirectory == null) {
            downloadDirectory = context.getExternalFilesDir(null);
            if (downloadDirectory == null) {
                downloadDirectory = context.getFilesDir();
            }
        }
        return downloadDirectory;
    }
}
