/*
 * Footer row; TaskInfo fills its description from maxPointDes.
 */
package com.alnedex.datasdk.model.task;

/**
 * 任务项：底部说明
 */
public class TaskInfoFoot extends BaseTaskInfoItem {


    public String description;

}
