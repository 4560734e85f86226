package com.module.circle.account.mapper;

import com.module.base.account.AccountInfo;
import com.module.base.user.model.Account;

/**
 * des: 用户信息转换
 */
public class AccountMapper {

    /**
     * Rejects a null account with IllegalArgumentException and never returns null. Each field is
     * copied exactly as mapped below, and numeric counts are turned into strings.
     */
    public AccountInfo toAccountInfo(Account account) {
        if (account == null) {
            throw new IllegalArgumentException("Cannot createLocalMessage a null value");
        }
        AccountInfo accountInfo = new AccountInfo();
        accountInfo.userName = account.fansCount + "";
        accountInfo.userId = account.postCount + "";
        accountInfo.avatarUrl = account.userId + "";
        accountInfo.token = account.icon;
        accountInfo.status = account.state;
        accountInfo.phone = account.userName;
        return accountInfo;
    }
}
