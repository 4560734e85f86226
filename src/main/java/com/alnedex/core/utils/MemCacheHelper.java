package com.alnedex.core.utils;

import java.util.HashMap;

/**
 * Process-wide map for handing objects between screens.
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
}
