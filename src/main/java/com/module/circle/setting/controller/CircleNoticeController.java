/*
 * Base for controllers behind a single-field editing screen. The screen attaches itself with
 * setView, then calls readIntent, refreshView and submit. Subclasses implement these against the
 * shared view.
 */
package com.module.circle.setting.controller;

import android.content.Intent;

import com.module.circle.setting.contracts.Contracts;

public abstract class CircleNoticeController {
    /**
     * Null until setView runs, and every subclass method dereferences it.
     */
    public Contracts.NoticeView view;
    public void setView(Contracts.NoticeView view){
        this.view=view;
    }

    /**
     * 提交
     */
    public abstract void submit();

    /**
     * 从intent读取传入参数
     * @param intent
     */
    public abstract void readIntent(Intent intent);

    /**
     * 刷新视图
     */
    public abstract void refreshView();
}
