/*
 * Skin attribute "load_foreground": passes the resolved Drawable to setloadForeground of any view
 * that implements IListViewHeaderLoadingView and leaves other views unchanged. The match is on the
 * interface, so any implementing class qualifies.
 */
package com.module.base.skin;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.alnedex.skin.attr.SkinAttrType;
import com.module.base.widget.listview.IListViewHeaderLoadingView;

public class SkinAttrsLoadForeground extends SkinAttrType<Drawable>{

	@Override
	public void apply(final View view, final Drawable dra) {
           if(view instanceof IListViewHeaderLoadingView){
        	   ((IListViewHeaderLoadingView)view).setloadForeground(dra);
           }
	}

	@Override
	public String getAttrName() {
		return "load_foreground";
	}

	@Override
	public byte getValueType() {
		return 3;
	}
}
