package com.module.base.widget.coverflow;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * Adapter that wraps each item from getCoverFlowItem in a FancyCoverFlowItemWrapper that draws the
 * reflection. getView is final, so subclasses supply only the content view.
 */
public abstract class FancyCoverFlowAdapter extends BaseAdapter {
	
	public abstract View getCoverFlowItem(int position, View reuseableView, ViewGroup parent);
	
	@SuppressWarnings("deprecation")
	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		// The parent must be a FancyCoverFlow, because the reflection settings are read from it.
		// Any other parent makes this cast throw.
		FancyCoverFlow fancyCoverFlow = (FancyCoverFlow)parent;
		FancyCoverFlowItemWrapper coverflowItem;
		
		// Check weather or not we do have a recycled view
		if (convertView != null) {
			// We do have one. Reuse it.
			coverflowItem = (FancyCoverFlowItemWrapper)convertView;
			
			// Pick the view out of the item-wrapper and put it right back in again :)
			View contentView = coverflowItem.getChildAt(0);
			// The content is detached before it is handed back, so the implementation gets a
			// parentless view it can return again.
			coverflowItem.removeAllViews();
			
			// Now reuse it ...
			contentView = getCoverFlowItem(position, contentView, parent);
			
			// Check that the implementation actually returned a view
			if (contentView == null) {
				throw new NullPointerException("getCoverFlowItem() was expected to return a view, but null was returned.");
			}

			// Set reflection attributes and add the content to the wrapper ...
			boolean reflectionEnabled = fancyCoverFlow.isReflectionEnabled();
			coverflowItem.setReflectionEnabled(reflectionEnabled);
			if (reflectionEnabled) {
				coverflowItem.setReflectionGap(fancyCoverFlow.getReflectionGap());
				coverflowItem.setReflectionRatio(fancyCoverFlow.getReflectionRatio());
			}
			coverflowItem.addView(contentView);
			// The wrapper takes the content's layout params, so the gallery sizes it as the
			// content asked.
			coverflowItem.setLayoutParams(contentView.getLayoutParams());
		} else {
			// We do not have a recycled view that we can reuse. Create a new one ...
			coverflowItem = new FancyCoverFlowItemWrapper(parent.getContext());
			
			View contentView = getCoverFlowItem(position, null, parent);
			
			// Check that the implementation actually returned a view
			if (contentView == null) {
				throw new NullPointerException("getCoverFlowItem() was expected to return a view, but null was returned.");
			}

			// All contract fulfilled? Set reflection attributes and add the content to the wrapper ...
			boolean reflectionEnabled = fancyCoverFlow.isReflectionEnabled();
			coverflowItem.setReflectionEnabled(reflectionEnabled);
			if (reflectionEnabled) {
				coverflowItem.setReflectionGap(fancyCoverFlow.getReflectionGap());
				coverflowItem.setReflectionRatio(fancyCoverFlow.getReflectionRatio());
			}
			coverflowItem.addView(contentView);
			coverflowItem.setLayoutParams(contentView.getLayoutParams());
		}
		
		return coverflowItem;
	}
}
