/*
 * Handles the click callbacks of the circle list and the post-menu callbacks. It reports visits,
 * then hands navigation, joining, liking, sharing and playback to the static helpers of
 * CircleItemClickHandler. The menu path changes the post model in place, sends the state request
 * and then refreshes or shrinks the adapter this listener was built with. The fromPage value given
 * at construction goes with every report and request. The fragment is used only to host the
 * feedback dialog.
 */
package com.module.base.circle.detail.listener;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.PopupWindow;

import androidx.fragment.app.Fragment;

import com.module.base.R;
import com.module.base.circle.home.adapter.CircleListAdapter;
import com.module.base.circle.home.adapter.ICircleListAdapterListener;
import com.module.base.circle.home.controller.CircleItemClickHandler;
import com.module.base.circle.model.CirCircleModel;
import com.module.base.circle.model.CirPostModel;
import com.module.base.circle.model.CircleListItemModel;
import com.module.base.circle.util.CircleReportAgent;
import com.module.base.circle.widget.CircleManagePostMenuListener;
import com.module.base.circle.widget.CirclePopupWindow;
import com.module.base.models.FeedBackDialogFragment;
import com.module.base.util.CircleCoreUtil;
import com.module.base.widget.recyclerview.BaseRecyclerAdapter;

public class CircleListAdapterListenerImpl implements ICircleListAdapterListener, CircleManagePostMenuListener {

	private String fromPage;
	private BaseRecyclerAdapter adapter;
	/**
	 * Created on the first click on "more" for a post item and reused for every later one, so the
	 * menu is built against the first view's context.
	 */
	private PopupWindow popupWindow;
	private Fragment fragment;
	
	public CircleListAdapterListenerImpl(String fromPage, Fragment fragment, BaseRecyclerAdapter adapter) {
		this.fromPage = fromPage;
		this.adapter = adapter;
		this.fragment = fragment;
	}

	@Override
	public void onCircleClick(View v, CirCircleModel circle) {

	}

	@Override
	public void onPostClick(View v, CirPostModel post) {
		CircleReportAgent.reportPostVisit(post, fromPage);
		CircleItemClickHandler.openPostDetail(v, post);
	}

	@Override
	public void onItemClick(View v, CircleListItemModel item) {
		CircleReportAgent.reportVisit(fromPage, item);
		CircleItemClickHandler.openItemDetail(v, item);
	}

	@Override
	public void onJoinClick(View v, CircleListItemModel item) {
		// Join applies only to circle items; clicks on post items are ignored.
		if (item.data instanceof CirCircleModel) {
			CircleItemClickHandler.toggleCircleJoin(fromPage, v.getContext(), (CirCircleModel)item.data, null);
		}
	}

	@Override
	public void onVideoClick(View v, CircleListItemModel item) {
		if (v.getContext() instanceof Activity) {
			CircleReportAgent.reportVisit(fromPage, item);
			CircleItemClickHandler.playItemVideo((Activity)v.getContext(), item);
		}
	}

	@Override
	public void onImageClick(View v, CircleListItemModel item, int index) {
		// Needs an Activity context and a post item. A post that has a video sends the image tap
		// to onVideoClick instead, which reports the visit itself, so the visit is reported only
		// once on either branch.
		if (!(v.getContext() instanceof Activity) || !(item.data instanceof CirPostModel)) {
			return;
		}
		
		CirPostModel post = (CirPostModel)item.data;
		if (post.hasVideo()) {
			onVideoClick(v, item);
		} else {
			CircleReportAgent.reportVisit(fromPage, item);
			CircleItemClickHandler.openImagePreview((Activity)v.getContext(), post.getCircleId(), post.getPostId(), post.getImages(), index);
		}
	}

	@Override
	public void onMoreClick(View v, CircleListItemModel item) {
		if (!(item.data instanceof CirPostModel)) {
			return;
		}
		
		if (popupWindow == null) {
			popupWindow = CirclePopupWindow.createManagePostMenu(v.getContext());
		}
		// This listener is passed as the menu callback, so a choice in the menu comes back through
		// onMenuItemClick.
		CirclePopupWindow.showPostMenuWithFlags(popupWindow, v, false, this);
	}

	@Override
	public void onShareClick(View v, CircleListItemModel item) {
		if (v != null && v.getContext() instanceof Activity) {
			CircleItemClickHandler.shareItem((Activity)v.getContext(), item, fromPage, "post_detail_share");
		}
	}

	@Override
	public void onLikeClick(View v, CircleListItemModel item) {
		CircleItemClickHandler.toggleItemLike(fromPage, v, item);
	}

	@Override
	public void onFeedbackClick(View v, CircleListItemModel item) {
		if (item.data instanceof CirCircleModel) {
			// Circle and post items get the same checks: an empty id or a pending creation returns
			// without opening any dialog.
			CirCircleModel circle = (CirCircleModel)item.data;
			// 圈子ID为空，或者是插入的创建圈子
			if (TextUtils.isEmpty(circle.getCircleId()) || CircleCoreUtil.CircleCreate.isCreating(circle)) {
				return;
			}
			FeedBackDialogFragment.showFromParcelable(fragment, v, circle);
		} else if (item.data instanceof CirPostModel) {
			CirPostModel post = (CirPostModel)item.data;
			if (TextUtils.isEmpty(post.getPostId()) || CircleCoreUtil.PostCreate.isCreating(post)) {
				return;
			}
			FeedBackDialogFragment.showFromParcelable(fragment, v, post);
		}
	}

	@Override
	public void onMenuItemClick(View parent, View clickView) {
		// The item is read from the tag of the clicked view, so the menu has to have been tagged
		// with the list item; without the tag nothing happens.
		if (!(clickView.getTag(R.id.circle_item_tag) instanceof CircleListItemModel)) {
			return;
		}
		
		CircleListItemModel item = (CircleListItemModel)clickView.getTag(R.id.circle_item_tag);
		if (!(item.data instanceof CirPostModel)) {
			return;
		}
		
		CirPostModel post = (CirPostModel)item.data;
		// 帖子是创建的帖子
		if (CircleCoreUtil.PostCreate.isCreatingId(post.getPostId())) {
			return;
		}
		
		// The action is chosen by the id of the parent view: top, fine and delete are matched
		// against it, and any other id does nothing.
		int viewId = parent.getId();
		// 点击置顶
		if (viewId == R.id.circle_menu_top_tv) {
			// The model is flipped before the request is sent, and the new value picks the
			// operation code. For example, a post that is not on top becomes isTop true, which
			// sends 1; a second tap sends 2. notifyDataSetChanged then redraws the list from the
			// model.
			post.setIsTop(!post.isTop());
			// 1: 置顶, 2: 取消置顶
			CircleItemClickHandler.setPostState(post, (post.isTop() ? 1 : 2), fromPage);
			adapter.notifyDataSetChanged();
		}
		// 点击设置贴子精华/取消贴子精华
		else if (viewId == R.id.circle_menu_fine_tv) {
			post.setIsFine(!post.isFine());
			// 3: 设置精华, 4: 取消精华
			CircleItemClickHandler.setPostState(post, (post.isFine() ? 3 : 4), fromPage);
			adapter.notifyDataSetChanged();
		}
		// 点击删除
		else if (viewId == R.id.circle_menu_delete_tv) {
			// 要判断界面是哪个Adapter
			// 5: 删除
			CircleItemClickHandler.setPostState(post, 5, fromPage);
			// The delete request is sent for any adapter, but the row is removed locally only for
			// a CircleListAdapter. For example, an item found at index 3 in a list of 10 passes
			// the range check and is removed, and notifyItemRemoved(3) animates it out. An index
			// of -1, meaning not found, removes nothing.
			if (adapter instanceof CircleListAdapter) {
				int index = ((CircleListAdapter)adapter).indexOfItem(item);
				if (index >= 0 && index < adapter.getItemCount()) {
					((CircleListAdapter)adapter).getItems().remove(index);
					adapter.notifyItemRemoved(index);
				}
			}
		}
	}

}
