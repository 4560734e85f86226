/*
 * Backs the grid of the user's chosen interest tags, whose entries can be long-pressed, dragged,
 * added or removed. While dragging, exchange moves the item and records its index in holdPosition,
 * and getView hides that row unless setShowDropItem(true) was called. setRemove marks an entry to
 * hide until remove deletes it. Deleted entries collect in a delete list, and isListChanged
 * records that an add, exchange or remove happened.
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

import com.alnedex.core.imagedownload.GlideImageLoader;
import com.alnedex.core.log.CommonLog;
import com.alnedex.core.log.LogFactory;
import com.module.base.R;
import com.module.base.channel.interest.UserInterest;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * 功能:用户兴趣栏的适配器，用于用户兴趣栏可以长按拖动位置
 */
public class DragAdapter extends BaseAdapter {
	private static final int MAX_NUM_LIMIT = 5;
	private CommonLog log = LogFactory.createLog();
	private Context mContext;// 上下文对象
	/**
	 * Set through setRemove and consumed by remove, which resets it to -1. getView hides the name
	 * and delete icon at this position.
	 */
	public int remove_position = -1;//待移除项的位置
	/**
	 * Set by addItem to the new last index. getView plays the add animation there once and resets
	 * it to -1 so later redraws don't replay it.
	 */
	public int add_position = -1;//新增项的位置
	/** 数据 */
	private List<UserInterest> mList;

	/** 是否显示拖动项 */
	private boolean isItemShow = false;
	private int holdPosition = -1;
	/** 数据是否改变 */
	private boolean isChanged = false;
	/** 是否有数据变化 */
	private boolean isListChanged = false;
	private Animation addAnimation;
	/**
	 * Entries taken out by remove, in removal order. Nothing in this class clears it.
	 */
	private List<UserInterest> mDeleteList = new ArrayList<UserInterest>();
	private OnItemLongClickCallBack mCallBack;

	/***
	 *
	 * @param mContext 上下文
	 * @param list 数据集
	 * @param callBack 长按 item 回调
     */
	public DragAdapter(Context mContext, List<UserInterest> list, OnItemLongClickCallBack callBack) {
		super();
		this.mContext = mContext;
		this.mList = list;
		this.mCallBack = callBack;
		addAnimation = AnimationUtils.loadAnimation(mContext, R.anim.channel_animation_add);
	}

	/*****
	 * 删除的兴趣标签列表
	 *
	 * @return UserInterest
	 */
	public List<UserInterest> getDeleteInterest() {
		return mDeleteList;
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
		// A fresh view is inflated on every call instead of reusing convertView, so a hidden held
		// row or hidden name never carries over into another row.
		View itemView = LayoutInflater.from(mContext).inflate(R.layout.channel_item_4, null);
		ChannelDragHolder channelViewHolder = new ChannelDragHolder();
		channelViewHolder.iconImage = (ImageView) itemView.findViewById(R.id.channel_icon_img);
		channelViewHolder.deleteIcon = (ImageView) itemView.findViewById(R.id.channel_delete_icon);
		channelViewHolder.name = (TextView) itemView.findViewById(R.id.channel_name);
		channelViewHolder.tagIcon = (ImageView) itemView.findViewById(R.id.channel_tag);

		UserInterest interest = getItem(position);
		if(interest.flag == 1){
			channelViewHolder.tagIcon.setImageResource(R.drawable.channel_new);
			channelViewHolder.tagIcon.setVisibility(View.VISIBLE);
		}else if(interest.flag == 2){
			channelViewHolder.tagIcon.setImageResource(R.drawable.channel_dot);
			channelViewHolder.tagIcon.setVisibility(View.VISIBLE);
		}else{
			channelViewHolder.tagIcon.setVisibility(View.GONE);
		}

		GlideImageLoader.getInstance().loadImageNoLimit(mContext, channelViewHolder.iconImage, interest.sicon, R.drawable.channel_icon_default, null);

		channelViewHolder.name.setText(interest.name);
		if (isChanged && (position == holdPosition) && !isItemShow) {
			channelViewHolder.name.setText("");
			channelViewHolder.name.setSelected(true);
			channelViewHolder.name.setEnabled(true);
			channelViewHolder.name.setBackgroundResource(R.color.transparent);
			channelViewHolder.deleteIcon.setVisibility(View.GONE);
			isChanged = false;
		}
		// 放下的这个item设置为空，拖动时动态插入
		if (position == holdPosition && !isItemShow) {
			itemView.setVisibility(View.GONE);
		}
		// Every row shows the delete icon except the one at remove_position. This overrides the
		// earlier GONE on the held row's icon, but that whole view is already GONE when it is
		// hidden.
		channelViewHolder.deleteIcon.setImageResource(R.drawable.channel_delete);
		channelViewHolder.deleteIcon.setVisibility(View.VISIBLE);
		if (remove_position == position) {
			channelViewHolder.deleteIcon.setVisibility(View.GONE);
			channelViewHolder.name.setVisibility(View.INVISIBLE);
		}

		if (position == add_position) {
			add_position = -1;
			itemView.startAnimation(addAnimation);

		}
		return itemView;
	}

	/**
	 * 功能:添加一个item到数据列表中
	 */
	public void addItem(UserInterest interest) {
		mList.add(interest);
		isListChanged = true;
		add_position = mList.size() - 1;
		notifyDataSetChanged();
	}

	/**
	 * 功能:交换标签的位置
	 * @param startPosition 起始位置
	 * @param endPostion 目的位置
	 */
	public void exchange(int startPosition, int endPostion) {
		// Inserting before removing keeps both indices valid. With [A,B,C,D,E], exchange(1,3) adds
		// B at 4, giving [A,B,C,D,B,E], then removes index 1, giving [A,C,D,B,E]. exchange(3,1)
		// adds D at 1, giving [A,D,B,C,D,E], then removes index 4, shifted by the insert, giving
		// [A,D,B,C,E]. Either way the item ends at endPostion.
		synchronized (this) {
			holdPosition = endPostion;
			UserInterest holdObject = getItem(startPosition);
			log.d("startPostion=" + startPosition + ";endPosition=" + endPostion);
			if (startPosition < endPostion) {
				mList.add(endPostion + 1, holdObject);
				mList.remove(startPosition);
			} else {
				mList.add(endPostion, holdObject);
				mList.remove(startPosition + 1);
			}
			isChanged = true;
			isListChanged = true;
			notifyDataSetChanged();
		}
	}

	/**
	 * 功能:保存位置
	 * @param holdPosition 位置参数
	 */
	public void hold(int holdPosition) {
		this.holdPosition = holdPosition;
	}

	/**
	 * 功能:取得兴趣标签列表
	 */
	public List<UserInterest> getChannnelLst() {
		return mList;
	}

	/**
	 * 功能:保存删除序号
	 */
	public void setRemove(int remove) {
		remove_position = remove;
	}

	/**
	 * 功能:进行一次删除操作
	 */
	public void remove() {
		// An unset or out-of-range position is logged and ignored, so a second call after
		// remove_position is reset to -1 does nothing.
		if (mList == null || remove_position < 0 || remove_position >= mList.size()) {
			log.i("mList is null or remove_position is out of " );
			return;
		}
		// The removed entry goes to mDeleteList, which getDeleteInterest returns.
		mDeleteList.add(mList.remove(remove_position));
		remove_position = -1;
		isListChanged = true;
		notifyDataSetChanged();
	}

	/**
	 * 功能:重新设置数据集
	 * @param list 数据集合
	 */
	public void setListDate(List<UserInterest> list) {

		// Neither calls notifyDataSetChanged nor resets the position fields, so the grid shows the
		// new list on a later refresh.
		mList = list;
	}

	/**
	 * 功能:是否数据有变化
	 */
	public boolean isListChanged() {
		return isListChanged;
	}

	/**
	 * 功能:是否显示拖动项
	 * @param visible 是否可见
	 */
	public void setShowDropItem(boolean visible) {
		// False hides the row at holdPosition in getView, and true draws it normally.
		isItemShow = visible;
	}

	/***
	 * 功能：触发长按回调
     */
	public void itemLongClickCallBack()
	{
		// Does nothing when the constructor got no callback.
		if(null != mCallBack)
		{
			mCallBack.onItemLongClick();
		}
	}

	/***
	 * 长按回调
     */
	public interface OnItemLongClickCallBack
	{
		void onItemLongClick();
	}

	private static class ChannelDragHolder {
		public ImageView iconImage;
		public ImageView deleteIcon;
		public TextView name;
		public ImageView tagIcon;
	}
}
