package com.module.news.list.cache.news;

import com.alnedex.datasdk.model.entity.news.FlowNewsinfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

/**
 * Moves each scenario's memory items into its file cache, after the existing file items; memory is
 * cleared first. cacheMgr must be set before run.
 */
class NewsCacheMgr$4 implements Runnable {
  NewsCacheMgr cacheMgr ; 


@Override
public void run() {
    for(Iterator it = cacheMgr.cacheMap.entrySet().iterator(); it.hasNext();) {
        Map.Entry<String ,NewsCache> entry = (Map.Entry<String ,NewsCache>) it.next() ;
        String key = entry.getKey();
        NewsCache cache = entry.getValue();
        if (cache != null) {
            ArrayList<FlowNewsinfo> ms = cache.getMemoryItems() ;
            if(ms != null && ms.size() > 0 ){
                cache.clearMemory();
                ArrayList<FlowNewsinfo> fs = cache.getFileItems();
                if(fs != null && fs.size() > 0) {
                    // Order is file then memory: file [f1] plus memory [m1] is written as [f1,m1].
                    fs.addAll(ms);
                    ms = fs ;
                }
                cache.saveToFile(ms);
            }

        }
    }
}}
