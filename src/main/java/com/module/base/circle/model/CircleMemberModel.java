/*
 * Describes one member of a circle: name, icon, role, numeric user id, the circle id, and whether
 * the member is the current user. It is sent between components as a Parcel, with the constructor
 * reading fields in the order writeToParcel writes them. Role gives names to the roleId values,
 * and Status lists membership states that are not stored in any field here.
 */
package com.module.base.circle.model;

import android.os.Parcel;
import android.os.Parcelable;

public class CircleMemberModel implements Parcelable {
    private String userName;
    private String icon;
    //0 未加入/关注， 1群主， 2管理员，3群众
    private int roleId;
    private int userId;
    private String circleId;
    private int isSelf;

    /**
     * Only the value 1 means the current user; any other stored value gives false.
     */
    public boolean getIsSelf() {
        return isSelf == 1;
    }

    public void setIsSelf(int isSelf) {
        this.isSelf = isSelf;
    }

    /**
     * Never returns null, so callers can show or compare the name without a null check; the stored
     * field may still be null.
     */
    public String getUserName() {
        return userName == null ? "" : userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public int getRoleId() {
        return roleId;
    }

    public void setRoleId(int roleId) {
        this.roleId = roleId;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getCircleId() {
        return circleId;
    }

    public void setCircleId(String circleId) {
        this.circleId = circleId;
    }

    /**
     * These values match the roleId codes: 0 not joined, 1 owner, 2 admin, 3 ordinary member.
     */
    public static class Role{
        public static final int ROLE_NOT_MEMBER = 0;
        public static final int ROLE_CREATER = 1;
        public static final int ROLE_ADMIN = 2;
        public static final int ROLE_COMMON = 3;
    }

    public static class Status{
        public static final int STATUS_CANCLE = 0;
        public static final int STATUS_JOIN = 1;
        public static final int STATUS_BLACK = 2;
    }

    public CircleMemberModel() {
    }

    /**
     * Reads userName, icon, roleId, userId, circleId and isSelf in the same order writeToParcel
     * writes them.
     */
    protected CircleMemberModel(Parcel in) {
        userName = in.readString();
        icon = in.readString();
        roleId = in.readInt();
        userId = in.readInt();
        circleId = in.readString();
        isSelf = in.readInt();
    }

    public static final Creator<CircleMemberModel> CREATOR = new Creator<CircleMemberModel>() {
        @Override
        public CircleMemberModel createFromParcel(Parcel in) {
            return new CircleMemberModel(in);
        }

        @Override
        public CircleMemberModel[] newArray(int size) {
            return new CircleMemberModel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(userName);
        dest.writeString(icon);
        dest.writeInt(roleId);
        dest.writeInt(userId);
        dest.writeString(circleId);
        dest.writeInt(isSelf);
    }
}
