/*
 * Switch row shown after the sign row; enabled by default.
 */
package com.alnedex.datasdk.model.task;

/**
 * 任务项：开关
 */
public class TaskInfoSwitch extends BaseTaskInfoItem {



    public boolean isEnabled= true;

}
