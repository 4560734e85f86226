/*
 * Declares a presenter contract whose only operation is start.
 */
package com.module.news.subscription;

/**
 * 页面交互基类
 */
public interface BasePresenter {

    void start();

}
