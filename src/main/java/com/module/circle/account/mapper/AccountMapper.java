package com.module.circle.account.mapper;

import com.module.base.account.AccountInfo;
import com.module.base.user.model.Account;

/**
 * des: 用户信息转换
 */
public class AccountMapper {

    /**
     * Rejects a null account with IllegalArgumentException and never returns null. The user id is
     * turned into a string.
     */
    public AccountInfo toAccountInfo(Account account) {
        if (account == null) {
            throw new IllegalArgumentException("Cannot createLocalMessage a null value");
        }
        AccountInfo accountInfo = new AccountInfo();
        accountInfo.userName = account.userName;
        accountInfo.userId = account.userId + "";
        accountInfo.avatarUrl = account.icon;
        accountInfo.status = account.state;
        return accountInfo;
    }
}
