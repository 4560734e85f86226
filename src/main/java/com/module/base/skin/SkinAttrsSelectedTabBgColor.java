/*
 * Skin attribute "pstsBgColor": apply receives the value as a String, parses it as a decimal color
 * int, and sets it as the tab background color of a PagerSlidingTabStrip. Other views are left
 * unchanged.
 */
package com.module.base.skin;

import android.view.View;

import com.alnedex.skin.attr.SkinAttrType;
import com.module.base.main.ui.PagerSlidingTabStrip;

public class SkinAttrsSelectedTabBgColor extends SkinAttrType
{
	@Override
	public void apply(View view, Object o)
	{
		applyTabBgColor(view, (String)o);
	}

	/**
	 * pstsBgColor 属性
	 * @param v
	 * @param color
	 */
	public void applyTabBgColor(View v,  String color)
			{
		if(v instanceof PagerSlidingTabStrip)
		{
			PagerSlidingTabStrip pstsIndicator=((PagerSlidingTabStrip) v);
			// Non-numeric text makes parseInt throw NumberFormatException before the strip is
			// touched.
			pstsIndicator.setTabBgColor(Integer.parseInt(color));
		}
	}
	

	@Override
	public String getAttrName()
	{
		return "pstsBgColor";
	}

	@Override
	public byte getValueType()
	{
		return 2;
	}
}
