/*
 * Skin attribute "menu_src": hands the resolved Drawable to onMenuSrcChanged of a ZxRadioButton
 * and ignores other views. The same button also receives red_point_src and loading_src through the
 * sibling attribute classes.
 */
package com.module.base.skin;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.alnedex.skin.attr.SkinAttrType;
import com.module.base.widget.ZxRadioButton;

public class SkinAttrsMenuSrc extends SkinAttrType<Drawable>{

	@Override
	public void apply(final View view, final Drawable dra) {
	 if(view instanceof ZxRadioButton){
		 ((ZxRadioButton) view).onMenuSrcChanged(dra);
	 }
		
	}

	@Override
	public String getAttrName() {
		return "menu_src";
	}

	@Override
	public byte getValueType() {
		return 3;
	}
}
