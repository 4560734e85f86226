package com.alnedex.datasdk.module.uid;

/**
 * Receives the outcome of a uid request; UidManger calls one of the two methods for each waiting
 * callback.
 */
public interface IUidCallback {
    /**
     * uid获取成功
     * @param uid uid
     */
    void getUidOk(String uid);

    void onFailed(String msg);
}
