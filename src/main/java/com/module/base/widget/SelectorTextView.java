/*
 * Text view that swaps between two strings, and refreshes the state of its compound drawables, as
 * its selected state changes. The strings come from the normalText and selectedText attributes or
 * from their setters, and setSelected applies the matching one.
 */
package com.module.base.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import com.module.base.R;

/**
 *
 *
 * Description: <br>
 * 1. 支持设置兼具DrawableStart(Top,End,Bottom)(drawableStart, drawableEnd,
 * drawableBottom,drawableTop)属性的selected状态<br>
 * 2. 支持设置兼具DrawableStart(Left,Right)(drawableLeft, drawableRight)属性的selected状态<br>
 * 3. 支持设置文字
 *
 * <br/>
 */

public class SelectorTextView extends AppCompatTextView {
    private String normalText;
    private String selectedText;
    private Drawable[] drawCompound = getCompoundDrawables();

    /**
     * Only the constructors that take attributes read them; this one leaves both strings null and
     * does not make the view clickable.
     */
    public SelectorTextView(final Context context) {
        super(context);
    }

    public SelectorTextView(final Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initAttrs(context, attrs, 0);
    }

    public SelectorTextView(final Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttrs(context, attrs, defStyleAttr);
    }

    private void initAttrs(Context context, AttributeSet attrs, int defStyleAttr) {
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.SelectorTextView, defStyleAttr, 0);
        if (a.hasValue(R.styleable.SelectorTextView_normalText)) {
            normalText = a.getString(R.styleable.SelectorTextView_normalText);
        }
        if (a.hasValue(R.styleable.SelectorTextView_selectedText)) {
            selectedText = a.getString(R.styleable.SelectorTextView_selectedText);
        }
        a.recycle();
        //set clickable for change to text
        setClickable(true);
        // Shows the text for the initial selected state; a missing attribute leaves its string
        // null, which TextView shows as empty text.
        setText(isSelected() ? selectedText : normalText);
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        // The text setters below do not refresh the display; new strings appear only on the next
        // setSelected call.
        setText(isSelected() ? selectedText : normalText);
        //for change to compoundDrawable color
        Drawable[] drawableArr = getCompoundDrawablesRelative();
        // getDrawableState already includes the selected state set by super, so selector drawables
        // at the start, top, end and bottom switch to their selected image.
        final int[] state = getDrawableState();
        for (Drawable item :
                drawableArr) {
            if (item != null){
                item.setState(state);
            }
        }
    }

    public String getNormalText() {
        return normalText;
    }

    public void setNormalText(final String normalText) {
        this.normalText = normalText;
    }

    public String getSelectedText() {
        return selectedText;
    }

    public void setSelectedText(final String selectedText) {
        this.selectedText = selectedText;
    }
}
