/*
 * Full-screen popup that lists hot circle tags in a four-column grid and reports the tag the user
 * taps. bindData builds the grid over the given tags. Tapping a tag dismisses the popup and then
 * calls IHotCircleTagClickListener, while tapping the backdrop or the close button only dismisses.
 * showAsDropDown plays an enter animation and, on Android 7.0 and later, sizes the popup to the
 * space below the anchor. dismiss plays an exit animation and closes the window only when that
 * animation ends.
 */
package com.module.circle.home.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.module.base.config.ConfigCircle;
import com.module.base.widget.recyclerview.BaseRecyclerAdapter;
import com.module.base.widget.recyclerview.BaseRecyclerViewHolder;
import com.module.base.widget.recyclerview.DividerGridHeaderFooterItemDecoration;
import com.module.circle.R;

import java.util.ArrayList;

public class HotCircleDialog extends PopupWindow implements View.OnClickListener{
	private Context mContext;
	private RecyclerView mIRecyclerView;
	private IAdapter mIAdapter;
	private ArrayList<ConfigCircle.Tag> bindDataList;
	private RelativeLayout rootView;
	/**
	 * True while the exit animation runs, so repeated dismiss calls return early; it is reset on
	 * show and when the animation ends.
	 */
	private boolean isDismiss = false;
	private Animation animationEnter;
	private Animation animationExit;

	public HotCircleDialog(Context context) {
		super(context);
		this.mContext = context;
		this.rootView = (RelativeLayout) LayoutInflater.from(mContext).inflate(R.layout.circle_hot_circle, null);
		setContentView(rootView);

		mIRecyclerView = rootView.findViewById(R.id.listView);
		// The root fills the window, so a tap on empty space outside the grid items reaches this
		// listener and dismisses the popup.
		rootView.setOnClickListener(this);
		rootView.findViewById(R.id.circle_hot_circle_close).setOnClickListener(this);

		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		setAnimationStyle(R.style.WindowStyle);
		setFocusable(true);
		setOutsideTouchable(true);
		// Semi-transparent black backdrop, alpha 123 of 255.
		setBackgroundDrawable(new ColorDrawable(Color.argb(123, 0, 0, 0)));
		update();
		animationEnter = AnimationUtils.loadAnimation(mContext, R.anim.popwindow_up_enter);
		animationExit = AnimationUtils.loadAnimation(mContext, R.anim.popwindow_up_exit);
	}


	/**
	 * Each call adds one more item decoration to the same RecyclerView and replaces the adapter;
	 * with the item animator removed, changes show without animation.
	 */
	public void bindData(ArrayList<ConfigCircle.Tag> bindDataList, IHotCircleTagClickListener tagClickListener) {
		mIRecyclerView.setItemAnimator(null);
		GridLayoutManager layoutManager = new GridLayoutManager(mContext, 4);
		DividerGridHeaderFooterItemDecoration decoration = new DividerGridHeaderFooterItemDecoration(ContextCompat
				.getDrawable(mContext, R.drawable.circle_hot_circle_dialog_gride_itemdecoration), false, true);
		mIAdapter = new IAdapter(mContext, bindDataList, tagClickListener);
		mIRecyclerView.setLayoutManager(layoutManager);
		mIRecyclerView.addItemDecoration(decoration);
		mIRecyclerView.setAdapter(mIAdapter);
	}

	public class IAdapter extends BaseRecyclerAdapter {
		private IHotCircleTagClickListener tagClickListener;
		private ArrayList<ConfigCircle.Tag> tags;
		private Context context;

		public IAdapter(Context context, ArrayList<ConfigCircle.Tag> tags, IHotCircleTagClickListener tagClickListener) {
			this.context = context;
			this.tags = tags;
			this.tagClickListener = tagClickListener;
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			BaseRecyclerViewHolder mHolder = (BaseRecyclerViewHolder)holder;
			TextView textView = (TextView) mHolder.itemView;
			textView.setText(tags.get(position).tag);
			// The Tag object itself is stored on the view so that the shared click listener can
			// read it back.
			holder.itemView.setTag(tags.get(position));
			mHolder.itemView.setOnClickListener(itemClickListener);
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return BaseRecyclerViewHolder.create(context, parent, R.layout.circle_hot_circles_grid_item);
		}

		@Override
		public int getItemCount() {
			return tags.size();
		}


		private View.OnClickListener itemClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (tagClickListener != null) {
					// Taps are ignored when no listener was given or the view carries no Tag;
					// otherwise the popup starts dismissing before the listener runs.
					if (v.getTag() instanceof ConfigCircle.Tag) {
						HotCircleDialog.this.dismiss();
						tagClickListener.onTagClick((ConfigCircle.Tag) v.getTag());
					}
				}
			}
		};
	}

	public interface IHotCircleTagClickListener {
		public void onTagClick(ConfigCircle.Tag tag);
	}

	@Override
	public void showAsDropDown(View anchor, int xoff, int yoff) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {// 7.0以上
			try {
				Rect rect = new Rect();
				anchor.getGlobalVisibleRect(rect);
				// Height becomes the screen height minus the anchor's top on screen, so
				// heightPixels 2000 and rect.top 300 give 1700. On an exception the stack trace is
				// printed and the popup keeps its earlier height.
				int h = anchor.getResources().getDisplayMetrics().heightPixels - rect.top;
				setHeight(h);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		super.showAsDropDown(anchor, xoff, yoff);
		isDismiss = false;
		rootView.startAnimation(animationEnter);
	}

	@Override
	public void dismiss() {
		if (isDismiss) {
			return;
		}
		isDismiss = true;
		rootView.startAnimation(animationExit);
		// Set on each dismiss, replacing the earlier listener on the shared animationExit.
		animationExit.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				isDismiss = false;
				// On Jelly Bean and older, the real dismiss is posted through a new Handler on the
				// current thread's looper instead of running inside the animation callback.
				if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN) {
					new Handler().post(new Runnable() {
						@Override
						public void run() {
							HotCircleDialog.super.dismiss();
						}
					});
				} else {
					HotCircleDialog.super.dismiss();
				}
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});
	}

	@Override
	public void onClick(View v) {
		dismiss();
	}
}
