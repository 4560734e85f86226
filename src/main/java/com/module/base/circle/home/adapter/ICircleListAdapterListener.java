package com.module.base.circle.home.adapter;

import android.view.View;

import com.module.base.circle.model.CirCircleModel;
import com.module.base.circle.model.CirPostModel;
import com.module.base.circle.model.CircleListItemModel;

/**
 * Callbacks from circle list rows; v is the clicked view and may be used for its Context, so it
 * should be attached to an Activity where one is needed.
 */
public interface ICircleListAdapterListener {

	/** 点击圈子
	 * @param v 点击的View
	 * @param circle 对应的圈子model
	 */
	public void onCircleClick(View v, CirCircleModel circle);

	/** 点击贴子
	 * @param v 点击的View
	 * @param post 对应的帖子model
	 */
	public void onPostClick(View v, CirPostModel post);

	/** 点击贴子的图片、内容、圈子
	 * @param v 点击的View
	 * @param item 对应的item
	 */
	public void onItemClick(View v, CircleListItemModel item);

	/** 点击加入圈子
	 * @param v 点击的View
	 * @param item 对应的item
	 */
	public void onJoinClick(View v, CircleListItemModel item);

	/** 点击贴子视频播放
	 * @param v 点击的View
	 * @param item 对应的item
	 */
	public void onVideoClick(View v, CircleListItemModel item);

	/** 点击贴子内部图片
	 * @param v 点击的View
	 * @param item 对应的item
	 * @param index 图片索引
	 */
	public void onImageClick(View v, CircleListItemModel item, int index);

	/** 点击贴子的更多按钮
	 * @param v 点击的View
	 * @param item 对应的item
	 */
	public void onMoreClick(View v, CircleListItemModel item);

	/** 点击分享
	 * @param v 点击的View
	 * @param item 对应的item
	 */
	public void onShareClick(View v, CircleListItemModel item);

	/** 点赞/取消点赞
	 * @param v 点赞按钮
	 * @param item 对应的item
	 */
	public void onLikeClick(View v, CircleListItemModel item);

	/** 点击反馈
	 * @param v 点击的View
	 * @param item 对应的item
	 */
	public void onFeedbackClick(View v, CircleListItemModel item);

}
