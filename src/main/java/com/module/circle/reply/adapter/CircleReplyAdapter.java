/*
 * Turns a list of ReplyItemModel rows into RecyclerView rows for comment replies and sends taps to
 * a Listener. Each row's itemType picks its holder: 1 and 3 both use the reply item layout, 2 a
 * title layout, anything else an empty view. Only types 1 and 3 are bound to comment data, and
 * each bound row is tagged with its model so the single onClick can find the comment behind a
 * tapped row or like button. Items are only ever added, at a clamped position, through the insert
 * methods.
 */
package com.module.circle.reply.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.alnedex.core.utils.StringUtils;
import com.alnedex.core.utils.ToastUtils;
import com.module.base.circle.util.CircleUtil;
import com.module.base.common.RandomImage;
import com.module.base.models.NewsDetailComment;
import com.module.base.models.ReplyAdapter;
import com.module.base.skin.SkinHelper;
import com.module.base.widget.recyclerview.BaseRecyclerAdapter;
import com.module.base.widget.recyclerview.IRecyclerView;
import com.module.circle.R;
import com.module.circle.reply.model.ReplyItemModel;

import java.util.ArrayList;
import java.util.List;

public class CircleReplyAdapter extends BaseRecyclerAdapter implements View.OnClickListener, IReplyAdapter {

    /**
     * Both callbacks get the tapped view and the NewsDetailComment behind the row; they are called
     * only when a listener was given.
     */
    public interface Listener {
        void onPraise(View view, NewsDetailComment comment);

        void onItemClick(View view, NewsDetailComment comment);
    }

    private IRecyclerView recyclerView;
    /**
     * Backing rows in display order; positions here match adapter positions.
     */
    private ArrayList<ReplyItemModel> items;
    private LayoutInflater inflater;
    private Listener listener;

    public CircleReplyAdapter(IRecyclerView recyclerView, Listener listener) {
        this.recyclerView = recyclerView;
        this.items = new ArrayList<>();
        // The inflater comes from the list's context and is reused for every row created.
        this.inflater = LayoutInflater.from(recyclerView.getContext());
        this.listener = listener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        RecyclerView.ViewHolder viewHolder;
        // Types 1 and 3 share one layout and holder and differ only in how bindReplyItem shows it;
        // type 2 is never bound with data.
        switch (viewType) {
            case 1:
                viewHolder = new ReplyAdapter.ReplyItemHolder(inflater.inflate(R.layout.item_reply_list, parent, false));
                break;
            case 2:
                viewHolder = new ReplyAdapter.ReplyTitleHolder(inflater.inflate(R.layout.reply_comment_title, parent, false));
                break;
            case 3:
                viewHolder = new ReplyAdapter.ReplyItemHolder(inflater.inflate(R.layout.item_reply_list, parent, false));
                break;
            default:
                // Unknown types, including 0 from a null model, get a blank view so creation never
                // fails.
                viewHolder = new RecyclerView.ViewHolder(new View(context)) {
                };
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ReplyItemModel model = items.get(position);
        // Title rows (type 2) and unknown types have no data to bind.
        switch (model.itemType) {
            case 1: {
                ReplyAdapter.ReplyItemHolder replyHolder = (ReplyAdapter.ReplyItemHolder) holder;
                bindReplyItem(replyHolder, model);
                break;
            }
            case 3: {
                ReplyAdapter.ReplyItemHolder replyHolder = (ReplyAdapter.ReplyItemHolder) holder;
                bindReplyItem(replyHolder, model);
                break;
            }
            default:
                break;
        }
    }

    @Override
    public int getItemViewType(int position) {
        ReplyItemModel model = items.get(position);
        // A null entry maps to type 0, which onCreateViewHolder turns into an empty view.
        return model == null ? 0 : model.itemType;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    private void bindReplyItem(ReplyAdapter.ReplyItemHolder holder, ReplyItemModel replyItemModel) {
        Context context = holder.itemView.getContext();
        // Assumes the row data is a NewsDetailComment; only types 1 and 3 reach here.
        NewsDetailComment comment = (NewsDetailComment) replyItemModel.data;

        // The model is tagged on the row so onClick can read it back instead of looking up the
        // position.
        holder.itemView.setTag(R.id.circle_item_tag, replyItemModel);
        holder.itemView.setOnClickListener(this);

        // Type 1 shows a plain comment with its divider hidden; type 3 adds the reply label, the
        // extra view and a visible divider.
        if (replyItemModel.itemType == 1) {
            holder.replyFlagText.setVisibility(View.GONE);
            holder.extraView.setVisibility(View.GONE);
            holder.titleText.setVisibility(View.GONE);
            holder.dividerView.setVisibility(View.INVISIBLE);
        } else {
            holder.replyFlagText.setVisibility(View.VISIBLE);
            holder.replyFlagText.setText(context.getResources().getString(R.string.reply_no_one));
            holder.extraView.setVisibility(View.VISIBLE);
            holder.titleText.setVisibility(View.GONE);
            holder.dividerView.setVisibility(View.VISIBLE);
        }

        if (holder.avatarImage != null) {
            // Without a photo the avatar is chosen from the user id, so the same user keeps the
            // same fallback image.
            if (TextUtils.isEmpty(comment.userPhoto)) {
                holder.avatarImage.setImageResource(RandomImage.avatarForString(comment.userId));
            } else {
                CircleUtil.loadImage(context, holder.avatarImage, comment.userPhoto);
            }
        }
        if (holder.nickText != null) {
            if (TextUtils.isEmpty(comment.userSimpleName)) {
                holder.nickText.setText(context.getString(R.string.news_detail_nick_name));
            } else {
                holder.nickText.setText(comment.userSimpleName);
            }
        }
        if (holder.contentText != null) {
            holder.contentText.setText(comment.commContent);
        }
        if (holder.timeText != null) {
            // A zero insert time is shown as the current moment.
            long time = comment.commInsertTime == 0L ? System.currentTimeMillis() : comment.commInsertTime;
            holder.timeText.setText(CircleUtil.formatTimeSeconds(context, time));
        }
        if (holder.praiseImage != null) {
            if (comment.isUserPointLikeComment) {
                // The like icon depends on two things: whether this user liked the comment, and
                // whether night mode is on.
                holder.praiseImage.setImageResource(SkinHelper.isNightMode() ? R.drawable.comment_icon_zan_p_night : R.drawable.comment_icon_zan_p);
            } else {
                holder.praiseImage.setImageResource(SkinHelper.isNightMode() ? R.drawable.comment_icon_zan_n_night : R.drawable.comment_icon_zan_n);
            }
        }
        if (holder.praiseCountText != null) {
            holder.praiseCountText.setText(StringUtils.getNum(comment.commLike));
        }
        if (holder.praiseLayout != null) {
            // The like area carries the same model tag so its click can be told apart by view id
            // in onClick.
            holder.praiseLayout.setTag(R.id.circle_item_tag, replyItemModel);
            holder.praiseLayout.setOnClickListener(this);
        }
    }

    public void addItem(ReplyItemModel item) {
        // Adding at getItemCount places the item at the end.
        insertItem(item, getItemCount());
    }

    public void insertItem(ReplyItemModel item, int position) {
        if (item == null) {
            return;
        }
        // The position is clamped into 0..size, e.g. -5 becomes 0, and 10 with 4 items becomes 4;
        // null items are ignored.
        position = Math.min(getItemCount(), Math.max(0, position));
        items.add(position, item);
        // The base-class overload is called only after the backing list has changed, so the counts
        // match when the view updates.
        insertItem(recyclerView, position);
    }

    public void addItems(List<ReplyItemModel> items) {
        insertItems(items, getItemCount());
    }

    public void insertItems(List<ReplyItemModel> items, int position) {
        if (items == null || items.size() == 0) {
            return;
        }
        // Same clamping as insertItem; a null or empty list changes nothing.
        position = Math.min(getItemCount(), Math.max(0, position));
        this.items.addAll(position, items);
        insertItems(recyclerView, position, items.size());
    }

    @Override
    public void onClick(View view) {
        // Views without a ReplyItemModel tag, or an adapter with no listener, ignore the click.
        if (!ReplyItemModel.class.isInstance(view.getTag(R.id.circle_item_tag)) || listener == null) {
            return;
        }
        ReplyItemModel replyItemModel = (ReplyItemModel) view.getTag(R.id.circle_item_tag);
        // A view whose id is praiseView reports a like; any other tagged view reports a row click.
        if (view.getId() == R.id.praiseView) {
            if (replyItemModel.data instanceof NewsDetailComment) {
                listener.onPraise(view, (NewsDetailComment) replyItemModel.data);
            }
        } else {
            if (replyItemModel.data instanceof NewsDetailComment) {
                listener.onItemClick(view, (NewsDetailComment) replyItemModel.data);
            }
        }
    }
}
