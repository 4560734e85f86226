/*
 * Declares callback-based loading of a user's posts, further posts and account data, each keyed by
 * user id.
 */
package com.alnedex.datasdk.repository;

import com.alnedex.datasdk.model.entity.common.OnDataLoadCallBack;

public interface AccountRepository {

    void fetchPosts(String userId , OnDataLoadCallBack callBack);

    void fetchMorePosts(String userId , OnDataLoadCallBack callBack);

    void fetchAccount(String userId , OnDataLoadCallBack callBack);
}
