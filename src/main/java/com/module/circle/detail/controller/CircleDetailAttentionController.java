/*
 * Shows a post list topped by one header card whose data is a list of popular cards, kept at index
 * 0 of the inherited items list. insertHeaderCard creates that header once and re-adds it whenever
 * it is missing. updatePopularCards refills the list the header points to, and refreshHeader then
 * inserts or redraws the header row. Posts are built with item type 5, and prepended posts go in
 * at index 1 so the header stays first.
 */
package com.module.circle.detail.controller;

import androidx.fragment.app.Fragment;

import com.module.base.circle.model.CircleListItemModel;
import com.module.base.circle.util.CircleUtil;
import com.module.base.widget.recyclerview.IRecyclerView;
import com.module.circle.home.model.CirPostCircleModel;
import com.module.circle.home.model.CirclePopularCard;

import java.util.ArrayList;
import java.util.List;

public class CircleDetailAttentionController extends CircleDetailListController<CirPostCircleModel>{

    private CircleListItemModel attentionItem;
    private List<CirclePopularCard> popularCards;

    public CircleDetailAttentionController(String sourceId, IRecyclerView recyclerView, Fragment
            fragment, int featureBarMode) {
        super(sourceId, recyclerView, fragment, featureBarMode);
    }


    @Override
    protected void initState() {
        super.initState();
        // initState runs from the base constructor; this field has no initializer, so the list
        // made here is the one that stays.
        popularCards = new ArrayList<>();
    }

    @Override
    public boolean insertHeaderCard() {
        boolean inserted = false;
        if (attentionItem == null) {
            // Built once and kept, so after the list is cleared later calls re-add this same
            // instance.
            attentionItem = CircleListItemModel.createFromType(13);
            attentionItem.data = popularCards;
        }
        if (!items.contains(attentionItem)) {
            items.add(0, attentionItem);
            inserted = true;
        }
        return inserted;
    }


    @Override
    public boolean replaceItems(List<CirPostCircleModel> items) {
        if (adapter == null) {
            return false;
        }
        // Same as the base method, but it builds items with type 5. loadItems clears the list and
        // re-adds the header first.
        loadItems(items, 5);
        CircleUtil.updateCachedPosts(items);
        return true;
    }

    @Override
    public void addItems(List<CirPostCircleModel> items, boolean append) {
        insertItems(items, append, 5, 1);
    }

    /**
     * 更新推荐列表数据
     *
     * @param items
     */
    public void updatePopularCards(List<CirclePopularCard> items, int fineCount, int latestCount) {
        // Refilled in place because the header item's data is this same list. The adapter is not
        // asked to redraw, so call refreshHeader afterwards to show the new cards.
        popularCards.clear();
        popularCards.addAll(items);
        if (adapter != null) {
            adapter.setCircleCounts(fineCount, latestCount);
        }
    }

    /**
     * 刷新头部
     */
    public void refreshHeader() {
        if (adapter != null) {
            if (insertHeaderCard()) {
               adapter.insertItem(recyclerView, attentionItem.getPosition());
            } else {
                adapter.refreshItem(recyclerView, attentionItem.getPosition());
            }
        }
    }

    /**
     * 清空数据
     */
    @Override
    public void clearAndRefresh() {
        popularCards.clear();
        super.clearAndRefresh();
    }

    /**
     * 推荐卡片数量
     *
     * @return
     */
    public int getPopularCardCount() {
        if (popularCards != null) {
            return popularCards.size();
        }
        return 0;
    }
}
