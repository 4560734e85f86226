/*
 * Extends the base circle list adapter with two kinds of rows: a post shown under a header about
 * its circle (item type 5), and card groups (types 6, 7, 12, 13) that each hold a horizontal
 * RecyclerView of cards. onCreateViewHolder and onBindViewHolder call the base class first, and
 * only handle the types it leaves to them, switching on the inherited currentItem. Each card
 * group's inner adapter is built once per item type and kept in adapterCache, so rebinding a group
 * reuses the same inner adapter and its state. The static counters set through setCircleCounts are
 * shared by all instances and read by the my-circle card adapter. The nested adapters handle their
 * own clicks and report results through event notifications.
 */
package com.module.circle.detail.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alnedex.core.event.EventEye;
import com.alnedex.core.utils.ListUtils;
import com.alnedex.datasdk.XZDataAgent;
import com.alnedex.datasdk.model.entity.common.Result;
import com.alnedex.datasdk.module.report.XZReportAgent;
import com.alnedex.datasdk.network.IRequestCallback;
import com.module.base.circle.home.adapter.CircleListAdapter;
import com.module.base.circle.model.CirCircleModel;
import com.module.base.circle.model.CircleListItemModel;
import com.module.base.circle.setting.dialog.ConfirmDialog;
import com.module.base.circle.util.CircleReportAgent;
import com.module.base.circle.util.CircleUserUtil;
import com.module.base.circle.util.CircleUtil;
import com.module.base.controller.LoginController;
import com.module.base.router.IMRouter;
import com.module.base.setting.ui.DialogFactory;
import com.module.base.widget.CircleImageView;
import com.module.base.widget.SelectorTextView;
import com.module.base.widget.SequenceSuperposeImage;
import com.module.circle.CircleController;
import com.module.circle.R;
import com.module.circle.account.AccountController;
import com.module.circle.home.controller.CircleRecommendPersonController;
import com.module.circle.home.mapper.CirclePostMapper;
import com.module.circle.home.model.CirPostCircleModel;
import com.module.circle.home.model.CirclePersonCard;
import com.module.circle.home.model.CirclePopularCard;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 增加卡片区域、显示文章的扉页
 */
public class CircleListPlusAdapter extends CircleListAdapter {

    /**
     * Static, so every instance and every nested adapter sees one value; it is written only
     * through setCircleCounts.
     */
    public static volatile int pageSize;// 分页大小
    /**
     * Read by CircleCardAdapter to choose its layout: below 2, a leading entry is shown and its
     * click opens a create-circle prompt. Volatile makes a write from one thread visible to
     * readers on another.
     */
    public static volatile int joinedCircleCount;// 加入圈子的个数

    /**
     * Keyed by getItemTypeKey, so there is at most one inner adapter per item type. A second item
     * of the same type gets the adapter that was built from the first item's data.
     */
    private HashMap<String, RecyclerView.Adapter> adapterCache = new HashMap<>();// 卡片分组的recyclerView adapter的缓存

    public CircleListPlusAdapter(Context context, List<CircleListItemModel> items) {
        super(context, items);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The base class returns a holder for the types it knows, and null for the types this
        // subclass adds.
        RecyclerView.ViewHolder holder = super.onCreateViewHolder(parent, viewType);
        if (holder != null) {
            return holder;
        }
        // Type 5 returns at once with its own holder. Types 6, 7, 12 and 13 all inflate the same
        // group layout and differ only in how they are bound.
        switch (viewType) {
            case 5: // 文章扉页
                return new PostViewShowCircleHolder(inflater.inflate(R.layout.circle_list_item_post, parent, false));
            case 6: // 发现tab中通信圈
            case 7: // 推荐圈子
                holder = new CardGroupHolder(inflater.inflate(R.layout.circle_list_item_card_popular_group, parent, false));
                break;
            case 12: // 推荐人员
            case 13://我的圈子
                holder = new CardGroupHolder(inflater.inflate(R.layout.circle_list_item_card_popular_group, parent, false));
                break;
        }
        return holder;
    }

    @Override
    public void clearContext() {
        super.clearContext();
        if (adapterCache != null) {
            // getOrCreateAdapter stores only a CircleRecommendPersonAdapter under the type 12 key,
            // which makes this cast hold. That adapter is the one that registers an event
            // observer, so it is the one released here.
            CircleRecommendPersonAdapter adapter = (CircleRecommendPersonAdapter) adapterCache.get(getItemTypeKey(12));
            if (adapter != null) {
                adapter.release();
            }
        }
    }

    /**
     * 指定类型已有缓存的adapter时，清空全部缓存
     *
     * @param type 卡片的类型
     */
    public void clearCachedAdapters(int type) {
        // Looks up a single type, but when that type is present it empties the whole cache, so the
        // next bind of every group builds a new inner adapter from the item's current data.
        if (adapterCache != null) {
            RecyclerView.Adapter adapter = adapterCache.get(getItemTypeKey(type));
            if (adapter != null) {
                adapterCache.clear();
            }
        }
    }

    /**
     * 设置圈子数据
     *
     * @param size  每一页的长度
     * @param count 加入的圈子的个数
     */
    public void setCircleCounts(int size, int count) {
        // Both values go into the static fields, so the last call from any instance takes effect
        // for all of them.
        pageSize = size;
        joinedCircleCount = count;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        // The base bind runs first and leaves currentItem set for this position. The position is
        // then stored on the model so that click handling can use it later.
        super.onBindViewHolder(holder, position);
        currentItem.setPosition(position);
        // Each cast relies on the holder class that onCreateViewHolder created for the same type.
        switch (currentItem.itemType) {
            case 5: // 文章扉页
                bindPostViewShow((PostViewShowCircleHolder) holder, (CirPostCircleModel) currentItem.data, currentItem);
                break;
            case 6: // 发现tab中通信圈
                bindFindCardGroup((CardGroupHolder) holder, currentItem);
                break;
            case 7: // 推荐圈子
                bindRecommendCardGroup((CardGroupHolder) holder, currentItem);
                break;
            case 13: // 我的圈子
                bindMyCircleGroup((CardGroupHolder) holder, currentItem);
                break;
            case 12://推荐人员
                bindRecommendPersonGroup((CardGroupHolder) holder, currentItem);
                break;
        }
    }

    /**
     * 在父类的基础上处理点击事件
     */
    @Override
    protected boolean handleCustomClick(View v, CircleListItemModel currentItem) {
        // The base result is ignored. This method returns true only for the clicks it handles
        // itself.
        super.handleCustomClick(v, currentItem);
        int id = v.getId();
        // The more icon carries its item model as a tag. Only types 6 and 13 open a screen, but a
        // click from any type returns true.
        if (id == R.id.circle_hot_card_more) { // 热门卡片
            switch (currentItem.itemType) {
                case 6: // tab中通信圈
                    CircleController.openHotCircle(context);
                    break;
                case 13: // 我的圈子
                    CircleController.openMyCircle(context);
                    break;
            }
            return true;
        } else if (id == R.id.post_container_circle_info) {
            // Only posts bound through bindPostCircleInfo carry this model, so the header click
            // opens the circle and reports the visit with the post converted by the mapper.
            if (currentItem.data instanceof CirPostCircleModel) {
                CircleController.openCircleDetail(context, ((CirPostCircleModel) currentItem.data).getCircleId());
                // 点击上报
                CircleReportAgent.reportPostVisit(CirclePostMapper.toPostModel(((CirPostCircleModel) currentItem.data)), reportPage);
                return true;
            }
        }
        return false;
    }

    /**
     * 绑定 找圈子 样式 CardGroupHolder
     */
    private void bindFindCardGroup(CardGroupHolder holder, CircleListItemModel currentItem) {
        // The tag on the more icon carries the item model that handleCustomClick needs in order to
        // choose the target screen.
        holder.moreIcon.setVisibility(View.VISIBLE);
        holder.moreIcon.setEnabled(true);
        holder.moreIcon.setOnClickListener(this);
        holder.moreIcon.setTag(R.id.circle_item_tag, currentItem);
        holder.fireIcon.setVisibility(View.GONE);
        // Removes an item-level listener that an earlier binding of this recycled view may have
        // set.
        holder.itemView.setOnClickListener(null);
        setupCardRecycler(holder.recyclerView, currentItem);
    }

    /**
     * 绑定 推荐圈子 样式 CardGroupHolder
     */
    private void bindRecommendCardGroup(CardGroupHolder holder, CircleListItemModel currentItem) {
        // INVISIBLE keeps the icon's space in the layout, and disabling it stops clicks. No tag or
        // listener is set for this type.
        holder.moreIcon.setVisibility(View.INVISIBLE);
        holder.moreIcon.setEnabled(false);
        holder.fireIcon.setVisibility(View.VISIBLE);
        holder.fireIcon.setImageResource(R.drawable.circle_recommend_hot_icon);
        holder.tagView.setText(context.getString(R.string.circle_recommend_circle));
        setupCardRecycler(holder.recyclerView, currentItem);
    }

    /**
     * 绑定 推荐人员 样式 CardGroupHolder
     */
    private void bindRecommendPersonGroup(CardGroupHolder holder, CircleListItemModel currentItem) {
        // Set up like the recommend-circle group, except that the fire icon is hidden and the
        // title comes from a different string.
        holder.moreIcon.setVisibility(View.INVISIBLE);
        holder.moreIcon.setEnabled(false);
        holder.fireIcon.setVisibility(View.GONE);
        holder.tagView.setText(R.string.circle_recommend_person);
        setupCardRecycler(holder.recyclerView, currentItem);
    }

    /**
     * 绑定 文章扉页 类型
     */
    private void bindPostViewShow(PostViewShowCircleHolder holder, CirPostCircleModel data, CircleListItemModel currentItem) {
        // 绑定普通的文章
        bindPost(holder.postHolder, data, currentItem);
        // 绑定文章扉页
        bindPostCircleInfo(holder.infoHolder, data, currentItem);
    }

    /**
     * 绑定 @文章内容中 的圈子信息
     */
    private void bindPostCircleInfo(PostCircleInfoHolder holder, CirPostCircleModel data, CircleListItemModel currentItem) {
        // The header is hidden when the model says not to show circle info, but it is still bound
        // and stays clickable through the container's id.
        holder.containerView.setVisibility(data.isShowCircleInfo() ? View.VISIBLE : View.GONE);
        holder.containerView.setTag(R.id.circle_item_tag, currentItem);
        holder.containerView.setOnClickListener(this);

        // 绑定头像
        if (data.getCircleAvatar() != null) {
            CircleUtil.loadImage(context, holder.avatarView, data.getCircleAvatar().url);
        }
        // The member avatar row is null-checked because the layout may not contain it.
        if (null != holder.iconGroupView) {
            holder.iconGroupView.setUrlList(data.getMemberAvatarUrls());
        }
        // 绑定圈子名称
        holder.postsNameView.setText(data.getCircleName());
        // 绑定文章数量
        holder.postsNumView.setText(context.getString(R.string.circle_post_number, data.getCirclePostCount()));
        // 绑定人员数量
        holder.personNumView.setText(context.getString(R.string.circle_person_number, data.getCircleFansCount()));
    }

    /**
     * 绑定 我的圈子 样式 CardGroupHolder
     */
    private void bindMyCircleGroup(CardGroupHolder holder, CircleListItemModel currentItem) {
        // The more icon gets a listener and its item tag here, so a click reaches
        // handleCustomClick, which opens the my-circle screen for type 13.
        holder.fireIcon.setVisibility(View.GONE);
        holder.tagView.setText(context.getString(R.string.circle_tips_my_circle));
        holder.moreIcon.setOnClickListener(this);
        holder.moreIcon.setTag(R.id.circle_item_tag, currentItem);
        setupCardRecycler(holder.recyclerView, currentItem);
    }

    /**
     * 设置卡片的滑动布局
     */
    private void setupCardRecycler(RecyclerView recyclerView, CircleListItemModel itemModel) {
        // A new horizontal LinearLayoutManager is set on every bind.
        recyclerView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
        // A recycled group view keeps its decorations, so this check stops the spacing from
        // stacking up on each rebind.
        if (recyclerView.getItemDecorationCount() == 0) {
            recyclerView.addItemDecoration(new SpacesItemDecoration(15));
        }
        // The cached adapter is reused, so scroll-independent state such as removed cards or a
        // cleared unread count survives a rebind.
        recyclerView.setAdapter(getOrCreateAdapter(itemModel));
    }

    /**
     * 获取或者创建recycler view对应的adapter
     */
    private RecyclerView.Adapter getOrCreateAdapter(CircleListItemModel itemModel) {
        // A new adapter is built only on a cache miss. After that, changes to itemModel.data for
        // this type reach the view only if the cache entry is removed or cleared first.
        RecyclerView.Adapter adapter = adapterCache.get(getItemTypeKey(itemModel.itemType));
        if (adapter == null) {
            // The casts are unchecked, so itemModel.data must be the list type that matches
            // itemType; a mismatch shows up as a ClassCastException later, when elements are read.
            switch (itemModel.itemType) {
                case 6: // 发现 tab 中 通信圈 的 卡片区域
                    adapter = new CircleFindCardAdapter<CirclePopularCard>(context, (List<CirclePopularCard>) itemModel.data);// 卡片列表
                    break;
                case 7: // 推荐圈子
                    // 卡片列表
                    adapter = new CircleRecommendCardAdapter(context, (List<CirCircleModel>) itemModel.data);
                    break;
                case 12: // 推荐人的列表
                    adapter = new CircleRecommendPersonAdapter(context, (List<CirclePersonCard>) itemModel.data);
                    break;
                case 13: // 我的圈子 消息 数据分组的卡片列表
                    adapter = new CircleCardAdapter<CirclePopularCard>(context, (List<CirclePopularCard>) itemModel.data);// 卡片列表
                    break;
            }
            adapterCache.put(getItemTypeKey(itemModel.itemType), adapter);
        }
        return adapter;
    }

    /**
     * 获取缓存adapter所用的key
     */
    private String getItemTypeKey(int itemType) {
        // Builds the cache key from the type, for example 12 gives "itemType_12".
        return String.format("itemType_%s", itemType);
    }

    /**
     * 删除缓存的adapter
     */
    public void removeCachedAdapter(int itemType) {
        // After removal, the next bind of that type builds a fresh adapter from the item's current
        // data.
        adapterCache.remove(getItemTypeKey(itemType));
    }

    /**
     * 负责卡片区域滑动的间距
     */
    public static class SpacesItemDecoration extends RecyclerView.ItemDecoration {
        /**
         * Passed straight into the item offsets, so the value is in pixels; the card groups use
         * 15.
         */
        private int spacing;

        public SpacesItemDecoration(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Only the right edge gets an offset, which puts a gap after each card, the last one
            // included.
            outRect.right = spacing;
        }
    }

    /**
     * 发现tab中通信圈的卡片区域
     */
    public static class CircleFindCardAdapter<T extends CirclePopularCard> extends RecyclerView.Adapter implements View.OnClickListener {
        private List<T> items;
        private Context context;
        private LayoutInflater inflater;

        public CircleFindCardAdapter(Context context, List<T> items) {
            this.items = items;
            this.context = context;
            inflater = LayoutInflater.from(context);
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new CardPopularHolder(inflater.inflate(R.layout.circle_hot_circle_popular, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            bindItem((CardPopularHolder) holder, position);
        }

        @Override
        public int getItemCount() {
            // Position 0 is always the more entry, even for a null or empty list. For example, 3
            // cards give a count of 4, and card i sits at position i + 1.
            int count = 1;// 首项为"更多"入口
            if (hasItems()) {
                count += items.size();
            }
            return count;
        }

        private boolean hasItems() {
            return items != null && items.size() > 0;
        }

        @Override
        public void onClick(View v) {
            int id = v.getId();
            // The view id set in bindItem tells the more entry apart from a card.
            if (id == R.id.circle_find_item_more) { // 热门圈子
                CircleController.openHotCircle(context);
            } else if (id == R.id.circle_find_item) {
                // The tag holds the list index, not the adapter position. Tag 2 means
                // items.get(2), which is shown at adapter position 3, so the refresh below adds 1.
                int position = (int) v.getTag(R.id.circle_item_tag);
                CirclePopularCard item = items.get(position);
                CircleController.openCircleDetail(context, item.circleId);
                // 本地清除数据，释放红点
                item.unreadCount = 0;
                notifyItemChanged(position + 1);
            }
        }

        private void bindItem(CardPopularHolder holder, int position) {
            if (position == 0) {
                holder.titleView.setText(context.getString(R.string.circle_find_foucs_more));
                holder.redPointView.setVisibility(View.GONE);
                holder.coverView.setImageResource(R.drawable.circle_find_top_circle_icon);
                holder.coverView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                // A recycled view can switch between the more entry and a card, so the id and
                // listener are reset on every bind.
                holder.itemView.setId(R.id.circle_find_item_more);
                holder.itemView.setOnClickListener(this);
            } else {
                // With no items the count is 1, so this branch is reached only when the list has
                // entries; realPosition undoes the one-slot shift caused by the more entry.
                if (hasItems()) {
                    int realPosition = position - 1;
                    CirclePopularCard item = items.get(realPosition);
                    holder.titleView.setText(item.title);

                    if (item.unreadCount > 0) {
                        holder.redPointView.setText(String.valueOf(item.unreadCount));
                        holder.redPointView.setVisibility(View.VISIBLE);
                    } else {
                        holder.redPointView.setVisibility(View.GONE);
                    }
                    holder.itemView.setId(R.id.circle_find_item);
                    holder.itemView.setOnClickListener(this);
                    holder.itemView.setTag(R.id.circle_item_tag, realPosition);
                    holder.coverView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    CircleUtil.loadImage(context, holder.coverView, item.cover);
                }
            }
        }

        public static class CardPopularHolder extends RecyclerView.ViewHolder {
            public TextView titleView;
            public TextView redPointView;
            public ImageView coverView;

            public CardPopularHolder(@NonNull View itemView) {
                super(itemView);
                titleView = (TextView) itemView.findViewById(R.id.circle_hot_circle_title);
                redPointView = (TextView) itemView.findViewById(R.id.circle_hot_red_point);
                coverView = (ImageView) itemView.findViewById(R.id.circle_hot_circle_cover);
            }
        }
    }

    /**
     * 我的圈子的卡片区域
     */
    public static class CircleCardAdapter<T extends CirclePopularCard> extends RecyclerView.Adapter implements View.OnClickListener, ConfirmDialog.IConfirmDialogClickListener {
        /**
         * Unlike the find-tab adapter, whether the leading more entry appears depends on the
         * shared joinedCircleCount.
         */
        private List<T> items;
        private Context context;
        private LayoutInflater inflater;
        private ConfirmDialog confirmDialog;

        public CircleCardAdapter(Context context, List<T> items) {
            this.items = items;
            this.context = context;
            inflater = LayoutInflater.from(context);
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new CardPopularHolder(inflater.inflate(R.layout.circle_hot_circle_popular, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            bindItem((CardPopularHolder) holder, position);
        }

        @Override
        public int getItemCount() {
            // With 2 or more joined circles the count is just the list size; otherwise 1 is added
            // for the leading entry. For example, 5 cards give 5 positions or 6. An empty list
            // gives 1 either way.
            int count = 1;// 首项为"更多"入口
            if (hasItems()) {
                if (hasEnoughCircles())
                    count = items.size();
                else {
                    count += items.size();
                }
            }
            return count;
        }


        private boolean hasItems() {
            return items != null && items.size() > 0;
        }

        private boolean hasEnoughCircles() {
            // Reads the static counter written by setCircleCounts, so the value can change between
            // binds without this adapter being notified.
            return joinedCircleCount >= 2;
        }

        @Override
        public void onClick(View v) {
            int id = v.getId();
            // The card model comes from the view tag set in bindItem; a view without that tag is
            // ignored.
            if (id == R.id.circle_item_cover) {
                if (v.getTag(R.id.circle_item_tag) instanceof CirclePopularCard){
                    CirclePopularCard card = (CirclePopularCard) v.getTag(R.id.circle_item_tag);
                    CircleController.openCircleDetail(context, card.circleId);
                }
            } else if (id == R.id.circle_item_first) {
                // onConfirm later casts the context to Activity, so a context that is not an
                // Activity stops here before any dialog is shown.
                if (!(context instanceof Activity)) {
                    return;
                }
                // A logged-in user with 2 or more joined circles gets no action. A count of 0 or 1
                // chooses which prompt title is shown.
                if (CircleUserUtil.isLoggedIn()) {
                    if (!hasEnoughCircles()) {
                        if (joinedCircleCount == 0) {
                            showCreateCircleDialog(context.getString(R.string.circle_create_circle_two));
                            return;
                        } else if (joinedCircleCount == 1) {
                            showCreateCircleDialog(context.getString(R.string.circle_create_circle_one));
                            return;
                        }
                    }
                } else { // 未登录
                    LoginController.openThirdLogin(context);
                }
            }
        }

        /**
         * 显示创建圈子的提示框
         */
        private void showCreateCircleDialog(String title) {
            // A new dialog is created on every call, and the field is overwritten so that
            // onConfirm and onCancel act on the latest one.
            confirmDialog = new ConfirmDialog(context);
            confirmDialog.setTitleText(title);
            confirmDialog.setCancelRes(R.string.circle_create_cancle);
            confirmDialog.setConfirmRes(R.string.circle_create_comfire);
            confirmDialog.setClickListener(this);
            confirmDialog.show();
        }

        @Override
        public void onConfirm(ConfirmDialog dialog) {
            // The dialog is dismissed and its reference dropped before the create-circle screen
            // opens.
            if (confirmDialog != null) {
                DialogFactory.dismissDialog(confirmDialog);
                confirmDialog = null;
            }
            // The Activity cast holds because onClick returns early for any other context before
            // showing the dialog.
            CircleController.openCreateCircleForResult((Activity) context);
            if (confirmDialog != null) {
                confirmDialog.dismiss();
                confirmDialog = null;
            }
        }

        @Override
        public void onCancel(ConfirmDialog dialog) {
            if (confirmDialog != null) {
                confirmDialog.dismiss();
                confirmDialog = null;
            }
        }

        private void bindItem(CardPopularHolder holder, int position) {
            if (bindMoreItem(holder, position)) {
                return;
            }

            if (hasItems()) {
                // When the leading entry is shown, the list index is shifted back by one. For
                // example, with fewer than 2 joined circles, position 1 shows items.get(0).
                int realPosition = position;
                if (!hasEnoughCircles()) {
                    realPosition = position - 1;
                }
                CirclePopularCard item = items.get(realPosition);
                holder.titleView.setText(item.title);

                if (item.unreadCount > 0) {
                    holder.redPointView.setText(String.valueOf(item.unreadCount));
                    holder.redPointView.setVisibility(View.VISIBLE);
                } else {
                    holder.redPointView.setVisibility(View.GONE);
                }

                // The id circle_item_cover routes the click in onClick to the circle-detail
                // branch, using the card stored in the tag.
                holder.itemView.setOnClickListener(this);
                holder.itemView.setId(R.id.circle_item_cover);
                holder.itemView.setTag(R.id.circle_item_tag, item);
                holder.coverView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                CircleUtil.loadImage(context, holder.coverView, item.cover);
            }
        }

        private boolean bindMoreItem(CardPopularHolder holder, int position) {
            // The leading entry is drawn only at position 0, and only while fewer than 2 circles
            // are joined; in every other case the row is treated as a card.
            if (!hasEnoughCircles() && position == 0) {
                holder.titleView.setText(context.getString(R.string.circle_foucs_more));
                holder.redPointView.setVisibility(View.GONE);
                holder.coverView.setImageResource(R.drawable.circle_icon_foucs_more_black);
                holder.coverView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                holder.itemView.setId(R.id.circle_item_first);
                holder.itemView.setOnClickListener(this);
                return true;
            }
            return false;
        }

        public static class CardPopularHolder extends RecyclerView.ViewHolder {
            public TextView titleView;
            public TextView redPointView;
            public ImageView coverView;

            public CardPopularHolder(@NonNull View itemView) {
                super(itemView);
                titleView = (TextView) itemView.findViewById(R.id.circle_hot_circle_title);
                redPointView = (TextView) itemView.findViewById(R.id.circle_hot_red_point);
                coverView = (ImageView) itemView.findViewById(R.id.circle_hot_circle_cover);
            }
        }
    }

    /**
     * 推荐人员的卡片区域
     */
    public static class CircleRecommendPersonAdapter extends RecyclerView.Adapter implements View.OnClickListener {
        private List<CirclePersonCard> persons;
        private Context context;
        private LayoutInflater inflater;
        /**
         * -1 means no removal is pending. It is set when the add-friend screen is opened and used
         * when the add-friend event arrives.
         */
        private int pendingRemovePosition = -1;// 等待移除的项
        /**
         * Any ACTION_ADD_FRIEND event removes the pending person, whichever user the event was
         * about.
         */
        private EventEye.IObserver friendObserver = new EventEye.IObserver() {
            @Override
            public void onUpdate(String action, EventEye.CustomObservable observable, Bundle data) {
                removePendingPerson();
            }
        };

        public CircleRecommendPersonAdapter(Context context, List<CirclePersonCard> persons) {
            this.persons = persons;
            this.context = context;
            inflater = LayoutInflater.from(context);
            // Registered under a fixed name in the constructor, so release must be called to
            // unregister; clearContext does this for the cached type 12 adapter.
            EventEye.registerObserver("ACTION_ADD_FRIEND", "CircleRecommendPersonAdapter", friendObserver);
        }

        public void release() {
            EventEye.unRegisterObserver("ACTION_ADD_FRIEND", "CircleRecommendPersonAdapter", friendObserver);
            // With persons null, getItemCount returns 1, so only the more entry remains.
            persons = null;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // View type 1 is the trailing see-more entry; any other type is a person card.
            if (viewType != 1) {
                return new PersonRecommendHolder(inflater.inflate(R.layout.circle_hot_person_recommend, parent, false));
            }
            return new PersonMoreHolder(inflater.inflate(R.layout.circle_hot_person_recommend_more, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            if (getItemViewType(position) != 1) {
                bindPerson((PersonRecommendHolder) holder, position);
            } else {
                bindMore((PersonMoreHolder) holder, position);
            }
        }

        @Override
        public int getItemViewType(int position) {
            int viewType = 0;
            // The last position is the more entry. For example, 3 persons give a count of 4, with
            // persons at 0 to 2 and more at 3.
            if (position == getItemCount() - 1) {
                viewType = 1;
            }
            return viewType;
        }

        @Override
        public int getItemCount() {
            int count = 1;// 末项为"查看更多"
            if (hasPersons()) {
                count += persons.size();
            }
            return count;
        }

        private boolean hasPersons() {
            return persons != null && persons.size() > 0;
        }

        /**
         * 移除将指定的人
         */
        public boolean removePendingPerson() {
            // A removal is done at most once per pending index, because the index is reset to -1
            // afterwards and later events then return false.
            if (pendingRemovePosition >= 0 && pendingRemovePosition <= persons.size()) {
                persons.remove(pendingRemovePosition);
                // notifyDataSetChanged is used because every position after the removed one
                // shifts.
                notifyDataSetChanged();
                pendingRemovePosition = -1;
                return true;
            }
            return false;
        }

        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.circle_recommend_circle_join_tv) {
                CirclePersonCard data = (CirclePersonCard) v.getTag(R.id.circle_recommend_person_item);
                // 未登录
                if (!CircleUserUtil.isLoggedIn()) {
                    // A user who is not logged in goes to login with the person's details, and no
                    // removal is recorded in that case.
                    LoginController.openThirdLoginWithUser(context, data.userId + "", data.nickname, data.avatarUrl);
                } else {
                    // indexOf gives -1 when the card is no longer in the list, which
                    // removePendingPerson then ignores.
                    pendingRemovePosition = persons.indexOf(data);
                    // Casting the context requires this adapter to have been built with an
                    // Activity.
                    IMRouter.openAddFriend((Activity) context, data.userId + "");
                }

            } else if (id == R.id.circle_recommend_person_item) {
                CirclePersonCard data = (CirclePersonCard) v.getTag(R.id.circle_recommend_person_item);
                AccountController.start(context, data.userId + "", data.nickname, data.avatarUrl);
                // 上报
                XZReportAgent.reportListClick("0x081839", "rw1", "eyJjb250ZW50X3R5cGUiOiIweDAwMTAwMDAwIiwiaXRlbV9pZCI6InJ3MSJ9", "2", null, null, null);
            } else if (id == R.id.circle_recommend_person_item_more) { // 查看更多
                CircleRecommendPersonController.start(context);
                // 上报
                XZReportAgent.reportListClick("0x081839", "rw1", "eyJjb250ZW50X3R5cGUiOiIweDAwMTAwMDAwIiwiaXRlbV9pZCI6InJ3MSJ9", "2", null, null, null);
            }
        }

        // 绑定推荐人员
        private void bindPerson(PersonRecommendHolder holder, int position) {
            // The more entry is last, so a person's adapter position equals its list index.
            CirclePersonCard personCard = persons.get(position);
            holder.nameView.setText(personCard.nickname);

            holder.joinView.setTag(R.id.circle_recommend_person_item, personCard);
            holder.joinView.setOnClickListener(this);

            holder.itemView.setTag(R.id.circle_recommend_person_item, personCard);
            holder.itemView.setId(R.id.circle_recommend_person_item);
            holder.itemView.setOnClickListener(this);

            CircleUtil.loadImage(context, holder.avatarView, personCard.avatarUrl);
        }

        // 查看更多
        private void bindMore(PersonMoreHolder holder, int position) {
            holder.itemView.setId(R.id.circle_recommend_person_item_more);
            holder.itemView.setOnClickListener(this);
        }

        // 查看更多的holder
        public static class PersonMoreHolder extends RecyclerView.ViewHolder {

            private CircleImageView avatarView;

            public PersonMoreHolder(View itemView) {
                super(itemView);
                avatarView = (CircleImageView) itemView.findViewById(R.id.circle_recommend_person_more_civ);
            }
        }

        // 推荐人员的holder
        public static class PersonRecommendHolder extends RecyclerView.ViewHolder {
            public CircleImageView avatarView;
            public TextView nameView;
            public SelectorTextView joinView;

            public PersonRecommendHolder(@NonNull View itemView) {
                super(itemView);
                avatarView = (CircleImageView) itemView.findViewById(R.id.circle_recommend_circle_cover);
                nameView = (TextView) itemView.findViewById(R.id.circle_recommend_circle_name);
                joinView = (SelectorTextView) itemView.findViewById(R.id.circle_recommend_circle_join_tv);
            }
        }
    }

    /**
     * 推荐圈子的卡片区域
     */
    public static class CircleRecommendCardAdapter extends RecyclerView.Adapter implements View.OnClickListener {
        private List<CirCircleModel> circles;
        private Context context;
        private LayoutInflater inflater;

        private boolean expanded = false;

        public CircleRecommendCardAdapter(Context context, List<CirCircleModel> circles) {
            // The order is randomized once, when the adapter is built; because the adapter is
            // cached per type, rebinding the group does not reshuffle it.
            this.circles = ListUtils.randomList(circles);
            this.context = context;
            inflater = LayoutInflater.from(context);
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new CardRecommendHolder(inflater.inflate(R.layout.circle_hot_circle_recommend, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            bindCircle((CardRecommendHolder) holder, position);
        }

        @Override
        public int getItemCount() {
            // At most 10 cards are shown; the rest of the list is held back to fill gaps after
            // joins.
            if (isOverTenItems()) return 10;
            return circles.size();
        }

        /**
         * 十个以上的元素
         */
        private boolean isOverTenItems() {
            return !ListUtils.isEmpty(circles) && circles.size() > 10;
        }

        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.circle_recommend_circle_join_tv) { // 点击加入
                final CirCircleModel currentCircle = (CirCircleModel) v.getTag(R.id.circle_item_tag);
                // 未登录
                if (!CircleUserUtil.isLoggedIn()) {
                    // A user who is not logged in goes to login with the circle id, and the list
                    // is not changed.
                    LoginController.openThirdLoginWithCircleId(context, currentCircle.getCircleId());
                    return;
                }

                final String currentCode = currentCircle.getCircleId();
                // The position comes from the clicked circle, looked up in the current list,
                // because positions move after earlier joins.
                final int position = circles.indexOf(currentCircle);
                if (position < 0 || position > circles.size()) return;
                // With more than 10 circles, the first hidden one, at index 10, moves into the
                // joined slot, so 10 stay visible. For example, with 12 circles, joining at 3
                // moves element 10 to 3 and leaves 11 in the list.
                if (isOverTenItems()) { // 超过十个元素时，替换
                    CirCircleModel model = circles.remove(10);
                    circles.set(position, model);
                    notifyItemChanged(position);
                } else {
                    // With 10 or fewer circles the card is simply removed; when the list becomes
                    // empty, ACTION_REMOVE_CARD_CIRCLE is sent so that observers can drop the
                    // whole group.
                    circles.remove(position);
                    notifyItemRemoved(position);
                    if (ListUtils.isEmpty(circles)) {
                        EventEye.notifyObservers("ACTION_REMOVE_CARD_CIRCLE", null, null);
                    }
                }

                // The request is sent after the card has already been replaced or removed; onError
                // only shows a toast and does not put the circle back.
                XZDataAgent.updateCircleStatus("0x0819ff", currentCode, null, String.valueOf(1), new IRequestCallback() {
                    @Override
                    public void onResult(Result result) {
                        // 通知已经加入圈子
                        Bundle bundle = new Bundle();
                        // The source key tells observers of the joined event that the join came
                        // from the recommend card.
                        bundle.putString("key_joined_circle_src", "src_recommend_card_click");
                        EventEye.notifyObservers("CIRCLE_JOINED_CIRCLE", null, bundle);
                    }

                    @Override
                    public void onError(int code, JSONObject result, String message) {
                        // The error code is read from the "code" field of the response body; only
                        // "321" gets the join-failed toast with that code, and anything else,
                        // including a null body, gets the generic failure toast.
                        String resultCode = null;
                        boolean hasResultCode = false;
                        if (result != null) {
                            resultCode = result.optString("code");
                            hasResultCode = "321".equals(resultCode);
                        }
                        if (hasResultCode) {
                            CircleUtil.showJoinFailedToast(context, resultCode);
                        } else {
                            CircleUtil.showFailedToast(context);
                        }
                    }

                    @Override
                    public Object parseResponse(JSONObject response) {
                        // The raw response object is passed through unparsed.
                        return response;
                    }
                });
            } else if (id == R.id.circle_item_cover) {
                CirCircleModel currentCircle = (CirCircleModel) v.getTag(R.id.circle_item_tag);
                CircleController.openCircleDetail(context, currentCircle.getCircleId());
            }
        }

        private void bindCircle(CardRecommendHolder holder, int position) {
            // This guard returns without binding when the list is empty.
            if (ListUtils.isEmpty(circles)) return;
            CirCircleModel circle = circles.get(position);

            holder.titleView.setText(circle.getTitle());

            holder.postsView.setText(context.getString(R.string.circle_post_number, circle.getPostCount()));
            holder.personsView.setText(context.getString(R.string.circle_person_number, circle.getFansCount()));

            // getCover() is dereferenced directly, so each circle must have a cover object.
            CircleUtil.loadImage(context, holder.coverView, circle.getCover().getCoverUrl());
            // 加入按钮
            holder.joinView.setOnClickListener(this);
            holder.joinView.setTag(R.id.circle_item_tag, circle);

            // The selected state of the join button follows the circle's attention flag.
            holder.joinView.setSelected(circle.isAttention());

            // The item id routes whole-card clicks to the circle-detail branch in onClick, while
            // the join button keeps its own layout id.
            holder.itemView.setId(R.id.circle_item_cover);
            holder.itemView.setTag(R.id.circle_item_tag, circle);
            holder.itemView.setOnClickListener(this);
        }

        public static class CardRecommendHolder extends RecyclerView.ViewHolder {
            public TextView titleView;
            public ImageView coverView;
            public TextView postsView;
            public TextView personsView;
            public SelectorTextView joinView;

            public CardRecommendHolder(@NonNull View itemView) {
                super(itemView);
                titleView = (TextView) itemView.findViewById(R.id.circle_recommend_circle_title);
                coverView = (ImageView) itemView.findViewById(R.id.circle_recommend_circle_cover);
                postsView = (TextView) itemView.findViewById(R.id.circle_recommend_circle_posts);
                personsView = (TextView) itemView.findViewById(R.id.circle_recommend_circle_persons);
                joinView = (SelectorTextView) itemView.findViewById(R.id.circle_recommend_circle_join_tv);
            }
        }
    }

    /**
     * 显示在文章之上的头部
     */
    static class PostCircleInfoHolder extends RecyclerView.ViewHolder {
        /**
         * All views are looked up in the same itemView as the post views, under the header's own
         * ids.
         */
        ImageView avatarView;// 圈子头像
        TextView postsNameView;// 圈子名称
        TextView postsNumView;// 文章数量
        TextView personNumView;//关注人数
        ConstraintLayout containerView; // 容器
        SequenceSuperposeImage iconGroupView;// 关注的头像

        public PostCircleInfoHolder(@NonNull View itemView) {
            super(itemView);
            avatarView = (ImageView) itemView.findViewById(R.id.circle_info_avatar_iv);
            postsNameView = (TextView) itemView.findViewById(R.id.circle_info_posts_name_tv);
            postsNumView = (TextView) itemView.findViewById(R.id.circle_info_posts_num_tv);
            personNumView = (TextView) itemView.findViewById(R.id.circle_info_person_num_tv);
            containerView = (ConstraintLayout) itemView.findViewById(R.id.post_container_circle_info);
            iconGroupView = (SequenceSuperposeImage) itemView.findViewById(R.id.circle_info_icon_group_ll);
        }
    }

    /**
     * 显示文章扉页
     */
    static class PostViewShowCircleHolder extends RecyclerView.ViewHolder {
        PostCircleInfoHolder infoHolder; // 圈子信息
        PostViewHolder postHolder;// 文章

        /**
         * Both sub-holders wrap the same itemView, so the post layout must contain the post views
         * and the circle-header views.
         */
        PostViewShowCircleHolder(View itemView) {
            super(itemView);
            // 设置post holder
            postHolder = new PostViewHolder(itemView);
            // 设置扉页圈子信息的holder
            infoHolder = new PostCircleInfoHolder(itemView);
        }
    }

    /**
     * 卡片分组的 holder
     */
    public static class CardGroupHolder extends RecyclerView.ViewHolder {
        /**
         * Shared by all four group types; the bind methods decide how the more icon, the fire icon
         * and the title look for each one.
         */
        public RecyclerView recyclerView;
        public ImageView moreIcon;
        public ImageView fireIcon; // 热门标签
        public TextView tagView;// 列表类型

        public CardGroupHolder(@NonNull View itemView) {
            super(itemView);
            recyclerView = (RecyclerView) itemView.findViewById(R.id.circle_hot_circle_rv);
            moreIcon = (ImageView) itemView.findViewById(R.id.circle_hot_card_more);
            fireIcon = (ImageView) itemView.findViewById(R.id.circle_hot_icon_fire);
            tagView = (TextView) itemView.findViewById(R.id.circle_popular_group_tag_tv);
        }
    }
}
