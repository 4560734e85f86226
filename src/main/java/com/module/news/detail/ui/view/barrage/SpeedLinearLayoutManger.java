/*
 * Linear layout manager whose smooth scrolls run at an adjustable speed. smoothScrollToPosition
 * builds a scroller whose time per pixel comes from speedFactor, which setScrollSpeed rescales
 * using the display density of the context kept by the constructors.
 */
package com.module.news.detail.ui.view.barrage;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

/**
* 
*    Description: 线性LayoutManager
*/

public class SpeedLinearLayoutManger extends LinearLayoutManager {

	private Context context = null ;
	private float speedFactor = 0.03f ;


	
	public SpeedLinearLayoutManger(Context context) {
		super(context);
		this.context = context;
	}

	
	public SpeedLinearLayoutManger(Context context, AttributeSet attrs,
			int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		this.context = context;
	}



	
	
	@Override
	public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state,
			int position) {
		
        LinearSmoothScroller scroller = new LinearSmoothScroller(recyclerView.getContext()) {
			
			@Override
			public PointF computeScrollVectorForPosition(int targetPosition) {
				return SpeedLinearLayoutManger.this.computeScrollVectorForPosition(targetPosition);
			}
			
			
	        @Override
	        protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
	        	
	            // The result is milliseconds per pixel. setScrollSpeed multiplies by density and
	            // this line divides it back out, so setScrollSpeed(0.8f) yields 0.8 ms per pixel
	            // on any screen, while the default of 0.03 is divided by density, giving 0.01 at
	            // density 3.
	            float sp = speedFactor  / displayMetrics.density ;
	            return  sp;	         
	        }
	    };
	    
	
	        scroller.setTargetPosition(position);
	        startSmoothScroll(scroller);
	} 
	
	
	
	public void setScrollSpeed(float speedFactor) {
		
		// Zero or negative factors are ignored and the previous speed is kept.
		if (speedFactor <= 0) {
			return;
		}
		
		Resources resources = this.context.getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		
		this.speedFactor = speedFactor * metrics.density ;
		
	}
}
