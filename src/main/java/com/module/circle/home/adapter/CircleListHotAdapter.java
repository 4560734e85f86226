/*
 * Shows hot-circle rows, which are item type 8, on top of the shared circle list adapter. It
 * builds their holder only when the base class returns none. It binds each row from its
 * CirCircleModel, falling back to the circle cached under the row's key when the row holds other
 * data. Taps on the join icon go to the listener's onJoinClick. Creation, binding and click
 * handling in the base class always run first, so other row types behave as the base adapter makes
 * them.
 */
package com.module.circle.home.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.module.base.circle.home.adapter.CircleListAdapter;
import com.module.base.circle.model.CirCircleModel;
import com.module.base.circle.model.CircleListItemModel;
import com.module.base.circle.util.CircleUtil;
import com.module.circle.R;

import java.util.List;

/**
 * Circle hot list adapter
 * <p>
 * hot 列表
 */

public class CircleListHotAdapter extends CircleListAdapter {
    public CircleListHotAdapter(Context context, List<CircleListItemModel> items) {
        super(context, items);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        // Type 8 only gets this class's holder when the base class returned none for it.
        RecyclerView.ViewHolder holder = super.onCreateViewHolder(viewGroup, viewType);
        // 8: 热门圈子列表项
        if (holder == null && viewType == 8) {
            holder = new SimpleCircleHolder(inflater.inflate(R.layout.circle_list_item_hot, viewGroup, false));
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        super.onBindViewHolder(viewHolder, position);
        // The base bind has already run; this branch reads the inherited currentItem for this
        // position.
        if (currentItem.itemType == 8) {
            // Data that is not a circle is replaced in the row itself by the circle cached under
            // currentItem.key, so the cast below sees a CirCircleModel and later binds skip the
            // lookup.
            if(!CirCircleModel.class.isInstance(currentItem.data)){
                currentItem.data = CircleUtil.getCachedCircle(currentItem.key);
            }
            bindHotCircle((SimpleCircleHolder) viewHolder, (CirCircleModel) currentItem.data, currentItem);
        }
    }

    @Override
    protected boolean handleCustomClick(View view, CircleListItemModel item) {
        // The base result is ignored; true is returned only for the join icon, which is passed to
        // the listener's onJoinClick.
        super.handleCustomClick(view, item);
        int id = view.getId();
        if (id == R.id.circle_hot_join_state_iv) {
            listener.onJoinClick(view, item);
            return true;
        }
        return false;
    }

    /**
     * 绑定 圈子数据
     */
    public void bindHotCircle(SimpleCircleHolder holder, CirCircleModel circle, CircleListItemModel item) {
        holder.usersTv.setText(context.getString(R.string.circle_person_number, circle.getFansCount()));
        holder.titleTv.setText(circle.getTitle());
        holder.postsTv.setText(context.getString(R.string.circle_post_number, circle.getPostCount()));
        holder.circleTextTv.setText(circle.getDescription());

        // The layout may lack the join icon, hence the null check. Role id 1 hides it and also
        // clears its tag and click listener, because a recycled view may still carry them from a
        // joinable circle.
        if (holder.joinStateIv != null) {
            if (circle.getRoleId() == 1) {
                holder.joinStateIv.setTag(R.id.circle_item_tag, null);
                holder.joinStateIv.setOnClickListener(null);
                holder.joinStateIv.setVisibility(View.GONE);
            } else {
                // The selected state mirrors isAttention, and the row item is tagged on the icon
                // so the click this adapter receives refers to the current row.
                holder.joinStateIv.setSelected(circle.isAttention());
                holder.joinStateIv.setTag(R.id.circle_item_tag, item);
                holder.joinStateIv.setOnClickListener(this);
                holder.joinStateIv.setVisibility(View.VISIBLE);
            }
        }

        bindCover(circle, holder.photoIv, holder.playIconIv, item);
    }


    public static class SimpleCircleHolder extends RecyclerView.ViewHolder {
        /**
         * Circle ui views
         */
        private ImageView photoIv;
        private ImageView playIconIv;
        private TextView circleTextTv;
        private TextView postsTv;
        private TextView titleTv;
        private TextView usersTv;
        private ImageView joinStateIv;

        /**
         * Constructor
         *
         * @param itemView
         */
        public SimpleCircleHolder(@NonNull View itemView) {
            super(itemView);
            // Any of these lookups gives null if the layout lacks that id; only joinStateIv is
            // null-checked when binding.
            photoIv = itemView.findViewById(R.id.circle_hot_photo_iv);
            playIconIv = itemView.findViewById(R.id.circle_list_play_icon_iv);
            circleTextTv = itemView.findViewById(R.id.circle_hot_circle_text);
            postsTv = itemView.findViewById(R.id.circle_hot_circle_posts);
            titleTv = itemView.findViewById(R.id.circle_hot_title_tv);
            usersTv = itemView.findViewById(R.id.circle_hot_circle_users);
            joinStateIv = itemView.findViewById(R.id.circle_hot_join_state_iv);
        }
    }


}
