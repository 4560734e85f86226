package com.module.news.offline;

import com.module.news.history.IAsyncOfflineHandlerCallback;

/**
 * 离线新闻数据库操作完成的回调接口。
 * DB操作是异步的。当DB操作完成，回调 {@code onDbOperationDone()}方法
 */
public interface IOfflineDBCallback extends IAsyncOfflineHandlerCallback {

    /**
     * 数据库操作已经结束完成
     */
    void onDbOperationDone();

}
