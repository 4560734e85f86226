package com.module.circle.post.adapter;

import android.view.View;

import com.module.base.circle.post.bean.CirclePostDetailListItemModel;

/**
 * Click callbacks raised by the post detail list for each kind of row.
 */
public interface ICirclePostDetailListAdapterListener {

    /**
     * 帖子点击回调，如视频/更多点击
     *
     * @param view
     * @param item
     */
    void onItemClick(View view, CirclePostDetailListItemModel item);

    /**
     * 图片点击回调
     *
     * @param view
     * @param item
     * @param index 图片在数组中的下标
     */
    void onImageClick(View view, CirclePostDetailListItemModel item, int index);

    /**
     * 点赞回调
     *
     * @param view
     * @param item
     */
    void onLikeClick(View view, CirclePostDetailListItemModel item);

    /**
     * 回复回调
     *
     * @param view
     * @param item
     */
    void onReplyClick(View view, CirclePostDetailListItemModel item);
}
