/*
 * Groups a page of circle members with the total member count and the current user's own role,
 * which uses the same codes as CircleMemberModel.Role. userCount is a separate total, not derived
 * from the list size.
 */
package com.module.base.circle.model;

import java.util.List;

public class CircleMemberModelInfo {
    //成员总数
    private int userCount;
    private List<CircleMemberModel> circleMemberModels;
    //用户的角色 0 未加入/关注， 1群主， 2管理员，3群众
    private int roleId;

    public int getUserCount() {
        return userCount;
    }

    public void setUserCount(int userCount) {
        this.userCount = userCount;
    }

    public List<CircleMemberModel> getCircleMemberModels() {
        return circleMemberModels;
    }

    public void setCircleMemberModels(List<CircleMemberModel> circleMemberModels) {
        this.circleMemberModels = circleMemberModels;
    }

    public int getRoleId() {
        return roleId;
    }

    public void setRoleId(int roleId) {
        this.roleId = roleId;
    }
}
