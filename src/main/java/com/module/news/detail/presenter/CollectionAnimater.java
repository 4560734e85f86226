/*
 * Plays a two-step zoom on a view, zooming in and then out, and refuses new starts until both
 * steps have finished.
 */
package com.module.news.detail.presenter;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.module.news.R;

public class CollectionAnimater implements
		Animation.AnimationListener {
	
	private Animation zoomInAnimation;
	private Animation zoomOutAnimation;

	private View      animatedView;
	
	private Context context;
	
	public boolean animating = false;
	
	public CollectionAnimater(Context pContext) {
		this.context = pContext;
	}

	/**
	 * Loaded lazily on the first start, and both animations report back to this listener.
	 */
	private void loadAnimations() {	
		zoomInAnimation = AnimationUtils.loadAnimation(context, R.anim.collect_zoom_anim_0);
		zoomOutAnimation = AnimationUtils.loadAnimation(context, R.anim.collect_zoom_anim_1);
		
		zoomInAnimation.setAnimationListener(this);
		zoomOutAnimation.setAnimationListener(this);
	}
	
	/**
	 * 开始收藏缩放动画
	 */
	public boolean startCollectionAnimation(View pFace) {
		// Returns false while a run is in progress, so taps during the animation are ignored.
		if(animating){
			return false;
		}
		
		animating = true;
		
		if(zoomInAnimation == null) {
			loadAnimations();
		}
		
		this.animatedView = pFace;
		animatedView.startAnimation(zoomInAnimation);
		return true;
	}


	@Override
	public void onAnimationEnd(Animation animation) {
		// Chains the zoom-out after the zoom-in, and only the end of the zoom-out clears animating
		// so the next start can run.
		if(animation == zoomInAnimation) {
			animatedView.startAnimation(zoomOutAnimation);
		}else if(animation == zoomOutAnimation) {
			animating = false;
		}
	}


	@Override
	public void onAnimationRepeat(Animation animation) {
	}


	@Override
	public void onAnimationStart(Animation animation) {
		
	}


}
