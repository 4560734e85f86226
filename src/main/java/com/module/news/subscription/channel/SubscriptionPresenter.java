/*
 * Pages subscribed sources from the repository into the view, ten per request, and forwards item
 * clicks to the view's media page. start resets paging and requests page 1, and each loadMore
 * requests currentPage, which advances only when a page arrives with items. The loading and
 * noMoreData flags drop calls made while a request is pending or after a short page.
 * saveState/restoreState carry the page, the end flag and the success count through a Bundle.
 */
package com.module.news.subscription.channel;

import android.os.Bundle;

import androidx.annotation.NonNull;

import com.alnedex.datasdk.model.entity.news.Subscription;
import com.module.news.subscription.data.SubscriptionRepository;
import com.module.news.subscription.data.SubscriptionSource;

import java.util.List;

class SubscriptionPresenter implements SubscriptionContract.Presenter {

    private final SubscriptionRepository repository;

    private final SubscriptionContract.View view;

    /**
     * Next page to request. It is 1-based, set to 1 by start, and incremented only by a successful
     * response that holds items.
     */
    private int currentPage;

    private boolean loading = false;

    /**
     * Set once a response returns fewer items than the page size, e.g. 7 items for a size of 10,
     * after which loadSubscriptions returns at once.
     */
    private boolean noMoreData = false;

    /**
     * Counts successful responses, empty ones included, and is what getSubscriptionCount reports
     * rather than a number of items.
     */
    private int requestSuccessCount = 0;

    SubscriptionPresenter(@NonNull SubscriptionRepository repository,
                          @NonNull SubscriptionContract.View view) {

        this.repository = repository;
        this.view = view;

        this.view.setPresenter(this);
    }

    @Override
    public void start() {
        requestSuccessCount = 0;
        currentPage = 1;
        loading = false;
        noMoreData = false;

        loadMore();
    }

    @Override
    public int getSubscriptionCount() {
        return requestSuccessCount;
    }

    @Override
    public void loadMore() {
        // page size 10
        loadSubscriptions(10, currentPage);
    }

    @Override
    public void onSubscriptionClick(String sourceId) {
        view.openMediaPage(sourceId);
    }

    private void loadSubscriptions(final int pageSize, final int page) {

        if (loading || noMoreData) {
            return;
        }
        loading = true;

        repository.loadSubscriptions(pageSize, page, new SubscriptionSource.LoadSubscriptionsCallback() {
            @Override
            public void onSuccess(List<Subscription> subscriptions) {
                // Paging state is updated before the isActive check, so it stays consistent even
                // when the view is gone.
                requestSuccessCount++;
                loading = false;

                if (subscriptions.size() < pageSize) {
                    noMoreData = true;
                }

                if (!view.isActive()) {
                    return;
                }

                if (subscriptions.isEmpty()) {
                    // An empty first page shows the guide, while an empty later page leaves the
                    // list as it is.
                    if (page == 1) {
                        view.showGuide();
                    }
                } else {
                    currentPage++;
                    if (page == 1) {
                        view.showSubscriptions(subscriptions);
                    } else {
                        view.appendSubscriptions(subscriptions);
                    }
                }
            }

            @Override
            public void onError() {
                loading = false;

                if (!view.isActive()) {
                    return;
                }
                // Failures on later pages show nothing, and because loading was cleared the same
                // page can be requested again.
                if (page == 1) {
                    view.showEmpty();
                }
            }
        });
    }

    @Override
    public void saveState(Bundle outState) {
        outState.putBoolean("noMoreData", noMoreData);
        outState.putInt("mCurPage", currentPage);
        outState.putInt("request_success_count", requestSuccessCount);
    }

    @Override
    public void restoreState(Bundle savedInstanceState) {
        noMoreData = savedInstanceState.getBoolean("noMoreData");
        currentPage = savedInstanceState.getInt("mCurPage");
        requestSuccessCount = savedInstanceState.getInt("request_success_count");
    }
}
