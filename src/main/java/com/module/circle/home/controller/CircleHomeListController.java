/*
 * Drives a circle feed list: it owns the row list, builds the adapter over that same list, and
 * after each change to the list tells the adapter which rows to redraw. Callers add circles at the
 * bottom, at a set insert position or from index 1, and update or remove single rows by id or
 * index. After release, the methods that check the adapter do nothing. As the adapter's listener
 * it reports visits and shares for its page id and hands clicks to CircleItemClickHandler. It also
 * keeps one pending action that runs when the user confirms the dialog opened by
 * showConfirmDialog.
 */
package com.module.circle.home.controller;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.alnedex.analysis.AnalysisProxy;
import com.alnedex.core.utils.ListUtils;
import com.module.base.application.BaseMainApplication;
import com.module.base.circle.home.adapter.CircleListAdapter;
import com.module.base.circle.home.adapter.ICircleListAdapterListener;
import com.module.base.circle.home.controller.CircleItemClickHandler;
import com.module.base.circle.model.CirCircleModel;
import com.module.base.circle.model.CirPostModel;
import com.module.base.circle.model.CircleListItemModel;
import com.module.base.circle.setting.dialog.ConfirmDialog;
import com.module.base.circle.util.CircleReportAgent;
import com.module.base.circle.util.CircleUtil;
import com.module.base.circle.widget.CircleManagePostMenuListener;
import com.module.base.main.ui.CommonDividerLinearItemDecoration;
import com.module.base.models.FeedBackDialogFragment;
import com.module.base.util.CircleCoreUtil;
import com.module.base.widget.recyclerview.IRecyclerView;
import com.module.circle.R;
import com.module.circle.home.adapter.CircleListHotAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * CircleHomeListController
 * <p>
 * 圈子首页信息流控制类
 */

public class CircleHomeListController
        implements RecyclerView.OnChildAttachStateChangeListener,
        ICircleListAdapterListener, ConfirmDialog.IConfirmDialogClickListener, CircleManagePostMenuListener {

    /**
     * List adapter
     */
    protected CircleListAdapter adapter;

    /**
     * Data items
     */
    protected List<CircleListItemModel> items;

    /**
     * List view
     */
    protected IRecyclerView recyclerView;

    /**
     * List owner
     */
    protected Fragment fragment;

    /**
     * 让用户确定/取消的对话框
     */
    private ConfirmDialog confirmDialog;

    /**
     * 数据第一次加载
     */
    protected boolean initialFlag = false;

    /**
     * 在子页面attach 父窗口的时候，上报数据
     */
    private boolean reportOnAttach = true;

    /**
     * 圈子列表页面ID
     */
    private String pageId;

    /**
     * Index where appendOrInsertCircles puts non-bottom batches; it defaults to the top and must
     * not exceed the list size when used, or addAll throws IndexOutOfBoundsException.
     */
    private int insertPosition = 0;

    /**
     * Action saved by showConfirmDialog; onConfirm runs it once and then clears it.
     */
    private Runnable confirmAction;

    public CircleHomeListController(String pageId, IRecyclerView listView, Fragment owner, boolean pageInitOnCreate) {
        this.pageId = pageId;
        this.recyclerView = listView;
        this.fragment = owner;
        // Change animations take no time, so rows redrawn by refreshItem update in place.
        this.recyclerView.getItemAnimator().setChangeDuration(0);
        // items must exist and recyclerView must be set before createAdapter, which passes the
        // list and the view's context to the adapter. The adapter reads this same list, so each
        // later change to items must be followed by an adapter notification.
        items = new ArrayList<>();
        createAdapter();
        adapter.setListener(this);
        this.recyclerView.setAdapter(adapter);
        // Lets attached rows be reported as shares; release removes this listener again.
        this.recyclerView.addOnChildAttachStateChangeListener(this);
        initialFlag = pageInitOnCreate;
        addDividerDecoration();
    }

    public CircleHomeListController(String pageId, IRecyclerView listView, Fragment owner) {
        this(pageId, listView, owner, false);
    }

    protected void createAdapter() {
        // A subclass overriding this must still build its adapter over this items list, so that
        // the controller's index-based updates match the adapter's rows.
        adapter = new CircleListHotAdapter(recyclerView.getContext(), items);
    }

    public void release() {
        // After release the adapter and view are null, methods that check the adapter return
        // early, and getItemCount reports 0 because the list was cleared.
        if (items != null) {
            items.clear();
        }

        if (adapter != null) {
            adapter.clearContext();
            adapter = null;
        }

        if (recyclerView != null) {
            recyclerView.removeOnChildAttachStateChangeListener(this);
            recyclerView = null;
        }
    }

    /**
     * 列表项是否为空
     */
    public boolean isItemsEmpty() {
        return ListUtils.isEmpty(items);
    }

    /**
     * 从第二项起插入圈子，返回新数据是否与当前列表不同
     */
    public boolean prependNewCircles(List<CirCircleModel> circles) {
        if (adapter == null) {
            return false;
        }

        // hidePrompt becomes true only when both lists are non-empty, equal in size and match id
        // by id in order, ignoring case. For example, current rows A,B and new a,B match, so
        // nothing is added and false is returned, while new A,C mismatch at index 1.
        boolean hidePrompt = false;
        if (!ListUtils.isEmpty(this.items) && !ListUtils.isEmpty(circles)) {
            int itemCount = items.size();
            int circleCount = circles.size();
            if (itemCount == circleCount) {
                hidePrompt = true;
                for (int i = 0; i < circleCount; i++) {
                    CirCircleModel circle1 = circles.get(i);
                    // Every current row's data must be a CirCircleModel here, or the cast throws.
                    CirCircleModel circle2 = (CirCircleModel) this.items.get(i).data;
                    if (!circle1.getCircleId().equalsIgnoreCase(circle2.getCircleId())) {
                        hidePrompt = false;
                        break;
                    }
                }
            }
        }

        if (!hidePrompt && !ListUtils.isEmpty(circles)) {
            // New rows go in at index 1, keeping the first row in place, and duplicates already in
            // the list are dropped; an empty list takes them from index 0.
            items.addAll(Math.min(1, items.size()), toListItemModels(circles, 8));
        }
        // The whole list is redrawn even when nothing was added, and empty input still returns
        // true.
        adapter.refreshAll(recyclerView);
        return !hidePrompt;
    }

    protected void addDividerDecoration() {
        Context context = recyclerView.getContext();

        // add divider
        final int dividerSize = 2;

        Drawable circleDivider = ContextCompat.getDrawable(context, R.drawable.skin_circle_item_post_list_divider);
        RecyclerView.ItemDecoration postDivider = new CommonDividerLinearItemDecoration(
                dividerSize, circleDivider, false, false, 0, null);
        recyclerView.addItemDecoration(postDivider);
    }

    /**
     * 添加圈子列表数据
     *
     * @param circles       圈子数据列表
     * @param isBottomFlush true：表示底部刷新数据 false:中间刷新数据
     */
    public void addCircles(List<CirCircleModel> circles, boolean isBottomFlush) {
        // Nothing happens for an empty batch or after release; type 8 is the row type that
        // CircleListHotAdapter builds hot-circle holders for.
        if (circles == null || circles.size() == 0 || adapter == null) {
            return;
        }
        appendOrInsertCircles(circles, isBottomFlush, 8);
    }

    /**
     * 决定加载数据位置，列表底部还是中间
     *
     * @param circles       圈子数据列表
     * @param isBottomFlush 是否刷新底部
     * @param itemType      列表项类型
     */
    protected void appendOrInsertCircles(List<CirCircleModel> circles, boolean isBottomFlush, int itemType) {
        List<CircleListItemModel> pendingItems = toListItemModels(circles, itemType);
        // A batch whose circles are all null or already listed leaves both the list and the
        // adapter untouched.
        if (pendingItems.size() == 0) {
            return;
        }

        if (isBottomFlush) {
            items.addAll(pendingItems);
            // The size before the add is passed, so with 5 rows plus 3 new ones it passes 5
            // together with a count of 3.
            adapter.insertItems(recyclerView, items.size() - pendingItems.size(), pendingItems.size());
        } else {
            // Middle inserts go to insertPosition and redraw every row rather than a ranged
            // insert.
            items.addAll(insertPosition, pendingItems);
            adapter.refreshAll(recyclerView);
        }
    }

    /**
     * 刷新指定圈子
     *
     * @param circleId
     */
    public void refreshItemById(String circleId) {
        if (adapter == null) {
            return;
        }

        // findPosition gives -1 for an unknown id or after release, and -1 is skipped.
        int index = findPosition(circleId);
        if (index > -1) {
            adapter.refreshItem(recyclerView, index);
        }
    }

    /**
     * 刷新指定位置数据
     *
     * @param position 位置
     */
    public void refreshItemAt(int position) {
        if (adapter == null) {
            return;
        }
        // Negative positions, such as a -1 from findPosition, are ignored.
        if (position > -1) {
            adapter.refreshItem(recyclerView, position);
        }
    }

    /**
     * 更新圈子ID
     *
     * @param fromId 原id
     * @param toId   目标id
     */
    public void updateCircleId(String fromId, String toId) {
        // An empty new id leaves the row unchanged.
        if (TextUtils.isEmpty(toId)) {
            return;
        }

        if (adapter == null) {
            return;
        }
        int index = adapter.indexOfItemById(fromId);
        if (index < 0) {
            return;
        }
        CircleListItemModel item = adapter.getItem(index);
        // Only rows holding a circle are renamed.
        if (item == null || !CirCircleModel.class.isInstance(item.data)) {
            return;
        }
        // key takes the new id. The cache entry is removed under the old id before setCircleId
        // overwrites it, then the circle is passed to CircleUtil.refreshCircle under its new id.
        item.key = toId;
        CirCircleModel circle = (CirCircleModel) item.data;
        CircleUtil.removeCircle(circle.getCircleId());
        circle.setCircleId(toId);
        CircleUtil.refreshCircle(circle);
        adapter.refreshItem(recyclerView, index);
    }

    /**
     * 移除指定位置的数据
     *
     * @param index
     */
    public void removeItemAt(int index) {
        // Out-of-range indexes and calls after release are ignored. The row leaves items before
        // the adapter is told, so the adapter's positions stay aligned with the list.
        if (index < 0 || items == null || index >= items.size() || adapter == null) {
            return;
        }

        items.remove(index);
        adapter.removeItem(recyclerView, index);
    }

    /**
     * 显示确认对话框
     *
     * @param context       Context
     * @param messageResId  消息资源ID
     * @param relatedAction 需要确认的动作
     */
    protected void showConfirmDialog(Context context, @StringRes int messageResId, Runnable relatedAction) {
        // Each call creates a new dialog and replaces the saved reference; this controller
        // receives that dialog's confirm and cancel clicks.
        confirmDialog = new ConfirmDialog(context);
        confirmDialog.setTitleRes(messageResId);
        confirmDialog.setClickListener(this);
        confirmDialog.show();
        confirmAction = relatedAction;
    }

    /**
     * 将圈子数据对象转换成列表项数据对象
     *
     * @param circles        圈子数据列表
     * @param listItemFormat 信息流格式
     * @return
     */
    protected ArrayList<CircleListItemModel> toListItemModels(List<CirCircleModel> circles, int listItemFormat) {
        ArrayList<CircleListItemModel> pendingItems = new ArrayList<>();
        for (CirCircleModel circle : circles) {
            // Null circles are skipped.
            if (circle == null) {
                continue;
            }
            CircleListItemModel item = CircleListItemModel.create(circle.getCircleId(), circle);
            item.itemType = listItemFormat;
            // The row data becomes whatever CircleUtil.refreshCircle returns, which need not be
            // the circle passed in.
            item.data = CircleUtil.refreshCircle(circle);

            // Duplicates are checked only against rows already in items, so the same circle twice
            // in one batch is kept twice.
            if (!items.contains(item)) {
                pendingItems.add(item);
            }
        }
        return pendingItems;
    }

    public int getItemCount() {
        return items.size();
    }

    public int findPosition(String circleId) {
        if (adapter == null) {
            return -1;
        }
        return adapter.indexOfItemById(circleId);
    }

    public void setReportOnAttach(boolean reportOnAttach) {
        this.reportOnAttach = reportOnAttach;
    }

    @Override
    public void onChildViewAttachedToWindow(View view) {
        // While reporting is off, attaching rows reports nothing.
        if (!reportOnAttach) {
            return;
        }

        // Each attach reports again, so a row scrolled out and back in counts twice; only views
        // tagged with a list item under circle_item_tag are reported.
        Object tag = view.getTag(R.id.circle_item_tag);
        if (tag instanceof CircleListItemModel) {
            CircleListItemModel item = (CircleListItemModel) tag;
            CircleReportAgent.reportShare(pageId, item.data);
        }
    }

    @Override
    public void onChildViewDetachedFromWindow(View view) {

    }


    @Override
    public void onCircleClick(View view, CirCircleModel circle) {

    }

    @Override
    public void onItemClick(View view, CircleListItemModel item) {
        // The visit is reported before the detail screen opens.
        CircleReportAgent.reportVisit(pageId, item);
        CircleItemClickHandler.openItemDetail(view, item);
    }

    /**
     * @param view Item view clicked
     * @param post 帖子
     */
    @Override
    public void onPostClick(View view, CirPostModel post) {
        CircleReportAgent.reportVisit(pageId, post);
        CircleItemClickHandler.openPostDetail(view, post);
    }

    @Override
    public void onImageClick(View view, CircleListItemModel item, int position) {

    }

    /**
     * 执行圈子的加入/关注动作
     */
    @Override
    public void onJoinClick(View view, CircleListItemModel listItem) {
        // Joining only applies to rows holding a circle.
        if (listItem.data instanceof CirCircleModel) {
            CircleItemClickHandler.toggleCircleJoin(pageId, view.getContext(), (CirCircleModel) listItem.data, null);
        }
    }

    @Override
    public void onVideoClick(View view, CircleListItemModel item) {
        // This needs an Activity context; otherwise the visit is not reported and the video is not
        // played.
        if (recyclerView != null && recyclerView.getContext() instanceof Activity) {
            CircleReportAgent.reportVisit(pageId, item);
            CircleItemClickHandler.playItemVideo((Activity) recyclerView.getContext(), item);
        }
    }

    /**
     * 执行分享操作
     */
    @Override
    public void onShareClick(View view, CircleListItemModel listItem) {
        if (recyclerView != null && recyclerView.getContext() instanceof Activity) {
            String from = "post_list_share";
            // Two specific page ids label shares as circle-list shares; every other page uses the
            // post-list label.
            if ("0x081834".equals(pageId) || "0x081835".equals(pageId)) {
                from = "circle_list_share";
            }

            CircleItemClickHandler.shareItem((Activity) recyclerView.getContext(), listItem, pageId, from);
        }
    }

    @Override
    public void onLikeClick(View view, CircleListItemModel listItem) {
        CircleItemClickHandler.toggleItemLike(pageId, view, listItem);
    }

    @Override
    public void onFeedbackClick(View view, CircleListItemModel item) {
        if (item.data instanceof CirCircleModel) {
            CirCircleModel circle = (CirCircleModel) item.data;
            // Circles without an id or still being created get no feedback dialog; posts follow
            // the same rule below.
            if (TextUtils.isEmpty(circle.getCircleId()) || CircleCoreUtil.CircleCreate.isCreating(circle)) {
                return;
            }

            FeedBackDialogFragment.showFromParcelable(fragment, view, circle);
        } else if (item.data instanceof CirPostModel) {
            CirPostModel post = (CirPostModel) item.data;
            if (TextUtils.isEmpty(post.getPostId()) || CircleCoreUtil.PostCreate.isCreating(post)) {
                return;
            }

            FeedBackDialogFragment.showFromParcelable(fragment, view, post);
        }
    }

    @Override
    public void onMoreClick(View view, CircleListItemModel item) {

    }

    @Override
    public void onConfirm(ConfirmDialog dialog) {
        Context context = BaseMainApplication.getInstance();
        // Analytics use the application context, and the confirm event is logged before the action
        // runs.
        AnalysisProxy.onEvent(context, "Out_circle_dialog_confirm");
        if (confirmAction != null) {
            // The action runs once and is cleared before the dialog is dismissed.
            confirmAction.run();
            confirmAction = null;
        }
        if (confirmDialog != null) {
            confirmDialog.dismiss();
            confirmDialog = null;
        }
    }

    @Override
    public void onCancel(ConfirmDialog dialog) {
        Context context = BaseMainApplication.getInstance();
        AnalysisProxy.onEvent(context, "Out_circle_dialog_cancel");
        // Cancel only dismisses; the saved action stays until the next showConfirmDialog replaces
        // it.
        if (confirmDialog != null) {
            confirmDialog.dismiss();
            confirmDialog = null;
        }
    }

    public void requestData() {
    }

    public String getSortedCircleIds() {
        return null;
    }

    public List<CirCircleModel> excludeDuplicateCircles(List<CirCircleModel> list1, List<CirCircleModel> list2) {
        List<CirCircleModel> targetList = new ArrayList<>();
        // If either list is null, list2 is returned as it is, or a new empty list when list2 is
        // null too.
        if (list1 == null || list2 == null) {
            if (list2 != null) {
                targetList = list2;
            }
            return targetList;
        }
        //排除重复的圈子推荐
        for (CirCircleModel info1 : list1) {
            // A circle in list2 is dropped when its id equals one in list1 or it is still being
            // created. With list1 empty nothing is dropped; for example, list1 A and list2 A,B
            // leaves B.
            for (CirCircleModel info2 : list2) {
                if (info1.getCircleId().equals(info2.getCircleId()) ||
                        CircleCoreUtil.CircleCreate.isCreating(info2.getCircleId())) {
                    targetList.add(info2);
                }
            }
        }
        // list2 is changed in place and returned, so the caller's list loses these circles too.
        list2.removeAll(targetList);

        return list2;
    }

    @Override
    public void onMenuItemClick(View tag, View itemView) {
        tag.getId();
    }

    public void clearItems() {
        // This does nothing after release; otherwise it empties the list, redraws all rows and
        // calls showHasMoreData on the list view.
        if (items != null && adapter != null) {
            items.clear();
            adapter.notifyDataSetChanged();
            recyclerView.showHasMoreData();
        }
    }

    public void setInsertPosition(int position) {
        // Takes effect on the next non-bottom appendOrInsertCircles; the value is not checked
        // here.
        insertPosition = position;
    }
}
