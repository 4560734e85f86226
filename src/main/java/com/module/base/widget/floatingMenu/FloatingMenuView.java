/*
 * A full-screen overlay hosted in its own PopupWindow that shows a column of round buttons stacked
 * upward from an anchor view. showMenuAbove opens the popup, fades in a black background and adds
 * the buttons one by one on a staggered Handler schedule; hideMenu plays the hide animations from
 * the top button down. mCurrentAnim acts as a busy flag: while the background animation runs, show
 * and hide calls are ignored, and onAnimationEnd clears it and, after a hide, dismisses the popup.
 * The listener gets 0 on show, 4 on hide and the tapped button's index on a click.
 */
package com.module.base.widget.floatingMenu;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.alnedex.core.log.CommonLog;
import com.alnedex.core.log.LogFactory;
import com.alnedex.core.utils.DensityUtils;
import com.alnedex.core.utils.ScreenUtils;
import com.module.base.R;
import com.module.base.user.info.ui.view.TranslucentButton;

import java.util.ArrayList;

public class FloatingMenuView extends RelativeLayout implements
		View.OnClickListener, Animation.AnimationListener {

	private static final CommonLog log = LogFactory.createLog();
	
	private FloatingMenuListener mFloatingListener;

	/**
	 * Buttons get ids from this base so onClick can turn an id back into an index, e.g. id 102
	 * gives index 2.
	 */
	private int mItemTypeBeginId = 100;

	private int mItemWH;

	private int mItemDistance;

	private int mItemAnimDelay = 60;

	private int mItemAnimDuration = 150;

	private Handler mHandler;

	private ArrayList<View> mMenuItemArr;

	private PopupWindow mPopWindow;

	private Activity mContext;

	private View mBgView;

	private Animation mMenuShowAnim;

	private Animation mMenuHideAnim;

	/**
	 * Non-null while a background animation is running; onAnimationEnd resets it to null.
	 */
	private Animation mCurrentAnim;

	public FloatingMenuView(Context context) {
		super(context);
		// The context must be an Activity or this cast throws.
		mContext = (Activity) context;
		initData();
		initView();
	}

	/**
	 * 把悬浮按钮从这个View的above显示出来的
	 * @param view 悬浮按钮所在的锚点View
	 * @param iconsArr 各个按钮的背景资源
	 */
	public void showMenuAbove(View view, int[] iconsArr) {
		if (isAnimating()) {
			log.i("is animating");
			return;
		}
		mCurrentAnim = mMenuShowAnim;
		// The background animation spans the whole stagger, e.g. 4 icons give 4*60+150 = 390 ms,
		// so it ends as the last button finishes. The hide length is set here too, since hideMenu
		// does not recompute it.
		mMenuShowAnim.setDuration(iconsArr.length * mItemAnimDelay
				+ mItemAnimDuration);
		mMenuHideAnim.setDuration(iconsArr.length * mItemAnimDelay
				+ mItemAnimDuration);
		// Undoes the zero alpha that onAnimationEnd set after the last hide.
		setAlpha(1f);
		mPopWindow.showAtLocation(view, Gravity.NO_GRAVITY, 0, 0);
		mBgView.startAnimation(mMenuShowAnim);

		showMenuItem(iconsArr, view);

		if (mFloatingListener != null) {
			mFloatingListener.onMenuStateChanged(0);
		}
		log.i("show floating menu view");
	}

	private void showMenuItem(int[] iconsArr, View pinView) {
		
		prepareMenuItem(iconsArr.length);

		int[] anchorPoint = new int[2];
		pinView.getLocationInWindow(anchorPoint);
		// The anchor's layout-param width is used to center each button on the anchor, e.g. width
		// 60 and button 50 give a 5 px left offset.
		int pinHeight = pinView.getLayoutParams().width; // 取布局参数中的宽度
		int spaceH = (pinHeight - mItemWH) / 2;
		int w = spaceH + anchorPoint[0];
		// Buttons are aligned to the parent bottom, so this bottom margin puts the first button
		// one gap above the anchor's top edge; e.g. screen height 1920, anchor top 1700, gap 24
		// gives 244.
		int h = mItemDistance + (ScreenUtils.getScreenHeight(mContext) - anchorPoint[1]);
		for (int i = 0, l = mMenuItemArr.size(); i < l; i++) {
			final View item = mMenuItemArr.get(i);
			// Removing first lets a reused button be added again without already having a parent.
			removeView(item); // 先移除
			item.setId(mItemTypeBeginId + i);
			LayoutParams itemLP = (LayoutParams) item.getLayoutParams();
			// Each next button sits one button height plus one gap higher, e.g. with 150 px
			// buttons index 1 gets 244 + 174 = 418.
			itemLP.setMargins(w, 0, 0, h + (mItemWH + mItemDistance) * i);
			item.setBackgroundResource(iconsArr[i]);
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					// 依次延迟加入按钮并播放显示动画
					addView(item);
					Animation animation = AnimationUtils.loadAnimation(mContext,
							R.anim.floating_menu_item_show_anim);
					animation.setDuration(mItemAnimDuration);
					item.startAnimation(animation);
				}
			}, mItemAnimDelay * i);
		}
	}
	
	

	public void hideMenu() {
		if (isAnimating()) {
			log.i("is animating");
			return;
		}
		mCurrentAnim = mMenuHideAnim;
		mBgView.startAnimation(mMenuHideAnim);
		hideMenuItem();
		if (mFloatingListener != null) {
			mFloatingListener.onMenuStateChanged(4);
		}
		log.i("Hide floating menu view");
	}

	private void hideMenuItem() {
		// Runs from the top button down, so the last button hides with no delay and the first one
		// last.
		for (int i = mMenuItemArr.size() - 1; i >= 0; i--) {
			final View item = mMenuItemArr.get(i);
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					Animation animation = AnimationUtils.loadAnimation(mContext,
							R.anim.floating_menu_item_hide_anim);
					animation.setDuration(mItemAnimDuration);
					item.startAnimation(animation);
				}
			}, (mMenuItemArr.size() - i - 1) * mItemAnimDelay);
		}
	}

	private void prepareMenuItem(int itemAmount) {
		int itemArraySize = mMenuItemArr.size();
		if (itemArraySize > itemAmount) {
			for (int i = itemAmount; i < itemArraySize; i++) {
				removeView(mMenuItemArr.get(i));
			}
			// A copy is kept because subList only views the old list.
			mMenuItemArr = new ArrayList<View>(mMenuItemArr.subList(0, itemAmount));
		} else if (itemArraySize < itemAmount) {
			int itemAddAmount = itemAmount - itemArraySize;
			for (int i = 0; i < itemAddAmount; i++) {
				// New buttons are only listed here; showMenuItem adds them to the layout.
				View item = getNewItem();
				mMenuItemArr.add(item);
			}
		}
		log.i("MenuItemArr size = " + mMenuItemArr.size());
	}

	private void initData() {
		mMenuItemArr = new ArrayList<View>();
		mHandler = new Handler();
		mItemWH = DensityUtils.dp2px(mContext, 50f);
		mItemDistance = DensityUtils.dp2px(mContext, 8f);
		setLayoutParams(new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		setFocusable(true);
		setFocusableInTouchMode(true);
		mMenuShowAnim = AnimationUtils.loadAnimation(mContext,
				R.anim.floating_menu_view_show_anim);
		mMenuHideAnim = AnimationUtils.loadAnimation(mContext,
				R.anim.floating_menu_view_hide_anim);
		// Both animations report here so onAnimationEnd can clear the busy flag.
		mMenuShowAnim.setAnimationListener(this);
		mMenuHideAnim.setAnimationListener(this);
	}

	private void initView() {
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		mBgView = new View(mContext);
		mBgView.setLayoutParams(lp);
		mBgView.setBackgroundColor(getResources().getColor(R.color.black));
		// Tapping the background closes the menu.
		mBgView.setOnClickListener(this);
		addView(mBgView);

		mPopWindow = new PopupWindow(mContext);
		// A focusable popup takes key input, which lets onKeyDown receive the back key.
		mPopWindow.setFocusable(true);
		mPopWindow.setOutsideTouchable(true);
		mPopWindow.setWidth(LayoutParams.MATCH_PARENT);
		mPopWindow.setHeight(LayoutParams.MATCH_PARENT);
		mPopWindow.setBackgroundDrawable(null);
		mPopWindow.setContentView(this);
	}

	private boolean isAnimating() {
		return mCurrentAnim != null;
	}

	public FloatingMenuListener getFloatingListener() {
		return mFloatingListener;
	}

	public void setFloatingListener(FloatingMenuListener mFloatingListener) {
		this.mFloatingListener = mFloatingListener;
	}

	private View getNewItem() {
		LayoutParams itemLP = new LayoutParams(mItemWH, mItemWH);
		itemLP.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		itemLP.alignWithParent = true;
		TranslucentButton item = new TranslucentButton(mContext, null);
		item.setPressAlpha(0.9f);
		item.setLayoutParams(itemLP);
		item.setOnClickListener(this);
		return item;
	}

	@Override
	public void onClick(View v) {
		if (v == mBgView) {
			hideMenu();
		} else if (v.getId() >= mItemTypeBeginId
				&& v.getId() < mItemTypeBeginId + mMenuItemArr.size()) {
			int itemIndex = v.getId() - mItemTypeBeginId;
			if (mFloatingListener != null) {
				mFloatingListener.onMenuItemClick(itemIndex);
			}
			hideMenu();
		}
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// Only after a hide does the view go transparent and the popup close; the dismiss is
		// posted so it runs after this callback returns.
		if (mCurrentAnim == mMenuHideAnim) {
			setAlpha(0f);
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					mPopWindow.dismiss();
				}
			});
		}
		mCurrentAnim = null;
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}
	
	@Override
	 public boolean onKeyDown(int keyCode, KeyEvent event) {
	  // Handles only the first back press, not its repeats, and consumes it.
	  if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
	     hideMenu();
	     return true;
	   } else
	     return super.onKeyDown(keyCode, event);
	 }
	
}
