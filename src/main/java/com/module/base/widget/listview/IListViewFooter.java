/*
 * A footer view for a pull-to-load list that inflates its own layout and switches between hint
 * text, a progress bar and a "no more" message. A dispatcher and trigger distance arrive through
 * onFooterInit, which must run before any reset or release because finishing the reset posts a
 * message through that dispatcher. Pull updates add to the bottom margin and compare it with the
 * trigger distance to choose the ready or normal hint. A reset either jumps straight to normal or
 * runs NormalStopRunnable on the view's queue to ease the margin back to zero.
 */
package com.module.base.widget.listview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.module.base.R;

public class IListViewFooter extends LinearLayout implements IPullCallBacks.IFooterCallBack {
	public static final int CMD_BOTTOM_SET_TEXT = 3001;
	public static final int CMD_BOTTOM_SHOW_LINE = 3002;
	public static final int CMD_BOTTOM_SET_TEXT_COLOR = 3003;
	public static final int STATE_NORMAL = 11;
	public static final int STATE_READY = 12;
	public NormalStopRunnable mNormalStopRunnable = new NormalStopRunnable();

	private IPullCallBacks.IMessagerDispatcher messagDispatcher;
	private String footerText;
    private int triggerDis;
	private Context mContext;
	private LinearLayout footer;
	private View footer_content, footer_progressbar, line;
	private TextView footer_hint_textview;

	public IListViewFooter(Context context) {
		this(context, null);
	}

	public IListViewFooter(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public IListViewFooter(Context context, AttributeSet attrs, int b) {
		super(context, attrs, b);
		initView(context);
	}

	/**
	 * @explain 初始化底部控件样式等
	 */
	private void initView(Context context) {
		mContext = context;
		// Inflated without a parent, so the width and height are set after addView below.
		footer = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.lib_listview_footer, null);
		this.addView(footer);
		footer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		footer_content = footer.findViewById(R.id.footer_content);
		footer_progressbar = footer.findViewById(R.id.footer_progressbar);
		footer_hint_textview = (TextView) footer.findViewById(R.id.footer_hint_textview);
		line = footer.findViewById(R.id.line);
		// Cached text that normal() restores; setText and onStateChanged overwrite it, so normal()
		// shows whichever hint was set last.
		footerText = getContext().getResources().getString(R.string.xlistview_footer_hint_normal);
	}

	/**
	 * @explain 获取底部边距
	 */
	private int getBottomMargin() {
		LayoutParams lp = (LayoutParams) footer_content.getLayoutParams();
		return lp.bottomMargin;
	}

	/**
	 * @explain 正常状态
	 */
	public void normal() {
		footer_hint_textview.setText(footerText);
		footer_hint_textview.setVisibility(VISIBLE);
		footer_progressbar.setVisibility(GONE);
	}

	/**
	 * @explain 加载中
	 */
	public void loading() {
		footer_hint_textview.setVisibility(GONE);
		footer_progressbar.setVisibility(VISIBLE);
	}

	/**
	 * @explain 没有更多
	 */
	public void noMore() {
		footer_hint_textview.setText(getContext().getResources().getText(R.string.lib_xlistview_footer_hint_no_more));
		footer_hint_textview.setVisibility(VISIBLE);
		footer_progressbar.setVisibility(GONE);
	}

	/**
	 * @explain 显示底部视图
	 */
	public void show() {
		footer.setVisibility(VISIBLE);
	}

	/**
	 * @explain 隐藏底部视图
	 */
	public void hide() {
		// INVISIBLE keeps the footer's space in the layout, unlike GONE.
		footer.setVisibility(INVISIBLE);
	}

	/**
	 * @explain 设置文字
	 */
	public void setText(String showText) {
		footerText = showText;
		footer_hint_textview.setText(footerText);
	}

	/**
	 * @explain 设置右边的图标
	 */
	public void setDrawableRight(Drawable drawable) {
		footer_hint_textview.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
	}

	/**
	 * @explain 改变状态
	 */
	private void onStateChanged(int state) {
		switch (state) {
			case STATE_READY:
				normal();
				// Going through setText also stores this hint in footerText, so a later normal()
				// keeps showing it.
				setText(getContext().getResources().getString(R.string.xlistview_footer_hint_ready));
				break;
			default:
				normal();
				setText(getContext().getResources().getString(R.string.xlistview_footer_hint_normal));
				break;
		}
	}

	/**
	 * @explain 处理信息
	 */
	@Override
	public Object onHandMessage(int cmd, Object... params) {
		// Params are cast without checks, so a wrong type throws ClassCastException. SET_TEXT
		// takes a String and an optional Drawable, SHOW_LINE takes a View visibility Integer, and
		// SET_TEXT_COLOR takes a color resource id. Unknown commands are ignored.
		switch (cmd) {
			case CMD_BOTTOM_SET_TEXT://设置底部条文本
				setText((String) params[0]);
				if (params.length > 1) setDrawableRight((Drawable) params[1]);
				break;
			case CMD_BOTTOM_SHOW_LINE://显示分割线
				line.setVisibility((Integer) params[0]);
				break;
			case CMD_BOTTOM_SET_TEXT_COLOR://设置文字颜色
				footer_hint_textview.setTextColor(ContextCompat.getColor(getContext(), (Integer) params[0]));
				break;
		}
		return null;
	}

	/**
	 * @explain 控制位置
	 */
	private void on_bottom_reset(boolean instant) {
		// When instant is true, the margin is eased back over time; when it is false, the
		// animation is finished at once.
		if (instant) {
			mNormalStopRunnable.start(2);
		} else {
			mNormalStopRunnable.finish();
			normal();
		}
	}
	
	private class NormalStopRunnable implements Runnable {
		private int target, state, minMargin, startMargin, endMargin;
		private long startTime;
		private boolean running;
		
		private NormalStopRunnable() {
			minMargin = 0;
			running = false;
			state = 3;
		}

		public void start(int target) {
			// A repeated start toward the same target is ignored while it is running, so that
			// repeated reset calls do not restart the easing.
			if (this.target == target && running) return;

			this.target = target;
			startMargin = getBottomMargin();
			endMargin = 0;
			// setState only acts when the state changes, so forcing state 3 first makes the
			// following setState(1) always record a new start time and repost.
			setState(3);
			setState(1);
		}

		public void finish() {
			setBottomMargin(endMargin);
			setState(3);
			messagDispatcher.sendMessage(4, 2);
		}

		@Override
		public void run() {
			if (state == 1) {
				long now = AnimationUtils.currentAnimationTimeMillis();
				long duration = now - startTime;
				float dt = 240L;
				// Ease-out over 240 ms. For example, at 120 ms pst is 1 - 0.5 = 0.5, then 1 - 0.25
				// = 0.75; with startMargin 100 the margin becomes 100 + (int)(0.75 * -100) = 25.
				float pst = 1f - (duration / dt);
				if (duration <= dt) {
					pst = 1f - pst * pst;
					int margin = startMargin + (int) (pst * (endMargin - startMargin));
					setBottomMargin(margin);
					// Reposting with zero delay runs one step per message-queue pass until 240 ms
					// have elapsed.
					postDelayed(this, 0L);
				} else {
					finish();
				}
			} else {
				finish();
			}
		}

		void setState(int state) {
			if (this.state != state) {
				this.state = state;
				if (state == 1) {
					running = true;
					startTime = AnimationUtils.currentAnimationTimeMillis();
					// Removing the callback before posting keeps only one pending step of this
					// runnable in the queue.
					removeCallbacks(this);
					postDelayed(this, 0L);
				} else if (state == 3) {
					running = false;
					startTime = 0L;
					removeCallbacks(this);
				}
			}
		}
	}


	private void setBottomMargin(int bottomMargin) {
	}

	//----------------------------------------- IFooterCallBack接口 -------------------------------------------------------------
	/**
	 * @explain onList被创建时需要全部注入的对象
	 */
	@Override
	public void onFooterInit(IPullCallBacks.IMessagerDispatcher messagDispatcher, Object... params) {
		this.messagDispatcher = messagDispatcher;
        // params[0] must be an Integer trigger distance, or the unboxing cast throws.
        triggerDis = (int) params[0];
	}

	/**
	 * @explain 更新底部高度
	 */
	@Override
	public void onFooterUpdateHeight(int deltaY) {
		int height = getBottomMargin() + deltaY;
		
		setBottomMargin(height);
		// For example, with triggerDis 80, a margin of 60 and deltaY 30 give 90, which selects the
		// ready hint.
		onStateChanged(height >= triggerDis ? STATE_READY : STATE_NORMAL);
	}

    /**
     * @explain 是否达到触发距离
     */
    @Override
    public boolean onFooterCanPullDown() {
        // The pull counts as far enough once the margin reaches or passes the trigger distance.
        return getBottomMargin() >= triggerDis;
    }

    /**
	 * @explain 显示底部状态
	 */
	@Override
	public void onFooterStart() {
		show();
		loading();
	}

	/**
	 * @explain 重置底部状态
	 */
	@Override
	public void onFooterReset(boolean instant) {
		on_bottom_reset(instant);
	}

	/**
	 * @explain 停止所有状态
	 */
	@Override
	public long onFooterStop() {
		// Returned as the delay callers wait before acting; it is always 0 because stopping
		// finishes the reset at once.
		long actionDelay = 0;//若控件存在动画时间
		on_bottom_reset(false);
		return actionDelay;
	}

	/**
	 * @explain 显示底部
	 */
	@Override
	public void onFooterShow() {
		show();
	}

	/**
	 * @explain 隐藏底部
	 */
	@Override
	public void onFooterHidden() {
		hide();
	}

	/**
	 * @explain 获取底部边距
	 */
	@Override
	public int onFooterGetMargin() {
		return getBottomMargin();
	}

	/**
	 * @explain 释放内部实例
	 */
	@Override
	public void onFooterRelease() {
		// Finishing jumps to the end margin and stops the runnable; removing the callback
		// afterwards drops any step still queued.
		mNormalStopRunnable.finish();
		removeCallbacks(mNormalStopRunnable);
	}
}
