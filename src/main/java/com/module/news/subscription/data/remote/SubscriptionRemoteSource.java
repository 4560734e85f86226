/*
 * Fetches subscription data from the server through XZDataAgent and adapts its callbacks to the
 * SubscriptionSource callbacks. For the IRequestCallback calls, parseResponse builds the object
 * that onResult later gets from Result.getData() and casts, so the two methods of each listener
 * must agree on its type. Every failure collapses into the argument-free onError, dropping the
 * code and the message. Subscription state is not tracked here, and the class is a lazily created
 * singleton.
 */
package com.module.news.subscription.data.remote;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alnedex.datasdk.XZDataAgent;
import com.alnedex.datasdk.model.entity.common.OnDataLoadCallBack;
import com.alnedex.datasdk.model.entity.common.Result;
import com.alnedex.datasdk.model.entity.news.FlowNews;
import com.alnedex.datasdk.model.entity.news.Subscription;
import com.alnedex.datasdk.network.IRequestCallback;
import com.module.news.subscription.data.SubscriptionSource;

import java.util.List;

import org.json.JSONObject;

public class SubscriptionRemoteSource implements SubscriptionSource {

    private static SubscriptionRemoteSource instance = null;

    public static SubscriptionRemoteSource getInstance() {

        if (null == instance) {
            instance = new SubscriptionRemoteSource();
        }

        return instance;
    }

    private SubscriptionRemoteSource() {

    }

    @Override
    public boolean isSubscribed(@NonNull String sourceId) {
        // Always false, so the repository asks the local source instead.
        return false;
    }

    @Override
    public void loadSubscriptions(int pageSize,
                                  int page,
                                  @NonNull final LoadSubscriptionsCallback callback) {

        XZDataAgent.loadSubscribeList(pageSize, page, new IRequestCallback() {
            @Override
            public Object parseResponse(JSONObject obj) {
                // Only the "data" array is parsed, and other top-level fields of the response are
                // not kept.
                return Subscription.listFromJson(obj.optJSONArray("data"));
            }

            @Override
            public void onResult(Result result) {
                @SuppressWarnings("unchecked")
                final List<Subscription> subscriptions = (List<Subscription>) result.getData();
                callback.onSuccess(subscriptions);
            }

            @Override
            public void onError(int code, JSONObject value, String msg) {
                callback.onError();
            }
        });
    }

    @Override
    public void loadSubscription(@NonNull String sourceId,
                                 @NonNull final LoadSubscriptionCallback callback) {

        XZDataAgent.loadSource(sourceId, new IRequestCallback() {
            @Override
            public Object parseResponse(JSONObject obj) {
                return Subscription.fromJson(obj.optJSONObject("data"));
            }

            @Override
            public void onResult(Result result) {
                // The cast matches the single object that parseResponse builds from the "data"
                // object.
                final Subscription subscription = (Subscription) result.getData();
                callback.onSuccess(subscription);
            }

            @Override
            public void onError(int code, JSONObject value, String msg) {
                callback.onError();
            }
        });
    }

    @Override
    public void handleSubscription(@NonNull String sourceId,
                                   int op,
                                   @NonNull final HandleSubscriptionCallback callback) {
        XZDataAgent.updateHandle(sourceId, op, new IRequestCallback() {
            @Override
            public Object parseResponse(JSONObject obj) {
                // The raw JSON is passed through so onResult can inspect its status code.
                return obj;
            }

            @Override
            public void onResult(Result result) {
                JSONObject value = (JSONObject) result.getData();
                // Success needs a "code" field equal to 200. optInt yields 0 for a missing or
                // non-numeric code, so such a response is reported as an error, as is a null
                // object.
                if (null != value && value.optInt("code") == 200) {
                    callback.onSuccess();
                } else {
                    callback.onError();
                }
            }

            @Override
            public void onError(int code, JSONObject value, String msg) {
                callback.onError();
            }
        });
    }

    @Override
    public void loadSubscriptionContents(@NonNull String sourceId, int sn,
                                         @Nullable String did,
                                         @NonNull final LoadSubscriptionContentsCallback callback) {
        XZDataAgent.loadLatestNews(sourceId, sn, did, new OnDataLoadCallBack<FlowNews>() {
            @Override
            public void onSuccess(FlowNews news) {
                // The code and message passed to this listener's onError are discarded, so the
                // caller cannot tell a missing newsBlocks list from a failed request.
                if (null != news.newsBlocks) {
                    callback.onSuccess(news.newsBlocks);
                } else {
                    // no news blocks: report as an error
                    onError(-6, null, "");
                }
            }

            @Override
            public void onError(int code, JSONObject value, String msg) {
                callback.onError();
            }
        });
    }
}
