/*
 * Forwards a click to onDebouncedClick only when at least one second has passed since the previous
 * click on the same listener instance.
 */
package com.module.base.common;

import android.view.View;

public  abstract class NoDoubleClickListener implements View.OnClickListener {
    private long lastClickTime = 0;

    @Override
    public void onClick(View v) {
        long currentTime = System.currentTimeMillis();
        //时间差
        long dif=Math.abs(currentTime - lastClickTime);
        if (dif< 1000L) {//单位毫秒，这里设置1s
            // Suppressed clicks also move the timestamp. Clicks at 800 ms gaps after the first
            // therefore never fire, because each gap measures 800 against the last tap.
            lastClickTime = System.currentTimeMillis();
            return;
        }
        lastClickTime = System.currentTimeMillis();
        onDebouncedClick(v);
    }
    //需要做防抖的方法


    protected abstract void onDebouncedClick(View view);
}
