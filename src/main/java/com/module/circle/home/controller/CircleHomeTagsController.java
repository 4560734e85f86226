/*
 * Fills a ListView with the circle tags from ConfigMgr, preceded by an "all" entry with id -1, and
 * keeps track of which row is highlighted. The controller owns the list and the adapter. Callers
 * attach a click listener and call selectTag with the clicked position to move the highlight and
 * get the matching tag. Position 0, the "all" entry, starts out selected.
 */
package com.module.circle.home.controller;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.module.base.config.ConfigCircle;
import com.module.base.config.ConfigMgr;
import com.module.circle.R;

import java.util.ArrayList;
import java.util.List;

public class CircleHomeTagsController {
    private Context context;
    private ListView listView;
    private TagsAdapter adapter;
    private ArrayList<ConfigCircle.Tag> tags;

    public CircleHomeTagsController(ListView listView, Fragment fragment) {
        this.listView = listView;
        // setupAdapter uses this context right away, so the fragment must already have its
        // activity when the controller is built.
        this.context = fragment.getActivity();

        setupAdapter();
    }

    private void setupAdapter() {
        // Copied into a new list, so inserting the "all" entry leaves the list returned by
        // ConfigMgr unchanged.
        this.tags = new ArrayList<>(ConfigMgr.getInstance(context).getCircleTags());
        this.tags.add(0, new ConfigCircle.Tag(-1, context.getString(R.string.circle_tags_all)));

        adapter = new TagsAdapter(tags, context);
        listView.setAdapter(adapter);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        if (listView != null) {
            listView.setOnItemClickListener(listener);
        }
    }

    public ConfigCircle.Tag selectTag(int position) {
        // The position must be within the tag list; otherwise get throws after the highlight index
        // has already changed.
        return adapter.setSelected(position);
    }

    public static class TagsAdapter extends BaseAdapter {
        private List<ConfigCircle.Tag> circleTags;
        /**
         * Index of the highlighted row; starts at 0, the "all" entry.
         */
        private int selectedIndex = 0;
        private LayoutInflater mInflater;

        public TagsAdapter(ArrayList<ConfigCircle.Tag> tags, Context context) {
            this.circleTags = tags;
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return circleTags.size();
        }

        @Override
        public Object getItem(int position) {
            return circleTags.get(position);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // Rows are recycled, with their ViewHolder stored as the view's tag.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.circle_hot_circles_item, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.tagText.setText(circleTags.get(position).tag);
            // Both branches set the background, icon and divider, because a recycled view keeps
            // the state of the row it last showed. The selected row gets white, a visible icon and
            // a hidden divider; the others get a fixed constant color, a hidden icon and a visible
            // divider.
            if (selectedIndex == position) {
                holder.root.setBackgroundColor(Color.WHITE);
                holder.selectedIcon.setVisibility(View.VISIBLE);
                holder.rightDivider.setVisibility(View.INVISIBLE);
            } else {
                holder.root.setBackgroundColor(-592138);
                holder.selectedIcon.setVisibility(View.INVISIBLE);
                holder.rightDivider.setVisibility(View.VISIBLE);
            }

            return convertView;
        }

        public ConfigCircle.Tag setSelected(int selectedIndex) {
            this.selectedIndex = selectedIndex;
            // Redraws every row so the previous highlight is cleared.
            notifyDataSetChanged();
            return circleTags.get(selectedIndex);
        }

        public static class ViewHolder {
            private View root;
            private TextView tagText;
            private View selectedIcon;
            private View rightDivider;

            public ViewHolder(View convertView) {
                root = convertView;
                tagText = (TextView) convertView.findViewById(R.id.circle_hot_tag_tv);
                selectedIcon = convertView.findViewById(R.id.circle_hot_tag_selected_icon_iv);
                rightDivider = convertView.findViewById(R.id.circle_hot_tag_right_divider);
            }
        }
    }
}
