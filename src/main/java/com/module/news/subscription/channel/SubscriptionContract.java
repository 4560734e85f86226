package com.module.news.subscription.channel;

import android.os.Bundle;

import com.alnedex.datasdk.model.entity.news.Subscription;
import com.module.news.subscription.BasePresenter;
import com.module.news.subscription.BaseView;

import java.util.List;

/**
 * Contract between the list of followed sources and its presenter.
 */
public interface SubscriptionContract {

    interface Presenter extends BasePresenter {

        /** Number of successful page loads since start(). */
        int getSubscriptionCount();

        void loadMore();

        void onSubscriptionClick(String sourceId);

        void saveState(Bundle outState);

        void restoreState(Bundle savedInstanceState);
    }

    interface View extends BaseView<Presenter> {

        void showSubscriptions(List<Subscription> subscriptions);

        void appendSubscriptions(List<Subscription> subscriptions);

        /** Nothing is followed yet: point to the recommended sources. */
        void showGuide();

        /** The first page failed. */
        void showEmpty();

        void openMediaPage(String sourceId);
    }
}
