/*
 * Gathers a task page's data into one process-wide instance. parseTaskInfo fills that shared
 * instance from a JSON response and hands each section to its item class's parser. buildItemList
 * then flattens the sections into one ordered row list for display. The section lists and the sign
 * object are reused across calls, so each parser decides whether old entries survive a new
 * response. The lookups by task id search the parsed initial and daily lists.
 */
package com.alnedex.datasdk.model.task;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 所有任务聚合在一起
 */
public class TaskInfo {

    /**
     * Declared volatile so the double-checked lock in getInstance publishes a fully built object
     * to other threads.
     */
    private static volatile TaskInfo instance;

    private List<TaskInfoBanner> taskInfoBanners = new ArrayList<>();

    private List<TaskInfoDaily> taskInfoDailies = new ArrayList<>();

    private List<TaskInfoInitial> taskInfoInitials = new ArrayList<>();

    public TaskInfoSign taskInfoSign = new TaskInfoSign();
  public TaskInfoSwitch taskInfoSwitch =new TaskInfoSwitch();

    private TaskInfoFoot taskInfoFoot =new TaskInfoFoot();


  /**
   * 所有任务集合
   */
    public List<BaseTaskInfoItem> baseTaskInfoItems = new ArrayList<>();

    /**
     * 最大积分描述
     */
    public String maxPointDes;

    /**
     * 最大积分
     */
    public int maxPoint;

    /**
     * 域名
     */
    public String domain;

    private TaskInfo() {
    }

    /**
     * The unlocked check skips synchronization once the instance exists. The recheck inside the
     * lock stops two racing threads from each building one.
     */
    public static TaskInfo getInstance() {
        if (instance == null) {
            synchronized (TaskInfo.class) {
                if (instance == null) {
                    instance = new TaskInfo();
                }
            }
        }
        return instance;
    }

    /**
     * Drops the shared instance, so the next getInstance builds a fresh one with empty lists.
     * Callers still holding the old reference keep using it.
     */
    public static void resetInstance() {
        instance = null;
    }



    /**
     * Returns null for a null response. Otherwise it writes into the shared instance rather than a
     * new object, so a section missing from the response can leave earlier parsed data in place.
     * Missing top-level keys give empty strings and a maxPoint of 0 through the opt getters.
     */
    public static TaskInfo parseTaskInfo(JSONObject response){
        if(response == null){
            return null;
        }

        TaskInfo info = TaskInfo.getInstance();
        info.maxPointDes = response.optString("maxPointDes");
        info.maxPoint = response.optInt("maxPoint");
        info.domain = response.optString("domain");

        // The sign parser receives only the nested sign object, while the other parsers read their
        // own arrays from the whole response.
        TaskInfoBanner.parseBanners(info.taskInfoBanners, response);
        // 签到
        TaskInfoSign.parseSign(info.taskInfoSign, response.optJSONObject("sign"));
        // 新手任务
        TaskInfoInitial.parseInitials(info.taskInfoInitials,response);
        // 日常任务
        TaskInfoDaily.parseDailies(info.taskInfoDailies,response);
        return info;
    }

    /**
     * 构建任务项内容
     */
    public static List<BaseTaskInfoItem> buildItemList(TaskInfo info) {
        // Clears and refills the shared list in a fixed order: banners, sign, optional switch,
        // initial tasks, daily tasks, optional footer.
        info.baseTaskInfoItems.clear();
        info.baseTaskInfoItems.addAll(info.taskInfoBanners);
        // The sign row is added on every build, even when no sign object came back.
        info.baseTaskInfoItems.add(info.taskInfoSign);

        // The switch row appears only when the sign holds at least one day amount. Its view type
        // is set here, not when the switch object is created.
        if(info.taskInfoSign != null &&  info.taskInfoSign.dayMoneyList.size()>0) {
          info.taskInfoSwitch.viewType = 10007;
          info.baseTaskInfoItems.add(info.taskInfoSwitch);
        }

        if(info.taskInfoInitials.size() > 0){
            info.baseTaskInfoItems.addAll(info.taskInfoInitials);
        }

        info.baseTaskInfoItems.addAll(info.taskInfoDailies);

      // The footer appears only when maxPointDes is non-empty. It copies that text in and is
      // tagged 10008.
      if(!TextUtils.isEmpty(info.maxPointDes)){
        info.taskInfoFoot.description = info.maxPointDes;
        info.taskInfoFoot.viewType = 10008;
        info.baseTaskInfoItems.add(info.taskInfoFoot);
      }
        // Returns the instance's own list, so a later call clears and refills the same object the
        // caller holds.
        return info.baseTaskInfoItems;
    }

    @Override
    public String toString() {
      return "TaskInfo{"
          + "taskInfoBanners="
          + taskInfoBanners
          + ", taskInfoDailies="
          + taskInfoDailies
          + ", taskInfoInitials="
          + taskInfoInitials
          + ", taskInfoSign="
          + taskInfoSign
          + ", taskInfoSwitch="
          + taskInfoSwitch
          + ", taskInfoFoot="
          + taskInfoFoot
          + ", baseTaskInfoItems="
          + baseTaskInfoItems
          + ", maxPointDes='"
          + maxPointDes
          + '\''
          + ", maxPoint="
          + maxPoint
          + ", domain='"
          + domain
          + '\''
          + '}';
    }

    /**
     * Returns the isFinish flag of the first initial task whose non-empty taskId equals key. An
     * unknown key or a null key yields true. Rows with a null or empty taskId, such as the header
     * row, never match.
     */
    public boolean isTaskFinished(String key){
        for (TaskInfoInitial taskInfoInitial:taskInfoInitials){
            if(taskInfoInitial != null && !TextUtils.isEmpty(taskInfoInitial.taskId)
                && taskInfoInitial.taskId.equals(key)){
                return taskInfoInitial.isFinish;
            }
        }
        return true;
    }

    /**
     * Uses the same matching rule as isTaskFinished but returns the row itself, or null when
     * nothing matches.
     */
    public TaskInfoInitial findInitialTask(String key){
        for (TaskInfoInitial taskInfoInitial:taskInfoInitials){
            if(taskInfoInitial != null && !TextUtils.isEmpty(taskInfoInitial.taskId)
                && taskInfoInitial.taskId.equals(key)){
                return taskInfoInitial;
            }
        }
        return null;
    }

    /**
     * Searches the daily list. Its header row has no taskId and is therefore skipped.
     */
    public TaskInfoDaily findDailyTask(String key){
        for (TaskInfoDaily taskInfoDaily:taskInfoDailies){
            if(taskInfoDaily != null && !TextUtils.isEmpty(taskInfoDaily.taskId)
                && taskInfoDaily.taskId.equals(key)){
                return taskInfoDaily;
            }
        }
        return null;
    }



}
