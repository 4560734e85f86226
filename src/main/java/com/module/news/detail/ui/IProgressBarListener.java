package com.module.news.detail.ui;

/**
 * Load progress of the article web view in a detail page.
 */
public interface IProgressBarListener {

    void onProgressChanged(int progress);

    /**
     * Called once the page has finished loading (progress 100).
     */
    void onProgressStart();
}
