/*
 * Skin attribute "pstsBgShadowColor": apply receives the value as a String holding a decimal color
 * int, parses it, and sets it as the background shadow color of a PagerSlidingTabStrip. Any other
 * view is left unchanged.
 */
package com.module.base.skin;

import android.view.View;

import com.alnedex.skin.attr.SkinAttrType;
import com.module.base.main.ui.PagerSlidingTabStrip;

public class SkinAttrsBgShadowColor extends SkinAttrType
{
    @Override
    public void apply(View view, Object o)
    {
        applyBgShadowColor(view, (String) o);
    }

    /**
     * pstsBgShadowColor 属性
     *
     * @param v     v
     * @param color color
     */
    public void applyBgShadowColor(View v, String color)
    {
        if (v instanceof PagerSlidingTabStrip)
        {
            PagerSlidingTabStrip pstsIndicator = (PagerSlidingTabStrip) v;
            // parseInt throws NumberFormatException on text that is not a decimal integer. Opaque
            // colors arrive as negative numbers, for example -16777216 for 0xFF000000.
            pstsIndicator.setBgShadowColor(Integer.parseInt(color));
        }
    }


    @Override
    public String getAttrName()
    {
        return "pstsBgShadowColor";
    }

    @Override
    public byte getValueType()
    {
        return 2;
    }
}
