/*
 * Declares one method that accepts a Runnable to register as a load callback.
 */
package com.module.news.detail;

public interface IDetailLoadProgressListener {
   public void addLoadCallback(Runnable runnable);
}
