/*
 * Drives a circle settings screen as one list. It starts with a grid of member avatars five to a
 * row, followed by an all-members row and the title, description and cover rows. It ends with
 * either an exit row for a following non-owner or a clear row for the owner. Every row index is
 * derived from getMemberRowCount, so the position predicates, getItemViewType, getItemCount and
 * onBindViewHolder have to stay in step. Row and cell taps reach the supplied listener with a
 * packed row and cell value, while taps on a member's avatar or nickname open that member's
 * account page.
 */
package com.module.circle.setting.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.alnedex.core.imagedownload.GlideImageLoader;
import com.alnedex.core.utils.DensityUtils;
import com.module.base.circle.model.CirCircleModel;
import com.module.base.circle.model.CircleMemberModel;
import com.module.base.widget.recyclerview.BaseRecyclerViewHolder;
import com.module.circle.R;
import com.module.circle.account.AccountController;

import java.util.ArrayList;

public class GridCircleUserAdapter extends RecyclerView.Adapter implements View.OnClickListener {

    /**
     * Cells per member row; it sizes each ResourceViewHolder's arrays and drives the cell index
     * arithmetic in onBindViewHolder.
     */
    private static int columnCount = 5;
    private Context context;
    private LayoutInflater inflater;
    /**
     * Receives the packed value from encodePosition, not a plain adapter position.
     */
    protected OnUserMemberItemClickListener itemClickListener;
    private CirCircleModel circle;
    private ArrayList<CircleMemberModel> members;
    /**
     * One shared instance serves every row and cell; it reads the position from the
     * channel_item_pos tag set during binding.
     */
    private OnAdapterClickListener adapterClickListener = new OnAdapterClickListener();

    /**
     * Only replaces the model, yet the item count and the final row depend on this circle's owner
     * and attention flags.
     */
    public void setCircle(CirCircleModel circle) {
        this.circle = circle;
    }

    public interface OnUserMemberItemClickListener {
        void onItemClick(int position, View sender);
    }

    public GridCircleUserAdapter(Context context, CirCircleModel circle,
                                 ArrayList<CircleMemberModel> members, OnUserMemberItemClickListener l) {
        this.context = context;
        this.circle = circle;
        this.members = members;
        this.itemClickListener = l;
        inflater = LayoutInflater.from(context);
    }

    private class OnAdapterClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // Unboxes the packed row and cell value that unpackPosition can split back apart.
            int pos = (int) view.getTag(R.id.channel_item_pos);
            if (itemClickListener != null) {
                itemClickListener.onItemClick(pos, view);
            }
        }
    }

    /**
     * Holds the five cells of one member row. Cell views are looked up by adding the column index
     * to group_item_1, so those ids must be consecutive.
     */
    private class ResourceViewHolder extends RecyclerView.ViewHolder {
        ViewGroup[] groups;
        ImageView[] avatars;
        TextView[] nicknames;

        public ResourceViewHolder(View itemView) {
            super(itemView);
            groups = new ViewGroup[columnCount];
            avatars = new ImageView[columnCount];
            nicknames = new TextView[columnCount];
            for (int i = 0; i < columnCount; i++) {
                groups[i] = itemView.findViewById(R.id.group_item_1 + i);
                avatars[i] = groups[i].findViewById(R.id.circle_setting_avatar);
                nicknames[i] = groups[i].findViewById(R.id.circle_setting_nickname);
            }
        }
    }

    private class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        TextView contentView;
        View lineView;

        public ItemViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.item_name);
            contentView = itemView.findViewById(R.id.item_content);
            lineView = itemView.findViewById(R.id.item_line);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Types are 1 for a member grid row, 2 for the all-members row and 4 for the exit row.
        // Anything else (3) uses the shared layout for the title, description, cover and clear
        // rows.
        if (viewType == 1) {
            View itemView = inflater.inflate(R.layout.circle_setting_members_group, parent, false);
            ResourceViewHolder holder = new ResourceViewHolder(itemView);
            return holder;
        } else if (viewType == 2) {
            View itemView = inflater.inflate(R.layout.circle_setting_all_user, parent, false);
            ItemViewHolder holder = new ItemViewHolder(itemView);
            return holder;
        } else if (viewType == 4) {
            View itemView = inflater.inflate(R.layout.circle_setting_exit_circle, parent, false);
            BaseRecyclerViewHolder holder = new BaseRecyclerViewHolder(itemView);
            return holder;
        } else {
            View itemView = inflater.inflate(R.layout.circle_setting_item, parent, false);
            ItemViewHolder holder = new ItemViewHolder(itemView);
            return holder;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == 1) {
            //bind data to resource
            ResourceViewHolder resourceHolder = (ResourceViewHolder) holder;
            // Member rows come first in the list, so the adapter position is the grid row number.
            int rowIndex = position;
            for (int itemIndex = 0; itemIndex < columnCount; itemIndex++) {
                // Absolute cell index. With 7 members, row 1 covers cells 5 to 9: cells 5 and 6
                // are members, 7 is the invite cell, and 8 and 9 are hidden.
                final int pos = itemIndex + rowIndex * columnCount;
                // The comparison uses <= so the cell just past the last member stays visible as
                // the invite button. INVISIBLE rather than GONE keeps the remaining cells in their
                // columns.
                boolean hasItem = pos <= members.size();
                resourceHolder.groups[itemIndex].setVisibility(hasItem ? View.VISIBLE : View.INVISIBLE);
                if (hasItem) {
                    //成员列表item位置
                    resourceHolder.groups[itemIndex].setTag(R.id.channel_item_pos, encodePosition(position, pos));
                    resourceHolder.groups[itemIndex].setOnClickListener(adapterClickListener);
                    if (pos == members.size()) {                    //最后一个显示为邀请按钮
                        RequestOptions options = new RequestOptions().centerCrop().placeholder(R.drawable.circle_setting_invite_bg);
                        // The invite background comes only from the placeholder, since the load is
                        // given an empty string.
                        Glide.with(context).load("").apply(options).into(resourceHolder.avatars[itemIndex]);
                        // Clearing listeners and member tags matters because holders are recycled.
                        // Without it, an invite cell that last showed a member would still open
                        // that member's page.
                        resourceHolder.nicknames[itemIndex].setText("");
                        resourceHolder.nicknames[itemIndex].setOnClickListener(null);
                        resourceHolder.nicknames[itemIndex].setClickable(false);
                        resourceHolder.nicknames[itemIndex].setTag(R.id.circle_item_tag, null);
                        resourceHolder.avatars[itemIndex].setOnClickListener(null);
                        resourceHolder.avatars[itemIndex].setClickable(false);
                        resourceHolder.avatars[itemIndex].setTag(R.id.circle_item_tag, null);
                    } else {
                        int placeholderId = GlideImageLoader.getNormalPlaceholder(0);
                        RequestOptions options = new RequestOptions().centerCrop().placeholder(placeholderId);
                        Glide.with(context).load(members.get(pos).getIcon()).apply(options).into(resourceHolder.avatars[itemIndex]);
                        resourceHolder.nicknames[itemIndex].setText(members.get(pos).getUserName());
                        //点击头像或昵称查看用户信息
                        resourceHolder.nicknames[itemIndex].setOnClickListener(this);
                        resourceHolder.nicknames[itemIndex].setTag(R.id.circle_item_tag, members.get(pos));
                        resourceHolder.avatars[itemIndex].setOnClickListener(this);
                        resourceHolder.avatars[itemIndex].setTag(R.id.circle_item_tag, members.get(pos));
                    }
                } else {
                    resourceHolder.groups[itemIndex].setTag(null);
                    resourceHolder.groups[itemIndex].setOnClickListener(null);
                }
            }

            // The row itself is not clickable, only its cells are.
            holder.itemView.setTag(null);
            holder.itemView.setOnClickListener(null);
        } else if (getItemViewType(position) == 4) {
            // Exit and list rows pass cell index 0, so the listener sees row << 16, for example
            // 393216 for row 6.
            holder.itemView.setTag(R.id.channel_item_pos, encodePosition(position, 0));
            holder.itemView.setOnClickListener(adapterClickListener);
        } else {
            ItemViewHolder itemHolder = (ItemViewHolder) holder;
            String title = "";
            // Every branch sets the bottom margin explicitly because recycled holders keep the
            // previous row's layout params.
            if (isAllUserPosition(position)) {
                title = context.getResources().getString(R.string.circle_setting_all_user);
                ((ViewGroup.MarginLayoutParams) itemHolder.itemView.getLayoutParams()).bottomMargin = DensityUtils.dp2px(context, 20.0F);
            } else if (isTitlePosition(position)) {
                title = context.getResources().getString(R.string.circle_setting_title);
                itemHolder.contentView.setText(circle.getTitle());
                itemHolder.lineView.setVisibility(View.VISIBLE);
                ((ViewGroup.MarginLayoutParams) itemHolder.itemView.getLayoutParams()).bottomMargin = 0;
            } else if (isDescPosition(position)) {
                title = context.getResources().getString(R.string.circle_setting_desc);
                itemHolder.contentView.setText(circle.getDescription());
                itemHolder.lineView.setVisibility(View.VISIBLE);
                ((ViewGroup.MarginLayoutParams) itemHolder.itemView.getLayoutParams()).bottomMargin = 0;
            } else if (isCoverPosition(position)) {
                // The cover row gets a 50dp bottom margin instead of 20dp only when it is last,
                // which happens when neither the exit nor the clear row is shown.
                title = context.getResources().getString(R.string.circle_setting_cover);
                itemHolder.contentView.setText("");
                itemHolder.lineView.setVisibility(View.INVISIBLE);
                ((ViewGroup.MarginLayoutParams) itemHolder.itemView.getLayoutParams()).bottomMargin = DensityUtils.dp2px(context, isLastPosition(position) ? 50.0F : 20.0F);
            } else if (isClearPosition(position)) {
                // The clear row exists only for owners and always sits at the last index, so its
                // margin takes the 50dp branch.
                title = context.getResources().getString(R.string.circle_setting_clear);
                itemHolder.contentView.setText("");
                itemHolder.lineView.setVisibility(View.INVISIBLE);
                ((ViewGroup.MarginLayoutParams) itemHolder.itemView.getLayoutParams()).bottomMargin = DensityUtils.dp2px(context, isLastPosition(position) ? 50.0F : 20.0F);
            }
            itemHolder.nameView.setText(title);

            holder.itemView.setTag(R.id.channel_item_pos, encodePosition(position, 0));
            holder.itemView.setOnClickListener(adapterClickListener);
        }
    }

    @Override
    public int getItemCount() {
        // Member rows, four fixed rows, and at most one extra row, since hasExitItem excludes
        // owners. For example, 7 members for an owner gives 2 + 4 + 1 = 7.
        return getMemberRowCount() + 4 + (hasExitItem() || isCircleOwner() ? 1 : 0);
    }

    public int getMemberRowCount() {
        // Integer division plus one always leaves a slot for the invite cell. With 5 members there
        // are 2 rows and the invite sits alone at cell 5; with 0 members there is 1 row holding
        // only the invite.
        return Math.max(members.size() / columnCount + 1, 1);
    }

    public int encodePosition(int row, int index) {
        // Row goes in the high 16 bits and index in the low 16; for example, row 1 with index 7
        // gives 65543.
        return row << 16 | index;
    }

    public void unpackPosition(int[] out, int position) {
        // out needs at least two slots: out[0] gets the row and out[1] the index, reversing
        // encodePosition.
        out[0] = position >> 16;
        out[1] = position & 0xFFFF;
    }

    @Override
    public int getItemViewType(int position) {
        // Member rows are checked first because every other predicate is an offset from
        // getMemberRowCount.
        if (isResourcePosition(position))
            return 1;
        else if (isAllUserPosition(position))
            return 2;
        else if (isExitPosition(position))
            return 4;
        else
            return 3;
    }

    private boolean isResourcePosition(int position) {
        return position < getMemberRowCount();
    }

    public boolean isAllUserPosition(int position) {
        return position == getMemberRowCount();
    }

    public boolean isTitlePosition(int position) {
        return position == getMemberRowCount() + 1;
    }

    public boolean isDescPosition(int position) {
        return position == getMemberRowCount() + 2;
    }

    public boolean isCoverPosition(int position) {
        return position == getMemberRowCount() + 3;
    }

    public boolean isExitPosition(int position) {
        // Exit and clear share index getMemberRowCount() + 4; at most one applies, because
        // hasExitItem is false for owners.
        return hasExitItem() && position == getMemberRowCount() + 4;
    }

    public boolean isClearPosition(int position) {
        return isCircleOwner() && position == getMemberRowCount() + 4;
    }

    public boolean hasExitItem() {
        //圈主不显示“退出圈子”
        return !circle.isCircleOwner() && circle.isAttention();
    }

    public boolean isCircleOwner() {
        return circle.isCircleOwner();
    }

    public boolean isLastPosition(int position) {
        // Gives the final row its larger bottom margin.
        return position == getItemCount() - 1;
    }

    @Override
    public void onClick(View v) {
        // Ignores views without a member tag, such as an invite cell whose tags were cleared
        // during binding.
        if (!(v.getTag(R.id.circle_item_tag) instanceof CircleMemberModel))
            return;
        CircleMemberModel item = (CircleMemberModel) v.getTag(R.id.circle_item_tag);
        if (item == null)
            return;
        int id = v.getId();
        if (id == R.id.circle_setting_avatar || id == R.id.circle_setting_nickname) {
            // Opens the account page with the member's id as a string, plus name and icon.
            AccountController.start(context, "" + item.getUserId(), item.getUserName(), item.getIcon());
        }
    }
}
