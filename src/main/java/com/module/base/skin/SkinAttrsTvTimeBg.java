/*
 * Skin attribute "tvTimeBg": passes the resolved Drawable to setTvTimeBg of a DetailTimeTextView;
 * any other view type is left unchanged.
 */
package com.module.base.skin;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.alnedex.skin.attr.SkinAttrType;
import com.module.base.widget.DetailTimeTextView;

public class SkinAttrsTvTimeBg extends SkinAttrType<Drawable>
{

	@Override
	public void apply(final View view, final Drawable dra)
	{
		if (view instanceof DetailTimeTextView)
		{
			((DetailTimeTextView) view).setTvTimeBg(dra);
		}
	}

	@Override
	public String getAttrName()
	{
		return "tvTimeBg";
	}

	@Override
	public byte getValueType()
	{
		return 3;
	}
}
