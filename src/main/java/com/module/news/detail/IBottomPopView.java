/*
 * Declares show, dismiss and closed callbacks for a bottom pop-up view.
 */
package com.module.news.detail;

public interface IBottomPopView {
   public void showPopView();

   public void dismissPopView();

   public void onPopViewClosed();
}
