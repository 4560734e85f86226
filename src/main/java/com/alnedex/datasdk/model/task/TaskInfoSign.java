/*
 * Models the sign-in row. It fills a caller-supplied instance from the response's sign object,
 * including a list of per-day amounts read from a JSON string. TaskInfo passes in its long-lived
 * sign object, so values from earlier responses persist wherever a later parse does not overwrite
 * them.
 */
package com.alnedex.datasdk.model.task;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 任务项：1. 签到
 */
public class TaskInfoSign extends BaseTaskInfoItem {

    public String id;
    public String productId;
    public int signDays;
    public String userId;
    public String createTime;
    public String updateTime;
    public int totalSignDays;
    public boolean isSign;
    /**
     * A non-empty list makes TaskInfo add the switch row after the sign row.
     */
    public List<String> dayMoneyList = new ArrayList<>();
    public int type;

    public String reportName;


    /**
     * A null object returns the sign unchanged and keeps its earlier data. Otherwise every scalar
     * field is overwritten, with missing keys giving empty strings or 0.
     */
    public static TaskInfoSign parseSign(TaskInfoSign sign,JSONObject response) {

        if (response == null) {
            return sign;
        }

        try {

            sign.id = response.optString("id");
            sign.productId = response.optString("productId");
            sign.signDays = response.optInt("signDays");
            sign.userId = response.optString("userId");
            sign.createTime = response.optString("createTime");
            sign.updateTime = response.optString("updateTime");
            sign.totalSignDays = response.optInt("totalSignDays");
            // Only 1 means signed; any other value, including a missing key, gives false.
            if (response.optInt("isSign", 0) == 1) {
                sign.isSign = true;
            } else {
                sign.isSign = false;
            }

            sign.reportName = response.optString("reportName");

            // Reads the key dayMonyList as a string and parses it as an array. A missing or
            // unparsable value gives null.
            JSONArray array = parseJsonArray(response.optString("dayMonyList"));
            // The list is replaced only when the new array has entries. An empty or missing array
            // keeps the previous amounts, and with them the switch row in TaskInfo.
            if (array != null && array.length() > 0) {
                sign.dayMoneyList.clear();
                for (int i = 0; i < array.length(); i++) {
                    sign.dayMoneyList.add(array.optString(i));

                }
            }
            sign.type = response.optInt("type");

            // Tags this row 10002 for the combined task list.
            sign.viewType = 10002;
        } catch (Exception e) {

        }

        return sign;
    }


    /**
     * Catches every Throwable from the JSONArray constructor and returns null.
     */
    public static JSONArray parseJsonArray(String json) {
        try {
            return new JSONArray(json);
        } catch (Throwable e) {
            return null;
        }
    }

    @Override
    public String toString() {
      return "TaskInfoSign{" +
          "id='" + id + '\'' +
          ", productId='" + productId + '\'' +
          ", signDays='" + signDays + '\'' +
          ", userId='" + userId + '\'' +
          ", createTime='" + createTime + '\'' +
          ", updateTime='" + updateTime + '\'' +
          ", totalSignDays=" + totalSignDays +
          ", isSign=" + isSign +
          ", dayMoneyList=" + dayMoneyList +
          ", type='" + type + '\'' +
          '}';
    }



}
