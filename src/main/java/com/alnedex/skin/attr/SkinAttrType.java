package com.alnedex.skin.attr;

import android.view.View;

/**
 * A view attribute the skin engine can set. A view takes part through its tag
 * "skin:<resource name>:<attribute name>" (several joined with "|"); when a skin is applied the
 * resource of that name in the skin (in night mode the one named "<resource name>_night", when
 * there is one) is handed to apply().
 *
 * @param <T> the value: a ColorStateList for VALUE_COLOR_STATE_LIST, the colour as a decimal
 *            String for VALUE_COLOR, a Drawable for VALUE_DRAWABLE
 */
public abstract class SkinAttrType<T> {
    public static final byte VALUE_COLOR_STATE_LIST = 1;
    public static final byte VALUE_COLOR = 2;
    public static final byte VALUE_DRAWABLE = 3;

    public abstract void apply(View view, T value);

    /**
     * Name used in the view tags, e.g. "tagTextColor".
     */
    public abstract String getAttrName();

    /**
     * VALUE_COLOR_STATE_LIST, VALUE_COLOR or VALUE_DRAWABLE.
     */
    public abstract byte getValueType();
}
