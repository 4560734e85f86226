/*
 * Caches one DBUtil for each factory class and parameter set. getDBUtil builds a key from the
 * class name and the params. On a miss it instantiates the ISQLiteHelperFactory, asks it for a
 * BasicSQLiteHelper and wraps that in a DBUtil. The release methods call release on one or all
 * cached entries and remove them from the cache.
 */
package com.alnedex.core.db;

import android.content.Context;

import com.alnedex.core.log.LogFactory;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 多实例数据库连接工厂
 */
public class DBUtilFactory {

    private static HashMap<String, DBUtil> mMaps = new HashMap<String, DBUtil>();
    
    /**
     * @param context 
     * @param clazz
     * @param params DBUtilFactory中会根据所有参数配置键值
     * @return 提供SQLiteHelper单例 
     */
    public static synchronized <T> DBUtil getDBUtil(Context context, Class<? extends ISQLiteHelperFactory> clazz,
                                       Object... params) {
        // Example: factory class com.x.F with params "news" and 2 gives the key "com.x.F_news_2".
        // Each param is turned into text with toString, so params must be non-null, and params
        // with the same text share one DBUtil.
        String key = clazz.getName();
        
        // 合并所有参数
        if (params != null) {
            for (Object obj : params) {
                key += ("_" + obj.toString());
            }
        }
        
        // Double-checked lookup on a plain HashMap. The whole method holds the DBUtilFactory class
        // lock, which release() also holds, so map access is serialized.
        DBUtil util = mMaps.get(key);
        if (util == null) {
            synchronized (clazz) {
                util = mMaps.get(key);
                if (util == null) {
                    try {
                        ISQLiteHelperFactory factory = clazz.newInstance();
                        BasicSQLiteHelper sqLiteHelper = factory.createSQLiteHelper(
                                context, params);
                        util = new DBUtil(sqLiteHelper, context);
                        mMaps.put(key, util);
                    } catch (Exception e) {
                        e.printStackTrace();
                        LogFactory.createLog().e("getDBUtil: "+e.toString());
                        
                    }
                }
            }
        }
        LogFactory.createLog().d("getDBUtil: " + util + " cls: " + clazz);
        return util;
    }
    
    /**
     * 释放所有连接
     */
    public static synchronized void release() {
        Iterator<Map.Entry<String, DBUtil>> iterator = mMaps.entrySet().iterator(); 
        while(iterator.hasNext()){  
            Map.Entry<String, DBUtil> entry = iterator.next();  
            DBUtil value = entry.getValue();
            value.release();
        } 
        mMaps.clear();
        
    }
    
    /**
     * 释放指定连接
     */
    public static synchronized void release(String key) {
        // A key not in the cache is a no-op. The loop stops right after removing the match, so the
        // iterator is never advanced after the map has changed.
        Iterator<Map.Entry<String, DBUtil>> iterator = mMaps.entrySet().iterator(); 
        while (iterator.hasNext()) {
            Map.Entry<String, DBUtil> entry = iterator.next();  
            String entryKey = entry.getKey();
            if (key.equals(entryKey)) {
                DBUtil value = entry.getValue();
                value.release();
                mMaps.remove(entryKey);
                break;
            }
        } 
    }

}
