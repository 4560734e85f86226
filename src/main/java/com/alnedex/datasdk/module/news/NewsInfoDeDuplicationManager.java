/*
 * Keeps three per-scenario in-memory histories of content ids (clicked, shown and not yet shown)
 * so callers can ask whether an item was already seen. Every add goes through enqueue. It creates
 * the scenario's queue on first use, caps it at 100 by dropping the oldest entry (except for
 * scenario "0x010100"), and stamps the entry with the list's next counter value. trimScenario cuts
 * the clicked and shown queues to fixed caps and discards the not-shown queue. restore and persist
 * keep the three counters in the "data_sdk" preferences and pass the live queue maps to
 * OperationQueue operations.
 */
package com.alnedex.datasdk.module.news;

import android.text.TextUtils;

import com.alnedex.core.sharedpre.SharedPreferenceHelp;
import com.alnedex.datasdk.XZSDKManager;
import com.alnedex.datasdk.model.entity.news.NewsInfoDeDuplication;
import com.alnedex.datasdk.util.queue.Operation;
import com.alnedex.datasdk.util.queue.OperationQueue;
import com.ysj.log.L;

import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

public class NewsInfoDeDuplicationManager {

    private static final NewsInfoDeDuplicationManager instance = new NewsInfoDeDuplicationManager();

    /**
     * Scenario to FIFO queue of entries; the head is the oldest, so poll always discards the
     * oldest entry first.
     */
    private ConcurrentHashMap<String, ConcurrentLinkedQueue<NewsInfoDeDuplication>> clickedQueues = new ConcurrentHashMap<>();
    private ConcurrentHashMap<String, ConcurrentLinkedQueue<NewsInfoDeDuplication>> readQueues = new ConcurrentHashMap<>();
    private ConcurrentHashMap<String, ConcurrentLinkedQueue<NewsInfoDeDuplication>> unreadQueues = new ConcurrentHashMap<>();

    /**
     * Last id handed out for each list; persist saves it and restore reloads it so numbering
     * continues across runs.
     */
    private int clickedId;
    private int readId;
    private int unreadId;

    private NewsInfoDeDuplicationManager() {
    }

    public static NewsInfoDeDuplicationManager getInstance() {
        return instance;
    }

    /**
     * Clicked is capped at 100, and shown at 300 for "0x010100" or 100 otherwise.
     */
    public void trimScenario(String scenario) {
        // 修剪已点击列表
        trimClicked(scenario);
        // 修剪已读列表
        trimRead(scenario);
        // 删除该场景的未展示列表，不做修剪
        removeUnread(scenario, null);
    }

    public void addClicked(String scenario, String contentId) {
        // enqueue returns originId unchanged when scenario or contentId is empty, so a changed id
        // means an entry was really added and only then is it logged.
        int originId = clickedId;
        clickedId = enqueue(scenario, contentId, originId, clickedQueues);
        if (originId != clickedId) {
            L.info("DataSDK", "加入已点击列表 scenario = " + scenario + " contentId = " + contentId);
        }
    }

    public void addRead(String scenario, String contentId) {
        int originId = readId;
        readId = enqueue(scenario, contentId, originId, readQueues);
        if (originId != readId) {
            L.info("DataSDK", "加入已展示列表 scenario = " + scenario + " contentId = " + contentId);
        }
    }

    public void addUnread(String scenario, String contentId) {
        int originId = unreadId;
        unreadId = enqueue(scenario, contentId, originId, unreadQueues);
        if (originId != unreadId) {
            L.info("DataSDK", "加入未展示列表 scenario = " + scenario + " contentId = " + contentId);
        }
    }

    /**
     * No duplicate check: adding the same contentId twice stores two entries with consecutive ids,
     * e.g. originId 7 yields ids 8 then 9.
     */
    private int enqueue(String scenario, String contentId,
                        int originId, ConcurrentHashMap<String, ConcurrentLinkedQueue<NewsInfoDeDuplication>> queues) {

        if (TextUtils.isEmpty(scenario) || TextUtils.isEmpty(contentId)) {
            return originId;
        }

        ConcurrentLinkedQueue<NewsInfoDeDuplication> queue;
        if (queues.containsKey(scenario)) {
            queue = queues.get(scenario);
            // 该场景不丢弃旧数据
            if (!"0x010100".equals(scenario)) {
                // The check runs before the add, so a queue already holding 100 drops its head and
                // ends at 100 again.
                if (queue.size() >= 100) {
                    queue.poll();
                }
            }
        } else {
            queue = new ConcurrentLinkedQueue<>();
            queues.put(scenario, queue);
        }

        int id = originId + 1;
        NewsInfoDeDuplication newsInfo = new NewsInfoDeDuplication(scenario, contentId, id);
        queue.add(newsInfo);

        return id;
    }

    private void trimClicked(String scenario) {
        int maxSize = 100;
        trimQueue(scenario, clickedQueues, maxSize);
    }

    private void trimRead(String scenario) {
        int maxSize;
        // This scenario is never capped by enqueue, so this larger trim is its only size bound.
        if ("0x010100".equals(scenario)) {
            maxSize = 300;
        } else {
            maxSize = 100;
        }
        trimQueue(scenario, readQueues, maxSize);
    }

    private void trimQueue(String scenario, ConcurrentHashMap<String, ConcurrentLinkedQueue<NewsInfoDeDuplication>> queues, int maxSize) {
        ConcurrentLinkedQueue<NewsInfoDeDuplication> queue = queues.get(scenario);
        if (queue == null) {
            return;
        }

        int size = queue.size();
        if (size <= maxSize) {
            return;
        }

        // Example: 130 entries with a cap of 100 gives trimNum 30, and the 30 oldest are polled.
        int trimNum = size - maxSize;
        for (int i = 0; i < trimNum; i++) {
            queue.poll();
        }
    }

    public void removeUnread(String scenario, String contentId) {
        if (TextUtils.isEmpty(scenario)) {
            return;
        }
        if (!unreadQueues.containsKey(scenario)) {
            return;
        }
        // An empty contentId removes the scenario's whole queue; otherwise only one matching entry
        // is removed.
        if (TextUtils.isEmpty(contentId)) {
            unreadQueues.remove(scenario);
            L.info("DataSDK", "删除未展示列表 scenario = " + scenario);
        } else {
            ConcurrentLinkedQueue<NewsInfoDeDuplication> queue = unreadQueues.get(scenario);
            Iterator<NewsInfoDeDuplication> iterator = queue.iterator();
            while (iterator.hasNext()) {
                if (contentId.equals(iterator.next().getContentId())) {
                    iterator.remove();
                    L.info("DataSDK", "删除未展示列表 scenario = " + scenario + " contentId = " + contentId);
                    // Stops at the first match, so a duplicate of the same contentId stays in the
                    // queue.
                    break;
                }
            }
        }
    }

    public boolean isClicked(String scenario, String contentId) {
        boolean clicked = containsInQueue(scenario, contentId, clickedQueues);
        if (clicked) {
            L.info("DataSDK", "已点击列表包含 scenario = " + scenario + " contentId = " + contentId);
        }
        return clicked;
    }

    public boolean isRead(String scenario, String contentId) {
        boolean isRead = containsInQueue(scenario, contentId, readQueues);
        if (isRead) {
            L.info("DataSDK", "已展示列表包含 scenario = " + scenario + " contentId = " + contentId);
        }
        return isRead;
    }

    public boolean isUnread(String scenario, String contentId) {
        boolean isUnread = containsInQueue(scenario, contentId, unreadQueues);
        if (isUnread) {
            L.info("DataSDK", "未展示列表包含 scenario = " + scenario + " contentId = " + contentId);
        }
        return isUnread;
    }

    /**
     * Linear scan of one scenario's queue. An empty scenario or contentId, or a scenario with no
     * queue, yields false.
     */
    private boolean containsInQueue(String scenario, String contentId,
                                    ConcurrentHashMap<String, ConcurrentLinkedQueue<NewsInfoDeDuplication>> queues) {

        if (TextUtils.isEmpty(scenario) || TextUtils.isEmpty(contentId)) {
            return false;
        }

        if (!queues.containsKey(scenario)) {
            return false;
        }

        ConcurrentLinkedQueue<NewsInfoDeDuplication> newsInfos = queues.get(scenario);
        for (NewsInfoDeDuplication newsInfo : newsInfos) {
            if (contentId.equals(newsInfo.getContentId())) {
                return true;
            }
        }
        return false;
    }

    public void restore() {
        // Counters are read directly; queue contents are loaded by the operation. The fields are
        // not reassigned here, so it receives the same map instances that the rest of this class
        // reads.
        clickedId = SharedPreferenceHelp.getIntFromSharedPreference(XZSDKManager.appContext, "data_sdk", "news_info_clicked_id");
        readId = SharedPreferenceHelp.getIntFromSharedPreference(XZSDKManager.appContext, "data_sdk", "news_info_read_id");
        unreadId = SharedPreferenceHelp.getIntFromSharedPreference(XZSDKManager.appContext, "data_sdk", "news_info_unread_id");
        OperationQueue.getInstance().enqueue(new Operation.RestoreNewsInfoDeDuplication(clickedQueues, readQueues, unreadQueues));
    }

    public void persist() {
        SharedPreferenceHelp.saveIntToSharedPreferenceApply(XZSDKManager.appContext, "data_sdk","news_info_clicked_id", clickedId);
        SharedPreferenceHelp.saveIntToSharedPreferenceApply(XZSDKManager.appContext, "data_sdk", "news_info_read_id", readId);
        SharedPreferenceHelp.saveIntToSharedPreferenceApply(XZSDKManager.appContext, "data_sdk", "news_info_unread_id", unreadId);
        // Counters are written directly, and the queue contents are saved through the operation
        // queue from the live maps.
        OperationQueue.getInstance().enqueue(new Operation.PersistNewsInfoDeDuplication(clickedQueues, readQueues, unreadQueues));
    }

}
