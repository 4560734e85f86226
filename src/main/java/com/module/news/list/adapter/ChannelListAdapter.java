/*
 * Turns a list of feed objects into RecyclerView rows for a news channel. getItemViewType maps
 * each item's item_type onto a DISPLAY_TYPE constant; for regular news it also uses the display
 * code and scenario. onCreateViewHolder inflates the matching layout, and onBindViewHolder checks
 * the holder and item classes before dispatching to a bind method. Most news binders share
 * bindTextFeatureBar for the title, tag, source and like, comment, share and delete controls, and
 * many rows send taps to one shared ChannelItemClickListener, which finds the tapped item by
 * identity in items. The loadingImage flag gates image requests, adCanRegister (driven by
 * updateScrollState) gates ad interaction registration, and circle-card views send taps to this
 * class's own onClick, which relies on circleListener having been set.
 */
package com.module.news.list.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.misadex.AdModel;
import com.misadex.ad.AdStatistics;
import com.misadex.ad.AlnedexAdCache;
import com.misadex.setting.AdSetting;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.alnedex.analysis.AnalysisProxy;
import com.alnedex.core.event.EventEye;
import com.alnedex.core.imagedownload.GlideImageLoader;
import com.alnedex.core.log.LogFactory;
import com.alnedex.core.utils.DensityUtils;
import com.alnedex.core.utils.DeviceConfig;
import com.alnedex.core.utils.ImageUtils;
import com.alnedex.core.utils.ListUtils;
import com.alnedex.core.utils.MutableBoolean;
import com.alnedex.core.utils.NetworkUtil;
import com.alnedex.core.utils.ScreenUtils;
import com.alnedex.core.utils.StringUtils;
import com.alnedex.data.sharedpre.SharedPreferenceStorage;
import com.alnedex.datasdk.XZDataAgent;
import com.alnedex.datasdk.model.entity.news.AdNews;
import com.alnedex.datasdk.model.entity.news.BaseObj;
import com.alnedex.datasdk.model.entity.news.ExchangeInfo;
import com.alnedex.datasdk.model.entity.news.FlowNewsinfo;
import com.alnedex.datasdk.model.entity.news.HotWordCard;
import com.alnedex.datasdk.model.entity.news.Imgs;
import com.alnedex.datasdk.model.entity.news.MySubscription;
import com.alnedex.datasdk.model.entity.news.Subscription;
import com.alnedex.datasdk.module.report.XZReportAgent;
import com.alnedex.exoplayer.view.gif.GifPlayerItemView;
import com.module.base.application.BaseMainApplication;
import com.module.base.circle.home.adapter.CircleListAdapter;
import com.module.base.circle.home.adapter.ICircleListAdapterListener;
import com.module.base.circle.model.CirCircleModel;
import com.module.base.circle.model.CircleCard;
import com.module.base.circle.model.CircleListItemModel;
import com.module.base.circle.repository.CircleDataRepository;
import com.module.base.circle.util.CircleUserUtil;
import com.module.base.circle.util.CircleUtil;
import com.module.base.common.CommonUtil;
import com.module.base.common.DataReportUtil;
import com.module.base.common.ShareUtil;
import com.module.base.config.ConfigFlag;
import com.module.base.config.ConfigLabelSwitch;
import com.module.base.config.ConfigMgr;
import com.module.base.controller.AccountCoreController;
import com.module.base.models.FeedBackDialogFragment;
import com.module.base.models.NewsSharedDialog;
import com.module.base.skin.SkinHelper;
import com.module.base.weather.model.WeatherInfo;
import com.module.base.widget.FlowLayout;
import com.module.base.widget.HorizontalListView;
import com.module.base.widget.IYouTubuRelativeLayout;
import com.module.base.widget.NewsAdContainer;
import com.module.base.widget.OrderLinearLayout;
import com.module.base.widget.RatioImageView;
import com.module.base.widget.recyclerview.BaseRecyclerAdapter;
import com.module.base.widget.recyclerview.BaseRecyclerViewHolder;
import com.module.base.widget.recyclerview.IRecyclerView;
import com.module.news.R;
import com.module.news.debug.Debug;
import com.module.news.detail.controller.NewsDetailController;
import com.module.news.interest.InterestKeywordsManager;
import com.module.news.interest.activity.InterestKeywordSelectActivity;
import com.module.news.interest.model.InterestKeyword;
import com.module.news.list.adapter.report.GifReport;
import com.module.news.list.fragment.ChannelFragment;
import com.module.news.lock.biz.LockGuideManager;
import com.module.news.search.SearchCache;
import com.module.news.search.hotword.ui.HotWordActivity;
import com.module.news.search.main.adapter.SearchSourceAdapter;
import com.module.news.search.main.ui.SearchActivity;
import com.module.news.guides.UserThirdLoginActivity;
import com.module.news.subscription.channel.SubRecommendActivity;
import com.module.news.subscription.channel.SubscriptionMediaPageActivity;
import com.module.news.subscription.data.SubscriptionRepository;
import com.module.news.subscription.data.SubscriptionSource;
import com.module.news.subscription.data.local.SubscriptionLocalSource;
import com.module.news.subscription.data.remote.SubscriptionRemoteSource;
import com.open.widget.IRatioImageView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * The adapter itself is the click listener only for circle-card views, which carry a
 * CircleListItemModel under circle_item_tag. News rows carry a BaseObj under channel_item_tag and
 * go through ChannelItemClickListener instead, so the two tag ids must not be mixed on one view.
 */
public class ChannelListAdapter extends BaseRecyclerAdapter implements View.OnClickListener {
    private static final String TAG = "ChannelListAdapter";
    // 在onBindViewHolder里的switch语句中使用
    private static final int DISPLAY_TYPE_TEXT = 0;
    private static final int DISPLAY_TYPE_SINGLE_IMAGE_LEFT = 1;
    private static final int DISPLAY_TYPE_SINGLE_IMAGE_RIGHT = 2;
    private static final int DISPLAY_TYPE_FULL_IMAGE = 3;
    private static final int DISPLAY_TYPE_THREE_IMAGE = 4;
    private static final int DISPLAY_TYPE_MULTI_IMAGE = 5;
    private static final int DISPLAY_TYPE_LARGE_IMAGE_SINGLE = 6;
    private static final int DISPLAY_TYPE_GIF = 7;
    private static final int DISPLAY_TYPE_VIDEO = 8;
    private static final int DISPLAY_TYPE_INTEREST_KEYWORDS = 9;
    private static final int DISPLAY_TYPE_WEATHER = 10;
    private static final int DISPLAY_TYPE_LOCK_GUIDE = 11;
    private static final int DISPLAY_TYPE_ADS = 12;
    /**
     * The for-you variants below inflate their own layouts but reuse the same holder classes and
     * bind methods as their plain counterparts. Binders that need to tell them apart, such as
     * bindLikeCount and bindFeatureBarNormal, call resolveViewType again instead of asking the
     * holder.
     */
    private static final int DISPLAY_TYPE_LARGE_IMAGE_SINGLE_FORYOU = 13;
    private static final int DISPLAY_TYPE_GIF_FORYOU = 14;
    private static final int DISPLAY_TYPE_VIDEO_FORYOU = 15;
    /**
     * The sequence skips 16, 18 and 27. resolveViewType returns 16 and 18 as raw numbers, and
     * onCreateViewHolder has no case for either, so those rows get the plain text layout and
     * onBindViewHolder binds nothing into them.
     */
    private static final int DISPLAY_TYPE_LAST_READ_HERE = 17;
    private static final int DISPLAY_TYPE_OFFLINE_GUIDE = 19;
    private static final int DISPLAY_TYPE_VIDEO_EXPLORE = 20;
    private static final int DISPLAY_TYPE_ATLAS = 21;
    private static final int DISPLAY_TYPE_SUBSCRIPTION = 22;
    private static final int DISPLAY_TYPE_SEARCH_SOURCE = 23;
    private static final int DISPLAY_TYPE_MEDIA_MAIN_HEADER = 24;
    private static final int DISPLAY_TYPE_HOT_WORD = 25;
    private static final int DISPLAY_TYPE_NEWS_CIRCLE = 26;
    private static final int DISPLAY_TYPE_EXCHANGE_INFO = 28;

    // 列表的滑动状态
    private int scrollState = RecyclerView.SCROLL_STATE_IDLE;
    // 控制Ad广告是否可以注册交互
    private boolean adCanRegister = true;

    private Context context;
    private LayoutInflater inflater;
    /**
     * The list reference is kept as given by the constructor and not copied, so the caller and
     * this adapter see the same contents. onItemClickLockGuideClose removes entries from it
     * directly, and click handling finds positions by identity in it, so the caller must notify
     * the adapter after any outside change.
     */
    private ArrayList<BaseObj> items;
    private final float screenWidth;
    /**
     * Set to true when a like is toggled or the lock guide row is removed. The owner passes in the
     * same MutableBoolean instance, so it can read this flag to learn that list data changed on
     * the client side.
     */
    private MutableBoolean changedFlag;
    /**
     * Feeds several decisions. In resolveViewType it forces the non-for-you DISPLAY_TYPE_VIDEO for
     * videos. It is also passed to ConfigLabelSwitch, the ad container's layout choice, the
     * feedback dialog and the detail opener.
     */
    private boolean isForYouMode;
    /**
     * May be null. bindAdX then uses -1 as the insert index, onItemClickLockGuideClose falls back
     * to notifyDataSetChanged, and refreshFragment does nothing.
     */
    private ChannelFragment fragment;
    /**
     * Passed to the detail openers. onItemUGCSource compares it with
     * "SubscriptionMediaPageFragment", so a tap on the source name does not open a media page on
     * top of the same kind of page.
     */
    private String sourceFragmentName;
    /**
     * Kept in a field, not a local, and shared by every gif row. When a gif's image has no usable
     * width or height, bindGif leaves it unchanged, so that row requests the previous gif's
     * height.
     */
    private int gifHeight;
    /**
     * Starts true. When false, every image helper sets a placeholder resource from
     * GlideImageLoader keyed on item.id and returns without making any request; the multi-image
     * adapter gets the same flag.
     */
    private boolean loadingImage = true;
    /**
     * Filled by initSkinColors. bindTitle uses assistTextColor for items with ifread == 1 and
     * titleTextColor for all others.
     */
    private int titleTextColor;
    private int assistTextColor;
    //绑定事件
    private ChannelItemClickListener itemClickListener = new ChannelItemClickListener();
    //添加关注
    private int followingTextColor;
    /**
     * These two colors and the two background resources below style the follow button in
     * bindSearchSource, one pair for following and one pair for not following.
     */
    private int followTextColor;
    private int followingBgRes;
    private int followBgRes;
    /**
     * Null until setCircleListener is called. onClick dereferences it for every circle view except
     * the user name and avatar, so circle cards must not be tapped before it is set.
     */
    private ICircleListAdapterListener circleListener;

    /**
     * The screen width is read and the skin colors resolved once here. After a day/night switch,
     * refresh() must be called, or new binds keep the old theme colors.
     */
    public ChannelListAdapter(Context context, ArrayList<BaseObj> items, MutableBoolean changedFlag,
                              String sourceFragmentName, boolean isForyou, ChannelFragment fragment) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.items = items;
        this.changedFlag = changedFlag;
        this.fragment = fragment;
        this.sourceFragmentName = sourceFragmentName;
        this.isForYouMode = isForyou;
        screenWidth = ScreenUtils.getScreenWidth(context);
        initSkinColors();
    }

    /**
     * Each field picks its night or day resource from SkinHelper.isNightMode() at call time. The
     * four colors are resolved to ints now, while the two backgrounds stay as drawable resource
     * ids for setBackgroundResource.
     */
    private void initSkinColors() {
        titleTextColor = ContextCompat.getColor(context,
                SkinHelper.isNightMode() ? R.color.theme_title_text_night_color : R.color.theme_title_text_color);
        assistTextColor = ContextCompat.getColor(context,
                SkinHelper.isNightMode() ? R.color.theme_assist_text_night_color : R.color.theme_assist_text_color);
        followingTextColor = ContextCompat.getColor(context,
                SkinHelper.isNightMode() ? R.color.skin_subscription_following_text_color_night
                        : R.color.skin_subscription_following_text_color);
        followTextColor = ContextCompat.getColor(context,
                SkinHelper.isNightMode() ? R.color.skin_subscription_follow_text_color_selector_night
                        : R.color.skin_subscription_follow_text_color_selector);
        followingBgRes =
                SkinHelper.isNightMode() ? R.drawable.news_skin_subscription_following_bg_selector_night
                        : R.drawable.news_skin_subscription_following_bg_selector;
        followBgRes =
                SkinHelper.isNightMode() ? R.drawable.news_skin_subscription_follow_bg_selector_night
                        : R.drawable.news_skin_subscription_follow_bg_selector;
    }

    /**
     * Several view types share a holder class with different layouts: left and right single image
     * share ViewHolderTextImage, and the large-image, gif and video for-you variants share their
     * plain holders. The last-read and exchange-info rows use the generic BaseRecyclerViewHolder.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case DISPLAY_TYPE_TEXT:
                return new ViewHolderText(inflater.inflate(R.layout.news_list_item_text, parent, false));
            case DISPLAY_TYPE_SINGLE_IMAGE_LEFT:
                return new ViewHolderTextImage(
                        inflater.inflate(R.layout.news_list_item_text_image, parent, false));
            case DISPLAY_TYPE_SINGLE_IMAGE_RIGHT:
                return new ViewHolderTextImage(
                        inflater.inflate(R.layout.news_list_item_text_image_2, parent, false));
            case DISPLAY_TYPE_FULL_IMAGE:
                return new ViewHolderFullImage(
                        inflater.inflate(R.layout.news_list_item_fullimage, parent, false));
            case DISPLAY_TYPE_THREE_IMAGE:
                return new ViewHolderThreeImage(
                        inflater.inflate(R.layout.news_list_item_three_image, parent, false));
            case DISPLAY_TYPE_MULTI_IMAGE:
                return new ViewHolderMultiImage(
                        inflater.inflate(R.layout.news_list_item_multi_image, parent, false));
            case DISPLAY_TYPE_LARGE_IMAGE_SINGLE:
                return new ViewHolderLargerImage(
                        inflater.inflate(R.layout.news_list_item_large_image, parent, false));
            case DISPLAY_TYPE_GIF:
                return new ViewHolderGif(
                        inflater.inflate(R.layout.news_list_item_gif, parent, false));
            case DISPLAY_TYPE_VIDEO:
                return new ViewHolderVideo(
                        inflater.inflate(R.layout.news_list_item_video, parent, false));
            case DISPLAY_TYPE_INTEREST_KEYWORDS:
                return new ViewHolderInterestKeyword(
                        inflater.inflate(R.layout.interest_item, parent, false));
            case DISPLAY_TYPE_WEATHER:
                return new ViewHolderWeather(
                        inflater.inflate(R.layout.news_list_item_weather, parent, false));
            case DISPLAY_TYPE_LOCK_GUIDE:
                return new ViewHolderLockGuide(
                        inflater.inflate(R.layout.news_lock_list_guide, parent, false));
            case DISPLAY_TYPE_ADS:
                return new ViewHolderAdX(
                        inflater.inflate(R.layout.news_list_item_adx, parent, false));
            case DISPLAY_TYPE_LARGE_IMAGE_SINGLE_FORYOU:
                return new ViewHolderLargerImage(
                        inflater.inflate(R.layout.news_list_item_large_image_foryou, parent, false));
            case DISPLAY_TYPE_GIF_FORYOU:
                return new ViewHolderGif(
                        inflater.inflate(R.layout.news_list_item_gif_foryou, parent, false));
            case DISPLAY_TYPE_VIDEO_FORYOU:
                return new ViewHolderVideo(
                        inflater.inflate(R.layout.news_list_item_video_foryou, parent, false));
            case DISPLAY_TYPE_LAST_READ_HERE:
                return BaseRecyclerViewHolder.create(inflater, parent, R.layout.news_list_item_last_read_here);
            case DISPLAY_TYPE_OFFLINE_GUIDE:
                return new ViewHolderOfflineGuide(
                        inflater.inflate(R.layout.news_offline_item, parent, false));
            case DISPLAY_TYPE_VIDEO_EXPLORE:
                return new ViewHolderVideoExplore(
                        inflater.inflate(R.layout.news_list_item_seach_video, parent, false));
            case DISPLAY_TYPE_ATLAS:
                return new ViewHolderAtlas(
                        inflater.inflate(R.layout.news_list_item_atlas, parent, false));
            case DISPLAY_TYPE_SUBSCRIPTION:
                return new ViewHolderSubscription(
                        inflater.inflate(R.layout.news_list_item_subscription, parent, false));
            case DISPLAY_TYPE_SEARCH_SOURCE:
                return new SearchSourceAdapter.ViewHolderSearchSource(
                        inflater.inflate(R.layout.news_list_item_seach_source, parent, false));
            case DISPLAY_TYPE_MEDIA_MAIN_HEADER:
                return new ViewHolderMediaMainHeader(
                        inflater.inflate(R.layout.news_subscription_media_page_header, parent, false));
            case DISPLAY_TYPE_HOT_WORD:
                return new ViewHolderHotWord(
                        inflater.inflate(R.layout.news_list_item_hot_word, parent, false));
            case DISPLAY_TYPE_NEWS_CIRCLE:
                return new CircleListAdapter.CircleBaseViewHolder(
                        inflater.inflate(R.layout.news_circle_list_item_circle_card, parent, false));
            case DISPLAY_TYPE_EXCHANGE_INFO:
                return BaseRecyclerViewHolder.create(inflater, parent, R.layout.news_list_item_exchange_info);
        }
        // Any viewType without a case, including the raw 16 and 18 from resolveViewType, reaches
        // this line, so the RecyclerView always gets a holder and never null.
        return new ViewHolderText(inflater.inflate(R.layout.news_list_item_text, parent, false));
    }

    /**
     * Before dispatch, every non-null item is stored on the row under channel_item_data.
     * findVisibleTextHolder, refreshTextHolder and updateScrollState later read that tag to match
     * holders to data by identity, while channel_item_tag is set separately by each binder for
     * click routing. Each case checks both the holder class and the item class, and on a mismatch
     * it only logs instead of throwing ClassCastException.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int pos) {
        final BaseObj item = items.get(pos);
        // A null entry returns before any tag is set, so a recycled holder keeps the tags and
        // content of whatever it showed last.
        if (item == null) {
            return;
        }
        //保存点击事件数据
        holder.itemView.setTag(R.id.channel_item_data, item);
        // The type is derived again from the item at this position. It matches the type the holder
        // was created with as long as items did not change between creation and binding.
        switch (getItemViewType(pos)) {
            case DISPLAY_TYPE_TEXT:
                if (holder instanceof ViewHolderText && item instanceof FlowNewsinfo) {
                    bindText((ViewHolderText) holder, (FlowNewsinfo) item);
                }else {
                    Log.v(TAG, "onBindViewHolder ViewHolderText Error " );
                }
                break;
            case DISPLAY_TYPE_SINGLE_IMAGE_LEFT:
            case DISPLAY_TYPE_SINGLE_IMAGE_RIGHT:
                if (holder instanceof ViewHolderTextImage && item instanceof FlowNewsinfo) {
                    bindTextImage((ViewHolderTextImage) holder, (FlowNewsinfo) item);
                }else {
                    Log.v(TAG, "onBindViewHolder ViewHolderTextImage Error " );
                }
                break;

            case DISPLAY_TYPE_FULL_IMAGE:
                if (holder instanceof ViewHolderFullImage && item instanceof FlowNewsinfo) {
                    bindFullImage((ViewHolderFullImage) holder, (FlowNewsinfo) item);
                }else {
                    Log.v(TAG, "onBindViewHolder ViewHolderFullImage Error " );
                }
                break;
            case DISPLAY_TYPE_THREE_IMAGE:
                if (holder instanceof ViewHolderThreeImage && item instanceof FlowNewsinfo) {
                    bindThreeImage((ViewHolderThreeImage) holder, (FlowNewsinfo) item);
                }else {
                    Log.v(TAG, "onBindViewHolder ViewHolderThreeImage Error " );
                }
                break;
            case DISPLAY_TYPE_MULTI_IMAGE:
                if (holder instanceof ViewHolderMultiImage && item instanceof FlowNewsinfo) {
                    bindMultiImage((ViewHolderMultiImage) holder, (FlowNewsinfo) item);
                }else {
                    Log.v(TAG, "onBindViewHolder ViewHolderMultiImage Error " );
                }
                break;
            case DISPLAY_TYPE_LARGE_IMAGE_SINGLE:
                if (holder instanceof ViewHolderLargerImage && item instanceof FlowNewsinfo) {
                    bindLargerImage((ViewHolderLargerImage) holder, (FlowNewsinfo) item);
                }else {
                    Log.v(TAG, "onBindViewHolder ViewHolderLargerImage Error " );
                }
                break;
            case DISPLAY_TYPE_GIF:
                if (holder instanceof ViewHolderGif && item instanceof FlowNewsinfo) {
                    bindGif((ViewHolderGif) holder, (FlowNewsinfo) item);
                }else {
                    Log.v(TAG, "onBindViewHolder ViewHolderGif Error " );
                }
                break;
            case DISPLAY_TYPE_VIDEO:
                if (holder instanceof ViewHolderVideo && item instanceof FlowNewsinfo) {
                    bindVideo((ViewHolderVideo) holder, (FlowNewsinfo) item);
                }else {
                    Log.v(TAG, "onBindViewHolder ViewHolderVideo Error " );
                }
                break;
            // The interest-keyword, weather, lock-guide and offline cases check only the holder.
            // Their binders either ignore the item or test its class themselves, as bindWeather
            // does with WeatherInfo.
            case DISPLAY_TYPE_INTEREST_KEYWORDS:
                if (holder instanceof ViewHolderInterestKeyword) {
                    bindInterestKeyword((ViewHolderInterestKeyword) holder);
                }else {
                    Log.v(TAG, "onBindViewHolder ViewHolderInterestKeyword Error " );
                }
                break;
            case DISPLAY_TYPE_WEATHER:
                if (holder instanceof ViewHolderWeather) {
                    bindWeather((ViewHolderWeather) holder, item);
                }else {
                    Log.v(TAG, "onBindViewHolder ViewHolderWeather Error " );
                }
                break;
            case DISPLAY_TYPE_LOCK_GUIDE:
                if (holder instanceof ViewHolderLockGuide) {
                    bindLockGuide((ViewHolderLockGuide) holder, item);
                }else {
                    Log.v(TAG, "onBindViewHolder ViewHolderLockGuide Error " );
                }
                break;
            case DISPLAY_TYPE_ADS:
                if (holder instanceof ViewHolderAdX && item instanceof AdNews) {
                    bindAdX((ViewHolderAdX) holder, pos, (AdNews) item);
                }else {
                    Log.v(TAG, "onBindViewHolder ViewHolderAdX Error " );
                }
                break;
            case DISPLAY_TYPE_LARGE_IMAGE_SINGLE_FORYOU:
                if (holder instanceof ViewHolderLargerImage && item instanceof FlowNewsinfo) {
                    bindLargerImage((ViewHolderLargerImage) holder, (FlowNewsinfo) item);
                }else {
                    Log.v(TAG, "onBindViewHolder ViewHolderLargerImage DISPLAY_TYPE_LARGE_IMAGE_SINGLE_FORYOU Error " );
                }
                break;
            case DISPLAY_TYPE_GIF_FORYOU:
                if (holder instanceof ViewHolderGif && item instanceof FlowNewsinfo) {
                    bindGif((ViewHolderGif) holder, (FlowNewsinfo) item);
                }else {
                    Log.v(TAG, "onBindViewHolder ViewHolderGif DISPLAY_TYPE_GIF_FORYOU Error " );
                }
                break;
            case DISPLAY_TYPE_VIDEO_FORYOU:
                if (holder instanceof ViewHolderVideo && item instanceof FlowNewsinfo) {
                    bindVideo((ViewHolderVideo) holder, (FlowNewsinfo) item);
                }else {
                    Log.v(TAG, "onBindViewHolder DISPLAY_TYPE_VIDEO_FORYOU ViewHolderVideo Error " );
                }
                break;
            case DISPLAY_TYPE_LAST_READ_HERE:
                if (holder instanceof BaseRecyclerViewHolder) {
                    bindLastReadHere((BaseRecyclerViewHolder) holder, item);
                }else {
                    Log.v(TAG, "onBindViewHolder onBindLastReadHere Error " );
                }
                break;
            case DISPLAY_TYPE_OFFLINE_GUIDE:
                if (holder instanceof ViewHolderOfflineGuide) {
                    bindOfflineGuide((ViewHolderOfflineGuide) holder);
                }else {
                    Log.v(TAG, "onBindViewHolder ViewHolderOfflineGuide Error " );
                }
                break;
            case DISPLAY_TYPE_VIDEO_EXPLORE:
                if (holder instanceof ViewHolderVideoExplore && item instanceof FlowNewsinfo) {
                    bindVideoExplore((ViewHolderVideoExplore) holder, (FlowNewsinfo) item);
                }else {
                    Log.v(TAG, "onBindViewHolder ViewHolderVideoExplore Error " );
                }
                break;
            case DISPLAY_TYPE_ATLAS:
                if (holder instanceof ViewHolderAtlas && item instanceof FlowNewsinfo) {
                    bindAtlas((ViewHolderAtlas) holder, (FlowNewsinfo) item);
                }else {
                    Log.v(TAG, "onBindViewHolder ViewHolderAtlas Error " );
                }
                break;
            case DISPLAY_TYPE_SUBSCRIPTION:
                if (holder instanceof ViewHolderSubscription && item instanceof MySubscription) {
                    bindSubscriptionList((ViewHolderSubscription) holder, (MySubscription) item);
                }else {
                    Log.v(TAG, "onBindViewHolder ViewHolderSubscription Error " );
                }
                break;
            case DISPLAY_TYPE_SEARCH_SOURCE:
                if (holder instanceof SearchSourceAdapter.ViewHolderSearchSource && item instanceof Subscription) {
                    bindSearchSource((SearchSourceAdapter.ViewHolderSearchSource) holder, (Subscription) item);
                }else {
                    Log.v(TAG, "onBindViewHolder ViewHolderSearchSource Error " );
                }
                break;
            case DISPLAY_TYPE_MEDIA_MAIN_HEADER:
                if (holder instanceof ViewHolderMediaMainHeader && item instanceof Subscription) {
                    bindMediaMainHeader((ViewHolderMediaMainHeader) holder, (Subscription) item);
                }else {
                    Log.v(TAG, "onBindViewHolder onBindMediaMainHeader Error " );
                }
                break;
            case DISPLAY_TYPE_HOT_WORD:
                if ( holder instanceof ViewHolderHotWord && item instanceof HotWordCard ) {
                    bindHotWord((ViewHolderHotWord) holder, (HotWordCard) item);
                }else {
                    Log.v(TAG, "onBindViewHolder onBindHotWord Error " );
                }
                break;
            case DISPLAY_TYPE_NEWS_CIRCLE:
                if (holder instanceof CircleListAdapter.CircleBaseViewHolder && item instanceof CircleCard) {
                    bindCircleCard((CircleListAdapter.CircleBaseViewHolder) holder, (CircleCard) item);
                }else {
                    Log.v(TAG, "onBindViewHolder onBindViewHolderCircle Error");
                }
                break;
            // There is no holder check here. bindExchangeInfo casts the holder to
            // BaseRecyclerViewHolder and its itemView to TextView, so the exchange-info layout's
            // root must be a TextView.
            case DISPLAY_TYPE_EXCHANGE_INFO:
                if (item instanceof ExchangeInfo) {
                    bindExchangeInfo(holder, (ExchangeInfo) item);
                }
                break;
        }
    }

    /**
     * items is dereferenced here without the null check that getItemViewType performs, so the list
     * passed to the constructor must not be null.
     */
    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * A null list or a null entry maps to the text type. onBindViewHolder then skips the null
     * entry, leaving the text holder unbound.
     */
    @Override
    public int getItemViewType(int position) {
        if ((items == null) || (items.get(position) == null)) {
            return DISPLAY_TYPE_TEXT;
        }
        return resolveViewType(items.get(position));
    }

    /**
     * Only item_type 101 looks deeper. Its display code picks the layout, and for display 1024,
     * 4096 and 524288 the scenario string also chooses between the plain and for-you variants. For
     * example, display 1024 with scenario "0x010130" gives DISPLAY_TYPE_LARGE_IMAGE_SINGLE, while
     * the same display with any scenario outside its list gives
     * DISPLAY_TYPE_LARGE_IMAGE_SINGLE_FORYOU. Any other item_type maps through the flat table
     * below.
     */
    private int resolveViewType(BaseObj item) {
        if (item == null) {
            return DISPLAY_TYPE_TEXT;
        }
        switch (item.item_type) {

            case 101:
                // The cast assumes every item with item_type 101 is a FlowNewsinfo. Any other
                // class here throws ClassCastException.
                FlowNewsinfo newsinfo = (FlowNewsinfo) item;
                switch (newsinfo.display) {
                    case 1:
                        return DISPLAY_TYPE_TEXT;
                    case 2:
                        return DISPLAY_TYPE_SINGLE_IMAGE_LEFT;
                    // Display codes 4 and 64 both map to the three-image layout. Display 2 is the
                    // only code that maps directly to the left single-image layout.
                    case 4:
                        return DISPLAY_TYPE_THREE_IMAGE;
                    case 8:
                        return DISPLAY_TYPE_FULL_IMAGE;
                    case 16:
                        return DISPLAY_TYPE_MULTI_IMAGE;
                    case 64:
                        return DISPLAY_TYPE_THREE_IMAGE;
                    case 1024:
                        return ("0x010125".equals(newsinfo.scenario) || "0x010130".equals(newsinfo.scenario)
                                || "0x010180".equals(newsinfo.scenario))
                                ? DISPLAY_TYPE_LARGE_IMAGE_SINGLE : DISPLAY_TYPE_LARGE_IMAGE_SINGLE_FORYOU;
                    case 4096:
                        // Here the sense differs from the other two branches. Being in for-you
                        // mode selects the plain DISPLAY_TYPE_VIDEO; outside it, only the two
                        // listed scenarios get the plain type and everything else gets the for-you
                        // variant.
                        return (isForYouMode || "0x01010b".equals(newsinfo.scenario) || "0x010180".equals(newsinfo.scenario))
                                ? DISPLAY_TYPE_VIDEO : DISPLAY_TYPE_VIDEO_FORYOU;
                    case 524288:
                        return ("0x010126".equals(newsinfo.scenario)) || ("0x010180".equals(newsinfo.scenario))
                                ? DISPLAY_TYPE_GIF : DISPLAY_TYPE_GIF_FORYOU;
                    case 1048576:
                        return DISPLAY_TYPE_VIDEO_EXPLORE;

                }
                // An unlisted display code falls back on the first image. If that image has a
                // non-empty img_url, the row becomes a left single-image row; otherwise, including
                // an empty or null list, it is plain text.
                if (newsinfo.list_images != null && newsinfo.list_images.size() > 0
                        && !TextUtils.isEmpty(newsinfo.list_images.get(0).img_url)) {
                    return DISPLAY_TYPE_SINGLE_IMAGE_LEFT;
                }
                return DISPLAY_TYPE_TEXT;

            case 103:
                return DISPLAY_TYPE_ADS;
            case 107:
                return DISPLAY_TYPE_INTEREST_KEYWORDS;
            case 109:
                // 16 has no named constant. It gets the text layout, no bind, and is one of the
                // types bindFeatureBarNormal exempts from extra bottom padding.
                return 16;
            case 111:
                return DISPLAY_TYPE_WEATHER;
            case 113:
                return DISPLAY_TYPE_LAST_READ_HERE;
            case 115:
                return DISPLAY_TYPE_SEARCH_SOURCE;
            case 117:
                return DISPLAY_TYPE_SUBSCRIPTION;
            case 121:
                // 18 has no named constant either, and no case in onCreateViewHolder or
                // onBindViewHolder. A row of this type is an unbound text layout.
                return 18;
            case 123:
                return DISPLAY_TYPE_OFFLINE_GUIDE;
            case 125:
                return DISPLAY_TYPE_LOCK_GUIDE;
            case 127:
                return DISPLAY_TYPE_MEDIA_MAIN_HEADER;
            case 129:
                return DISPLAY_TYPE_NEWS_CIRCLE;
            case 131:
                return DISPLAY_TYPE_HOT_WORD;
            case 133:
                return DISPLAY_TYPE_EXCHANGE_INFO;
        }
        // An unrecognised item_type becomes a text row. It is bound only if the item happens to be
        // a FlowNewsinfo; otherwise onBindViewHolder just logs.
        return DISPLAY_TYPE_TEXT;
    }

    /**
     * Every clickable view gets the item under channel_item_tag before the shared listener is
     * attached. ChannelItemClickListener reads that tag, so a view with the listener but no tag is
     * ignored on tap.
     */
    private void bindText(ViewHolderText holder, FlowNewsinfo item) {
        bindTextFeatureBar(holder, item);
        holder.itemView.setTag(R.id.channel_item_tag, item);
        holder.itemView.setOnClickListener(itemClickListener);
    }

    /**
     * The same image loader also serves ViewHolderVideoExplore, since that holder extends
     * ViewHolderTextImage.
     */
    private void bindTextImage(ViewHolderTextImage holder, FlowNewsinfo item) {
        loadTextImage(holder, item);

        bindTextFeatureBar(holder, item);
        holder.itemView.setTag(R.id.channel_item_tag, item);
        holder.itemView.setOnClickListener(itemClickListener);
    }

    /**
     * The first image's surl is used when non-empty, otherwise its img_url, and the shared size
     * parameter is then appended with composeImgUrl. With no usable image, imgUrl stays empty and
     * the loader is still called so that the placeholder shows. The placeholder comes from item.id
     * cast to int, so a given item always gets the same placeholder.
     */
    private void loadTextImage(ViewHolderTextImage holder, FlowNewsinfo item) {
        if (!loadingImage) {
            holder.image.setImageResource(GlideImageLoader.getNormalPlaceholder((int) item.id));
            return;
        }
        AttsInitHelper.initImageSizeParam(context);
        String imgUrl = "";
        boolean isForceLoad = false;
        if (item.list_images != null && item.list_images.size() > 0
                && !TextUtils.isEmpty(item.list_images.get(0).img_url)) {
            // surl.length() is called directly, so surl must be non-null whenever the first
            // img_url is non-empty; an empty surl falls back to img_url.
            imgUrl = item.list_images.get(0).surl.length() > 0 ? item.list_images.get(0).surl : item.list_images.get(0).img_url;
            isForceLoad = item.list_images.get(0).isForceLoad;
            imgUrl = ImageUtils.composeImgUrl(imgUrl, AttsInitHelper.imageSizeParam);
        }
        // The placeholder id is computed in both branches from the same item.id. A row therefore
        // looks the same while loading as when image loading is switched off.
        int placeholderId = GlideImageLoader.getNormalPlaceholder((int) item.id);
        GlideImageLoader.getInstance().loadImage(context, holder.image, imgUrl, placeholderId,
                0, false, isForceLoad, true, null);
    }

    private void bindFullImage(ViewHolderFullImage holder, FlowNewsinfo item) {
        loadFullImage(holder, item);
        bindTextFeatureBar(holder, item);
        holder.itemView.setTag(R.id.channel_item_tag, item);
        holder.itemView.setOnClickListener(itemClickListener);
    }

    /**
     * The requested size keeps the image's own aspect ratio, capped at device width. For example,
     * a 1600x900 image on a 1080-wide device gives imgWidth 1080 and imgHeight (1080*900)/1600 =
     * 607. If either dimension is 0 or 1, the URL uses the helper's device width and scaled height
     * instead.
     */
    private void loadFullImage(ViewHolderFullImage holder, FlowNewsinfo item) {
        if (!loadingImage) {
            holder.image.setImageResource(GlideImageLoader.getBigPlaceholder((int) item.id));
            return;
        }
        int width = 0;
        int height = 0;
        String url = "";
        boolean isForceLoad = false;
        if (item.list_images != null && item.list_images.size() > 0) {
            if (!TextUtils.isEmpty(item.list_images.get(0).surl)) {
                url = item.list_images.get(0).surl;
            } else {
                url = item.list_images.get(0).img_url;
            }
            isForceLoad = item.list_images.get(0).isForceLoad;
            width = item.list_images.get(0).width;
            height = item.list_images.get(0).height;
        }
        String imgUrl;
        if (width > 1 && height > 1) {
            int imgWidth = Math.min(width, DeviceConfig.getDeviceWidth());
            // The product is formed in int before the float cast and then truncated. For
            // 1080*900/1600 the float is 607.5 and the result is 607.
            int imgHeight = (int) ((float) (imgWidth * height) / width);
            imgUrl = ImageUtils.composeImgUrl(url, imgWidth, imgHeight);
        } else {
            AttsInitHelper.initDeviceWidth(context);
            imgUrl = ImageUtils.composeImgUrl(url, AttsInitHelper.deviceWidth, AttsInitHelper.deviceWidthScaledHeight);
        }
        // A width or height of exactly 1 takes the fallback URL above but still produces a real
        // ratio here. Only zero or negative dimensions use the default ratio of 1.785.
        float ratio = width > 0 && height > 0 ? (width * 1f / height) : 1.785f;
        holder.image.setRatio(ratio);
        int placeholderId = GlideImageLoader.getBigPlaceholder((int) item.id);
        GlideImageLoader.getInstance().loadImage(context, holder.image, imgUrl, placeholderId,
                0, false, isForceLoad, true, null);
    }

    /**
     * This follows loadFullImage's source choice, but it does not cap the width and forces the
     * height to half the width, rounded. An 800-wide image requests 800x400, because 800*0.5+0.5 =
     * 400.5 truncates to 400. No view ratio is set here.
     */
    private void loadAtlasImage(ViewHolderAtlas holder, FlowNewsinfo item) {
        if (!loadingImage) {
            holder.imageView.setImageResource(GlideImageLoader.getBigPlaceholder((int) item.id));
            return;
        }
        int width = 0;
        int height = 0;
        String url = "";
        boolean isForceLoad = false;
        if (item.list_images != null && item.list_images.size() > 0) {
            if (!TextUtils.isEmpty(item.list_images.get(0).surl)) {
                url = item.list_images.get(0).surl;
            } else {
                url = item.list_images.get(0).img_url;
            }
            isForceLoad = item.list_images.get(0).isForceLoad;
            width = item.list_images.get(0).width;
            height = item.list_images.get(0).height;
        }
        String imgUrl;
        if (width > 1 && height > 1) {
            int imgWidth = width;
            // The rounding adds 0.5 before truncation, so odd widths round to nearest. A width of
            // 801 gives 400.5+0.5 = 401.
            int imgHeight = (int) (imgWidth * 0.5f + 0.5f);
            imgUrl = ImageUtils.composeImgUrl(url, imgWidth, imgHeight);
        } else {
            AttsInitHelper.initDeviceWidth(context);
            imgUrl = ImageUtils.composeImgUrl(url, AttsInitHelper.deviceWidth, AttsInitHelper.deviceWidthScaledHeight);
        }
        int placeholderId = GlideImageLoader.getBigPlaceholder((int) item.id);
        GlideImageLoader.getInstance().loadImage(context, holder.imageView, imgUrl, placeholderId,
                0, false, isForceLoad, true, null);
    }

    /**
     * A null image list is replaced with an empty one on the item itself, so loadThreeImages can
     * call size() without checks. The container and the row both get the tag and the shared
     * listener, and since the container's id matches no branch, both taps reach onItemClick2.
     */
    private void bindThreeImage(ViewHolderThreeImage holder, FlowNewsinfo item) {
        if (item.list_images == null) {
            item.list_images = new ArrayList<Imgs>(0);
        }
        loadThreeImages(holder, item, true);
        bindTextFeatureBar(holder, item);
        holder.imagesContainer.setTag(R.id.channel_item_tag, item);
        holder.imagesContainer.setOnClickListener(itemClickListener);
        holder.itemView.setTag(R.id.channel_item_tag, item);
        holder.itemView.setOnClickListener(itemClickListener);
    }

    /**
     * Shows up to three images. The container is GONE only when there are none, and unused slots
     * become INVISIBLE rather than GONE, so the slots in use keep their positions. For example,
     * with 2 images, image1 and image2 are visible, image3 is invisible, and the loop runs for i =
     * 0 and 1. isAsc only changes the order in which requests start, and bindThreeImage always
     * passes true.
     */
    private void loadThreeImages(ViewHolderThreeImage holder, FlowNewsinfo item, boolean isAsc) {
        // upto three images
        int count = item.list_images.size();
        // Visibility is set before the loadingImage check, so rows with image loading switched off
        // still get the right number of visible slots.
        holder.imagesContainer.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        holder.image1.setVisibility(count > 0 ? View.VISIBLE : View.INVISIBLE);
        holder.image2.setVisibility(count > 1 ? View.VISIBLE : View.INVISIBLE);
        holder.image3.setVisibility(count > 2 ? View.VISIBLE : View.INVISIBLE);
        if (!loadingImage) {
            holder.image1.setImageResource(GlideImageLoader.getNormalPlaceholder((int) item.id));
            holder.image2.setImageResource(GlideImageLoader.getNormalPlaceholder((int) item.id + 1));
            holder.image3.setImageResource(GlideImageLoader.getNormalPlaceholder((int) item.id + 2));
            return;
        }
        AttsInitHelper.initThreeImgSize(this.context);
        int i = 0;
        // Capping at 3 keeps i within 0..2, so the nested ternary that picks a view never reaches
        // its null branch.
        int count2 = Math.min(3, count);
        if (isAsc) {
            // 顺序加载
            for (i = 0; i <= count2 - 1; i++) {
                String originUrl = !TextUtils.isEmpty(item.list_images.get(i).surl) ? item.list_images.get(i).surl : item.list_images.get(i).img_url;
                String imgUrl = ImageUtils.composeLargeImgUrl(originUrl, AttsInitHelper.threeImgWidth, AttsInitHelper.threeImgHeight);

                ImageView imageView = (i == 0) ? holder.image1
                        : ((i == 1) ? holder.image2 : ((i == 2) ? holder.image3 : null));
                int placeholderId = GlideImageLoader.getNormalPlaceholder((int) item.id + i);
                GlideImageLoader.getInstance().loadImage(context, imageView, imgUrl, placeholderId,
                        0, false, item.list_images.get(i).isForceLoad, true, null);
            }

        } else {
            // 逆序加载，从最后一个开始
            for (i = count2 - 1; i >= 0; i--) {
                // The descending loop reads surl.length() directly, so it needs a non-null surl.
                // The ascending loop uses TextUtils.isEmpty, which also accepts null.
                String originUrl = item.list_images.get(i).surl.length() > 0 ? item.list_images.get(i).surl : item.list_images.get(i).img_url;
                String imgUrl = ImageUtils.composeLargeImgUrl(originUrl, AttsInitHelper.threeImgWidth, AttsInitHelper.threeImgHeight);

                ImageView imageView = (i == 0) ? holder.image1
                        : ((i == 1) ? holder.image2 : ((i == 2) ? holder.image3 : null));
                int placeholderId = GlideImageLoader.getNormalPlaceholder((int) item.id + i);
                GlideImageLoader.getInstance().loadImage(context, imageView, imgUrl, placeholderId,
                        0, false, item.list_images.get(i).isForceLoad, true, null);
            }
        }
    }

    /**
     * The holder keeps its ImageSetAdapter across binds. On rebind it swaps in this item's list
     * reference and calls notifyDataSetChanged, so a recycled row shows the new item's images
     * without creating a new adapter. The container height is forced to channelColumnHeight, which
     * initChannelColumnSize fills first.
     */
    private void bindMultiImage(ViewHolderMultiImage holder, FlowNewsinfo item) {
        AttsInitHelper.initChannelColumnSize(this.context);
        if (item.list_images == null) {
            item.list_images = new ArrayList<Imgs>(0);
        }
        int count = item.list_images.size();
        holder.container.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        // The mask image appears only when there are more than three images. For example, 4 images
        // show it and 3 do not.
        holder.maskImage.setVisibility(count > 3 ? View.VISIBLE : View.GONE);
        ViewGroup.LayoutParams params = holder.container.getLayoutParams();
        params.height = AttsInitHelper.channelColumnHeight;
        holder.container.setLayoutParams(params);
        holder.listView.setTag(item);
        // The divider width is given as 3 dp and converted to pixels on every bind, so it follows
        // the current screen density.
        holder.listView.setDividerWidth(DensityUtils.dp2px(this.context, 3f));
        if (holder.imageAdapter == null) {
            holder.imageAdapter = new ImageSetAdapter(
                    this.context, item.list_images,
                    AttsInitHelper.channelColumnWidth, AttsInitHelper.channelColumnHeight, loadingImage);
            holder.listView.setAdapter(holder.imageAdapter);
        } else {
            holder.imageAdapter.isLoadingImage = loadingImage;
            // The reference comparison skips the assignment when the adapter already holds this
            // list. The notify call below still runs either way, so the isLoadingImage change
            // takes effect.
            if (item.list_images != holder.imageAdapter.list_images) {
                holder.imageAdapter.list_images = item.list_images;
            }
            holder.imageAdapter.notifyDataSetChanged();
        }
        // The listener is replaced on every bind and captures this final copy, so after recycling
        // a tap always opens the item currently shown.
        final FlowNewsinfo newsinfo = item;
        // position is the tapped image's index within this item's image set. It is passed to the photo
        // viewer as the start page.
        holder.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // Any exception from opening the viewer or reporting the click is caught and
                // printed, so a bad image set cannot crash the list.
                try {
                    NewsDetailController.openPhotoViewer(context, newsinfo,
                            position, false, false);
                    AnalysisProxy.reportNewsClick(newsinfo, "2", null, null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        });
        bindTextFeatureBar(holder, item);
        holder.itemView.setTag(R.id.channel_item_tag, item);
        holder.itemView.setOnClickListener(itemClickListener);
    }

    /**
     * The large image gets its own tag and listener. Its id, news_image_large, sends it to
     * onItemViewFullPhoto, while a tap elsewhere on the row reaches onItemClick2.
     */
    private void bindLargerImage(ViewHolderLargerImage holder, FlowNewsinfo item) {
        loadLargerImage(holder, item);
        bindTextFeatureBar(holder, item);
        holder.image.setTag(R.id.channel_item_tag, item);
        holder.image.setOnClickListener(itemClickListener);
        holder.itemView.setTag(R.id.channel_item_tag, item);
        holder.itemView.setOnClickListener(itemClickListener);
    }

    /**
     * When the inflated layout has viewFullPost, a portrait image (ratio below 1) is shown square
     * and the view-full-post label appears. For example, 600x900 gives a ratio of 0.667, so the
     * view ratio becomes 1 and the label shows. Layouts without that view use the real ratio. The
     * ratio is set before the loadingImage check, so placeholder rows still get the right shape.
     */
    private void loadLargerImage(ViewHolderLargerImage holder, FlowNewsinfo item) {
        String url = "";
        int width = 0;
        int height = 0;
        boolean isForceLoad = false;
        if (item.list_images != null && item.list_images.size() > 0) {
            Imgs img = item.list_images.get(0);
            url = img.surl.length() > 0 ? img.surl : img.img_url;
            width = img.width;
            height = img.height;
            isForceLoad = img.isForceLoad;
        }

        // Missing dimensions give a ratio of 1. With viewFullPost present, that means a square
        // image and a hidden label.
        float ratio = (width > 0 && height > 0) ? (width * 1f / height) : 1;
        // The two branches differ only in the loader entry point and in the square clamp, and both
        // request the original image with no size appended.
        if (holder.viewFullPost != null) {
            holder.image.setRatio(ratio < 1 ? 1 : ratio);
            holder.viewFullPost.setVisibility(ratio < 1 ? View.VISIBLE : View.GONE);
            int placeholderColorId = GlideImageLoader.getBigPlaceholder((int) item.id);
            if (!loadingImage) {
                holder.image.setImageResource(placeholderColorId);
                return;
            }
            GlideImageLoader.loadOriginImageSpecial(context, holder.image, url, placeholderColorId, 0, isForceLoad, null);
        } else {
            holder.image.setRatio(ratio);
            int placeholderColorId = GlideImageLoader.getBigPlaceholder((int) item.id);
            if (!loadingImage) {
                holder.image.setImageResource(placeholderColorId);
                return;
            }
            GlideImageLoader.loadOriginImageSpecial2(context, holder.image, url, placeholderColorId, 0, isForceLoad, null);
        }
    }

    /**
     * The gif player is stretched to full channel width while keeping its aspect ratio. For
     * example, with a full width of 1000 and a 500x300 image, the height becomes 300*(1000/500) =
     * 600 and the ratio 2.0. If either dimension is missing, the layout params stay as they were,
     * the ratio stays 1, and gifHeight keeps the value from the previous gif bind.
     */
    private void bindGif(ViewHolderGif holder, FlowNewsinfo item) {
        AttsInitHelper.initFullWidthChannelSize(context);
        bindTextFeatureBar(holder, item);
        if (item.list_images != null && item.list_images.size() > 0 && holder.gifPlayer != null) {
            Imgs imgs = item.list_images.get(0);
            float ratio = 1f;
            if (imgs.height > 0 && imgs.width > 0) {
                ViewGroup.LayoutParams layoutParams = holder.gifPlayer.getLayoutParams();
                layoutParams.width = AttsInitHelper.fullWidthChannelWidth;
                // The division is done in float before the int truncation. A 333-wide image scaled
                // to 1000 is multiplied by 3.003 rather than by 3.
                layoutParams.height = (int) (imgs.height * ((float) layoutParams.width / imgs.width));
                gifHeight = layoutParams.height;
                holder.gifPlayer.setLayoutParams(layoutParams);
                holder.gifPlayer.requestLayout();
                // The ratio passed to the player is the scale factor from source width to view
                // width, not width over height. It is 2.0 in the example above.
                ratio = AttsInitHelper.fullWidthChannelWidth / (float) imgs.width;
            }

            // surl wins when present. For mp4 or gif formats without an surl, the preview URL is
            // left empty, and for other formats it is img_url. The raw img_url is still passed
            // separately as setPlayer's first argument.
            String url = "";
            if (imgs.surl.length() > 0) {
                url = imgs.surl;
            } else if ("mp4".equals(imgs.format) || "gif".equals(imgs.format)) {
                url = "";
            } else {
                url = imgs.img_url;
            }
            url = ImageUtils.composeLargeImgUrl(url, AttsInitHelper.fullWidthChannelWidth, gifHeight);
            // A new GifReport is built on each bind, so reporting always refers to the item
            // currently bound to this player.
            holder.gifPlayer.setPlayer(imgs.img_url, url, AttsInitHelper.fullWidthChannelWidth, gifHeight, new GifReport(item), ratio);
        } else {
            LogFactory.createLog().i("Other error !!!");
        }

        holder.itemView.setTag(R.id.channel_item_tag, item);
        holder.itemView.setOnClickListener(itemClickListener);
    }

    /**
     * A null video object or a null duration both become an empty string, and the duration label
     * is then hidden. Both the video container and the row reach onItemClick2, which handles
     * display 4096 as a video.
     */
    private void bindVideo(ViewHolderVideo holder, FlowNewsinfo item) {
        loadVideoCover(holder, item);
        String duration = "";
        // Only the duration comes from list_video here. The cover choice is made in
        // loadVideoCover.
        if (item.list_video != null) {
            duration = item.list_video.duration;
        }
        if (duration == null) {
            duration = "";
        }
        holder.durationText.setText(duration);
        holder.durationText.setVisibility(duration.length() > 0 ? View.VISIBLE : View.GONE);
        bindTextFeatureBar(holder, item);
        holder.videoContainer.setTag(R.id.channel_item_tag, item);
        holder.videoContainer.setOnClickListener(itemClickListener);
        holder.itemView.setTag(R.id.channel_item_tag, item);
        holder.itemView.setOnClickListener(itemClickListener);
    }

    /**
     * The video's thumbnail is preferred, falling back to the first list image's surl or img_url.
     * The requested height is 0.565 of the width, rounded. For example, 1280 gives 1280*0.565+0.5
     * = 723.7, truncated to 723. isForceLoad is always passed as false here.
     */
    private void loadVideoCover(ViewHolderVideo holder, FlowNewsinfo item) {
        if (!loadingImage) {
            holder.coverImage.setImageResource(GlideImageLoader.getPlaceholderColorBg((int) item.id));
            return;
        }
        String url = "";
        int width = 0;
        int height = 0;
        if (item.list_video != null && item.list_video.thumbnail != null) {
            url = item.list_video.thumbnail.img_url;
            width = item.list_video.thumbnail.width;
            height = item.list_video.thumbnail.height;
        } else if (item.list_images != null && item.list_images.size() > 0) {
            Imgs img = item.list_images.get(0);
            if (img != null) {
                if (!TextUtils.isEmpty(img.surl)) {
                    url = img.surl;
                } else {
                    url = img.img_url;
                }
                width = img.width;
                height = img.height;
            }
        }
        String imgUrl = "";
        // Unlike the full-image path, the width is not capped at the device width. A thumbnail
        // wider than the screen is requested at its own width.
        if (width > 1 && height > 1) {
            int imgWidth = width;
            int imgHeight = (int) (imgWidth * 0.565f + 0.5f);
            imgUrl = ImageUtils.composeImgUrl(url, imgWidth, imgHeight);
        } else {
            // Without usable dimensions, the width is the device width minus the list's left and
            // right padding. The getDimension result is truncated to int before doubling.
            int width1 = DeviceConfig.getDeviceWidth() - (int) context.getResources().getDimension(R.dimen.channel_list_padding_left_right) * 2;
            int height1 = (int) (width1 * 0.565f + 0.5f);
            imgUrl = ImageUtils.composeImgUrl(url, width1, height1);
        }
        int placeholderId = GlideImageLoader.getPlaceholderColorBg((int) item.id);
        GlideImageLoader.getInstance().loadImage(context, holder.coverImage,
                imgUrl, placeholderId, 0, false, false, true, null);
    }

    /**
     * The tags are cleared and refilled from InterestKeywordsManager on every bind, so a recycled
     * row never shows stale keywords. A tap starts the keyword picker with request code 256, and
     * context must be an Activity for the cast and startActivityForResult.
     */
    private void bindInterestKeyword(ViewHolderInterestKeyword holder) {
        if (holder == null) {
            return;
        }
        holder.keywordLayout.clearTags();
        List<InterestKeyword> keywords = InterestKeywordsManager.getInstance().getKeywords(context);
        int count = keywords.size();
        String[] interests = new String[count];
        for (int i = 0; i < count; i++) {
            interests[i] = keywords.get(i).name;
        }
        holder.keywordLayout.setTags(interests);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cast throws if the adapter was built with a non-Activity context.
                Activity activity = (Activity) context;
                Intent i = new Intent(activity, InterestKeywordSelectActivity.class);
                activity.startActivityForResult(i, 256);
                AnalysisProxy.onEvent(context, "index_interest");
            }
        });
    }

    /**
     * The row is not tagged, so the shared item listener is not involved. A tap opens the offline
     * home and sets the "offline_guide_not_need_show" preference to true.
     */
    private void bindOfflineGuide(ViewHolderOfflineGuide holder) {
        if (holder == null) {
            return;
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NewsDetailController.openHomeOffline(context);
                // The preference is written through the application instance rather than the
                // adapter context, so it is stored the same way whatever context built the
                // adapter.
                SharedPreferenceStorage.putBoolean(BaseMainApplication.getInstance(), "offline_guide_not_need_show", true);
                AnalysisProxy.onEvent(context, "offline_reading_card_click");
            }
        });
    }

    /**
     * For a WeatherInfo, the text fields and icon are filled and the powered-by image is loaded as
     * a bitmap. Any other item still gets the tag and listener, but its view fields keep whatever
     * they showed before.
     */
    private void bindWeather(final ViewHolderWeather holder, BaseObj item) {
        if (item instanceof WeatherInfo) {
            WeatherInfo weather = (WeatherInfo) item;
            holder.cityText.setText(weather.city);
            holder.weatherText.setText(weather.text);
            holder.temperatureText.setText(weather.temp);
            holder.highText.setText(weather.high);
            holder.lowText.setText(weather.low);

            int placeholderId = GlideImageLoader.getNormalPlaceholder(0);
            GlideImageLoader.getInstance().loadImage(context, holder.iconImage,
                    weather.icon, placeholderId, 0, false, true, true, null);

            // The powered-by image goes through a raw SimpleTarget instead of the view-bound
            // loader. onResourceReady casts the resource to Bitmap and forwards it, relying on
            // asBitmap() so that the cast holds.
            Glide.with(context).asBitmap()
                    .load(weather.poweredby)
                    .into(new SimpleTarget() {
                        @Override
                        public void onResourceReady(Object resource, Transition transition) {
                            onBitmapLoaded((Bitmap) resource, transition);
                        }

                        public void onBitmapLoaded(Bitmap bitmap, Transition<? super Bitmap> transition) {
                            holder.poweredByImage.setImageBitmap(bitmap);
                        }
                    });
        }
        // The tag and listener are set outside the instanceof check, so even a non-weather item in
        // this slot is tappable and reaches onItemClick2.
        holder.itemView.setTag(R.id.channel_item_tag, item);
        holder.itemView.setOnClickListener(itemClickListener);
    }

    /**
     * The two buttons' ids, news_lockguide_trynow and news_lockguide_delete, have their own
     * branches in ChannelItemClickListener. A tap on the rest of the row reaches onItemClick2,
     * which also shows the lock guide when the item passes isItemType125.
     */
    private void bindLockGuide(ViewHolderLockGuide holder, BaseObj item) {
        holder.tryNowButton.setTag(R.id.channel_item_tag, item);
        holder.tryNowButton.setOnClickListener(itemClickListener);
        holder.deleteButton.setTag(R.id.channel_item_tag, item);
        holder.deleteButton.setOnClickListener(itemClickListener);
        holder.itemView.setTag(R.id.channel_item_tag, item);
        holder.itemView.setOnClickListener(itemClickListener);
    }

    /**
     * All steps run only when AdSetting has providers for adHolder. On the first bind, a demand
     * token is built from the holder, scenario and insert index, and the bind time is recorded. If
     * no ad key is stored and no request is pending, the demand is reported and treated as
     * pending. The cache is then asked for an ad; on success a pending fill is reported, the ad's
     * UUID is stored, and the ad is shown. preLoadAfterGetAd runs whether or not an ad came back.
     */
    private void bindAdX(ViewHolderAdX holder, int wholeIndex, AdNews item) {
        AdModel adModel = null;
        LogFactory.createLog().i("onBindAdStyleX -----------adHolder " + item.adHolder);
        if (AdSetting.getInstance().hasProviders(item.adHolder)) {
            if (TextUtils.isEmpty(item.adDemandToken)) {
                // Without a fragment the insert index is -1, and that value goes into the demand
                // token.
                int adInsertIndex = fragment != null ? fragment.adInsertIndex : -1;
                item.adDemandToken = AdStatistics.buildRequestId(item.adHolder, item.scenario, adInsertIndex);
                item.adBindTime = System.currentTimeMillis();
            }
            // The token is created at most once per item, so later rebinds reuse it and pending
            // checks keep referring to the same request.
            boolean isPending = AdStatistics.isPending(item.adHolder, item.adDemandToken);
            if (TextUtils.isEmpty(item.adKey) && !isPending) {
                AdStatistics.reportOriginalDemandWithRequest(item.adHolder, item.scenario, item.adDemandToken);
                isPending = true;
            }
            // On the first bind adKey is empty. Later binds pass the UUID stored below, so the
            // same ad comes back for this item.
            adModel = AlnedexAdCache.getInstance().getAd(item.adKey, item.adHolder, item.scenario, false);
            if (adModel != null) {
                if (isPending) {
                    AdStatistics.reportFillSuccessIfPending(adModel, item.adHolder,
                            item.scenario, item.getTimeSinceBind(), item.adDemandToken);
                }
                // Storing the UUID ties this row to that ad across scrolling and rebinding.
                item.adKey = adModel.adUUID;
                holder.itemView.setVisibility(View.VISIBLE);
                NewsAdContainer container = (NewsAdContainer) holder.itemView.findViewById(R.id.channel_list_item_adX_container);
                // The container gets the whole item list and the absolute position. The last
                // argument selects its for-you style either in for-you mode or for the one listed
                // scenario.
                container.loadAd(adModel, items, wholeIndex, item, loadingImage, isForYouMode || "0x01010b".equals(item.scenario));
                // Google广告重新设置背景
                if ("Google".equals(adModel.adSource)) {
                    // Only ads whose adSource equals the string checked above get the list's skin
                    // item selector as background, chosen for the current day or night mode.
                    if (SkinHelper.isNightMode()) {
                        holder.itemView.setBackgroundResource(R.drawable.skin_xz_fragment_item_selector_night);
                    } else {
                        holder.itemView.setBackgroundResource(R.drawable.skin_xz_fragment_item_selector);
                    }
                }
                // A holder reused after the no-ad branch below still has height 0. The height is
                // restored to WRAP_CONTENT before the ad shows.
                if (holder.itemView.getLayoutParams().height == 0) {
                    holder.itemView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    holder.itemView.requestLayout();
                }
                // 绑定点击动作
                registerAdInteraction(holder, item, adModel);
                LogFactory.createLog().i("onBindAdStyleX success");
            }
            // Pending is checked again after the fill report. Preloading gets the token only while
            // the request still counts as pending, and otherwise an empty string.
            String demandToken = AdStatistics.isPending(item.adHolder, item.adDemandToken) ? item.adDemandToken : "";
            AlnedexAdCache.getInstance().preLoadAfterGetAd(BaseMainApplication.getInstance(),
                    "MAINHOME_LIST", item.adHolder, item.scenario, adModel, demandToken);
        }

        // 没有广告时隐藏
        if (adModel == null) {
            // With no ad, the stored key is cleared, so the next bind starts without a remembered
            // ad.
            item.adKey = "";
            holder.itemView.setVisibility(View.GONE);
            // Setting GONE together with height 0 makes the row take no space. Both bindAdX and
            // bindHotWord treat a height of 0 as the marker for restoring WRAP_CONTENT.
            holder.itemView.getLayoutParams().height = 0;
            holder.itemView.requestLayout();
            LogFactory.createLog().i("onBindAdStyleX failure");
        }
    }

    /**
     * Registration is skipped while adCanRegister is false, which is during a drag, or when there
     * is no model. updateScrollState calls this again for each visible ad row once scrolling goes
     * idle.
     */
    private void registerAdInteraction(ViewHolderAdX holder, AdNews item, AdModel adModel) {
        LogFactory.createLog().i("bindAdRegisterViewForInteraction() - isAdCanRegister = " + adCanRegister);
        if (adCanRegister && adModel != null) {
            NewsAdContainer container = (NewsAdContainer) holder.itemView.findViewById(R.id.channel_list_item_adX_container);
            container.bindAdRegisterViewForInteraction(adModel, item);
        }
    }

    /**
     * A tap reaches onItemClick2, which refreshes the channel with "read" for items that pass
     * isItemType113.
     */
    private void bindLastReadHere(BaseRecyclerViewHolder holder, BaseObj item) {
        holder.itemView.setTag(R.id.channel_item_tag, item);
        holder.itemView.setOnClickListener(itemClickListener);
    }

    /**
     * Reuses the single-image loader, since ViewHolderVideoExplore extends ViewHolderTextImage.
     * The duration handling matches bindVideo: null or empty means the label is hidden.
     */
    private void bindVideoExplore(ViewHolderVideoExplore holder, FlowNewsinfo item) {
        loadTextImage(holder, item);
        bindTextFeatureBar(holder, item);
        String duration = "";
        if (item.list_video != null) {
            duration = item.list_video.duration;
        }
        if (duration == null) {
            duration = "";
        }
        holder.durationText.setText(duration);
        holder.durationText.setVisibility(duration.length() > 0 ? View.VISIBLE : View.GONE);
        holder.itemView.setTag(R.id.channel_item_tag, item);
        holder.itemView.setOnClickListener(itemClickListener);
    }

    /**
     * The atlas image view is not tagged separately, so a tap on it reaches onItemClick2 just like
     * the rest of the row.
     */
    private void bindAtlas(ViewHolderAtlas holder, FlowNewsinfo item) {
        loadAtlasImage(holder, item);
        bindTextFeatureBar(holder, item);
        holder.itemView.setTag(R.id.channel_item_tag, item);
        holder.itemView.setOnClickListener(itemClickListener);
    }

    /**
     * The horizontal list's adapter is created once per holder and afterwards gets this item's
     * list and a notify, as in bindMultiImage. The item-click listener is replaced on every bind,
     * so it reads the current item's subscriptionArrayList.
     */
    private void bindSubscriptionList(ViewHolderSubscription holder, final MySubscription item) {
        if (holder.adapter == null) {
            holder.adapter = new ListSubscriptionAdapter(context, item.subscriptionArrayList);
            holder.listView.setAdapter(holder.adapter);
        } else {
            if (holder.adapter.data != item.subscriptionArrayList) {
                holder.adapter.data = item.subscriptionArrayList;
            }
            holder.adapter.notifyDataSetChanged();
        }
        holder.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions at or past the end of the list are ignored rather than read.
                if (position >= item.subscriptionArrayList.size()) {
                    return;
                }
                // 查看更多：进入推荐数据列表
                if (BaseMainApplication.getInstance().getString(R.string.lock_read_more)
                        .equals(item.subscriptionArrayList.get(position).getSource())) {
                    SubRecommendActivity.start(context);
                    return;
                }
                // 详情
                String subsSrc = item.subscriptionArrayList.get(position).getSource();
                // Any entry other than the read-more entry opens the media page for its own
                // source. The read-more entry is recognised by its source equalling the localized
                // lock_read_more string.
                SubscriptionMediaPageActivity.start(context, subsSrc);
            }
        });
    }

    /**
     * Extends ViewHolderText, so the feature bar lookups also run on this layout.
     * bindSubscriptionList never calls bindTextFeatureBar, so only the horizontal list is used.
     */
    private static class ViewHolderSubscription extends ViewHolderText {
        ListSubscriptionAdapter adapter;
        HorizontalListView listView;

        ViewHolderSubscription(View rootView) {
            super(rootView);
            listView = (HorizontalListView) rootView.findViewById(R.id.subscription);
        }
    }

    /**
     * The fields are private, but the enclosing adapter can still read them because this is a
     * nested class.
     */
    public static class ViewHolderMediaMainHeader extends RecyclerView.ViewHolder {
        private RatioImageView bgImage;
        private ImageView logoImage;
        private TextView sourceName;
        private TextView followerCount;
        private TextView followButton;
        private TextView followingButton;
        private TextView descText;

        ViewHolderMediaMainHeader(View rootView) {
            super(rootView);
            bgImage = (RatioImageView) rootView.findViewById(R.id.subscriptionBgIV);
            logoImage = (ImageView) rootView.findViewById(R.id.subscriptionLogoIV);
            sourceName = (TextView) rootView.findViewById(R.id.subscriptionSourceTV);
            followerCount = (TextView) rootView.findViewById(R.id.subscriptionFollowerCountTV);
            followButton = (TextView) rootView.findViewById(R.id.subscriptionFollowTV);
            followingButton = (TextView) rootView.findViewById(R.id.subscriptionFollowingTV);
            descText = (TextView) rootView.findViewById(R.id.subscriptionDescTV);
        }
    }

    /**
     * The background loads at original size. On success, the view ratio is set from the drawable's
     * intrinsic size; for example, 1080x540 gives 2.0. Returning false lets Glide go on with its
     * normal handling. The follow and following buttons share one listener that toggles the
     * subscription, updates the item, and broadcasts SUBSCRIPTION_CHANGED with the whole item.
     */
    private void bindMediaMainHeader(ViewHolderMediaMainHeader holder, Subscription item) {
        if (item == null) {
            return;
        }
        // 详细信息
        // bg
        GlideImageLoader.loadOriginImage(context, holder.bgImage,
                item.getBackgroundImageUrl(), R.drawable.common_img_big, R.drawable.common_img_big, true,
                new RequestListener<Drawable>() {
                    @Override
                    public boolean onResourceReady(Drawable drawable, Object model, Target<Drawable> target,
                                                   DataSource dataSource, boolean isFirstResource) {
                        // A drawable with zero or unknown intrinsic size is not applied here, so
                        // the ratio stays as it was.
                        if (drawable != null &&
                                drawable.getIntrinsicHeight() > 0 && drawable.getIntrinsicWidth() > 0) {
                            holder.bgImage.setRatio((float) drawable.getIntrinsicWidth() / drawable.getIntrinsicHeight());
                            holder.bgImage.setImageDrawable(drawable);
                        }
                        return false;
                    }

                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target target, boolean isFirstResource) {
                        return false;
                    }
                }, false);
        // logo
        int placeholderId = GlideImageLoader.getNormalPlaceholder(0);
        GlideImageLoader.getInstance().loadImage(context, holder.logoImage, item.getLogoUrl(), placeholderId, null);

        // The count goes in as an Integer format argument of the subscription_follower_count
        // string.
        holder.followerCount.setText(context.getString(R.string.subscription_follower_count,
                Integer.valueOf(item.getFollowersCount())));
        holder.sourceName.setText(item.getSource());
        holder.descText.setText(item.getDescription());

        // 顶部操作
        if (item.isSubscribed()) {
            // 已关注
            holder.followButton.setVisibility(View.GONE);
            holder.followingButton.setVisibility(View.VISIBLE);
        } else {
            // 未关注
            holder.followButton.setVisibility(View.VISIBLE);
            holder.followingButton.setVisibility(View.GONE);
        }
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both buttons stay disabled until the request reports back, so a second tap
                // cannot send a second request. onSuccess and onError both enable them again.
                holder.followButton.setEnabled(false);
                holder.followingButton.setEnabled(false);
                // 关注操作
                final boolean isFollow = item.isSubscribed();
                // Handle type 2 is sent when the item is currently followed and 1 otherwise,
                // matching the unsubscribe and subscribe events logged just below.
                int handleType = isFollow ? 2 : 1;
                // 统计
                AnalysisProxy.onEvent(context,
                        isFollow ? "subscription_media_page_unsubscribe"
                                : "subscription_media_page_subscribe");
                // 网络请求
                SubscriptionRepository.getInstance(SubscriptionRemoteSource.getInstance(),
                        SubscriptionLocalSource.getInstance()).handleSubscription(item.getSource(), handleType,
                        new SubscriptionSource.HandleSubscriptionCallback() {
                            @Override
                            public void onSuccess() {
                                item.setSubscribed(!isFollow);
                                // The count moves by one in the new direction and is clamped at
                                // zero. For example, unfollowing with a count of 0 gives -1,
                                // stored as 0.
                                int followerCount = item.getFollowersCount() + (isFollow ? -1 : 1);
                                if (followerCount < 0) {
                                    followerCount = 0;
                                }
                                item.setFollowersCount(followerCount);
                                Bundle bundle = new Bundle();
                                bundle.putString("SUBSCRIPTION_SOURCE", item.getSource());
                                bundle.putParcelable("SUBSCRIPTION_STATUS_DETAIL", item);
                                // The full Subscription goes into the bundle as a Parcelable, so
                                // observers get the new state and count together with the source
                                // name.
                                EventEye.notifyObservers("SUBSCRIPTION_CHANGED", null, bundle);
                                holder.followButton.setEnabled(true);
                                holder.followingButton.setEnabled(true);
                            }

                            @Override
                            public void onError() {
                                holder.followButton.setEnabled(true);
                                holder.followingButton.setEnabled(true);
                            }
                        });
            }
        };
        holder.followButton.setOnClickListener(onClickListener);
        holder.followingButton.setOnClickListener(onClickListener);
    }

    /**
     * The operate button's id, subs_operate, sends taps to onItemSubsSearch, while the rest of the
     * row reaches onItemClick2. Its text, color and background all switch on isSubscribed, using
     * the colors from initSkinColors.
     */
    private void bindSearchSource(SearchSourceAdapter.ViewHolderSearchSource holder, Subscription item) {
        if (item == null) {
            return;
        }
        holder.titleView.setText(item.getSource());
        holder.descView.setText(item.getDescription());
        holder.operateButton.setText(context.getText(item.isSubscribed() ? R.string.subscription_following
                : R.string.subscription_follow));
        // After a successful toggle, the colors change only on the next bind, because
        // onItemSubsSearch updates the item but not the button.
        holder.operateButton.setTextColor(item.isSubscribed() ? followingTextColor : followTextColor);
        holder.operateButton.setBackgroundResource(item.isSubscribed() ? followingBgRes : followBgRes);
        holder.operateButton.setTag(R.id.channel_item_tag, item);
        holder.operateButton.setOnClickListener(itemClickListener);
        holder.itemView.setTag(R.id.channel_item_tag, item);
        holder.itemView.setOnClickListener(itemClickListener);
        int placeholderId = GlideImageLoader.getNormalPlaceholder(0);
        GlideImageLoader.getInstance().loadImage(context, holder.icon, item.getLogoUrl(), placeholderId,
                0, false, false, true, null);
    }

    /**
     * The keyword list is filled from SearchCache only when the card has none, with hotWordId and
     * cpack copied at the same moment, so the card keeps the same page afterwards. The two listed
     * scenarios use the video keyword page and all others use the general page at item.index. Up
     * to SearchCache.defaultCount words are shown, followed by one "more" slot.
     */
    private void bindHotWord(ViewHolderHotWord holder, HotWordCard item) {
        if (item.arrayList == null) {
            // The same two scenarios later set the search mode argument to 1 instead of 0, so the
            // video page and the video search go together.
            if ("0x01100b".equals(item.scenario) || "0x011032".equals(item.scenario)) {
                item.arrayList = SearchCache.getInstance().getVideoKeywordsPage(item.index);
            } else {
                item.arrayList = SearchCache.getInstance().getAllKeywordsPage(item.index);
            }

            item.hotWordId = SearchCache.getInstance().getHotWordId();
            item.cpack = SearchCache.getInstance().getCpack();
        }

        // A null or empty list collapses the row in the else branch below. A non-empty list shows
        // it and clears any earlier collapse.
        if (item.arrayList != null && item.arrayList.size() != 0) {
            holder.itemView.setVisibility(View.VISIBLE);
            // A collapsed row gets new MATCH_PARENT by WRAP_CONTENT layout params, and then a new
            // layout pass.
            if (holder.itemView.getLayoutParams().height == 0) {
                holder.itemView.setLayoutParams(new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                holder.itemView.requestLayout();
            }
            holder.deleteIcon.setTag(R.id.channel_item_tag, item);
            holder.deleteIcon.setOnClickListener(itemClickListener);

            // The limit is the smaller of the cache default and the list size. For example, with a
            // default of 5 and 8 words, views 0 to 4 show words and view 5 shows the more label.
            // If the limit reaches 6, no view is left for the more label.
            final int maxShown = Math.min(SearchCache.defaultCount, item.arrayList.size());

            View.OnClickListener onHotWordClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tag is the index stored in the loop below. Indexes below the limit are
                    // words; the one index equal to it is the more slot.
                    int index = (Integer) v.getTag();
                    if (index < maxShown) {
                        // 开启搜索页，将点击的热词带进去
                        Bundle b = new Bundle();
                        b.putString("val", item.arrayList.get(index));
                        // context must be an Activity. The clicked word goes in the bundle under
                        // "val", and the mode argument is 1 for the two listed scenarios and 0
                        // otherwise.
                        SearchActivity.startWithDataAndScenario((Activity) context,
                                "0x01100b".equals(item.scenario)
                                 || "0x011032".equals(item.scenario) ? 1 : 0, b, 1);
                    } else {
                        // 开启热词列表页
                        HotWordActivity.start(context,
                                "0x01100b".equals(item.scenario)
                                 || "0x011032".equals(item.scenario) ? 1 : 0);
                    }
                    // 点击上报
                    XZReportAgent.reportListClick(item.scenario, item.hotWordId, item.cpack,
                            "2", null, null, null);
                }
            };

            // Null slots are skipped, which covers layouts that lack some hot_word ids. Views
            // beyond the more slot lose their tag and listener so that they cannot fire.
            for (int i = 0; i < holder.wordViews.length; i++) {
                if (holder.wordViews[i] == null) {
                    continue;
                }

                if (i < maxShown) {
                    holder.wordViews[i].setVisibility(View.VISIBLE);
                    holder.wordViews[i].setTag(i);
                    holder.wordViews[i].setTextColor(ContextCompat.getColor(context,
                            R.color.skin_search_source_title_text_color));
                    holder.wordViews[i].setText(item.arrayList.get(i));
                    holder.wordViews[i].setOnClickListener(onHotWordClickListener);
                } else if (i == maxShown) {
                    // 最后一个显示`更多热搜`
                    holder.wordViews[i].setVisibility(View.VISIBLE);
                    holder.wordViews[i].setTag(i);
                    holder.wordViews[i].setTextColor(ContextCompat.getColor(context,
                            R.color.skin_hot_word_more_color));
                    holder.wordViews[i].setText(context.getString(R.string.search_hot_more));
                    holder.wordViews[i].setOnClickListener(onHotWordClickListener);
                } else {
                    holder.wordViews[i].setVisibility(View.GONE);
                    holder.wordViews[i].setTag(null);
                    holder.wordViews[i].setOnClickListener(null);
                }
            }
        } else {
            // The empty case collapses the row and removes every word listener, so a stale card's
            // listener cannot start a search.
            holder.itemView.setVisibility(View.GONE);
            holder.itemView.getLayoutParams().height = 0;
            holder.itemView.requestLayout();
            for (int i = 0; i < holder.wordViews.length; i++) {
                if (holder.wordViews[i] == null) {
                    continue;
                }
                holder.wordViews[i].setOnClickListener(null);
            }
        }
    }

    /**
     * circleModel is resolved once from the repository's list by item.index, preferring the cached
     * copy by circle id over a refreshed one. If it is still null, the row is hidden with height
     * 1, not 0, and that exact value is what the restore check below looks for. All circle taps
     * reach this adapter's onClick with a CircleListItemModel under circle_item_tag.
     */
    private void bindCircleCard(CircleListAdapter.CircleBaseViewHolder holder, CircleCard item) {
        if (item.circleModel == null) {
            List<CirCircleModel> list = CircleDataRepository.getInstance().getCircles();
            // The bounds check keeps get(item.index) in range. An index at or past the end leaves
            // circleModel null, and the row is hidden.
            if (list != null && list.size() != 0 && list.size() > item.index) {
                item.circleModel = list.get(item.index);
                // The cached copy replaces the list entry. Only a cache miss triggers
                // refreshCircle, whose result becomes the model and may itself be null.
                CirCircleModel cache = CircleUtil.getCachedCircle(item.circleModel.getCircleId());
                if (cache == null) {
                    // 缓存中没有则刷新
                    item.circleModel = CircleUtil.refreshCircle(item.circleModel);
                } else {
                    item.circleModel = cache;
                }
            }
        }

        if (item.circleModel == null) {
            holder.itemView.setVisibility(View.GONE);
            // Height 1 marks a row hidden by this method and is distinct from the height 0 used by
            // the ad and hot word rows.
            holder.itemView.getLayoutParams().height = 1;
            holder.itemView.requestLayout();
            return;
        }

        // A fresh list-item model is built on each bind and attached to every clickable view, so
        // onClick always gets the current circle.
        CircleListItemModel listItemModel = toCircleItemModel(item.circleModel);
        CirCircleModel model = item.circleModel;
        holder.itemView.setVisibility(View.VISIBLE);
        // Only the height-1 marker set above triggers a restore, and that replaces the layout
        // params with MATCH_PARENT by WRAP_CONTENT.
        if (1 == holder.itemView.getLayoutParams().height) {
            holder.itemView.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            holder.itemView.requestLayout();
        }
        // 点击事件
        holder.itemView.setTag(R.id.circle_item_tag, listItemModel);
        // The row's own id matches none of the circle branches in onClick, so a row tap becomes
        // circleListener.onItemClick.
        holder.itemView.setOnClickListener(this);

        // 头部信息
        bindCircleHeader(holder, model, listItemModel);
        // 中部内容
        bindCircleContent(holder, model, listItemModel);
        // 尾部点赞评论
        bindCircleFeatureBar(holder.featureBar, model.getShareCount(), model.getCommentCount(),
                model.getLikeCount(), model.isLike(), listItemModel);
    }

    /**
     * itemType becomes 1 when the circle has no posts (ListUtils.isEmpty) and 2 otherwise. A null
     * input returns null.
     */
    private CircleListItemModel toCircleItemModel(CirCircleModel item) {
        if (item == null) {
            return null;
        }
        CircleListItemModel listItemModel = CircleListItemModel.create(item.getCircleId(), item);

        if (ListUtils.isEmpty(item.getPosts())) {
            listItemModel.itemType = 1;
        } else {
            listItemModel.itemType = 2;
        }

        return listItemModel;
    }

    /**
     * Share and praise text are clickable through onClick, and praise shows the liked state via
     * setSelected. The comment count is display only. A null sub-view is skipped, so layouts may
     * leave any of them out.
     */
    private void bindCircleFeatureBar(CircleListAdapter.FeatureBarHolder holder, int share,
                                      int comment, int praise, boolean isLike,
                                      CircleListItemModel item) {
        if (holder.shareText != null) {
            holder.shareText.setText(String.valueOf(share));
            holder.shareText.setTag(R.id.circle_item_tag, item);
            holder.shareText.setOnClickListener(this);
        }
        // The comment count is not tagged, so even if the layout made it clickable, onClick would
        // get a null model.
        if (holder.commentText != null) {
            holder.commentText.setText(String.valueOf(comment));
        }
        if (holder.praiseText != null) {
            holder.praiseText.setText(String.valueOf(praise));
            holder.praiseText.setSelected(isLike);
            holder.praiseText.setTag(R.id.circle_item_tag, item);
            holder.praiseText.setOnClickListener(this);
        }
    }

    /**
     * The title and description are set when the views exist, and an empty description hides its
     * view. The cover type is -1 when there is no cover: type 1 uses the image URL with no filter,
     * type 2 uses the video's image with a semi-transparent black overlay, and any other type
     * loads a null URL, which shows just the placeholder.
     */
    private void bindCircleContent(CircleListAdapter.CircleBaseViewHolder holder,
                                   CirCircleModel item, CircleListItemModel listItemModel) {
        if (holder.titleView != null) {
            holder.titleView.setText(item.getTitle());
        }
        if (holder.descView != null) {
            boolean descIsEmpty = TextUtils.isEmpty(item.getDescription());
            holder.descView.setText(descIsEmpty ? null : item.getDescription());
            holder.descView.setVisibility(descIsEmpty ? View.GONE : View.VISIBLE);
        }
        if (holder.imageView != null) {
            // The null-cover check comes first, so getCover() is not dereferenced when there is no
            // cover.
            int coverType = item.getCover() == null ? -1 : item.getCoverType();
            String url = null;
            switch (coverType) {
                case 1:
                    holder.imageView.setColorFilter(null);
                    url = item.getCover().image == null ? null : item.getCover().image.getUrl();
                    break;
                case 2:
                    // The filter is reset in the image branch, so a recycled view that last showed
                    // a video does not keep the overlay.
                    holder.imageView.setColorFilter(0x4C000000, PorterDuff.Mode.SRC_OVER);
                    url = item.getCover().video != null && item.getCover().video.getImage() != null
                            ? item.getCover().video.getImage().getUrl() : null;
                    break;
            }
            // Video covers use the color-background placeholder and others use the big image
            // placeholder, both keyed on 0, so all circle cards share them.
            int placeholderId = coverType == 2 ? GlideImageLoader.getPlaceholderColorBg(0) : GlideImageLoader.getBigPlaceholder(0);
            GlideImageLoader.getInstance().loadImage(context, holder.imageView,
                    url, placeholderId, 0, true,
                    true, true, null);
        }
        if (holder.playIcon != null) {
            // Only cover type 2 shows the play icon. Otherwise its tag and listener are cleared,
            // so a recycled icon cannot send a stale video tap.
            boolean isVideo = item.getCoverType() == 2;
            holder.playIcon.setVisibility(isVideo ? View.VISIBLE : View.GONE);
            holder.playIcon.setTag(R.id.circle_item_tag, isVideo ? listItemModel : null);
            holder.playIcon.setOnClickListener(isVideo ? this : null);
        }
    }

    /**
     * The user row is bound first, and then up to two tag views from the first two tag entries.
     * Each tag view is hidden when its entry is absent or empty.
     */
    private void bindCircleHeader(CircleListAdapter.CircleBaseViewHolder holder, CirCircleModel item, CircleListItemModel listItemModel) {
        bindCircleUser(holder.userInfo, item.getUserName(), item.getIcon(), item.getUpdateTime(), listItemModel);
        // A tag view is shown only when the list is long enough and that entry is non-empty. For
        // example, tags ["a", ""] show tagView1 and hide tagView2.
        if (holder.tagView1 != null) {
            boolean hasTag = item.getTags() != null && item.getTags().size() > 0
                    && !TextUtils.isEmpty(item.getTags().get(0));
            holder.tagView1.setText(hasTag ? item.getTags().get(0) : null);
            holder.tagView1.setVisibility(hasTag ? View.VISIBLE : View.GONE);
        }
        if (holder.tagView2 != null) {
            boolean hasTag = item.getTags() != null && item.getTags().size() > 1
                    && !TextUtils.isEmpty(item.getTags().get(1));
            holder.tagView2.setText(hasTag ? item.getTags().get(1) : null);
            holder.tagView2.setVisibility(hasTag ? View.VISIBLE : View.GONE);
        }
        // Role 1 hides the join view and clears its tag and listener. Any other role shows it,
        // with its selected state taken from isAttention.
        if (holder.joinView != null) {
            if (item.getRoleId() == 1) {
                holder.joinView.setVisibility(View.GONE);
                holder.joinView.setTag(R.id.circle_item_tag, null);
                holder.joinView.setOnClickListener(null);
            } else {
                holder.joinView.setSelected(item.isAttention());
                holder.joinView.setTag(R.id.circle_item_tag, listItemModel);
                holder.joinView.setOnClickListener(this);
                holder.joinView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * The avatar reloads only when the stored URL differs, so rebinding the same circle does not
     * restart the image load. The update time is hidden when it is 0, but its text is still set.
     */
    private void bindCircleUser(CircleListAdapter.UserInfoHolder holder, String name, String avatarUrl, int updateTime, CircleListItemModel item) {
        if (holder.nameView != null) {
            holder.nameView.setText(name);
            holder.nameView.setTag(R.id.circle_item_tag, item);
            holder.nameView.setOnClickListener(this);
        }
        if (holder.avatarView != null) {
            // The comparison is by reference, so a different String with the same content counts
            // as a change and reloads the avatar.
            if (holder.avatarView.getTag(R.id.circle_item_icon) != avatarUrl) {
                holder.avatarView.setTag(R.id.circle_item_icon, avatarUrl);
                CircleUtil.loadImageOrDefault(context, holder.avatarView, avatarUrl, name);
            }
            holder.avatarView.setTag(R.id.circle_item_tag, item);
            holder.avatarView.setOnClickListener(this);
        }

        if (holder.timeView != null) {
            // formatTimeMillis receives the int update time as is.
            holder.timeView.setVisibility(updateTime == 0 ? View.GONE : View.VISIBLE);
            holder.timeView.setText(CircleUtil.formatTimeMillis(context, updateTime));
        }
    }

    /**
     * Dispatches by view id, with the model taken from circle_item_tag. Any id not listed,
     * including the row itself, goes to onItemClick. Only the name and avatar branch works without
     * circleListener.
     */
    @Override
    public void onClick(View v) {
        // The cast assumes every view using this listener was tagged with a CircleListItemModel,
        // or with null, as on the play icon for non-video covers.
        CircleListItemModel item = (CircleListItemModel) v.getTag(R.id.circle_item_tag);
        int viewId = v.getId();
        if (viewId == R.id.circle_list_share_tv) {
            circleListener.onShareClick(v, item);
        } else if (viewId == R.id.circle_list_praise_tv) {
            circleListener.onLikeClick(v, item);
        } else if (viewId == R.id.post_delete) {
            circleListener.onFeedbackClick(v, item);
        } else if (viewId == R.id.circle_list_join_tv) {
            circleListener.onJoinClick(v, item);
        } else if (viewId == R.id.circle_list_play_icon_iv) {
            circleListener.onVideoClick(v, item);
        } else if (viewId == R.id.post_list_more_iv) {
            circleListener.onMoreClick(v, item);
        } else if (viewId == R.id.circle_list_user_name_tv || viewId == R.id.circle_list_user_icon_iv) {
            AccountCoreController.openUserAccount(item, context);
        } else {
            circleListener.onItemClick(v, item);
        }
    }

    /**
     * 重新读取皮肤颜色并刷新列表
     */
    public void refresh() {
        // Colors are reloaded before the rebind so that follow buttons and titles use the new
        // theme. notifyItemRangeChanged then rebinds every row, which also reloads the
        // theme-dependent drawables.
        initSkinColors();
        notifyItemRangeChanged(0, items.size());
    }

    /**
     * The row is tagged with the ExchangeInfo. A tap reaches onItemClick2, which opens the wallet
     * or the login screen depending on login state.
     */
    private void bindExchangeInfo(RecyclerView.ViewHolder holder, ExchangeInfo exchangeInfo) {
        ((TextView) ((BaseRecyclerViewHolder) holder).itemView).setText(exchangeInfo.message);
        holder.itemView.setTag(R.id.channel_item_tag, exchangeInfo);
        holder.itemView.setOnClickListener(itemClickListener);
    }

    //-----------------------------------------------------Feature Bar----------------------------------------------------------------
    private void bindTextFeatureBar(ViewHolderText holder, FlowNewsinfo item) {
        // The type is recomputed from the item rather than taken from the holder. The three
        // large-media types and their for-you variants get the compact bar with source logo and
        // subscribe badge; all others get the normal bar, which is controlled by label_switch
        // bits.
        final int viewType = resolveViewType(item);
        switch (viewType) {
            case DISPLAY_TYPE_GIF:
            case DISPLAY_TYPE_LARGE_IMAGE_SINGLE:
            case DISPLAY_TYPE_VIDEO:
            case DISPLAY_TYPE_GIF_FORYOU:
            case DISPLAY_TYPE_LARGE_IMAGE_SINGLE_FORYOU:
            case DISPLAY_TYPE_VIDEO_FORYOU:
                bindFeatureBarCompact(holder, item);
                break;
            default:
                bindFeatureBarNormal(holder, item);
                break;
        }
    }

    /**
     * ConfigLabelSwitch first updates label_switch, which is then read as bits: 0x01 title, 0x02
     * source, 0x04 comment, 0x08 praise, 0x10 share, 0x20 delete. For example, 0x0B with a
     * non-empty title and comment_count 3 shows the title, source and praise and hides comment,
     * share and delete. Offline items keep the title and source but lose the other four controls.
     * Extra bottom padding appears only when the whole bar is hidden.
     */
    private void bindFeatureBarNormal(ViewHolderText holder, FlowNewsinfo item) {
        // 同步label设置
        ConfigLabelSwitch.applyLabelSwitch(BaseMainApplication.getInstance(), item, isForYouMode);
        boolean isNormalNews = true;
        // The title also needs non-empty text, so a set bit with an empty title still hides the
        // view.
        final boolean showTitle = (item.label_switch & 0x01) == 0x01 && !TextUtils.isEmpty(item.title);
        final boolean showSource = (item.label_switch & 0x02) == 0x02;
        // The comment bit alone is not enough; the count must be above zero too. So 0x04 with
        // comment_count 0 hides the comment view.
        final boolean showComment = (item.label_switch & 0x04) == 0x04 && item.comment_count > 0;
        final boolean showPraise = (item.label_switch & 0x08) == 0x08;
        final boolean showShare = (item.label_switch & 0x10) == 0x10;
        final boolean showDelete = (item.label_switch & 0x20) == 0x20;
        //handle offline entrance
        boolean isOffline = item.isOffline;
        // An offline item keeps only the title, tag and source, and the nn-prefixed values below
        // drop the other four.
        if (isOffline) {
            isNormalNews = false;
        }
        boolean nnShowComment = isNormalNews ? showComment : false;
        boolean nnShowPraise = isNormalNews ? showPraise : false;
        boolean nnShowShare = isNormalNews ? showShare : false;
        boolean nnShowDelete = isNormalNews ? showDelete : false;
        // title
        holder.titleText.setVisibility(showTitle ? View.VISIBLE : View.GONE);
        if (showTitle) {
            bindTitle(holder.titleText, item);
        }
        // tag
        boolean tagGone = bindTagView(holder.tagText, item) == View.GONE;
        // feature bar
        boolean featureBarGone = (tagGone && !showSource && !nnShowComment
                && !nnShowPraise && !nnShowShare && !nnShowDelete);
        // The bar's gone state is decided before this override. For this one scenario, the bar can
        // stay visible with only its four controls hidden.
        String scenario = item.scenario;
        if ("0x01012f".equalsIgnoreCase(scenario)) {
            nnShowComment = false;
            nnShowPraise = false;
            nnShowShare = false;
            nnShowDelete = false;
        }
        // When featureBarGone is true, the tag, source and every control are all hidden, so the
        // bar is removed as a unit.
        holder.featureBar.setVisibility(featureBarGone ? View.GONE : View.VISIBLE);
        // item padding bottom
        int viewType = resolveViewType(item);
        // Bottom padding is 0 when the bar is visible, and also for the listed types, including
        // the raw 16. Otherwise it is channel_list_item_margin_top_bottom, read from the
        // application's resources.
        int paddingBottom = (viewType == DISPLAY_TYPE_GIF_FORYOU ||
                viewType == DISPLAY_TYPE_LARGE_IMAGE_SINGLE_FORYOU ||
                viewType == DISPLAY_TYPE_VIDEO_FORYOU ||
                viewType == DISPLAY_TYPE_SINGLE_IMAGE_LEFT ||
                viewType == DISPLAY_TYPE_SINGLE_IMAGE_RIGHT ||
                viewType == 16) || !featureBarGone ? 0
                : (int) BaseMainApplication.getInstance().getResources().getDimension(R.dimen.channel_list_item_margin_top_bottom);
        holder.itemView.setPadding(holder.itemView.getPaddingLeft(), holder.itemView.getPaddingTop(),
                holder.itemView.getPaddingRight(), paddingBottom);
        // Returning early leaves the hidden bar's children and listeners as they were last bound.
        // They are not visible, and the next bind that shows the bar sets them all again.
        if (featureBarGone) {
            return;
        }

        holder.sourceName.setVisibility(showSource ? View.VISIBLE : View.GONE);
        if (showSource) {
            holder.sourceName.setText(item.source);
        }

        holder.commentText.setVisibility(nnShowComment ? View.VISIBLE : View.GONE);
        if (nnShowComment) {
            // The <= 0 check gives an empty string, but the comment view only shows here when the
            // count is above 0. StringUtils.getNum formats the number.
            String text = item.comment_count <= 0 ? "" : StringUtils.getNum(item.comment_count);
            holder.commentText.setText(text);
        }

        holder.praiseText.setVisibility(nnShowPraise ? View.VISIBLE : View.GONE);
        if (nnShowPraise) {
            bindLikeCount(item, holder.praiseText);
        }

        holder.shareText.setVisibility(nnShowShare ? View.VISIBLE : View.GONE);
        holder.deleteIcon.setVisibility(nnShowDelete ? View.VISIBLE : View.GONE);
        if (nnShowDelete) {
            // The delete icon is shown by its bit above and then hidden again for the lock
            // scenario that bindVisibility checks.
            bindVisibility(item, holder.deleteIcon);
        }
        // Tags and listeners are attached whether or not each control is visible. The ids
        // news_comment, news_praise, news_share and news_delete route through
        // ChannelItemClickListener, and news_comment has no branch there, so it reaches
        // onItemClick2.
        holder.commentText.setTag(R.id.channel_item_tag, item);
        holder.commentText.setOnClickListener(itemClickListener);
        holder.praiseText.setTag(R.id.channel_item_tag, item);
        holder.praiseText.setOnClickListener(itemClickListener);
        holder.shareText.setTag(R.id.channel_item_tag, item);
        holder.shareText.setOnClickListener(itemClickListener);
        holder.deleteIcon.setTag(R.id.channel_item_tag, item);
        holder.deleteIcon.setOnClickListener(itemClickListener);
    }

    /**
     * Only the title bit of label_switch matters here. Comment, praise and share always show for
     * items that are not offline, and delete never shows. The source name is always visible and
     * tappable through news_source, which leads to onItemUGCSource. The source logo and subscribe
     * badge show only when the item has subscriptionStatus and is not in the lock scenario.
     */
    private void bindFeatureBarCompact(ViewHolderText holder, FlowNewsinfo item) {
        // 同步label设置
        ConfigLabelSwitch.applyLabelSwitch(BaseMainApplication.getInstance(), item, isForYouMode);
        boolean isNormalNews = true;
        // The title rule is the same as in the normal bar, so large-media items can still hide
        // their title through label_switch.
        final boolean showTitle = (item.label_switch & 0x01) == 0x01 && !TextUtils.isEmpty(item.title);
        final boolean showComment = true;
        final boolean showPraise = true;
        final boolean showShare = true;
        final boolean showDelete = false;
        //handle offline entrance
        boolean isOffline = item.isOffline;
        if (isOffline) {
            isNormalNews = false;
        }
        // Offline items lose comment, praise and share here as well. showDelete is fixed at false,
        // so delete is hidden in every case.
        boolean nnShowComment = isNormalNews ? showComment : false;
        boolean nnShowPraise = isNormalNews ? showPraise : false;
        boolean nnShowShare = isNormalNews ? showShare : false;
        boolean nnShowDelete = isNormalNews ? showDelete : false;
        // title
        holder.titleText.setVisibility(showTitle ? View.VISIBLE : View.GONE);
        if (showTitle) {
            bindTitle(holder.titleText, item);
        }
        // tag
        bindTagView(holder.tagText, item);
        // feature bar
        holder.featureBar.setVisibility(View.VISIBLE);
        // Unlike the normal bar, the source shows even when item.source is null or empty, and the
        // tag view's result does not affect the bar's visibility.
        holder.sourceName.setVisibility(View.VISIBLE);
        holder.sourceName.setText(item.source);
        if (item.subscriptionStatus != null && !"0x010180".equals(item.scenario)) {// lock 场景下不显示关注徽章
            // logo
            if (holder.sourceLogo != null) {
                holder.sourceLogo.setVisibility(View.VISIBLE);
                int placeholderId = GlideImageLoader.getNormalPlaceholder(0);
                GlideImageLoader.getInstance().loadImage(context, holder.sourceLogo,
                        item.subscriptionStatus.getLogoUrl(), placeholderId, 0, false,
                        false, true, null);
            }
            // 关注角标
            if (holder.subscriptBadge != null) {
                holder.subscriptBadge.setVisibility(View.VISIBLE);
                // 是否关注
                SubscriptionRepository subscriptionRepository = SubscriptionRepository.getInstance(SubscriptionRemoteSource.getInstance(),
                        SubscriptionLocalSource.getInstance());
                // The badge state is read again from the repository by t_source on every bind and
                // written back into subscriptionStatus. onItemSubs then reads the current state
                // when choosing follow or unfollow.
                boolean subs = subscriptionRepository.isSubscribed(item.t_source);
                item.subscriptionStatus.setSubscribed(subs);
                int resId =
                        // 已关注
                        item.subscriptionStatus.isSubscribed() ?
                                SkinHelper.isNightMode() ? R.drawable.skin_subscription_icon_yes_night
                                        : R.drawable.skin_subscription_icon_yes
                                // 未关注
                                : SkinHelper.isNightMode() ? R.drawable.skin_subscription_icon_no_night
                                : R.drawable.skin_subscription_icon_no;
                holder.subscriptBadge.setImageResource(resId);

                holder.subscriptBadge.setTag(R.id.channel_item_tag, item);
                holder.subscriptBadge.setOnClickListener(itemClickListener);
            }
        } else {
            if (holder.sourceLogo != null) {
                holder.sourceLogo.setVisibility(View.GONE);
            }
            if (holder.subscriptBadge != null) {
                holder.subscriptBadge.setVisibility(View.GONE);
            }
        }

        // sourceName is already dereferenced above, so this null check does not protect those
        // earlier calls. Its tag is what lets onItemUGCSource find the item.
        if (holder.sourceName != null) {
            holder.sourceName.setTag(R.id.channel_item_tag, item);
            holder.sourceName.setOnClickListener(itemClickListener);
        }

        holder.commentText.setVisibility(nnShowComment ? View.VISIBLE : View.GONE);
        if (nnShowComment) {
            String text = item.comment_count <= 0 ? "" : StringUtils.getNum(item.comment_count);
            holder.commentText.setText(text);
        }

        holder.praiseText.setVisibility(nnShowPraise ? View.VISIBLE : View.GONE);
        if (nnShowPraise) {
            bindLikeCount(item, holder.praiseText);
        }

        holder.shareText.setVisibility(nnShowShare ? View.VISIBLE : View.GONE);
        holder.deleteIcon.setVisibility(nnShowDelete ? View.VISIBLE : View.GONE);
        holder.commentText.setTag(R.id.channel_item_tag, item);
        holder.commentText.setOnClickListener(itemClickListener);
        holder.praiseText.setTag(R.id.channel_item_tag, item);
        holder.praiseText.setOnClickListener(itemClickListener);
        holder.shareText.setTag(R.id.channel_item_tag, item);
        holder.shareText.setOnClickListener(itemClickListener);
        holder.deleteIcon.setTag(R.id.channel_item_tag, item);
        holder.deleteIcon.setOnClickListener(itemClickListener);
    }

    /**
     * Returns the resulting visibility, which bindFeatureBarNormal uses to decide whether the tag
     * counts. An offline item comes first: it shows the "Offline" text and background, with alpha
     * 80 at night and 255 by day, and label is reset to 0. Otherwise a remote flag item for the
     * label takes precedence over the built-in table, and labels 0 and unknown values show
     * nothing.
     */
    private int bindTagView(TextView textView, FlowNewsinfo item) {
        int label = item.flag;
        int textColor = Color.WHITE;
        String tagText = "";
        Drawable tagDrawable = null;
        // Resetting label to 0 keeps the transparent-fill cast below from running on the offline
        // background.
        if (item.isOffline) {
            tagText = "Offline";
            tagDrawable = ContextCompat.getDrawable(context, R.drawable.news_tag_bg_offline);
            tagDrawable.setAlpha(SkinHelper.isNightMode() ? 80 : 255);
            label = 0;
        } else {
            // With no config, or no entry for this label, flagItem is null and the built-in table
            // below is used.
            ConfigFlag configFlag = ConfigMgr.getInstance(BaseMainApplication.getInstance()).getFlag();
            ConfigFlag.FlagItem flagItem;
            if (configFlag != null && configFlag.flagItems != null) {
                flagItem = configFlag.flagItems.get(label);
            } else {
                flagItem = null;
            }

            // A configured "text" flag shows its text and color on the template drawable. Any
            // other type is icon only, with empty text and news_tag_bg_hot as its default.
            if (flagItem != null) {
                if ("text".equals(flagItem.type)) {
                    tagText = flagItem.text;
                    textColor = flagItem.textColor;
                    tagDrawable = ConfigFlag.getFlagDrawable(context, label, R.drawable.news_tag_template);
                } else {
                    tagText = "";
                    tagDrawable = ConfigFlag.loadFlagDrawable(context, label, R.drawable.news_tag_bg_hot);
                }
            } else {
                // Labels 1, 3, 6 and 12 are outlined text tags, label 5 is a filled text tag, and
                // labels 2, 4 and 7 to 11 are icon-only drawables. Label 0 and any other value
                // keep the empty text and null drawable, which hides the view.
                switch (label) {
                    case 0:
                    default:
                        break;
                    case 1:
                        tagText = BaseMainApplication.getInstance().getString(R.string.news_flag_top);
                        textColor = Color.parseColor("#FF2500");
                        tagDrawable = createTagDrawable(label, "#00000000", "#FF2500");
                        break;
                    case 2:
                        tagText = "";
                        tagDrawable = createTagDrawableRes(label, R.drawable.news_tag_bg_hot);
                        break;
                    case 3:
                        tagText = BaseMainApplication.getInstance().getString(R.string.news_flag_ad);
                        textColor = Color.parseColor("#1668D5");
                        tagDrawable = createTagDrawable(label, "#00000000", "#1668D5");
                        break;
                    case 4:
                        tagText = "";
                        tagDrawable = createTagDrawableRes(label, R.drawable.news_tag_bg_video);
                        break;
                    case 5:
                        tagText = BaseMainApplication.getInstance().getString(R.string.news_flag_offbeat);
                        textColor = Color.parseColor("#FFFFFF");
                        tagDrawable = createTagDrawable(label, "#1668D5", "#00000000");
                        break;
                    case 6:
                        tagText = BaseMainApplication.getInstance().getString(R.string.news_flag_attitude);
                        textColor = Color.parseColor("#FF2500");
                        tagDrawable = createTagDrawable(label, "#00000000", "#FF2500");
                        break;
                    case 7:
                        tagText = "";
                        tagDrawable = createTagDrawableRes(label, R.drawable.news_tag_bg_humor);
                        break;
                    case 8:
                        tagText = "";
                        tagDrawable = createTagDrawableRes(label, R.drawable.news_tag_bg_angry);
                        break;
                    case 9:
                        tagText = "";
                        tagDrawable = createTagDrawableRes(label, R.drawable.news_tag_bg_like);
                        break;
                    case 10:
                        tagText = "";
                        tagDrawable = createTagDrawableRes(label, R.drawable.news_tag_bg_sad);
                        break;
                    case 11:
                        tagText = "";
                        tagDrawable = createTagDrawableRes(label, R.drawable.news_tag_bg_collect);
                        break;
                    case 12:
                        tagText = BaseMainApplication.getInstance().getString(R.string.news_flag_topic);
                        textColor = Color.parseColor("#FF2500");
                        tagDrawable = createTagDrawable(label, "#00000000", "#FF2500");
                        break;
                }
            }
        }

        // Configured flag text may be null, so it is normalized before length() and isEmpty are
        // used.
        if (tagText == null) {
            tagText = "";
        }

        // A text tag uses the drawable as background and clears any compound drawable. An
        // icon-only tag has its padding and background cleared and the drawable set as the left
        // compound drawable.
        if (!TextUtils.isEmpty(tagText)) {
            textView.setBackgroundDrawable(tagDrawable);
            // Labels 1, 3, 6 and 12 get a transparent fill forced onto the background just set.
            // The cast requires that background to be a GradientDrawable. Label 5 is not in the
            // list, so it keeps its filled background.
            if (label == 1 || label == 3 || label == 6 || label == 12) {
                ((GradientDrawable) textView.getBackground()).setColor(Color.TRANSPARENT);
            }
            textView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        } else {
            textView.setPadding(0, 0, 0, 0);
            textView.setBackgroundDrawable(null);
            textView.setCompoundDrawablesWithIntrinsicBounds(tagDrawable, null, null, null);
        }
        textView.setText(tagText);
        textView.setTextColor(textColor);
        // The view is hidden only when there is neither a drawable nor text. A text tag whose
        // drawable is null still shows.
        textView.setVisibility((tagDrawable == null && tagText.length() <= 0) ? View.GONE : View.VISIBLE);
        return textView.getVisibility();
    }

    /**
     * ConfigFlag's drawable for the flag is reused when it exists. Otherwise one is built from the
     * template, filled with the content color and stroked 0.5 dp in the stroke color, then cached
     * under the flag, so later binds return the cached one. For example, "#00000000" parses to a
     * fully transparent fill.
     */
    private Drawable createTagDrawable(int flag, String contentColor, String strokeColor) {
        int contentColorValue;
        int strokeColorValue;
        Drawable drawable = ConfigFlag.getFlagDrawable(context, flag, R.drawable.news_tag_template);
        // The colors are applied only when the template inflates to a GradientDrawable. Otherwise
        // the plain template is cached as it is.
        if (drawable == null) {
            drawable = ContextCompat.getDrawable(context, R.drawable.news_tag_template);
            if (drawable instanceof GradientDrawable) {
                contentColorValue = Color.parseColor(contentColor);
                strokeColorValue = Color.parseColor(strokeColor);
                ((GradientDrawable) drawable).setColor(contentColorValue);
                ((GradientDrawable) drawable).setStroke(DensityUtils.dp2px(context, 0.5f), strokeColorValue);
            }
            ConfigFlag.cacheDrawable(flag, drawable);
        }
        return drawable;
    }

    /**
     * The lookup always passes news_tag_bg_hot as its default. drawableRes is used only when the
     * lookup returns null, and is then cached under the flag.
     */
    private Drawable createTagDrawableRes(int flag, int drawableRes) {
        Drawable drawable = ConfigFlag.loadFlagDrawable(context, flag, R.drawable.news_tag_bg_hot);
        if (drawable == null) {
            drawable = ContextCompat.getDrawable(context, drawableRes);
            ConfigFlag.cacheDrawable(flag, drawable);
        }
        return drawable;
    }

    /**
     * Must be called before any circle card is tapped, because onClick calls this listener for
     * most circle views without a null check.
     */
    public void setCircleListener(ICircleListAdapterListener circleListener) {
        this.circleListener = circleListener;
    }

    /**
     * Normal builds set the plain title with the read or unread color. With any debug flag set, an
     * HTML title is built instead, prefixing the content id in red and the decoded cpack in blue,
     * followed by the cached translation or the title. The debug path never sets the text color.
     */
    private void bindTitle(TextView textView, FlowNewsinfo item) {
        if (Debug.newIdEnabled || Debug.cpackEnabled || Debug.translatorEnabled) {
            final StringBuilder stringBuilder = new StringBuilder(128);
            if (Debug.newIdEnabled) {
                stringBuilder.append("<font color='red'>").append(item.content_id).append("</font> ");
            }
            if (Debug.cpackEnabled) {
                // cpack is decoded with Base64 NO_WRAP and turned into a String with the platform
                // default charset; a null cpack would fail here.
                stringBuilder.append("<font color='blue'>").append(new String(Base64
                        .decode(item.cpack, Base64.NO_WRAP))).append("</font> ");
            }
            if (Debug.translatorEnabled) {
                if (item.translationTitle != null && item.translationTitle.length() != 0) {
                    stringBuilder.append(item.translationTitle);
                    textView.setText(Html.fromHtml(stringBuilder.toString()));
                } else {
                    textView.setText(Html.fromHtml(stringBuilder.toString() + item.title));
                    // Until a translation arrives, the row shows the prefix plus the untranslated
                    // title. The reply appends to the same StringBuilder, so the prefix stays in
                    // front of the translated text.
                    Debug.getInstance().translate(item.title, new Debug.ITranslateResponse() {
                        @Override
                        public void onTranslated(String raw, final String after) {
                            // The reply is moved to the UI thread only when context is an
                            // Activity, and is otherwise dropped. A stored translationTitle lets
                            // later binds skip the request.
                            if (context instanceof Activity) {
                                ((Activity) context).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        item.translationTitle = after;
                                        stringBuilder.append(after);
                                        textView.setText(Html.fromHtml(stringBuilder.toString()));
                                    }
                                });
                            }
                        }
                    });
                }
            } else {
                stringBuilder.append(item.title);
                textView.setText(Html.fromHtml(stringBuilder.toString()));
            }
        } else {
            // ifread 1 selects the assist color. Any other value, including 0, selects the title
            // color.
            textView.setText(item.title);
            textView.setTextColor(item.ifread == 1 ? assistTextColor : titleTextColor);
        }

    }

    /**
     * drawableRightId only chooses the icon size: 1 means big icons for the three plain
     * large-media types, and 0 means small icons for everything else, including the for-you
     * variants. is_liked 0 picks the _n icons and any other value the _p icons, each in its day or
     * night form. A count of 0 or less leaves the label empty.
     */
    private void bindLikeCount(FlowNewsinfo item, TextView textView) {
        if (item == null || textView == null) {
            return;
        }
        int drawableRightId;
        // The type is recomputed from the item, so the same item gets the same icon size whether
        // it is bound from a feature bar or after a like toggle.
        final int viewType = resolveViewType(item);
        switch (viewType) {
            case DISPLAY_TYPE_GIF_FORYOU:
            case DISPLAY_TYPE_LARGE_IMAGE_SINGLE_FORYOU:
            case DISPLAY_TYPE_VIDEO_FORYOU:
                drawableRightId = 0;
                break;
            case DISPLAY_TYPE_GIF:
            case DISPLAY_TYPE_LARGE_IMAGE_SINGLE:
            case DISPLAY_TYPE_VIDEO:
                drawableRightId = 1;
                break;
            default:
                drawableRightId = 0;
                break;
        }
        // Only 0 counts as not liked, so any non-zero is_liked shows the liked icon.
        if (item.is_liked == 0) {
            int leftIconId = 0;
            if (drawableRightId == 1) {
                leftIconId =
                        // 大图Item
                        SkinHelper.isNightMode() ? R.drawable.skin_channel_list_icon_zan_big_n_night
                                : R.drawable.skin_channel_list_icon_zan_big_n
                ;
            } else {
                leftIconId =
                        // 普通Item
                        SkinHelper.isNightMode() ? R.drawable.skin_channel_list_icon_zan_n_night
                                : R.drawable.skin_channel_list_icon_zan_n
                ;
            }
            textView.setCompoundDrawablesWithIntrinsicBounds(leftIconId, 0, 0, 0);
        } else {
            int leftIconId = 0;
            if (drawableRightId == 1) {
                leftIconId =
                        // 大图Item
                        SkinHelper.isNightMode() ? R.drawable.skin_channel_list_icon_zan_big_p_night
                                : R.drawable.skin_channel_list_icon_zan_big_p
                ;
            } else {
                leftIconId =
                        // 普通Item
                        SkinHelper.isNightMode() ? R.drawable.skin_channel_list_icon_zan_p_night
                                : R.drawable.skin_channel_list_icon_zan_p
                ;
            }
            textView.setCompoundDrawablesWithIntrinsicBounds(leftIconId, 0, 0, 0);
        }
        // Counts of 0 or below give an empty label. That covers a count driven negative by an
        // unlike, which then still shows nothing.
        if (item.like_count <= 0) {
            textView.setText("");
        } else {
            textView.setText(StringUtils.getNum(item.like_count));
        }
    }

    /**
     * 场景为0x010180时隐藏该View
     */
    private void bindVisibility(FlowNewsinfo item, View textView) {
        // Hides the view only for scenario "0x010180" and shows it for every other scenario, so it
        // must be called after any visibility decision it is meant to override.
        if (item == null || textView == null) {
            return;
        }
        // equals is called on the constant, so a null scenario counts as not the lock screen.
        boolean isLockScreen = "0x010180".equals(item.scenario);
        textView.setVisibility(isLockScreen ? View.GONE : View.VISIBLE);
    }

    /**
     * One instance is shared by all rows, so the 650 ms debounce in lastClickTime applies across
     * the whole list: a tap on any row within 650 ms of the last accepted tap is dropped. The
     * tapped item is read from channel_item_tag, its position is found by reference in items, and
     * the tap is dispatched on the view's id, with unknown ids going to onItemClick2.
     */
    private class ChannelItemClickListener implements View.OnClickListener {

        /**
         * Updated only when a tap passes the debounce, so a stream of rapid taps is measured from
         * the last accepted one.
         */
        long lastClickTime = 0l;

        @Override
        public void onClick(View v) {
            long now = System.currentTimeMillis();
            // The absolute difference means a clock that moves backwards still needs a 650 ms gap.
            long diffTime = Math.abs(now - lastClickTime);
            // 防止重复点击
            if (diffTime < 650L) {
                return;
            }
            lastClickTime = now;
            Object tag = v.getTag(R.id.channel_item_tag);
            // A tag that is not a BaseObj leaves item null, but such an object cannot be in items,
            // so the position check below returns.
            BaseObj item = (tag instanceof BaseObj) ? (BaseObj) tag : null;
            if (tag == null) {
                return;
            }
            int pos = -1;
            // The match is by object identity, not equals, so a tag from a replaced copy of an
            // item is not found and the tap is ignored.
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i) == tag) {
                    pos = i;
                    break;
                }
            }
            // Returns when the tagged item is no longer in the list, for example after it was
            // removed but before the row was rebound.
            if ((pos < 0) || (pos >= items.size())) {
                return;
            }
            // The casts in these branches rely on the binders only putting these ids on views of
            // matching item types. For example, news_praise is only bound for FlowNewsinfo rows.
            int viewId = v.getId();
            if (viewId == R.id.news_praise) {//点赞
                onItemLike((FlowNewsinfo) item, v);
            } else if (viewId == R.id.news_share) {//分享
                onItemShared((FlowNewsinfo) item);
            } else if (viewId == R.id.news_delete) {//不喜欢
                // A news delete icon opens the news feedback menu. Other items with the
                // news_delete id, such as hot word cards, use the generic Parcelable feedback
                // dialog.
                if (item instanceof FlowNewsinfo) {
                    onItemFeedback((FlowNewsinfo) item, v);
                } else {
                    showFeedback(item, v);
                }
            } else if (viewId == R.id.news_image_large) {//大图
                onItemViewFullPhoto((FlowNewsinfo) item, pos);
            } else if (viewId == R.id.news_lockguide_trynow) {// 角标引导开启
                onItemClickLockGuide();
            } else if (viewId == R.id.news_lockguide_delete) {// 角标引导关闭
                onItemClickLockGuideClose((FlowNewsinfo) item, pos);
            } else if (viewId == R.id.subs_operate) {//关注
                onItemSubsSearch((Subscription) item, v);
            } else if (viewId == R.id.news_source_subscript) {//UGC角标关注
                onItemSubs((FlowNewsinfo) item);
            } else if (viewId == R.id.news_source) {//UGC源，点击跳到媒体源首页
                onItemUGCSource((FlowNewsinfo) item, pos);
            } else {
                onItemClick2(item, pos);
            }
        }

        /**
         * UGC源，点击跳到媒体源首页
         */
        void onItemUGCSource(FlowNewsinfo item, int pos) {
            // Opens the media page for item.source unless the item has no subscriptionStatus or
            // this list is already on that page. In both of those cases the tap is handled as a
            // normal row tap.
            if (item.subscriptionStatus != null &&
                    !"SubscriptionMediaPageFragment".equals(sourceFragmentName)) {
                String mediaName = item.source;
                SubscriptionMediaPageActivity.start(context, mediaName);
            } else {
                onItemClick2(item, pos);
            }
        }

        /**
         * UGC角标关注
         */
        void onItemSubs(FlowNewsinfo item) {
            // Sends the toggle for item.source but does not change subscriptionStatus here. On
            // success it broadcasts the inverted state keyed by t_source; errors are ignored and
            // nothing is disabled while the request runs.
            if (item.subscriptionStatus != null) {
                int handleType = item.subscriptionStatus.isSubscribed() ? 2 : 1;
                SubscriptionRepository.getInstance(SubscriptionRemoteSource.getInstance(),
                        SubscriptionLocalSource.getInstance()).handleSubscription(item.source, handleType,
                        new SubscriptionSource.HandleSubscriptionCallback() {
                            @Override
                            public void onSuccess() {
                                // The state is read when the response arrives. The badge changes
                                // on the next bind, when bindFeatureBarCompact reads the
                                // repository again.
                                boolean isSubs = item.subscriptionStatus.isSubscribed();
                                Bundle bundle = new Bundle();
                                bundle.putString("SUBSCRIPTION_SOURCE", item.t_source);
                                bundle.putBoolean("SUBSCRIPTION_STATUS_SIMPLE", !isSubs);

                                EventEye.notifyObservers("SUBSCRIPTION_CHANGED", null, bundle);
                            }

                            @Override
                            public void onError() {
                            }
                        });
            }
        }

        /**
         * 关注搜索媒体源(DISPLAY_TYPE_SEARCH_SOURCE)
         */
        void onItemSubsSearch(final Subscription item, final View view) {
            // With no network it returns without any feedback or analytics, and the button stays
            // enabled.
            if (!NetworkUtil.isNetworkAvailable(context)) {
                return;
            }
            view.setEnabled(false);
            AnalysisProxy.onEvent(context, item.isSubscribed() ?
                    "subscription_search_unsubscribe" :
                    "subscription_search_subscribe");
            // Uses the same convention as the media header: 2 unsubscribes a followed source and 1
            // subscribes.
            int handleType = item.isSubscribed() ? 2 : 1;
            SubscriptionRepository.getInstance(SubscriptionRemoteSource.getInstance(),
                    SubscriptionLocalSource.getInstance()).handleSubscription(item.getSource(), handleType,
                    new SubscriptionSource.HandleSubscriptionCallback() {
                        @Override
                        public void onSuccess() {
                            view.setEnabled(true);
                            // The item is flipped and its follower count clamped at zero only
                            // after success. The button's look updates on the next bind.
                            final boolean isSubs = !item.isSubscribed();
                            item.setSubscribed(isSubs);
                            int followerCount = item.getFollowersCount() + (isSubs ? 1 : -1);
                            if (followerCount < 0) {
                                followerCount = 0;
                            }
                            item.setFollowersCount(followerCount);
                            Bundle bundle = new Bundle();
                            bundle.putString("SUBSCRIPTION_SOURCE", item.getSource());
                            bundle.putBoolean("SUBSCRIPTION_STATUS_SIMPLE", isSubs);

                            EventEye.notifyObservers("SUBSCRIPTION_CHANGED", null, bundle);
                        }

                        @Override
                        public void onError() {
                            view.setEnabled(true);
                        }
                    });
        }

        /**
         * 点赞反馈
         */
        void onItemLike(FlowNewsinfo item, View view) {
            // The like is toggled locally first: is_liked and like_count change, the view is
            // redrawn, changedFlag is set, and then thumbContent is sent with type 1 for like or 2
            // for unlike and a null callback. Analytics are logged only for likes. For example,
            // display 524288 with scenario "0x010100" logs foryou_gif_like.
            final int type;
            if (item.is_liked == 0) {
                item.is_liked = 1;
                item.like_count++;
                type = 1;
                // The event payload starts as a content object for content_id. Video likes also
                // add the scenario before the event is sent.
                JSONObject object = DataReportUtil.createContentObject(item.content_id);
                // For display 1024, only the three listed scenarios log an event, and any other
                // scenario logs nothing for the like.
                if (item.display == 1024) {
                    if ("0x010130".equals(item.scenario)) {
                        AnalysisProxy.onEvent(context, "index_bellas_like", object);
                    } else if ("0x010125".equals(item.scenario)) {
                        AnalysisProxy.onEvent(context, "index_memes_like", object);
                    } else if ("0x010100".equalsIgnoreCase(item.scenario)) {
                        AnalysisProxy.onEvent(context, "foryou_memes_like", object);
                    }
                } else if (item.display == 524288) {
                    if ("0x010100".equalsIgnoreCase(item.scenario)) {
                        AnalysisProxy.onEvent(context, "foryou_gif_like", object);
                    } else {
                        AnalysisProxy.onEvent(context, "index_gif_like", object);
                    }
                } else if (item.display == 4096) {
                    // JSONObject.put declares JSONException, so a failed put is printed and the
                    // event is still sent without the scenario.
                    try {
                        object.put("scenario", item.scenario);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    AnalysisProxy.onEvent(context, "index_video_like", object);
                    LogFactory.createLog("vd").i("2 index_video_like");
                }
            } else {
                // An unlike from a count of 0 gives -1, which bindLikeCount shows as an empty
                // label.
                item.is_liked = 0;
                item.like_count--;
                type = 2;
            }
            // The cast assumes the tapped view is the praise TextView, which is the only view
            // bound with the news_praise id.
            bindLikeCount(item, (TextView) view);
            changedFlag.value = true;
            // Sent after the local state and changedFlag are updated, so the list already shows
            // the change while the request is in flight.
            XZDataAgent.thumbContent(item.content_id, type, null);
        }

        /**
         * 分享反馈（点击分享）
         */
        void onItemShared(FlowNewsinfo item) {
            // A "from" label is picked for analytics from the display code and scenario, with a
            // default of index_news_share. Display 1024 with a scenario outside its three leaves
            // it null. The dialog's choice index is reduced by one when CommonUtil.isNoticias() is
            // true, and the choice for scenario "0x010125" with index 0 is shared as a gif.
            // context must be an Activity.
            if (item == null) {
                return;
            }
            // The chosen value is kept in a final copy so the dialog callback can pass the same
            // label to ShareUtil and to the share report.
            String from = null;
            switch (item.display) {
                case 1024:
                    if ("0x010125".equalsIgnoreCase(item.scenario)) {
                        from = "index_memes_share";
                    } else if ("0x010130".equalsIgnoreCase(item.scenario)) {
                        from = "index_beauty_share";
                    } else if ("0x010100".equalsIgnoreCase(item.scenario)) {
                        from = "foryou_memes_share";
                    }
                    break;
                case 524288:
                    if ("0x010100".equalsIgnoreCase(item.scenario)) {
                        from = "foryou_gif_share";
                    } else {
                        from = "index_gif_share";
                    }
                    break;
                case 4096:
                    from = "index_video_share";
                    break;
                default:
                    from = "index_news_share";
                    break;
            }
            JSONObject param = new JSONObject();
            try {
                param.put("from", from);
                param.put("content_id", item.content_id);
                // The content type is formatted as an 8-digit hex string before it is sent.
                param.put("content_type", StringUtils.intToHexString(item.content_type, 8));
                param.put("scenario", item.scenario);
                AnalysisProxy.onEvent(BaseMainApplication.getInstance(), "article_share", param);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The final copy is needed because from is reassigned in the switch and cannot be
            // captured by the anonymous callback.
            final String shareFrom = from;
            NewsSharedDialog.Builder builder = new NewsSharedDialog.Builder(context, new NewsSharedDialog.OnWhichOneChoose() {
                @Override
                public void onChoose(final Dialog dialog, int which) {
                    try {
                        // The index is shifted before any use, so both the gif check and shareNews
                        // see the shifted value.
                        if (CommonUtil.isNoticias()) {
                            which = which - 1;
                        }
                        dialog.dismiss();
                        boolean isGif = false;
                        // Only the first (shifted) choice in that one scenario is shared as a gif.
                        // All other choices share normally.
                        if (which == 0 &&
                                "0x010125".equals(item.scenario)) {
                            isGif = true;
                        }
                        // The cast throws for a non-Activity context, and the surrounding catch
                        // prints the exception, so the share then fails without crashing.
                        ShareUtil.shareNews((Activity) context, which, item, item.share_url, isGif, shareFrom);
                        NewsSharedDialog.reportShareWithScenario(context, which, shareFrom,
                                item.content_id, item.content_type, item.scenario);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            NewsSharedDialog dialog = builder.build();
            dialog.show();
        }

        /**
         * 更多菜单（点击不喜欢）
         */
        void onItemFeedback(FlowNewsinfo item, View view) {
            // Opens the news feedback menu anchored on the tapped view through the fragment,
            // passing for-you mode. A null fragment is handed through unchanged.
            FeedBackDialogFragment.showFromNews(fragment, view, item, isForYouMode);
        }

        /**
         * 反馈弹窗（点击不喜欢）
         */
        void showFeedback(BaseObj item, View view) {
            // Used for non-news items that carry the news_delete id. Any BaseObj is passed as a
            // Parcelable.
            FeedBackDialogFragment.showFromParcelable(fragment, view, item);
        }

        /**
         * 角标设置-引导开启
         */
        void onItemClickLockGuide() {
            // The cast requires an Activity context. The open event is logged right after the
            // dialog is requested.
            LockGuideManager.showGuideDialog((Activity) context);
            AnalysisProxy.onEvent(BaseMainApplication.getInstance(), "lockscreen_guide_show_open");
        }

        /**
         * 角标设置-关闭引导
         */
        void onItemClickLockGuideClose(FlowNewsinfo item, int position) {
            // The entry is removed from the shared list first, so the count reported to the
            // RecyclerView already matches when the removal is notified. changedFlag tells the
            // owner the list changed.
            items.remove(position);
            changedFlag.value = true;
            IRecyclerView irecycleView = null;
            // With a fragment that has a recycler view, the base adapter's removeItem handles the
            // single-row removal; otherwise the whole list is refreshed.
            if(fragment != null){
               irecycleView = fragment.getRecyclerView();
            }
            if(irecycleView != null) {
                removeItem(irecycleView, position);
            }else {
                notifyDataSetChanged();
            }
            AnalysisProxy.onEvent(BaseMainApplication.getInstance(), "lockscreen_guide_show_close");
        }

        /**
         * 查看大图
         */
        void onItemViewFullPhoto(FlowNewsinfo item, int position) {
            // 壁纸场景、美女场景，使用场景信息
            if ("0x010130".equals(item.scenario) || "0x010125".equals(item.scenario)) {
                // For these two scenarios the viewer is opened by scenario and list position
                // rather than by item. All other items open their own images starting at index 0.
                // Both paths report a click with "2".
                NewsDetailController.openPhotoViewerByScenario(context, position, false, item.scenario);
            } else {
                NewsDetailController.openPhotoViewer(context, item, 0, false, false);
            }
            AnalysisProxy.reportNewsClick(item, "2", null, null);
        }

        /**
         * Asks the fragment to refresh the channel with "read", and does nothing without a
         * fragment.
         */
        void refreshFragment() {
            if (fragment != null) {
                fragment.refreshChannel("read");
            }
        }

        /**
         * Dispatches by item type. A 101 video (display 4096) needs list_video and either a
         * video_id or link_type 32768, and otherwise returns after logging; a valid one opens the
         * video detail and returns. Other 101 items open the normal detail. Type 133 opens the
         * wallet when logged in and login otherwise, type 113 refreshes the channel, type 115
         * opens the source page, type 125 shows the lock guide, and any other type does nothing.
         */
        void onItemClick2(BaseObj item, final int position) {
            if (BaseObj.isItemType101(item)) {// 普通新闻
                FlowNewsinfo flowNewsinfo = (FlowNewsinfo) item;
                // Video rows open through openNewsDetailAtPosition and return, so the general
                // detail call below never runs for the same tap.
                if (flowNewsinfo.display == 4096) {// 视频
                    if (flowNewsinfo.list_video == null) {
                        LogFactory.createLog().i("onItemClick mFlowNewsinfo == null || mFlowNewsinfo.list_video == null");
                        return;
                    }
                    // A link_type of 32768 lets a video without a video_id still open.
                    if (TextUtils.isEmpty(flowNewsinfo.list_video.video_id) &&
                            flowNewsinfo.link_type != 32768) {
                        LogFactory.createLog().i("onItemClick videoId is null mFlowNewsinfo.list_video: " + item.toString());
                        return;
                    }
                    // For videos this launches the video detail and returns, so the general
                    // detail call below does not run for the same item.
                    NewsDetailController.openNewsDetailAtPosition(
                            context, flowNewsinfo, position, sourceFragmentName, 0, true,
                            1);
                    return;
                }
                // 普通点击事件
                NewsDetailController.openNewsDetailFromPage(context,
                        flowNewsinfo, position, sourceFragmentName, isForYouMode,
                        1);
            } else if (BaseObj.isItemType133(item)) {
                // The event name depends on whether the ExchangeInfo's gold string is non-empty.
                // The not-logged-in path starts login with request source 1.
                if (CircleUserUtil.isLoggedIn()) {
                    NewsDetailController.openWalletFragment(context);
                    AnalysisProxy.onEvent(BaseMainApplication.getInstance(),
                            !TextUtils.isEmpty(((ExchangeInfo) item).gold) ?
                                    "Homepage_have_points_click" :
                                    "Homepage_no_points_click");
                } else {
                    UserThirdLoginActivity.startWithRequestFrom(context, 1);
                    AnalysisProxy.onEvent(BaseMainApplication.getInstance(),
                            "Homepage_no_login_click");
                }
            } else if (BaseObj.isItemType113(item)) {
                // Reached from the last-read row. The fragment refreshes with "read".
                refreshFragment();
            } else if (BaseObj.isItemType115(item)) {// 搜索媒体列表Item
                Subscription subscription = (Subscription) item;
                SubscriptionMediaPageActivity.start(context, subscription.getSource());
            } else if (BaseObj.isItemType125(item)) {// 锁屏引导
                onItemClickLockGuide();
            }
        }
    }

    /**
     * The base holder for news rows. Every lookup is by fixed id, and an id the inflated layout
     * lacks yields null, which the feature bar code does not check for its main views.
     */
    public static class ViewHolderText extends ViewHolderFeatureBar {
        public TextView titleText;

        public ViewHolderText(View rootView) {
            super(rootView);
            titleText = (TextView) rootView.findViewById(R.id.news_title);
        }
    }

    /**
     * Used by both single-image layouts. The image id is the same in both, so one loader serves
     * them.
     */
    public static class ViewHolderTextImage extends ViewHolderText {
        public ImageView image;

        public ViewHolderTextImage(View rootView) {
            super(rootView);
            image = (ImageView) rootView.findViewById(R.id.news_oneimg);
        }
    }

    /**
     * The atlas layout reuses the news_fullimg id as a plain ImageView. loadAtlasImage sets no
     * ratio on it.
     */
    public static class ViewHolderAtlas extends ViewHolderText {
        ImageView imageView;

        public ViewHolderAtlas(View rootView) {
            super(rootView);
            imageView = (ImageView) rootView.findViewById(R.id.news_fullimg);
        }
    }

    /**
     * Extends the text-image holder, so loadTextImage fills its thumbnail and only the duration
     * label is added.
     */
    public static class ViewHolderVideoExplore extends ViewHolderTextImage {
        public TextView durationText;

        public ViewHolderVideoExplore(View rootView) {
            super(rootView);
            durationText = (TextView) rootView.findViewById(R.id.news_list_video_info_duration);
        }
    }

    /**
     * Needs the ratio-capable view type, because loadFullImage calls setRatio before loading.
     */
    public static class ViewHolderFullImage extends ViewHolderText {
        public IRatioImageView image;

        public ViewHolderFullImage(View rootView) {
            super(rootView);
            image = (IRatioImageView) rootView.findViewById(R.id.news_fullimg);
        }
    }

    /**
     * The three slots and their container are found once. loadThreeImages only toggles their
     * visibility and content.
     */
    public static class ViewHolderThreeImage extends ViewHolderText {
        public LinearLayout imagesContainer;
        public ImageView image1;
        public ImageView image2;
        public ImageView image3;

        public ViewHolderThreeImage(View rootView) {
            super(rootView);
            imagesContainer = (LinearLayout) rootView.findViewById(R.id.news_imgs);
            image1 = (ImageView) rootView.findViewById(R.id.news_img1);
            image2 = (ImageView) rootView.findViewById(R.id.news_img2);
            image3 = (ImageView) rootView.findViewById(R.id.news_img3);
        }

    }

    /**
     * Every news holder extends this, so all of these lookups run for each layout.
     * bindFeatureBarNormal uses featureBar, tagText, sourceName, commentText, praiseText,
     * shareText and deleteIcon without null checks, so layouts bound through it must contain those
     * ids. sourceLogo and subscriptBadge are null-checked and may be absent.
     */
    public static class ViewHolderFeatureBar extends RecyclerView.ViewHolder {
        public View featureBar;
        public TextView tagText;
        public OrderLinearLayout sourceContainer;
        public TextView sourceName;
        public ImageView sourceLogo;
        public ImageView subscriptBadge;
        public TextView praiseText;
        public TextView commentText;
        public TextView shareText;
        public ImageView deleteIcon;

        ViewHolderFeatureBar(View rootView) {
            super(rootView);
            featureBar = rootView.findViewById(R.id.news_feature_bar);
            tagText = (TextView) rootView.findViewById(R.id.news_tag);
            sourceContainer = (OrderLinearLayout) rootView.findViewById(R.id.news_source_container);
            sourceLogo = (ImageView) rootView.findViewById(R.id.news_source_logo);
            sourceName = (TextView) rootView.findViewById(R.id.news_source);
            subscriptBadge = (ImageView) rootView.findViewById(R.id.news_source_subscript);
            praiseText = (TextView) rootView.findViewById(R.id.news_praise);
            commentText = (TextView) rootView.findViewById(R.id.news_comment);
            shareText = (TextView) rootView.findViewById(R.id.news_share);
            deleteIcon = (ImageView) rootView.findViewById(R.id.news_delete);
        }
    }

    /**
     * viewFullPost is null in layouts without that view, and loadLargerImage uses that null to
     * choose its branch.
     */
    private static class ViewHolderLargerImage extends ViewHolderText {
        RatioImageView image;
        TextView viewFullPost;

        ViewHolderLargerImage(View rootView) {
            super(rootView);
            image = (RatioImageView) rootView.findViewById(R.id.news_image_large);
            viewFullPost = (TextView) rootView.findViewById(R.id.news_image_view_full_post);
        }
    }

    /**
     * imageAdapter starts null and is created on the first bindMultiImage call. After that the
     * same adapter is reused for every item this holder shows.
     */
    private static class ViewHolderMultiImage extends ViewHolderText {
        ImageSetAdapter imageAdapter;
        FrameLayout container;
        HorizontalListView listView;
        ImageView maskImage;

        ViewHolderMultiImage(View rootView) {
            super(rootView);
            container = (FrameLayout) rootView.findViewById(R.id.imgset_scrollview_container);
            listView = (HorizontalListView) rootView.findViewById(R.id.imgset_scrollview);
            maskImage = (ImageView) rootView.findViewById(R.id.imgset_mask);
        }
    }

    /**
     * coverImage, durationText and videoContainer are filled by bindVideo and loadVideoCover.
     * videoContainer is the view given the shared click listener.
     */
    private static class ViewHolderVideo extends ViewHolderText {
        ImageView coverImage;
        TextView durationText;
        ImageView playIcon;
        IYouTubuRelativeLayout videoContainer;

        ViewHolderVideo(View rootView) {
            super(rootView);
            coverImage = (ImageView) rootView.findViewById(R.id.news_list_video_info_headframe);
            durationText = (TextView) rootView.findViewById(R.id.news_list_video_info_duration);
            playIcon = (ImageView) rootView.findViewById(R.id.news_list_video_player_icon);
            videoContainer = (IYouTubuRelativeLayout) rootView.findViewById(R.id.news_list_video_info);
        }
    }

    /**
     * gifPlayer may be null for a layout without it, and bindGif checks for that before sizing.
     */
    private static class ViewHolderGif extends ViewHolderText {
        GifPlayerItemView gifPlayer;

        ViewHolderGif(View rootView) {
            super(rootView);
            gifPlayer = (GifPlayerItemView) rootView.findViewById(R.id.news_gif_player);
        }
    }

    /**
     * The flow layout is filled with tag strings by bindInterestKeyword, which clears it first.
     */
    private static class ViewHolderInterestKeyword extends RecyclerView.ViewHolder {
        FlowLayout keywordLayout;

        ViewHolderInterestKeyword(View rootView) {
            super(rootView);
            keywordLayout = (FlowLayout) rootView.findViewById(R.id.interestsFlowLayout);
        }
    }

    private static class ViewHolderOfflineGuide extends RecyclerView.ViewHolder {
        ViewHolderOfflineGuide(View rootView) {
            super(rootView);
        }
    }

    /**
     * The icon, the texts and the powered-by image are all filled only when bindWeather gets a
     * WeatherInfo.
     */
    private static class ViewHolderWeather extends RecyclerView.ViewHolder {
        ImageView iconImage;
        TextView cityText;
        TextView weatherText;
        TextView temperatureText;
        TextView highText;
        TextView lowText;
        ImageView poweredByImage;

        ViewHolderWeather(View rootView) {
            super(rootView);
            iconImage = (ImageView) rootView.findViewById(R.id.news_weather_icon);
            cityText = (TextView) rootView.findViewById(R.id.news_weather_city);
            weatherText = (TextView) rootView.findViewById(R.id.news_weather_text);
            temperatureText = (TextView) rootView.findViewById(R.id.news_weather_temperature);
            highText = (TextView) rootView.findViewById(R.id.news_weather_temperature_high);
            lowText = (TextView) rootView.findViewById(R.id.news_weather_temperature_low);
            poweredByImage = (ImageView) rootView.findViewById(R.id.news_weather_poweredby);
        }
    }

    /**
     * Both button ids have their own branches in ChannelItemClickListener.
     */
    private static class ViewHolderLockGuide extends RecyclerView.ViewHolder {
        TextView tryNowButton;
        ImageView deleteButton;

        ViewHolderLockGuide(View rootView) {
            super(rootView);
            tryNowButton = (TextView) rootView.findViewById(R.id.news_lockguide_trynow);
            deleteButton = (ImageView) rootView.findViewById(R.id.news_lockguide_delete);
        }
    }

    /**
     * AdX广告
     */
    public static class ViewHolderAdX extends RecyclerView.ViewHolder {
        RelativeLayout container;

        public ViewHolderAdX(View rootView) {
            super(rootView);
            container = (RelativeLayout) rootView.findViewById(R.id.channel_list_item_adX_container);
        }
    }

    /**
     * Holds six word slots and a delete icon with the news_delete id, so the delete tap takes the
     * generic feedback path in ChannelItemClickListener.
     */
    public static class ViewHolderHotWord extends RecyclerView.ViewHolder {
        /**
         * Fixed at six views. bindHotWord can show at most six entries in total, counting the more
         * slot.
         */
        private TextView[] wordViews = new TextView[6];
        private ImageView deleteIcon;

        ViewHolderHotWord(View rootView) {
            super(rootView);
            deleteIcon = (ImageView) rootView.findViewById(R.id.news_delete);
            for (int i = 0; i < wordViews.length; i++) {
                // The lookup adds i to hot_word_1's id, which assumes the generated ids for the
                // six hot word views are consecutive integers. Any slot not found stays null and
                // is skipped.
                wordViews[i] = (TextView) rootView.findViewById(R.id.hot_word_1 + i);
            }
        }
    }

    /**
     * 多图Item刷新图片列表，其它Item刷新对应位置
     *
     * @param position adapterPosition
     */
    public void refreshImageSet(IRecyclerView recycleView, int position) {
        // A multi-image row only re-notifies its inner image adapter, so just the image strip is
        // redrawn. Any other row, or no visible match, goes to the base adapter's refreshItem at
        // this position.
        RecyclerView.ViewHolder findHolder = findVisibleTextHolder(recycleView, position);
        if (findHolder instanceof ChannelListAdapter.ViewHolderMultiImage) {
            ChannelListAdapter.ViewHolderMultiImage realHolder =
                    (ChannelListAdapter.ViewHolderMultiImage) findHolder;
            // The adapter is read from the list view rather than from the holder field. Both refer
            // to the same instance once bindMultiImage has run.
            ImageSetAdapter imageSetAdapter = (ImageSetAdapter) realHolder.listView.getAdapter();
            if (imageSetAdapter != null) {
                imageSetAdapter.notifyDataSetChanged();
            }
        } else {
            refreshItem(recycleView, position);
        }
    }

    /**
     * 从position向两侧查找当前可用的text-holder
     */
    private RecyclerView.ViewHolder findVisibleTextHolder(IRecyclerView recycleView, int position) {
        // Searches outward from position plus the header count, checking left then right at each
        // step, for a visible ViewHolderText whose bound data tag is the same object as
        // items.get(position). For example, with 2 headers, position 5 and 20 items, it checks 7
        // and 8, then 6 and 9, then 5 and 10, and so on until both ends run out. It returns null
        // when nothing matches, and findIndex is only used for logging.
        int maxIndex = items.size();
        RecyclerView.ViewHolder result = null;
        int findIndex = -1;
        // The start is clamped into 0..size-1. With an empty list, left becomes 0, neither side is
        // in range, and the loop ends after one pass.
        int left = Math.min(position + recycleView.getHeaderViewsCount(), maxIndex - 1);
        left = Math.max(left, 0);
        int right = left + 1;
        // The loop ends because left falls to -1 and right rises to maxIndex, each moving at most
        // one step per pass.
        while ((left >= 0 || right < maxIndex)) {
            Log.v(TAG, "left " + left + " right " + right);
            if (left >= 0 && left < maxIndex) {
                RecyclerView.ViewHolder leftHolder = recycleView.findViewHolderForAdapterPosition(left);
                if (leftHolder instanceof ViewHolderText
                        && leftHolder.itemView.getTag(R.id.channel_item_data) instanceof FlowNewsinfo) {
                    //根据Data去判断
                    BaseObj leftBaseObj = (BaseObj) leftHolder.itemView.getTag(R.id.channel_item_data);
                    // items.get(position) is called without a bounds check, so position must be a
                    // valid index into items whenever a candidate holder is visible.
                    if (leftBaseObj == items.get(position)) {
                        findIndex = -1;
                        result = leftHolder;
                        Log.v(TAG, "left " + findIndex);
                        return result;
                    }
                }
            }
            if (right >= 0 && right < maxIndex) {
                RecyclerView.ViewHolder rightHolder = recycleView.findViewHolderForAdapterPosition(right);
                if (rightHolder instanceof ViewHolderText
                        && rightHolder.itemView.getTag(R.id.channel_item_data) instanceof FlowNewsinfo) {
                    //根据Data去判断
                    BaseObj rightBaseObj = (BaseObj) rightHolder.itemView.getTag(R.id.channel_item_data);
                    if (rightBaseObj == items.get(position)) {
                        findIndex = -1;
                        result = rightHolder;
                        Log.v(TAG, "right " + findIndex);
                        return result;
                    }
                }
            }
            // Each side stops at its bound, -1 on the left and maxIndex on the right, which is
            // what ends the loop condition.
            if (left >= 0) {
                --left;
            }
            if (right < maxIndex) {
                ++right;
            }
        }
        return result;
    }

    /**
     * 从position向两侧查找对应的text-holder并重新绑定Feature Bar
     *
     * @param position adapterPosition
     */
    public boolean refreshTextHolder(IRecyclerView recycleView, int position) {
        // Runs the same outward search but rebinds the found holder's feature bar instead of
        // returning it. It returns true only when the match is at an index greater than 0, so a
        // match at index 0 also returns false.
        boolean result = false;
        int maxIndex = items.size();
        int findIndex = -1;
        int left = Math.min(position + recycleView.getHeaderViewsCount(), maxIndex - 1);
        left = Math.max(left, 0);
        int right = left + 1;
        // The exit check is at the top of each pass rather than in the while condition, and a
        // found match leaves with break after rebinding.
        while (true) {
            if (left < 0 && right >= maxIndex) {
                findIndex = -1;
                break;
            }
            Log.v(TAG, "left " + left + " right " + right);
            if (left >= 0 && left < maxIndex) {
                RecyclerView.ViewHolder leftHolder = recycleView.findViewHolderForAdapterPosition(left);
                if (leftHolder instanceof ViewHolderText
                        && leftHolder.itemView.getTag(R.id.channel_item_data) instanceof FlowNewsinfo) {
                    //根据Data去判断
                    ViewHolderText textHolder = (ViewHolderText) leftHolder;
                    BaseObj leftBaseObj = (BaseObj) leftHolder.itemView.getTag(R.id.channel_item_data);
                    // Besides the identity match, the object is checked again as a FlowNewsinfo
                    // before the cast that bindTextFeatureBar needs.
                    if (leftBaseObj == items.get(position) && leftBaseObj instanceof FlowNewsinfo) {
                        findIndex = left;
                        bindTextFeatureBar(textHolder, (FlowNewsinfo) leftBaseObj);
                        break;
                    }
                }
            }
            if (right >= 0 && right < maxIndex) {
                RecyclerView.ViewHolder rightHolder = recycleView.findViewHolderForAdapterPosition(right);
                if (rightHolder instanceof ViewHolderText
                        && rightHolder.itemView.getTag(R.id.channel_item_data) instanceof FlowNewsinfo) {
                    //根据Data去判断
                    ViewHolderText textHolder = (ViewHolderText) rightHolder;
                    BaseObj rightBaseObj = (BaseObj) rightHolder.itemView.getTag(R.id.channel_item_data);
                    if (rightBaseObj == items.get(position) && rightBaseObj instanceof FlowNewsinfo) {
                        findIndex = right;
                        bindTextFeatureBar(textHolder, (FlowNewsinfo) rightBaseObj);
                        break;
                    }
                }
            }
            if (left >= 0) {
                --left;
            }
            if (right < maxIndex) {
                ++right;
            }

        }
        Log.v(TAG, "findIndex " + findIndex);
        // A match at index 0 leaves result false, which is the same as no match at all.
        if (findIndex > 0) {
            result = true;
        }
        return result;
    }

    /**
     * 记录列表的滚动状态
     *
     * @param scrollState  状态
     * @param isScrollDown 是否是下滑列表
     */
    public void updateScrollState(RecyclerView recycleView, int scrollState, boolean isScrollDown) {
        // On idle, ad registration is switched back on, and the visible children are walked
        // top-down when scrolling down and bottom-up otherwise. Each visible ad row whose tag is
        // an AdNews gets registered, which covers ads that were bound during a drag, when
        // registerAdInteraction was skipped. Dragging turns registration off, and settling leaves
        // the flag unchanged.
        if (scrollState == RecyclerView.SCROLL_STATE_IDLE) {
            // 只有滚动到暂停状态，才可以注册Ad交互
            adCanRegister = true;
            int childCount = recycleView.getChildCount();
            // The start index follows the scroll direction: 0 when scrolling down and the last
            // child otherwise. The loop condition below uses the matching bound.
            int i = isScrollDown ? 0 : childCount - 1;

            // Children without a holder, or whose data tag is neither news nor an ad, are skipped.
            while (isScrollDown ? (i < childCount) : (i >= 0)) {

                View child = recycleView.getChildAt(i);
                RecyclerView.ViewHolder holder = child != null ? recycleView.getChildViewHolder(child) : null;
                FlowNewsinfo videoInfo = null;
                AdNews adX = null;
                if (holder != null) {
                    Object videoInfoTag = holder.itemView.getTag(R.id.channel_item_data);
                    videoInfo = videoInfoTag instanceof FlowNewsinfo
                            ? (FlowNewsinfo) videoInfoTag : null;
                    adX = videoInfoTag instanceof AdNews ? (AdNews) videoInfoTag : null;
                }
                // 继续循环
                i += isScrollDown ? 1 : -1;
                // && binds tighter than ||, so a child is skipped when there is no holder or when
                // it carries neither news nor an ad.
                if (holder == null || videoInfo == null && adX == null) {
                    continue;
                }
                if (adX != null && (holder instanceof ViewHolderAdX)) {
                    // Uses the adKey stored by bindAdX, so the registered model is the ad already
                    // shown in that row. A null result is passed on and ignored by
                    // registerAdInteraction.
                    AdModel adModel = AlnedexAdCache.getInstance().getAd(adX.adKey, adX.adHolder, adX.scenario, false);
                    LogFactory.createLog().i("ViewHolderAdX AlnedexAdCache.getInstance().getAd "
                            + (adModel != null));
                    registerAdInteraction((ViewHolderAdX) holder, adX, adModel);
                }
            }
        }
        // Stored after the idle pass. SCROLL_STATE_SETTLING reaches neither branch, so
        // adCanRegister keeps whatever value it had.
        this.scrollState = scrollState;
        if (this.scrollState == RecyclerView.SCROLL_STATE_DRAGGING) {// 正在拖动时不注册Ad交互，等滑动停止时再注册
            adCanRegister = false;
        }
    }
}
