/*
 * Declares the media page's presenter and view, which drive each other. The presenter loads the
 * subscription card and pages of news, follows the source, saves and restores state through a
 * Bundle, and leaves the page. The view shows the card, appends news and closes its activity.
 */
package com.module.news.subscription.mediapage;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.alnedex.datasdk.model.entity.news.FlowNewsinfo;
import com.alnedex.datasdk.model.entity.news.Subscription;
import com.module.news.subscription.BasePresenter;
import com.module.news.subscription.BaseView;

import java.util.List;

public interface SubscriptionMediaPageContract {

    interface Presenter extends BasePresenter {

        void goBack();

        void saveState(Bundle outState);

        void restoreState(Bundle savedInstanceState);

        void loadSubscription();

        void followSubscription(@NonNull Context context);

        /**
         * The fragment calls this on every pull-up, and first calls loadSubscription while no card
         * has been shown.
         */
        void loadMore();
    }

    interface View extends BaseView<Presenter> {

        void showSubscription(Subscription subscription);

        void showNewsList(List<FlowNewsinfo> news);

        void finishActivity();
    }
}
