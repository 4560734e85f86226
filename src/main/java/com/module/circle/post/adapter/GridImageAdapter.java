/*
 * Shows the picked media as thumbnail cells and, while fewer than maxCount items are picked, ends
 * the grid with one extra "add" cell. Positions below the list size bind a thumbnail with a cancel
 * button, and the position after them binds the add layout. Each cell and cancel button stores its
 * position as a view tag and uses one shared click listener. That listener sends the click to the
 * delete, item or add callback of the OnGridItemClickListener. The adapter reads the caller's list
 * directly, so the caller changes the list and then notifies the adapter.
 */
package com.module.circle.post.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.alnedex.core.imagedownload.GlideImageLoader;
import com.luck.picture.lib.entity.LocalMedia;
import com.module.base.widget.recyclerview.BaseRecyclerViewHolder;
import com.module.circle.R;
import com.open.widget.IRatioImageView;

import java.util.ArrayList;

public class GridImageAdapter extends RecyclerView.Adapter {

    private Context context;
    private LayoutInflater inflater;

    /**
     * This is the caller's list itself, since it is assigned directly; its size decides both the
     * item count and which positions are media cells.
     */
    private ArrayList<LocalMedia> mediaList;
    private int maxCount;
    private OnAdapterClickListener clickListener = new OnAdapterClickListener();
    protected OnGridItemClickListener itemClickListener;

    public GridImageAdapter(Context context, int maxCount, ArrayList<LocalMedia> mediaList, OnGridItemClickListener itemClickListener) {
        this.context = context;
        this.maxCount = maxCount;
        this.mediaList = mediaList;
        this.itemClickListener = itemClickListener;
        this.inflater = LayoutInflater.from(context);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == 2) {
            return new ResourceViewHolder(inflater.inflate(R.layout.circle_post_image_item, parent, false));
        }
        return new BaseRecyclerViewHolder(inflater.inflate(R.layout.circle_post_image_item_add, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == 2) {
            final ResourceViewHolder viewHolder = (ResourceViewHolder) holder;
            RequestOptions options = new RequestOptions()
                    .centerCrop()
                    .placeholder(GlideImageLoader.getNormalPlaceholder(0));
            LocalMedia media = mediaList.get(position);
            // Picks the image to show in this order: the cut copy, then the origin path, then the original path.
            // A source is used only when its flag is set and its path is non-empty.
            boolean cutEnable = media.isCompressed() && !TextUtils.isEmpty(media.getCompressPath());
            boolean originEnable = media.isCut() && !TextUtils.isEmpty(media.getCutPath());
            // The compressed path is used when it is set, the cut path comes next, and getPath is
            // the fallback; for example, an item that is cut but not compressed loads its cut
            // path.
            String url = cutEnable ? media.getCompressPath() : (originEnable ? media.getCutPath() : media.getPath());
            Glide.with(context)
                    .load(url)
                    .apply(options)
                    .into(viewHolder.thumbnailView);
            // The cancel button and the cell both carry the bound position, which the shared
            // listener reads back. The tag changes only on rebind, so removals must be notified
            // for later cells to get their new positions.
            viewHolder.cancelView.setTag(R.id.channel_item_pos, position);
            viewHolder.cancelView.setOnClickListener(clickListener);
        }
        holder.itemView.setTag(R.id.channel_item_pos, position);
        holder.itemView.setOnClickListener(clickListener);
    }

    @Override
    public int getItemCount() {
        // While below the limit there is one extra slot for the add cell. With maxCount 9 and 3
        // items the count is 4 and position 3 is the add cell; with 9 items the count is exactly 9
        // and there is no add cell.
        if (mediaList.size() < maxCount) {
            return mediaList.size() + 1;
        }
        return mediaList.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (isMediaItem(position)) {
            return 2;
        }
        return 1;
    }

    private boolean isMediaItem(int position) {
        return position < mediaList.size();
    }

    private class OnAdapterClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // The tag is read before the null-listener check, so every view using this listener
            // must have been tagged in onBindViewHolder.
            int position = (int) v.getTag(R.id.channel_item_pos);
            if (itemClickListener == null) {
                return;
            }
            // The cancel button is checked by id first because it sits inside a media cell. Other
            // clicks are told apart by whether the position falls inside the list.
            if (v.getId() == R.id.circle_post_video_cancel) {
                //Delete
                itemClickListener.onDeleteClick(position, v);
            } else if (isMediaItem(position)) {
                itemClickListener.onItemClick(position, v);
            } else {
                itemClickListener.onAddClick(position, v);
            }
        }
    }

    private static class ResourceViewHolder extends RecyclerView.ViewHolder {

        IRatioImageView thumbnailView;
        ImageView cancelView;

        public ResourceViewHolder(View itemView) {
            super(itemView);
            thumbnailView = itemView.findViewById(R.id.circle_post_video_thumbnail);
            cancelView = itemView.findViewById(R.id.circle_post_video_cancel);
        }
    }

    public interface OnGridItemClickListener {

        void onItemClick(int position, View view);

        void onAddClick(int position, View view);

        void onDeleteClick(int position, View view);
    }

}
