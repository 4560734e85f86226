/*
 * Declares a view contract that takes a presenter of type T and reports whether it is active.
 */
package com.module.news.subscription;

/**
 * 页面展示基类
 */
public interface BaseView<T> {

    void setPresenter(T presenter);

    boolean isActive();
}
