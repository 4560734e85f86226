/*
 * Keeps an ordered list of item models for a post list, hands it to a CircleListPlusAdapter that
 * it attaches to the given IRecyclerView, and turns item clicks, menu picks and row attachment
 * into reports and CircleItemClickHandler calls. Changes edit items first and then tell the
 * adapter, either with a whole refresh or by position. Subclasses plug in through initState,
 * insertHeaderCard and loadCards, which loadItems and insertItems call in the order header, posts,
 * cards. After release the adapter and the view are null, and methods that check for the adapter
 * return early.
 */
package com.module.circle.detail.controller;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.PopupWindow;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.alnedex.core.utils.ListUtils;
import com.module.base.circle.home.adapter.ICircleListAdapterListener;
import com.module.base.circle.home.controller.CircleItemClickHandler;
import com.module.base.circle.model.CirCircleModel;
import com.module.base.circle.model.CirPostModel;
import com.module.base.circle.model.CircleListItemModel;
import com.module.base.circle.util.CircleReportAgent;
import com.module.base.circle.util.CircleUtil;
import com.module.base.circle.widget.CircleManagePostMenuListener;
import com.module.base.circle.widget.CirclePopupWindow;
import com.module.base.main.ui.CommonDividerLinearItemDecoration;
import com.module.base.models.FeedBackDialogFragment;
import com.module.base.skin.SkinHelper;
import com.module.base.util.CircleCoreUtil;
import com.module.base.widget.recyclerview.IRecyclerView;
import com.module.circle.R;
import com.module.circle.detail.adapter.CircleListPlusAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Description: 话题的帖子列表控制器
 * Function: managing the list state and handling the clicks in the post list items.
 *
 */
public class CircleDetailListController<T extends CirPostModel> implements RecyclerView.OnChildAttachStateChangeListener, ICircleListAdapterListener, CircleManagePostMenuListener {

    protected String sourceId;
    protected Fragment fragment;
    protected List<CircleListItemModel> items;
    protected CircleListPlusAdapter adapter;
    protected IRecyclerView recyclerView;
    private PopupWindow popupWindow;
    private boolean reportEnabled = true;

    public CircleDetailListController(String sourceId, IRecyclerView recyclerView, Fragment fragment, int featureBarMode) {
        this.sourceId = sourceId;
        this.recyclerView = recyclerView;
        this.fragment = fragment;
        // Change animations on rows run with zero duration.
        this.recyclerView.getItemAnimator().setChangeDuration(0);
        this.items = new ArrayList<>();
        this.adapter = new CircleListPlusAdapter(recyclerView.getContext(), items);
        adapter.setFeatureBarMode(featureBarMode);
        adapter.setListener(this);
        this.recyclerView.setAdapter(adapter);
        this.recyclerView.addOnChildAttachStateChangeListener(this);
        addDivider();
        // Called last, after the adapter exists but before any subclass field initializers run, so
        // a subclass field that has an initializer is reset after this returns.
        initState();
    }


    protected void initState() {
    }

    /**
     * Header and card rows count as items too.
     */
    public boolean isListEmpty() {
        return ListUtils.isEmpty(this.items);
    }

    /**
     * After this, adapter and recyclerView are null; methods without a null check, such as
     * clearAndRefresh and setMoreMode, must not be called.
     */
    public void release() {
        recyclerView.removeOnChildAttachStateChangeListener(this);
        if (adapter != null) {
            adapter.clearContext();
            adapter = null;
        }
        if (recyclerView != null) {
            recyclerView.removeOnChildAttachStateChangeListener(this);
            recyclerView = null;
        }
    }

    public List<CircleListItemModel> getItems() {
        return items;
    }

    public boolean insertHeaderCard() {
        return false;
    }

    /**
     * Rebuilds the list from scratch with item type 3 and refreshes the post cache; returns false
     * only after release.
     */
    public boolean replaceItems(List<T> items) {
        if (adapter == null) {
            return false;
        }
        loadItems(items, 3);
        CircleUtil.updateCachedPosts(items);
        return true;
    }

    protected void loadCards() {
    }

    /**
     * Order matters: the list is cleared, the header goes to index 0, posts follow, and cards are
     * placed last so that their positions count the header and the posts.
     */
    protected void loadItems(List<T> posts, int type) {
        items.clear();
        insertHeaderCard();
        if (!ListUtils.isEmpty(posts)) {
            this.items.addAll(buildItems(posts, type));
        }
        loadCards();
        adapter.refreshAll(recyclerView);
    }

    public void addItems(List<T> posts, boolean append) {
        insertItems(posts, append, 3, 0);
    }

    /**
     * When append is true, items are added at the end and insertions are reported from the old
     * size; for example, 10 existing items plus 4 new ones report insertions at 10 to 13.
     * Otherwise the posts go in at offset, which subclasses set to 1 to keep the header first.
     * Nothing happens when the built list is empty.
     */
    protected void insertItems(List<T> items, boolean append, int type, int offset) {
        if (adapter == null) {
            return;
        }
        List<CircleListItemModel> newItems = buildItems(items, type);
        if (ListUtils.isEmpty(newItems)) {
            return;
        }
        // ensure the header loaded.
        insertHeaderCard();
        if (append) {
            int start = this.items.size();
            this.items.addAll(newItems);
            loadCards();
            // The start passed is the first new index.
            adapter.insertItems(recyclerView, start, newItems.size());
        } else {
            this.items.addAll(offset, newItems);
            loadCards();
            adapter.insertItems(recyclerView, offset, newItems.size());
        }
    }

    /**
     * replace the old post id to the new one. it will not update the contents.
     *
     * @param oldId old post id
     * @param newId new post id
     */
    public void updatePostId(String oldId, String newId) {
        if (TextUtils.isEmpty(newId) || adapter == null) {
            return;
        }
        // Lookup and refresh both use the adapter's index, so the adapter's order must match
        // items.
        int index = adapter.indexOfItemById(oldId);
        if (index >= 0) {
            CircleListItemModel item = adapter.getItem(index);
            if (item == null || !CirPostModel.class.isInstance(item.data)) {
                return;
            }
            // update id
            item.key = newId;
            CirPostModel model = (CirPostModel) item.data;
            // The old cache entry is removed while the post still has its old id; the post is then
            // cached again under the new one.
            CircleUtil.removePost(model.getPostId());
            model.setPostId(newId);
            CircleUtil.cachePost(model);
            adapter.refreshItem(recyclerView, index);
        }
    }

    /**
     * remove the item from list.
     *
     * @param postId post id
     */
    public void removeItem(String postId) {
        if (adapter == null) {
            return;
        }
        int index = adapter.indexOfItemById(postId);
        // Unknown ids and out-of-range indexes leave the list unchanged.
        if (index < 0 || index >= adapter.getItemCount()) {
            return;
        }
        items.remove(index);
        adapter.removeItem(recyclerView, index);
    }

    /**
     * refresh the items when the data changed.
     */
    public void refresh() {
        if (adapter != null) {
            adapter.refreshAll(recyclerView);
        }
    }

    public void clearItems() {
        if (items != null) {
            items.clear();
        }
        if (adapter != null) {
            adapter.refreshAll(recyclerView);
        }
    }

    /**
     * 清空数据
     */
    public void clearAndRefresh() {
        items.clear();
        // Unlike clearItems, this notifies the adapter directly and does not check it for null.
        adapter.notifyDataSetChanged();
    }

    private void addDivider() {
        boolean nightTheme = SkinHelper.isNightMode();
        Context context = recyclerView.getContext();
        // The drawable follows the night-mode setting, read once when the controller is built.
        CommonDividerLinearItemDecoration decoration = new CommonDividerLinearItemDecoration(2, ContextCompat.getDrawable(context, nightTheme ? R.drawable.skin_circle_linear_itemdecoration_night : R.drawable.circle_skin_circle_linear_itemdecoration), false, false, 0, null);
        recyclerView.addItemDecoration(decoration);
    }

    /**
     * Returns null for null input. Each post is cached and becomes the row data itself, and the
     * duplicate check covers only items already in the controller's list.
     */
    protected ArrayList<CircleListItemModel> buildItems(List<T> posts, int type) {
        if (posts == null) {
            return null;
        }
        ArrayList<CircleListItemModel> items = new ArrayList<>();
        for (T post : posts) {
            CircleListItemModel item = CircleListItemModel.create(post.getPostId(), post);
            item.itemType = type;
            CircleUtil.cachePost(post);
            item.data = post;
            // 避免列表数据重复
            if (!this.items.contains(item)) {
                items.add(item);
            }
        }
        return items;
    }

    public int getItemCount() {
        return this.items.size();
    }

    public void setMoreMode(int moreMode) {
        adapter.setMoreMode(moreMode);
    }

    public void setReportEnabled(boolean enabled) {
        reportEnabled = enabled;
    }

    @Override
    public void onCircleClick(View view, CirCircleModel circleInfo) {
    }

    @Override
    public void onItemClick(View view, CircleListItemModel item) {
        // The visit is reported before the detail is opened.
        CircleReportAgent.reportVisit(sourceId, item);
        CircleItemClickHandler.openItemDetail(view, item);
    }

    @Override
    public void onPostClick(View view, CirPostModel post) {
        CircleReportAgent.reportPostVisit(post, sourceId);
        CircleItemClickHandler.openPostDetail(view, post);
    }

    @Override
    public void onJoinClick(View view, CircleListItemModel item) {
        if (item.data instanceof CirCircleModel) {
            CirCircleModel circle = (CirCircleModel) item.data;
            CircleItemClickHandler.toggleCircleJoin(sourceId, view.getContext(), circle, null);
        }
    }

    @Override
    public void onVideoClick(View view, CircleListItemModel item) {
        // Video playback needs an Activity, so clicks from any other context are ignored without a
        // report.
        if (recyclerView.getContext() instanceof Activity) {
            // 上报视频点击事件
            CircleReportAgent.reportVisit(sourceId, item);
            CircleItemClickHandler.playItemVideo((Activity) recyclerView.getContext(), item);
        }
    }

    @Override
    public void onImageClick(View view, CircleListItemModel item, int imageIndex) {
        if (recyclerView.getContext() instanceof Activity && item.data instanceof CirPostModel) {
            CirPostModel post = (CirPostModel) item.data;
            // Image taps on a video post are handled as video clicks; other posts open a preview
            // that starts at imageIndex.
            if (post.hasVideo()) {
                onVideoClick(view, item);
            } else {
                CircleReportAgent.reportVisit(sourceId, item);
                CircleItemClickHandler.openImagePreview((Activity) recyclerView.getContext(), post.getCircleId(), post.getPostId(), post.getImages(), imageIndex);
            }
        }
    }

    @Override
    public void onMoreClick(View view, CircleListItemModel item) {
        if (item.data instanceof CirPostModel) {
            // One popup is created lazily and reused, with this controller passed as the menu
            // listener.
            if (popupWindow == null) {
                popupWindow = CirclePopupWindow.createManagePostMenu(view.getContext());
            }
            CirclePopupWindow.showPostMenu(popupWindow, view, this);
        }
    }

    @Override
    public void onShareClick(View view, CircleListItemModel item) {
        // Does nothing once released or when the context is not an Activity.
        if (recyclerView != null) {
            Context context = recyclerView.getContext();
            if (context instanceof Activity) {
                CircleItemClickHandler.shareItem((Activity) context, item, sourceId, "post_detail_share");
            }
        }
    }

    @Override
    public void onLikeClick(View view, CircleListItemModel item) {
        CircleItemClickHandler.toggleItemLike(sourceId, view, item);
    }

    @Override
    public void onFeedbackClick(View view, CircleListItemModel item) {
        if (item.data instanceof CirCircleModel) {
            CirCircleModel circleInfo = (CirCircleModel) item.data;
            // Items with no id yet, or ones still being created, get no feedback dialog.
            if (TextUtils.isEmpty(circleInfo.getCircleId())) {
                return;
            }
            if (CircleCoreUtil.CircleCreate.isCreating(circleInfo)) {
                return;
            }
            FeedBackDialogFragment.showFromParcelable(fragment, view, circleInfo);
        } else if (item.data instanceof CirPostModel) {
            CirPostModel post = (CirPostModel) item.data;
            if (TextUtils.isEmpty(post.getPostId())) {
                return;
            }
            if (CircleCoreUtil.PostCreate.isCreating(post)) {
                return;
            }
            FeedBackDialogFragment.showFromParcelable(fragment, view, post);
        }
    }

    @Override
    public void onMenuItemClick(View menuItem, View itemView) {
        // The row's tag identifies the post; posts still being created are ignored.
        if (!(itemView.getTag(R.id.circle_item_tag) instanceof CircleListItemModel)) {
            return;
        }
        CircleListItemModel item = (CircleListItemModel) itemView.getTag(R.id.circle_item_tag);
        if (!(item.data instanceof CirPostModel)) {
            return;
        }
        CirPostModel post = (CirPostModel) item.data;
        if (CircleCoreUtil.PostCreate.isCreatingId(post.getPostId())) {
            return;
        }
        if (menuItem.getId() == R.id.circle_menu_top_tv) {
            // The flag is toggled first, and the state code follows the new value: a post not on
            // top becomes on top and sends 1, else 2; fine sends 3 or 4; delete sends 5.
            post.setIsTop(!post.isTop());
            CircleItemClickHandler.setPostState(post,
                    post.isTop() ? 1 : 2, sourceId);
            adapter.refreshItem(recyclerView, adapter.indexOfItem(item));
        } else if (menuItem.getId() == R.id.circle_menu_fine_tv) {
            post.setIsFine(!post.isFine());
            CircleItemClickHandler.setPostState(post,
                    post.isFine() ? 3 : 4, sourceId);
            adapter.refreshItem(recyclerView, adapter.indexOfItem(item));
        } else if (menuItem.getId() == R.id.circle_menu_delete_tv) {
            CircleItemClickHandler.setPostState(post, 5, sourceId);
            int position = adapter.indexOfItem(item);
            if (position >= 0 && position < items.size()) {
                items.remove(position);
            }
            // Called even when position is out of range and nothing was removed.
            adapter.removeItem(recyclerView, position);
        }
    }

    @Override
    public void onChildViewAttachedToWindow(View view) {
        // setReportEnabled(false) turns off this share report for attached rows.
        if (!reportEnabled) {
            return;
        }
        Object tag = view.getTag(R.id.circle_item_tag);
        if (tag instanceof CircleListItemModel) {
            // 上报数据
            CircleReportAgent.reportShare(sourceId, ((CircleListItemModel) tag).data);
        }
    }

    @Override
    public void onChildViewDetachedFromWindow(View view) {

    }
}
