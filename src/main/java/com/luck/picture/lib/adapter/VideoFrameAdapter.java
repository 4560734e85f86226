/*
 * Shows video frame images in a RecyclerView, one cell per VideoFrameInfo, loading each frame's
 * path into its cell with Glide. Each cell's image width is set to the itemWidth given to the
 * constructor.
 */
package com.luck.picture.lib.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.luck.picture.lib.R;
import com.luck.picture.lib.tools.VideoFrameInfo;

import java.util.ArrayList;

public class VideoFrameAdapter extends RecyclerView.Adapter {
    private Context context;
    private LayoutInflater inflater;
    private int itemWidth;
    /**
     * Held by reference, so item count and binding follow whatever the caller later does to this
     * list, once the adapter is notified.
     */
    private ArrayList<VideoFrameInfo> frames;

    public VideoFrameAdapter(Context context, int itemWidth, ArrayList<VideoFrameInfo> frames) {
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
        this.itemWidth = itemWidth;
        this.frames = frames;
    }

    @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new VideoFrameHolder(inflater.inflate(R.layout.video_edit_item, parent, false));
    }

    @Override public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        VideoFrameHolder frameHolder = (VideoFrameHolder) holder;
        // Glide is bound to the adapter's context; rebinding a recycled holder starts a new load
        // into the same ImageView.
        Glide.with(context).load(frames.get(position).path).into(frameHolder.imageView);
    }

    @Override public int getItemCount() {
        return frames.size();
    }

    private final class VideoFrameHolder extends RecyclerView.ViewHolder {

        public ImageView imageView;

        /**
         * The width is forced to itemWidth when each holder is created, overriding the layout's
         * width, so every frame cell has the same width. The height stays as the layout defines
         * it.
         */
        VideoFrameHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.video_frame);
            ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
            layoutParams.width = itemWidth;
            imageView.setLayoutParams(layoutParams);
        }
    }
}
