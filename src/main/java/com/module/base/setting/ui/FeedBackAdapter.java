/*
 * Turns a list of strings into rows of dialog_feedback_item, each showing one string in a
 * TextView. Recycled rows are reused through the Holder kept in the row's tag. The inflater and
 * items fields must be set from within the package before the list asks for views, and a null
 * items list shows no rows.
 */
package com.module.base.setting.ui;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.module.base.R;

import java.util.List;

class FeedBackAdapter extends BaseAdapter {
    protected LayoutInflater inflater;

    protected List<String> items; // 列表内容

    @Override
    public int getCount() {
        if (items == null)
            return 0;
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        if (items != null)
            return items.get(position);
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Ids are the row positions, so they change whenever the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        Holder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.dialog_feedback_item
                    , null);

            holder = new Holder();
            holder.textView = (TextView) convertView
                    .findViewById(R.id.fb_conn_dialog_item_tv);


            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        // A null or empty entry skips setText, so the row keeps whatever text its view already
        // holds.
        if (!TextUtils.isEmpty(items.get(position))) {
            holder.textView.setText(items.get(position));
        }

        return convertView;
    }


    public class Holder {
        TextView textView;

    }
}
