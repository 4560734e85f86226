/*
 * Skin attribute "pstsIndicatorColor": apply receives the value as a String, parses it as a
 * decimal color int, and sets it as the indicator color on a PagerSlidingTabStrip,
 * OriginPagerSlidingTabStrip or SearchPagerSlidingTabStrip. Other views are ignored.
 */
package com.module.base.skin;

import android.view.View;

import com.alnedex.skin.attr.SkinAttrType;
import com.module.base.main.ui.OriginPagerSlidingTabStrip;
import com.module.base.main.ui.PagerSlidingTabStrip;
import com.module.base.widget.SearchPagerSlidingTabStrip;

public class SkinAttrsPstsIndicatorColor extends SkinAttrType
{
	@Override
	public void apply(View view, Object o)
	{
		applyIndicatorColor(view, (String)o);
	}

	/**
	 * pstsIndicator 属性
	 * @param v
	 * @param color
	 */
	public void applyIndicatorColor(View v,  String color)
			{
		// The checks run in order and the first matching type wins. parseInt throws
		// NumberFormatException on a non-numeric value, such as a hex string starting with #.
		if(v instanceof PagerSlidingTabStrip)
		{
			PagerSlidingTabStrip pstsIndicator=((PagerSlidingTabStrip) v);
			pstsIndicator.setIndicatorColor(Integer.parseInt(color));
		}else if(v instanceof OriginPagerSlidingTabStrip){
			OriginPagerSlidingTabStrip pstsIndicator=((OriginPagerSlidingTabStrip) v);
			pstsIndicator.setIndicatorColor(Integer.parseInt(color));
		}else if(v instanceof SearchPagerSlidingTabStrip){
			SearchPagerSlidingTabStrip pstsIndicator=((SearchPagerSlidingTabStrip) v);
			pstsIndicator.setIndicatorColor(Integer.parseInt(color));
		}
	}
	

	@Override
	public String getAttrName()
	{
		return "pstsIndicatorColor";
	}

	@Override
	public byte getValueType()
	{
		return 2;
	}
}
