/*
 * Keeps the row list behind a post detail screen. The list holds an optional header of the post
 * and a comments title, then comment rows, or a single placeholder row when no comments arrived.
 * The controller owns the list the adapter was built over, changes it in place and then tells the
 * adapter which range changed. It also handles the adapter's click callbacks, sending logged-out
 * users to login and passing replies to an OnCommentReplyListener. After release the adapter is
 * null, and every list-changing method returns early.
 */
package com.module.circle.post.controller;

import android.app.Activity;
import android.view.View;

import com.alnedex.core.utils.ListUtils;
import com.module.base.circle.model.CirPostModel;
import com.module.base.circle.post.bean.CirclePostDetailListItemModel;
import com.module.base.circle.util.CircleUserUtil;
import com.module.base.circle.util.CircleUtil;
import com.module.base.controller.LoginController;
import com.module.base.models.NewsDetailComment;
import com.module.base.widget.recyclerview.IRecyclerView;
import com.module.circle.R;
import com.module.circle.post.adapter.CirclePostDetailListAdapter;
import com.module.circle.post.adapter.ICirclePostDetailListAdapterListener;

import java.util.ArrayList;
import java.util.List;

public class CirclePostDetailListController implements ICirclePostDetailListAdapterListener {

    private String circleId = "";
    private int headerCount = 0; // 0: not create; 2: header(post + title)
    private boolean userClicked = true;
    private IRecyclerView recyclerView;
    private CirclePostDetailListAdapter adapter;
    /**
     * This is the same list instance the adapter was given, so each change here must be followed
     * by a notify or refresh call.
     */
    private List<CirclePostDetailListItemModel> items;
    private CirclePostDetailListItemModel placeholderItem; // shown while there are no comments
    private OnCommentReplyListener replyListener;

    public CirclePostDetailListController(IRecyclerView recyclerView, String circleId) {
        this.recyclerView = recyclerView;
        this.circleId = circleId;
        this.items = new ArrayList<>();
        this.adapter = new CirclePostDetailListAdapter(recyclerView.getContext(), items);
        this.adapter.setListener(this);
        this.recyclerView.setAdapter(adapter);
        // The same instance is added and removed, so contains and remove find it once it has been
        // added.
        this.placeholderItem = CirclePostDetailListItemModel.forPlaceholder();
    }

    public void release() {
        if (adapter != null) {
            adapter.release();
            adapter = null;
        }
        if (this.recyclerView != null) {
            this.recyclerView = null;
        }
        if (this.items != null) {
            this.items.clear();
        }
    }

    /**
     * 设置帖子信息，并清空已有列表
     */
    public void bindPost(CirPostModel post) {
        if (this.adapter == null) {
            return;
        }
        // Rebinding drops all comments and the placeholder. With a null post the list stays empty
        // and headerCount stays 0, so later comments start at position 0.
        this.items.clear();
        headerCount = 0;
        CirclePostDetailListItemModel model;
        if (post != null) {
            model = CirclePostDetailListItemModel.forPost(post);
            items.add(model);

            model = CirclePostDetailListItemModel.forTitle(R.string.comments);
            items.add(model);

            headerCount = 2;
        }
        adapter.refreshAll(recyclerView);
    }

    public void addComments(List<NewsDetailComment> comments, boolean footer) {
        if (this.adapter == null) {
            return;
        }
        List<CirclePostDetailListItemModel> models = buildItems(comments);
        if (ListUtils.isEmpty(models)) {
            // The placeholder is added only when nothing but the header is present and it is not
            // already there, so repeated empty pages add it once.
            if (items.size() == headerCount && !items.contains(placeholderItem)) {
                items.add(placeholderItem);
                adapter.notifyItemInserted(items.size()); // first placeholderItem => add empty view
            }
        } else {
            if (items.remove(placeholderItem)) {
                adapter.notifyItemRemoved(items.size());
            }
            if (footer) {
                items.addAll(models);
                // The new rows start where the old list ended. With 2 header rows, 3 comments and
                // 4 new ones, the list grows to 9 and the inserted range is positions 5 to 8.
                adapter.insertItems(recyclerView, items.size() - models.size(), models.size());
            } else {
                // Pages that are not footers go right below the header and force a full refresh;
                // nothing is added while the list is empty.
                if (items.size() > 0) {
                    items.addAll(headerCount, models);
                    adapter.refreshAll(recyclerView);
                }
            }
        }
    }

    public void addComment(NewsDetailComment comment, boolean footer) {
        if (this.adapter == null) {
            return;
        }
        if (items.remove(placeholderItem)) {
            adapter.notifyItemRemoved(items.size());
        }
        CirclePostDetailListItemModel model = CirclePostDetailListItemModel.forComment(comment);
        if (footer) {
            items.add(model);
            adapter.notifyItemInserted(items.size());
        } else {
            // A non-footer comment takes the first comment slot, directly below the header rows.
            items.add(headerCount, model);
            adapter.insertItem(recyclerView, headerCount);
        }
    }

    public void highlightComment(NewsDetailComment comment) {
        if (adapter == null) {
            return;
        }
        if (items == null || comment == null) {
            return;
        }

        int count = items.size();
        for (int i = 0; i < count; i++) {
            CirclePostDetailListItemModel model = items.get(i);
            // The commId is matched ignoring case, and only the first match is refreshed; a
            // comment with a null commId matches nothing.
            if (model.comment != null && model.comment.commId != null
                    && model.comment.commId.equalsIgnoreCase(comment.commId)) {
                adapter.refreshItemPartly(recyclerView, i);
                return;
            }
        }
    }

    public void scrollToComments() {
        if (recyclerView != null && adapter != null) {
            // Position 2 is the first row after the two header rows, clamped to the item count
            // when the list is shorter.
            recyclerView.smoothScrollToPosition(Math.min(2, adapter.getItemCount()));
        }
    }

    private List<CirclePostDetailListItemModel> buildItems(List<NewsDetailComment> comments) {
        // This returns null rather than an empty list, and addComments treats both the same
        // through ListUtils.isEmpty.
        if (ListUtils.isEmpty(comments)) {
            return null;
        }
        List<CirclePostDetailListItemModel> result = new ArrayList<>();
        for (NewsDetailComment comment : comments) {
            CirclePostDetailListItemModel item = CirclePostDetailListItemModel.forComment(comment);
            // Repeats within one batch are dropped by the item model's equality. Each kept comment
            // is replaced by the instance that CircleUtil.cacheComment returns.
            if (!result.contains(item)) {
                item.comment = CircleUtil.cacheComment(item.comment);
                result.add(item);
            }
        }
        return result;
    }

    public boolean isUserClicked() {
        return userClicked;
    }

    public void setReplyListener(OnCommentReplyListener replyListener) {
        this.replyListener = replyListener;
    }

    @Override
    public void onItemClick(View view, CirclePostDetailListItemModel item) {
        userClicked = true;

        if (recyclerView != null && recyclerView.getContext() instanceof Activity) {
            CirclePostItemClickHandler.openVideo((Activity) recyclerView.getContext(), item);
        }
    }

    @Override
    public void onImageClick(View view, CirclePostDetailListItemModel item, int index) {
        userClicked = true;

        if (recyclerView != null && recyclerView.getContext() instanceof Activity && item.post != null) {
            CirclePostItemClickHandler.openImagePreview((Activity) recyclerView.getContext(), item.post.getImages(), index);
        }
    }

    @Override
    public void onLikeClick(View view, CirclePostDetailListItemModel item) {
        if (!CircleUserUtil.isLoggedIn()) {
            LoginController.openThirdLogin(view.getContext());
            return;
        }
        // A row with a comment toggles the comment like. Only rows without a comment toggle the
        // post like, and they use this controller's circleId.
        if (item.comment != null) {
            CirclePostItemClickHandler.toggleCommentLike(view, item.comment);
        } else if (item.post != null) {
            CirclePostItemClickHandler.toggleLike(view, item.post, circleId);
        }
    }

    @Override
    public void onReplyClick(View view, CirclePostDetailListItemModel item) {
        // userClicked is set even when the user is then sent to login.
        userClicked = true;

        if (!CircleUserUtil.isLoggedIn()) {
            LoginController.openThirdLogin(view.getContext());
            return;
        }
        if (replyListener != null) {
            replyListener.onReply(view, item.comment);
        }
    }

    public interface OnCommentReplyListener {

        void onReply(View view, NewsDetailComment comment);
    }
}
