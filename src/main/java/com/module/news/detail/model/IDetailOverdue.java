/*
 * One callback, onDetailOverdue, with no arguments and no result.
 */
package com.module.news.detail.model;

/**
 * 内容过期界面
 */
public interface IDetailOverdue {
    void onDetailOverdue();
}
