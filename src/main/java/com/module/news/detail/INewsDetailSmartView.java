/*
 * Declares calls to hide the top bar, close the activity and set progress-bar visibility.
 */
package com.module.news.detail;

public interface INewsDetailSmartView {
   public void hideTopBar();

   public void closeCurrentActivity();

   public void showProgressBar(int progressBarVisible);
}
