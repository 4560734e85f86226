// Stand-in for the HiAnalytics SDK (com.huawei.hianalytics, not served): a task run by TaskExecutor.
package com.huawei.hianalytics.task;

public interface BaseTask extends Runnable {
}
