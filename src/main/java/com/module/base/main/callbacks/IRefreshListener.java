/*
 * Contract between a refreshing list and its host: start, stop and reset hooks for refresh,
 * queries about refresh and scroll state, and notifications about cache size, list fill and
 * subscription-status changes.
 */
package com.module.base.main.callbacks;

public interface IRefreshListener {
    boolean isSubscriptionStatusChanged();

    boolean isRefreshing();

    void onRefreshShowToastAlter(String message, int value);

    void onRefreshStart();

    void onRefreshStop(boolean result);

    void onUpdateCacheSize(int size);

    void resetSubscriptionStatus();

    boolean onListScrollChanged(boolean scrolling);

    void onListFilled(boolean filled);

    boolean scrollToDefault();

    boolean isListScrolling();

    void onShowClickRefresh();

    void onRefreshResetView();

    void onStartInitiateTask();
}
