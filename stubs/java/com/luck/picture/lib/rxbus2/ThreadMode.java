// Stand-in for com.luck.picture.lib.rxbus2.ThreadMode (picture picker, not served): where a subscriber runs.
package com.luck.picture.lib.rxbus2;

public enum ThreadMode {
    CURRENT_THREAD,
    MAIN,
    NEW_THREAD
}
