/*
 * Forwards every global layout callback to adjustLayoutHeight; the workaround field must be set
 * before this listener is registered.
 */
package com.module.base.setting;

import android.view.ViewTreeObserver;

class AndroidBug5497WorkaroundListener implements ViewTreeObserver.OnGlobalLayoutListener {
    AndroidBug5497Workaround workaround;
    @Override
    public void onGlobalLayout() {
        workaround.adjustLayoutHeight();
    }
}
