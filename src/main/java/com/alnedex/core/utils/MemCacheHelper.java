package com.alnedex.core.utils;

import java.util.HashMap;

/**
 * Process-wide map for handing objects between screens; take removes what it returns.
 */
public class MemCacheHelper {
    private static final MemCacheHelper sInstance = new MemCacheHelper();

    private final HashMap<String, Object> mCache = new HashMap<String, Object>();

    public static MemCacheHelper getInstance() {
        return sInstance;
    }

    public synchronized void put(String key, Object value) {
        mCache.put(key, value);
    }

    public synchronized Object get(String key) {
        return mCache.get(key);
    }

    public synchronized Object take(String key) {
        return mCache.remove(key);
    }
}
