/*
 * Fills each collect-list row from a UserFlowNews item: the select button from the base class, the
 * news title or a default title, the source, and an optional thumbnail. getView inflates
 * user_center_collect_item once per row view and caches its four child views in a Holder stored as
 * the view's tag, so recycled rows skip the lookups. The list passed in or through setData must
 * contain UserFlowNews elements, since getView casts each item.
 */
package com.module.base.user.biz.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alnedex.core.imagedownload.GlideImageLoader;
import com.alnedex.core.log.CommonLog;
import com.alnedex.core.log.LogFactory;
import com.alnedex.core.utils.DensityUtils;
import com.alnedex.core.utils.ImageUtils;
import com.alnedex.core.utils.ScreenUtils;
import com.alnedex.core.utils.StringUtils;
import com.alnedex.datasdk.model.entity.news.FlowNewsinfo;
import com.alnedex.datasdk.model.entity.news.Imgs;
import com.module.base.R;
import com.module.base.user.biz.callback.UserCenterBaseAdapterCallback;
import com.module.base.user.biz.model.UserBizBase;
import com.module.base.user.biz.model.UserFlowNews;

import java.util.ArrayList;

public class UserCenterFlowNewsAdapter extends UserCenterBaseAdapter {

    protected CommonLog log = LogFactory.createLog();
    private LayoutInflater inflater = null;

    /**
     * Separate from the base class's public context field; used here for dp conversion and image
     * loading.
     */
    private Context context = null;

    // 类型（TYPE_COLLECT / TYPE_READ / TYPE_COMICS）
    private int type = 0;
    // 收藏
    public static final int TYPE_COLLECT = 1;
    // 阅读
    public static final int TYPE_READ = 2;
    // 漫画
    public static final int TYPE_COMICS = 3;

    // 构造函数
    public UserCenterFlowNewsAdapter(Context context, ArrayList<UserBizBase> newsInfoArray, UserCenterBaseAdapterCallback userCenterBaseAdapterCallback, int type) {
        super(newsInfoArray, userCenterBaseAdapterCallback);
        // 当前Inflater
        inflater = LayoutInflater.from(context);
        this.context = context;
        this.type = type;
    }

    public void setData(ArrayList<UserBizBase> dataArrayList) {
        // Replaces the list reference rather than its contents, then refreshes the rows.
        this.baseModerList = dataArrayList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return super.getCount();
    }

    @Override
    public Object getItem(int i) {
        return super.getItem(i);
    }

    @Override
    public long getItemId(int i) {
        return super.getItemId(i);
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        View currentView = view;
        Holder holder = null;
        // 非复用式UI
        if (currentView == null) {
            // Inflated with a null parent, so layout attributes on the XML root are not applied;
            // the list assigns the row's own layout parameters.
            currentView = inflater.inflate(R.layout.user_center_collect_item, null);
            holder = new Holder();
            holder.selectButton = (ImageView) currentView.findViewById(R.id.user_center_select_btn);
            holder.collectImage = (ImageView) currentView.findViewById(R.id.user_center_collect_img);
            holder.contentView = (TextView) currentView.findViewById(R.id.user_center_collect_content);
            holder.sourceView = (TextView) currentView.findViewById(R.id.user_center_collect_src);
            currentView.setTag(holder);
        } else {
            holder = (Holder) currentView.getTag();
        }
        // For an out-of-range position this is null and the row is returned as it was, which for a
        // recycled view means its previous content.
        UserFlowNews userFlowNews = (UserFlowNews) super.getItem(i);
        // 获取新闻数据
        if (userFlowNews == null) {
            log.i("newsInfo is null !!!");
            return currentView;
        }

        super.initSelectBtn(holder.selectButton, userFlowNews);
        FlowNewsinfo flowNewsinfo = userFlowNews.getFlowNews();
        // 刷新标题
        if (!TextUtils.isEmpty(flowNewsinfo.title)) {
            holder.contentView.setText(flowNewsinfo.title);
        } else {
            holder.contentView.setText(R.string.collect_default_title);
        }
        // 刷新内容
        switch (flowNewsinfo.content_type) {
            // For content_type 32 or 128 the title set above is replaced by an empty string.
            case 32: {
                holder.contentView.setText("");
                break;
            }
            case 128: {
                holder.contentView.setText("");
                break;
            }
            default:
                break;

        }
        // 刷新来源
        holder.sourceView.setText(flowNewsinfo.source);
        // 刷新配图
        Imgs imgs = null;
        // Thumbnail source is the first list image, else the video thumbnail, and within it surl
        // is preferred with img_url as fallback. Example: no list images and a video thumbnail
        // with empty surl, so img_url is used.
        if (flowNewsinfo.list_images != null && flowNewsinfo.list_images.size() > 0) {
            imgs = flowNewsinfo.list_images.get(0);
        } else if (flowNewsinfo.list_video != null && flowNewsinfo.list_video.thumbnail != null) {
            imgs = flowNewsinfo.list_video.thumbnail;
        }
        String imgUrl = null;
        if (imgs != null) {
            imgUrl = StringUtils.isEmpty(imgs.surl) ? imgs.img_url : imgs.surl;
        }
        // Visibility is set on both branches because a recycled row may still carry the other
        // state.
        if (StringUtils.isNotEmpty(imgUrl)) {
            holder.collectImage.setVisibility(View.VISIBLE);
            int placeholderID = GlideImageLoader.getNormalPlaceholder((int) flowNewsinfo.id);
            // content_type 16384 gets a fixed 93 by 116 dp image box and loads the full URL
            // without a size limit; other types request a URL composed for 84 by 54 dp in pixels.
            if (flowNewsinfo.content_type == 16384){
                ViewGroup.LayoutParams layoutParams = holder.collectImage.getLayoutParams();
                layoutParams.height = (int) ScreenUtils.dp2Px(context,116);
                layoutParams.width = (int) ScreenUtils.dp2Px(context,93);
                holder.collectImage.setLayoutParams(layoutParams);
                GlideImageLoader.getInstance().loadImageNoLimit(context, holder.collectImage, imgUrl, placeholderID, null);
            } else {
                String smallImageUrl = ImageUtils.composeSmallImgUrl(imgUrl, DensityUtils.dp2px(context, 84),DensityUtils.dp2px(context, 54));
                GlideImageLoader.getInstance().loadImage(context, holder.collectImage, smallImageUrl, placeholderID, 0, false,imgs.isForceLoad,false,null);
            }
        } else {
            holder.collectImage.setVisibility(View.GONE);
        }

        return currentView;
    }


    /**
     * Caches the row's child views so findViewById runs only when a view is first inflated.
     */
    private static class Holder {

        public ImageView selectButton, collectImage;

        public TextView contentView, sourceView;

    }
}
