/*
 * Lets the user move news channels between a selected grid and an unselected grid by tapping, and
 * saves the selected order when the screen closes. initData loads both lists asynchronously
 * through InterestTools, drops null entries and entries with either of two fixed scenario codes,
 * and records the ids of the selected list in oldInterestIds. A tap adds the channel to the other
 * adapter at once, marks its old position for removal and starts delAnimation. The shared
 * DelItemAnimationListener performs the removal when the animation ends, and clears isMove, which
 * blocks taps until then. The back key, the back button and swipe-back all go through
 * finishActivity, which saves, uploads and broadcasts only when the sequence of ids differs from
 * that record.
 */
package com.module.news.channel;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.Layout;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alnedex.analysis.AnalysisProxy;
import com.alnedex.core.event.EventEye;
import com.alnedex.core.utils.ToastUtils;
import com.module.base.application.BaseActivity;
import com.module.base.channel.adapter.DragAdapter;
import com.module.base.channel.adapter.OtherAdapter;
import com.module.base.channel.interest.InterestTools;
import com.module.base.channel.interest.UserInterest;
import com.module.base.channel.widget.ChannelDragGridView;
import com.module.base.widget.INetLinearLayout;
import com.module.base.widget.NonScrollableGridView;
import com.module.base.widget.swipeback.SlidingLayout;
import com.module.news.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * @description 频道edit页，该类负责
 * @ 用户标签(mUserList)和
 * @ 推荐标签(mOtherList)的拖拽移动。
 * 
 */
public class ChannelActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, SlidingLayout.OnFinishListener {
	private INetLinearLayout channel_net_layoutContainer;

	/** 用户已添加标签GridView */
	private ChannelDragGridView mUserGridView;
	/** 用户未添加标签GridView */
	private NonScrollableGridView mOtherGridView;

	/** 用户已添加标签适配器 */
	private DragAdapter mUserAdapter;
	/** 用户未添加标签适配器 */
	private OtherAdapter mOtherAdapter;

	/**
	 * One instance is reused for every animation; MoveAnim points it at the grid the tapped item
	 * is leaving, which decides which adapter it removes from.
	 */
	private DelItemAnimationListener delItemAnimationListener;

	/** 添加删除标签动画 */
	private Animation delAnimation;

	private Context mContext;

	/** 是否在移动 */
	boolean isMove = false;

	/**
	 * Bundle key under which the broadcast carries the scenario of the last added channel.
	 */
	public static final String SELECTED_LAST_CHANNEL = "selected_channel";

	/**
	 * Ids of the selected channels in their loaded order. It stays empty until the user-channel
	 * load returns a non-empty list.
	 */
	private int[] oldInterestIds = new int[0];

	private List<UserInterest> mUserList;
	private List<UserInterest> mOtherList;

	/**
	 * Most recent channel moved into the selected grid; only its name is used later, by
	 * getLastAddedScenario.
	 */
	private UserInterest mLastAddInterest = null;

	private TextView mDragText = null;

	/**
	 * Set once, after the first layout, if the hint's first line was ellipsized; while true, the
	 * hint is never shown.
	 */
	private boolean dragTextOut = false;

	/**
	 * Upper bound on selected channels; the lower bound of 3 is enforced in onItemClick.
	 */
	private final static int MAX_CHANNEL_NUM = 18;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.news_channel_edit);
		initView();
		initData();
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		channel_net_layoutContainer = (INetLinearLayout) this
				.findViewById(R.id.channel_net_layoutContainer);

		// Paired with unRegisterNetBroadCast in onDestroy.
		channel_net_layoutContainer.registerNetBroadCast();
		mUserList = new ArrayList<UserInterest>();
		mOtherList = new ArrayList<UserInterest>();

		mDragText = (TextView) findViewById(R.id.channel_drag_tv);
		// One-shot check of whether the drag hint fits on its line, run after its first layout,
		// when its text layout exists.
		mDragText
				.getViewTreeObserver()
				.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {
						// removeGlobalOnLayoutListener is the name before API 16. Removing the
						// listener first makes the check run only once.
						if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
							mDragText.getViewTreeObserver()
									.removeGlobalOnLayoutListener(this);
						} else {
							mDragText.getViewTreeObserver()
									.removeOnGlobalLayoutListener(this);
						}

						Layout layout = mDragText.getLayout();
						if (layout != null && layout.getEllipsisCount(0) > 0) {
							dragTextOut = true;
						}
						// Always hidden after the check; it is shown later, on a long press or
						// when a channel is added.
						mDragText.setVisibility(View.GONE);
					}
				});
		mUserGridView = (ChannelDragGridView) findViewById(R.id.userGridView);
		mUserGridView.setOnItemClickListener(this);
		mUserAdapter = new DragAdapter(mContext, mUserList,
				new DragAdapter.OnItemLongClickCallBack() {
					@Override
					public void onItemLongClick() {
						// The callback can arrive while the activity is closing; touching views
						// then is skipped.
						if (isFinishing()) {
							return;
						}
						if (!dragTextOut) {
							mDragText.setVisibility(View.VISIBLE);
						}
						mUserAdapter.notifyDataSetChanged();
					}
				});
		mUserGridView.setAdapter(mUserAdapter);

		mOtherGridView = (NonScrollableGridView) findViewById(R.id.otherGridView);
		mOtherGridView.setOnItemClickListener(this);
		mOtherAdapter = new OtherAdapter(mContext, mOtherList);
		mOtherGridView.setAdapter(mOtherAdapter);

		findViewById(R.id.channel_edit_bar_back).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finishActivity();
					}
				});

		delAnimation = AnimationUtils.loadAnimation(this,
				R.anim.channel_animation_del);
		delItemAnimationListener = new DelItemAnimationListener();
		delAnimation.setAnimationListener(delItemAnimationListener);

		SlidingLayout slidingLayout = new SlidingLayout(this);
		slidingLayout.setOnFinishListener(this);
		slidingLayout.getSlidingView().setEnable(true);
	}

	/**
	 * 侧滑事件
	 */
	@Override
	public void onFinish() {
		finishActivity();
	}

	/**
	 * 加载用户添加(已选中)的频道
	 */
	private void initData() {
		InterestTools.loadUserChannels(mContext,
				new InterestTools.IGetChannelListenerAdapter() {
					@Override
					public void onUserChannels(ArrayList<UserInterest> channels) {
						// A null or empty result leaves mUserList and oldInterestIds untouched.
						if (null != channels && channels.size() > 0) {
							Iterator<UserInterest> iter = channels.iterator();
							UserInterest interest = null;
							// Iterator.remove lets entries be dropped during the loop without a
							// ConcurrentModificationException.
							while (iter.hasNext()) {
								interest = iter.next();
								if (null == interest
										|| "0x010100"
												.equals(interest.scenario) || "0x010180"
												.equals(interest.scenario)) {
									iter.remove();
								}
							}

							mUserList.clear();
							mUserList.addAll(channels);
							mUserAdapter.notifyDataSetChanged();
							// Recorded after filtering, so the snapshot matches exactly what
							// mUserList holds.
							oldInterestIds = new int[channels.size()];
							for (int i = 0; i < oldInterestIds.length; i++) {
								oldInterestIds[i] = channels.get(i).id;
							}
							// 自动滑动到标签栏顶部
							final ScrollView sv = (ScrollView) findViewById(R.id.channel_selected);
							sv.smoothScrollTo(0, 20);
						}
					}
				});

		// 加载待添加(未选中)的频道
		InterestTools.loadNewChannels(mContext,
				new InterestTools.IGetChannelListenerAdapter() {
					@Override
					public void onNewChannels(ArrayList<UserInterest> channels) {
						// Same filter as the selected list. No snapshot is kept, because only the
						// selected list is compared on exit.
						if (null != channels && channels.size() > 0) {
							Iterator<UserInterest> iter = channels.iterator();
							UserInterest interest = null;
							while (iter.hasNext()) {
								interest = iter.next();
								if (null == interest
										|| "0x010100"
												.equals(interest.scenario) || "0x010180"
												.equals(interest.scenario)) {
									iter.remove();
								}
							}

							mOtherList.clear();
							mOtherList.addAll(channels);
							mOtherAdapter.notifyDataSetChanged();
						}
					}
				});
	}

	/**
	 * GridView的onItemClick事件
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, final View view,
			final int position, long id) {
		// 正在滑动，不允许点击
		if (isMove) {
			return;
		}
		// Both grids share this listener; the grid's view id tells which way the channel moves.
		int parentId = parent.getId();
		if (parentId == R.id.userGridView) {
			if (mUserList == null) {
				return;
			}
			// Keeps at least 3 selected: with 4 a tap is allowed and leaves 3, with 3 it only
			// shows a toast.
			if (mUserList.size() <= 3) {
				ToastUtils.showShort(mContext,
						mContext.getResources().getString(
								R.string.channel_at_least_3));
				return;
			}
			if (view != null) {
				UserInterest channel = mUserList.get(position);
				// A positive flag counts toward the red-point total; zeroing it before
				// decrementing makes sure the count drops only once per channel.
				if (channel != null && channel.flag > 0) {
					channel.flag = 0;
					InterestTools.decrementRedPointCount(mContext);
				}

				// The channel appears in the other grid immediately, while setRemove only marks
				// it; the actual removal happens in onAnimationEnd.
				mOtherAdapter.addItem(channel);
				mUserAdapter.setRemove(position);

				MoveAnim(view, mUserGridView);
			}
		} else if (parentId == R.id.otherGridView) {
			// 达到频道上限
			if (mUserList != null && mUserList.size() >= MAX_CHANNEL_NUM) {
				ToastUtils.showShort(mContext,
						mContext.getResources().getString(
								R.string.channel_limit_num));
				return;
			}

			if (!dragTextOut) {
				mDragText.setVisibility(View.VISIBLE);
			}
			mUserAdapter.notifyDataSetChanged();

			if (view != null) {
				// The item is read from the tapped grid's adapter.
				UserInterest chanel = ((OtherAdapter) parent.getAdapter())
						.getItem(position);
				if (null != chanel) {
					AnalysisProxy.onEvent(mContext, "add_channel", chanel.name);
				}

				if (chanel != null && chanel.flag > 0) {
					chanel.flag = 0;
					InterestTools.decrementRedPointCount(mContext);
				}

				mUserAdapter.addItem(chanel);
				// If this channel is later moved back out, getLastAddedScenario finds no match for
				// it and returns null.
				mLastAddInterest = chanel;
				// 点击频道移除
				mOtherAdapter.setRemove(position);

				MoveAnim(view, mOtherGridView);
			}
		}
	}

	/**
	 * 动画效果(点击添加或删除标签时)
	 */
	private void MoveAnim(View moveView, GridView moveGridView) {
		// isMove is set before the animation starts, so taps are blocked for its whole run.
		isMove = true;
		delItemAnimationListener.setGridView(moveGridView);
		delAnimation.setAnimationListener(delItemAnimationListener);
		moveView.startAnimation(delAnimation);
	}

	/**
	 * @ 使用back键退出时，退出同时保存用户频道 退出该频道编辑页一定要保存一次所有数据的顺序！ 点击back键 ---> 退出。
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consumes the back key-down so closing goes through finishActivity and its save step
		// instead of the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			finishActivity();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * @description 删除/添加频道的动画
	 */
	private class DelItemAnimationListener implements Animation.AnimationListener {
		private GridView gridView;

		void setGridView(GridView gridView) {
			this.gridView = gridView;
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			// Only the selected grid is a ChannelDragGridView; any other grid is treated as the
			// unselected one.
			if (gridView instanceof ChannelDragGridView) {
				mUserAdapter.remove();
			} else {
				mOtherAdapter.remove();
			}
			isMove = false;
			// Evaluated after the removal, so moving the last unselected channel hides the "+" row
			// at once.
			View addMore = findViewById(R.id.channel_addMore);
			// “+”号添加消失
			addMore.setVisibility(mOtherAdapter.getCount() > 0 ? View.VISIBLE
					: View.GONE);
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationStart(Animation animation) {
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (channel_net_layoutContainer != null) {
			channel_net_layoutContainer.unRegisterNetBroadCast();
		}
	}

	private void finishActivity() {
		// Saving and notifying run before finish so observers get the new list as the screen
		// closes.
		notifyChannelDataChanged();
		finish();
	}

	/**
	 * 频道数量或顺序变化时保存并通知观察者
	 */
	private void notifyChannelDataChanged() {
		// Changed if the lengths differ or any position holds a different id. Example: snapshot
		// [5,7,9] and list [5,9,7] differ at i=1, so it is changed; the same ids in the same order
		// save nothing.
		boolean changed = false;
		changed = oldInterestIds.length != mUserList.size();
		if (!changed) {
			for (int i = 0; i < oldInterestIds.length; i++) {
				if (oldInterestIds[i] != mUserList.get(i).id) {
					changed = true;
					break;
				}
			}
		}

		if (changed) {
			InterestTools.saveUserChannels(mContext, mUserList);
			InterestTools.uploadUserChannels(mContext, mUserList);
			Bundle bundle = new Bundle();
			bundle.putString("data", "ACTION_INTEREST_ADD_OR_REMOVE");
			bundle.putString(SELECTED_LAST_CHANNEL, getLastAddedScenario());
			EventEye.notifyObservers("ACTION_INTEREST_ADD_OR_REMOVE",  null, bundle, true);
		}
	}

	/**
	 * Matches by name rather than by object, and returns the scenario of the first selected
	 * channel with a non-empty name equal to the last added one. It returns null if nothing was
	 * added or no such channel remains.
	 */
	public String getLastAddedScenario() {
		if (null != mLastAddInterest) {
			for (int i = 0; i < mUserList.size(); i++) {
				UserInterest interest = mUserList.get(i);
				if (interest != null && !TextUtils.isEmpty(interest.name)
						&& interest.name.equals(mLastAddInterest.name)) {
					return interest.scenario;
				}
			}
		}

		return null;
	}

}
