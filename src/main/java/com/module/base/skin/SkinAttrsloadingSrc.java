/*
 * Skin attribute "loading_src": hands the resolved Drawable to onLoadingSrcChanged of a
 * ZxRadioButton and ignores every other view type.
 */
package com.module.base.skin;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.alnedex.skin.attr.SkinAttrType;
import com.module.base.widget.ZxRadioButton;

public class SkinAttrsloadingSrc extends SkinAttrType<Drawable>{

	@Override
	public void apply(final View view, final Drawable dra) {
		if(view instanceof ZxRadioButton){
			 ((ZxRadioButton) view).onLoadingSrcChanged(dra);
		 }	}

	@Override
	public String getAttrName() {
		return "loading_src";
	}

	@Override
	public byte getValueType() {
		return 3;
	}}
