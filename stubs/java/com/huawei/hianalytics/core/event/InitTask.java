// Stand-in for the HiAnalytics SDK (com.huawei.hianalytics, not served): opens the event stores once the SDK is configured.
package com.huawei.hianalytics.core.event;

import android.content.Context;

import com.huawei.hianalytics.core.util.StorageHelper;
import com.huawei.hianalytics.log.SdkLogger;
import com.huawei.hianalytics.task.BaseTask;

public class InitTask implements BaseTask {
    private final Context context;

    public InitTask(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    public void run() {
        StorageHelper.open(context, StorageHelper.STAT);
        StorageHelper.open(context, StorageHelper.CACHED);
        SdkLogger.info("HianalyticsSDK", "init done");
    }
}
