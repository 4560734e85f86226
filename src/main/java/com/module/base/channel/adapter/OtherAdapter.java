/*
 * Backs the grid of interest tags not yet chosen, each drawn with an add icon. Views are recycled
 * through a holder stored as the view's tag, so getView resets every per-item state on each bind.
 * addItem puts a new entry first and animates it, while setRemove followed by remove hides and
 * then deletes an entry. Unlike the drag grid, removed entries are not kept.
 */
package com.module.base.channel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.alnedex.core.imagedownload.GlideImageLoader;
import com.alnedex.core.log.CommonLog;
import com.alnedex.core.log.LogFactory;
import com.module.base.R;
import com.module.base.channel.interest.UserInterest;
import com.module.base.skin.SkinHelper;

import java.util.List;

/**
 *
 * 功能:兴趣栏下方更多兴趣标签的适配器类
 */
public class OtherAdapter extends BaseAdapter {
	private CommonLog log = LogFactory.createLog();
	private Context mContext;// 上下文对象
	/** 待移除项的位置 */
	public int remove_position = -1;
	/**
	 * Set to 0 by addItem and reset to -1 only when the add animation ends, so a rebind of row 0
	 * before then starts the animation again.
	 */
	public int add_position = -1;
	private Animation addAnimation;
	/** 兴趣标签的数据列表 */
	private List<UserInterest> mList;
	/**
	 * Chosen once from the night mode state at construction, so this adapter does not pick up a
	 * later mode change.
	 */
	private int channelNameColor;

	/***
	 *
	 * @param context 上下文
	 * @param list 数据集
     */
	public OtherAdapter(Context context, List<UserInterest> list) {
		super();
		this.mContext = context;
		this.mList = list;
		addAnimation = AnimationUtils.loadAnimation(mContext, R.anim.channel_animation_add);
		addAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				add_position = -1;
			}
		});
		channelNameColor = ContextCompat.getColor(mContext,
				SkinHelper.isNightMode() ? R.color.pop_comment_right_title_alph : R.color.news_detail_assist);

	}

	/***
	 * 添加列表数据
	 * @param list
	 */
	public void addItems(List<UserInterest> list) {
		// Appends after the existing entries and refreshes, and it needs mList to be non-null.
		mList.addAll(list);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return (null == mList) ? 0 : mList.size();
	}

	@Override
	public UserInterest getItem(int position) {
		if (null == mList || mList.size() == 0) {
			return null;
		}

		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * 功能:取得兴趣标签的view
	 *
	 * @return 兴趣标签View
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ChannelHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.channel_item_4, null);
			holder = new ChannelHolder();
			holder.iconImage = (ImageView) convertView.findViewById(R.id.channel_icon_img);
			holder.deleteIcon = (ImageView) convertView.findViewById(R.id.channel_delete_icon);
			// The add icon is set only when the view is first inflated, since no later path
			// changes it.
			holder.deleteIcon.setImageResource(R.drawable.channel_add);
			holder.deleteIcon.setVisibility(View.VISIBLE);
			holder.name = (TextView) convertView.findViewById(R.id.channel_name);
			holder.tagIcon = (ImageView) convertView.findViewById(R.id.channel_tag);
			convertView.setTag(holder);
		} else {
			holder = (ChannelHolder) convertView.getTag();
		}
		UserInterest interest = getItem(position);
		GlideImageLoader.getInstance().loadImageNoLimit(mContext, holder.iconImage, interest.unsicon, R.drawable.channel_icon_default, null);

		holder.name.setText(interest.name);
		holder.name.setTextColor(channelNameColor);
		// Reset on every bind because a recycled view may still be INVISIBLE from an earlier
		// remove_position row.
		holder.name.setVisibility(View.VISIBLE);

		if(interest.flag == 1){
			holder.tagIcon.setImageResource(R.drawable.channel_new);
			holder.tagIcon.setVisibility(View.VISIBLE);
		}else if(interest.flag == 2){
			holder.tagIcon.setImageResource(R.drawable.channel_dot);
			holder.tagIcon.setVisibility(View.VISIBLE);
		}else{
			holder.tagIcon.setVisibility(View.GONE);
		}

		// The marked entry keeps its slot, but its name stays hidden until remove deletes it.
		if (remove_position == position) {
			holder.name.setVisibility(View.INVISIBLE);
		}
		if (position == add_position) {
			convertView.startAnimation(addAnimation);
		}
		return convertView;
	}

	/**
	 * 功能:取得兴趣标签的列表
	 *
	 * @return 兴趣标签列表
	 */
	public List<UserInterest> getChannnelLst() {
		return mList;
	}

	/**
	 * 功能:动态添加标签到列表
	 *
	 * @param interest 兴趣标签对象
	 */
	public void addItem(UserInterest interest) {
		// Inserting at index 0 puts the new entry first, where add_position makes it animate.
		mList.add(0, interest);
		add_position = 0;
		notifyDataSetChanged();
	}

	/**
	 * 功能:记录下移除兴趣标签的位置
	 * @param remove 兴趣标签位置
	 */
	public void setRemove(int remove) {
		// Refreshes at once so the marked name disappears before remove is called.
		remove_position = remove;
		notifyDataSetChanged();
	}

	/**
	 * 功能:移除一个兴趣标签
	 */
	public void remove() {
		// An unset or out-of-range position is logged and ignored.
		if (mList == null || remove_position < 0 || remove_position >= mList.size()) {
			log.i("mList is null or remove_position is out of ");
			return;
		}
		mList.remove(remove_position);
		remove_position = -1;
		notifyDataSetChanged();
	}

	/**
	 * 功能:重置数据列表
	 *
	 * @param list 数据列表
	 */
	public void setListDate(List<UserInterest> list) {
		// Replaces the list without refreshing or resetting remove_position and add_position.
		mList = list;
	}

	/***
	 * viewholder
     */
	private static class ChannelHolder {
		public ImageView iconImage;
		public ImageView deleteIcon;
		public TextView name;
		public ImageView tagIcon;
	}

}
