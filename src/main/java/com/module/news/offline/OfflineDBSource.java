/*
 * Stores offline news items in a database through a DAO, doing each insert, update, query and
 * delete on one shared background HandlerThread and reporting back on the main thread. Each public
 * request packs its inputs into a DBArgs, puts an operation code in arg1 (0 insert, 1 update, 2
 * load all, 3 load and delete, 4 delete, 5 clear current language, 6 clear all) and posts it to
 * WorkerHandler. WorkerHandler does the DAO work, stores any result in the same DBArgs and sends
 * it to this object on the main looper, whose handleMessage calls the callback if one was given.
 * All work goes through one looper queue, so requests run one at a time in the order they were
 * sent.
 */
package com.module.news.offline;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.alnedex.common.LanguageSetting;
import com.alnedex.core.utils.NetworkUtil;
import com.alnedex.datasdk.model.entity.news.FlowNewsinfo;
import com.alnedex.datasdk.model.entity.news.NewsDetailParagraph;
import com.module.base.application.BaseMainApplication;
import com.module.news.history.IAsyncOfflineHandlerCallback;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 离线新闻DB操作类
 */
public class OfflineDBSource extends Handler {
    /**
     * Singleton; getInstance creates it lazily and resetInstance drops it so the next call builds
     * a fresh one.
     */
    private static OfflineDBSource instance = null;
    /**
     * Static so the background thread started by the first instance is reused by any instance
     * created after resetInstance.
     */
    private static Looper looper;
    private OfflineNewsDBDao dao;
    private Handler workerHandler;

    private OfflineDBSource() {
        // Replies are handled on the main looper, so callbacks run on the UI thread.
        super(Looper.getMainLooper());
        synchronized (OfflineDBSource.class) {
            // The worker thread is started once per process under the class lock; later
            // constructions reuse its looper.
            if (looper == null) {
                HandlerThread mHandlerThread = new HandlerThread("OfflineDBSourceHandler");
                mHandlerThread.start();
                looper = mHandlerThread.getLooper();
            }
        }

        workerHandler = new WorkerHandler(looper);
        dao = new OfflineNewsDBDao(BaseMainApplication.getInstance());
    }

    /**
     * Carrier for one request: the caller fills the inputs, the worker writes result, and the same
     * object travels back in the reply message.
     */
    protected static class DBArgs {
        public ArrayList<FlowNewsinfo> news; //input
        public ArrayList<FlowNewsinfo> result; //output
        public String scenario; //input
        public int limit; //input
        public Handler replyHandler; //DB异步操作结束后通知的handler
        public IAsyncOfflineHandlerCallback callback; //DB异步操作结束后的回调
        public boolean isOfflineMode;   //input，是否处于离线模式
    }

    public static OfflineDBSource getInstance() {
        if (instance == null) {
            synchronized (OfflineDBSource.class) {
                instance = new OfflineDBSource();
            }
        }
        return instance;
    }

    /**
     * Only clears the reference; the worker thread and its looper keep running and are shared with
     * the next instance.
     */
    public static void resetInstance() {
        instance = null;
    }

    // ================================================================================
    // saveNews
    // ================================================================================
    public void saveNews(ArrayList<FlowNewsinfo> list,
                         IOfflineDBCallback callback) {
        // Replaces the current language's stored news with list, since a clear request is queued
        // ahead of the insert.
        enqueueSave(list, true, callback);
    }

    /**
     * 保存新闻到新闻列表
     *  @param list           保存的离线新闻列表
     * @param deleteAllFirst 如果当前语言的新闻列表不为空，是否需要清空当前语言的新闻列表
     * @param callback       保存完成后的回调
     */
    private void enqueueSave(ArrayList<FlowNewsinfo> list, boolean deleteAllFirst,
                             IOfflineDBCallback callback) {
        // A null or empty list queues nothing, not even the clear, and the callback is then never
        // called.
        if (list != null && list.size() > 0) {
            if (deleteAllFirst) {
                // Queued on the same worker queue before the insert, so the clear finishes before
                // any row is inserted.
                clearCurrentLanguageNews();
            }

            //构造参数，发起异步请求
            Message tmpMsg = workerHandler.obtainMessage((int) (Math.random()));
            tmpMsg.arg1 = 0; //保存多条新闻

            DBArgs args = new DBArgs();
            // Replies go back to this main-looper handler.
            args.replyHandler = this;
            args.news = list;
            args.callback = callback;
            tmpMsg.obj = args;
            workerHandler.sendMessage(tmpMsg);
        }
    }

    /**
     * 保存用户离线栏目的新闻
     */
    public void saveNewsForScenario(String scenario, ArrayList<FlowNewsinfo> list) {
        //其他栏目不进行离线缓存
        if (! "0x010100".equals(scenario)) {
            // Any other scenario, including null, leaves the database untouched and starts no
            // image preloading.
            return;
        }
        if (list != null && list.size() > 0) {
            //删除已经保存的这些离线新闻
            deleteNews(list);

            // The delete for these content ids was queued just before, so rows with the same ids
            // are removed before the new ones go in; deleteAllFirst is false so other stored news
            // stays. With no callback the reply stops at the null-callback check in handleMessage.
            enqueueSave(list, false, null);

            //提前下载列表里面的图片
            preloadImages(list);
        }
    }

    /**
     * Asks Glide to fetch each paragraph image into its disk cache (DATA strategy) without
     * displaying it, only for items that have detail paragraphs and only while Wi-Fi is connected.
     */
    private void preloadImages(ArrayList<FlowNewsinfo> list) {

        for(FlowNewsinfo newsInfo : list) {
            if(newsInfo.newsDetailInfo != null && newsInfo.newsDetailInfo.paragraphs != null && newsInfo.newsDetailInfo.paragraphs.size() > 0){
                // Wi-Fi is checked per item, so if it drops partway, the remaining items are
                // skipped.
                if(NetworkUtil.isWifiConnected(BaseMainApplication.getInstance())){
                    //使用for循环取图片URL
                    List<NewsDetailParagraph>paragraphs=newsInfo.newsDetailInfo.paragraphs;
                    RequestOptions options=new RequestOptions();
                    options.diskCacheStrategy(DiskCacheStrategy.DATA);
                    for(NewsDetailParagraph paragraph:paragraphs){
                        // Paragraphs without an image or with an empty URL are skipped.
                        if(paragraph.paragraph_image != null && !TextUtils.isEmpty(paragraph.paragraph_image.img_url)){
                            Glide.with(BaseMainApplication.getInstance()).load(paragraph.paragraph_image.img_url)
                                    .apply(options).preload();
                        }
                    }
                }
            }
        }
    }


    /**
     * Runs on the worker thread for op 0. Every row gets the current language and a timestamp
     * derived from one clock reading.
     */
    private void insertNewsToDb(ArrayList<FlowNewsinfo> list) {
        String language = LanguageSetting.getLanguageOrDefault(BaseMainApplication.getInstance());
        long timeStamp = System.currentTimeMillis();
        for (FlowNewsinfo newsinfo : list) {
            // Items that are null or lack a content id or title are skipped and never stored.
            if (newsinfo == null || newsinfo.content_id == null ||
                    newsinfo.content_id.length() <= 0 || newsinfo.title == null ||
                    newsinfo.title.length() <= 0) {
                continue;
            }

            // Pre-decrement gives earlier list items larger stamps: with a clock reading of 1000,
            // items get 999, 998, 997 in list order, so no two rows from one call share a stamp.
            dao.insertNews(newsinfo.content_id, newsinfo.scenario, newsinfo.content_type,
                    newsinfo.ifread, serializeNews(newsinfo),
                    --timeStamp, language); //每条新闻的时间戳依次递减
        }
    }


    // ================================================================================
    // queryAllNewsAsync and queryNewsAsync
    // ================================================================================
    public interface IDaoResponseListener {

    }

    /**
     * 在子线程中异步读取所有离线新闻。根据是否是离线模式，设置新闻的离线状态
     *  @param isOfflineMode 是否处于离线模式
     * @param response           读取到所有离线新闻之后的回掉接口
     */
    public void queryAllNewsAsync(boolean isOfflineMode, IOfflineDBCallback response) {
        // Math.random() lies in [0, 1), so the cast gives 0 and every message's what is 0;
        // operations are told apart only by arg1.
        Message tmpMsg = workerHandler.obtainMessage((int) (Math.random()));
        tmpMsg.arg1 = 2; //查询所有新闻

        DBArgs args = new DBArgs();
        args.replyHandler = this;
        args.callback = response;
        // The mode only decides which scenario value loadOfflineNews stamps on the loaded items.
        args.isOfflineMode = isOfflineMode;
        tmpMsg.obj = args;
        workerHandler.sendMessage(tmpMsg);
    }

    /**
     * 在工作线程中加载所有离线新闻
     */
    private ArrayList<FlowNewsinfo> loadOfflineNews(boolean isOfflineMode) {
        // Rows loaded here stay in the database, unlike in queryAndMarkNews.
        ArrayList<FlowNewsinfo> results = queryNews(null, Integer.MAX_VALUE);
        //全部改为离线记录
        setNewsState(isOfflineMode ? "0x018100" : "0x018131",
                true, results);
        return results;
    }

    /**
     * 从DB查询离线新闻的数据
     */
    private ArrayList<FlowNewsinfo> queryNews(String scenario, int limit) {
        // Always returns a list, empty when the DAO gives null or nothing, never null.
        ArrayList<FlowNewsinfo> newsList = new ArrayList<FlowNewsinfo>();
        // Rows are read for the current language setting.
        String language = LanguageSetting.getLanguageOrDefault(BaseMainApplication.getInstance());
        ArrayList<byte[]> data = dao.queryFlowNews(scenario, limit, language);
        if (data == null || data.isEmpty()) {
            return newsList;
        }

        for (byte[] bytes : data) {
            // deserializeNews returns null for unreadable bytes; such rows and rows missing title,
            // scenario or content id are left out of the result but stay in the database.
            FlowNewsinfo news = deserializeNews(bytes);
            //过滤掉字段不完整的新闻
            if (news != null && news.title != null && news.scenario != null && news.content_id != null) {
                newsList.add(news);
            }
        }
        return newsList;
    }

    /**
     * For offline feature
     */
    private void setNewsState(String scenario, boolean isOffline, ArrayList<FlowNewsinfo> list) {
        // Changes the given items in place; null entries are skipped.
        for(FlowNewsinfo newsinfo: list) {
            if (newsinfo != null) {
                newsinfo.isOffline = isOffline;
                newsinfo.scenario = scenario;
            }
        }
    }

    /**
     * 异步查询离线新闻的数据。提供查询的数量和查询栏目参数
     *  @param scenario 需要查询的栏目id
     * @param limited  需要查询的数量
     * @param listener 查询到数据之后的回掉接口
     */
    public void queryNewsAsync(String scenario, int limited, IOfflineDBCallback listener) {
        Message tmpMsg = workerHandler.obtainMessage((int) (Math.random()));
        tmpMsg.arg1 = 3; //查询并删除

        DBArgs args = new DBArgs();
        args.replyHandler = this;
        args.limit = limited;
        args.scenario = scenario;
        args.callback = listener;
        tmpMsg.obj = args;
        workerHandler.sendMessage(tmpMsg);
    }

    /**
     * 在工作线程中提取离线新闻，并且从离线新闻库中删除这些新闻
     */
    private ArrayList<FlowNewsinfo> queryAndMarkNews(String scenario, int limited) {
        //查询所有数据
        ArrayList<FlowNewsinfo> newsList = queryNews(scenario, limited);

        //离线文章只能使用一次，所以在查询之后需要将其删除。
        deleteNews(newsList);

        //全部改为非离线记录
        setNewsState("0x018100", false, newsList);
        // The delete was only queued; it runs on this same worker queue after the current message.
        // It was built from these items before setNewsState changed their scenario, and
        // deleteNewsFromDb uses only content ids.
        return newsList;
    }


    // ================================================================================
    // updateNews
    // ================================================================================
    public void updateNews(ArrayList<FlowNewsinfo> list) {
        // A null or empty list queues nothing. No callback is set, so the reply stops at the
        // null-callback check in handleMessage.
        if (list != null && list.size() > 0) {
            Message tmpMsg = workerHandler.obtainMessage((int) (Math.random()));
            tmpMsg.arg1 = 1; //更新多条新闻

            DBArgs args = new DBArgs();
            args.replyHandler = this;
            args.news = list;
            tmpMsg.obj = args;
            workerHandler.sendMessage(tmpMsg);
        }
    }

    /**
     * 将list中的离线新闻更新到DB中
     */
    private void updateNewsInDb(ArrayList<FlowNewsinfo> list) {
        // Runs on the worker thread for op 1; each item's row is rewritten by content id with its
        // read flag and freshly serialized bytes.
        for (FlowNewsinfo newsinfo : list) {
            dao.updateNews(newsinfo.content_id, newsinfo.ifread, serializeNews(newsinfo));
        }
    }


    // ================================================================================
    // deleteNews
    // ================================================================================
    /**
     * 根据list中的数据，异步删除DB中的离线新闻
     */
    public void deleteNews(ArrayList<FlowNewsinfo> list) {
        if (list == null || list.size() <= 0) {
            return;
        }

        Message tmpMsg = workerHandler.obtainMessage((int) (Math.random()));
        tmpMsg.arg1 = 4; //删除多条新闻

        DBArgs args = new DBArgs();
        args.replyHandler = this;

        // Only items with a content id are queued, each as the result of copy(), in a new list
        // separate from the caller's.
        ArrayList<FlowNewsinfo> realUnreadList = new ArrayList<>();
        for (FlowNewsinfo i : list) {
            if (i != null && i.content_id != null) {
                realUnreadList.add(i.copy());
            }
        }

        args.news = realUnreadList;
        tmpMsg.obj = args;
        workerHandler.sendMessage(tmpMsg);
    }

    /**
     * 从DB删除list中的离线新闻
     */
    private void deleteNewsFromDb(ArrayList<FlowNewsinfo> list) {
        // The filter in deleteNews can leave this list empty, in which case nothing is deleted.
        if (list != null && list.size() > 0) {
            ArrayList<String> ids = new ArrayList<String>();
            for (FlowNewsinfo i : list) {
                ids.add(i.content_id);
            }

            //多个id时批量删除，只有一个id时按单个id删除
            if (ids.size() > 1) {
                // Two or more ids use the batch call; with exactly one, ids.get(0) is reached only
                // because the list was checked non-empty.
                dao.deleteByContentIds(ids);
            } else {
                dao.deleteByContentId(ids.get(0));
            }
        }
    }


    // ================================================================================
    // clear news
    // ================================================================================
    public void clearCurrentLanguageNews() {
        // Queued like any other request, so it runs after work already waiting on the worker
        // queue; no callback is set.
        Message tmpMsg = workerHandler.obtainMessage((int) (Math.random()));
        tmpMsg.arg1 = 5; //删除当前语言的所有新闻

        DBArgs args = new DBArgs();
        args.replyHandler = this;
        tmpMsg.obj = args;
        workerHandler.sendMessage(tmpMsg);
    }

    /**
     * Runs on the worker thread for op 5 and removes only rows for the current language setting.
     */
    private void clearLanguageNewsInDb() {
        String language = LanguageSetting
                .getLanguageOrDefault(BaseMainApplication.getInstance());
        dao.deleteByLanguage(language);
    }

    public void clearAllNews() {
        // Op 6 removes every stored row, whatever its language.
        Message tmpMsg = workerHandler.obtainMessage((int) (Math.random()));
        tmpMsg.arg1 = 6; //删除所有新闻

        DBArgs args = new DBArgs();
        args.replyHandler = this;
        tmpMsg.obj = args;
        workerHandler.sendMessage(tmpMsg);
    }


    // ================================================================================
    // getter newsCount
    // ================================================================================
    public long getNewsCount(String language) {
        // Calls the DAO directly on the caller's thread, not through the worker queue.
        return dao.countByLanguage(language);
    }

    public long getTotalNewsCount() {
        // Also runs on the caller's thread; the value is whatever the DAO's estimateSize returns.
        return dao.estimateSize();
    }


    // ================================================================================
    // serialize and deserialize
    // ================================================================================
    private FlowNewsinfo deserializeNews(byte[] data) {
        // Returns null when the bytes can't be read back as a FlowNewsinfo; the exception is
        // printed, not thrown.
        FlowNewsinfo obj = null;
        FlowNewsinfo newsinfo = null;

        ByteArrayInputStream bais;
        ObjectInputStream ois;
        bais = new ByteArrayInputStream(data);
        try {
            ois = new ObjectInputStream(bais);
            // An object of another type raises ClassCastException, which the same catch turns into
            // a null result.
            obj = (FlowNewsinfo) ois.readObject();
            ois.close();
            bais.close();
            return obj;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return newsinfo;
    }


    private byte[] serializeNews(FlowNewsinfo newsinfo) {
        // Returns null if serialization fails; insert and update pass that value on to the DAO.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        ObjectOutputStream oos;
        byte[] bytes = null;
        try {
            oos = new ObjectOutputStream(baos);
            oos.writeObject(newsinfo);
            oos.flush();
            bytes = baos.toByteArray();
            oos.close();
            baos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bytes;
    }


    // ================================================================================
    // Override method of parent class
    // ================================================================================
    @Override
    public void handleMessage(Message msg) {
        // Runs on the main thread with the DBArgs the worker filled; only arg1 decides the branch,
        // what is not used.
        super.handleMessage(msg);
        int opCode = msg.arg1;
        int msgWhat = msg.what;

        DBArgs args = (DBArgs) msg.obj;

        // Requests made without a callback (updates, deletes, clears and scenario saves) end here.
        if (args.callback == null) {
            return;
        }
        switch (opCode) {
            case 2:
                // Ops 2 and 3 hand over args.result, which the worker set from queryNews and so is
                // a list, possibly empty.
                args.callback.onOfflineLoaded(args.result);  //get all news
                break;

            case 3:
                args.callback.onOfflineLoaded(args.result);  //get news
                break;

            default:
                ((IOfflineDBCallback) args.callback).onDbOperationDone();
                break;
        }
    }

    /**
     * Runs each request on the shared background looper, then sends a reply carrying the same
     * DBArgs and op code, including for unknown codes and requests without a callback.
     */
    protected class WorkerHandler extends Handler {
        public WorkerHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int opCode = msg.arg1;
            int msgWhat = msg.what;
            DBArgs args = (DBArgs) msg.obj;

            // The reply message is taken before the work and reuses the incoming what.
            Message tmpMsg = args.replyHandler.obtainMessage(msgWhat);

            switch (opCode) {
                case 3:
                    args.result = queryAndMarkNews(args.scenario, args.limit);
                    break;

                case 2:
                    args.result = loadOfflineNews(args.isOfflineMode);
                    break;

                case 1:
                    updateNewsInDb(args.news);
                    break;

                case 0:
                    insertNewsToDb(args.news);
                    break;

                case 6:
                    dao.deleteAll();
                    break;

                case 5:
                    clearLanguageNewsInDb();
                    break;

                case 4:
                    deleteNewsFromDb(args.news);
                    break;

                default:
                    break;
            }

            tmpMsg.obj = args;
            // arg1 must be copied because the main handler chooses its callback by op code.
            tmpMsg.arg1 = msg.arg1;
            tmpMsg.sendToTarget();
        }
    }
}
