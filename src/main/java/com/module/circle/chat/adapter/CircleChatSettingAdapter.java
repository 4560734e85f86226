/*
 * Feeds a RecyclerView for a chat settings screen. The first model carries the member list, and
 * each other model is one row. The members are spread over getRows() grid rows of SPAN_COUNT
 * tiles, plus one trailing invite tile. getRealPosition maps every adapter position back to a
 * model index, so getItemViewType and onBindViewHolder read the same model. Avatar and nickname
 * taps open the member's account page through onClick. Taps on whole rows and tiles go through
 * OnAdapterClickListener to the registered OnUserMemberItemClickListener with a type and a tag,
 * and switch changes go to the listener given to setOnSwitchCheckChangeListener.
 */
package com.module.circle.chat.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.alnedex.core.imagedownload.GlideImageLoader;
import com.module.base.circle.model.CircleListItemModel;
import com.module.base.circle.model.CircleMemberModel;
import com.module.circle.R;
import com.module.circle.account.AccountController;

import java.util.ArrayList;
import java.util.List;

public class CircleChatSettingAdapter extends RecyclerView.Adapter
        implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener{

    /**
     * Tiles per member row; ResourceViewHolder looks up this many group views, so the member row
     * layout must hold at least this many.
     */
    private static int SPAN_COUNT = 5;

    /**
     * Members drawn in the grid; the constructor assigns the first model's own list rather than a
     * copy, so changes to that list show on the next bind. It stays empty when no member list is
     * given.
     */
    private ArrayList<CircleMemberModel> mDataList = new ArrayList<>();


    private LayoutInflater mInflater;
    private Context mContext;
    /**
     * One shared instance serves every row and tile click; it reads the type tag that each bind
     * method sets before attaching it.
     */
    private OnAdapterClickListener mOnAdapterClickListener = new OnAdapterClickListener();
    private CompoundButton.OnCheckedChangeListener mOnSwitchCheckChangeListener;
    /**
     * Receives row and tile clicks; until setUserMemberItemClickListener is called it is null and
     * those clicks are dropped.
     */
    protected OnUserMemberItemClickListener mItemClickListener;

    public CircleChatSettingAdapter(Context ctx, List<CircleListItemModel> itemModels) {
        this.mContext = ctx;
        this.mInflater = LayoutInflater.from(ctx);
        this.mItemModels = itemModels;
        // Only a first model whose data is an ArrayList supplies members; otherwise the grid still
        // gets one row showing just the invite tile.
        if (itemModels != null && itemModels.size() > 0
                && itemModels.get(0).data instanceof ArrayList) {
            mDataList = (ArrayList<CircleMemberModel>) itemModels.get(0).data;
        }
    }

    private List<CircleListItemModel> mItemModels;

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Types 5, 6, 8, 9 and 10 have their own layouts; every other type, including 7, gets the
        // plain title and content item layout.
        switch (viewType){
            case 5:
                return new ResourceViewHolder(
                        mInflater.inflate(R.layout.circle_setting_members_group, parent, false));
            case 6:
                return new ItemViewHolder(
                        mInflater.inflate(R.layout.circle_chat_setting_all_user, parent, false));
            case 8:
                return new ItemViewHolder(
                        mInflater.inflate(R.layout.circle_chat_setting_separator, parent, false));
            case 9:
                return new ItemViewButtonHolder(
                        mInflater.inflate(R.layout.circle_chat_setting_button, parent, false));
            case 10:
                return new ItemSwitchHolder(
                        mInflater.inflate(R.layout.circle_chat_setting_switch_item, parent, false));
        }
        return new ItemViewHolder(
                mInflater.inflate(R.layout.circle_chat_setting_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Every grid row resolves to model 0, and later positions resolve to their own model.
        CircleListItemModel model = mItemModels.get(getRealPosition(position));

        // Separator rows (type 8) and unknown types need no binding and fall through.
        switch (getItemViewType(position)) {
            case 5:
                // 成员头像行
                bindAvaterViewHolder((ResourceViewHolder)holder, position);
                break;
            case 6:
                bindItemViewAllUserHolder(holder);
                break;
            case 7:
                ItemViewHolder itemViewHolder = (ItemViewHolder)holder;
                bindItemViewHolder(itemViewHolder, model);
                break;
            case 9:
                bindItemViewButtonHolder((ItemViewButtonHolder)holder, model);
                break;
            case 10:
                bindItemViewSwitchHolder((ItemSwitchHolder)holder, model);
                break;
        }
    }

    private void bindItemViewSwitchHolder(ItemSwitchHolder holder, CircleListItemModel model) {
        Boolean isChecked = (Boolean) model.data;
        // Detach the listener before setChecked so that restoring state on a recycled switch does
        // not report a change; a null value leaves the switch as it was.
        holder.switchView.setOnCheckedChangeListener(null);
        if (isChecked != null) {
            holder.switchView.setChecked(isChecked);
        }
        holder.switchView.setOnCheckedChangeListener(this);
    }

    private void bindItemViewAllUserHolder(@NonNull RecyclerView.ViewHolder holder) {
        // The type tag is read by OnAdapterClickListener; no plain tag is set here, so the
        // listener reports itemTag -1.
        holder.itemView.setTag(R.id.cirsetting_item_type, 6);
        holder.itemView.setOnClickListener(mOnAdapterClickListener);
    }

    private void bindItemViewButtonHolder(ItemViewButtonHolder holder, CircleListItemModel model) {
        // Data must be a String for a type 9 model; it becomes the button label.
        String title = (String) model.data;
        holder.logoutButton.setText(title);
        holder.itemView.setTag(R.id.cirsetting_item_type, 9);
        holder.itemView.setOnClickListener(mOnAdapterClickListener);
    }

    private void bindItemViewHolder(ItemViewHolder holder, CircleListItemModel model) {
        // Data must be an ItemViewDTO; its tag becomes the itemTag passed to the click listener.
        ItemViewDTO dto = (ItemViewDTO) model.data;
        holder.titleView.setText(dto.title);
        holder.contentView.setText(dto.content);
        holder.itemView.setTag(R.id.cirsetting_item_type, 7);
        holder.itemView.setTag(dto.tag);
        holder.itemView.setOnClickListener(mOnAdapterClickListener);
    }

    private void bindAvaterViewHolder(ResourceViewHolder holder, int position) {
        // position is the grid row, since grid rows take the first getRows() adapter positions.
        // With 7 members there are 2 rows: row 1 covers pos 5 to 9, pos 5 and 6 are members, pos 7
        // is the invite tile, and pos 8 and 9 are hidden.
        for (int i = 0; i < SPAN_COUNT; i++) {
            int pos = SPAN_COUNT * position + i;
            boolean visible = pos <= mDataList.size(); // 多显示一个邀请好友图标
            holder.groupViews[i].setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
            if (visible) {
                // Packs row and member index into one int, e.g. pack(1, 7) = 65543, so listeners
                // can read both back with unpack.
                holder.groupViews[i].setTag(R.id.channel_item_pos, pack(position, pos));
                holder.groupViews[i].setTag(R.id.cirsetting_item_type, 5);
                holder.groupViews[i].setOnClickListener(mOnAdapterClickListener);

                // A pos equal to the member count is the extra invite tile.
                if (pos == mDataList.size()) {
                    RequestOptions requestOptions = new RequestOptions()
                            .centerCrop().placeholder(R.drawable.circle_setting_invite_bg);
                    // Loading an empty string leaves the invite placeholder drawable showing.
                    com.bumptech.glide.Glide.with(mContext)
                            .load("")
                            .apply(requestOptions)
                            .into(holder.avatarViews[i]);
                    // Clear the member tag and listeners that a recycled member tile may still
                    // carry, so onClick ignores taps here.
                    holder.nicknameViews[i].setText("");
                    holder.nicknameViews[i].setOnClickListener(null);
                    holder.nicknameViews[i].setClickable(false);
                    holder.nicknameViews[i].setTag(R.id.circle_item_tag, null);
                    holder.avatarViews[i].setOnClickListener(null);
                    holder.avatarViews[i].setClickable(false);
                    holder.avatarViews[i].setTag(R.id.circle_item_tag, null);
                } else {
                    int packageType = 0;
                    // Placeholder from GlideImageLoader for type 0, shown while the member icon
                    // loads.
                    int placeHolder = GlideImageLoader.getNormalPlaceholder(packageType);
                    RequestOptions requestOptions = new RequestOptions()
                            .centerCrop().placeholder(placeHolder);
                    com.bumptech.glide.Glide.with(mContext)
                            .load(mDataList.get(pos).getIcon())
                            .apply(requestOptions)
                            .into(holder.avatarViews[i]);
                    holder.nicknameViews[i].setText(mDataList.get(pos).getUserName());

                    // 设置点击
                    holder.nicknameViews[i].setOnClickListener(this);
                    // The member tag is what onClick reads to open the account page.
                    holder.nicknameViews[i].setTag(R.id.circle_item_tag, mDataList.get(pos));
                    // 设置点击
                    holder.avatarViews[i].setOnClickListener(this);
                    holder.avatarViews[i].setTag(R.id.circle_item_tag, mDataList.get(pos));
                }
            } else {
                // Hidden tiles lose their click listener, so taps on them do nothing.
                holder.groupViews[i].setTag(null);
                holder.groupViews[i].setOnClickListener(null);
            }
        }
    }

    private static final String SUFFIX = "ItemViewDTO_";

    @Override
    public int getItemCount() {
        // Grid rows take the place of model 0, so the count is the rows plus the remaining models.
        // For example, 7 members and 4 models give 2 + 4 - 1 = 5 positions, and an empty model
        // list gives 1 + 0 - 1 = 0.
        return getRows() + mItemModels.size() - 1;
    }

    public int getRows() {
        // Integer division plus one always leaves a slot for the invite tile: 4 members give 1 row
        // (5 slots), and 5 members give 2 rows (10 slots).
        return Math.max(mDataList.size() / SPAN_COUNT + 1, 1);
    }

    public int getRealPosition(int position) {
        if (isInList(position)) {
            return 0;
        } else {
            // With 2 grid rows, position 2 maps to model 1 and position 3 to model 2.
            return position - getRows() + 1;
        }
    }

    public void unpack(int[] indices, int combination) {
        // Reverses pack: the high 16 bits give the row and the low 16 bits the member index.
        // indices needs at least two slots; unpack(idx, 65543) yields {1, 7}.
        indices[0] = combination >> 16;
        indices[1] = combination & 0xFFFF;
    }

    @Override
    public int getItemViewType(int position) {
        // The type comes from the model, so model 0 must carry type 5 for the grid rows to use the
        // member layout.
        CircleListItemModel model = mItemModels.get(getRealPosition(position));
        return model.itemType;
    }

    private boolean isInList(int position) {
        return position < getRows();
    }

    @Override
    public void onClick(View v) {
        // 这里对点击头像和昵称进行处理
        if (!(v.getTag(R.id.circle_item_tag) instanceof CircleMemberModel)) {
            // Invite tiles carry no member tag, so taps on them are ignored.
            return;
        }
        CircleMemberModel memberModel = (CircleMemberModel) v.getTag(R.id.circle_item_tag);
        if (memberModel == null) {
            return;
        }
        int viewId = v.getId();
        // Both the avatar and the nickname open the member's account page; the user id is turned
        // into a String first.
        if (viewId == R.id.circle_setting_avatar
                || viewId == R.id.circle_setting_nickname) {
            AccountController.start(mContext, memberModel.getUserId() + "",
                    memberModel.getUserName(), memberModel.getIcon());
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Switch changes are dropped when no listener is registered.
        if (mOnSwitchCheckChangeListener != null) {
            mOnSwitchCheckChangeListener.onCheckedChanged(buttonView, isChecked);
        }
    }

    // 这里要设置tag 防止复用后切了
    private class ResourceViewHolder extends RecyclerView.ViewHolder {

        // 展示聊天详情中成员信息
        ViewGroup[] groupViews = new ViewGroup[SPAN_COUNT];
        /**
         * Child views of each group, found once per holder and indexed like groupViews.
         */
        ImageView[] avatarViews = new ImageView[SPAN_COUNT];
        TextView[] nicknameViews = new TextView[SPAN_COUNT];

        public ResourceViewHolder(View vg) {
            super(vg);

            for (int i = 0; i < SPAN_COUNT; i++) {
                // Tile ids are computed as group_item_1 plus i, so the SPAN_COUNT group ids must
                // be consecutive integers in R.
                int tvId = R.id.group_item_1;
                groupViews[i] = (ViewGroup) vg.findViewById(tvId + i);
                avatarViews[i] = groupViews[i].findViewById(R.id.circle_setting_avatar);
                nicknameViews[i] = groupViews[i].findViewById(R.id.circle_setting_nickname);
            }
        }
    }

    private class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        TextView contentView;
        View dividerView;

        public ItemViewHolder(View view) {
            super(view);
            titleView = view.findViewById(R.id.item_name);
            contentView = view.findViewById(R.id.item_content);
            dividerView = view.findViewById(R.id.item_line);
        }
    }

    private class ItemSwitchHolder extends RecyclerView.ViewHolder {
        SwitchCompat switchView;

        public ItemSwitchHolder(View view) {
            super(view);
            switchView = view.findViewById(R.id.item_switch);
        }
    }

    private class ItemViewButtonHolder extends RecyclerView.ViewHolder {
        TextView logoutButton;

        public ItemViewButtonHolder(View view) {
            super(view);
            logoutButton = view.findViewById(R.id.circle_chat_logout);
        }
    }

    private class OnAdapterClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // Every view given this listener has its type tag set in a bind method. The plain tag,
            // when present, must be an Integer; when it is absent, -1 is sent.
            int type = (int) view.getTag(R.id.cirsetting_item_type);
            if (mItemClickListener != null) {
                mItemClickListener.onItemClick(type, view.getTag() != null ?
                        ((int) view.getTag()) : -1, view);
            }
        }
    }

    /**
     * Only one listener is kept; a later call replaces it, and null stops forwarding.
     */
    public void setOnSwitchCheckChangeListener(CompoundButton.OnCheckedChangeListener onSwitchCheckChangeListener) {
        mOnSwitchCheckChangeListener = onSwitchCheckChangeListener;
    }

    public int pack(int hi, int low) {
        // low must lie in 0 to 65535, or its bits overlap hi's bits and unpack cannot separate
        // them.
        return (hi << 16) | low;
    }

    /**
     * Data for a type 7 row: title and content text, plus an int tag reported as itemTag on click.
     */
    public static class ItemViewDTO{

        public ItemViewDTO(String title, String content, int tag) {
            this.title = title;
            this.content = content;
            this.tag = tag;
        }

        public String title;
        public String content;
        public int tag;
    }

    public void setUserMemberItemClickListener(OnUserMemberItemClickListener listener) {
        mItemClickListener = listener;
    }

    /**
     * type is the row's view type (5, 6, 7 or 9). itemTag is the ItemViewDTO tag for type 7 and -1
     * otherwise. v is the clicked row or tile, and for type 5 it holds the packed row and index
     * under channel_item_pos.
     */
    public interface OnUserMemberItemClickListener {
        void onItemClick(int type, int itemTag, View v);
    }
}
