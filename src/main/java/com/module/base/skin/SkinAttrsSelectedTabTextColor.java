/*
 * Skin attribute "selectedTabTextColor": apply receives the value as a String, parses it as a
 * decimal color int, and sets it as the text color of the selected tab on a PagerSlidingTabStrip,
 * OriginPagerSlidingTabStrip or SearchPagerSlidingTabStrip. Any other view is ignored.
 */
package com.module.base.skin;

import android.view.View;

import com.alnedex.skin.attr.SkinAttrType;
import com.module.base.main.ui.OriginPagerSlidingTabStrip;
import com.module.base.main.ui.PagerSlidingTabStrip;
import com.module.base.widget.SearchPagerSlidingTabStrip;

public class SkinAttrsSelectedTabTextColor extends SkinAttrType
{
	@Override
	public void apply(View view, Object o)
	{
		applySelectedTabTextColor(view, (String)o);
	}

	/**
	 * selectedTabTextColor 属性
	 * @param v
	 * @param color
	 */
	public void applySelectedTabTextColor(View v,  String color)
			{
		// The type checks run in order and the first match wins. Each branch parses the same
		// String, so non-numeric text throws NumberFormatException in whichever branch is taken.
		if(v instanceof PagerSlidingTabStrip)
		{
			PagerSlidingTabStrip pstsIndicator=((PagerSlidingTabStrip) v);
			pstsIndicator.setSelectedTabTextColor(Integer.parseInt(color));
		}else if(v instanceof OriginPagerSlidingTabStrip){
			OriginPagerSlidingTabStrip pstsIndicator=((OriginPagerSlidingTabStrip) v);
			pstsIndicator.setSelectedTabTextColor(Integer.parseInt(color));
		}else if(v instanceof SearchPagerSlidingTabStrip){
			SearchPagerSlidingTabStrip pstsIndicator=((SearchPagerSlidingTabStrip) v);
			pstsIndicator.setSelectedTabTextColor(Integer.parseInt(color));
		}
	}
	

	@Override
	public String getAttrName()
	{
		return "selectedTabTextColor";
	}

	@Override
	public byte getValueType()
	{
		return 2;
	}
}
