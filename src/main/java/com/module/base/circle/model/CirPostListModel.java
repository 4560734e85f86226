/*
 * Holds one page of posts for a circle, together with the viewer's role, an upack string, a
 * timeline value and the member count. parse reads these values from a server JSON object and
 * passes the data array, along with a server time, to CirPostModel.parse.
 */
package com.module.base.circle.model;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

import org.json.JSONObject;

/**
 * 贴子列表
 */
public class CirPostListModel<T extends CirPostModel> {


    private int roleId;
    private String upack;
    private int timeline;
    private int userCount;
    private List<T> data;

    /**
     * 圈子角色
     *
     * @return int
     */
    @RoleId
    public int getRoleId() {
        return roleId;
    }

    /**
     * 圈子角色
     *
     * @param roleId roleId
     */
    public void setRoleId(@RoleId int roleId) {
        this.roleId = roleId;
    }

    /**
     * upack
     *
     * @return String
     */
    public String getUpack() {
        return upack;
    }

    /**
     * upack
     *
     * @param upack upack
     */
    public void setUpack(String upack) {
        this.upack = upack;
    }

    /**
     * 获取圈子贴子更新时间
     *
     * @return timeline
     */
    public int getTimeline() {
        return timeline;
    }

    /**
     * 圈子贴子更新时间
     *
     * @param timeline timeline
     */
    public void setTimeline(int timeline) {
        this.timeline = timeline;
    }

    /**
     * 获取圈子用户数量
     *
     * @return userCount
     */
    public int getUserCount() {
        return userCount;
    }

    /**
     * 设置圈子用户数量
     *
     * @param userCount 圈子用户数量
     */
    public void setUserCount(int userCount) {
        this.userCount = userCount;
    }

    /**
     * 圈子内所有贴子
     *
     * @return 贴子列表
     */
    public List<T> getData() {
        return data;
    }

    /**
     * 设置圈子内所有贴子
     *
     * @param data 贴子
     */
    public void setData(List<T> data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "CirPostListModel{" +
                "roleId=" + roleId +
                ", upack='" + upack + '\'' +
                ", timeline=" + timeline +
                ", data=" + data +
                '}';
    }

    /**
     * 将接口传过来的json转化为java bean
     */
    public static CirPostListModel parse(JSONObject json) {
        if (json == null) {
            return null;
        }
        // Built as a raw type, so the list returned by CirPostModel.parse is stored without a
        // cast, and callers receive an unchecked CirPostListModel.
        final CirPostListModel model = new CirPostListModel();
        model.roleId = json.optInt("roleId", 0); //圈子角色
        model.upack = json.optString("upack");
        model.timeline = json.optInt("timeline");
        model.userCount = json.optInt("userCount");
        // When the server_time key is absent, this falls back to the device clock in milliseconds,
        // so the posts still get a reference time.
        long serverTime = json.optLong("server_time", System.currentTimeMillis());
        model.data = CirPostModel.parse(json.optJSONArray("data"), serverTime);
        return model;
    }

    /**
     * 圈子角色
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface RoleId {
    }

}
