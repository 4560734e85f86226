package com.module.news;

import android.widget.ScrollView;

// Scrolls the fragment's content to the bottom.
class ContentScrollRunnable implements Runnable {

    /**
     * This must be set before run(), and it needs a created rootView whose content_layout is a
     * ScrollView.
     */
    UserFragment fragment;
    @Override
    public void run() {
        ((ScrollView) fragment.rootView.findViewById(R.id.content_layout)).fullScroll(ScrollView.FOCUS_DOWN);
    }
}
