/*
 * Declares a single callback that receives a string tag when a fragment refresh is requested.
 */
package com.module.circle.home.ui;

public interface ICircleAutoPullDown {

    void onFragmentRefresh(String tag);
}
