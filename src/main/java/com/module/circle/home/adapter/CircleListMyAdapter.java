/*
 * Shows the user's own circles in two row kinds on top of the shared circle list adapter. Type 10
 * rows each show one circle, with a more icon routed to onMoreClick. A type 11 row holds a
 * horizontal nested list of pinned circles. That list is served by one CircleTopAdapter kept in a
 * field and reused across binds, so each type 11 row shares it and the outer listener. In the
 * nested list, tapping a pinned circle opens its detail page directly, tapping its delete icon
 * goes to the listener's onCircleClick, and an empty list still shows one placeholder row.
 */
package com.module.circle.home.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alnedex.core.imagedownload.GlideImageLoader;
import com.module.base.circle.home.adapter.CircleListAdapter;
import com.module.base.circle.home.adapter.ICircleListAdapterListener;
import com.module.base.circle.model.CirCircleModel;
import com.module.base.circle.model.CircleListItemModel;
import com.module.base.circle.util.CircleUtil;
import com.module.circle.CircleController;
import com.module.circle.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Circle my circle list adapter
 * <p>
 * 我的圈子列表
 */

public class CircleListMyAdapter extends CircleListAdapter {
    /**
     * Created on the first type 11 bind and kept for the adapter's lifetime; later binds only swap
     * its data.
     */
    private CircleTopAdapter topAdapter;

    public CircleListMyAdapter(Context context, List<CircleListItemModel> items) {
        super(context, items);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        super.onBindViewHolder(viewHolder, position);
        // Records the adapter position on the row model before the type switch.
        currentItem.setPosition(position);
        switch (currentItem.itemType) {
            // 10: 我的圈子
            case 10:
                // Data that is not a circle is swapped for the circle cached under the row's key,
                // so the cast below works and later binds skip the lookup.
                if(!CirCircleModel.class.isInstance(currentItem.data)){
                    currentItem.data = CircleUtil.getCachedCircle(currentItem.key);
                }
                bindMyCircle((CircleMyCircleHolder) viewHolder, (CirCircleModel) currentItem.data, currentItem);
                break;
            // 11: 我的置顶圈子
            case 11:
                // Type 11 rows are expected to hold an ArrayList of CirCircleModel; the cast
                // checks only the ArrayList part, and a wrong element type fails later when an
                // element is read.
                bindMyTop((CircleMyTopHolder) viewHolder, (ArrayList<CirCircleModel>) currentItem.data, currentItem);
                break;
            default:
                break;
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        // For types 10 and 11 the holder from the base class is replaced by one of this class's
        // holders; other types keep whatever the base class returned.
        RecyclerView.ViewHolder holder = super.onCreateViewHolder(viewGroup, viewType);
        switch (viewType) {
            case 10:
                holder = new CircleMyCircleHolder(inflater.inflate(R.layout.circle_item_my_circle, viewGroup, false));
                break;
            case 11:
                holder = new CircleMyTopHolder(inflater.inflate(R.layout.circle_item_my_circle_top, viewGroup, false));
                break;
            default:
                break;
        }
        return holder;
    }

    @Override
    protected boolean handleCustomClick(View view, CircleListItemModel item) {
        // The base result is discarded; only the more icon is consumed here and forwarded to
        // onMoreClick.
        super.handleCustomClick(view, item);

        int id = view.getId();
        if (id == R.id.circle_my_circle_more) {
            listener.onMoreClick(view, item);
            return true;
        }
        return false;
    }

    /**
     * 绑定圈子数据
     */
    public void bindMyCircle(CircleMyCircleHolder holder, CirCircleModel circle, CircleListItemModel item) {
        holder.usersTv.setText(context.getString(R.string.circle_person_number, circle.getFansCount()));
        holder.titleTv.setText(circle.getTitle());
        holder.postsTv.setText(context.getString(R.string.circle_post_number, circle.getPostCount()));
        holder.circleNameTv.setText(circle.getDescription());
        // The listener and tag are set on every bind, so a recycled row's more icon always refers
        // to its current item.
        holder.moreIv.setOnClickListener(this);
        holder.moreIv.setTag(R.id.circle_item_tag, item);
        bindCover(circle, holder.photoIv, holder.playIconIv, item);
    }


    /**
     * 绑定 top 圈子列表
     */
    public void bindMyTop(CircleMyTopHolder holder, ArrayList<CirCircleModel> items, CircleListItemModel item) {
        // The nested adapter is built once; later binds hand it the current list and notify it,
        // so a different list object passed here is picked up.
        if (topAdapter == null) {
            topAdapter = new CircleTopAdapter(context, items);
            topAdapter.setListener(listener);
        } else {
            topAdapter.circles = items;
            topAdapter.notifyDataSetChanged();
        }

        // The title counts items.size(), so an empty pinned list reads zero even though the nested
        // list shows one placeholder row.
        holder.titleView.setText(context.getString(R.string.circle_my_circle_top_title, items.size()));
        // A new horizontal layout manager and the shared adapter are attached on every bind, so a
        // recycled holder ends up showing the current pinned list.
        holder.circleRecyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        holder.circleRecyclerView.setAdapter(topAdapter);
    }


    public static class CircleMyCircleHolder extends RecyclerView.ViewHolder {
        /**
         * 封面
         */
        private ImageView photoIv;

        /**
         * 播放图标
         */
        private ImageView playIconIv;

        /**
         * 圈子描述
         */
        private TextView circleNameTv;

        /**
         * 标题
         */
        private TextView titleTv;

        /**
         * 帖子数量
         */
        private TextView postsTv;

        /**
         * 用户数量
         */
        private TextView usersTv;

        /**
         * 更多图标
         */
        private ImageView moreIv;

        /**
         * Constructor
         *
         * @param itemView
         */
        public CircleMyCircleHolder(@NonNull View itemView) {
            super(itemView);
            // This layout reuses the hot row's view ids, so circle_item_my_circle must define them
            // for these lookups to find views.
            photoIv = itemView.findViewById(R.id.circle_hot_photo_iv);
            playIconIv = itemView.findViewById(R.id.circle_list_play_icon_iv);
            circleNameTv = itemView.findViewById(R.id.circle_hot_circle_text);
            postsTv = itemView.findViewById(R.id.circle_hot_circle_posts);
            titleTv = itemView.findViewById(R.id.circle_hot_title_tv);
            usersTv = itemView.findViewById(R.id.circle_hot_circle_users);
            moreIv = itemView.findViewById(R.id.circle_my_circle_more);
        }
    }

    public static class CircleMyTopHolder extends RecyclerView.ViewHolder {
        /**
         * 我的圈子置顶标题
         */
        public TextView titleView;

        /**
         * 我的圈子置顶列表
         */
        public RecyclerView circleRecyclerView;

        /**
         * Constructor
         *
         * @param itemView
         */
        public CircleMyTopHolder(@NonNull View itemView) {
            super(itemView);
            circleRecyclerView = itemView.findViewById(R.id.circle_top_circle_rv);
            titleView = itemView.findViewById(R.id.circle_top_title_tv);
        }
    }


    /**
     * 我的圈子置顶列表适配器
     */
    public static class CircleTopAdapter extends RecyclerView.Adapter implements View.OnClickListener {
        /**
         * Context
         */
        private Context context;

        /**
         * Views inflater
         */
        private LayoutInflater inflater;

        /**
         * 我的置顶圈子列表数据
         */
        private List<CirCircleModel> circles;

        /**
         * Circle item listener
         */
        private ICircleListAdapterListener listener;

        /**
         * Constructor
         *
         * @param context
         * @param circles
         */
        public CircleTopAdapter(Context context, @NonNull List<CirCircleModel> circles) {
            // The list is kept by reference, not copied; bindMyTop may later replace the field
            // directly.
            this.context = context;
            this.circles = circles;
            inflater = LayoutInflater.from(context);
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            return new CircleTopHolder(inflater.inflate(R.layout.circle_item_my_circle_top_item, viewGroup, false));
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
            bindItem((CircleTopHolder) viewHolder, i);
        }

        @Override
        public int getItemCount() {
            // An empty list still yields one row, which bindItem fills as a no-data placeholder;
            // with 3 pinned circles the count is 3.
            return isListEmpty() ? 1 : circles.size();
        }

        /**
         * 列表是否为空
         *
         * @return
         */
        private boolean isListEmpty() {
            // circles must be non-null, as the constructor requires; a null list makes this call
            // throw NullPointerException.
            return circles.size() == 0;
        }


        /**
         * 绑定置顶圈子列表
         *
         * @param holder
         * @param position
         */
        public void bindItem(CircleTopHolder holder, int position) {
            // In the empty case position is 0; the delete icon is hidden and the no-data text and
            // placeholder image are shown.
            if (isListEmpty()) {
                holder.deleteIv.setVisibility(View.GONE);
                holder.titleTv.setText(R.string.circle_no_data);
                holder.coverIv.setImageResource(GlideImageLoader.getNormalPlaceholder());
            } else {
                CirCircleModel circle = circles.get(position);
                holder.deleteIv.setVisibility(View.VISIBLE);
                holder.titleTv.setText(circle.getTitle());
                // getCover() is used without a null check, so each pinned circle needs a cover.
                CircleUtil.loadImage(context, holder.coverIv, circle.getCover().getCoverUrl());
                // The delete icon carries the bare circle as its default tag, which onClick
                // forwards to onCircleClick.
                holder.deleteIv.setTag(circle);
                holder.deleteIv.setOnClickListener(this);
                // The row view gets a fixed id so onClick can tell a row tap from a delete-icon
                // tap.
                holder.itemView.setId(R.id.circle_my_circle_top_item);
                holder.itemView.setTag(R.id.circle_item_tag, circle);
                holder.itemView.setOnClickListener(this);
            }
        }

        /**
         * 设置事件回调
         *
         * @param listener
         */
        public void setListener(ICircleListAdapterListener listener) {
            this.listener = listener;
        }

        @Override
        public void onClick(View v) {
            int id = v.getId();
            // A row tap opens the circle detail by id. Any other clicked view, here the delete
            // icon, goes to the listener, and nothing happens if no listener was set.
            if (id == R.id.circle_my_circle_top_item) {
                CirCircleModel circle = (CirCircleModel) v.getTag(R.id.circle_item_tag);
                if (circle != null) {
                    CircleController.openCircleDetail(context,circle.getCircleId());
                }
            } else {
                if (listener != null) {
                    listener.onCircleClick(v, (CirCircleModel) v.getTag());
                }
            }
        }

        public static class CircleTopHolder extends RecyclerView.ViewHolder {
            public ImageView coverIv;
            public ImageView deleteIv;
            public TextView titleTv;

            /**
             * Constructor
             *
             * @param itemView
             */
            public CircleTopHolder(@NonNull View itemView) {
                super(itemView);
                coverIv = itemView.findViewById(R.id.circle_top_cover);
                deleteIv = itemView.findViewById(R.id.circle_top_delete_iv);
                titleTv = itemView.findViewById(R.id.circle_top_title_tv);
            }
        }
    }

}
