/*
 * Callbacks fired when a full-screen ad opens and when it closes.
 */
package com.misadex.ad;

public interface AlnedexFullScreenAdListener {

     void onAdOpened();
     void onAdClosed();
}
