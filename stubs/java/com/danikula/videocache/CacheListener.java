// Stand-in for com.danikula.videocache.CacheListener (AndroidVideoCache, not served): cache progress callback.
package com.danikula.videocache;

import java.io.File;

public interface CacheListener {

    /**
     * Called on the main thread while a url is being cached and once more with 100 when its file
     * is complete.
     */
    void onCacheAvailable(File cacheFile, String url, int percentsAvailable);
}
