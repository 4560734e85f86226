/*
 * Shows friend requests as rows with avatar, name, message and permit and deny buttons, reading
 * from the Friend list it was given. The caller keeps the same list reference, changes it and then
 * asks for a refresh. Clicks on the avatar, row and buttons all go to itemClickListener, which can
 * tell them apart by view id and read the Friend from the channel_item_tag tag. A long press opens
 * a delete menu at the last touch point recorded by onTouch, and the menu's choice goes to
 * actionListener.
 */
package com.module.im.message.contact.newfrend;

import android.content.Context;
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
import com.module.base.widget.recyclerview.BaseRecyclerAdapter;
import com.module.base.widget.recyclerview.BaseRecyclerViewHolder;
import com.module.im.R;
import com.module.im.message.contact.bean.Friend;
import com.module.im.message.im.util.IMUtils;

import java.util.ArrayList;

public class NewFriendAdapter extends BaseRecyclerAdapter
  implements View.OnLongClickListener, View.OnTouchListener {

  private Context context;

  private LayoutInflater inflater;

  private ArrayList<Friend> friends;

  /**
   * Screen coordinates of the latest touch on any row, shared by all rows and read by onLongClick.
   */
  private int touchRawX;
  private int touchRawY;

  private View.OnClickListener itemClickListener;
  private View.OnClickListener actionListener;

  public NewFriendAdapter(Context context, ArrayList<Friend> friends, View.OnClickListener itemClickListener, View.OnClickListener actionListener) {
    this.context = context;
    this.friends = friends;
    inflater = LayoutInflater.from(context);
    this.itemClickListener = itemClickListener;
    this.actionListener = actionListener;
  }

  @NonNull
  @Override public RecyclerView.ViewHolder onCreateViewHolder(
    @NonNull ViewGroup parent, int viewType) {
    // Types 1 and 2 get the request row, and any other type gets an empty view 48 dp high.
    // getItemViewType returns 1 for every position, so rows always use the request layout.
    if (viewType == 1 || viewType == 2) {
      View view = inflater.inflate(R.layout.im_tab_message_contact_new_friend_item, parent, false);
      return new NewFriendViewHolder(view);
    } else {
      View view = new View(context);
      ViewGroup.LayoutParams layoutParams =
        new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dp2px(context, 48));
      view.setLayoutParams(layoutParams);
      return BaseRecyclerViewHolder.create(view);
    }
  }

  @Override
  public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
    // Only type 1 is bound, and the position indexes straight into friends. The list must
    // therefore match what the RecyclerView was last told about it.
    int viewType = getItemViewType(position);
    if (viewType == 1) {
      NewFriendViewHolder friendViewHolder = (NewFriendViewHolder) holder;
      Friend friend = friends.get(position);
      int placeHolder = GlideImageLoader.getNormalPlaceholder(0);
      RequestOptions option = new RequestOptions().centerCrop().placeholder(placeHolder);
      Glide.with(context).load(friend.icon).apply(option).into(friendViewHolder.avatarView);
      friendViewHolder.avatarView.setTag(R.id.channel_item_pos, position);
      friendViewHolder.avatarView.setTag(R.id.channel_item_tag, friend);
      friendViewHolder.avatarView.setOnClickListener(itemClickListener);
      friendViewHolder.nameView.setText(friend.userName);
      // sortOrder 1 shows the fixed already-friend text in place of the request message; any other
      // value shows friend.msg.
      friendViewHolder.contentView.setText(friend.sortOrder == 1 ? context.getResources().getString(R.string.message_already_friend) : friend.msg);
      friendViewHolder.itemView.setTag(R.id.channel_item_tag, friend);
      friendViewHolder.itemView.setOnClickListener(itemClickListener);
      friendViewHolder.permitView.setTag(R.id.channel_item_tag, friend);
      friendViewHolder.permitView.setOnClickListener(itemClickListener);
      friendViewHolder.denyView.setTag(R.id.channel_item_tag, friend);
      friendViewHolder.denyView.setOnClickListener(itemClickListener);
      friendViewHolder.itemView.setTag(R.id.channel_item_pos, position);
      friendViewHolder.itemView.setTag(R.id.channel_item_tag, friend);
      friendViewHolder.itemView.setOnClickListener(itemClickListener);
      // The touch listener sees the press before the long click fires, so onLongClick can place
      // the menu at the finger's screen position.
      friendViewHolder.itemView.setOnTouchListener(this);
      friendViewHolder.itemView.setOnLongClickListener(this);

      // 0 and 8 are View.VISIBLE and View.GONE. A request with sortOrder 1 or 2 hides name, permit
      // and deny, while any other value keeps them; for example, sortOrder 0 shows both buttons.
      int visible = 0;
      if (friend.sortOrder == 1 || friend.sortOrder == 2) {
        visible = 8;
      }

      friendViewHolder.nameView.setVisibility(visible);
      friendViewHolder.permitView.setVisibility(visible);
      friendViewHolder.denyView.setVisibility(visible);
    }
  }

  @Override
  public int getItemCount() {
    return friends.size();
  }

  /**
   * Uses the coordinates saved by the last onTouch. Returning true consumes the long press.
   */
  @Override public boolean onLongClick(View v) {
    IMUtils.showDeleteMenuWithTitle(context, v, touchRawX, touchRawY, actionListener,
      context.getResources().getString(R.string.message_delete_new_friend));
    return true;
  }

  @Override public int getItemViewType(int position) {
    return 1;
  }

  /**
   * Holds the row's child views, looked up once when the holder is made.
   */
  private class NewFriendViewHolder extends RecyclerView.ViewHolder {

    ImageView avatarView;
    TextView nameView;
    TextView contentView;
    TextView permitView;
    TextView denyView;

    public NewFriendViewHolder(View itemView) {
      super(itemView);
      avatarView = (ImageView) itemView.findViewById(R.id.group_chat_avatar);
      nameView = (TextView) itemView.findViewById(R.id.group_chat_name);
      contentView = (TextView) itemView.findViewById(R.id.friend_request_content);
      permitView = (TextView) itemView.findViewById(R.id.friend_permit);
      denyView = (TextView) itemView.findViewById(R.id.friend_deny);
    }
  }

  /**
   * Stores the raw screen coordinates of each touch for onLongClick. Returning false leaves the
   * event unconsumed, so the row's click and long-click handling still run.
   */
  @Override public boolean onTouch(View v, MotionEvent event) {
    touchRawX = (int) event.getRawX();
    touchRawY = (int) event.getRawY();
    return false;
  }
}
