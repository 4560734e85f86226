/*
 * Backs a list of text rows in which the row whose position equals selectid shows a check mark and
 * the others a transparent background. getView inflates the row layout only when no recycled view
 * is passed in. It stores a ViewHolder in the view's tag, so recycled rows skip findViewById.
 */
package com.module.base.setting.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.module.base.R;

public class SetAdapter extends BaseAdapter {
    private Context context;
    private String[] contentArray;
    private int selectid;

    public SetAdapter(Context context, String[] contentArray, int selectid) {
        this.context = context;

        this.contentArray = contentArray;
        this.selectid = selectid;
    }

    public int getSelectid() {
        return selectid;
    }

    /**
     * This does not notify observers itself; rows show the new selection only when getView runs
     * for them again.
     */
    public void setSelectid(int selectid) {
        this.selectid = selectid;
    }

    @Override
    public int getCount() {
        return contentArray.length;
    }

    @Override
    public Object getItem(int i) {
        return contentArray[i];
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the row ID, since the array has no IDs of its own.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        if (view == null) {
            //将item的布局填充进来
            view = LayoutInflater.from(context).inflate(R.layout.item_set_dialog, null);
            viewHolder = new ViewHolder();
            viewHolder.textView = (TextView) view.findViewById(R.id.alter_text_id);
            viewHolder.imageView = (ImageView) view.findViewById(R.id.imageview_set_id);
            view.setTag(viewHolder);
        } else {
            //防止重复加载
            viewHolder = (ViewHolder) view.getTag();
        }

        viewHolder.textView.setText(contentArray[i]);
        // Both branches set the background because views are recycled, and a reused row would
        // otherwise keep an old check mark. A selectid outside the array range marks no row.
        if (selectid == i) {
            viewHolder.imageView.setBackgroundResource(R.drawable.set_tip_checked);
        } else {
            viewHolder.imageView.setBackgroundResource(R.color.transparent);
        }

        return view;
    }

    public class ViewHolder {
        TextView textView;
        ImageView imageView;
    }
}
