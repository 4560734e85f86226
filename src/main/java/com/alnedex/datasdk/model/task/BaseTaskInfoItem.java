/*
 * Common base for task list rows: a view type tag plus first and last flags within a group.
 */
package com.alnedex.datasdk.model.task;

public abstract class BaseTaskInfoItem {

  public BaseTaskInfoItem() {
  }

  public int viewType = 1;

  public boolean isFirst = false;

  public boolean isLast = false;

}
