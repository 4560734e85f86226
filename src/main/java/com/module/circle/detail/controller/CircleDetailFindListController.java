/*
 * Drives a discovery feed: a header of popular cards at index 0, posts of item type 5 after it,
 * and configured recommendation cards for circles and users placed at computed positions among
 * them. replacePosts rebuilds or extends the list, runs card placement again through loadCards,
 * redraws everything and writes the posts to a per-user file cache that loadCache reads back once.
 * Card items are cached by index and type, so each placement reuses the same instances. removeCard
 * sets flags that keep a card type out until new data for it is set. Rows coming on screen are
 * reported by item type.
 */
package com.module.circle.detail.controller;

import android.view.View;

import androidx.fragment.app.Fragment;

import com.alnedex.core.log.LogFactory;
import com.alnedex.core.utils.ListUtils;
import com.alnedex.core.utils.MD5Util;
import com.alnedex.core.utils.ObjectSaveUtils;
import com.alnedex.datasdk.module.report.XZReportAgent;
import com.module.base.application.BaseMainApplication;
import com.module.base.circle.model.CirCircleModel;
import com.module.base.circle.model.CircleListItemModel;
import com.module.base.circle.util.CircleReportAgent;
import com.module.base.circle.util.CircleUserUtil;
import com.module.base.circle.util.CircleUtil;
import com.module.base.config.ConfigCard;
import com.module.base.config.ConfigMgr;
import com.module.base.widget.recyclerview.IRecyclerView;
import com.module.circle.R;
import com.module.circle.detail.adapter.CircleListPlusAdapter;
import com.module.circle.home.mapper.CirclePostMapper;
import com.module.circle.home.model.CirPostCircleModel;
import com.module.circle.home.model.CirclePersonCard;
import com.module.circle.home.model.CirclePopularCard;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 圈子发现列表控制器
 */
public class CircleDetailFindListController extends CircleDetailListController {
    // 热门推荐
    private CircleListItemModel findItem;
    /**
     * initState runs from the base constructor before this class's field initializers, so the list
     * made there is replaced by this one afterwards, while personCards and cacheKey keep the
     * values set in initState.
     */
    private List<CirclePopularCard> popularCards = new ArrayList<>();

    private List<CirCircleModel> circleCards = new ArrayList<>();//推荐圈子卡片
    private List<CirclePersonCard> personCards;// 推荐用户卡片
    private HashMap<String, CircleListItemModel> cardItems = new HashMap<String, CircleListItemModel>();//卡片信息缓存
    private ConfigCard.Card topCard;//top卡片配置
    private ConfigCard.Card bottomCard; //bottom卡片配置
    private boolean circleCardRemoved = false;
    private boolean personCardRemoved = false;

    private String cacheKey;
    private boolean cacheLoaded = false;


    public CircleDetailFindListController(String sourceId, IRecyclerView recyclerView, Fragment
            fragment, int featureBarMode) {
        super(sourceId, recyclerView, fragment, featureBarMode);
        adapter.setReportPage(sourceId);
    }

    @Override
    protected void initState() {
        this.popularCards = new ArrayList<>();
        this.personCards = new ArrayList<>();
        // The cache file is keyed per user id, so each user's feed is saved to a different
        // cache file.
        this.cacheKey = MD5Util.getMD5(String.format("%s_%s", CircleUserUtil.getUserId(), "circleFind"));
    }

    @Override
    public boolean insertHeaderCard() {
        boolean inserted = false;
        if (findItem == null) {
            findItem = CircleListItemModel.createFromType(6);
            findItem.data = popularCards;
        }
        if (!items.contains(findItem)) {
            items.add(0, findItem);
            inserted = true;
        }
        return inserted;
    }

    @Override
    protected void loadCards() {
        super.loadCards();
        // Both configs are read again on every call, so a config change takes effect at the next
        // placement; a missing config skips that card type.
        topCard = ConfigMgr.getInstance(BaseMainApplication.getInstance()).getCardType3();
        bottomCard = ConfigMgr.getInstance(BaseMainApplication.getInstance()).getCardType4();
        if (topCard != null) {
            insertCard(topCard);
        }
        if (bottomCard != null) {
            insertCard(bottomCard);
        }
    }

    /**
     * 替换数据
     */
    public boolean replacePosts(List<CirPostCircleModel> items, boolean isRefresh) {
        // With isRefresh false the old posts stay and the new ones go in at index 1, ahead of them
        // and right after the header; with true the whole list, header included, is rebuilt.
        if (isRefresh) {
            this.items.clear();
        }
        if (!this.items.contains(findItem)) {
            insertHeaderCard();
        }
        if (!ListUtils.isEmpty(items)) {
            // Index 1 is valid because the header was just ensured at index 0.
            this.items.addAll(1, buildPostItems(items));
        }
        loadCards();
        adapter.refreshAll(recyclerView);
        // 缓存一份列表数据
        saveCache((ArrayList<CirPostCircleModel>) items);

        CircleUtil.updateCachedPosts(CirclePostMapper.toPostModels(items));

        return true;
    }

    private ArrayList<CircleListItemModel> buildPostItems(List<CirPostCircleModel> posts) {
        if (posts == null) {
            return null;
        }
        ArrayList<CircleListItemModel> items = new ArrayList<>();
        for (CirPostCircleModel post : posts) {
            CircleListItemModel item = CircleListItemModel.create(post.getPostId(), post);
            item.itemType = 5;
            // The value returned by cachePost, not the post itself, becomes the row data.
            item.data = CircleUtil.cachePost(post);
            // 避免列表数据重复
            if (!this.items.contains(item)) {
                items.add(item);
            }
        }
        return items;
    }

    /**
     * 插入配置的推荐卡片
     */
    private void insertCard(final ConfigCard.Card card) {
        LogFactory.createLog("@CircleFeed").i("insert card :%s", card.toString());
        for (int count = 0; count < card.impTimes; count++) {
            // A copy's key combines its index and card type, e.g. count_1_cardType_3, so cardItems
            // hands back the same item each time loadCards runs.
            String key = cardKey(count, card.cardType);
            CircleListItemModel item = cardItems.get(key);
            if (null == item) {
                // Card types other than 3 and 4 leave item null; it is still stored in the map but
                // never inserted.
                switch (card.cardType) {
                    // 推荐圈子
                    case 3:
                        item = CircleListItemModel.createFromType(7);
                        item.data = circleCards;
                        item.key = key;
                        break;
                    case 4:
                        item = CircleListItemModel.createFromType(12);
                        item.data = personCards;
                        item.key = key;
                        break;
                }
                cardItems.put(key, item);
            }
            // 判断是否已经存在
            if (items.contains(item)) {
                items.remove(item);
            }
            if (items.contains(item)) {
                continue;
            }
            // Each copy lands freq + 1 slots after the previous one. With offset 2 and freq 3,
            // copies go to 2, 6 and 10, with three rows between them because the earlier copies
            // are already in the list. A position past the end is skipped, while one equal to the
            // size appends.
            int position = card.offset + card.freq * count + count;
            if (position > this.items.size()) {
                continue;
            }
            if (null != item) {
                boolean canadd = true;
                // The flag set by removeCard keeps the card out until setCircleCards or
                // setPersonCards clears it.
                switch (card.cardType) {
                    case 3:
                        canadd = !circleCardRemoved;
                        break;
                    case 4:
                        item.key = key;
                        canadd = !personCardRemoved;
                        break;
                }
                if (canadd) {
                    items.add(position, item);
                }
            }
        }
    }


    private String cardKey(int index, int cardType) {
        return String.format("count_%d_cardType_%d", index, cardType);
    }


    /**
     * 更新热门推荐列表数据
     *
     * @param items
     */
    public void setPopularCards(List<CirclePopularCard> items) {
        popularCards.clear();
        popularCards.addAll(items);
        // A missing header is inserted and reported to the adapter as a new row; otherwise the
        // existing header row is redrawn in place.
        if (insertHeaderCard()) {
            adapter.insertItem(recyclerView, findItem.getPosition());
        } else {
            adapter.refreshItem(recyclerView, findItem.getPosition());
        }
    }


    public void removeHeaderCard() {
        if (items.contains(findItem) && findItem != null) {
            items.remove(findItem);
            adapter.removeItem(recyclerView, findItem.getPosition());
        }
    }


    /**
     * 设置热门卡片数据源
     *
     * @param circles
     */
    public void setCircleCards(List<CirCircleModel> circles) {
        // Refilled in place because each type 7 card item holds this list as its data. Cached
        // adapters for that type are dropped and the removal flag is cleared, but nothing is
        // redrawn until the next placement or refresh.
        this.circleCards.clear();
        this.circleCards.addAll(circles);
        adapter.clearCachedAdapters(7);
        circleCardRemoved = false;
    }

    /**
     * 用户列表卡片
     *
     * @param persions
     */
    public void setPersonCards(List<CirclePersonCard> persions) {
        this.personCards.clear();
        this.personCards.addAll(persions);
        adapter.clearCachedAdapters(12);
        personCardRemoved = false;
    }


    @Override
    public void addItems(List items, boolean append) {
        // Offset 1 puts prepended posts after the header at index 0.
        insertItems(items, append, 5, 1);
    }

    /**
     * 如果列表为空则出发下拉刷新操作
     */
    public void refreshIfEmpty() {
        // The count includes the header and card rows, so a list holding only the header does not
        // start a refresh.
        if (getItemCount() == 0) {
            recyclerView.startRefresh();
        }
    }

    /**
     * 读取列表缓存
     */
    public void loadCache(ObjectSaveUtils.IFileCache fileCache) {
        // Only the first call reads the file, and it does so asynchronously; later calls answer
        // the callback at once with code 2 and no data.
        if (!cacheLoaded) {
            ObjectSaveUtils.asyncReadFromFileCache(BaseMainApplication.getInstance(), cacheKey, fileCache);
            cacheLoaded = true;
        } else if (fileCache != null) {
            fileCache.onCacheResponse(2, null);
        }
    }


    public void saveCache(ArrayList<CirPostCircleModel> responses) {
        if (ListUtils.isEmpty(responses)) {
            return;
        }
        ObjectSaveUtils.asyncWriteToFileCache(BaseMainApplication.getInstance(), cacheKey, responses, new ObjectSaveUtils.IFileCache() {
            @Override
            public void onCacheResponse(int i, Object o) {
            }
        });
    }

    /**
     * Visible cards of a type are removed right away only when that type's data list is empty, but
     * the flag is set either way. Cards whose data is not empty therefore stay until the next
     * loadCards, which takes them out and does not put them back. Types other than 3 and 4 do
     * nothing.
     */
    public void removeCard(int cardType) {
        ArrayList<CircleListItemModel> it = (ArrayList<CircleListItemModel>) items;
        ArrayList<CircleListItemModel> toBeRemove = new ArrayList<>();
        if (cardType == 4) {
            if (ListUtils.isEmpty(personCards)) {
                for (CircleListItemModel model : it) {
                    if (model.itemType == 12) {
                        toBeRemove.add(model);
                    }
                }
                if (toBeRemove.size() > 0) {
                    items.removeAll(toBeRemove);
                    if (adapter instanceof CircleListPlusAdapter) {
                        adapter.removeCachedAdapter(12);//清空缓存的adapter
                    }
                    adapter.refreshAll(recyclerView);
                }

            }
            personCardRemoved = true;
        } else if (cardType == 3) {
            if (ListUtils.isEmpty(circleCards)) {
                for (CircleListItemModel model : it) {
                    if (model.itemType == 7) {
                        toBeRemove.add(model);
                    }
                }
                if (toBeRemove.size() > 0) {
                    items.removeAll(toBeRemove);
                    if (adapter instanceof CircleListPlusAdapter) {
                        adapter.removeCachedAdapter(7);//清空缓存的adapter
                    }
                    adapter.refreshAll(recyclerView);
                }
            }
            circleCardRemoved = true;
        }
    }


    @Override
    public void onChildViewAttachedToWindow(View view) {
        // Replaces the base reporting entirely, so reportEnabled is not checked here. Item type 5
        // reports a post visit, type 12 reports a list show only when its data list is not empty,
        // and other types report nothing.
        Object tag = view.getTag(R.id.circle_item_tag);
        if (tag instanceof CircleListItemModel) {
            CircleListItemModel model = (CircleListItemModel) tag;
            switch (model.itemType) {
                case 5:
                    CircleReportAgent.reportPostVisit(CirclePostMapper.toPostModel((CirPostCircleModel) model.data), sourceId);
                    break;
                case 12:
                    if (model.data instanceof ArrayList) {
                        ArrayList<?> datas = (ArrayList<?>) model.data;
                        if (datas.size() > 0) {
                            XZReportAgent.reportListShow(sourceId, "rw1", "eyJjb250ZW50X3R5cGUiOiIweDAwMTAwMDAwIiwiaXRlbV9pZCI6InJ3MSJ9", 0L,
                                    null, null, null);
                        }
                    }
                    break;
            }
        }
    }
}
