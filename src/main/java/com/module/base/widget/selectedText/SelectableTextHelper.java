package com.module.base.widget.selectedText;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.BackgroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.module.base.R;
import com.module.base.widget.SelectionTextView;

/**
 * Long press on a text view selects its whole text, highlights it and shows a copy / share /
 * search menu above it; a menu action goes to the menu click listener.
 */
public class SelectableTextHelper {
    private final SelectionTextView textView;
    private final Context context;
    private final int selectedColor;
    private final int menuBackgroundColor;
    private final float menuTextSize;
    private final float radius;
    private final SelectionInfo selectionInfo = new SelectionInfo();
    private SelectionTextView.MenuClickListener menuClickListener;
    private BackgroundColorSpan highlightSpan;
    private Spannable spannable;
    private PopupWindow popupWindow;

    private SelectableTextHelper(Builder builder) {
        this.textView = builder.textView;
        this.context = textView.getContext();
        this.selectedColor = builder.selectedColor;
        this.menuBackgroundColor = builder.menuBackgroundColor;
        this.menuTextSize = builder.menuTextSize;
        this.radius = builder.radius;
        textView.setOnLongClickListener(v -> {
            selectAll();
            return true;
        });
        textView.setOnClickListener(v -> hideMenu());
    }

    public void setMenuClickListener(SelectionTextView.MenuClickListener listener) {
        this.menuClickListener = listener;
    }

    public boolean isMenuHidden() {
        return popupWindow == null || !popupWindow.isShowing();
    }

    public void hideMenu() {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
        if (spannable != null && highlightSpan != null) {
            spannable.removeSpan(highlightSpan);
        }
    }

    private void selectAll() {
        CharSequence text = textView.getText();
        if (text == null || text.length() == 0) {
            return;
        }
        if (!(text instanceof Spannable)) {
            textView.setText(new SpannableString(text), TextView.BufferType.SPANNABLE);
        }
        spannable = (Spannable) textView.getText();
        selectionInfo.start = 0;
        selectionInfo.end = spannable.length();
        selectionInfo.selectionContent = spannable.toString();
        if (highlightSpan == null) {
            highlightSpan = new BackgroundColorSpan(selectedColor);
        }
        spannable.setSpan(highlightSpan, selectionInfo.start, selectionInfo.end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        showMenu();
    }

    private void showMenu() {
        if (popupWindow == null) {
            View contentView = LayoutInflater.from(context).inflate(R.layout.detail_menu_option, null);
            GradientDrawable background = new GradientDrawable();
            background.setColor(menuBackgroundColor);
            background.setCornerRadius(radius);
            contentView.setBackground(background);
            bindMenuItem(contentView, R.id.tv_copy, 0);
            bindMenuItem(contentView, R.id.tv_share, 1);
            bindMenuItem(contentView, R.id.tv_search, 2);
            popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, false);
            popupWindow.setClippingEnabled(false);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                popupWindow.setElevation(8f);
            }
        }
        View contentView = popupWindow.getContentView();
        contentView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int[] location = new int[2];
        textView.getLocationInWindow(location);
        int x = location[0];
        int y = location[1] - contentView.getMeasuredHeight() - 16;
        Layout layout = textView.getLayout();
        if (layout != null) {
            x += (int) layout.getPrimaryHorizontal(selectionInfo.start);
        }
        if (y < 0) {
            y = 16;
        }
        if (x + contentView.getMeasuredWidth() > TextLayoutUtil.getScreenWidth(context)) {
            x = TextLayoutUtil.getScreenWidth(context) - contentView.getMeasuredWidth() - 16;
        }
        popupWindow.showAtLocation(textView, Gravity.NO_GRAVITY, Math.max(16, x), y);
    }

    private void bindMenuItem(View contentView, int id, final int action) {
        View item = contentView.findViewById(id);
        if (item == null) {
            return;
        }
        if (item instanceof TextView && menuTextSize > 0) {
            ((TextView) item).setTextSize(TypedValue.COMPLEX_UNIT_PX, menuTextSize);
        }
        item.setOnClickListener(v -> {
            if (menuClickListener != null) {
                String text = selectionInfo.selectionContent;
                if (action == 0) {
                    menuClickListener.onCopyClick(text);
                } else if (action == 1) {
                    menuClickListener.onShareClick(text);
                } else {
                    menuClickListener.onSearchClick(text);
                }
            }
            hideMenu();
        });
    }

    public static class Builder {
        private final SelectionTextView textView;
        private int selectedColor = 0xFFAFE1F4;
        private int menuBackgroundColor = Color.WHITE;
        private float menuTextSize;
        private float radius;
        private int cursorHandleColor = 0xFF1379D6;
        private float cursorHandleSizeInDp = 24;

        public Builder(SelectionTextView textView) {
            this.textView = textView;
        }

        public Builder setSelectedColor(int color) {
            selectedColor = color;
            return this;
        }

        public Builder setMenuBackgroundColor(int color) {
            menuBackgroundColor = color;
            return this;
        }

        public Builder setMenuTextSize(float size) {
            menuTextSize = size;
            return this;
        }

        public Builder setRadius(float radius) {
            this.radius = radius;
            return this;
        }

        public Builder setCursorHandleColor(int color) {
            cursorHandleColor = color;
            return this;
        }

        public Builder setCursorHandleSizeInDp(float size) {
            cursorHandleSizeInDp = size;
            return this;
        }

        public SelectableTextHelper build() {
            return new SelectableTextHelper(this);
        }
    }
}
