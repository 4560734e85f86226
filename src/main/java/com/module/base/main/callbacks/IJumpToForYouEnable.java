/*
 * Single-method callback that reports whether the jump-to-for-you action is enabled.
 */
package com.module.base.main.callbacks;

public interface IJumpToForYouEnable {
    boolean isJumpToForYouEnabled();
}
