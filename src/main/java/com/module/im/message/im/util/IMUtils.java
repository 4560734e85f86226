/*
 * Shows a one-item popup menu next to a touched row and keeps it on screen. The two show methods
 * build a focusable PopupWindow that closes on an outside touch. They can replace the item's
 * label, and a tap on the item closes the popup before passing the row view to the caller's
 * listener. calculateMenuPosition measures the menu and moves it above or to the left of the touch
 * point when it would run past the screen edge. The two screen-size helpers read the resource
 * display metrics.
 */
package com.module.im.message.im.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.module.im.R;

public class IMUtils {

    /**
     * Passes a null title, so the item keeps the label from the layout.
     */
    public static void showDeleteMenu(Context contect, View view, int x, int y, final View.OnClickListener listener) {
        showDeleteMenuWithTitle(contect, view, x, y, listener, null);
    }

    public static void showDeleteMenuWithTitle(Context contect, final View view, int x, int y, final View.OnClickListener listener, String value) {
        final PopupWindow popupWindow = new PopupWindow(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        // Outside-touch dismissal relies on a background drawable on some platform versions; a
        // transparent one keeps the layout's own look.
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View contentView = LayoutInflater.from(contect).inflate(R.layout.im_session_delete_menu, null);
        if (!TextUtils.isEmpty(value)){
            ((TextView) contentView.findViewById(R.id.session_menu)).setText(value);
        }
        ((TextView)contentView.findViewById(R.id.session_menu)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                // The listener gets the row view that was passed in, not the menu's text view, so
                // the caller can tell which row the action is for.
                if (listener != null){
                    listener.onClick(view);
                }
            }
        });
        popupWindow.setContentView(contentView);
        // x and y are used as offsets from the top-left corner, to match the START|TOP gravity
        // below.
        int[] pos = calculateMenuPosition(view, contentView, x, y);
        popupWindow.showAtLocation(view, Gravity.START | Gravity.TOP, pos[0], pos[1]);
    }

    /**
     * Returns {left, top}. Example: on a 1080x1920 screen with a 300x150 menu touched at (900,
     * 1850), 1920-1850=70 is less than 150, so top=1700. 1080-900=180 is not more than 300, so
     * left=600.
     */
    public static int[] calculateMenuPosition(View rowView, View contentView, int x, int y) {
        int[] pos = new int[2];
        int[] parentPos = new int[]{x, y};
        int parentHeight = rowView.getHeight();
        int screenHeight = getScreenHeight(rowView.getContext());
        int screenWidth = getScreenWidth(rowView.getContext());
        // The menu is not attached yet, so it has to be measured here before its size is read;
        // otherwise the measured values would be 0.
        contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int contentHeight = contentView.getMeasuredHeight();
        int contentWidth = contentView.getMeasuredWidth();
        boolean bottom = screenHeight - parentPos[1] < contentHeight;
        // Strict comparison: if the space on the right exactly equals the menu width, the menu
        // opens to the left.
        boolean right = screenWidth - parentPos[0] > contentWidth;
        if (bottom) {
            pos[1] = parentPos[1] - contentHeight;
        } else {
            pos[1] = parentPos[1];
        }
        if (right) {
            pos[0] = parentPos[0];
        } else {
            pos[0] = parentPos[0] - contentWidth;
        }
        return pos;
    }

    /**
     * Full display height in pixels, used as the lower edge when placing the menu.
     */
    public static int getScreenHeight(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.heightPixels;
    }

    public static int getScreenWidth(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.widthPixels;
    }
}
