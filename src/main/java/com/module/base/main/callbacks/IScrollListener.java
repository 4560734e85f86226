/*
 * Lets a caller ask whether scrolling is allowed and report scroll-state changes.
 */
package com.module.base.main.callbacks;

public interface IScrollListener {
    boolean canScroll();

    boolean handleScroll(boolean scrolling);
}
