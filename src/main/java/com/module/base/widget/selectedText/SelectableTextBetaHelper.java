/*
 * Adds long-press text selection to a SelectionTextView: a long press highlights the whole text
 * with a background span and shows a popup menu above the start of the selection. The menu's copy,
 * share and search buttons hand the selected string to a MenuClickListener and then clear the
 * selection. After bindTo, the inner EventHandler drives everything: touches record the last
 * position, a click clears the selection, and detaching releases state. The handler callbacks also
 * store the view they fire on into the shared textView field, which selectText and the popup
 * positioning read, so both depend on an event having arrived first.
 */
package com.module.base.widget.selectedText;

import android.content.Context;
import android.os.Build;
import android.text.Layout;
import android.text.Spannable;
import android.text.style.BackgroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.ColorInt;

import com.module.base.R;
import com.module.base.widget.SelectionTextView;

public class SelectableTextBetaHelper {

    private Context context;
    private EventHandler eventHandler;
    private OperateWindow operateWindow;
    private BackgroundColorSpan highlightSpan;
    private TextView textView;

    /**
     * Last touch position within the view, recorded on every touch so a long press can pass it to
     * selectText.
     */
    private int touchX;
    private int touchY;

    private Spannable spannable;
    /**
     * Holds the current range and its text; the menu buttons read selectionContent, which
     * clearHighlight resets to null.
     */
    private SelectionInfo selectionInfo = new SelectionInfo();

    private int handleColor;
    private int highlightColor;
    private SelectionTextView.MenuClickListener menuClickListener;

    private boolean dismissed = true;


    /**
     * Only the context and the two colors are taken from the builder; the popup is inflated here,
     * before any selection exists.
     */
    public SelectableTextBetaHelper(Builder builder, boolean isStartSearchActivity) {
        context = builder.context;
        operateWindow = new OperateWindow(context);
        highlightColor = builder.highlightColor;
        handleColor = builder.handleColor;
        eventHandler = new EventHandler();
    }

    public void setMenuClickListener(SelectionTextView.MenuClickListener listener){
        this.menuClickListener = listener;
    }

    public void bindTo(SelectionTextView textView) {
        // Re-setting the text as SPANNABLE makes getText return a Spannable, which selectText
        // needs before it can add the highlight span.
        textView.setText(textView.getText(), TextView.BufferType.SPANNABLE);
        textView.setOnClickListener(eventHandler);
        textView.setOnLongClickListener(eventHandler);
        textView.setOnTouchListener(eventHandler);
        textView.addOnAttachStateChangeListener(eventHandler);
        textView.setHelper(this);
    }

    private void dismissMenu(){
        dismissed = true;
        // release sets operateWindow to null, so a dismiss after release has to skip the popup.
        if(operateWindow != null) {
            operateWindow.dismiss();
        }

    }

    private void clearHighlight() {
        selectionInfo.selectionContent = null;
        // Dropping the span makes the next applyRange create a fresh one with the current
        // highlight color.
        if (spannable != null && highlightSpan != null) {
            spannable.removeSpan(highlightSpan);
            highlightSpan = null;
        }
    }

    /**
     * 清除选区
     */
    public void clearSelection(){
        dismissMenu();
        clearHighlight();
    }

    /**
     * 选中全部文字并显示菜单
     */
    public void selectText(int x, int y){
        dismissMenu();
        clearHighlight();
        dismissed = false;
        // spannable is only refreshed when the text is a Spannable, which bindTo arranges.
        if (textView.getText() instanceof Spannable) {
            spannable = (Spannable) textView.getText();
        }
        // Selects the whole text: for a 12-character text the range becomes 0 to 12.
        applyRange(0,spannable.length());
        // release leaves operateWindow null, so a later selection rebuilds the popup here.
        if(operateWindow == null){
            operateWindow = new OperateWindow(context);
        }
        operateWindow.show();
    }

    /**
     * 应用选区
     */
    private void applyRange(int start, int end){
        // A value of -1 leaves that bound unchanged, so a caller can move one end only.
        if (start != -1) {
            selectionInfo.start = start;
        }
        if (end != -1) {
            selectionInfo.end = end;
        }

        // Keeps start at or below end; for example start 7 and end 3 are swapped to 3 and 7 before
        // the substring and span are taken.
        if (selectionInfo.start > selectionInfo.end) {
            int t = selectionInfo.start;
            selectionInfo.start = selectionInfo.end;
            selectionInfo.end = t;
        }

        if (spannable != null) {
            // One span object is reused, so setting it again moves it to the new range instead of
            // stacking highlights.
            if (highlightSpan == null) {
                highlightSpan = new BackgroundColorSpan(highlightColor);
            }
            selectionInfo.selectionContent = spannable.subSequence(selectionInfo.start, selectionInfo.end).toString();
            // With INCLUSIVE_EXCLUSIVE, text inserted at the start joins the highlight and text
            // inserted at the end does not.
            spannable.setSpan(highlightSpan, selectionInfo.start, selectionInfo.end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }
    }

    /**
     * Called on detach; afterwards the popup stays gone until selectText recreates it.
     */
    public void release() {
        clearHighlight();
        dismissMenu();
        operateWindow = null;
    }

    /**
     * Fluent builder: each setter returns the builder so calls chain before build.
     */
    public static class Builder {
        private Context context;
        private int handleColor = 0xff1379d6;
        private int highlightColor = 0xffafe1f4;
        private float textSize = 24f;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setHandleColor(@ColorInt int color) {
            handleColor = color;
            return this;
        }

        public Builder setTextSize(float size) {
            textSize = size;
            return this;
        }

        public Builder setHighlightColor(@ColorInt int color) {
            highlightColor = color;
            return this;
        }

        public SelectableTextBetaHelper build() {
            return new SelectableTextBetaHelper(this, false);
        }
    }

    private class EventHandler implements View.OnAttachStateChangeListener, View.OnClickListener, View.OnLongClickListener, View.OnTouchListener {
        @Override
        public void onClick(View v) {
            textView = (TextView) v;
            clearHighlight();
            dismissMenu();
        }

        @Override
        public boolean onLongClick(View v) {
            textView = (TextView) v;
            selectText(touchX,touchY);
            // Returning true consumes the long press, so lifting the finger does not also fire
            // onClick and clear the new selection.
            return true;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            textView = (TextView) v;
            touchX = (int) event.getX();
            touchY = (int) event.getY();
            // Returning false lets the view go on to detect clicks and long presses from the same
            // touch.
            return false;
        }

        @Override
        public void onViewAttachedToWindow(View v) {
            // Refreshes the shared textView reference when the view is attached.
            textView = (TextView) v;
        }

        @Override
        public void onViewDetachedFromWindow(View v) {
            release();
        }
    }

    private class OperateWindow {
        private PopupWindow popupWindow;
        private int[] location = new int[2];
        private int width;
        private int height;

        public OperateWindow(Context context) {
            View contentView = LayoutInflater.from(context).inflate(R.layout.detail_menu_option, null);
            // Measuring with unspecified specs gives the popup's natural size, which show needs to
            // place it before it is ever displayed.
            contentView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            width = contentView.getMeasuredWidth();
            height = contentView.getMeasuredHeight();
            // Not focusable, so the text view keeps focus while the menu is open.
            popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
            // Disabling clipping lets the popup be placed partly outside the screen instead of
            // being pushed inside.
            popupWindow.setClippingEnabled(false);

            //复制
            contentView.findViewById(R.id.tv_copy).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each button passes the selected text first, then clears the highlight and
                    // closes the menu, since clearing resets selectionContent to null.
                    if(menuClickListener != null){
                        menuClickListener.onCopyClick(selectionInfo.selectionContent);
                    }
                    clearHighlight();
                    dismissMenu();
                }
            });
            //分享
            contentView.findViewById(R.id.tv_share).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(menuClickListener != null){
                        menuClickListener.onShareClick(selectionInfo.selectionContent);
                    }
                    clearHighlight();
                    dismissMenu();
                }
            });
            //搜索
            contentView.findViewById(R.id.tv_search).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(menuClickListener != null){
                        menuClickListener.onSearchClick(selectionInfo.selectionContent);
                    }
                    clearHighlight();
                    dismissMenu();
                }
            });
        }

        public void show(){
            textView.getLocationInWindow(location);
            Layout layout = textView.getLayout();
            // Horizontal pixel position of the selection start in the layout, turned into window
            // coordinates by adding the view's window x.
            int xOffset = (int) layout.getPrimaryHorizontal(selectionInfo.start);
            xOffset += location[0];
            int yOffset = layout.getLineTop(layout.getLineForOffset(selectionInfo.start));
            // Puts the popup's bottom edge 16 px above the top of the selection's first line; for
            // example line top 40, view y 300 and popup height 120 give y 204.
            yOffset += location[1] - height - 16;
            if (xOffset <= 0) {
                xOffset = 16;
            }
            if (yOffset < 0) {
                yOffset = 16;
            }
            // Keeps the popup inside the right edge: with a 1080-wide screen and a 400-wide popup,
            // an x of 800 becomes 664.
            if (xOffset + width > TextLayoutUtil.getScreenWidth(context)) {
                xOffset = TextLayoutUtil.getScreenWidth(context) - width - 16;
            }
            // setElevation exists only from API 21, hence the version check.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                popupWindow.setElevation(8f);
            }
            popupWindow.showAtLocation(textView, Gravity.NO_GRAVITY, xOffset, yOffset);
        }

        public void dismiss(){
            popupWindow.dismiss();
        }
    }
}
