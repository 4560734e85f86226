/*
 * Marker type for BaseTask implementations that report events; it adds no members.
 */
package com.huawei.hianalytics.core.event;

import com.huawei.hianalytics.task.BaseTask;

public interface ReportJob extends BaseTask {
}
