/*
 * Builds the contact list as a RecyclerView with three fixed shortcut rows at positions 0–2 (new
 * friends with a pending-count badge, group chats, groups), then one row per friend, then a 48dp
 * blank spacer when there is at least one friend. getItemViewType maps positions to types 1–5,
 * onCreateViewHolder inflates by type, and onBindViewHolder fills each row and stores its adapter
 * position and Friend as view tags. The adapter handles its own clicks, long clicks and touches:
 * onClick reads those tags to decide where to go, while onTouch records the last touch point that
 * onLongClick then uses to place the delete menu.
 */
package com.module.im.message.contact;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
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
import com.module.base.controller.MessageController;
import com.module.base.router.AccountRouter;
import com.module.base.router.CircleRouter;
import com.module.base.router.IMRouter;
import com.module.base.widget.recyclerview.BaseRecyclerAdapter;
import com.module.base.widget.recyclerview.BaseRecyclerViewHolder;
import com.module.im.R;
import com.module.im.message.contact.bean.Friend;
import com.module.im.message.contact.groupchat.GroupChatActivity;
import com.module.im.message.im.util.IMUtils;

import java.util.ArrayList;

public class FriendAdapter extends BaseRecyclerAdapter implements View.OnClickListener, View.OnLongClickListener, View.OnTouchListener {

    private Context context;
    private LayoutInflater inflater;
    /**
     * Held by reference from the caller and read by index at bind time. It must already be grouped
     * by groupLetter for the letter headers to appear once per group, and changes to it need a
     * notify call on this adapter.
     */
    private ArrayList<Friend> friends;
    /**
     * Handed to the long-press delete menu as its click listener; the adapter never calls it
     * itself.
     */
    private View.OnClickListener headerClickListener;
    /**
     * Screen coordinates of the latest touch on a friend row, written by onTouch and read by
     * onLongClick.
     */
    private int lastTouchRawX, lastTouchRawY;

    /**
     * Badge value for the new-friends row; it is read only when that row is bound.
     */
    private long  newFriendCount = 0;

    public FriendAdapter(Context context, ArrayList<Friend> friends, View.OnClickListener headerClickListener) {
        this.context = context;
        this.friends = friends;
        inflater = LayoutInflater.from(context);
        this.headerClickListener = headerClickListener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        // Types 1–3 are the shortcut rows and share one layout, type 4 is a friend row, and
        // anything else (type 5) becomes the footer spacer.
        if (viewType == 1 || viewType == 2 || viewType == 3){
            View view = inflater.inflate(R.layout.im_tab_message_contact_item, parent, false);
            holder = new TopViewHolder(view);
        }
        else if (viewType == 4) {
            View view = inflater.inflate(R.layout.im_tab_message_contact_friend, parent, false);
            holder = new FriendViewHolder(view);
        }
        else {
            // empty footer spacer
            View view = new View(context);
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dp2px(context, 48)));
            // The spacer is returned directly and gets no binding, since onBindViewHolder has no
            // branch for type 5.
            return BaseRecyclerViewHolder.create(view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        int viewType = getItemViewType(position);
        if (viewType == 1){
            TopViewHolder contactHolder = (TopViewHolder) holder;

            contactHolder.nameView.setText(R.string.message_new_friends);
            contactHolder.avatarView.setImageResource(R.drawable.im_tab_message_new_friend_bg);

            // Counts above 99 are capped in the text, e.g. 150 shows "99+" and 7 shows "7"; zero
            // or a negative count hides the badge.
            if (newFriendCount > 0){
                contactHolder.countView.setVisibility(View.VISIBLE);
                contactHolder.countView.setText("" + (newFriendCount > 99 ? "99+" : newFriendCount));
            }
            else {
                contactHolder.countView.setVisibility(View.GONE);
            }

            // onClick switches on this position tag, and its (int) cast would throw if the tag
            // were missing.
            contactHolder.itemView.setTag(R.id.channel_item_pos, position);
            contactHolder.itemView.setOnClickListener(this);
        }
        else if (viewType == 2){
            TopViewHolder contactHolder = (TopViewHolder) holder;

            contactHolder.nameView.setText(R.string.message_chatroom);
            contactHolder.avatarView.setImageResource(R.drawable.im_tab_message_group_chat_bg);

            contactHolder.countView.setVisibility(View.GONE);

            contactHolder.itemView.setTag(R.id.channel_item_pos, position);
            contactHolder.itemView.setOnClickListener(this);
        }
        else if (viewType == 3){
            TopViewHolder contactHolder = (TopViewHolder) holder;

            contactHolder.nameView.setText(R.string.message_groups);
            contactHolder.avatarView.setImageResource(R.drawable.im_tab_message_group_bg);

            contactHolder.countView.setVisibility(View.GONE);

            contactHolder.itemView.setTag(R.id.channel_item_pos, position);
            contactHolder.itemView.setOnClickListener(this);
        }
        else if (viewType == 4) {
            // Adapter positions are offset by the three header rows, so position 3 maps to friends
            // index 0.
            Friend friend = friends.get(position - getHeaderCount());

            FriendViewHolder friendHolder = (FriendViewHolder) holder;

            // The letter header shows on the first friend and wherever the letter differs from the
            // previous friend's, e.g. letters A, A, B put headers on the first and third rows
            // only; an empty groupLetter never shows one.
            boolean needShowGroupLetter = !TextUtils.isEmpty(friend.groupLetter) && ((position - getHeaderCount()) == 0 || !friend.groupLetter.equals(friends.get(position - getHeaderCount() - 1).groupLetter));
            if (needShowGroupLetter){
                friendHolder.groupLetterView.setVisibility(View.VISIBLE);
                friendHolder.groupLetterView.setText(friend.groupLetter);
            }
            else {
                friendHolder.groupLetterView.setVisibility(View.GONE);
            }

            friendHolder.nameView.setText(friend.userName);

            // The placeholder is shown while Glide loads the icon, and centerCrop scales the image
            // to fill the avatar view.
            int placeHolder = GlideImageLoader.getNormalPlaceholder(0);
            RequestOptions options = new RequestOptions().centerCrop().placeholder(placeHolder);
            Glide.with(context)
                    .load(friend.icon)
                    .apply(options)
                    .into(friendHolder.avatarView);

            // Both the avatar and the whole row carry the position and Friend tags, so onClick can
            // tell which friend was hit and, by view id, whether the tap was on the avatar.
            friendHolder.avatarView.setTag(R.id.channel_item_pos, position);
            friendHolder.avatarView.setTag(R.id.channel_item_tag, friend);
            friendHolder.avatarView.setOnClickListener(this);

            friendHolder.itemView.setTag(R.id.channel_item_pos, position);
            friendHolder.itemView.setOnClickListener(this);
            friendHolder.itemView.setTag(R.id.channel_item_tag, friend);
            // The touch listener must see the press before the long click fires so that
            // lastTouchRawX/Y hold this press's coordinates.
            friendHolder.itemView.setOnTouchListener(this);
            friendHolder.itemView.setOnLongClickListener(this);
        }
    }

    @Override
    public int getItemCount() {
        // With no friends only the three headers are shown and there is no footer: 0 friends gives
        // 3 rows, while 5 friends gives 3 + 5 + 1 = 9 rows.
        return friends.size() > 0 ? getHeaderCount() + friends.size() + getFooterCount() : getHeaderCount();
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return 1;
        } else if (position == 1) {
            return 2;
        } else if (position == 2) {
            return 3;
        } else if (position == getItemCount() - 1){
            return 5;
        }
        return 4;
    }

    public int getFriendCount(){
        return friends.size();
    }

    public int getHeaderCount(){
        return 3;
    }

    public int getFooterCount(){
        // Counts the footer only when there is at least one friend, matching getItemCount.
        return friends.size() > 0 ? 1 : 0;
    }

    @Override
    public void onClick(View view) {
        // Every clickable view bound above sets this tag. Positions 0–2 are the header rows and
        // carry no Friend tag, so they return before it is read.
        int pos = (int) view.getTag(R.id.channel_item_pos);

        if (pos == 0){
            MessageController.openNewFriend(context);
            return;
        }

        if (pos == 1){
            GroupChatActivity.start(context);
            return;
        }

        if (pos == 2){
            CircleRouter.openCurrentUserCircle(context);
            return;
        }

        Friend friend = (Friend) view.getTag(R.id.channel_item_tag);

        // The avatar in a friend row uses this id, so tapping it opens the account page, while
        // tapping elsewhere on the row opens a chat session.
        if (view.getId() == R.id.group_chat_avatar){
            AccountRouter.navigateToAccount(context, friend.userId, friend.userName, friend.icon);
        }
        else {
            IMRouter.openChatSession(context, friend.userId, friend.userName, friend.icon);
        }
    }

    @Override
    public boolean onLongClick(View view) {
        String deleteFriendStr = context.getResources().getString(R.string.message_delete_friend);

        // The menu is placed at the raw screen point that onTouch recorded for this press.
        IMUtils.showDeleteMenuWithTitle(context, view, lastTouchRawX, lastTouchRawY, headerClickListener, deleteFriendStr);

        // Returning true consumes the event so no click fires after the menu is shown.
        return true;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Returning false leaves the event unconsumed, so the row's click and long-click handling
        // still run.
        lastTouchRawX = (int) motionEvent.getRawX();
        lastTouchRawY = (int) motionEvent.getRawY();
        return false;
    }

    /**
     * Does not notify the adapter, so the badge changes only when row 0 is rebound, e.g. after
     * notifyItemChanged(0) or notifyDataSetChanged().
     */
    public void setNewFriendCount(long newFriendCount) {
        this.newFriendCount = newFriendCount;
    }

    /**
     * Holds the avatar, name and badge views. FriendViewHolder looks up the same ids in the friend
     * layout and adds the letter header.
     */
    private class TopViewHolder extends RecyclerView.ViewHolder{

        ImageView avatarView;
        TextView countView;
        TextView nameView;

        public TopViewHolder(View view) {
            super(view);

            avatarView = view.findViewById(R.id.group_chat_avatar);
            countView = view.findViewById(R.id.new_friend_count);
            nameView = view.findViewById(R.id.group_chat_name);
        }
    }

    private class FriendViewHolder extends TopViewHolder {

        TextView groupLetterView;

        public FriendViewHolder(View view) {
            super(view);

            groupLetterView = view.findViewById(R.id.friend_group_letter);
        }
    }

}
