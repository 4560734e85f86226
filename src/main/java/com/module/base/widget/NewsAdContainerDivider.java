/*
 * Draws the thin line under a feed ad and reports its height. setType picks a drawable, padding,
 * visibility and height for each Type and writes the height into the current layout params when
 * present. getLineHeight lets the container reserve that much margin.
 */
package com.module.base.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.module.base.R;
import com.module.base.skin.SkinHelper;

public class NewsAdContainerDivider extends RelativeLayout {

    private View lineV = null;
    /**
     * Height in pixels chosen by the last setType call; it is 0 before any call and for hidden
     * types.
     */
    private int lineHeight = 0;

    public NewsAdContainerDivider(Context context) {
        super(context);
        initView(context);
    }

    public NewsAdContainerDivider(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        lineV = new View(context);
        addView(lineV, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * NULL and VIDEO hide the divider with height 0. NORMAL shows a 1 px line inset by the list's
     * side padding, and SPECIAL uses the drawable's own height with no padding. Drawables and
     * background follow the night mode at the time of the call, so the container calls this again
     * on skin changes.
     */
    public void setType(Type type) {
        Drawable dr;
        switch (type) {
            case NULL:
                lineHeight = 0;
                setVisibility(GONE);
                break;
            case NORMAL:
                //分隔线
                dr = getResources().getDrawable(SkinHelper.isNightMode() ? R.drawable.linear_itemdecoration_night : R.drawable.linear_itemdecoration);
                lineV.setBackground(dr);
                lineHeight = 1;
                int marginLeft = getResources().getDimensionPixelSize(R.dimen.channel_list_padding_left_right);
                setPadding(marginLeft, 0, marginLeft, 0);
                setVisibility(VISIBLE);
                break;
            case VIDEO:
                lineHeight = 0;
                setVisibility(GONE);
                break;
            case SPECIAL:
                setVisibility(VISIBLE);
                //分隔线
                dr = getResources().getDrawable(SkinHelper.isNightMode() ? R.drawable.linear_itemdecoration_special_night : R.drawable.linear_itemdecoration_special);
                lineHeight = dr.getIntrinsicHeight();
                lineV.setBackground(dr);
                setPadding(0, 0, 0, 0);
                break;
        }
        setBackgroundResource(SkinHelper.isNightMode() ? R.drawable.skin_xz_fragment_item_selector_night : R.drawable.skin_xz_fragment_item_selector);
        // Only the stored height changes here; no layout is requested.
        if (getLayoutParams() != null) {
            getLayoutParams().height = lineHeight;
        }
    }

    public int getLineHeight() {
        return lineHeight;
    }

    public enum Type {
        NULL(-1),
        NORMAL(0),
        VIDEO(1),
        SPECIAL(2)
        ;

        private int code = 0;

        Type (int code) {
            this.code = code;
        }

        /**
         * Maps 0, 1 and 2 to NORMAL, VIDEO and SPECIAL; every other code, -1 included, yields
         * NULL. The stored code field is not consulted.
         */
        public static Type fromCode(int code) {
            Type res = NULL;
            switch (code) {
                case 0:
                    res = NORMAL;
                    break;
                case 1:
                    res = VIDEO;
                    break;
                case 2:
                    res = SPECIAL;
                    break;
                default:
                    break;
            }
            return res;
        }
    }
}
