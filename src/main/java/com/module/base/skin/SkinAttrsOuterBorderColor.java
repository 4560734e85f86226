/*
 * Skin attribute "outer_border_color" for CCircleImageView: apply receives the value as a String,
 * which is parsed as a decimal color int and set as the border color of the round image.
 */
package com.module.base.skin;

import android.view.View;

import com.alnedex.skin.attr.SkinAttrType;
import com.module.base.widget.CCircleImageView;

public class SkinAttrsOuterBorderColor extends SkinAttrType
{
	@Override
	public void apply(View view, Object o)
	{
		applyOuterBorderColor(view, (String)o);
	}

	/**
	 * 圆形头像外边框颜色
	 * @param v
	 * @param color
	 */
	public void applyOuterBorderColor(View v,  String color)
	{
		// The current night-mode flag is passed to the view before the border color, and
		// non-numeric text makes parseInt throw NumberFormatException.
		if(v instanceof CCircleImageView)
		{
			((CCircleImageView) v).setIsBgMode(SkinHelper.isNightMode());
			((CCircleImageView) v).setBorderColor(Integer.parseInt(color));
		}
	}
	

	@Override
	public String getAttrName()
	{
		return "outer_border_color";
	}

	@Override
	public byte getValueType()
	{
		return 2;
	}
}
