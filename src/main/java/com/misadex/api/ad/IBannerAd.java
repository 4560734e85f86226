/*
 * Supplies a banner's width, height and HTML markup for the display view.
 */
package com.misadex.api.ad;

public interface IBannerAd {

    int getWidth();

    int getHeight();

    String getHtml();

}
