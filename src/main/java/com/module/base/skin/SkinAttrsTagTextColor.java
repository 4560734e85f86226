/*
 * Skin attribute "tagTextColor": passes the resolved ColorStateList, which holds one color per
 * view state, to setTagTextColor of a FlowLayout and ignores other views.
 */
package com.module.base.skin;

import android.content.res.ColorStateList;
import android.view.View;

import com.alnedex.skin.attr.SkinAttrType;
import com.module.base.widget.FlowLayout;

public class SkinAttrsTagTextColor extends SkinAttrType<ColorStateList>
{
	@Override
	public void apply(View view, ColorStateList csl)
	{
		if (view instanceof FlowLayout)
		{
			((FlowLayout) view).setTagTextColor(csl);
		}
	}

	@Override
	public String getAttrName()
	{
		return "tagTextColor";
	}

	@Override
	public byte getValueType()
	{
		return 1;
	}
}
