/*
 * Holds one group member as parsed from a response. Mapper copies it into a CircleMemberModel,
 * with groupId becoming the circle id.
 */
package com.module.base.circle.chat.data;

import com.module.base.circle.model.CircleMemberModel;

public class GroupUser {
    public String icon;
    public String userName;
    public int roleId;
    public int userId;
    public String groupId;
    public int isSelf;

    public int getIsSelf() {
        return isSelf;
    }

    public void setIsSelf(int isSelf) {
        this.isSelf = isSelf;
    }

    public static class Mapper{
        public CircleMemberModel map(GroupUser body){
            // A null input maps to null. isSelf is not copied into the model.
            CircleMemberModel model = null;
            if(body != null){
                model = new CircleMemberModel();
                model.setRoleId(body.roleId);
                model.setUserName(body.userName);
                model.setCircleId(body.groupId);
                model.setIcon(body.icon);
                model.setUserId(body.userId);
            }
            return model;
        }
    }
}
