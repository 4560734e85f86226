/*
 * Shows offline-downloaded news as a RecyclerView list in which every row uses the text-plus-image
 * layout. onCreateViewHolder always inflates that one layout, and getItemViewType always returns
 * 1. So onBindViewHolder always goes through bindTextImageHolder, which loads the thumbnail, fills
 * the title and feature bar, and attaches one shared click listener. The title and assist colours
 * are read for the current skin mode at construction and read again only in refreshColors. The
 * adapter stores the caller's list reference, so the owner changes that list and calls the notify
 * methods. The click listener searches the same list for the clicked item's index.
 */
package com.module.news.offline.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.alnedex.core.imagedownload.GlideImageLoader;
import com.alnedex.core.utils.ImageUtils;
import com.alnedex.datasdk.model.entity.news.FlowNewsinfo;
import com.module.base.application.BaseMainApplication;
import com.module.base.config.ConfigLabelSwitch;
import com.module.base.skin.SkinHelper;
import com.module.base.widget.recyclerview.BaseRecyclerAdapter;
import com.module.news.R;
import com.module.news.debug.Debug;
import com.module.news.detail.controller.NewsDetailController;

import java.util.ArrayList;

/**
 * 此类用于显示离线下载列表
 */
public class OfflineDownloadAdapter extends BaseRecyclerAdapter {
    // 离线下载的新闻加载图片
    private boolean loadImages = true;
    // 列表图片请求尺寸参数
    private static String imageSizeQuery;
    // 离线列表点击处理
    private OfflineItemClickListener itemClickListener = new OfflineItemClickListener();

    /**
     * Used for resources, image loading and the Activity check that lets translation results reach
     * the UI thread.
     */
    private Context context;
    /**
     * This is the caller's list object, not a copy; the adapter never changes it, and the click
     * handler searches it by id.
     */
    private ArrayList<FlowNewsinfo> newsList;
    private LayoutInflater inflater;

    /**
     * Colour for unread titles; assistColor is used for titles whose ifread is 1.
     */
    private int titleColor;
    private int assistColor;

    private int scrollPosition = 0;

    /**
     * The colours are fixed here for the current night-mode state; after a skin switch,
     * refreshColors must be called to pick up the other set.
     */
    public OfflineDownloadAdapter(Context context, ArrayList<FlowNewsinfo> newsList) {
        this.context = context;
        this.newsList = newsList;
        this.inflater = LayoutInflater.from(this.context);

        this.titleColor = ContextCompat.getColor(this.context, SkinHelper.isNightMode() ? R.color.theme_title_text_night_color : R.color.theme_title_text_color);
        this.assistColor = ContextCompat.getColor(this.context, SkinHelper.isNightMode() ? R.color.theme_assist_text_night_color : R.color.theme_assist_text_color);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Only one row type exists, so every holder is a ViewHolderTextImage.
        return new ViewHolderTextImage(this.inflater.inflate(R.layout.news_list_item_text_image, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // A null entry returns before any tagging or binding, so a recycled holder keeps whatever
        // it last showed.
        FlowNewsinfo info = this.newsList.get(position);
        if (info == null) {
            return;
        }

        // 离线下载设置viewtag
        holder.itemView.setTag(R.id.channel_item_data, info);

        // getItemViewType returns 1 for every position, so only case 1 ever runs; the instanceof
        // check matches the holder type created in onCreateViewHolder.
        int viewType = getItemViewType(position);
        switch (viewType) {
            case 1:
                if (holder instanceof ViewHolderTextImage) {
                    bindTextImageHolder((ViewHolderTextImage) holder, info);
                }
                break;
        }

    }

    @Override
    public int getItemCount() {
        return newsList.size();
    }

    /**
     * The image is loaded first, then the text. The item is stored under channel_item_tag, which
     * is the tag OfflineItemClickListener reads back. All rows share one listener, so its debounce
     * covers the whole list.
     */
    private void bindTextImageHolder(ViewHolderTextImage holder, FlowNewsinfo info) {
        this.loadHolderImage(holder, info);
        this.bindTextHolder(holder, info);

        holder.itemView.setTag(R.id.channel_item_tag, info);
        holder.itemView.setOnClickListener(itemClickListener);
    }

    /**
     * When loadImages is false, only the placeholder that GlideImageLoader picks from the item id
     * is shown, and no request is made.
     */
    private void loadHolderImage(ViewHolderTextImage holder, FlowNewsinfo info) {
        if (!this.loadImages) {
            holder.imageView.setImageResource(GlideImageLoader.getNormalPlaceholder((int) info.id));
            return;
        }

        // The size query is static, so it is built on the first bind and reused by every adapter
        // instance afterwards. Width and height are both scaled by the ratio
        // ImageUtils.Geometric(200, width) returns. For example, 400x300 dimensions with a ratio
        // of 0.5 give "&width=200&height=150".
        if (imageSizeQuery == null) {
            int width = (int) context.getResources().getDimension(R.dimen.width_onelarge);
            int height = (int) context.getResources().getDimension(R.dimen.height_onelarge);
            double ratio = ImageUtils.Geometric(200, width);
            imageSizeQuery = new StringBuilder(35)
                    .append("&width=").append((int) (width * ratio))
                    .append("&height=").append((int) (height * ratio))
                    .toString();
        }

        // imgUrl stays empty when the item has no usable first image, and that empty string is
        // still passed to the loader with the placeholder.
        String imgUrl = "";
        boolean forceLoad = false;
        // Only the first image is considered, and only when its img_url is non-empty; surl is
        // preferred whenever it is non-empty, otherwise img_url is used.
        if (info.list_images != null && info.list_images.size() > 0 && info.list_images.get(0).img_url.length() > 0) {
            String url;
            if (info.list_images.get(0).surl.length() > 0) {
                url = info.list_images.get(0).surl;
            } else {
                url = info.list_images.get(0).img_url;
            }
            forceLoad = info.list_images.get(0).isForceLoad;
            imgUrl = ImageUtils.composeImgUrl(url, imageSizeQuery);
        }

        int placeholder = GlideImageLoader.getNormalPlaceholder((int) info.id);

        GlideImageLoader.getInstance().loadImage(context, holder.imageView, imgUrl, placeholder, 0, false, forceLoad, true, null);
    }

    /**
     * applyLabelSwitch runs first because label_switch is read straight after it. Each bit enables
     * one element. For example, 0x03 sets the title bit (0x01) and the source bit (0x02), and the
     * title still needs a non-empty text. The comment bit also needs comment_count above 0.
     */
    private void bindTextHolder(ViewHolderText holder, FlowNewsinfo info) {
        ConfigLabelSwitch.applyLabelSwitch(BaseMainApplication.getInstance(), info, false);

        // 标题标志
        boolean showTitle = (info.label_switch & 0x01) == 0x01 && !TextUtils.isEmpty(info.title);
        // 资源标志
        boolean showSource = (info.label_switch & 0x02) == 0x02;
        // 评论标志
        boolean showComment = (info.label_switch & 0x04) == 0x04 && info.comment_count > 0;
        // 浏览量标志
        boolean showClick = (info.label_switch & 0x08) == 0x08;
        // 点赞量标志
        boolean showPraise = (info.label_switch & 0x10) == 0x10;
        // 分享标志
        boolean showShare = (info.label_switch & 0x20) == 0x20;

        // 标题
        holder.titleView.setVisibility(showTitle ? View.VISIBLE : View.GONE);
        if (showTitle) {
            this.setTitleText(holder.titleView, info);
        }

        // 离线新闻 TAG
        int result = this.bindOfflineTag(holder.tagView, info);

        // The bar hides only when the tag is GONE and no flag is set. bindOfflineTag always sets
        // the non-empty text "Offline" and so always returns VISIBLE, which means gone is false in
        // practice.
        boolean gone = true;
        if (!(result == View.GONE && !showSource && !showComment && !showClick && !showPraise && !showShare)) {
            gone = false;
        }

        holder.featureBar.setVisibility(gone ? View.GONE : View.VISIBLE);
        // The bottom padding is zeroed on every bind, before the early return, so it applies
        // whether or not the bar is hidden.
        holder.itemView.setPadding(holder.itemView.getPaddingLeft(),
                holder.itemView.getPaddingTop(),
                holder.itemView.getPaddingRight(),
                0);
        if (gone) {
            return;
        }

        // 资源
        holder.sourceView.setVisibility(showSource ? View.VISIBLE : View.GONE);
        if (showSource) {
            holder.sourceView.setText(info.source);
        }

        // 评论和点赞
        holder.commentView.setVisibility(View.GONE);
        holder.praiseView.setVisibility(View.GONE);

        // 分享
        holder.shareView.setVisibility(View.GONE);

        // Comment, praise, share and delete views are always hidden here; their flags only decide
        // whether the bar as a whole is shown.
        holder.deleteView.setVisibility(View.GONE);
    }


    /**
     * Rereads both colours for the current skin mode, then rebinds every row so that setTitleText
     * applies them. OfflineDownloadFragment.refreshDecoration calls this method.
     */
    public void refreshColors() {
        this.titleColor = ContextCompat.getColor(context, SkinHelper.isNightMode() ? R.color.theme_title_text_night_color : R.color.theme_title_text_color);
        this.assistColor = ContextCompat.getColor(context, SkinHelper.isNightMode() ? R.color.theme_assist_text_night_color : R.color.theme_assist_text_color);
        notifyItemRangeChanged(0, this.newsList.size());
    }

    /**
     * When any debug flag is on, the title becomes HTML with an optional red content_id and an
     * optional blue Base64-decoded cpack, followed by the title or its translation. The text
     * colour is left unchanged on that path.
     */
    private void setTitleText(TextView tv, FlowNewsinfo info) {
        if (Debug.newIdEnabled || Debug.cpackEnabled || Debug.translatorEnabled) {
            StringBuilder sb = new StringBuilder(128);
            if (Debug.newIdEnabled) {
                sb.append("<font color='red'>").append(info.content_id).append("</font> ");
            }

            if (Debug.cpackEnabled) {
                sb.append("<font color='blue'>").append(new String(Base64.decode(info.cpack, Base64.NO_WRAP))).append("</font> ");
            }

            if (Debug.translatorEnabled) {
                // With no cached translation, the prefix and original title are shown at once and
                // a translation is requested. The result is cached in info.translationTitle and
                // then appended to the same prefix builder. The callback reaches the view only
                // when context is an Activity. Later binds take the cached branch below.
                if (info.translationTitle == null || info.translationTitle.length() == 0) {
                    tv.setText(Html.fromHtml(sb.toString() + info.title));
                    Debug.getInstance().translate(info.title, new Debug.ITranslateResponse() {
                        @Override
                        public void onTranslated(final String src, final String dest) {
                            if (context instanceof Activity) {
                                ((Activity) context).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        info.translationTitle = dest;
                                        sb.append(dest);
                                        tv.setText(Html.fromHtml(sb.toString()));
                                    }
                                });
                            }
                        }
                    });
                } else {
                    tv.setText(Html.fromHtml(sb.append(info.translationTitle).toString()));
                }
            } else {
                tv.setText(Html.fromHtml(sb.append(info.title).toString()));
            }
        } else {
            // Normal path: plain title text. The colour is set only when display is not 4096:
            // items with ifread 1 use assistColor, and all others use titleColor.
            tv.setText(info.title);

            if (info.display != 4096) {
                tv.setTextColor(info.ifread == 1 ? this.assistColor : this.titleColor);
            }
        }
    }

    /**
     * Styles the offline tag and returns the visibility it applied, which bindTextHolder uses in
     * deciding whether to hide the feature bar. The background alpha is 80 in night mode and 255
     * otherwise, and any compound icons are cleared.
     */
    private int bindOfflineTag(TextView tv, FlowNewsinfo info) {
        // 特殊标签
        int flag = info.flag;

        // 背景
        Drawable bg = ContextCompat.getDrawable(context, R.drawable.news_tag_bg_offline);
        bg.setAlpha(SkinHelper.isNightMode() ? 80 : 255);
        tv.setBackgroundDrawable(bg);

        // 图标
        tv.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);

        // 文字
        String text = "Offline";
        tv.setText(text);
        tv.setTextColor(Color.WHITE);

        // 显隐
        boolean has = bg != null || text.length() > 0;
        int result = has ? View.VISIBLE : View.GONE;
        tv.setVisibility(result);
        return result;
    }

    /**
     * Every position reports type 1, matching the only case handled in onBindViewHolder.
     */
    @Override
    public int getItemViewType(int position) {
        return 1;
    }

    /**
     * Base of three nested holders: this one finds the feature-bar views, ViewHolderText adds the
     * title, and ViewHolderTextImage adds the image. bindTextHolder accepts the middle type, so it
     * also works for the image holder.
     */
    private static class ViewHolderFeatureBar extends RecyclerView.ViewHolder {
        View            featureBar;
        TextView        tagView;
        TextView        sourceView;
        TextView        praiseView;
        TextView        commentView;
        TextView        shareView;
        ImageView       deleteView;

        ViewHolderFeatureBar(View view) {
            super(view);
            this.featureBar = view.findViewById(R.id.news_feature_bar);
            this.tagView    = (TextView) view.findViewById(R.id.news_tag);
            this.sourceView = (TextView) view.findViewById(R.id.news_source);
            this.praiseView = (TextView) view.findViewById(R.id.news_praise);
            this.commentView= (TextView) view.findViewById(R.id.news_comment);
            this.shareView  = (TextView) view.findViewById(R.id.news_share);
            this.deleteView = (ImageView) view.findViewById(R.id.news_delete);
        }
    }

    private static class ViewHolderText extends ViewHolderFeatureBar {
        TextView        titleView;
        ViewHolderText(View view) {
            super(view);
            this.titleView = (TextView) view.findViewById(R.id.news_title);
        }
    }

    private static class ViewHolderTextImage extends ViewHolderText {
        ImageView imageView;
        ViewHolderTextImage(View view) {
            super(view);
            this.imageView = (ImageView) view.findViewById(R.id.news_oneimg);
        }
    }

    /**
     * Takes one shared instance per adapter. Clicks within 650 ms of the previous click on any row
     * are dropped. Using the absolute difference means a clock that has just moved back by less
     * than 650 ms also blocks the click.
     */
    private class OfflineItemClickListener implements View.OnClickListener {
        // 上次点击时间
        long lastClickTime = 0;

        @Override
        public void onClick(View v) {
            long now = System.currentTimeMillis();
            if (Math.abs(now - lastClickTime) < 650L) {
                return;
            }
            lastClickTime = now;

            Object o = v.getTag(R.id.channel_item_tag);
            if (o == null) {
                return;
            }
            FlowNewsinfo info = (FlowNewsinfo) v.getTag(R.id.channel_item_tag);
            // 这里为了保证离线下载点击列表新闻item可以正常跳转到新闻详情页，这里需要找到点击条目在离线下载列表数据索引，然后传递
            int idx = -1;
            for (int i = 0; i < newsList.size(); i++) {
                // 这里只比较新闻id
                if (newsList.get(i).id == info.id) {
                    idx = i;
                    break;
                }
            }

            // Returns without opening anything when no entry with this id is in the list.
            if (idx < 0 || idx >= newsList.size()) {
                return;
            }

            NewsDetailController.openNewsDetailWithAnalysis(
                    context,
                    info,
                    idx,
                    "OfflineDownloadActivity",
                    false);
        }
    }
}
