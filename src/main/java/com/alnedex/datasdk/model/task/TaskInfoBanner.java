/*
 * Models one carousel row in the task list and parses the response's banner array into such rows.
 * parseBanners fills the caller's list in place and returns that same list, tagging each row with
 * view type 10001.
 */
package com.alnedex.datasdk.model.task;

import com.alnedex.core.log.LogFactory;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 任务项：0. 轮播图
 */
public class TaskInfoBanner extends BaseTaskInfoItem {

    public String id;
    public String productId;
    public String type;
    public String iconUrl;
    public String actionName;
    public int linkType;
    public String linkUrl;
    public String sort;
    public String createTime;
    public String updateTime;
    public int state;
    public String actionLinkUrl;
    public String title;
    public String reportName;


    /**
     * A null response, or a missing or empty banner array, leaves the list untouched, so earlier
     * banners stay. Otherwise the list is cleared and rebuilt in array order. Any exception, such
     * as an array element that is not an object, is swallowed: rows added before it stay and the
     * remaining rows are lost.
     */
    public static List<TaskInfoBanner> parseBanners(List<TaskInfoBanner> banners, JSONObject response){
      if (response == null) {
        return banners;
      }

      try {
          // Logs the whole response at info level on every non-null call.
          LogFactory.createLog().i("Seiya TaskInfoBanner response:" +  response);
        JSONArray bannerArray = response.optJSONArray("banner");
        if (bannerArray != null && bannerArray.length() > 0) {
          banners.clear();
          for (int i = 0; i < bannerArray.length(); i++) {
            // getJSONObject throws for an element that is not an object, which ends the loop
            // through the catch below.
            JSONObject object = bannerArray.getJSONObject(i);

            TaskInfoBanner banner = new TaskInfoBanner();
            banner.id = object.optString("id");
            banner.productId = object.optString("productId");
            banner.type = object.optString("type");
            banner.iconUrl = object.optString("iconUrl");
            banner.actionName = object.optString("actionName");
            banner.title = object.optString("title");
            // Through the opt getters, a missing key gives 0 for the int fields and an empty
            // string for the string fields.
            banner.linkType = object.optInt("linkType");
            banner.linkUrl = object.optString("linkUrl");
            banner.sort = object.optString("sort");
            banner.createTime = object.optString("createTime");
            banner.updateTime = object.optString("updateTime");
            banner.state = object.optInt("state");
            banner.actionLinkUrl = object.optString("actionLinkUrl");

            banner.reportName = object.optString("reportName");

            // This tag lets the list tell banner rows apart from the sign, task, switch and footer
            // rows.
            banner.viewType = 10001;

            banners.add(banner);
          }
        }

      } catch (Exception e) {
      }

      return banners;
    }


    @Override
    public String toString() {
      return "TaskInfoBanner{" +
          "id='" + id + '\'' +
          ", productId='" + productId + '\'' +
          ", type='" + type + '\'' +
          ", iconUrl='" + iconUrl + '\'' +
          ", actionName='" + actionName + '\'' +
          ", linkType='" + linkType + '\'' +
          ", linkUrl='" + linkUrl + '\'' +
          ", sort='" + sort + '\'' +
          ", createTime='" + createTime + '\'' +
          ", updateTime='" + updateTime + '\'' +
          ", state='" + state + '\'' +
          ", actionLinkUrl='" + actionLinkUrl + '\'' +
          '}';
    }
}
