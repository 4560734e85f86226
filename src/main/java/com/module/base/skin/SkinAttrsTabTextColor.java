/*
 * Skin attribute "tabTextColor": apply receives the value as a String, parses it as a decimal
 * color int, and passes it to setTextColor of a PagerSlidingTabStrip, OriginPagerSlidingTabStrip
 * or SearchPagerSlidingTabStrip. Any other view is left unchanged.
 */
package com.module.base.skin;

import android.view.View;

import com.alnedex.skin.attr.SkinAttrType;
import com.module.base.main.ui.OriginPagerSlidingTabStrip;
import com.module.base.main.ui.PagerSlidingTabStrip;
import com.module.base.widget.SearchPagerSlidingTabStrip;

public class SkinAttrsTabTextColor extends SkinAttrType
{
	@Override
	public void apply(View view, Object o)
	{
		applyTabTextColor(view, (String)o);
	}

	/**
	 * tabTextColor 属性
	 * @param v
	 * @param color
	 */
	public void applyTabTextColor(View v,  String color)
			{
		// The first matching type wins. Text that is not a decimal integer, for example one
		// starting with #, throws NumberFormatException.
		if(v instanceof PagerSlidingTabStrip)
		{
			PagerSlidingTabStrip pstsIndicator=((PagerSlidingTabStrip) v);
			pstsIndicator.setTextColor(Integer.parseInt(color));
		}else if(v instanceof OriginPagerSlidingTabStrip){
			OriginPagerSlidingTabStrip pstsIndicator=((OriginPagerSlidingTabStrip) v);
			pstsIndicator.setTextColor(Integer.parseInt(color));
		}else if(v instanceof SearchPagerSlidingTabStrip){
			SearchPagerSlidingTabStrip pstsIndicator=((SearchPagerSlidingTabStrip) v);
			pstsIndicator.setTextColor(Integer.parseInt(color));
		}
	}
	

	@Override
	public String getAttrName()
	{
		return "tabTextColor";
	}

	@Override
	public byte getValueType()
	{
		return 2;
	}
}
