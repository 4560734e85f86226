/*
 * Callbacks a task list uses to report row actions and task results, and to convert daily task
 * entries into the detail style.
 */
package com.module.integration.callbacks;

import com.alnedex.datasdk.model.task.TaskInfoDaily;
import com.alnedex.datasdk.model.task.TaskInfoDetailStyle;

public interface ITaskAdapterListener {

    /**
     * 单次任务在RecyclerView中动作回调
     */
    void onAction();

    /**
     * 任务结果通知
     */
    void onResult(int code, String msg);

    /**
     * 将Daily实体转为详情样式，供上层使用
     */
    TaskInfoDetailStyle toDetailStyle(TaskInfoDaily item);
}
