/*
 * Drops view references held by the system InputMethodManager, using reflection on its private
 * fields. fixLeak clears the manager's own view fields that hold views of the given context.
 * fixLeakWithParent does the same and, only when nothing was cleared, tries the manager reached
 * through its input context's parent reference. Field names that do not exist on a given platform
 * throw, are caught and are skipped, so either path can simply report false.
 */
package com.module.base.application;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.lang.reflect.Field;

public class LeakUtil {

    public static void fixLeak(Context context) {
        if (context == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) {
            return;
        }
        boolean isFixed1 = clearServedViews(context, imm);
        Log.e("LeakUtil", "isFixed1 " + isFixed1);
    }

    public static void fixLeakWithParent(Context context) {
        if (context == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) {
            return;
        }
        boolean isFixed1 = clearServedViews(context, imm);
        // The parent path runs only when the first pass cleared nothing; otherwise isFixed2 is
        // false.
        boolean isFixed2 = isFixed1 ? false : clearParentServedViews(context, imm);
        Log.e("LeakUtil", "isFixed1 " + isFixed1
                + " isFixed2 " + isFixed2);
    }

    private static boolean clearServedViews(Context context, InputMethodManager imm) {
        // Each name is tried on its own; a missing one throws inside the loop's try and the loop
        // moves on to the next.
        String fieldNames[] = new String[] { "mCurRootView", "mServedView", "mNextServedView", "mLastSrvView" };
        boolean isFixed = false;
        for (int i = 0; i < fieldNames.length; i++) {
            String name = fieldNames[i];
            try {
                Field fld = imm.getClass().getDeclaredField(name);
                    if(!fld.isAccessible()) {
                        fld.setAccessible(true);
                    }

                Object obj = fld.get(imm);
                // Null values and non-View values are skipped and the loop continues.
                if (obj != null && obj instanceof View) {
                    View v = (View) obj;
                    // Only a view created with exactly this context is cleared; views of other
                    // contexts are left in place.
                    if (v.getContext() == context) { //判断EditText所在的context是否是当前的context，View是否此context执行
                        fld.set(imm, null); //需要置空，让imm再次返回时需要重新设置；
                        isFixed = true;
                    } else { //context不对，无须处理；
                        // Returns at once on the first view from another context, so later field
                        // names are not checked; clears made earlier in this call still count.
                        return isFixed;
                    }
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }

        return isFixed;
    }

    private static boolean clearParentServedViews(Context context, InputMethodManager imm) {
        boolean isFixed = false;
        try {
            // getDeclaredField throws rather than returning null, so a missing field ends in the
            // outer catch and the method returns false.
            Field fld = imm.getClass().getDeclaredField("mIInputContext"); //获取所在的IInputContext实例；
            Object obj = null;
            if (fld != null) {
                if(!fld.isAccessible()) {
                    fld.setAccessible(true);
                }
                obj = fld.get(imm);
            }

            Object imImpl = null;
            if (obj != null) {
                // Looked up on the runtime class of the input context object, not on
                // InputMethodManager.
                fld = obj.getClass().getDeclaredField("mParentInputMethodManager"); //获取所在的父IMM实例；
                if (fld != null) {
                    if(!fld.isAccessible()) {
                        fld.setAccessible(true);
                    }
                    imImpl = fld.get(obj);
                }
            }

            if (imImpl != null) {
                String fieldNames[] = new String[] { "mCurRootView", "mServedView", "mNextServedView", "mLastSrvView" }; //4个类型；
                for (int i = 0; i < fieldNames.length; i++) {
                    String name = fieldNames[i];
                    try {
                        fld = imImpl.getClass().getDeclaredField(name);

                        if(!fld.isAccessible()) {
                            fld.setAccessible(true);
                        }
                        // The field comes from the parent's class and is read and cleared on imImpl.
                        Object objPImpl = fld.get(imImpl);
                        if (objPImpl != null && objPImpl instanceof View) {
                            View v = (View) objPImpl;
                            // Unlike clearServedViews, there is no context check: the first field
                            // holding a View is cleared and true is returned, leaving the
                            // remaining fields as they are.
                            fld.set(imImpl, null); //此处无须判断，直接置null；
                            return true;
                        }
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only when no View was cleared, so this is always false.
        return isFixed;
    }
}
