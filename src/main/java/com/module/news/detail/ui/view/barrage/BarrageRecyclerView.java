/*
 * Auto-scrolls a list of comments one item at a time and fades the visible rows, as a
 * touch-ignoring barrage ticker. Attaching to a window starts a handler loop. Every 1500 ms a
 * message carrying the next position scrolls the list there and schedules the following one. Each
 * time scrolling settles, the scroll listener fades the top three children. Once the position
 * reaches the last item, or the data holds exactly three items, the children get a final fade, and
 * the end of the slowest fade reports completion to the parent page listener. pauseBarrage and
 * resumeBarrage stop and restart the loop while keeping its timing.
 */
package com.module.news.detail.ui.view.barrage;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.alnedex.core.log.CommonLog;
import com.alnedex.core.log.LogFactory;

/**
* 
*    Description: 滚动弹幕
*/

public class BarrageRecyclerView extends RecyclerView{
	
    private CommonLog log = LogFactory.createLog() ;
	
	/**
	 * Set only when the layout manager given is a SpeedLinearLayoutManger; while it is null, speed
	 * changes and visible-range lookups are skipped.
	 */
	private SpeedLinearLayoutManger layoutManager = null ;
	
	/**
	 * dataSize must be supplied through setDataSize; position is the last item the handler
	 * scrolled to, and each attach starts the loop by targeting item 3.
	 */
	private int dataSize = 0 ;
	private int position = 3 ;
	
	/**
	 * 动画
	 */
	private BarrageAlphaAnimation firstItemAnimation = null ;
	private BarrageAlphaAnimation fadeStepAnimation = null ;
	private BarrageAlphaAnimation fadeInAnimation = null ;
	
	/**
	 * Used only for the final fade: the second row fades over 3000 ms and the third over 4500 ms,
	 * so the end animation finishes last and triggers onBarrageFinished.
	 */
	private BarrageAlphaAnimation slowFadeAnimation = null ;
	private BarrageAlphaAnimation endAnimation = null ;	
	
	
	private BarrageOnScrollListener scrollListener = null ;
	private BarrageHandler handler = null ;
	private RefleshBarrageState2ParentPage parentPageListener = null ;
	
	
	/**
	 * savedPosition stays -1 unless a pause caught a pending tick; lastMessageTime is the
	 * wall-clock time of the latest scheduled tick, -1 when there is none, and lets resume keep
	 * the 1500 ms rhythm.
	 */
	private int savedPosition = -1 ;
	private long lastMessageTime = -1 ;
		
	

	public BarrageRecyclerView(Context context) {
		super(context);
		this.initAnimations();
	}
	

	public BarrageRecyclerView(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
        this.initAnimations();
	}

	
	public BarrageRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
        this.initAnimations();
	}

	
	/**
	 * 加载动画
	 */
	private void initAnimations() {
	
		// Each step animation runs 1450 ms and keeps its end alpha, so rows step down level by
		// level: third row 1.0 to 0.8, second 0.8 to 0.4, top 0.4 to 0. The same instances are
		// shared by every child they are started on.
		if (this.firstItemAnimation == null) {
			this.firstItemAnimation = new BarrageAlphaAnimation(0.4f , 0.0f) ;
			this.firstItemAnimation.setDuration(1450) ;
			this.firstItemAnimation.setFillAfter(true) ;
		}
		
		
		if (this.fadeStepAnimation == null) {
			this.fadeStepAnimation = new BarrageAlphaAnimation(0.8f , 0.4f) ;
			this.fadeStepAnimation.setDuration(1450) ;
			this.fadeStepAnimation.setFillAfter(true) ;			
		}
				
		if (this.fadeInAnimation == null) {
			this.fadeInAnimation = new BarrageAlphaAnimation(1.0f , 0.8f) ;
			this.fadeInAnimation.setDuration(1450) ;
			this.fadeInAnimation.setFillAfter(true) ;
		}
		
		
		if (this.slowFadeAnimation == null) {
			this.slowFadeAnimation = new BarrageAlphaAnimation(0.8f , 0.0f) ;
			this.slowFadeAnimation.setDuration(3000) ;
			this.slowFadeAnimation.setFillAfter(true) ;
		}
		
		if (this.endAnimation == null) {
			this.endAnimation = new BarrageAlphaAnimation(1.0f , 0.0f) ;
			this.endAnimation.setDuration(4500) ;
			this.endAnimation.setFillAfter(true) ;
			
			endAnimation.setAnimationListener(new Animation.AnimationListener() {				
				@Override
				public void onAnimationStart(Animation animation) {
				}				
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
				@Override
				public void onAnimationEnd(Animation animation) {
					// The listener is optional; with none set, the barrage ends without notifying
					// anyone.
					if (BarrageRecyclerView.this.parentPageListener != null) {
						BarrageRecyclerView.this.parentPageListener.onBarrageFinished();
					}
				}
			});
		}
		
		
		if (this.scrollListener == null) {
			this.scrollListener = new BarrageOnScrollListener() ;			
		}
		
		
		if (this.handler == null) {
			this.handler = new BarrageHandler() ;
		}
	}	
	
	
	public void setRefleshBarrageState2ParentPage(RefleshBarrageState2ParentPage parentPageListener) {
		this.parentPageListener = parentPageListener;
	}


	@Override
	public void setLayoutManager(LayoutManager layout) {
		super.setLayoutManager(layout);
		
		if (layout instanceof SpeedLinearLayoutManger) {
			this.layoutManager = (SpeedLinearLayoutManger) layout ;
		}
	}
	
	
	/**
	 * Maps an adapter position to its on-screen child by offsetting from the first visible
	 * position, so first visible 5 and position 7 give child index 2. Returns null outside the
	 * visible range or without a SpeedLinearLayoutManger.
	 */
	public View getChildForPosition(int position) {
		
		View view = null ;
		if (this.layoutManager != null) {
			int lastVisibilePostion = this.layoutManager.findLastVisibleItemPosition();
			int firstVisibilePostion = this.layoutManager.findFirstVisibleItemPosition();
			
			if ( (position >= firstVisibilePostion) && (position <= lastVisibilePostion) ) {
				view = this.getChildAt(position - firstVisibilePostion) ;
			}
		}
		return view;
	}

	
	public void setDataSize(int dataSize) {
		this.dataSize = dataSize;
		this.log.i("dataSize: " + this.dataSize );
	}



	
	
	/**
	 * The final fade, shared by the end-of-data case and the three-item case: each of the first
	 * three children that exists gets its own fade to 0.
	 */
	private void animateChildren() {
		View firstChild = this.getChildAt(0);
		if (firstChild != null) {
			firstChild.requestLayout();
			firstChild.startAnimation(this.firstItemAnimation);
		}
		
		View secondChild = this.getChildAt(1);
		if (secondChild != null) {
			secondChild.requestLayout();
			secondChild.startAnimation(this.slowFadeAnimation);
		}
		
		View thirdChild = this.getChildAt(2);
		if (thirdChild != null) {
			thirdChild.requestLayout();
			thirdChild.startAnimation(this.endAnimation);
		}
	}
	
	


	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		
		this.log.i("onAttachedToWindow...");
		
		if (this.handler != null) {
			if (this.scrollListener == null) {
				this.scrollListener = new BarrageOnScrollListener() ;
			}
			// Re-added on every attach because detach removes it.
			this.addOnScrollListener(this.scrollListener);
			
			if (this.layoutManager != null) {
				// A near-zero factor makes the reset to item 0 practically instant.
				this.layoutManager.setScrollSpeed(0.00003f);
			}
			
			this.smoothScrollToPosition(0);
			
			this.position = 3 ;
			Message msg = Message.obtain();
			msg.what = 10001 ;
			msg.arg1 = this.position ;
			
			// Clearing first keeps a single tick chain alive if the view is attached again before
			// an old message fired.
			this.handler.removeMessages(10001);
			this.handler.sendMessageDelayed(msg, 1500);
			
			this.lastMessageTime = System.currentTimeMillis();
		}
	}


	@Override
	protected void onDetachedFromWindow() {

		this.log.i("onDetachedFromWindow...");
		if (this.handler != null) {
			if (this.scrollListener != null) {
				this.removeOnScrollListener(this.scrollListener);
			}
			
			// Resetting position and dropping the pending tick make a later attach start from item
			// 3; lastMessageTime of -1 makes a resume wait the full 1500 ms.
			this.position = 3 ;
			
			this.log.i("onDetachedFromWindow... remove all msg !!!");
			this.handler.removeMessages(10001);
			this.lastMessageTime = -1 ;
		}
		
		super.onDetachedFromWindow();
	}






	public void pauseBarrage() {
		
		if (this.handler != null) {
			// A pause only takes effect while a tick is pending; after the loop has ended,
			// savedPosition stays -1 and resume does nothing.
			if (this.handler.hasMessages(10001)) {
				this.savedPosition = position ;
				this.handler.removeMessages(10001);
				
				if (this.layoutManager != null) {
					this.layoutManager.setScrollSpeed(0.00003f);					
				}
			}
		}		
	}
	
	public void resumeBarrage() {
		
		if (this.handler != null) {
			if (this.savedPosition > 0) {
				
				Message msg = Message.obtain();
				msg.what = 10001 ;
				// The saved position was already shown, so resume continues with the next one.
				msg.arg1 = this.savedPosition + 1 ;
				
				long delayTime = 1500 ;
				if (this.lastMessageTime > 0) {
					
					long currentTime = System.currentTimeMillis();
					// Waits out the rest of the interval: a tick sent 1000 ms ago gives 500 ms,
					// while one sent 1400 ms ago gives 100 ms, which is raised to 360 below.
					delayTime = 1500 - (currentTime - this.lastMessageTime) ;
					
				}		
				if (delayTime < 360) {
					delayTime = 360 ;
				}				
				
				handler.removeMessages(10001);
				this.handler.sendMessageDelayed(msg, delayTime);
				this.savedPosition = -1 ;
				
				if (this.layoutManager != null) {
					this.layoutManager.setScrollSpeed(0.8f);
				}
			}
		}		
	}












	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			break;

		default:
			break;
		}
		
		return super.dispatchTouchEvent(ev);
	}






	@Override
	public boolean onInterceptTouchEvent(MotionEvent e) {
		// Returning false here and in onTouchEvent means the list neither steals nor consumes
		// touches, so the user cannot drag it and events go on to the views beneath.
		return false;
	}






	@Override
	public boolean onTouchEvent(MotionEvent e) {
		return false;
	}









	private class BarrageOnScrollListener extends OnScrollListener {

		@Override
		public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
			
			// Fades run only when a scroll settles, so each handler tick yields one fade step.
			if (newState == RecyclerView.SCROLL_STATE_IDLE) {
				if (position >= 0) {
				
				// While items remain past the current position, rows step down one alpha level;
				// once position is dataSize - 1 or more, the final fade runs instead.
				if (position < (dataSize - 1) ) {
					
					if (BarrageRecyclerView.this.layoutManager != null) {
						BarrageRecyclerView.this.layoutManager.findLastVisibleItemPosition();
						BarrageRecyclerView.this.layoutManager.findFirstVisibleItemPosition();
					}
					
					View firstChild = recyclerView.getChildAt(0) ;
					if (firstChild != null) {
						firstChild.startAnimation(BarrageRecyclerView.this.firstItemAnimation);
					}						
					
					View secondChild = recyclerView.getChildAt(1) ;
					if (secondChild != null) {
						secondChild.requestLayout(); 
						secondChild.startAnimation(BarrageRecyclerView.this.fadeStepAnimation);
					}
					
					View thirdChild = recyclerView.getChildAt(2) ;
					if (thirdChild != null) {
						thirdChild.requestLayout();
						thirdChild.startAnimation(BarrageRecyclerView.this.fadeInAnimation);			
					}		
						
				} else {
					
					BarrageRecyclerView.this.animateChildren();
				}}
			}
			
			super.onScrollStateChanged(recyclerView, newState);
		}

		
		@Override
		public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
			super.onScrolled(recyclerView, dx, dy);
			
		}
	}
	
	
	
	
	private class BarrageHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			if (msg.what == 10001) {
				// Position is stored before the range check, so an out-of-range tick still leaves
				// it past the end, which the scroll listener then treats as the end.
				BarrageRecyclerView.this.position = msg.arg1 ;
				
				// Exactly three items never scroll: the first tick goes straight to the final fade
				// and schedules nothing more.
				if (dataSize == 3) {
					BarrageRecyclerView.this.animateChildren();
				} else {				
					// The chain ends once position reaches dataSize; with 10 items, ticks run for
					// 3 through 9 and the tick for 10 only logs.
					if ( (position >= 0) && (position < dataSize)) {
					
					// The first tick after attach switches from the near-instant reset speed to
					// 0.8 ms per pixel.
					if (position == 3) {
						if (BarrageRecyclerView.this.layoutManager != null) {
							BarrageRecyclerView.this.layoutManager.setScrollSpeed(0.8f);
						}
					}
					
					BarrageRecyclerView.this.smoothScrollToPosition(position);
					
					if (BarrageRecyclerView.this.handler != null) {
						Message nextMsg = Message.obtain();
						nextMsg.what = 10001 ;
						nextMsg.arg1 = position + 1 ;
						
						BarrageRecyclerView.this.handler.removeMessages(10001);
						BarrageRecyclerView.this.handler.sendMessageDelayed(nextMsg, 1500);
						
						BarrageRecyclerView.this.lastMessageTime = System.currentTimeMillis() ;
					}										
					
				} else {
					
				BarrageRecyclerView.this.log.i("*****position: " + position);				
				}}
			}
		}
	}
}
