package com.alnedex.exoplayer.cache;

import android.content.Context;

import com.danikula.videocache.HttpProxyCacheServer;

/**
 * Process-wide holder of the video cache server. The server is created on first use and dropped
 * by release, so the next use builds a fresh one.
 */
public class VideoCacheMgr {

    private static Context appContext;
    private HttpProxyCacheServer proxyServer;

    private VideoCacheMgr() {
    }

    private static class VideoCacheMgrHelp {
        private static VideoCacheMgr instance = new VideoCacheMgr();
    }

    public static VideoCacheMgr getInstance() {
        return VideoCacheMgrHelp.instance;
    }

    /**
     * The first context passed wins; only its application context is kept.
     */
    public static VideoCacheMgr getInstance(Context context) {
        if (appContext == null) {
            appContext = context.getApplicationContext();
        }
        return VideoCacheMgrHelp.instance;
    }

    public static HttpProxyCacheServer getProxyServer(Context context) {
        return getInstance(context).getServer();
    }

    public String getProxyUrl(String url) {
        return getServer().getProxyUrl(url);
    }

    public synchronized void release() {
        if (proxyServer != null) {
            proxyServer.shutdown();
            proxyServer = null;
        }
    }

    private synchronized HttpProxyCacheServer getServer() {
        if (proxyServer == null) {
            proxyServer = new HttpProxyCacheServer(appContext);
        }
        return proxyServer;
    }
}
