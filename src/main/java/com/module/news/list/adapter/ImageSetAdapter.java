/*
 * Supplies fixed-size ImageViews for a list of image entries in an AdapterView. getView reuses or
 * creates a view and hands it to requestImage. With isLoadingImage false, requestImage sets only a
 * placeholder; with it true, it loads the image through GlideImageLoader.
 */
package com.module.news.list.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alnedex.core.imagedownload.GlideImageLoader;
import com.alnedex.core.utils.ImageUtils;
import com.alnedex.datasdk.model.entity.news.Imgs;

import java.util.ArrayList;

public class ImageSetAdapter extends BaseAdapter {

    private Context mContext;
    public ArrayList<Imgs> list_images;
    private int width;
    private int height;
    /**
     * Public so the owner can switch between placeholder-only and real loading; rebinding views
     * applies the change.
     */
    public boolean isLoadingImage=true;
    public ImageSetAdapter(Context mContext,ArrayList<Imgs> list_images,int width,int height,boolean isLoadingImage) {
        this.mContext = mContext;
        this.width = width;
        this.height = height;
        this.list_images=list_images;
        this.isLoadingImage=isLoadingImage;
    }
    

    
    @Override
    public int getCount() {
        return list_images.size();
    }

    @Override
    public Object getItem(int position) {
        return list_images.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Size and scale type are set only on creation; recycled views keep the width and height
        // given to the constructor.
        if (convertView == null){
            convertView = new ImageView(mContext);
            ((ImageView)convertView).setScaleType(ImageView.ScaleType.FIT_XY);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, height);
            convertView.setLayoutParams(layoutParams);
            
            
        }
        ImageView iv = (ImageView) convertView;
        requestImage(iv,position);
        
        return iv;
    }

    

    public void requestImage(ImageView imgview,int position){
        if(!isLoadingImage){
            // The surl field wins when it is non-empty; otherwise img_url is used. That URL,
            // composed with the view size, picks the placeholder.
            String imgUrl = list_images.get(position).surl.length() > 0 ? list_images.get(position).surl : list_images.get(position).img_url;
            String imgUrl_new = ImageUtils.composeLargeImgUrl(imgUrl, width, height);
            // This branch picks the placeholder from the URL's hash code, while the loading branch
            // passes the URL string itself.
            int defId = GlideImageLoader.getNormalPlaceholder(imgUrl_new.hashCode());
            imgview.setImageResource(defId);
            
        }else{
            // Out-of-range positions and null entries get the placeholder for 0 instead of a load.
            if(position>=0&&position<list_images.size()&&list_images.get(position)!=null){
                String imgUrl = list_images.get(position).surl.length() > 0 ? list_images.get(position).surl : list_images.get(position).img_url;
                String imgUrl_new = ImageUtils.composeLargeImgUrl(imgUrl, width, height);
                int defId = GlideImageLoader.getNormalPlaceholder(imgUrl_new);
                // Passes the entry's own isForceLoad flag, so loading can be forced per image.
                GlideImageLoader.getInstance().loadImage(mContext, imgview, imgUrl_new, defId, 0, false, list_images.get(position).isForceLoad, true, null);
            }else{
                imgview.setImageResource(GlideImageLoader.getNormalPlaceholder(0));
            }
            
            
        }
        
            
    }
}
