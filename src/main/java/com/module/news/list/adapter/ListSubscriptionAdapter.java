/*
 * Builds one row per Subscription from the news_list_item_subscription_item layout, showing the
 * source name and a logo loaded by GlideImageLoader. Views are recycled through a ViewHolder kept
 * in the view's tag. Padding depends on the row's place, with wider outer edges on the first and
 * last rows.
 */
package com.module.news.list.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alnedex.core.imagedownload.GlideImageLoader;
import com.alnedex.core.utils.DensityUtils;
import com.alnedex.datasdk.model.entity.news.Subscription;
import com.module.news.R;

import java.util.ArrayList;

public class ListSubscriptionAdapter extends BaseAdapter {

    private Context mContext;
    public ArrayList<Subscription> data;
    private int width;
    private int height;
    public ListSubscriptionAdapter(Context mContext,ArrayList<Subscription> data) {
        this.mContext = mContext;
        this.width = width;
        this.height = height;
        this.data=data;
    }


    
    @Override
    public int getCount() {
        // A null list yields no rows, but getItem and getView still index data directly.
        return data!=null?data.size():0;
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position,  View convertView, ViewGroup parent) {
        ViewHolder holder;
        if(convertView == null){
            convertView = LayoutInflater.from(mContext).inflate(R.layout.news_list_item_subscription_item, parent,false);
            holder = new ViewHolder();
            holder.icon=convertView.findViewById(R.id.sbs_source_icon);
            holder.name=convertView.findViewById(R.id.sbs_source_name);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }
        
        // First row gets 13.33 dp on the left and last row 13.33 dp on the right, all other sides
        // 10 dp. A single row gets 13.33 dp on both sides.
        int leftPadding = DensityUtils.dp2px(mContext, position==0?13.33f:10);
        int rightPadding = DensityUtils.dp2px(mContext, position==getCount()-1?13.33f:10);
        convertView.setPadding(leftPadding,0,rightPadding,0);

        Subscription info=data.get(position);
        holder.name.setText(""+info.getSource());
        int defId=0;
        // A source equal to the lock_read_more string marks the "more" entry, which gets its own
        // layer-list drawable in place of the normal placeholder.
        if(mContext.getString(R.string.lock_read_more).equals(info.getSource())){
            defId = R.drawable.news_subscription_more_layer_list;
        } else {
            defId = GlideImageLoader.getNormalPlaceholder(0);
        }
        GlideImageLoader.getInstance().loadImage(mContext, holder.icon, info.getLogoUrl(), defId, 0, false, false, true, null);
        return convertView;
    }
    
    /**
     * Caches the two child views so a recycled row skips findViewById.
     */
    private static class ViewHolder{
        ImageView icon;
        TextView name;
    }
    
    

}
