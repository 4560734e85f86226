package com.module.im.message.im;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.alnedex.core.utils.ListUtils;
import com.module.base.circle.util.CircleUtil;
import com.module.base.message.data.IMSessionModel;
import com.module.base.widget.GridImageView;
import com.module.base.widget.recyclerview.BaseRecyclerAdapter;
import com.module.im.R;
import com.module.im.message.im.util.IMUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Session list adapter: rows sorted newest first, tap opens an item, long press shows a delete
 * menu at the last touch point.
 */
public class IMMainAdapter extends BaseRecyclerAdapter implements View.OnClickListener, View.OnLongClickListener, View.OnTouchListener {

    /**
     * Raw screen coordinates from the latest touch; onTouch fills them before the long press
     * fires, so the menu opens where the finger is.
     */
    private int touchX;
    private int touchY;

    public class ItemViewHolder extends RecyclerView.ViewHolder {

        public GridImageView avatar;
        public TextView nameView;
        public TextView messageView;
        public TextView timeView;
        public TextView promptView;

        public ItemViewHolder(View itemView) {
            super(itemView);
            avatar = (GridImageView) itemView.findViewById(R.id.im_main_avater);
            nameView = itemView.findViewById(R.id.im_main_username);
            messageView = itemView.findViewById(R.id.im_main_message);
            timeView = itemView.findViewById(R.id.im_main_time);
            promptView = itemView.findViewById(R.id.im_main_prompt);
        }
    }

    private LayoutInflater inflater;
    private List<IMSessionModel> sessions = new ArrayList<>();

    private Context context;

    private OnAdapterClickListener adapterClickListener;

    private OnSessionItemClickListener sessionItemClickListener;

    /**
     * Delete menu callback: the menu view must carry the session under R.id.im_item_tag, else
     * getId throws.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (adapterClickListener != null) {
                IMSessionModel sessionEntity = (IMSessionModel) v.getTag(R.id.im_item_tag);
                adapterClickListener.onAdapterClick(v, sessionEntity.getId(), sessionEntity.getChatType());
            }
        }
    };

    private Comparator<IMSessionModel> sessionComparator = (entity1, entity2) -> {
        return compareSessions(entity1, entity2);
    };

    // newest first
    private static int compareSessions(IMSessionModel entity1, IMSessionModel entity2) {
        // Arguments are swapped to sort descending: times 200 and 100 give 200 first.
        return Long.compare(entity2.getPushDataTime(), entity1.getPushDataTime());
    }

    public IMMainAdapter(Context c) {
        this.context = c;
        this.inflater = LayoutInflater.from(c);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ItemViewHolder(inflater.inflate(R.layout.im_main_item_view, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        IMSessionModel item = sessions.get(position);
        bindItem((ItemViewHolder) holder, item);
    }

    @Override
    public int getItemCount() {
        return sessions.size();
    }

    private void bindItem(ItemViewHolder holder, IMSessionModel item) {
        if (item.getMsgCount() > 0) {
            holder.promptView.setVisibility(View.VISIBLE);
            // Counts above 99 show "99+"; 1 to 99 show the number, and 0 or less hides the badge.
            boolean gt99 = item.getMsgCount() > 99 ? true : false;
            int count = gt99 ? 99 : Math.min(item.getMsgCount(), 99);
            holder.promptView.setText(gt99 ? "99+" : String.valueOf(count));
        } else {
            holder.promptView.setVisibility(View.GONE);
        }
        holder.nameView.setText(item.getUserName());
        holder.messageView.setText(item.getMessage() == null ? context.getString(R.string.message_already_friend) : item.getMessage());
        holder.timeView.setText(CircleUtil.formatTimeMillis(context, item.getPushDataTime()));
        // Avatars reload only when the URL differs from the one tagged on the recycled view; an
        // empty URL always resets it.
        if (TextUtils.isEmpty(item.getAvatarUrl()) || !item.getAvatarUrl().equals(holder.avatar.getTag(R.id.image_url_tag))) {
            holder.avatar.setTag(R.id.image_url_tag, item.getAvatarUrl());
            // The URL string holds several images joined by ";", split back into a list for the
            // grid.
            holder.avatar.setAvatarUrlList(ListUtils.split(item.getAvatarUrl(), ";"));
        }
        // The session is stored on the row so the shared click and long-click listeners can tell
        // rows apart.
        holder.itemView.setTag(R.id.im_item_tag, item);
        holder.itemView.setOnClickListener(this);
        holder.itemView.setOnTouchListener(this);
        holder.itemView.setOnLongClickListener(this);
    }

    /**
     * Copies into the adapter's own list and sorts it; the caller's list is left unsorted. A null
     * list throws.
     */
    public void setSessions(List<IMSessionModel> sessions) {
        this.sessions.clear();
        this.sessions.addAll(sessions);
        Collections.sort(this.sessions, sessionComparator);
    }

    @Override
    public void onClick(View v) {
        if (sessionItemClickListener != null) {
            sessionItemClickListener.onItemClick(v, (IMSessionModel) v.getTag(R.id.im_item_tag));
        }
    }

    @Override
    public boolean onLongClick(View v) {
        IMUtils.showDeleteMenu(context,v,touchX,touchY,itemClickListener);
        // Returning true consumes the event so no click fires after the menu is shown.
        return true;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        touchX = (int) event.getRawX();
        touchY = (int) event.getRawY();
        // Returns false so the touch still reaches click and long-click handling.
        return false;
    }

    public interface OnAdapterClickListener {
        void onAdapterClick(View v, String sessionId, int chatType);
    }

    public interface OnSessionItemClickListener {
        void onItemClick(View v, IMSessionModel item);
    }

    public void setAdapterClickListener(OnAdapterClickListener l) {
        this.adapterClickListener = l;
    }

    public void setSessionItemClickListener(OnSessionItemClickListener t) {
        this.sessionItemClickListener = t;
    }

    /**
     * Removes by equals; a session that is not present leaves the list unchanged but still
     * redraws.
     */
    public void removeSession(IMSessionModel sessionEntity) {
        if (sessions != null) {
            sessions.remove(sessionEntity);
        }
        notifyDataSetChanged();
    }

}
