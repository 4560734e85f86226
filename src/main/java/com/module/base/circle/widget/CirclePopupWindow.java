/*
 * Creates popup menus from fixed layouts and shows them under an anchor view, routing item taps to
 * a caller's listener. Each create method inflates one layout into a wrap-content popup with a
 * transparent background. Each show method binds click handlers on fixed item ids, then drops the
 * popup below the anchor. Every handler calls the listener when one is given and then dismisses
 * the popup. Handlers are bound again on each show, so one popup instance can be reused with other
 * anchors or listeners.
 */
package com.module.base.circle.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.module.base.R;
import com.module.base.circle.model.CircleListItemModel;

public class CirclePopupWindow {
    /**
     * A null popup is ignored. Its content view must contain the top, fine and delete ids, because
     * each lookup is used without a null check.
     */
    public static void showPostMenu(PopupWindow pw, View anchor, CircleManagePostMenuListener listener) {
        if (pw == null) {
            return;
        }

        View.OnClickListener clickListener = (View v) ->
                onPostMenuClick(listener, anchor, pw, v);

        View contentView = pw.getContentView();
        contentView.findViewById(R.id.circle_menu_top_tv).setOnClickListener(clickListener);
        contentView.findViewById(R.id.circle_menu_fine_tv).setOnClickListener(clickListener);
        contentView.findViewById(R.id.circle_menu_delete_tv).setOnClickListener(clickListener);

        pw.showAsDropDown(anchor);
    }

    /**
     * The listener is optional, but the popup is dismissed either way.
     */
    private static void onPostMenuClick(CircleManagePostMenuListener listener, View anchor, PopupWindow pw, View v) {
        if (listener != null) {
            listener.onMenuItemClick(v, anchor);
        }
        pw.dismiss();
    }

    /**
     * Binds only the top and delete items and attaches the given model to the tapped view.
     */
    public static void showModelPostMenu(PopupWindow pw, View anchor, CircleListItemModel model, CircleManagePostMenuListener listener) {
        if (pw == null) {
            return;
        }

        View.OnClickListener clickListener = (View v) ->
                onModelMenuClick(listener, model, anchor, pw, v);

        View contentView = pw.getContentView();
        contentView.findViewById(R.id.circle_menu_top_tv).setOnClickListener(clickListener);
        contentView.findViewById(R.id.circle_menu_delete_tv).setOnClickListener(clickListener);

        pw.showAsDropDown(anchor);
    }

    private static void onModelMenuClick(CircleManagePostMenuListener listener, CircleListItemModel model, View anchor, PopupWindow pw, View v) {
        if (listener != null) {
            // The model goes into the tapped view's tag before the callback, so the listener can
            // read it with getTag. On a reused popup, the tag stays until a later tap replaces it.
            v.setTag(model);
            listener.onMenuItemClick(v, anchor);
        }
        pw.dismiss();
    }

    /**
     * Non-admins see only the delete item; admins see all three items.
     */
    public static void showPostMenuWithFlags(PopupWindow pw, View anchor, Boolean isAdmin, CircleManagePostMenuListener listener) {
        if (pw == null) {
            return;
        }

        View.OnClickListener clickListener = (View v) ->
                onPostMenuItemClick(listener, anchor, pw, v);

        View contentView = pw.getContentView();
        contentView.findViewById(R.id.circle_menu_top_tv).setOnClickListener(clickListener);
        contentView.findViewById(R.id.circle_menu_fine_tv).setOnClickListener(clickListener);
        contentView.findViewById(R.id.circle_menu_delete_tv).setOnClickListener(clickListener);

        // The delete item's original top margin is kept in the content view's tag, so a reused
        // popup shown for an admin gets the items and the margin back.
        LinearLayout.LayoutParams linearParams =(LinearLayout.LayoutParams) contentView.findViewById(R.id.circle_menu_delete_tv).getLayoutParams(); //取控件textView当前的布局参数
        if (contentView.getTag() == null) {
            contentView.setTag(linearParams.topMargin);
        }
        // isAdmin is unboxed here, so it must not be null.
        if (!isAdmin) {
            // With the other two items gone, the zero margin moves the delete item to the top of
            // the menu.
            linearParams.topMargin = 0;
            contentView.findViewById(R.id.circle_menu_delete_tv).setLayoutParams(linearParams);
            contentView.findViewById(R.id.circle_menu_top_tv).setVisibility(View.GONE);
            contentView.findViewById(R.id.circle_menu_fine_tv).setVisibility(View.GONE);
        } else {
            linearParams.topMargin = (Integer) contentView.getTag();
            contentView.findViewById(R.id.circle_menu_delete_tv).setLayoutParams(linearParams);
            contentView.findViewById(R.id.circle_menu_top_tv).setVisibility(View.VISIBLE);
            contentView.findViewById(R.id.circle_menu_fine_tv).setVisibility(View.VISIBLE);
        }

        pw.showAsDropDown(anchor);
    }

    private static void onPostMenuItemClick(CircleManagePostMenuListener listener, View anchor, PopupWindow pw, View v) {
        if (listener != null) {
            listener.onMenuItemClick(v, anchor);
        }
        pw.dismiss();
    }

    /**
     * When isUS is false, the create and join items get alternative labels before the popup is
     * shown.
     */
    public static void showFilterMenu(PopupWindow pw, View anchor, View.OnClickListener listener, boolean isUS) {
        if (pw == null) {
            return;
        }

        View.OnClickListener clickListener = (View v) ->
                onFilterItemClick(listener, pw, v);

        View contentView = pw.getContentView();
        contentView.findViewById(R.id.circle_menu_all_tv).setOnClickListener(clickListener);
        contentView.findViewById(R.id.circle_menu_create_tv).setOnClickListener(clickListener);
        contentView.findViewById(R.id.circle_menu_join_tv).setOnClickListener(clickListener);
        if (!isUS) {
            ((TextView) contentView.findViewById(R.id.circle_menu_create_tv)).setText(R.string.circle_other_create);
            ((TextView) contentView.findViewById(R.id.circle_menu_join_tv)).setText(R.string.circle_other_join);
        }

        pw.showAsDropDown(anchor);
    }

    /**
     * Takes a plain click listener, so callers tell the items apart by the tapped view.
     */
    private static void onFilterItemClick(View.OnClickListener listener, PopupWindow pw, View v) {
        if (listener != null) {
            listener.onClick(v);
        }
        pw.dismiss();
    }

    public static PopupWindow createFilterMenu(Context context) {
        PopupWindow pw = createPopupWindow(context);
        // Inflating with a null root means the layout's root parameters are not applied; the
        // popup's own wrap-content size governs.
        pw.setContentView(LayoutInflater.from(context).inflate(R.layout.circle_filter_menu, null));
        return pw;
    }

    public static PopupWindow createManagePostMenu(Context context) {
        PopupWindow pw = createPopupWindow(context);
        pw.setContentView(LayoutInflater.from(context).inflate(R.layout.circle_manage_post_menu, null));
        return pw;
    }

    public static PopupWindow createManageCircleMenu(Context context) {
        PopupWindow pw = createPopupWindow(context);
        pw.setContentView(LayoutInflater.from(context).inflate(R.layout.circle_manage_circle_menu, null));
        return pw;
    }

    /**
     * Focusable and outside-touchable, so Back or a tap outside dismisses the popup. The color-0
     * drawable gives it a background with no visible color.
     */
    private static PopupWindow createPopupWindow(Context context) {
        PopupWindow pw = new PopupWindow(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        pw.setFocusable(true);
        pw.setOutsideTouchable(true);
        pw.setBackgroundDrawable(new ColorDrawable(0));
        return pw;
    }
}
