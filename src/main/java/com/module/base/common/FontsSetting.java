/*
 * A class with only a private constructor and a private Activity stack field, and no methods.
 */
package com.module.base.common;

import android.app.Activity;

import java.util.Stack;

public class FontsSetting {

    //构造方法
    private FontsSetting() {
    }

    //维护一个Activity栈
    private Stack<Activity> activityStack = new Stack<Activity>();

}
