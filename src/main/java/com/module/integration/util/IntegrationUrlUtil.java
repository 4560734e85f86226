/*
 * Builds the H5 page addresses for the points pages. Each method appends a fixed page path to
 * TaskInfo's domain when that domain is set, and to a built-in default host otherwise.
 */
package com.module.integration.util;

import android.text.TextUtils;

import com.alnedex.datasdk.model.task.TaskInfo;

/**
 * 积分相关[H5页面]地址
 */

public class IntegrationUrlUtil {

    public static String getGoodsListUrl() {
        // For example, a domain of "D" yields "D/goodsList.html?nobar=1", while a null or empty
        // domain switches to the default host with the same path; only this page adds the nobar
        // query.
        if (!TextUtils.isEmpty(TaskInfo.getInstance().domain)) {
            return TaskInfo.getInstance().domain + "/goodsList.html?nobar=1";
        } else {
            return "http://getmoney.portal.example/goodsList.html?nobar=1";
        }
    }

    public static String getRankingUrl() {
        if (!TextUtils.isEmpty(TaskInfo.getInstance().domain)) {
            return TaskInfo.getInstance().domain + "/ranking.html";
        } else {
            return "http://getmoney.portal.example/ranking.html";
        }
    }

    public static String getRecommendRewardUrl() {
        if (!TextUtils.isEmpty(TaskInfo.getInstance().domain)) {
            return TaskInfo.getInstance().domain + "/recommendReward.html";// 推荐奖励页面地址
        } else {
            return "http://getmoney.portal.example/recommendReward.html";
        }
    }

    public static String getInvitationFaqUrl() {
        if (!TextUtils.isEmpty(TaskInfo.getInstance().domain)) {
            return TaskInfo.getInstance().domain + "/InvitationFaq.html";// 邀请好友常见问题
        } else {
            return "http://getmoney.portal.example/InvitationFaq.html";
        }
    }
}
