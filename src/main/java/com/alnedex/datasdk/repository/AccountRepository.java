package com.alnedex.datasdk.repository;

import com.alnedex.datasdk.model.entity.common.OnDataLoadCallBack;

/**
 * Account lookups keyed by account id; each call reports its result through the given callback
 * rather than returning it.
 */
public interface AccountRepository {

    void fetchAccountInfo(String accountId , OnDataLoadCallBack callBack);

    void fetchAccountStatus(String accountId , OnDataLoadCallBack callBack);

    void fetchAccountSettings(String accountId , OnDataLoadCallBack callBack);
}
