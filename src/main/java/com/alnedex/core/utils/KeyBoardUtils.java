/*
 * Shows and hides the soft keyboard through the system InputMethodManager. Opening asks the
 * manager to show input for the given EditText and then toggles the keyboard; closing passes a
 * window token, taken either from the EditText or from the activity's decor view. Each method does
 * nothing when the manager is unavailable, and both closing methods also return early on null
 * arguments.
 */
package com.alnedex.core.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * 键盘打开,关闭工具类
 */
@SuppressWarnings("ALL")
public class KeyBoardUtils {
    /**
     * 不允许实例化
     */
    private KeyBoardUtils() {
        // Throwing here also blocks instantiation through reflection.
        throw new UnsupportedOperationException("KeyBoardUtils cannot be instantiated");
    }

    /**
     * 打开键盘
     */
    public static void openKeybord(EditText et, Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(et, InputMethodManager.SHOW_FORCED);
            // toggleSoftInput acts on the current input window rather than the EditText, using a
            // forced-show flag and an implicit-only hide flag.
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,
                    InputMethodManager.HIDE_IMPLICIT_ONLY);
        }
    }

    /**
     * 关闭键盘
     */
    public static void closeKeybord(EditText et, Context context) {
        if (et == null || context == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // Flags of 0 ask for the keyboard to be hidden however it was shown.
            imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
        }
    }

    /**
     * 强制隐藏输入法键盘
     */
    public static void hideSoftKeyboard(Activity activity) {
        if (activity == null) {
            return;
        }
        // peekDecorView returns null instead of creating the decor view when none exists yet, and
        // then there is no window token to hide from.
        View decorView = activity.getWindow().peekDecorView();
        if (decorView != null) {
            InputMethodManager inputmanger = (InputMethodManager) activity
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputmanger != null) {
                inputmanger.hideSoftInputFromWindow(decorView.getWindowToken(), 0);
            }
        }
    }
}
