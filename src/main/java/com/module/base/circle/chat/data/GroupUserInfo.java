/*
 * Response holder: a role id, a user count and the member list.
 */
package com.module.base.circle.chat.data;

import java.util.List;

public class GroupUserInfo {
    public int roleId;
    public int userCount;
    public List<GroupUser> data;
}
