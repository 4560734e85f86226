package com.module.base.models;

/**
 * handle danmaku open or close notice
 */

public interface IDanmakuNotice {
    /**
     * Receives whether danmaku has been switched on (true) or off (false).
     */
    void onDanmakuEnable(boolean isOpen);
}
