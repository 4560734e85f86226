/*
 * Adapts a list of search-result news items to RecyclerView rows and handles taps on those rows.
 * Each item gets one of four layouts: text, text with thumbnail, three images, or video. The
 * layouts reuse view holders from ChannelListAdapter. Binding fills the thumbnails, the title with
 * the search keyword highlighted, the flag tag, and a feature bar whose parts are switched on by
 * label_switch bits. The same FlowNewsinfo is tagged onto each clickable view, and one shared
 * click listener reads it back to like, share, show feedback or open the detail page. Theme
 * colours and the keyword are cached in fields, and refreshTheme and setKeyword update them.
 */
package com.module.news.search.main.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.Html;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.alnedex.analysis.AnalysisProxy;
import com.alnedex.core.imagedownload.GlideImageLoader;
import com.alnedex.core.log.LogFactory;
import com.alnedex.core.utils.DensityUtils;
import com.alnedex.core.utils.ImageUtils;
import com.alnedex.core.utils.StringUtils;
import com.alnedex.datasdk.XZDataAgent;
import com.alnedex.datasdk.model.entity.news.FlowNewsinfo;
import com.module.base.application.BaseMainApplication;
import com.module.base.application.Emoji;
import com.module.base.common.CommonUtil;
import com.module.base.common.DataReportUtil;
import com.module.base.common.ShareUtil;
import com.module.base.config.ConfigFeedBack;
import com.module.base.config.ConfigFlag;
import com.module.base.config.ConfigLabelSwitch;
import com.module.base.config.ConfigMgr;
import com.module.base.models.FeedBackDialogFragment;
import com.module.base.models.NewsSharedDialog;
import com.module.base.skin.SkinHelper;
import com.module.base.widget.recyclerview.BaseRecyclerAdapter;
import com.module.base.widget.recyclerview.IRecyclerView;
import com.module.news.R;
import com.module.news.debug.Debug;
import com.module.news.detail.controller.NewsDetailController;
import com.module.news.list.adapter.AttsInitHelper;
import com.module.news.list.adapter.ChannelListAdapter;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 列表Adapter
 */
public final class SearchResultListAdapter extends BaseRecyclerAdapter {

    /**
     * Built once from the constructor's context and used to inflate every row layout.
     */
    private LayoutInflater inflater;
    private Context context;

    /**
     * Backing list passed in by the caller and read directly, not copied. Positions, counts and
     * click lookups all index into it, so the caller must notify the adapter after changing it.
     */
    private ArrayList<FlowNewsinfo> newsList;

    private String sourceTag;
    /**
     * Title colours cached for day or night mode when the adapter is built. refreshTheme
     * recomputes them, and the assist colour is used for titles already read.
     */
    private int titleColor;
    private int assistColor;
    /**
     * One listener instance is shared by every row and button, so its click debounce applies
     * across the whole list, not per view.
     */
    private ChannelItemClickListener itemClickListener = new ChannelItemClickListener();
    /**
     * When false, rows show placeholder resources picked from the item id instead of loading
     * images over the network.
     */
    private boolean loadImageEnabled = true;
    /**
     * Keyword with leading and trailing emoji removed by setKeyword. When it is not empty, matches
     * in titles are highlighted.
     */
    private String searchKeyword;

    /**
     * Lazily built "#rrggbb" string for keyword highlighting. refreshTheme clears it so the next
     * highlight picks up the current theme colour.
     */
    private String highlightColor;
    /**
     * Needed for its support FragmentManager when the feedback dialog fragment is shown.
     */
    private FragmentActivity fragmentActivity;

    public SearchResultListAdapter(Context context, ArrayList<FlowNewsinfo> newslist,
                                   String sourceTag, String keyword, FragmentActivity fragmentActivity) {

        this.context = context;
        inflater = LayoutInflater.from(context);
        newsList = newslist;
        this.sourceTag = sourceTag;
        // Goes through setKeyword rather than a plain assignment so the emoji trimming also
        // applies to the first keyword.
        setKeyword(keyword);

        this.fragmentActivity = fragmentActivity;

        // Colours are resolved once here and not per bind. Changing theme afterwards needs
        // refreshTheme.
        titleColor = ContextCompat.getColor(context,  SkinHelper.isNightMode() ? R.color.theme_title_text_night_color : R.color.theme_title_text_color);
        assistColor = ContextCompat.getColor(context,  SkinHelper.isNightMode() ? R.color.theme_assist_text_night_color : R.color.theme_assist_text_color);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // View types come from resolveViewType: 0 text, 1 text-image, 2 three images, 3 video. Any
        // other value falls back to the text-image layout.
        switch (viewType) {
            case 0:
                View textRow = inflater.inflate(R.layout.news_list_item_text, parent, false);
                return new ChannelListAdapter.ViewHolderText(textRow);
            case 1:
                View textImageRow = inflater.inflate(R.layout.news_list_item_text_image, parent, false);
                return new ChannelListAdapter.ViewHolderTextImage(textImageRow);
            case 2:
                View threeImageRow = inflater.inflate(R.layout.news_list_item_three_image, parent, false);
                return new ChannelListAdapter.ViewHolderThreeImage(threeImageRow);
            case 3:
                View videoRow = inflater.inflate(R.layout.news_list_item_seach_video, parent, false);
                return new ChannelListAdapter.ViewHolderVideoExplore(videoRow);
            default:
                View fallbackRow = inflater.inflate(R.layout.news_list_item_text_image, parent, false);
                return new ChannelListAdapter.ViewHolderTextImage(fallbackRow);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // A null entry binds nothing, and the recycled row keeps whatever it showed before.
        // getItemViewType gives such entries type 1.
        FlowNewsinfo flowNewsinfo = newsList.get(position);
        if (flowNewsinfo == null) {
            return;
        }

        // This data tag is what refreshNearbyItem compares, by identity, to find the row still
        // showing a given item.
        holder.itemView.setTag(R.id.channel_item_data, flowNewsinfo);

        // Each branch also checks the holder class before casting, so a holder of an unexpected
        // type is left unbound instead of throwing.
        switch (getItemViewType(position)) {
            case 0: // 文本型
                // 文本型数据绑定
                if (holder instanceof ChannelListAdapter.ViewHolderText) bindTextHolder((ChannelListAdapter.ViewHolderText) holder, flowNewsinfo);
                break;
            case 1: // 图文型
                // 图文型数据绑定
                if (holder instanceof ChannelListAdapter.ViewHolderTextImage) bindTextImageHolder((ChannelListAdapter.ViewHolderTextImage) holder, flowNewsinfo);
                break;
            case 2: // 多图型
                // 多图型数据绑定
                if (holder instanceof ChannelListAdapter.ViewHolderThreeImage) bindThreeImageHolder((ChannelListAdapter.ViewHolderThreeImage) holder, flowNewsinfo);
                break;
            case 3: // 视频型
                // 视频型数据绑定
                if (holder instanceof ChannelListAdapter.ViewHolderVideoExplore) bindVideoHolder((ChannelListAdapter.ViewHolderVideoExplore) holder, flowNewsinfo);
                break;
            default:
                break;
        }
    }

    @Override
    public int getItemCount() {
        // There is no null check on the list here, even though getItemViewType allows a null list.
        return newsList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // A null list or a null item is reported as type 1, the text-image layout.
        if (newsList == null || newsList.get(position) == null) {
            return 1;
        }
        return resolveViewType(newsList.get(position));
    }

    /** 返回0=文本型, 1=图文型, 2=多图型, 3=视频型 */
    private int resolveViewType(FlowNewsinfo item) {
        // content_type 2 wins over display. For example, an item with content_type 2 and display 1
        // gets type 3 (video), not 0 (text).
        if (item == null) {
            return 1;
        }
        if (item.content_type == 2) {
            return 3;  // 视频类型优先
        }
        // Display codes map as 4096 to video, 1 to text, 2 to text-image and 4 to three images.
        // Any other code is treated as text-image.
        switch (item.display) {
            case 4096:
                return 3;  // 视频型
            case 1:
                return 0;  // 文本型
            case 2:
                return 1;  // 图文型
            case 4:
                return 2;  // 多图型
            default:
                return 1;
        }
    }

    private void bindTextHolder(ChannelListAdapter.ViewHolderText holder,
                                FlowNewsinfo item) {

        // Only the labels and click target are set. The text layout has no image to load.
        bindTextLabels(holder, item);
        // The click listener reads this tag to know which item was tapped. Without it, onClick
        // returns early.
        holder.itemView.setTag(R.id.channel_item_tag, item);
        holder.itemView.setOnClickListener(itemClickListener);
    }

    private void bindTextImageHolder(ChannelListAdapter.ViewHolderTextImage holder,
                                     FlowNewsinfo item) {

        // The thumbnail starts loading before the labels are bound, so a slow image does not hold
        // up the title.
        loadThumbnail(holder, item);
        bindTextLabels(holder, item);
        holder.itemView.setTag(R.id.channel_item_tag, item);
        holder.itemView.setOnClickListener(itemClickListener);
    }

    private void loadThumbnail(ChannelListAdapter.ViewHolderTextImage holder,
                               FlowNewsinfo item) {

        /*--- 不加载图片 ---*/
        if (!loadImageEnabled) {
            // The placeholder resource is chosen from the item id. The same id always gets the
            // same placeholder, and different items can get different ones.
            holder.image.setImageResource(GlideImageLoader.getNormalPlaceholder((int) item.id));
            return;
        }

        // Sets up the shared size parameter that composeImgUrl appends to the image URL.
        AttsInitHelper.initImageSizeParam(context);

        String imgUrl = "";
        boolean load_srv_img_only = false;
        // Only the first image of list_images is used. The smaller surl is preferred, but only
        // when img_url is non-empty too. If img_url is empty, imgUrl stays "", and Glide is handed
        // an empty URL and shows the placeholder.
        if (item.list_images != null && item.list_images.size() > 0) {
            if (item.list_images.get(0).img_url.length() > 0) {
                // 使用缩率图
                String temp = item.list_images.get(0).img_url;
                if (item.list_images.get(0).surl.length() > 0) {
                    temp = item.list_images.get(0).surl;
                }
                // isForceLoad from the chosen image is passed on to the loader as its
                // load-from-server-only flag.
                load_srv_img_only = item.list_images.get(0).isForceLoad;
                imgUrl = ImageUtils.composeImgUrl(temp, AttsInitHelper.imageSizeParam);
            }
        }

        // Glide加载图片
        int defaultIconId = GlideImageLoader.getNormalPlaceholder((int) item.id);

        GlideImageLoader.getInstance().loadImage(context, holder.image, imgUrl, defaultIconId, 0,
                false, load_srv_img_only, true, null);

    }

    private void bindThreeImageHolder(ChannelListAdapter.ViewHolderThreeImage holder,
                                      FlowNewsinfo item) {
        if (item.list_images == null) {
            // Replacing a null list with an empty one on the item itself lets loadThreeImages call
            // size() without a null check. The item keeps this empty list afterwards.
            item.list_images = new ArrayList<>(0);
        }

        loadThreeImages(holder, item, true);
        bindTextLabels(holder, item);
        // The image strip gets its own tag and listener, so a tap on the images opens the item
        // just like a tap on the row.
        holder.imagesContainer.setTag(R.id.channel_item_tag, item);
        holder.imagesContainer.setOnClickListener(itemClickListener);
        holder.itemView.setTag(R.id.channel_item_tag, item);
        holder.itemView.setOnClickListener(itemClickListener);
    }

    private void loadThreeImages(ChannelListAdapter.ViewHolderThreeImage holder,
                                 FlowNewsinfo item, boolean isCacheEnabled) {

        // Slots beyond the image count are INVISIBLE rather than GONE, so the remaining images
        // keep their width. With 2 images, image1 and image2 show, image3 keeps its space blank,
        // and the whole strip is GONE only when there are none.
        int imgSize = item.list_images.size();
        holder.imagesContainer.setVisibility(imgSize > 0 ? View.VISIBLE : View.GONE);
        holder.image1.setVisibility(imgSize > 0 ? View.VISIBLE : View.INVISIBLE);
        holder.image2.setVisibility(imgSize > 1 ? View.VISIBLE : View.INVISIBLE);
        holder.image3.setVisibility(imgSize > 2 ? View.VISIBLE : View.INVISIBLE);

        /*--- 不加载图片 ---*/
        if (!loadImageEnabled) {
            holder.image1.setImageResource(GlideImageLoader.getNormalPlaceholder((int)item.id));
            // The id is offset by the slot index, id, id+1 and id+2, so the three slots get
            // different placeholders.
            holder.image2.setImageResource(GlideImageLoader.getNormalPlaceholder((int)item.id + 1));
            holder.image3.setImageResource(GlideImageLoader.getNormalPlaceholder((int) item.id + 2));
            return;
        }

        // 图片URL
        String imgUrl = "";
        ImageView image = null;
        int defaultIconId = 0;
        boolean load_srv_img_only = false;

        // Fills AttsInitHelper.threeImgWidth and threeImgHeight, which composeLargeImgUrl reads
        // below.
        AttsInitHelper.initThreeImgSize(context);

        int start = 0;
        // At most three images are loaded, at indices 0 to to. With 5 images, to is 2. With 1
        // image, to is 0.
        int to = Math.min(3, imgSize) - 1;
        if (isCacheEnabled) {
            for (int i = start; i <= to; i++) {
                // Each image prefers its surl and falls back to img_url when surl is empty.
                imgUrl = item.list_images.get(i).surl.length() > 0 ? item.list_images.get(i).surl : item.list_images.get(i).img_url;
                imgUrl = ImageUtils.composeLargeImgUrl(imgUrl, AttsInitHelper.threeImgWidth, AttsInitHelper.threeImgHeight);

                // Maps the list index to its slot view. Because to is at most 2, every pass sets
                // image.
                switch ( i ) {
                    case 0:
                        image = holder.image1;
                        break;
                    case 1:
                        image = holder.image2;
                        break;
                    case 2:
                        image = holder.image3;
                        break;
                }

                // 占位图
                defaultIconId = GlideImageLoader.getNormalPlaceholder((int)item.id + i);
                load_srv_img_only = item.list_images.get(i).isForceLoad;

                GlideImageLoader.getInstance().loadImage(context, image, imgUrl, defaultIconId, 0,
                        false, load_srv_img_only, true, null);
            }
        } else {
            // 从后往前加载
            for (int i = to; i >= start; i--) {
                imgUrl = item.list_images.get(i).surl.length() > 0 ? item.list_images.get(i).surl : item.list_images.get(i).img_url;
                imgUrl = ImageUtils.composeLargeImgUrl(imgUrl, AttsInitHelper.threeImgWidth, AttsInitHelper.threeImgHeight);

                switch ( i ) {
                    case 0:
                        image = holder.image1;
                        break;
                    case 1:
                        image = holder.image2;
                        break;
                    case 2:
                        image = holder.image3;
                        break;
                }

                // 占位图
                defaultIconId = GlideImageLoader.getNormalPlaceholder((int)item.id + i);

                GlideImageLoader.getInstance().loadImage(context, image, imgUrl, defaultIconId, 0,
                        false, item.list_images.get(i).isForceLoad, true, null);
            }
        }
    }

    private void bindVideoHolder(ChannelListAdapter.ViewHolderVideoExplore holder,
                                 FlowNewsinfo item) {

        loadThumbnail(holder, item);
        bindTextLabels(holder, item);

        // A missing list_video or a null duration both end up as "", which hides the duration
        // text.
        String duration = "";
        if (item.list_video != null) {
            duration = item.list_video.duration;
        }

        if (duration == null) duration = "";
        holder.durationText.setText(duration);
        holder.durationText.setVisibility(duration.length() > 0
                ? View.VISIBLE : View.GONE);

        holder.itemView.setTag(R.id.channel_item_tag, item);
        holder.itemView.setOnClickListener(itemClickListener);
    }

    private void bindTextLabels(ChannelListAdapter.ViewHolderText holder,
                                FlowNewsinfo item) {
        updateLabelViews(holder, item);
    }

    private void updateLabelViews(ChannelListAdapter.ViewHolderText holder,
                                  FlowNewsinfo item) {
        // applyLabelSwitch runs before the bits are read, so label_switch reflects the current
        // configuration when the booleans below are computed.
        ConfigLabelSwitch.applyLabelSwitch(BaseMainApplication.getInstance(), item,false);

        // label_switch bits: 1 title, 2 source, 4 comment, 8 like, 0x10 share, 0x20 delete. For
        // example, 0x0B (1+2+8) shows title, source and like only. Title also needs a non-empty
        // title, and comment a count above zero.
        boolean showTitle = (item.label_switch & 1) == 1 && !TextUtils.isEmpty(item.title);
        boolean showSource = (item.label_switch & 2) == 2;
        boolean showComment = (item.label_switch & 4) == 4 && item.comment_count > 0;
        boolean showLike = (item.label_switch & 8) == 8;
        boolean showShare = (item.label_switch & 0x10) == 0x10;
        boolean showDelete = (item.label_switch & 0x20) == 0x20;

        // Offline items keep title and source but lose every action button.
        if (item.isOffline) {
            showComment = showLike = showShare = showDelete = false;
        }
        holder.titleText.setVisibility(showTitle ? View.VISIBLE : View.GONE);
        if (showTitle) {
            setHighlightedTitle(holder.titleText, item);
        }

        // applyFlagTag both shows the tag and reports whether it ended up visible. The feature bar
        // is hidden only when the tag and every label are off.
        boolean tagGone = applyFlagTag(holder.tagText, item) != View.VISIBLE;
        int featureVisibility;
        if (tagGone && !showSource && !showComment && !showLike && !showShare && !showDelete) {
            featureVisibility = View.GONE;
        } else {
            featureVisibility = View.VISIBLE;
        }
        // This clears the buttons after featureVisibility has been decided. For this scenario the
        // bar can still show with only the source and tag in it.
        if (item.scenario.equalsIgnoreCase("0x01012f")) {
            showComment = showLike = showShare = showDelete = false;
        }
        holder.featureBar.setVisibility(featureVisibility);
        int bottomPadding = 0;
        // Layouts other than text-image get extra bottom padding when their feature bar is hidden.
        // Every other case resets the bottom padding to 0, so a recycled row does not keep old
        // padding.
        if (resolveViewType(item) != 1 && featureVisibility == View.GONE) {
            bottomPadding = (int) BaseMainApplication.getInstance().getResources().getDimension(R.dimen.news_card_padding);
        }
        holder.itemView.setPadding(holder.itemView.getPaddingLeft(), holder.itemView.getPaddingTop(), holder.itemView.getPaddingRight(), bottomPadding);

        // Labels are only updated when the bar shows. A hidden bar leaves its children as they
        // were.
        if (featureVisibility != View.GONE) {
            holder.sourceName.setVisibility(showSource ? View.VISIBLE : View.GONE);
            if (showSource) {
                holder.sourceName.setText(item.source);
            }

            holder.commentText.setVisibility(showComment ? View.VISIBLE : View.GONE);
            if (showComment) {
                // The comment count is formatted by StringUtils.getNum. This branch only runs when
                // the count is above zero, so the empty string is a fallback.
                String comment = item.comment_count > 0 ? StringUtils.getNum(item.comment_count) : "";
                holder.commentText.setText(comment);
            }

            holder.praiseText.setVisibility(showLike ? View.VISIBLE : View.GONE);
            if (showLike) {
                setLikeState(item, holder.praiseText);
            }

            holder.shareText.setVisibility(showShare ? View.VISIBLE : View.GONE);

            holder.deleteIcon.setVisibility(showDelete ? View.VISIBLE : View.GONE);
            if (showDelete) {
                // Runs after the icon was made visible, so its scenario check gets the last word.
                updateSceneVisibility(item, holder.deleteIcon);
            }

            // Each action view carries the item, and the listener tells them apart by view id:
            // praise, share and delete get their own actions, and the comment button falls through
            // to opening the detail page.
            holder.commentText.setTag(R.id.channel_item_tag, item);
            holder.commentText.setOnClickListener(itemClickListener);
            holder.praiseText.setTag(R.id.channel_item_tag, item);
            holder.praiseText.setOnClickListener(itemClickListener);
            holder.shareText.setTag(R.id.channel_item_tag, item);
            holder.shareText.setOnClickListener(itemClickListener);
            holder.deleteIcon.setTag(R.id.channel_item_tag, item);
            holder.deleteIcon.setOnClickListener(itemClickListener);
        }
    }

    /**
     * Returns the visibility it gave the tag view. Offline items get a fixed "Offline" tag and
     * flag 0. Otherwise a server-configured FlagItem for this flag wins, and only when none exists
     * are the built-in flags 1 to 12 used.
     */
    private int applyFlagTag(TextView flagTag, FlowNewsinfo item) {
        // 标签
        int flag = item.flag;
        String tag = "";
        int flagColor = -1;
        Drawable background = null;

        if (item.isOffline) {
            tag = "Offline";
            background = ContextCompat.getDrawable(context, R.drawable.news_tag_bg_offline);
            flag = 0;
        } else {
            ConfigFlag cf = ConfigMgr.getInstance(BaseMainApplication.getInstance()).getFlag();
            ConfigFlag.FlagItem fi = null;
            if (cf != null && cf.flagItems != null) {
                // Server-configured flags are looked up by flag number. A "text" item gets text,
                // colour and template background, and any other type gets only an image
                // background.
                fi = cf.flagItems.get(flag);
            }

            if (fi != null) {
                if ("text".equals(fi.type)) {
                    tag = fi.text;
                    flagColor = fi.textColor;
                    background = ConfigFlag.getFlagDrawable(context, flag, R.drawable.news_tag_template);

                } else {
                    background = ConfigFlag.loadFlagDrawable(context, flag, R.drawable.news_tag_bg_hot);
                }

            } else {
                // Built-in flags 1, 3, 5, 6 and 12 get text with an outlined or filled template.
                // The others get an image only. A flag outside 1 to 12 leaves tag empty and
                // background null.
                switch (flag) {
                    case 1:
                        tag = BaseMainApplication.getInstance().getString(R.string.news_flag_top);
                        flagColor = Color.parseColor("#FF2500");
                        background = createFlagDrawable(flag, "#00000000", "#FF2500");
                        break;
                    case 2:
                        background = createFlagDrawableRes(flag, R.drawable.news_tag_bg_hot);
                        break;
                    case 3:
                        tag = BaseMainApplication.getInstance().getString(R.string.news_flag_ad);
                        flagColor = Color.parseColor("#1668D5");
                        background = createFlagDrawable(flag, "#00000000", "#1668D5");
                        break;
                    case 4:
                        background = createFlagDrawableRes(flag, R.drawable.news_tag_bg_video);
                        break;
                    case 5:
                        tag = BaseMainApplication.getInstance().getString(R.string.news_flag_offbeat);
                        flagColor = Color.parseColor("#FFFFFF");
                        background = createFlagDrawable(flag, "#1668D5", "#00000000");
                        break;
                    case 6:
                        tag = BaseMainApplication.getInstance().getString(R.string.news_flag_attitude);
                        flagColor = Color.parseColor("#FF2500");
                        background = createFlagDrawable(flag, "#00000000", "#FF2500");
                        break;
                    case 7:
                        background = createFlagDrawableRes(flag, R.drawable.news_tag_bg_humor);
                        break;
                    case 8:
                        background = createFlagDrawableRes(flag, R.drawable.news_tag_bg_angry);
                        break;
                    case 9:
                        background = createFlagDrawableRes(flag, R.drawable.news_tag_bg_like);
                        break;
                    case 10:
                        background = createFlagDrawableRes(flag, R.drawable.news_tag_bg_sad);
                        break;
                    case 11:
                        background = createFlagDrawableRes(flag, R.drawable.news_tag_bg_collect);
                        break;
                    case 12:
                        tag = BaseMainApplication.getInstance().getString(R.string.news_flag_topic);
                        flagColor = Color.parseColor("#FF2500");
                        background = createFlagDrawable(flag, "#00000000", "#FF2500");
                        break;
                }
            }
        }
        // A configured FlagItem can carry a null text, so it is normalised before the length
        // checks below.
        if (tag == null) tag = "";

        if (!TextUtils.isEmpty(tag)) {
            // 塞进标签
            flagTag.setBackgroundDrawable(background);
            // 去除标签背景
            if (flag == 1 || flag == 3 || flag == 6 || flag == 12) {
                ((GradientDrawable) flagTag.getBackground()).setColor(0);
            }
            flagTag.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        } else {
            // A tag with no text shows its drawable as a left compound image. Padding and
            // background are cleared so only the image takes space.
            flagTag.setPadding(0, 0, 0, 0);
            flagTag.setBackgroundDrawable(null);
            // 无文字的标签只显示图片
            flagTag.setCompoundDrawablesWithIntrinsicBounds(background, null, null, null);
        }

        flagTag.setText(tag);
        // flagColor stays -1 when no colour was set. As an ARGB int, -1 is opaque white.
        flagTag.setTextColor(flagColor);

        // The tag is hidden only when there is neither text nor a drawable. For example, an
        // unknown flag with no configuration gives "" and null, so it is GONE.
        int visibility = background == null && tag.length() == 0 ? View.GONE : View.VISIBLE;
        flagTag.setVisibility(visibility);

        return visibility;
    }

    /**
     * Returns the cached drawable for this flag if ConfigFlag has one. Otherwise it builds the
     * template with the given fill and a 0.5dp stroke and caches it under the flag, so later rows
     * reuse one instance.
     */
    private Drawable createFlagDrawable(int flag, String bgColor, String strokeColor) {
        Drawable drawable = ConfigFlag.getFlagDrawable(context, flag, R.drawable.news_tag_template);
        if (null == drawable) {
            // Colours are parsed from "#RRGGBB" or "#AARRGGBB" strings. The stroke width goes
            // through dp2px, so it scales with screen density.
            drawable = ContextCompat.getDrawable(context, R.drawable.news_tag_template);
            if (drawable instanceof GradientDrawable) {
                int bgColorInt = Color.parseColor(bgColor);
                int strokeColorInt = Color.parseColor(strokeColor);
                ((GradientDrawable) drawable).setColor(bgColorInt);
                ((GradientDrawable) drawable).setStroke(DensityUtils.dp2px(context, 0.5f), strokeColorInt);
            }
            ConfigFlag.cacheDrawable(flag, drawable);
        }
        return drawable;
    }

    private Drawable createFlagDrawableRes(int flag, int res) {
        // Looks up any cached or configured drawable for this flag first. The hot-tag resource
        // given here is the loader's own default, and the res argument is only used when the
        // lookup returns null.
        Drawable drawable = ConfigFlag.loadFlagDrawable(context, flag, R.drawable.news_tag_bg_hot);
        if (null == drawable) {
            drawable = ContextCompat.getDrawable(context, res);
            ConfigFlag.cacheDrawable(flag, drawable);
        }
        return drawable;
    }

    /**
     * 设置标题文字，关键字高亮显示
     * @param item
     */
    private void setHighlightedTitle(final TextView titleText, final FlowNewsinfo item) {

        // When any debug switch is on, the title is built as HTML with optional id and cpack
        // prefixes. This path returns before the keyword highlighting and the read-colour step
        // below.
        if (Debug.newIdEnabled || Debug.cpackEnabled || Debug.translatorEnabled) {

            final StringBuilder builder = new StringBuilder(128);

            if (Debug.newIdEnabled) {
                builder.append("<font color='red'>");
                builder.append(item.content_id);
                builder.append("</font> ");
            }

            if (Debug.cpackEnabled) {
                builder.append("<font color='blue'>");
                // cpack is Base64-decoded with NO_WRAP and shown as text, in blue, before the
                // title.
                builder.append(new String(Base64.decode(item.cpack, Base64.NO_WRAP)));
                builder.append("</font> ");
            }

            if (Debug.translatorEnabled) {
                // A cached translation is shown at once. Otherwise the title is shown first and
                // replaced when translate calls back.
                if (item.translationTitle != null && item.translationTitle.length() != 0) {
                    //显示已翻译的文字
                    titleText.setText(Html.fromHtml(builder.append(item.translationTitle).toString()));

                } else {
                    titleText.setText(Html.fromHtml(builder.toString() + item.title));
                    Debug.getInstance().translate(item.title, new Debug.ITranslateResponse() {
                        @Override
                        public void onTranslated(final String srcText, final String text) {
                            // The callback may arrive on another thread. The update is posted to
                            // the UI thread only when the context is an Activity, and otherwise
                            // the result is dropped. The translation is also stored on the item so
                            // the next bind uses it directly.
                            if (SearchResultListAdapter.this.context instanceof Activity) {
                                ((Activity) SearchResultListAdapter.this.context).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        item.translationTitle = text;
                                        builder.append(text);
                                        titleText.setText(Html.fromHtml(builder.toString()));
                                    }
                                });
                            }
                        }
                    });
                }

            } else {
                titleText.setText(Html.fromHtml(builder.append(item.title).toString()));
            }
            return;

        } else if (!TextUtils.isEmpty(searchKeyword)) {
            // LITERAL makes regex characters in the keyword match as plain text, and
            // CASE_INSENSITIVE keeps each match's own casing. For example, with keyword "java" and
            // colour "#3366cc", the title "Learn JAVA" becomes "Learn <font
            // color='#3366cc'>JAVA</font>".
            Pattern word = Pattern.compile(searchKeyword, Pattern.LITERAL | Pattern.CASE_INSENSITIVE);
            Matcher match = word.matcher(item.title);

            StringBuffer sb = new StringBuffer();
            while (match.find()) {
                // quoteReplacement stops any '$' or '\' in the wrapped match from being read as
                // group references by appendReplacement.
                match.appendReplacement(sb, Matcher.quoteReplacement(highlightKeyword(match.group(0))));
            }
            // appendTail adds the text after the last match. Without it, everything past the last
            // highlight would be lost.
            match.appendTail(sb);

            titleText.setText( Html.fromHtml(sb.toString()) );
        } else {
            titleText.setText( item.title );
        }

        // Display 4096 rows keep whatever text colour they have. Other rows turn to the assist
        // colour once ifread is 1.
        if (item.display != 4096) {
            titleText.setTextColor(item.ifread == 1 ? assistColor : titleColor);
        }
    }

    private void setLikeState(FlowNewsinfo item, TextView praiseText) {
        if (item == null || praiseText == null) {
            return;
        }

        int draw;
        // The icon depends on two things, liked or not and night mode or day, so there are four
        // drawables.
        if (item.is_liked == 0) {
            draw = (SkinHelper.isNightMode()? R.drawable.skin_channel_list_icon_zan_n_night:R.drawable.skin_channel_list_icon_zan_n);
        } else {
            draw = (SkinHelper.isNightMode()? R.drawable.skin_channel_list_icon_zan_p_night: R.drawable.skin_channel_list_icon_zan_p);
        }
        praiseText.setCompoundDrawablesWithIntrinsicBounds(draw, 0, 0, 0);

        // A zero or negative count shows only the icon, with no number.
        if (item.like_count <= 0) {
            praiseText.setText("");

        } else {
            praiseText.setText(StringUtils.getNum(item.like_count));
        }
    }

    private void updateSceneVisibility(FlowNewsinfo item, View deleteIcon) {
        if (item == null || deleteIcon == null) {
            return;
        }

        // Only this scenario hides the delete icon. Every other scenario shows it.
        if ("0x010180".equals(item.scenario)) {
            deleteIcon.setVisibility(View.GONE);

        } else {
            deleteIcon.setVisibility(View.VISIBLE);
        }
    }

    /** 从pos附近向前后查找显示该条目的item，刷新其标签 */
    public boolean refreshNearbyItem(IRecyclerView rv, int pos) {
        // Starts at pos plus the header count, clamped into the list range, then checks positions
        // outward in both directions: start, start+1, start-1, start+2 and so on. For pos 3, one
        // header and 10 items, the order is 4, 5, 3, 6, 2, 7 and so on. It rebinds the labels of
        // the first holder whose data tag is the same object as newsList.get(pos).
        int total = newsList.size();
        int start = pos + rv.getHeaderViewsCount(); //加上头部数量
        start = Math.min(start, total -1);
        start = Math.max(start, 0);

        int prev = start, next = start + 1;
        while (prev >= 0 || next < total) {
            if (prev >= 0 && prev < total) {
                RecyclerView.ViewHolder holder = rv.findViewHolderForAdapterPosition(prev);
                if (holder instanceof ChannelListAdapter.ViewHolderText
                        && (holder.itemView.getTag(R.id.channel_item_data)) instanceof FlowNewsinfo
                        && (FlowNewsinfo) (holder.itemView.getTag(R.id.channel_item_data)) == newsList.get(pos)) {
                    bindTextLabels((ChannelListAdapter.ViewHolderText) holder, newsList.get(pos));
                    break;
                }
            }

            if (next >= 0 && next < total) {
                RecyclerView.ViewHolder holder = rv.findViewHolderForAdapterPosition(next);
                if (holder instanceof ChannelListAdapter.ViewHolderText
                        && (holder.itemView.getTag(R.id.channel_item_data)) instanceof FlowNewsinfo
                        && (FlowNewsinfo) (holder.itemView.getTag(R.id.channel_item_data)) == newsList.get(pos)) {
                    bindTextLabels((ChannelListAdapter.ViewHolderText) holder, newsList.get(pos));
                    // Copying next into prev makes the return value read the position where the
                    // match was found.
                    prev = next;
                    break;
                }
            }

            --prev; ++next;
        }
        // True only when a match was found at an adapter position above 0. A match at position 0,
        // or no match at all (prev runs below 0), gives false. An empty list gives false without
        // reading the list.
        return prev > 0;
    }

    /**
     * 设置新闻关键字
     */
    public void setKeyword(String word) {
        // Stores the trimmed keyword. Titles already on screen keep their old highlighting until
        // they are bound again.
        searchKeyword = trimEmoji(word);
    }

    /**
     * 刷新主题
     */
    public void refreshTheme() {
        titleColor = ContextCompat.getColor(context,  SkinHelper.isNightMode() ? R.color.theme_title_text_night_color : R.color.theme_title_text_color);
        assistColor = ContextCompat.getColor(context,  SkinHelper.isNightMode() ? R.color.theme_assist_text_night_color : R.color.theme_assist_text_color);
        // Clearing the cached highlight colour makes highlightKeyword rebuild it in the new theme.
        // The range notify then rebinds every row with the new colours.
        highlightColor = null;
        notifyItemRangeChanged(0, newsList.size());
    }

    /**
     * Returns null or "" unchanged. Otherwise it drops the leading and trailing chars for which
     * Emoji.isEmoji is true, checking one char at a time. For example, if the first two and the
     * last of six chars are flagged, substring(2, 5) is returned. The original string is returned
     * when nothing was trimmed.
     */
    private String trimEmoji(String keyword) {
        if (TextUtils.isEmpty(keyword)) {
            return keyword;
        }

        int start = 0, end = keyword.length();
        while (start < end && Emoji.isEmoji(keyword.charAt(start))) {
            ++start;
        }

        while (start < end && Emoji.isEmoji(keyword.charAt(end -1))) {
            --end;
        }
        return start > 0 || end < keyword.length() ? keyword.substring(start, end) : keyword;
    }

    /**
     * Wraps the matched text in a font tag. The capacity of 22 is the length of "<font color=''>"
     * (15) plus "</font>" (7).
     */
    private String highlightKeyword(String src) {
        if (TextUtils.isEmpty(src)) {
            return "";
        }

        // The colour is resolved once and then reused for every match until refreshTheme clears
        // it.
        if (TextUtils.isEmpty(highlightColor)) {
            highlightColor = toHexColor(
                    ContextCompat.getColor(context, SkinHelper.isNightMode() ? R.color.skin_base_theme_color_night : R.color.skin_base_theme_color));
        }

        return new StringBuilder(highlightColor.length() + 22 + src.length())
                    .append("<font color='" + highlightColor + "'>").append(src).append("</font>").toString();
    }

    /**
     * Gives "#rrggbb" from an ARGB int, dropping alpha. For example, 0xFF3366CC gives "ff3366cc",
     * whose last six characters make "#3366cc". 0x1234 gives "1234", padded with "00" to
     * "#001234". 0 gives "#000000".
     */
    public String toHexColor(int color) {
        String hex = Integer.toHexString(color);
        if (hex.length() == 6) {
            hex = "#" + hex;
        } else if (hex.length() > 6) {
            hex = "#" + hex.substring(hex.length() - 6, hex.length());
        } else {
            hex = "#" + String.format("%0" + (6 - hex.length()) + "d", 0) + hex;
        }
        return hex;
    }

    /**
     * 内容项点击事件
     */
    private class ChannelItemClickListener implements View.OnClickListener {

        /**
         * Time of the last accepted click, in milliseconds, shared by every view using this
         * listener.
         */
        long lastClickTime = 0;

        @Override
        public void onClick(View v) {
            long time = System.currentTimeMillis();
            // Clicks less than 650 ms after the last accepted one are ignored, and the time is not
            // moved forward. For example, clicks at 1000, 1500 and 1700 ms accept the first and
            // the third. abs() also covers a clock set backwards.
            if (Math.abs(time - lastClickTime) < 650L) {
                return;
            }

            lastClickTime = time;

            if (v.getTag(R.id.channel_item_tag) == null) {
                return;
            }

            // The position is found by the first item with the same id, not by identity. If the
            // item has left the list, position stays -1 and the click is dropped.
            FlowNewsinfo mFlowNewsinfo = (FlowNewsinfo) v.getTag(R.id.channel_item_tag);
            int position = -1;
            for (int i = 0; i < newsList.size(); i++) {
                if (newsList.get(i).id == mFlowNewsinfo.id) {
                    position = i;
                    break;
                }
            }
            if (position < 0 || position >= newsList.size()) {
                return;
            }

            // Dispatch is by view id: praise likes, share shares, delete shows feedback, and any
            // other tagged view opens the detail page.
            int id = v.getId();
            if (id == R.id.news_praise) {
                handleLike(mFlowNewsinfo, v);

            } else if (id == R.id.news_share) {
                handleShare(mFlowNewsinfo);

            } else if (id == R.id.news_delete) {
                showFeedback(mFlowNewsinfo, v);

            } else {
                openDetail(mFlowNewsinfo, position, v);
            }

        }

        void handleLike(FlowNewsinfo mFlowNewsinfo, View v) {
            // 点赞下发
            int type_act;
            // Toggles the like locally first and redraws the button. thumbContent then gets
            // type_act 1 for a like or 2 for an unlike. For example, count 5 unliked becomes liked
            // with 6.
            if (mFlowNewsinfo.is_liked == 0) {
                type_act = 1;
                mFlowNewsinfo.is_liked = 1;
                mFlowNewsinfo.like_count++;
                JSONObject content_obj = DataReportUtil.createContentObject(mFlowNewsinfo.content_id);
                // Analytics are sent only when liking, and only for display 1024 with the two
                // listed scenarios, display 524288, or display 4096. The 4096 case also records
                // the scenario.
                if (mFlowNewsinfo.display == 1024) {
                    if ("0x010130".equals(mFlowNewsinfo.scenario)) {
                        AnalysisProxy.onEvent(context, "index_bellas_like",
                                content_obj);
                    } else if ("0x010125".equals(mFlowNewsinfo.scenario)) {
                        AnalysisProxy.onEvent(context, "index_memes_like",
                                content_obj);
                    }
                } else if (mFlowNewsinfo.display == 524288) {
                    AnalysisProxy.onEvent(context, "index_gif_like",
                            content_obj);
                } else if (mFlowNewsinfo.display == 4096) {
                    try {
                        content_obj.put("scenario", mFlowNewsinfo.scenario);
                    } catch ( JSONException e) {
                        e.printStackTrace();
                    }
                    AnalysisProxy.onEvent(context, "index_video_like",
                            content_obj);
                    LogFactory.createLog("vd").i("2 index_video_like");
                }

            } else {
                type_act = 2;
                mFlowNewsinfo.is_liked = 0;
                mFlowNewsinfo.like_count--;
            }

            // The clicked view must be the praise TextView. The cast relies on this path only
            // being reached for the news_praise id.
            setLikeState(mFlowNewsinfo, (TextView) v);

            XZDataAgent.thumbContent(mFlowNewsinfo.content_id,  type_act, null);
        }

        void handleShare(FlowNewsinfo item) {
            if (item == null) {
                return;
            }

            // 点分享数据上报
            JSONObject param = new JSONObject();
            String eventId = "article_share";

            // 数据上报
            String from = null;

            // The "from" value is chosen by display. Display 1024 with any scenario other than the
            // two listed leaves it null. Every display not listed counts as a news share.
            switch (item.display) {
                case 1024:
                    if ("0x010125".equalsIgnoreCase(item.scenario)) {
                        from = "index_memes_share";

                    } else if ("0x010130".equalsIgnoreCase(item.scenario)) {
                        from = "index_beauty_share";
                    }
                    break;

                case 4096:
                    from = "index_video_share";
                    break;

                case 524288:
                    from = "index_gif_share";
                    break;

                default:
                    from = "index_news_share";
                    break;
            }

            try {
                param.put("from", from);
                param.put("content_id", item.content_id);
                param.put("content_type", StringUtils.intToHexString(item.content_type, 8));
                param.put("scenario", item.scenario);
                AnalysisProxy.onEvent(BaseMainApplication.getInstance(), eventId, param);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Copied into a final local so the dialog callback can use it.
            final String shareFrom = from;

            new NewsSharedDialog.Builder(context, new NewsSharedDialog.OnWhichOneChoose() {
                @Override
                public void onChoose(Dialog dialog, int which) {
                    try {
                        if (CommonUtil.isNoticias()) {
                            // When CommonUtil.isNoticias() is true, the chosen index is shifted
                            // down by one before it reaches ShareUtil and the report.
                            which = which - 1;
                        }
                        dialog.dismiss();
                        boolean insFlag = false;
                        // insFlag is true only for index 0 in the scenario tested here.
                        if (which == 0 && "0x010125".equals(item.scenario)) {
                            insFlag = true;
                        }
                        // The context is cast to Activity here, so sharing needs the adapter to be
                        // built with an Activity context. Any failure is caught and printed.
                        ShareUtil.shareNews((Activity)context, which, item, item.share_url, insFlag, shareFrom);

                        NewsSharedDialog.reportShareWithScenario(context, which, shareFrom,
                                item.content_id, item.content_type, item.scenario);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).build().show();
        }

        void showFeedback(FlowNewsinfo item, View anchor) {
            if (item != null) {
                ConfigFeedBack cfb = ConfigMgr.getInstance(BaseMainApplication.getInstance()).getFeedBack();
                // With no server feedback options, they are built from the
                // negative_feedback_options string array. Entries are "id:name:req", entries with
                // fewer than three parts are skipped, and the first and third parts must parse as
                // integers.
                if (cfb == null || (cfb.items == null || cfb.items.size() <= 0)) {
                    cfb = new ConfigFeedBack();
                    cfb.items = new ArrayList<ConfigFeedBack.FeedBackCfgItem>();
                    String[] arrs = BaseMainApplication.getInstance().getResources().getStringArray(R.array.negative_feedback_options);
                    for (int i=0; i<arrs.length; i++) {
                        String[] args = arrs[i].split(":");
                        if (args.length >= 3) {
                            ConfigFeedBack.FeedBackCfgItem cfbItem = new ConfigFeedBack.FeedBackCfgItem();
                            cfbItem.id = Integer.valueOf(args[0]);
                            cfbItem.name = args[1];
                            cfbItem.req = Integer.valueOf(args[2]);
                            cfb.items.add(cfbItem);
                        }
                    }
                }

                if (cfb.items == null || cfb.items.size() <= 0) {
                    return;
                }

                FragmentManager fm = fragmentActivity.getSupportFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                Fragment fb = fm.findFragmentByTag("FeedBackDialogFragment");

                // An old feedback fragment is removed and committed in its own transaction, so
                // only one dialog is present. A fresh transaction is then started for the new one.
                if (fb != null) {
                    ft.remove(fb);
                    ft.commitAllowingStateLoss();
                    ft = fm.beginTransaction();
                }

                // The anchor's screen position and size go to the fragment so the dialog can be
                // placed relative to the tapped icon.
                int[] anchorLoc = new int[2];
                anchor.getLocationOnScreen(anchorLoc);
                int[] anchorSize = new int[] { anchor.getWidth(), anchor.getHeight() };
                FeedBackDialogFragment fbdf = FeedBackDialogFragment.newInstance(anchorLoc, anchorSize, cfb, false, item);
                fbdf.show(ft, "FeedBackDialogFragment");
                // Runs the show transaction at once, so the dialog is in place before this click
                // returns.
                fm.executePendingTransactions();
            }
        }

        void openDetail(FlowNewsinfo mFlowNewsinfo, int position, View v) {
            if (mFlowNewsinfo == null) {
                LogFactory.createLog().d("onItemClick() - tag is null!");
                return;
            }

            // Video content opens only when list_video is present and has a video_id, or when
            // link_type is 32768 even without one. Other content goes to the general detail page.
            if (mFlowNewsinfo.content_type == 2) {
                if (mFlowNewsinfo.list_video == null) {
                    LogFactory.createLog().i("onItemClick mFlowNewsinfo == null || mFlowNewsinfo.list_video == null");
                    return;

                } else if (TextUtils.isEmpty(mFlowNewsinfo.list_video.video_id) && mFlowNewsinfo.link_type != 32768) {
                    LogFactory.createLog().i("onItemClick videoId is null mFlowNewsinfo.list_video: " + mFlowNewsinfo.toString());
                    return;
                }

                NewsDetailController.openNewsDetailAtPosition(context, mFlowNewsinfo, position, sourceTag, 0, false);

            } else {
                NewsDetailController.openNewsDetail(context, mFlowNewsinfo, position, sourceTag, false);
            }
        }
    }
}
