package com.module.news.list.cache.news;

import java.util.ArrayList;

/**
 * Calls replaceCache on a worker; scenario, list and cacheMgr must be set first.
 */
class NewsCacheMgr$5 implements Runnable {
    String scenario ;


    ArrayList list ;

    NewsCacheMgr cacheMgr ;

    @Override
    public void run() {
        cacheMgr.replaceCache(scenario , list);
    }
}
