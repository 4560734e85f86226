/*
 * Fills a share grid with one ImageView per drawable id in shareIcon. The default icon set depends
 * on CommonUtil.isNoticias(); when it is true, a set with an extra gift icon first is used. The
 * second constructor replaces the set with the caller's array. getItem returns null, so callers
 * work from the position.
 */
package com.module.news.detail.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.module.base.common.CommonUtil;
import com.module.news.R;

public class PopShareGridAdapter extends BaseAdapter 
{
    private int[] shareIcon = {R.drawable.news_share_fb, R.drawable.news_share_t, R.drawable.news_share_w, R.drawable.news_share_more};
    private int[] shareIconNoticas = {R.drawable.news_share_gift, R.drawable.news_share_fb, R.drawable.news_share_t, R.drawable.news_share_w, R.drawable.news_share_more};

    private Context mContext;
    private LayoutInflater inflater;
    
    public PopShareGridAdapter(Context context)
    {
        mContext = context;
        inflater = LayoutInflater.from(context);
        
        if (CommonUtil.isNoticias())
        {
            shareIcon = shareIconNoticas;
        }
    }
    
    /**
     * The first constructor runs before the caller's array is set, so isNoticias has no effect
     * here. A null array gives an empty grid through getCount.
     */
    public PopShareGridAdapter(Context context, int[] shareIcon )
    {
        this(context);
        this.shareIcon = shareIcon;
    }

    @Override
    public int getCount() 
    {
        if (shareIcon != null)
        {
            return shareIcon.length;
        }
        else
        {
            return 0;
        }
    }

    @Override
    public Object getItem(int position) 
    {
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
        PhotoHoder hoder;
        if(convertView == null)
        {
            convertView = inflater.inflate(R.layout.news_detail_share_grid, null);
            hoder = new PhotoHoder();
            hoder.icon = (ImageView)convertView.findViewById(R.id.photo_item_img);
            convertView.setTag(hoder);
        }
        else
        {
            hoder = (PhotoHoder)convertView.getTag();
        }
        // The position indexes shareIcon directly, so the grid order is the array order.
        hoder.icon.setImageResource(shareIcon[position]);
        return convertView;
    }
    
    private static class PhotoHoder
    {
        public ImageView icon;
    }

}
