/*
 * Serves per-scenario news lists from a memory tier and a file tier, and refills from the server
 * when they hold less than a page. Entry points choose a path by what is cached: with nothing
 * cached they send a server request, with memory only they use memory, and when a file exists they
 * merge it behind memory first. Results reach callers through an ICacheResponseListener. For
 * requests without a listener, results are instead stored in memory, and an ACTION_ON_GET_LIST
 * event can announce them. Before storing, doRequest moves top items aside and, unless the
 * response is a reset, drops items already cached. Each scenario has one NewsCache in cacheMap,
 * created on first use.
 */
package com.module.news.list.cache.news;

import android.os.Bundle;
import android.text.TextUtils;

import com.alnedex.core.event.EventEye;
import com.alnedex.core.log.LogFactory;
import com.alnedex.core.utils.NetworkUtil;
import com.alnedex.core.utils.ObjectSaveUtils;
import com.alnedex.datasdk.model.entity.common.OnDataLoadCallBack;
import com.alnedex.datasdk.model.entity.news.FlowNews;
import com.alnedex.datasdk.model.entity.news.FlowNewsinfo;
import com.alnedex.datasdk.module.report.XZReportAgent;
import com.module.base.application.BaseMainApplication;
import com.module.base.config.ConfigMgr;
import com.module.base.config.ConfigNewUI;
import com.module.news.offline.OfflineDBSource;
import com.module.news.offline.OfflineImageManager;
import com.module.news.offline.OfflineManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NewsCacheMgr {


    /**
     * Lazily created singleton: getInstance checks for null outside and again inside a class-level
     * lock, so once the instance exists, calls take no lock.
     */
    private static NewsCacheMgr instance = null;

    /**
     * Scenarios that have a gathering request in flight. doRequest adds a scenario before
     * requesting and removes it in both the success and error callbacks, so any further gathering
     * request for that scenario is dropped in the meantime. Access is guarded by synchronizing on
     * the list itself.
     */
    private ArrayList<String > loadingKeys = new ArrayList<String >();

    /**
     * Scenario names registered through addLockedScenario; the same name can be added more than
     * once, which contains() does not mind.
     */
    private ArrayList<String> lockedScenarios = new ArrayList<String>();

    /**
     * In this class, entries are added only by getOrCreateCache and never removed;
     * SaveMemoryToFileTask walks the map directly.
     */
    HashMap<String , NewsCache> cacheMap = new HashMap<String, NewsCache>() ;


    /**
     * Downloads the list images of freshly cached server items, and only while on Wi-Fi.
     */
    private OfflineImageManager imageManager = new OfflineImageManager();
    private NewsCacheMgr() {
    }

    public static NewsCacheMgr getInstance() {
        if (null == instance) {
            synchronized (NewsCacheMgr.class) {
                if(null == instance) {
                    instance = new NewsCacheMgr();
                }
            }
        }

        return instance;
    }


    /**
     * Number of items that makes a full page: infoListRequestNum from the new-UI config when it is
     * positive, otherwise 8. Refill requests are sized by subtracting what is already cached from
     * this value.
     */
    public static int getPageSize(){
        ConfigNewUI newUIConfig = ConfigMgr.getInstance(
                BaseMainApplication.getInstance()).getNewUI();

        int size = 8 ;
        if (null != newUIConfig && newUIConfig.infoListRequestNum > 0) {
            size = newUIConfig.infoListRequestNum;
        }
        return size;
    }


    public void requestList(long requestToken, String scenario, boolean isRefresh, int requestSize, int pullType) {
     // The scenario "0x0713ff" goes through fetchList and every other scenario through
     // loadCachedList. With no purge and no listener, both make the same cache-or-server decision,
     // so no caller is answered directly and any server result is saved to memory.
     if("0x0713ff".equals(scenario)) {
         fetchList(requestToken,false,scenario ,isRefresh,requestSize,pullType , null);
     }else {
         loadCachedList(requestToken,false,scenario,isRefresh,requestSize,pullType, null);
     }
    }

    /**
     * 通知列表请求结果
     * @param token
     * @param cacheKey
     * @param pullType
     * @param returnedAmount 请求条数
     * @param resultCode : 1, 获取到数据；2，服务端无数据返回；3，列表请求发生错误
     */
    private void notifyListRequest(long token, String cacheKey, int pullType,  int returnedAmount ,int resultCode) {
        // The count sent is whatever the caller passes; both callers here pass the requested size,
        // not the number of items actually held.
        Bundle bundle = new Bundle();
        bundle.putLong("request_token", token);
        bundle.putInt("request_pull", pullType);
        bundle.putInt("request_size", returnedAmount );
        bundle.putInt("request_Code", resultCode );
        EventEye.notifyObservers("ACTION_ON_GET_LIST", cacheKey, bundle);
    }


    public void requestFromCache( final long requestToken,boolean isPurgeCache,  final String scenario, boolean isRefresh,
                                  final int requestSize , final int pullType){

         // Purging drains memory and file through purgeCache before the tiers are checked below.
         if(isPurgeCache) {
             purgeCache(scenario);
         }

        final NewsCache  cache = getOrCreateCache(scenario) ;
        boolean hasMemory = cache.hasMemory() ;
        boolean hasFile = cache.hasFile();
        // Nothing is cached, so a page is requested with isNotifyDataObserver set, and
        // ACTION_ON_GET_LIST is posted once the server answers.
        if(!hasMemory && !hasFile) {
            requestPage(requestToken,false, scenario, isRefresh, requestSize, pullType, null ,true);
            return ;
        }

        // Memory alone already holds the list, so success is reported at once and memory is left
        // as it is.
        if(hasMemory && !hasFile) {
            notifyListRequest(requestToken, scenario, pullType, requestSize, 1);
            return ;
        }


        // A file exists, so the merge is handed to ObjectSaveUtils.asyncTask. Memory items come
        // first and file items after them, both tiers are drained, and the merged list goes back
        // into memory, so later checks find memory but no file.
        ObjectSaveUtils.asyncTask(new Runnable() {
            @Override
            public void run() {
                ArrayList memoryList = NewsCacheMgr.this.takeMemoryList(scenario, true);
                ArrayList fileList = NewsCacheMgr.this.takeFileList(scenario, true);
                ArrayList nList = null ;
                if(memoryList == null ) {
                    nList = fileList ;
                }else {
                    nList = memoryList;
                    if(fileList !=null && fileList.size() > 0) {
                        nList.addAll(fileList);
                    }
                  }

                cache.clearMemory();;
                cache.saveToMemory(nList);
                notifyListRequest(requestToken, scenario, pullType, requestSize, 1);

            }
        }) ;


    }

    /**
     * 按内存、文件缓存的情况加载列表，都没有缓存时从服务端拉取
     * @param scenario
     * @param isRefresh
     * @param requestSize
     * @param listener
     */
    public void loadCachedList(final long requestToken,boolean isPurgeCache, final String scenario, boolean isRefresh,
                                   final int requestSize, final int pullType, final ICacheResponseListener listener)
    {

        // Unlike fetchList, this can purge first, and it always passes false onward as expireLock,
        // so the lock-expiry handling in doRequest never runs from here.
        if(isPurgeCache) {
            purgeCache(scenario);
        }


        final NewsCache  cache = getOrCreateCache(scenario) ;
        boolean hasMemory = cache.hasMemory() ;
        boolean hasFile = cache.hasFile();
        //内存和文件中都没有数据
        if(!hasMemory && !hasFile) {
            LogFactory.createLog().i("读取三级缓存（网络数据）....");
            fetchFromServer(requestToken,false,scenario, isRefresh,requestSize,pullType,listener);
           return ;
        }
        //内存中有文件中没有数据
        if(hasMemory && !hasFile) {
            LogFactory.createLog().i("读取一级缓存(内存缓存)....");
            loadFromMemory(requestToken,false,scenario, isRefresh, requestSize, pullType ,listener) ;
            return ;
        }
        LogFactory.createLog().i("读取一/二级缓存(内存,文件缓存....");
        // Reached whenever a file exists, whether or not memory also holds items.
        loadFromAll(requestToken,false ,scenario, isRefresh,requestSize,pullType ,listener);

    }


    /**
     * 按缓存情况加载列表，isPurgeCache 透传给后续的请求
     * @param scenario
     * @param isRefresh
     * @param requestSize
     * @param listener
     */
    public void fetchList(final long requestToken, boolean isPurgeCache ,  String scenario, boolean isRefresh,
                              final int requestSize ,final int pullType,  ICacheResponseListener listener){

        // Here isPurgeCache never purges; it is forwarded as expireLock. That makes the refills in
        // loadFromMemory and loadFromAll ask for a full page, and for the scenario "0x0713ff" it
        // makes doRequest clear both tiers and post ACTION_ON_LOCKNEWS_EXPIRED on success.
        final NewsCache  cache = getOrCreateCache(scenario) ;
        boolean hasMemory = cache.hasMemory() ;
        boolean hasFile = cache.hasFile();
        if(!hasMemory && !hasFile) {
            fetchFromServer(requestToken,isPurgeCache , scenario, isRefresh, requestSize ,pullType, listener);
            return ;
        }

        if(hasMemory && !hasFile) {
            loadFromMemory(requestToken,isPurgeCache,scenario, isRefresh, requestSize ,pullType,listener) ;
            return ;
        }

        loadFromAll(requestToken,isPurgeCache,scenario, isRefresh, requestSize ,pullType ,listener);
    }

    private synchronized NewsCache getOrCreateCache(String cacheKey) {
        // Synchronized on the manager, the same lock clearAllCaches holds, so no entry can be
        // added while that method iterates the map. Any lookup of an unknown key creates an empty
        // entry, including read-only ones such as getCachedCount and getTopNews.
        NewsCache cache = cacheMap.get(cacheKey) ;
        if(null == cache ) {
            cache  = new NewsCache(cacheKey) ;
            cacheMap.put(cacheKey , cache) ;
        }

        return cache ;
    }

    /**
     * 获取内存缓存中，指定频道的新闻数
     * @param channelId
     * @return
     */
    public int  getCachedCount(String channelId) {
        // Counts memory only; items held in the file tier are not included.
        NewsCache cache = getOrCreateCache(channelId);

        ArrayList<FlowNewsinfo> cachedList = cache.getMemoryItems();
        return null == cachedList ? 0 : cachedList.size();
    }




   /**
     * 从内存缓存中取出最多 requestSize 条新闻，剩余缓存不足时从服务端补充
     *
     * @param requestSize
     * @param scenario
     * @return
     */
    public ArrayList<FlowNewsinfo> takeFromCache(long requestToken, String scenario, final int requestSize, boolean isRefresh,final int pullType) {
        if (requestSize <= 0 ) {
            return null;
        }

        final NewsCache cache = getOrCreateCache(scenario) ;
        ArrayList<FlowNewsinfo> fromMemory = cache.getMemoryItems();
        int cachedSize =fromMemory != null ? fromMemory.size() : 0;
        ArrayList<FlowNewsinfo> target = null ;
        ArrayList<FlowNewsinfo> remains = fromMemory ;

            // Hands out the first requestSize items and puts the rest back in memory. When memory
            // holds requestSize or fewer items, the whole list is returned and memory is left
            // empty. When memory is empty, target stays null and the refill below still runs.
            if (cachedSize > 0) {

                if (cachedSize > requestSize) {
                    target = new ArrayList<FlowNewsinfo>(requestSize);
                    for (int i = 0; i < requestSize; i++) {
                        target.add(fromMemory.get(i));
                    }

                    remains.removeAll(target);
                }else {
                    target = fromMemory ;
                    remains = null ;
                }

                cache.clearMemory();
                cache.saveToMemory(remains);

            }

            // The refill tops memory back up to a page and is sent only when more than 2 items are
            // missing. With a page of 8, taking 3 of 10 leaves 7 and asks for 1, so nothing is
            // sent; taking 3 of 4 leaves 1 and asks for 7.
            int requestSizeFinal = getPageSize() - (remains!=null ? remains.size() : 0) ;


            if(requestSizeFinal > 2) {
                // isGathering is set, so while one refill for this scenario is in flight, further
                // ones are dropped. The response is saved to memory rather than returned.
                doRequest(requestToken,false ,scenario,isRefresh,requestSizeFinal,pullType,  null ,false,true);
            }

            return target;

    }

    private ArrayList takeMemoryList(String cacheKey, boolean isPurge) {
        final NewsCache cache = getOrCreateCache(cacheKey) ;
        ArrayList<FlowNewsinfo> fromMemory = cache.getMemoryItems();
        if(isPurge) cache.clearMemory();
        return fromMemory ;

    }

    /**
     * 本地缓存中取消息列表
     * @param scenario
     * @param clearCache
     * @return
     */
    private ArrayList takeFileList(String scenario, boolean clearCache) {
        final NewsCache cache = getOrCreateCache(scenario) ;
        ArrayList<FlowNewsinfo> fromFile = cache.getFileItems();
        if(clearCache) cache.clearFile();
        return fromFile ;
    }

    /**
     * 从内存读取缓存列表，不足的从服务端拉取
     * @param scenario
     * @param isRefresh
     * @param requestSize
     * @param listener
     */
    private void loadFromMemory(final long requestToken, final boolean expireLock, final String scenario, boolean isRefresh,
                                final int requestSize , final int pullType , final ICacheResponseListener listener) {

        // A null listener marks a refill-only call: memory is read without being cleared, and only
        // the shortfall to a full page is fetched. For example, with a page of 8, 5 cached items
        // ask for 3, while 10 cached items ask for nothing because targetSize must be positive.
        final  boolean isRequest = (listener== null);
        final NewsCache cache = getOrCreateCache(scenario) ;

        // With a listener, memory is taken and cleared, since its items are about to be split
        // between the listener and the tier.
        ArrayList<FlowNewsinfo>  list  = takeMemoryList(scenario , !isRequest) ;
            final int count = (list != null && list.size() > 0) ? list.size() : 0 ;
            int targetSize = 0 ;
            if(isRequest ) {
                int expectedSecond = getPageSize() - count;
                targetSize = expireLock ? getPageSize() : expectedSecond ;
            }else {
                if (count >  0) {
                    ArrayList<FlowNewsinfo> target = null ;
                    ArrayList<FlowNewsinfo> remains = list ;

                    // The listener gets at most requestSize items from the front and the rest go
                    // back to memory. A refill then tops memory up to a page, or asks for a full
                    // page under expireLock.
                    if (count > requestSize) {
                        target = new ArrayList<FlowNewsinfo>(requestSize);
                        for (int i = 0; i < requestSize; i++) {
                            target.add(list.get(i));
                        }

                        remains.removeAll(target);
                    }else {
                        target = list ;
                        remains = null ;
                    }

                    listener.onListLoaded(requestToken, pullType , target);
                    cache.clearMemory();
                    cache.saveToMemory(remains);
                    targetSize = getPageSize() - (remains!=null ? remains.size() : 0);
                    if(expireLock) {targetSize = getPageSize();}
                }else {
                    // Nothing is in memory, so the server answer goes straight to the listener,
                    // and targetSize stays 0 so no second request follows.
                    fetchFromServer(requestToken, expireLock, scenario, isRefresh, requestSize, pullType, listener);
                }

            }

            if (targetSize>0) fetchFromServer(requestToken,expireLock , scenario, isRefresh, targetSize,pullType,null);

        }

    /**
     * Drains memory and file, with file items placed after memory items; the result is null only
     * when memory returned null and the file returned no list.
     */
    public ArrayList<FlowNewsinfo>  getAllCached(String scenario) {
        ArrayList<FlowNewsinfo> target = takeMemoryList(scenario, true);
        ArrayList<FlowNewsinfo> fileList = takeFileList(scenario, true);
        if(target == null){
            target = fileList ;
        }else {
            if ( fileList !=null && fileList.size()> 0 ){
                target.addAll(fileList) ;
            }
        }

        return target;
    }



    /**
     * 从内存和本地文件读取缓存列表，不足的从服务端拉取
     * @param scenario
     * @param isRefresh
     * @param requestSize
     * @param listener
     */

    private void loadFromAll(final long requestToken,final boolean expireLock, final String scenario, final boolean isRefresh,
                             final int requestSize,final int pullType, final ICacheResponseListener listener) {


         // The work is handed to ObjectSaveUtils.asyncTask. The steps mirror loadFromMemory, but
         // they count memory and file items together, memory first.
         ObjectSaveUtils.asyncTask(new Runnable() {
             @Override
             public void run() {
                 ICacheResponseListener cacheListener = listener ;
                 int target = requestSize ;
                 final  boolean isRequest = (cacheListener== null);

                 final NewsCache cache = getOrCreateCache(scenario) ;

                 // Both tiers are drained only when a listener is given; a refill-only call just
                 // reads them to size its request.
                 ArrayList<FlowNewsinfo> memoryList = takeMemoryList(scenario, !isRequest);
                 ArrayList<FlowNewsinfo> fileList = takeFileList(scenario, !isRequest);

                 ArrayList<FlowNewsinfo> nList = null ;
                 if (memoryList== null) {
                     nList = fileList ;
                 }else {
                     nList = memoryList ;
                     if(fileList!=null && fileList.size() > 0) {
                         nList.addAll(fileList) ;
                     }
                 }
                 int count = (nList != null && nList.size() > 0) ? nList.size() : 0 ;

                 if(isRequest ) {
                     target = getPageSize() - count  ;
                     if(expireLock) target =getPageSize();
                 }else {
                     if (count >  0) {
                         ArrayList<FlowNewsinfo> tTarget = null ;
                         ArrayList<FlowNewsinfo> remains = nList ;

                         if (count > requestSize) {
                             tTarget= new ArrayList<FlowNewsinfo>(requestSize);
                             for (int i = 0; i < requestSize; i++) {
                                 tTarget.add(nList.get(i));
                             }
                             remains.removeAll(tTarget);
                         }else {
                             tTarget = nList ;
                             remains = null ;
                         }

                         listener.onListLoaded(requestToken, pullType,tTarget );
                         cache.clearMemory();
                         cache.saveToMemory(remains);
                         target = getPageSize() - (remains!=null ? remains.size() : 0) ;
                         if(expireLock) {
                             target =getPageSize();
                         }
                     }else {
                         // Nothing is cached, so this server request answers the listener, and
                         // target is zeroed so the refill below is skipped.
                         fetchFromServer(requestToken,expireLock, scenario, isRefresh, target, pullType,listener);
                         target = 0 ;
                     }

                 }
                 if (target>0)  fetchFromServer(requestToken,expireLock , scenario, isRefresh, target,pullType,null);
             }
         });
    }


    /**
     * 从服务端拉取列表
     * @param scenario
     * @param isRefresh
     * @param requestSize
     */
    private void fetchFromServer(long requestToken,boolean expireLock, String scenario, boolean isRefresh, int requestSize,
                                 int pullType,  ICacheResponseListener listener) {

        // Plain request: no ACTION_ON_GET_LIST event and no dropping of duplicate in-flight
        // requests.
        this.doRequest(requestToken,expireLock ,scenario, isRefresh, requestSize,pullType, listener,false,false);

    }

    private void requestPage(long requestToken,boolean expireLock, String scenario, boolean isRefresh,
                                 final int requestSize , int pullType,  ICacheResponseListener listener,boolean isNotifyDataObserver) {

        // Same as fetchFromServer, except that the caller can ask for the ACTION_ON_GET_LIST
        // event.
        this.doRequest(requestToken,expireLock ,scenario, isRefresh, requestSize,pullType, listener,isNotifyDataObserver,false);

    }



    private void doRequest(final long requestToken, final boolean expireLock,
                           final String scenario, final boolean isRefresh,
                           final int requestSize ,final int pullType,
                           final ICacheResponseListener listener , final boolean isNotifyDataObserver , boolean isGathering)
    {




        //限制并发
        if(isGathering) {
            // Only gathering requests are deduplicated: if one is already running for the
            // scenario, this call returns without requesting. The key is released in both
            // callbacks.
            synchronized (loadingKeys) {
                if(loadingKeys.contains(scenario)) return ;
                loadingKeys.add(scenario);
            }
        }

        final NewsCache cache = getOrCreateCache(scenario);
        cache.loadFromServer(isRefresh, requestSize, pullType, listener,new OnDataLoadCallBack<FlowNews>() {
            @Override
            public void onSuccess(final FlowNews flowNews) {
                cache.removeServerListener(pullType);

                if("0x0713ff".equals(scenario)) {
                    // For the scenario "0x0713ff" with expireLock set, both tiers are emptied
                    // before anything from this response is stored, and ACTION_ON_LOCKNEWS_EXPIRED
                    // is posted.
                    if (expireLock) {
                        cache.clearMemory();
                        cache.clearFile();
                            EventEye.notifyObservers("ACTION_ON_LOCKNEWS_EXPIRED" , "LockRecyclerActivity" ,null);
                    }
                }

                // Without a listener, the response is filtered and stored in memory; with one, the
                // item list is passed on as received and nothing from the response is cached.
                if(listener ==null) {
                    if (flowNews.count > 0) {

                        int dCount = 0;
                        ArrayList<FlowNewsinfo> trucksTop = null;


                        if (flowNews.newsBlocks != null && flowNews.newsBlocks.size() > 0) {
                            Iterator<FlowNewsinfo> itTop = flowNews.newsBlocks.iterator();

                            while (itTop.hasNext()) {
                                //iterate top list
                                FlowNewsinfo flowNewsinfo = itTop.next();
                                // Items with top equal to 1 are moved out of the response into
                                // trucksTop. For each of them, the first memory item with the same
                                // content_id is removed, so a top item does not also remain as an
                                // ordinary cached item.
                                if (flowNewsinfo.top == 1) {
                                    itTop.remove();
                                    //distinct topNews
                                    if (trucksTop == null) {
                                        trucksTop = new ArrayList<>();
                                    }
                                    trucksTop.add(flowNewsinfo);

                                    ArrayList<FlowNewsinfo> memory = cache.getMemoryItems();
                                    //remove the cached item with the same content_id
                                    if (memory != null && memory.size() > 0) {
                                        Iterator<FlowNewsinfo> it = memory.iterator();
                                        while (it.hasNext()) {
                                            FlowNewsinfo old = it.next();
                                            if (old.content_id.equals(flowNewsinfo.content_id)) {
                                                it.remove();
                                                break;
                                            }
                                        }
                                    }
                                }
                            }
                            dCount = trucksTop != null ? trucksTop.size() : 0;

                        }
                        // Pull type 1 always overwrites the top state and clears it when no top
                        // items came back. Other pull types set it only when top items arrived and
                        // otherwise leave earlier ones in place.
                        if (pullType == 1) {
                            cache.setNeedRefresh(dCount > 0);
                            cache.setTopNews(dCount > 0 ? trucksTop : null);
                        } else {
                            if (dCount > 0) {
                                cache.setNeedRefresh(true);
                                cache.setTopNews(trucksTop);
                            }
                        }

                        // On a reset response, memory is drained and its old items are saved to
                        // the offline database; otherwise memory is only read.
                        final ArrayList cachedList = flowNews.reset ? takeMemoryList(scenario, true) : takeMemoryList(scenario, false);
                        if (flowNews.reset && cachedList != null && cachedList.size() > 0) {
                            OfflineDBSource.getInstance().saveNewsForScenario(scenario, cachedList);
                        }
                        final int cachedCount = (cachedList != null ? cachedList.size() : 0);
                        final int remoteCount = (flowNews.newsBlocks != null ? flowNews.newsBlocks.size() : 0);
                        if (remoteCount > 0 && cachedCount > 0) {

                            ArrayList<String> contentIds = null;
                            // Each cached item is matched to the first response item with the same
                            // id. Without reset, that response copy is dropped so it is not cached
                            // twice; with reset, it is kept because memory was just drained.
                            // Matches are reported either way.
                            for (Object obj : cachedList) {
                                FlowNewsinfo finfo = (FlowNewsinfo) obj;

                                Iterator<FlowNewsinfo> itFlows = flowNews.newsBlocks.iterator();
                                while (itFlows.hasNext()) {
                                    FlowNewsinfo fn = itFlows.next();
                                    if (finfo.id == fn.id) {

                                        if(!flowNews.reset)itFlows.remove();

                                        if (contentIds == null) {
                                            contentIds = new ArrayList<>(2);
                                        }
                                        contentIds.add(fn.content_id);

                                        break;
                                    }
                                }

                            }


                            // Joins the matched content ids with underscores, so ids a and b give
                            // a_b, and reports them with the server count and the number matched.
                            if (contentIds != null) {
                                StringBuilder builder = new StringBuilder();
                                int size = contentIds.size();
                                for (int i = 0; i < size; i++) {
                                    String cid = contentIds.get(i);

                                    builder.append(cid);
                                    if (i != size - 1) builder.append("_");
                                }

                                try {
                                    JSONObject property = new JSONObject();
                                    property.put("server_return_num", remoteCount);
                                    property.put("removed_num", size);
                                    property.put("scenario", scenario);
                                    property.put("contentId", builder.toString());
                                    XZReportAgent.reportCustomJsonEvent("NewsInfo_Duplication_removed_in_cache", property, null);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                    }


                    // The response items left after the steps above are saved to memory, whether
                    // or not count was positive. On Wi-Fi, their list images are also queued for
                    // offline download.
                    if (flowNews.newsBlocks != null && flowNews.newsBlocks.size() > 0) {

                        cache.saveToMemory(flowNews.newsBlocks);

                        if (NetworkUtil.isWifiConnected(BaseMainApplication.getInstance())) {
                            ArrayList<String> offlineUrlList = new ArrayList<>(flowNews.newsBlocks.size() * 2);
                            for (FlowNewsinfo block : flowNews.newsBlocks) {
                                if (block.list_images != null && block.list_images.size() > 0) {
                                    OfflineManager.prepareChannelListImg(offlineUrlList, block);
                                }
                            }
                            imageManager.startDownload(offlineUrlList);
                        }
                    }
                } else {
                    listener.onListLoaded(requestToken, pullType, flowNews.newsBlocks);
                }

                // An empty or missing item list is reported as code 2.
                if (isNotifyDataObserver) {
                    int resultCode = 1;
                    if( flowNews== null || flowNews.newsBlocks == null || flowNews.newsBlocks.size() < 1) {
                        resultCode = 2;
                    }
                    notifyListRequest(requestToken, scenario, pullType, requestSize, resultCode);
                }

                // After a listener has been served, requestList runs again with a full page size
                // and no listener, so the cache path tops memory up for later reads.
                if(listener!=null) {
                    requestList(requestToken, scenario, isRefresh, NewsCacheMgr.getPageSize(), pullType);
                }

                // Released last, after all cache writes, so a new gathering request for the
                // scenario cannot start while this one is still storing.
                if(isGathering) {
                    synchronized (loadingKeys) {
                        loadingKeys.remove(scenario);
                    }
                }
            }

            @Override
            public void onError(int response, JSONObject extra, String message) {
                // On error the cache is left unchanged: the observer gets code 3, the listener
                // gets null instead of a list, and the gathering key is released.
                cache.removeServerListener(pullType);
                if (isNotifyDataObserver) {
                    notifyListRequest(requestToken, scenario, pullType, requestSize, 3);
                }

                if (listener!=null) {
                    listener.onListLoaded(requestToken, pullType, null );
                }

                if(isGathering) {
                    synchronized (loadingKeys) {
                        loadingKeys.remove(scenario);
                    }
                }

            }
        });


    }

    /**
     * 添加到内存缓存
     * @param cacheKey
     * @param nList
     */
    public void addToCache(String cacheKey, ArrayList<FlowNewsinfo> nList) {
        // Null and empty lists are ignored, so no cache entry is created for them.
        if( nList != null && nList.size() > 0) {
            NewsCache cache = getOrCreateCache(cacheKey);
            cache.saveToMemory(nList);
        }
    }

    public void prependToCache(String cacheKey, ArrayList<FlowNewsinfo> nList) {
        if( nList != null && nList.size() > 0) {
            NewsCache cache = getOrCreateCache(cacheKey);
            cache.insertToMemoryHead(nList);
        }
    }

    /**
     * 1 先取内存中所有文章，取 file中所有文章，
     * 2 清空memory 和file,
     * 3 合并后把新的列表放在前面，保存到file中
     * @param cacheKey
     * @param nList
     */
    public void replaceCache(String cacheKey, ArrayList<FlowNewsinfo> nList) {
        if(TextUtils.isEmpty(cacheKey) || nList == null || nList.size() < 1) return;

        NewsCache cache = getOrCreateCache(cacheKey);
        ArrayList<FlowNewsinfo> memoryList = cache.getMemoryItems();
        cache.clearMemory();

        ArrayList<FlowNewsinfo> fileList = cache.getFileItems();
        cache.clearFile();
        ArrayList<FlowNewsinfo> target = null ;

        // Trace: new [n1], memory [m1, m2] and file [f1] give a file of [n1, m1, m2, f1] and empty
        // memory. When neither tier returned a list, the file holds just the new items.
        if(memoryList == null) {
            target = fileList ;
        }else {
            if(fileList!=null && fileList.size() > 0 ){
                memoryList.addAll(fileList);
            }
            target = memoryList ;
        }


        if(target != null ) {
            if( nList != null && nList.size() > 0) {
                    target.addAll(0 , nList);
            }
            nList = target ;
        }

        cache.saveToFile(nList);
    }

    /**
     * 取出所有缓存，将 link_type 为 2 的文章保存到离线数据库
     * @param cacheKey
     */
    private void  purgeCache(String cacheKey) {
        // getAllCached drains both tiers, so everything not saved here is dropped from the cache,
        // including nulls and items of any other link_type.
        ArrayList<FlowNewsinfo> caches  = getAllCached(cacheKey);
        if(caches != null && caches.size() > 0) {
            for (Iterator<FlowNewsinfo> it = caches.iterator(); it.hasNext();) {
                FlowNewsinfo info = it.next();
                if(info == null || info.link_type != 2) it.remove();
            }
        }
        if( caches != null && caches.size() > 0)
        OfflineDBSource.getInstance().saveNewsForScenario(cacheKey , caches);

    }


    /**
     * 清空所有频道的内存缓存和文件缓存
     */
    public synchronized void clearAllCaches() {

        // Tiers are emptied, but the entries stay in cacheMap, along with their top news and
        // refresh flag.
        for(Map.Entry<String ,NewsCache > entry : cacheMap.entrySet()) {
            String key = entry.getKey() ;
            NewsCache  cache = entry.getValue();
            if(cache != null) {
                cache.clearMemory();
                cache.clearFile();
            }
        }
    }




    /**
     * Null or empty names are ignored, and isLockedScenario reports false for them.
     */
    public void addLockedScenario(String scenario) {
        if(!TextUtils.isEmpty(scenario)) lockedScenarios.add(scenario);
    }

    public boolean isLockedScenario(String scenario) {
        return !TextUtils.isEmpty(scenario) ? lockedScenarios.contains(scenario) : false ;
    }
    /**
     * 获取指定频道缓存的top新闻
     * @return
     */
    public ArrayList getTopNews(String scenario) {
        // Null when no top news has been stored for the scenario, after clearTopNews, or after a
        // pull-type-1 response without top items.
        NewsCache cache = getOrCreateCache(scenario);
        return  cache.getTopNews();
    }

    /**
     * 清空指定频道缓存的top新闻
     */
    public void clearTopNews(String scenario) {
        NewsCache cache = getOrCreateCache(scenario);
        cache.clearTopNews();
    }

    /**
     * Set only by doRequest: it becomes true after a response with top items and goes back to
     * false only on a pull-type-1 response without them; clearTopNews does not touch it.
     */
    public boolean isNeedRefresh(String scenario){
        NewsCache cache = getOrCreateCache(scenario);
        return cache.isNeedRefresh();
    }

    /**
     * cacheMgr must be set before running. For each scenario with items in memory, it moves them
     * to the end of the file list: file [f1] and memory [m1] become file [f1, m1] with memory
     * empty. This puts memory after file, whereas replaceCache puts memory before file.
     */
    static class SaveMemoryToFileTask implements Runnable {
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
                            fs.addAll(ms);
                            ms = fs ;
                        }
                        cache.saveToFile(ms);
                    }

                }
            }
        }
    }

    /**
     * scenario, list and cacheMgr must be set before run, which just calls replaceCache with them.
     */
    static class ReplaceCacheTask implements Runnable {
        String scenario ;


        ArrayList list ;

        NewsCacheMgr cacheMgr ;

        @Override
        public void run() {
            cacheMgr.replaceCache(scenario , list);
        }
    }


}
