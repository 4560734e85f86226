/*
 * Callback with a single no-argument reset notification.
 */
package com.alnedex.datasdk.module.news;

public interface IResetListener {

    void onReset();

}
