/*
 * Supplies the rows of the barrage RecyclerView. The item list always begins with two placeholder
 * entries, followed by the real comments. Any item that is null or has an empty commId gets view
 * type 0 and an empty row; the rest get type 1 and are bound through a BarrageItemView in
 * BarrageCommintViewHolder. Whenever the size of the list changes, the new total is passed to
 * BarrageRecyclerView.setDataSize, and appending pauses and then resumes the barrage around the
 * insert. Like-state changes come in through refreshComment, which either rebinds a row on screen
 * directly or asks for a change notification.
 */
package com.module.news.detail.ui.view.barrage;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.alnedex.core.log.CommonLog;
import com.alnedex.core.log.LogFactory;
import com.module.base.models.NewsDetailComment;
import com.module.news.R;

import java.util.ArrayList;
import java.util.List;

public class BarrageRecycleViewAdapter extends RecyclerView.Adapter {
    private CommonLog log = LogFactory.createLog();
    private RefleshBarrageState2ParentPage parentPage = null;
    private Context context;
    private LayoutInflater inflater;
    /**
     * Two references to the same new NewsDetailComment, copied to the front of displayList by both
     * the constructor and resetComments.
     */
    private ArrayList<NewsDetailComment> placeholders;//空弹幕
    private ArrayList<NewsDetailComment> displayList;//展示的弹幕
    private BarrageRecyclerView recyclerView;
    private int defaultViewType = 1;
    private float lastOffset = -1;

    public BarrageRecycleViewAdapter(Context context, ArrayList<NewsDetailComment> list, BarrageRecyclerView recyclerView,RefleshBarrageState2ParentPage parentPage) {
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
        this.recyclerView = recyclerView;

        displayList = new ArrayList<NewsDetailComment>();
        placeholders = new ArrayList<NewsDetailComment>();
        NewsDetailComment comment = new NewsDetailComment();
        placeholders.add(comment);
        placeholders.add(comment);
        // displayList is a separate list holding the placeholders and then the caller's items, so
        // later additions to the caller's list do not change it.
        displayList.addAll(placeholders);

        try {
            displayList.addAll(list);
        }catch (Error e) {
            log.i("error: " + e.toString());
        }
        // The count includes the two placeholders: 3 comments gives setDataSize(5).
        this.recyclerView.setDataSize(this.displayList.size());

        this.parentPage = parentPage;
    }

    public void appendComments(ArrayList<NewsDetailComment> commentsList) {
        if (commentsList == null) {
            return;
        }
        int commentCount = displayList != null ? displayList.size() : 0;

        commentCount = commentCount - 0;
        // displayList always holds at least the two placeholders, so this branch runs for any
        // non-null list.
        if(commentCount > 0) {
            log.i("刷新不应该回滚！！！ commentsList.size(): " + commentsList.size());
            this.displayList.addAll(commentsList);
            // The barrage stays paused while the items are inserted and the size is updated, and
            // resumes only after setDataSize has the new total.
            recyclerView.pauseBarrage();
            log.i("********************************comments.size(): " + this.displayList.size() + ", commentsList.size(): " + commentsList.size());
            // Range starts at old size, e.g. 5 existing items and 3 new gives
            // notifyItemRangeInserted(5, 3), matching the new items at 5..7.
            super.notifyItemRangeInserted(commentCount, commentsList.size());
            recyclerView.setDataSize(this.displayList.size());
            recyclerView.resumeBarrage();
        }
    }

    /**
     * 刷新点赞接口
     */
    public void refreshComment(NewsDetailComment newsDetailComment) {
        // Rows are matched by commId, so a comment without one cannot be refreshed.
        if (newsDetailComment == null || displayList == null || TextUtils.isEmpty(newsDetailComment.commId)) {
            return;
        }

        int index = -1;// 没有找到
        // Linear search that stops at the first row with the same commId; placeholders and rows
        // without an id are skipped.
        for (int i = 0, size = displayList.size(); i < size; ++i) {
            NewsDetailComment temp = displayList.get(i);
            if (temp == null || TextUtils.isEmpty(temp.commId)) {
                continue;
            }
            if (temp.commId.equals(newsDetailComment.commId)) {
                index = i;
                break;
            }
        }
        if (index < 0) {
            log.i("can't find the reflesh comment !!!");
            return;
        }

        // If the recycler view returns a child for this position, it is rebound in place;
        // otherwise notifyItemChanged without a payload leads to a full bind through
        // onBindViewHolder.
        View view = recyclerView.getChildForPosition(index);
        if (view != null) {
            bindCommentView(view, index);
        } else {
            notifyItemChanged(index);
        }
    }

    public void resetComments(ArrayList<NewsDetailComment> commentsList) {
        if(commentsList == null) {
            return;
        }
        // Placeholders are put back first: 4 new comments give 6 items and setDataSize(6).
        this.displayList.clear();
        this.displayList.addAll(placeholders);
        try {
            this.displayList.addAll(commentsList);
        }catch (Error e) {
            log.i("error: " + e.toString());
        }
        this.notifyDataSetChanged();
        this.recyclerView.setDataSize(this.displayList.size());

    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case 0:
                // Inflated with no parent, so the layout's own layout parameters are not applied
                // against the RecyclerView.
                View _view = inflater.inflate(R.layout.news_detail_barrage_blank_item, null, false);
                holder = new EmptyViewHolder(_view);
                break;
            case 1:
                View view = inflater.inflate(R.layout.news_detail_barrage_commint_item, null, false);
                holder = new BarrageCommintViewHolder(view);
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
        // Calls with a payload skip the tag update and clearView in the full bind and call setData
        // directly; empty rows are left untouched in that path.
        if (payloads.isEmpty()) {// 没有部分属性更新，所以走默认的整体更新
            onBindViewHolder(holder,position);
        } else {// 仅需更新变化的有限数据
            rebindHolder(holder, position);
        }
    }

    // 如果是仅点赞状态, 则不需要重新设置其全部属性
    private void rebindHolder(RecyclerView.ViewHolder holder, int position) {
        NewsDetailComment newsDetailComment = getComment(position);
        if(newsDetailComment == null) {
            log.i("newsDetailCommentTemp is null !!!");
            return;
        }

        // 刷新点赞
        if (holder instanceof BarrageCommintViewHolder) {
            if (parentPage != null) {
                ((BarrageCommintViewHolder) holder).commentView.setRefleshBarrageState2ParentPage(parentPage);
            }
            ((BarrageCommintViewHolder) holder).commentView.setData(newsDetailComment);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int type = this.getItemViewType(position);
        // The tag holds the adapter position at the time of binding.
        holder.itemView.setTag(position);
        switch (type) {
            case 0:
                log.i("bind none empty view !!!");
                // 不需要任何处理
                break;
            case 1:
                if (holder instanceof BarrageCommintViewHolder) {
                    bindCommentHolder((BarrageCommintViewHolder) holder, position);
                }else {
                    log.i("***************error !!!");
                }
                break;

        }
    }

    private void bindCommentHolder(BarrageCommintViewHolder holder, int position) {
        NewsDetailComment newsDetailComment = getComment(position);
        if(newsDetailComment == null) {
            log.i("newsDetailCommentTemp is null !!!");
            return;
        }
        if (parentPage != null) {
            holder.commentView.setRefleshBarrageState2ParentPage(parentPage);
        }
        // clearView runs before setData, so a recycled row drops its old avatar image and
        // animation before the new one loads.
        holder.commentView.clearView();
        holder.commentView.setData(newsDetailComment);
    }

    // 刷新某一个item
    private void bindCommentView(View view,int position) {
        NewsDetailComment newsDetailComment = getComment(position);
        if(newsDetailComment == null) {
            log.i("newsDetailCommentTemp is null !!!");
            return;
        }
        BarrageItemView barrageItemView = null;
        // Empty rows have no view with this id and are skipped; unlike bindCommentHolder, no
        // clearView runs here, so only what setData overwrites changes.
        if(view.findViewById(R.id.barrage_commint_item) != null) {
            try {
                barrageItemView = (BarrageItemView) view.findViewById(R.id.barrage_commint_item);
            }catch (Exception e) {
                log.e("Exception e: " + e.toString());
                barrageItemView = null;
            }
        }
        if (barrageItemView == null) {
            log.i("barrageItemView is null !!!");
            return;
        }
        if (parentPage != null) {
            barrageItemView.setRefleshBarrageState2ParentPage(parentPage);
        }
        barrageItemView.setData(newsDetailComment);
    }

    private NewsDetailComment getComment(int position) {
        if (displayList == null) {
            return null;
        }
        // Out-of-range positions give null, which every caller treats as nothing to bind.
        if (position < 0 || position >= displayList.size()) {
            return null;
        }
        NewsDetailComment newsDetailComment = displayList.get(position);

        return newsDetailComment;
    }

    @Override
    public int getItemCount() {
        if (displayList == null) {
            return 0;
        }
        return displayList.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (displayList == null) {
            return 0;
        }
        if (position < 0 || position >= displayList.size()) {
            return 0;
        }
        NewsDetailComment newsDetailComment = displayList.get(position);

        // 0表示空，1表示非空
        if (newsDetailComment == null) {
            return 0;
        }
        // A comment with a null or empty commId gets the empty row even if it has content, the
        // same way the placeholders do.
        if (TextUtils.isEmpty(newsDetailComment.commId)) {
            return 0;
        }

        return 1;
    }

    private class BarrageCommintViewHolder extends RecyclerView.ViewHolder {
        public BarrageItemView commentView;

        public BarrageCommintViewHolder(View view) {
            super(view);
            // Bound once here; both binding paths reach the item view through this field.
            commentView = (BarrageItemView) view.findViewById(R.id.barrage_commint_item);
        }
    }

    private class EmptyViewHolder extends RecyclerView.ViewHolder {

        public EmptyViewHolder(View view) {
            super(view);
        }
    }
}
