/*
 * Bundles, for one cache key, a memory tier, a file tier and a server-request tier, each built
 * with the same key. Every call is forwarded to one of them with no logic of its own. It also
 * holds per-key state that NewsCacheMgr sets in its server-response handler: the top news pulled
 * out of a response, and a flag telling whether a refresh is needed.
 */
package com.module.news.list.cache.news;

import com.alnedex.datasdk.model.entity.common.OnDataLoadCallBack;
import com.alnedex.datasdk.model.entity.news.FlowNews;
import com.alnedex.datasdk.model.entity.news.FlowNewsinfo;

import java.util.ArrayList;

class NewsCache {

    private NewsMemoryCache memoryCache;
    private NewsFileCache fileCache;
    private NewsServerCache serverCache;

    public final String cacheKey;

    private ArrayList<FlowNewsinfo> topNews;
    private boolean needRefresh;

    public NewsCache(String cacheKey) {
        super();
        this.cacheKey = cacheKey;

        memoryCache = new NewsMemoryCache(cacheKey);
        fileCache = new NewsFileCache(cacheKey);
        serverCache = new NewsServerCache(cacheKey);
    }

    public ArrayList getMemoryItems() {
        return memoryCache.getItems();
    }

    public ArrayList getFileItems() {
        return fileCache.readList();
    }

    public void loadFromServer(boolean isRefresh, int requestSize, final int pullType,
                               ICacheResponseListener listener, OnDataLoadCallBack<FlowNews> callBack) {

        serverCache.requestNews(isRefresh, requestSize, pullType, listener, callBack);
    }

    public void saveToMemory(final ArrayList<FlowNewsinfo> nList) {
        memoryCache.addItems(nList);
    }

    /**
     * Inserts at index 0, so the given items come before anything already in memory.
     */
    public void insertToMemoryHead(final ArrayList<FlowNewsinfo> nList ) {
        memoryCache.insertItems(0 , nList);
    }

    public void saveToFile(ArrayList<FlowNewsinfo> nList) {
        fileCache.writeList(nList);
    }

    public void clearMemory(){
        memoryCache.clear();
    }

    public void clearFile() {
        fileCache.deleteFile();
    }

    public void removeServerListener(int pullType) {
        serverCache.removeListener(pullType);
    }

    public boolean hasMemory() {
        return memoryCache.hasItems();
    }

    public boolean hasFile() {
        return fileCache.fileExists();
    }

    /**
     * Takes a raw ArrayList, so the element type is not checked here, while getTopNews hands the
     * same reference back typed as FlowNewsinfo.
     */
    public void setTopNews(ArrayList nList) {
        topNews = nList;
    }

    public ArrayList<FlowNewsinfo> getTopNews() {
        return topNews;
    }

    public void clearTopNews() {
        // After clearing, getTopNews returns null, not an empty list.
        topNews = null;
    }

    public void setNeedRefresh(boolean needRefresh) {
        this.needRefresh = needRefresh;
    }

    public boolean isNeedRefresh() {
        return needRefresh;
    }
}
