/*
 * Skin attribute "tagBackground": passes the resolved Drawable to setTagBackgroundResource of a
 * FlowLayout; any other view type is ignored.
 */
package com.module.base.skin;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.alnedex.skin.attr.SkinAttrType;
import com.module.base.widget.FlowLayout;

public class SkinAttrsTagBackground extends SkinAttrType<Drawable>
{
	@Override
	public void apply(View view, Drawable dra)
	{
		if (view instanceof FlowLayout)
		{
			((FlowLayout) view).setTagBackgroundResource(dra);
		}
	}

	@Override
	public String getAttrName()
	{
		return "tagBackground";
	}

	@Override
	public byte getValueType()
	{
		return 3;
	}
}
