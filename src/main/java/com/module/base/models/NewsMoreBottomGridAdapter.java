/*
 * Supplies the cells of a bottom-sheet grid, each an icon that swaps to a pressed image plus a
 * text label, taken by position from three parallel arrays given by the caller. NewsSharedDialog
 * creates it with its share icon and label sets and lets the GridView drive getCount and getView.
 */
package com.module.base.models;

import android.content.Context;
import android.graphics.drawable.StateListDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.module.base.R;

public class NewsMoreBottomGridAdapter extends BaseAdapter
{

    private String[] mStringItems; // 存放标题的字符串数组
    private int[] mIconItems; // 存放图标的id
    /**
     * getCount does not consider this array, yet getView indexes it with the same position, so it
     * must be at least as long as the shown count.
     */
    private int[] mIconItemsPress; // 存放按下状态图标的id
    // lay out inflater to instantiate the custom grid item views
    private LayoutInflater inflater;

    private Context        mContext;

    /**
     * constructor: GridItem
     * @param c context
     * @param iconId normal icons
     * @param iconIdPress pressed icons
     * @param items labels
     */
    public NewsMoreBottomGridAdapter(Context c, int[] iconId, int[] iconIdPress, String[] items)
    {
        // cache the inflater
        mContext = c;
        inflater = LayoutInflater.from(c);
        mIconItems = iconId;
        mIconItemsPress = iconIdPress;
        mStringItems = items;
    }

    @Override
    public int getCount()
    {
        // The count is the shorter of labels and icons; for example, 7 labels with 6 icons show 6
        // cells. If either array is null, the grid is empty.
        if (mStringItems == null || mIconItems == null)
        {
            return 0;
        } else
        {
            int stringNum = mStringItems.length;
            int iconNum = mIconItems.length;

            return stringNum > iconNum ? iconNum : stringNum;
        }
    }

    @Override
    public Object getItem(int position)
    {
        // Cells are addressed only by position; the click listener in NewsSharedDialog receives
        // that position.
        return null;
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // if this is a new view, inflate and cache it
        PhotoHoder holder = null;
        // Recycled views carry their holder in the tag, so the lookups run only when a cell is
        // first inflated.
        if (convertView == null)
        {
            convertView = inflater.inflate(R.layout.news_more_bottom_grid_item, null);
            holder = new PhotoHoder();
            holder.icon = (ImageView) convertView.findViewById(R.id.item_img);
            holder.label = (TextView) convertView.findViewById(R.id.item_tv);
            convertView.setTag(holder);
        } else
        {
            holder = (PhotoHoder) convertView.getTag();
        }

        // A new StateListDrawable is built on every bind. The first state set matches when the
        // cell is not focused, selected or pressed and shows the normal icon; the second matches
        // the pressed, unfocused, unselected case and shows the pressed icon.
        StateListDrawable iconItemsup = new StateListDrawable();
        iconItemsup.addState(new int[]
        {
                        -android.R.attr.state_focused, -android.R.attr.state_selected,
                        -android.R.attr.state_pressed
        }, mContext.getResources().getDrawable(mIconItems[position]));

        iconItemsup.addState(new int[]
        {
                        -android.R.attr.state_focused, -android.R.attr.state_selected,
                        android.R.attr.state_pressed
        }, mContext.getResources().getDrawable(mIconItemsPress[position]));
        holder.icon.setImageDrawable(iconItemsup);
        holder.label.setText(mStringItems[position]);
        return convertView;
    }

    private static class PhotoHoder
    {
        public ImageView icon;
        public TextView  label;
    }
}
