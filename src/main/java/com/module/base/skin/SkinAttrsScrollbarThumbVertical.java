/*
 * Skin attribute "scrollbarThumbVertical": for a RecyclerView or an IListView, it parses the
 * String value as a decimal color int and replaces the view's vertical scrollbar thumb with a
 * rectangle filled with that color. The replacement uses reflection on the framework's View
 * internals, in this order: the mScrollCache field, its scrollBar field, then that object's
 * setVerticalThumbDrawable method.
 */
package com.module.base.skin;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.alnedex.skin.attr.SkinAttrType;
import com.module.base.widget.listview.IListView;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class SkinAttrsScrollbarThumbVertical extends SkinAttrType
{
	@Override
	public void apply(View view, Object o)
	{
		applyScrollbarThumbColor(view, (String)o);
	}

	/**
	 * scrollbarThumbVertical 属性
	 * @param v
	 * @param color
	 */
	public void applyScrollbarThumbColor(View v,  String color)
			{
		if(v instanceof RecyclerView||v instanceof IListView)
		{
			// parseInt runs before any reflection, so non-numeric text throws
			// NumberFormatException here and is not caught by the try block below.
			setScrollbarThumbColor(v, Integer.parseInt(color));
		}
	}


	/**
	 * 通过反射替换View的竖直滚动条滑块
	 */
	private void setScrollbarThumbColor(View view, int color)
	{
		// Any failure is caught and printed, and the existing thumb stays in place. Failures
		// include a missing field or method, a member the runtime refuses to expose, or a null
		// scroll cache, since getClass on null throws NullPointerException.
		try
		{
			Field scrollCacheField = View.class.getDeclaredField("mScrollCache");
			scrollCacheField.setAccessible(true);
			Object scrollCache = scrollCacheField.get(view);

			Field scrollBarField = scrollCache.getClass().getDeclaredField("scrollBar");
			scrollBarField.setAccessible(true);
			Object scrollBar = scrollBarField.get(scrollCache);

			Method setVerticalThumbDrawable = scrollBar.getClass().getDeclaredMethod("setVerticalThumbDrawable", Drawable.class);
			setVerticalThumbDrawable.setAccessible(true);
			// A RectShape fills the drawable's whole bounds with the paint color, so the thumb
			// becomes a plain colored bar.
			ShapeDrawable shapeDrawable = new ShapeDrawable(new RectShape());
			shapeDrawable.getPaint().setColor(color);

			setVerticalThumbDrawable.invoke(scrollBar, shapeDrawable);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public String getAttrName()
	{
		return "scrollbarThumbVertical";
	}

	@Override
	public byte getValueType()
	{
		return 2;
	}
}
