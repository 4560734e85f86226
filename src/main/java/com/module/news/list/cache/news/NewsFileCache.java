/*
 * Reads and writes one cache key's news list through ObjectSaveUtils under the name
 * cache_list_<key>. It also checks for or deletes the file of that name in the app's files
 * directory. Every method is synchronized on the instance, so calls on the same instance never
 * overlap.
 */
package com.module.news.list.cache.news;

import android.text.TextUtils;

import com.alnedex.core.utils.FileUtil;
import com.alnedex.core.utils.ObjectSaveUtils;
import com.module.base.application.BaseMainApplication;
import com.module.news.list.cache.ICache;

import java.util.ArrayList;

class NewsFileCache implements ICache<ArrayList> {

    private final String cacheKey ;
    private final String keyFormat = "cache_list_%s";

    public NewsFileCache(String cacheKey) {
        super();
        this.cacheKey = cacheKey;
    }


    public synchronized ArrayList  readList() {
        // An empty key yields null without touching storage. writeList likewise skips an empty key
        // or a null list, while deleteFile and fileExists do not check the key.
        if(TextUtils.isEmpty(this.cacheKey)) return null ;
        ArrayList localCache = null;
        try {
            // A read is attempted only when the file exists, and any exception during it is
            // printed and returned as null, so callers see missing and unreadable caches alike.
            if( !fileExists() ) {
                return null ;
            }

            String key = String.format(keyFormat,cacheKey);
            Object obj = ObjectSaveUtils.readFromFileCache(BaseMainApplication.getInstance(), key);
            localCache = obj!=null ? (ArrayList) obj: null;
        } catch (Exception e) {
            e.printStackTrace();
            localCache = null ;
        }

        return localCache;
    }

    public synchronized  void  writeList(ArrayList nList) {
        if(!TextUtils.isEmpty(cacheKey) && nList!=null) {
            String key = String.format(keyFormat, cacheKey);
            ObjectSaveUtils.writeToFileCache(BaseMainApplication.getInstance(), key, nList);
        }

    }

    public synchronized void deleteFile() {
        String key = String.format(keyFormat, cacheKey);
        FileUtil.deleteWithPath(BaseMainApplication.getInstance().getFilesDir() + "/" + key);

    }

    public synchronized boolean fileExists() {
        String key = String.format(keyFormat,cacheKey);
        return FileUtil.fileIsExist(BaseMainApplication.getInstance().getFilesDir() + "/" + key);
    }
}
