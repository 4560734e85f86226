/*
 * Packs three UI events into Bundles and posts them through NotificationMgr under fixed action
 * names. Receivers must read the same keys: "id", "isCollect", "isEdit" and "history".
 */
package com.module.base.common;

import android.os.Bundle;

import com.alnedex.core.event.NotificationMgr;
import com.module.base.user.biz.model.HistoryNews;

/**
 * 通知辅助 类
 */
public class NotificationHelper {

    public static void notifyCollect(String channid, boolean isCollect){
        Bundle bundle = new Bundle();
        bundle.putString("id",channid);
        bundle.putBoolean("isCollect",isCollect);
        NotificationMgr.notify(  "ACTION_COLLECT",
                bundle);
    }


    public static void notifyHistoryEditState(boolean isEdit){
        Bundle bundle = new Bundle();
        bundle.putBoolean("isEdit",isEdit);
        NotificationMgr.notify(  "ACTION_ON_HISTORY_ITEM_EDIT_STATE",
                bundle);
    }

    public static void notifyHistorySelect(HistoryNews historyNews){
        Bundle bundle = new Bundle();
        // The HistoryNews object is posted as a Parcelable under "history", so receivers read it
        // back with that key.
        bundle.putParcelable("history",historyNews);
        NotificationMgr.notify(  "ACTION_ON_HISTORY_ITEM_SELECT",
                bundle);
    }

}
