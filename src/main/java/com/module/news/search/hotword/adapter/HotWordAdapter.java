/*
 * Feeds a RecyclerView with a ranked list of hot search words and keeps position 0 for a blank
 * spacer row. The spacer's height comes from setItemHeight. Positions 1..n map to list index
 * position - 1, and each of those rows shows a rank number, the word and a badge chosen by flagId.
 * All rows share one click listener, which reads the list index stored as a view tag and passes it
 * to the OnHotIndexClickListener given to the constructor. The adapter keeps the caller's list
 * object, so the caller's later changes show after a notify call.
 */
package com.module.news.search.hotword.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.module.base.widget.recyclerview.BaseRecyclerAdapter;
import com.module.base.widget.recyclerview.BaseRecyclerViewHolder;
import com.module.news.R;
import com.module.news.search.SearchCache;

import java.util.ArrayList;

public class HotWordAdapter extends BaseRecyclerAdapter {
    private Context context;
    private LayoutInflater inflater;
    private final int TYPE_PLACEHOLDER = 1;
    private final int TYPE_HOT_WORD = 2;
    private ArrayList<SearchCache.HotWord> hotWords;
    /**
     * A single instance serves every row; it tells rows apart only by the index tag set in
     * onBindViewHolder.
     */
    private onAdapterHotItemClickListener itemClickListener = new onAdapterHotItemClickListener();
    /**
     * Spacer height in pixels. It is read only when the spacer holder is created, so it must be
     * set before the list is laid out; a later call does not resize a spacer that already exists.
     */
    private int itemHeight;

    public HotWordAdapter(Context context, ArrayList<SearchCache.HotWord> words, OnHotIndexClickListener listener) {
        this.context = context;
        hotWords = words;
        itemClickListener.setListener(listener);
        inflater = LayoutInflater.from(context);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_HOT_WORD) {
            View view = inflater.inflate(R.layout.hotword_item, parent, false);
            return new TopHotHolder(view);
        }
        View view = new View(context);
        // The placeholder is a plain empty View that is never bound, so it only takes up vertical
        // space.
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight));
        return new BaseRecyclerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == TYPE_HOT_WORD) {
            TopHotHolder hotWordHolder = (TopHotHolder) holder;
            // The rank shown is the adapter position itself, so the first word (index 0) shows
            // "1".
            hotWordHolder.indexText.setText(position + "");
            // Only the first three words use the top-three color: position 3 gives index 2 < 3,
            // while position 4 gives index 3 and uses the regular color.
            hotWordHolder.indexText.setTextColor(ContextCompat.getColor(context, (position - 1 < 3 ? R.color.skin_search_top_three_color : R.color.skin_search_top_color)));
            hotWordHolder.wordText.setText(hotWords.get(position - 1).text);
            // flagId 1 shows the hot badge, 2 shows the new badge, and any other value hides it.
            // It is set to GONE explicitly because recycled holders may still show an old badge.
            if (hotWords.get(position - 1).flagId == 1) {
                hotWordHolder.flagImage.setVisibility(View.VISIBLE);
                hotWordHolder.flagImage.setImageResource(R.drawable.news_hotword_hot);
            } else if (hotWords.get(position - 1).flagId == 2) {
                hotWordHolder.flagImage.setVisibility(View.VISIBLE);
                hotWordHolder.flagImage.setImageResource(R.drawable.news_hotword_new);
            } else {
                hotWordHolder.flagImage.setVisibility(View.GONE);
            }
            // The tag holds the list index, not the adapter position, so the click callback can
            // index hotWords directly.
            hotWordHolder.itemView.setTag(R.id.channel_item_pos, position - 1);
            hotWordHolder.itemView.setOnClickListener(itemClickListener);
        }
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? TYPE_PLACEHOLDER : TYPE_HOT_WORD;
    }

    @Override
    public int getItemCount() {
        // An empty list gives 0 items, so the spacer never shows alone; otherwise the spacer adds
        // one, e.g. 10 words give 11 items.
        return hotWords.size() > 0 ? hotWords.size() + 1 : 0;
    }

    public void setItemHeight(int height) {
        itemHeight = height;
    }

    private class TopHotHolder extends RecyclerView.ViewHolder {
        TextView indexText;
        TextView wordText;
        ImageView flagImage;

        public TopHotHolder(View itemView) {
            super(itemView);
            indexText = itemView.findViewById(R.id.hot_word_index);
            wordText = itemView.findViewById(R.id.hot_word_text);
            flagImage = itemView.findViewById(R.id.hot_word_flag);
        }
    }

    public interface OnHotIndexClickListener {
        /**
         * 点击事件回调
         *
         * @param position 所在位置
         * @param view     当前view
         */
        void onHotIndexClick(int position, View view);
    }

    private class onAdapterHotItemClickListener implements View.OnClickListener {
        protected OnHotIndexClickListener listener;

        public void setListener(OnHotIndexClickListener listener) {
            this.listener = listener;
        }

        @Override
        public void onClick(View v) {
            // This unboxes the tag set during binding; the listener is attached only to word rows,
            // so the tag is always present there.
            int position = (int) v.getTag(R.id.channel_item_pos);
            if (listener != null) {
                listener.onHotIndexClick(position, v);
            }
        }
    }
}
