/*
 * Models one daily task row and parses the response's dailyTaskInfo array into a header row
 * followed by one row per task. Each task's rulePattern string is parsed as nested JSON into read,
 * count and interval settings. Optional per-kind rules under text, gif, mem and video are held in
 * Rule objects. TaskInfo places the resulting list after the initial tasks and looks rows up in it
 * by taskId.
 */
package com.alnedex.datasdk.model.task;

import com.alnedex.core.log.LogFactory;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 任务项：2. 日常任务
 */
public class TaskInfoDaily extends BaseTaskInfoItem {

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
  public int ruleReadTime;
  public int ruleCompletionDegree;
  public int ruleReadNumber;

  public int ruleLength; //长度

  /**
   * Each of these stays null unless rulePattern holds an object under the matching key.
   */
  public Rule ruleText;
  public Rule ruleGif;
  public Rule ruleMem;
  public Rule ruleVideo;


  /**
   * 每日次数
   */
  public int dailyCount;


  /**
   * 间隔
   */
  public int timeInterval;
  public String reportName;

  //扩展变量
  public boolean isFinish; //是否完成


  /**
   * A null response, or a missing or empty array, leaves the list as it was. Otherwise the list is
   * cleared and gets a header row tagged 10005 with only default fields, then one row per element
   * tagged 10006. For three tasks the list becomes header, task 0 (isFirst), task 1, task 2
   * (isLast). A single task is both first and last. An exception in the loop is logged, and the
   * rows added so far stay.
   */
  public static List<TaskInfoDaily> parseDailies(List<TaskInfoDaily> dailies, JSONObject response) {

    if (response == null) {
      return dailies;
    }


    try {
        JSONArray dailyArray = response.optJSONArray("dailyTaskInfo");
        if (dailyArray != null && dailyArray.length() > 0) {
          dailies.clear();
          // The header carries no taskId, so findDailyTask skips it.
          TaskInfoDaily daily = new TaskInfoDaily();
          daily.viewType = 10005;
          dailies.add(daily);
          for (int i = 0; i < dailyArray.length(); i++) {
            JSONObject object = dailyArray.getJSONObject(i);
              daily = new TaskInfoDaily();
              // The first and last flags count only the task rows, not the header row added before
              // them.
              if (i == 0) {
                  daily.isFirst = true;
              }
              if (dailyArray.length() - 1 == i) {
                  daily.isLast = true;
              }

              daily.id = object.optString("id");
              daily.productId = object.optString("productId");
              daily.createTime = object.optString("createTime");
              daily.updateTime = object.optString("updateTime");
              daily.taskId = object.optString("taskId");
              daily.sort = object.optString("sort");
              daily.taskName = object.optString("taskName");
              daily.taskType = object.optString("taskType");
              daily.taskDesc = object.optString("taskDesc");
              daily.type = object.optInt("type");
              daily.amount = object.optString("amount");
              daily.gold = object.optInt("gold");
              daily.linkType = object.optInt("linkType");
              daily.link = object.optString("link");
              daily.buttonDesc = object.optString("buttonDesc");
              daily.state = object.optString("state");
              daily.reportName = object.optString("reportName");

              daily.viewType = 10006;

              // A missing or non-object rulePattern makes parseJson return null. Every rule field
              // then stays at 0 and every Rule stays null.
              JSONObject rule = parseJson(object.optString("rulePattern"));
              if (rule != null) {
                daily.ruleReadTime = rule.optInt("readTime");
                daily.ruleCompletionDegree = rule.optInt("completionDegree");

                // readNumber, length and dailyCount default to 0 when absent, matching readTime.
                daily.ruleReadNumber = rule.optInt("readNumber", 0);

                daily.ruleLength = rule.optInt("length", 0);
                daily.dailyCount = rule.optInt("dailyCount", 0);
                // Falls back to 3000 only when rulePattern parsed but has no timeInterval. Without
                // a usable rulePattern the field stays 0.
                daily.timeInterval = rule.optInt("timeInterval", 3 * 1000);

                // text, gif, mem and video are each read the same way: a nested object yields a
                // Rule with its own readTime and completionDegree, otherwise the field stays null.
                JSONObject text = rule.optJSONObject("text");
                if (text != null) {
                    Rule ruleText = new Rule();
                    ruleText.readTime = text.optInt("readTime");
                    ruleText.completionDegree = text.optInt("completionDegree");
                    daily.ruleText = ruleText;
                }

                JSONObject gif = rule.optJSONObject("gif");
                if (gif != null) {
                    Rule ruleGif = new Rule();
                    ruleGif.readTime = gif.optInt("readTime");
                    ruleGif.completionDegree = gif.optInt("completionDegree");
                    daily.ruleGif = ruleGif;
                }

                JSONObject mem = rule.optJSONObject("mem");
                if (mem != null) {
                    Rule ruleMem = new Rule();
                    ruleMem.readTime = mem.optInt("readTime");
                    ruleMem.completionDegree = mem.optInt("completionDegree");
                    daily.ruleMem = ruleMem;
                }

                JSONObject video = rule.optJSONObject("video");
                if (video != null) {
                    Rule ruleVideo = new Rule();
                    ruleVideo.readTime = video.optInt("readTime");
                    ruleVideo.completionDegree = video.optInt("completionDegree");
                    daily.ruleVideo = ruleVideo;
                }

              }

            // A row is added only after all its fields are set, so an exception while parsing a
            // row drops that row.
            dailies.add(daily);
          }
        }
    }catch (Exception e){
        LogFactory.createLog().e("Seiya exception: " + e.toString());
    }

    return dailies;
  }

  /**
   * Catches every Throwable from the JSONObject constructor and returns null, so callers need only
   * a null check.
   */
  public static JSONObject parseJson(String json) {
    try {
      return new JSONObject(json);
    } catch (Throwable e) {
      return null;
    }
  }


  /**
   * Prints the base-class view type and first and last flags. It leaves out the per-kind Rule
   * objects, dailyCount and timeInterval.
   */
  @Override
  public String toString() {
    return "TaskInfoDaily{"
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
        + ", rule_readTime="
        + ruleReadTime
        + ", rule_completionDegree="
        + ruleCompletionDegree
        + ", rule_readNumber="
        + ruleReadNumber
        + ", rule_length="
        + ruleLength
        + ", reportName='"
        + reportName
        + '\''
        + ", isFinish="
        + isFinish
        + ", viewType="
        + viewType
        + ", isFisrt="
        + isFirst
        + ", isLast="
        + isLast
        + '}';
  }

  public interface Type {
  }

  /**
   * Reading requirements for one kind of content; both values are 0 when their keys are missing.
   */
  public static class Rule {
      public int readTime;
      public int completionDegree;
  }
}
