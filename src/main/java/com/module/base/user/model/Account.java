/*
 * Plain account record keyed by a numeric user id; getUserId returns that id as decimal text, so
 * 42 becomes "42".
 */
package com.module.base.user.model;

public class Account {
    public long userId;
    public String userName;
    public String icon;
    public String cpack;
    public int postCount;
    public int fansCount;
    public int state;

    public String getUserId() {
        return String.valueOf(userId);
    }

    public Account(long userId) {
        this.userId = userId;
    }
    public Account(String userName, long userId) {
        this.userName = userName;
        this.userId = userId;
    }
}
