/*
 * Extends the bottom pop-up contract with one call that binds H5 content.
 */
package com.module.news.detail;

public interface IH5BottomPopView extends IBottomPopView {
   public void bindH5Content();
}
