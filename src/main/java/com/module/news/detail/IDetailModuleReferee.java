/*
 * Declares a mapping from an int resource id to an int module code.
 */
package com.module.news.detail;

public interface IDetailModuleReferee {
   public int resolveModuleCode(int resId);
}
