/*
 * Loads a user's profile and their posts in pages of ten, passing results or errors on to the
 * caller's callback. The lastPostId field carries the paging cursor between calls. fetchPosts
 * resets it to empty before loading the first page, each successful page moves it to the id of the
 * last post returned, and fetchMorePosts sends it to get the next page, so fetchPosts has to run
 * first. Post responses that carry a non-empty update pack also store it in the shared
 * CommonParams instance.
 */
package com.module.circle.repository;

import android.text.TextUtils;

import com.alnedex.datasdk.XZDataAgent;
import com.alnedex.datasdk.model.entity.common.CommonParams;
import com.alnedex.datasdk.model.entity.common.OnDataLoadCallBack;
import com.alnedex.datasdk.model.entity.common.Result;
import com.alnedex.datasdk.network.IRequestCallback;
import com.alnedex.datasdk.repository.AccountRepository;
import com.module.base.circle.model.CirPostListModel;
import com.module.base.circle.model.CirPostModel;
import com.module.base.circle.repository.datasource.GsonUtils;
import com.module.base.user.model.Account;
import com.module.circle.XZCircleDataAgent;

import java.util.List;

import org.json.JSONObject;

public class AccountDataRepository implements AccountRepository {

    /**
     * Paging cursor holding the id of the last post from the most recent non-empty page. It stays
     * unchanged when a page comes back empty, so a later fetchMorePosts sends the same cursor
     * again.
     */
    private String lastPostId;

    @Override
    public void fetchPosts(String userId, final OnDataLoadCallBack callback) {
        //加载用户发布的10条帖子
        lastPostId = "";
        // Starts a fresh listing with an empty cursor. With a null callback the request is still
        // sent, but onResult returns before the cursor is updated.
        XZDataAgent.loadPostsByUser(10, lastPostId, "0x0819ff", userId, new IRequestCallback() {
            @Override
            public Object parseResponse(JSONObject json) {
                CirPostListModel data = CirPostListModel.parse(json);
                if (data != null && !TextUtils.isEmpty(data.getUpack())) {
                    //设置最新更新包
                    CommonParams.getInstance().setUpack(data.getUpack());
                }
                return data;
            }

            @Override
            public void onResult(Result result) {
                if (callback == null) {
                    return;
                }

                // The cursor only moves when the page has posts: for a page of ten, it becomes the
                // id of the tenth post.
                List list = ((CirPostListModel) result.getData()).getData();
                if (list != null && list.size() > 0) {
                    lastPostId = ((CirPostModel) list.get(list.size() - 1)).getPostId();
                }
                callback.onSuccess(result.getData());
            }

            @Override
            public void onError(int code, JSONObject json, String msg) {
                if (callback == null) {
                    return;
                }
                callback.onError(code, json, msg);
            }
        });
    }

    @Override
    public void fetchAccount(String userId, final OnDataLoadCallBack callback) {
        XZCircleDataAgent.getUserInfo(userId, new IRequestCallback() {
            @Override
            public Object parseResponse(JSONObject json) {
                if (json == null) {
                    return null;
                }
                // Only the "data" member of the response is mapped to an Account; a null response
                // yields null data.
                return GsonUtils.fromJson(json.optString("data"), Account.class);
            }

            @Override
            public void onResult(Result result) {
                if (callback == null) {
                    return;
                }
                callback.onSuccess(result.getData());
            }

            @Override
            public void onError(int type, JSONObject json, String msg) {
                if (callback == null) {
                    return;
                }
                callback.onError(type, json, msg);
            }
        });
    }

    @Override
    public void fetchMorePosts(String userId, final OnDataLoadCallBack callback) {
        // Continues from lastPostId. Response handling matches fetchPosts, so each non-empty page
        // moves the cursor forward and feeds the next call.
        XZDataAgent.loadPostsByUser(10, lastPostId, "0x0819ff", userId, new IRequestCallback() {
            @Override
            public Object parseResponse(JSONObject json) {
                CirPostListModel data = CirPostListModel.parse(json);
                if (data != null && !TextUtils.isEmpty(data.getUpack())) {
                    //设置最新更新包
                    CommonParams.getInstance().setUpack(data.getUpack());
                }
                return data;
            }

            @Override
            public void onResult(Result result) {
                if (callback == null) {
                    return;
                }

                List list = ((CirPostListModel) result.getData()).getData();
                if (list != null && list.size() > 0) {
                    lastPostId = ((CirPostModel) list.get(list.size() - 1)).getPostId();
                }
                callback.onSuccess(result.getData());
            }

            @Override
            public void onError(int code, JSONObject json, String msg) {
                if (callback == null) {
                    return;
                }
                callback.onError(code, json, msg);
            }
        });
    }
}
