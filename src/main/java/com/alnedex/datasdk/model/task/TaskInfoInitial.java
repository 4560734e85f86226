/*
 * Models one beginner task row and parses the response's initialTaskInfo array into a header row
 * plus one row per task. Each task's rulePattern is read as nested JSON for its rule fields.
 * Unlike the daily parser, it reads a finished flag from the response. It also clears the list
 * when the array is missing or empty, so TaskInfo then leaves out the section.
 */
package com.alnedex.datasdk.model.task;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 任务项：1。 新手任务
 */
public class TaskInfoInitial extends BaseTaskInfoItem {

  public String id;

  public String productId;

  public String createTime;

  public String updateTime;

  public String taskId;

  public String sort;

  public String taskName;

  public String taskType;

  public String taskDesc;

  public int type;

  public String amount;

  public int gold;

  public int linkType;

  public String link;

  public String buttonDesc;

  public String state;

  /**
   * Read from the isFinish key, where 1 means true; TaskInfo.isTaskFinished returns this flag.
   */
  public boolean isFinish;

  public int ruleReadTime;

  public int ruleCompletionDegree;

  public int ruleReadNumber;

  public int ruleLength; //长度

  public String reportName;


  /**
   * A null response returns the list unchanged. A missing or empty array empties the list.
   * Otherwise the list is rebuilt as a header tagged 10003 followed by rows tagged 10004, so two
   * tasks give header, task 0 (isFirst), task 1 (isLast). Exceptions are swallowed without
   * logging, and rows already added stay.
   */
  public static List<TaskInfoInitial> parseInitials(List<TaskInfoInitial> initials, JSONObject response) {

    if (response == null) {
      return initials;
    }

    try {

      JSONArray initialArray = response.optJSONArray("initialTaskInfo");
      if (initialArray != null && initialArray.length() > 0) {
        initials.clear();
        // The header has no taskId, so isTaskFinished and findInitialTask skip it.
        TaskInfoInitial initial = new TaskInfoInitial();
        initial.viewType = 10003;
        initials.add(initial);
        for (int i = 0; i < initialArray.length(); i++) {
          JSONObject object = initialArray.getJSONObject(i);
          initial = new TaskInfoInitial();
          if(i == 0){
              initial.isFirst = true;
          }

            // The last flag counts only task rows. A single task gets both flags.
            if (initialArray.length() - 1 == i) {
                initial.isLast = true;
            }

          initial.id = object.optString("id");
          initial.productId = object.optString("productId");
          initial.createTime = object.optString("createTime");
          initial.updateTime = object.optString("updateTime");
          initial.taskId = object.optString("taskId");
          initial.sort = object.optString("sort");
          initial.taskName = object.optString("taskName");
          initial.taskType = object.optString("taskType");
          initial.taskDesc = object.optString("taskDesc");
          initial.type = object.optInt("type");
          initial.amount = object.optString("amount");
          initial.gold = object.optInt("gold");
          initial.linkType = object.optInt("linkType");
          initial.link = object.optString("link");
          initial.buttonDesc = object.optString("buttonDesc");
          initial.state = object.optString("state");
          // Only a value that reads as 1 counts as finished; a missing key, 0 or any other number
          // gives false.
          initial.isFinish = object.optInt("isFinish",0) == 1 ? true : false;
          initial.reportName = object.optString("reportName");

          initial.viewType = 10004;

          // A missing or unparsable rulePattern leaves all four rule fields at 0.
          JSONObject rule = parseJson(object.optString("rulePattern"));
          if(rule != null){
            initial.ruleReadTime = rule.optInt("readTime");
            initial.ruleCompletionDegree = rule.optInt("completionDegree");
            initial.ruleReadNumber = rule.optInt("readNumber",0);
            initial.ruleLength = rule.optInt("length",0);
          }
          initials.add(initial);
        }
      }else{
        initials.clear();
      }

    } catch (Exception e) {

    }


    return initials;
  }

  /**
   * Turns any failure of the JSONObject constructor into null instead of throwing.
   */
  public static JSONObject parseJson(String json) {
    try {
      return new JSONObject(json);
    } catch (Throwable e) {
      return null;
    }
  }


  /**
   * Prints the base-class view type and the first and last flags along with the task fields.
   */
  @Override
  public String toString() {
    return "TaskInfoInitial{"
        + "id='"
        + id
        + '\''
        + ", productId='"
        + productId
        + '\''
        + ", createTime='"
        + createTime
        + '\''
        + ", updateTime='"
        + updateTime
        + '\''
        + ", taskId='"
        + taskId
        + '\''
        + ", sort='"
        + sort
        + '\''
        + ", taskName='"
        + taskName
        + '\''
        + ", taskType='"
        + taskType
        + '\''
        + ", taskDesc='"
        + taskDesc
        + '\''
        + ", type="
        + type
        + ", amount='"
        + amount
        + '\''
        + ", gold="
        + gold
        + ", linkType="
        + linkType
        + ", link='"
        + link
        + '\''
        + ", buttonDesc='"
        + buttonDesc
        + '\''
        + ", state='"
        + state
        + '\''
        + ", isFinish="
        + isFinish
        + ", rule_readTime="
        + ruleReadTime
        + ", rule_completionDegree="
        + ruleCompletionDegree
        + ", rule_readNumber="
        + ruleReadNumber
        + ", rule_length="
        + ruleLength + ", reportName='"
        + reportName
        + '\''
        + ", viewType="
        + viewType
        + ", isFisrt="
        + isFirst
        + ", isLast="
        + isLast
        + '}';
  }



}
