/*
 * Plain data holder with public fields for a user's phone, token, id, name and avatar URL, plus an
 * integer status that starts at 0.
 */
package com.module.base.account;

public class AccountInfo {

    public String phone;
    public String token;
    public String userId;
    public String userName;
    public String avatarUrl;

    public int status = 0;

}
