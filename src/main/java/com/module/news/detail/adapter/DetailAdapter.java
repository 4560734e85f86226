/*
 * Drives the article detail page's RecyclerView. Each BaseObj in items carries an item_type that
 * getItemViewType returns as the view type; onCreateViewHolder turns that type into a holder, and
 * onBindViewHolder dispatches on the holder class to one bind method. Holder types cover the
 * title, native or web content, the original link, module headers, the poll, comments, load-more
 * rows, ad slots and recommended news cards. Holders with a bound flag fill their views only on
 * the first bind, so later rebinds only refresh light state. NewsAdView slots are tracked in
 * adViews until releaseAdViews, and AdX slots are filled from AlnedexAdCache with request, fill
 * and no-fill statistics. Show and hide callbacks from RecyclerViewItemDisplayListener report
 * exposures, while clicks go to the listener, the presenters or NewsDetailController.
 */
package com.module.news.detail.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.misadex.AdModel;
import com.misadex.ad.AdStatistics;
import com.misadex.ad.AlnedexAdCache;
import com.misadex.setting.AdSetting;
import com.alnedex.analysis.AnalysisProxy;
import com.alnedex.core.imagedownload.GlideImageLoader;
import com.alnedex.core.log.LogFactory;
import com.alnedex.core.utils.DensityUtils;
import com.alnedex.core.utils.DeviceConfig;
import com.alnedex.core.utils.ImageUtils;
import com.alnedex.core.utils.NetworkUtil;
import com.alnedex.core.utils.StringUtils;
import com.alnedex.core.utils.ToastUtils;
import com.alnedex.datasdk.model.entity.news.AdNews;
import com.alnedex.datasdk.model.entity.news.BaseObj;
import com.alnedex.datasdk.model.entity.news.DetailContent;
import com.alnedex.datasdk.model.entity.news.DetailOriginal;
import com.alnedex.datasdk.model.entity.news.DetailTitle;
import com.alnedex.datasdk.model.entity.news.FlowNewsinfo;
import com.alnedex.datasdk.model.entity.news.Imgs;
import com.alnedex.se.config.MustParam;
import com.module.base.application.BaseMainApplication;
import com.module.base.common.GuideLoginManager;
import com.module.base.common.PollUtil;
import com.module.base.common.RandomImage;
import com.module.base.common.RateManager;
import com.module.base.main.callbacks.RecyclerViewItemDisplayListener;
import com.module.base.models.NewsDetailComment;
import com.module.base.skin.SkinHelper;
import com.module.base.widget.CircleImageView;
import com.module.base.widget.DetailTimeTextView;
import com.module.base.widget.NewsAdContainer;
import com.module.base.widget.listview.IListViewFooter;
import com.module.news.R;
import com.module.news.debug.Debug;
import com.module.news.detail.IDetailAdapterListener;
import com.module.news.detail.IDetailModuleReferee;
import com.module.news.detail.controller.NewsDetailController;
import com.module.news.detail.model.DetailModule;
import com.module.news.detail.model.NewsDetailPollModel;
import com.module.news.detail.model.Poll;
import com.module.news.detail.presenter.CommentPresenter;
import com.module.news.detail.presenter.PollPresenter;
import com.module.news.detail.ui.view.NewsAdView;
import com.module.news.detail.ui.view.NewsDetailContent;
import com.module.news.detail.ui.view.NewsDetailOriginalArticleView;
import com.module.news.detail.ui.view.NewsDetailPollView;
import com.module.news.detail.ui.view.NewsDetailTitleView;
import com.module.news.detail.ui.view.NewsDetailWebParent;
import com.module.news.detail.ui.view.barrage.RefleshCommintState2Barrage;
import com.module.news.list.adapter.AttsInitHelper;
import com.module.news.list.adapter.ChannelListAdapter.ViewHolderAdX;
import com.module.news.list.adapter.ChannelListAdapter.ViewHolderFullImage;
import com.module.news.list.adapter.ChannelListAdapter.ViewHolderText;
import com.module.news.list.adapter.ChannelListAdapter.ViewHolderTextImage;
import com.module.news.list.adapter.ChannelListAdapter.ViewHolderThreeImage;
import com.module.news.list.adapter.ChannelListAdapter.ViewHolderVideoExplore;

import java.util.ArrayList;
import java.util.List;

/**
 * 详情页RecyclerView的adapter
 */
public class DetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements RecyclerViewItemDisplayListener {

    /** 页面上下文 */
    private Context context;
    /**
     * Passed to every NewsAdView.initData call in onCreateViewHolder, which reads this field when
     * each ad view is created, so set it before ad rows are laid out.
     */
    private NewsAdView.AdLoadCallBack adLoadCallBack;

    /** 用于LayoutInflater */
    private LayoutInflater inflater;

    /** 详情页数据源(整个Item列表) */
    private ArrayList<BaseObj> items;

    /** 新闻信息 */
    private FlowNewsinfo newsinfo;

    /** 频道名称 */
    private String channelName;

    /** 投票存取类 */
    private PollPresenter pollPresenter;

    /** 评论数据存取类 */
    private CommentPresenter commentPresenter;

    /** 评论弹幕 */
    private RefleshCommintState2Barrage commentBarrage;

    /** DetailAdapter监听器 */
    private IDetailAdapterListener listener;

    /** 根据 Item 位置识别头部模块代号 */
    private IDetailModuleReferee referee;

    /**
     * AdNews items registered through addAdNews. When such an item is shown, onRecyclerItemShow
     * removes it from this list instead of reporting an impression, so each registration skips
     * exactly one impression report.
     */
    private List<AdNews> adNewsList = new ArrayList<AdNews>();
    /**
     * Set from outside by setNeedCheckSize and consumed once by bindContent, which calls checkSize
     * and resets the flag. The first bind of a content holder clears it before that check, so a
     * request made before the first content bind is dropped.
     */
    private boolean needCheckSize = false;
    private int lastPosition = 0;

    /**
     * Every NewsAdView inflated for view types 10, 11 and 13, kept so that releaseAdViews can call
     * onDestroy on each one; releaseAdViews replaces the list with null.
     */
    private ArrayList<NewsAdView> adViews = new ArrayList<NewsAdView>();
    /**
     * Only assigned here, so bindAdRegister goes on to register the container whenever a cached ad
     * model exists.
     */
    private boolean registerAdInteraction = true; // 是否需要广告注册view来处理广告交互

    /**
     * A value of 1 turns ads off: ad views are created without initData, AdX rows are created
     * GONE, bindAdX returns early, and the show and hide callbacks skip ad reporting. Any other
     * value, including the default 0, enables ads.
     */
    private int viewMode;

    /**
     * One-shot flag read only for view type 10. When it is true, the next such view is created
     * without initData and the flag drops back to false, so exactly one creation is skipped per
     * set.
     */
    public boolean skipNextAdInit = false;

    /**
     * Stores the shared collaborators. items is held by reference, so callers that change the list
     * must notify the adapter themselves. referee may be null, in which case exposure and click
     * reports for recommended cards always take the non-module branch.
     */
    public DetailAdapter(Context context,
                         ArrayList<BaseObj> items,
                         FlowNewsinfo newsinfo,
                         String channelName,
                         PollPresenter pollPresenter,
                         CommentPresenter commentPresenter,
                         RefleshCommintState2Barrage commentBarrage,
                         IDetailAdapterListener listener,
                         IDetailModuleReferee referee) {
        // 上下文环境
        this.context = context;
        // LayoutInflater
        inflater = LayoutInflater.from(context);
        // 详情页数据源(整个Item列表)
        this.items = items;
        // 新闻信息
        this.newsinfo = newsinfo;
        // 频道名称
        this.channelName = channelName;
        // 投票存取类
        this.pollPresenter = pollPresenter;
        // 评论数据存取类
        this.commentPresenter = commentPresenter;
        // 评论弹幕
        this.commentBarrage = commentBarrage;
        // DetailAdapter监听器
        this.listener = listener;
        // 根据 Item 位置识别头部模块代号
        this.referee = referee;
    }

    public DetailAdapter(Context context
            , ArrayList<BaseObj> items
            , FlowNewsinfo newsinfo
            , String channelName
            , PollPresenter pollPresenter
            , CommentPresenter commentPresenter
            , RefleshCommintState2Barrage commentBarrage
            , IDetailAdapterListener listener) {
        // Delegates with a null referee, so resolveModuleCode is never consulted by adapters built
        // this way.
        this(context, items, newsinfo, channelName, pollPresenter, commentPresenter, commentBarrage, listener, null);
    }

    public void setViewMode(int viewMode) {
        // onCreateViewHolder, bindAdX and the show and hide callbacks read this value at the
        // moment they run, so a change only affects holders created or bound afterwards.
        this.viewMode = viewMode;
    }

    public void setAdLoadCallBack(NewsAdView.AdLoadCallBack adLoadCallBack) {
        // Holders already created keep whatever callback the field held when onCreateViewHolder
        // ran for them.
        this.adLoadCallBack = adLoadCallBack;
    }

    /**
     * Maps the item_type values set on items to holders. Any type not listed falls through to
     * DetailUnKownHolder with an empty View, which no branch of onBindViewHolder touches.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        switch (viewType) {
            case 1:                                                         // 标题
                return new DetailTitleHolder(
                        inflater.inflate(R.layout.news_detail_item_title_parent, viewGroup, false));
            case 2:                                                         // 内容
                RecyclerView.ViewHolder resultHolder;
                // The content layout depends on the page article's link_type, not on the bound
                // item. Values 1 and 8192 get the web holder, while the listed native values and
                // every other value get DetailContentHolder.
                switch (newsinfo.link_type) {
                    case 2:
                    case 4:
                    case 256:
                    case 4096:
                        LogFactory.createLog().i("onCreateViewHolder native");
                        resultHolder = new DetailContentHolder(inflater.inflate(R.layout.news_detail_item_content, viewGroup, false));
                        break;
                    case 1:
                    case 8192:                                              // WebView
                        LogFactory.createLog().i("onCreateViewHolder webview");
                        resultHolder = new DetailWebHolder(inflater.inflate(R.layout.news_detail_item_title_content_web_parent, viewGroup, false));
                        break;
                    default:                                                // 如果是不支持的，先用 NativeView 临时处理
                        resultHolder = new DetailContentHolder(inflater.inflate(R.layout.news_detail_item_content, viewGroup, false));
                        break;
                }
                // Posting defers the ad cache preload until after this layout pass. It runs once
                // for each type 2 holder created.
                resultHolder.itemView.post(() -> {
                    // 先执行内容的预加载
                    preloadDetailAd();
                });
                return resultHolder;
            case 3:                                                         // 原文链接
                return new DetailOriginalHolder(
                        inflater.inflate(R.layout.news_detail_item_original, viewGroup, false));
            case 4:                                                         // 评论列表Header
                return new DetailModuleHolder(
                        inflater.inflate(R.layout.news_detail_list_header, viewGroup, false));
            case 5:                                                         // Poll
                return new DetailMoodHolder(
                        inflater.inflate(R.layout.news_detail_item_mood, viewGroup, false));

            case 6:                                                         // 评论列表
                return new DetailCommentHolder(inflater.inflate(R.layout.item_comment_list_detail, viewGroup, false));
            case 7:                                                         // 无评论
                return new DetailCommentNullHolder(inflater.inflate(R.layout.news_detail_empty_layout, viewGroup, false));
            case 8:                                                         // 加载更多
            case 9:                                                         // 没有更多
                return new DetailCommentLoadMoreHolder(inflater.inflate(R.layout.news_detail_loadmore, viewGroup, false));
            case 10:
                // Type 10 initializes its ad view with holder "13" unless viewMode is 1 or
                // skipNextAdInit is set; in the skip case only the flag is cleared.
                NewsAdView itemAdViewY = (NewsAdView) inflater.inflate(R.layout.news_detail_item_ad, viewGroup, false);
                adViews.add(itemAdViewY);
                if (viewMode != 1) {
                    if (skipNextAdInit) {
                        skipNextAdInit = false;
                    } else {
                        itemAdViewY.initData("13", newsinfo, adLoadCallBack);
                    }
                }
                return new DetailAdHolder(itemAdViewY);
            case 11:
                NewsAdView itemAdView = (NewsAdView) inflater.inflate(R.layout.news_detail_item_ad, viewGroup, false);
                adViews.add(itemAdView);
                if (viewMode != 1) {
                    // After the "3" ad is initialized, the posted call preloads three more DETAIL
                    // holders once the view's message queue runs.
                    itemAdView.initData("3", newsinfo, adLoadCallBack);

                    itemAdView.post(() -> preloadDetailAds());
                }
                return new DetailAdHolder(itemAdView);
            case 13:
                NewsAdView itemAdViewX = (NewsAdView) inflater.inflate(R.layout.news_detail_item_ad, viewGroup, false);
                adViews.add(itemAdViewX);
                // Type 13 follows the same pattern with holder "2" and no preload.
                if (viewMode != 1) itemAdViewX.initData("2", newsinfo, adLoadCallBack);
                return new DetailAdHolder(itemAdViewX);
            case 14:
            case 12:
                // Types 12 and 14 share the list's AdX layout. The row starts GONE when viewMode
                // is 1, and otherwise bindAdX later decides visibility from what the ad cache
                // holds.
                View convertView = inflater.inflate(R.layout.news_list_item_adx, viewGroup, false);
                convertView.setVisibility(viewMode == 1 ? View.GONE : View.VISIBLE);
                return new ViewHolderAdX(convertView);
            case 28:                                                        // 推荐列表底部
                return new DetailFooterHolder(inflater.inflate(R.layout.news_detail_footer_pullup, viewGroup, false));
            case 29:                                                        // 查看更多评论
                return new DetailViewMoreCommentHolder(inflater.inflate(R.layout.news_detail_view_more_comment, viewGroup, false));
            case 30:                                                        // 推荐列表no image
                return new ViewHolderText(inflater.inflate(R.layout.news_list_item_text, viewGroup, false));
            case 31:                                                        // 推荐列表1image
                return new ViewHolderTextImage(inflater.inflate(R.layout.news_list_item_text_image, viewGroup, false));
            case 32:                                                        // 推荐列表single big image
                return new ViewHolderFullImage(inflater.inflate(R.layout.news_list_item_fullimage, viewGroup, false));
            case 33:                                                        // 推荐列表3image
                return new ViewHolderThreeImage(inflater.inflate(R.layout.news_list_item_three_image, viewGroup, false));
            case 34:
                return new ViewHolderVideoExplore(
                        inflater.inflate(R.layout.news_list_item_seach_video, viewGroup, false));
            default:
                // Empty view for view types that onCreateViewHolder does not handle.
                return new DetailUnKownHolder(new View(context));
        }
    }

    /**
     * 预加载content ad
     */
    private void preloadDetailAd() {
        // Asks the shared ad cache to preload the "3" DETAIL ad for the page article's scenario.
        AlnedexAdCache.getInstance().preLoadAd(context, "DETAIL", "3", newsinfo.scenario);
    }

    /**
     * 预加载
     */
    private void preloadDetailAds() {
        // Preloads holders "15", "2" and "23" for the article's scenario, in that order; it is
        // only run from the post scheduled by a type 11 ad view.
        AlnedexAdCache.getInstance().preLoadAd(context, "DETAIL", "15", newsinfo.scenario);
        AlnedexAdCache.getInstance().preLoadAd(context, "DETAIL", "2", newsinfo.scenario);
        AlnedexAdCache.getInstance().preLoadAd(context, "DETAIL", "23", newsinfo.scenario);
    }

    /**
     * Dispatches on holder class, so the order of tests matters. The ViewHolderText branch comes
     * last because the other four card holders are passed to bindTextInfo as ViewHolderText and
     * would match it first. The poll and AdX binds run in posted runnables after this call
     * returns, with the position captured at bind time.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // 标题
        if (viewHolder instanceof DetailTitleHolder) {
            bindTitle((DetailTitleHolder) viewHolder, position);
        }
        // 正文
        else if (viewHolder instanceof DetailContentHolder) {
            bindContent((DetailContentHolder) viewHolder, position);
        }
        // 原文链接
        else if (viewHolder instanceof DetailOriginalHolder) {
            bindOriginal((DetailOriginalHolder) viewHolder, position);
        }
        // WebView
        else if (viewHolder instanceof DetailWebHolder) {
            bindWeb((DetailWebHolder) viewHolder, position);
        }
        // 评论列表Header
        else if (viewHolder instanceof DetailModuleHolder) {
            bindModule((DetailModuleHolder) viewHolder, position);
        }
        // Poll
        else if (viewHolder instanceof DetailMoodHolder) {
            ((DetailMoodHolder) viewHolder).itemView.post(() -> bindMoodLater(viewHolder, position));
        }
        // 广告
        else if (viewHolder instanceof ViewHolderAdX) {
            ((ViewHolderAdX) viewHolder).itemView.post(() -> bindAdXLater(viewHolder, position));
        }
        // 评论
        else if (viewHolder instanceof DetailCommentHolder) {
            bindComment((DetailCommentHolder) viewHolder, position);
        }
        // 加载更多
        else if (viewHolder instanceof DetailCommentLoadMoreHolder) {
            bindLoadMore((DetailCommentLoadMoreHolder) viewHolder, position);
        } else if (viewHolder instanceof DetailViewMoreCommentHolder) {
            bindViewMore((DetailViewMoreCommentHolder) viewHolder, position);
        } else if (viewHolder instanceof DetailCommentNullHolder) {
            // 没有评论 item，直接忽略
        }
        // 推荐Item 5类
        else if (viewHolder instanceof ViewHolderTextImage && items.get(position) instanceof FlowNewsinfo) {
            bindTextImage((ViewHolderTextImage) viewHolder, position);
        } else if (viewHolder instanceof ViewHolderFullImage && items.get(position) instanceof FlowNewsinfo) {
            bindFullImage((ViewHolderFullImage) viewHolder, position);
        } else if (viewHolder instanceof ViewHolderThreeImage && items.get(position) instanceof FlowNewsinfo) {
            bindThreeImage((ViewHolderThreeImage) viewHolder, position);
        } else if (viewHolder instanceof ViewHolderVideoExplore && items.get(position) instanceof FlowNewsinfo) {
            bindVideoExplore((ViewHolderVideoExplore) viewHolder, position);
        } else if (viewHolder instanceof ViewHolderText) {
            bindText((ViewHolderText) viewHolder, position);
        }
    }

    /**
     * 延迟绑定mood
     */
    private void bindMoodLater(RecyclerView.ViewHolder viewHolder, int position) {
        // Runs from the runnable posted in onBindViewHolder. It casts back because the lambda
        // captured the holder as the generic type.
        bindMood((DetailMoodHolder) viewHolder, position);
    }

    private void bindAdXLater(RecyclerView.ViewHolder viewHolder, int position) {
        // Posted counterpart for AdX rows, run after the row has been attached.
        bindAdX((ViewHolderAdX) viewHolder, position);
    }

    @Override
    public int getItemViewType(int position) {
        // The item's own item_type is the view type, so the values switched on in
        // onCreateViewHolder must match the values set on items.
        return items.get(position).item_type;
    }

    @Override
    public int getItemCount() {
        // Counts every row, including headers, comments, ads and footers.
        return items.size();
    }

    /**
     * Destroys each ad view created so far and drops the list. The null check makes a second call
     * a no-op.
     */
    public void releaseAdViews() {
        if (adViews != null) {
            for (NewsAdView adView : adViews) {
                adView.onDestroy();
            }
            adViews = null;
        }
    }

    // 标题
    public class DetailTitleHolder extends RecyclerView.ViewHolder {
        /**
         * Found once per holder. bound makes bindTitle load the article only on the first bind,
         * and later binds only refresh the subscription status.
         */
        private NewsDetailTitleView titleView;
        public boolean bound = false;

        public DetailTitleHolder(View itemView) {
            super(itemView);
            titleView = (NewsDetailTitleView) itemView.findViewById(R.id.news_detail_item_title);
        }
    }

    // 正文
    public class DetailContentHolder extends RecyclerView.ViewHolder {
        /**
         * bound limits initData to the first bind of this holder.
         */
        public NewsDetailContent contentView;
        public boolean bound = false;
        public View rootView;

        public DetailContentHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            contentView = (NewsDetailContent) itemView.findViewById(R.id.news_detail_item_content);
        }
    }

    // 原文链接
    public class DetailOriginalHolder extends RecyclerView.ViewHolder {
        private NewsDetailOriginalArticleView originalView;

        public boolean bound = false;

        public DetailOriginalHolder(View itemView) {
            super(itemView);
            originalView = (NewsDetailOriginalArticleView) itemView.findViewById(R.id.news_detail_item_original);
        }
    }

    // 正文(WebView)
    public class DetailWebHolder extends RecyclerView.ViewHolder {
        /**
         * Loaded in the constructor instead of in bindWeb.
         */
        public NewsDetailWebParent webParent = null;

        public boolean bound = false;

        public DetailWebHolder(View itemView) {
            super(itemView);
            // bound is always false when the constructor runs, so the page article's newsinfo and
            // url are loaded as soon as the holder is created, and the flag is set.
            if (!bound) {
                webParent = (NewsDetailWebParent) itemView.findViewById(R.id.webParent);
                webParent.loadDataByInfo(newsinfo, newsinfo.url);
                bound = true;
            }
        }
    }

    // 评论列表Header
    public class DetailModuleHolder extends RecyclerView.ViewHolder {
        /**
         * containerView wraps both texts, and bindModule hides it when both are empty.
         */
        private TextView titleView;
        private TextView subtitleView;
        private View containerView;

        public DetailModuleHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.news_list_header_text);
            subtitleView = (TextView) itemView.findViewById(R.id.news_list_header_subtext);
            containerView = itemView.findViewById(R.id.news_list_header_container);
        }
    }

    // Poll
    public class DetailMoodHolder extends RecyclerView.ViewHolder {
        private NewsDetailPollView pollView;
        public boolean bound = false;

        public DetailMoodHolder(View itemView) {
            super(itemView);
            // The layout root itself is the poll view, so news_detail_item_mood must have a
            // NewsDetailPollView as its root.
            pollView = (NewsDetailPollView) itemView;
        }
    }

    // Comment
    public class DetailCommentHolder extends RecyclerView.ViewHolder {
        /**
         * praiseLayout is the like target, while the whole itemView opens the reply flow through
         * listener.onClickReply.
         */
        public TextView contentView;
        public CircleImageView avatarView;
        public TextView praiseCountView;
        public TextView timeView;
        public ImageView praiseIcon;
        public View dividerView;

        public DetailTimeTextView replyFlagView;

        private RelativeLayout praiseLayout;

        public DetailCommentHolder(View itemView) {
            super(itemView);
            avatarView = (CircleImageView) itemView.findViewById(R.id.comment_nick_img);
            timeView = (TextView) itemView.findViewById(R.id.comment_time);
            contentView = (TextView) itemView.findViewById(R.id.comment_content);
            praiseCountView = (TextView) itemView.findViewById(R.id.comment_praise_num);
            praiseIcon = (ImageView) itemView.findViewById(R.id.comment_praise_img);
            dividerView = itemView.findViewById(R.id.detail_divider);
            replyFlagView = (DetailTimeTextView) itemView.findViewById(R.id.reply_flag);
            praiseLayout = (RelativeLayout) itemView.findViewById(R.id.praiseView);
        }
    }

    /**
     * 没有评论
     */
    public class DetailCommentNullHolder extends RecyclerView.ViewHolder {
        public DetailCommentNullHolder(View itemView) {
            super(itemView);
        }
    }

    // Load more
    public class DetailCommentLoadMoreHolder extends RecyclerView.ViewHolder {
        public IListViewFooter loadMoreFooter;

        public DetailCommentLoadMoreHolder(View itemView) {
            super(itemView);
            // The layout root implements IListViewFooter. The same holder serves both type 8 and
            // type 9.
            loadMoreFooter = (IListViewFooter) itemView;
        }
    }

    // 查看更多评论
    public class DetailViewMoreCommentHolder extends RecyclerView.ViewHolder {
        public View moreButton;

        public DetailViewMoreCommentHolder(View itemView) {
            super(itemView);
            // Clicks on this button are wired in bindViewMore.
            moreButton = itemView.findViewById(R.id.detail_view_more_button);
        }
    }

    // 广告
    public class DetailAdHolder extends RecyclerView.ViewHolder {

        /**
         * Ad views fill themselves through initData in onCreateViewHolder, so onBindViewHolder has
         * no branch for this holder.
         */
        public DetailAdHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Holds the empty View created for unknown view types. No bind method handles it.
     */
    public class DetailUnKownHolder extends RecyclerView.ViewHolder {

        public DetailUnKownHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Holder for the pull-up footer under the recommendation list (type 28). It has no bind logic.
     */
    public class DetailFooterHolder extends RecyclerView.ViewHolder {

        public DetailFooterHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Loads the title once per holder from the DetailTitle's own article together with
     * channelName. Later binds, such as those triggered by refreshAllItems, only call
     * updateSubscriptionStatus. Items that are not a DetailTitle leave the holder unchanged.
     */
    private void bindTitle(DetailTitleHolder viewHolder, int position) {
        if (items.get(position) instanceof DetailTitle) {
            if (!viewHolder.bound) {
                viewHolder.bound = true;
                DetailTitle detailTitle = (DetailTitle) items.get(position);
                viewHolder.titleView.loadData(detailTitle.mFlowNewsinfo, channelName);
            } else {
                viewHolder.titleView.updateSubscriptionStatus();
            }
        }
    }

    /**
     * On the first bind, runs initData with the DetailContent's article. A pending needCheckSize
     * request is then consumed with one checkSize call. The view-more callback is reattached on
     * every bind and forwards to listener.onClickViewMore when a listener exists.
     */
    private void bindContent(DetailContentHolder viewHolder, int position) {
        if (items.get(position) instanceof DetailContent) {
            if (!viewHolder.bound) {
                viewHolder.bound = true;
                // Cleared here so that checkSize is not called right after initData on the same
                // bind.
                needCheckSize = false;

                // 填充数据
                DetailContent detailContent = (DetailContent) items.get(position);
                viewHolder.contentView.initData(detailContent.mFlowNewsinfo, null);
            }

            if (needCheckSize) {
                needCheckSize = false;
                viewHolder.contentView.checkSize();
            }

            // 绑定点击事件回调
            if (viewHolder.contentView != null && listener != null) {
                viewHolder.contentView.setOnClickViewMoreListener(() -> {
                    listener.onClickViewMore();
                });
            }
        }
    }

    private void bindOriginal(DetailOriginalHolder viewHolder, int position) {
        // Loads the original-link view once per holder. Later binds do nothing.
        if (items.get(position) instanceof DetailOriginal && !viewHolder.bound) {
            viewHolder.bound = true;
            DetailOriginal detailOriginal = (DetailOriginal) items.get(position);
            viewHolder.originalView.loadData(detailOriginal.mFlowNewsinfo);
        }
    }

    /**
     * The web page is loaded by the holder's constructor, so binding only checks that the item is
     * a FlowNewsinfo and reattaches the view-more callback.
     */
    private void bindWeb(DetailWebHolder viewHolder, int position) {
        if (items.get(position) instanceof FlowNewsinfo) {
            if (!viewHolder.bound) {
                viewHolder.bound = true;
                needCheckSize = false;
            }

            // 绑定点击事件回调
            if (viewHolder.webParent != null && listener != null) {
                viewHolder.webParent.setOnClickViewMoreListener(() -> {
                    listener.onClickViewMore();
                });
            }
        }
    }

    /**
     * Shows the header when either text or subText is non-empty, setting both. For example, text
     * "Comments" with an empty subText still shows the container. When both are null or empty, the
     * whole container is GONE.
     */
    private void bindModule(DetailModuleHolder viewHolder, int position) {
        if (items.get(position) instanceof DetailModule) {
            DetailModule detailModule = (DetailModule) items.get(position);
            if (!TextUtils.isEmpty(detailModule.text) || !TextUtils.isEmpty(detailModule.subText)) {
                viewHolder.titleView.setText(detailModule.text);
                viewHolder.subtitleView.setText(detailModule.subText);
                viewHolder.containerView.setVisibility(View.VISIBLE);
            } else {
                viewHolder.containerView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Runs once per holder. It attaches the poll view to the host, shows the poll models, wires
     * the click handler, then restores any vote stored by PollUtil. context must be a
     * FragmentActivity here and an Activity for the login guide, or the casts throw.
     */
    private void bindMood(DetailMoodHolder viewHolder, int position) {
        if (items.get(position) instanceof Poll && !viewHolder.bound) {
            viewHolder.bound = true;
            Poll poll = (Poll) items.get(position);
            viewHolder.pollView.attach((FragmentActivity) context);
            viewHolder.pollView.showPollWithPollModels(poll.mPollModelArr);
            viewHolder.pollView.setOnPollViewClickListener((view, clickPosition) -> {
                // Without a presenter the click cannot be sent, so it is ignored.
                if (pollPresenter == null) {
                    return;
                }
                LogFactory.createLog().i("onClickPollItem() - 点击了 Poll 按钮：" + clickPosition);
                // 点击的位置  大于 或 已点过这一个，不可在点击
                if (clickPosition >= poll.mPollModelArr.size()
                        || viewHolder.pollView.isSelectedItem(clickPosition)) {
                    return;
                }
                // Every change is gated on isModifySelect. Restoring a recorded vote below sets it
                // to false, so later clicks do nothing unless the poll view turns it back on.
                if (viewHolder.pollView.isModifySelect()) {
                    // 原来选中的位置
                    int selectedIndex = viewHolder.pollView.getSelectedItemIndex();

                    // 点击的那个Poll
                    NewsDetailPollModel clickPollModel = poll.mPollModelArr.get(clickPosition);

                    // 原来选中的Poll，没有选中时为 null
                    NewsDetailPollModel selectedPollModel = null;
                    if (selectedIndex != -1) {
                        selectedPollModel = poll.mPollModelArr.get(selectedIndex);
                    }

                    NetworkUtil.isNetworkAvailable(context);
                    // 发送点击的Poll
                    pollPresenter.setPendingVote(String.valueOf(clickPollModel.pollId), newsinfo.content_id, clickPollModel.pollCode);
                    // 用点击的Poll名称打点
                    AnalysisProxy.onEvent(context, "article_attitude_click", clickPollModel.name);
                    // Counts are adjusted locally so the result shows at once. The clicked model
                    // gains one, and the previous choice loses one unless it is already zero. For
                    // example, counts 5 and 3 with the choice moving from index 1 to 0 become 6
                    // and 2.
                    clickPollModel.count = clickPollModel.count + 1;
                    // 把上一次种的取消
                    if (selectedIndex != -1
                            && selectedPollModel.count != 0) {
                        selectedPollModel.count--;
                    }
                    // Only a click on the first poll item counts toward the rating prompt.
                    if (clickPosition == 0) {
                        RateManager.countAndPromptRate(context);
                    }
                    // Redraws the updated counts, then marks the selection. The two-argument form
                    // is used when a previous choice existed.
                    viewHolder.pollView.showPollWithPollModels(poll.mPollModelArr);
                    // 设置选中项
                    if (selectedIndex != -1) {
                        viewHolder.pollView.setSelectedItemIndex(clickPosition, selectedIndex);
                    } else {
                        viewHolder.pollView.setSelectedItemIndex(clickPosition);
                    }
                    // 引导登录
                    GuideLoginManager.showGuideLoginIfNeeded((Activity) context, null, 3);
                }
            });
            // 读取已记录的投票
            int chosenRecordValue = PollUtil.getPollValue(context, newsinfo.content_id);

            // 找到后标记选中的位置
            if (chosenRecordValue != -1) {
                // A stored value is matched against pollCode, not against the list index. The item
                // is marked and selection is locked only when its count is above zero, and the
                // loop stops at the first matching code in either case. For example, a stored code
                // matching an item with count 0 leaves the poll open for voting.
                int clickPositionCount = poll.mPollModelArr.size();
                for (int i = 0; i < clickPositionCount; i++) {
                    NewsDetailPollModel sPollModel = poll.mPollModelArr.get(i);
                    if (sPollModel.pollCode == chosenRecordValue) {
                        if (sPollModel.count > 0) {
                            viewHolder.pollView.setSelectedItemIndex(i);
                            viewHolder.pollView.setIsModifySelect(false);
                        }
                        break;
                    }
                }
            }
        }
    }

    // 文字
    private void bindText(ViewHolderText holder, int position) {
        // Casts without checking, so the item at this position must be a FlowNewsinfo. The item is
        // stored as the view tag that recommendClickListener later looks up by identity in items.
        FlowNewsinfo item = (FlowNewsinfo) items.get(position);
        bindTextInfo(holder, item);

        holder.itemView.setTag(R.id.channel_item_tag, item);
        holder.itemView.setOnClickListener(recommendClickListener);

        if (SkinHelper.isNightMode()) {
            holder.itemView.setBackgroundResource(R.drawable.news_skin_recommend_bg_selector_night);
        } else {
            holder.itemView.setBackgroundResource(R.drawable.news_skin_recommend_bg_selector);
        }
    }

    /**
     * Same flow as bindText, plus the thumbnail load before the text.
     */
    private void bindTextImage(ViewHolderTextImage holder, int position) {
        FlowNewsinfo flowNewsinfo = (FlowNewsinfo) items.get(position);

        // IMAGE
        loadTextImage(holder, flowNewsinfo);

        // TEXT
        bindTextInfo(holder, flowNewsinfo);

        holder.itemView.setTag(R.id.channel_item_tag, flowNewsinfo);
        holder.itemView.setOnClickListener(recommendClickListener);

        if (SkinHelper.isNightMode()) {
            holder.itemView.setBackgroundResource(R.drawable.news_skin_recommend_bg_selector_night);
        } else {
            holder.itemView.setBackgroundResource(R.drawable.news_skin_recommend_bg_selector);
        }
    }

    /**
     * Uses the first image only when its img_url is non-empty. surl is preferred when it has any
     * characters, and the URL is sized with AttsInitHelper.imageSizeParam. With no usable image,
     * url stays empty and only the placeholder is shown.
     */
    private void loadTextImage(ViewHolderTextImage holder, FlowNewsinfo flowNewsinfo) {
        AttsInitHelper.initImageSizeParam(context);
        String url = "";
        boolean isForceLoad = false;
        if (flowNewsinfo.list_images != null
                && flowNewsinfo.list_images.size() > 0
                && !TextUtils.isEmpty(flowNewsinfo.list_images.get(0).img_url)) {
            // length() is called on surl directly, so surl must not be null once img_url is
            // present.
            url = (flowNewsinfo.list_images.get(0).surl.length() > 0) ? flowNewsinfo.list_images.get(0).surl : flowNewsinfo.list_images.get(0).img_url;
            isForceLoad = flowNewsinfo.list_images.get(0).isForceLoad;
            url = ImageUtils.composeImgUrl(url, AttsInitHelper.imageSizeParam);
        }
        // The placeholder resource is picked from the article id truncated to int.
        int placeholderResId = GlideImageLoader.getNormalPlaceholder((int) flowNewsinfo.id);
        GlideImageLoader.getInstance().loadImage(context, holder.image, url, placeholderResId, 0, false, isForceLoad, true, null);
    }

    /**
     * The holder is passed to loadTextImage, so it shares the text-image thumbnail path. The
     * duration comes from list_video: a null list_video or a null duration becomes "" and hides
     * the label, while a value such as "03:15" is shown. Unlike the other cards, no night or day
     * background is set here.
     */
    private void bindVideoExplore(ViewHolderVideoExplore holder, int position) {
        FlowNewsinfo item = (FlowNewsinfo) items.get(position);
        loadTextImage(holder, item);

        bindTextInfo(holder, item);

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
        holder.itemView.setOnClickListener(recommendClickListener);
    }

    /**
     * Shared by every recommended card. It shows the title and source and sets the bottom padding
     * to zero while keeping the other three sides. The second block of visibility calls sets the
     * same four views to GONE again.
     */
    private void bindTextInfo(ViewHolderText holder, FlowNewsinfo item) {
        holder.titleText.setVisibility(View.VISIBLE);
        bindTitleText(holder.titleText, item); // 设置 titleText

        holder.featureBar.setVisibility(View.VISIBLE);
        holder.itemView.setPadding(holder.itemView.getPaddingLeft(), holder.itemView.getPaddingTop(),
                holder.itemView.getPaddingRight(), 0);
        holder.sourceName.setVisibility(View.VISIBLE);
        holder.sourceName.setText(item.source); // 设置来源

        // 只显示来源
        holder.praiseText.setVisibility(View.GONE);
        holder.commentText.setVisibility(View.GONE);
        holder.shareText.setVisibility(View.GONE);
        holder.deleteIcon.setVisibility(View.GONE);


        holder.praiseText.setVisibility(View.GONE);
        holder.commentText.setVisibility(View.GONE);
        holder.shareText.setVisibility(View.GONE);
        holder.deleteIcon.setVisibility(View.GONE);
    }

    /**
     * With every Debug switch off, the plain title is shown in the night or day title colour. With
     * any switch on, an HTML prefix is built instead: the content id in red, then the decoded
     * cpack in blue, followed by either the title or its translation. The theme colour is not set
     * on that path.
     */
    private void bindTitleText(TextView titleTextView, FlowNewsinfo item) {
        // NewID-CPack，CPack编码，上下翻译
        if (Debug.newIdEnabled || Debug.cpackEnabled || Debug.translatorEnabled) {
            StringBuilder contentBuilder = new StringBuilder(128);
            if (Debug.newIdEnabled) {
                contentBuilder.append("<font color='red'>");
                contentBuilder.append(item.content_id);
                contentBuilder.append("</font> ");
            }
            if (Debug.cpackEnabled) {
                contentBuilder.append("<font color='blue'>");
                // Base64 decoding throws for input that is not valid Base64, and the bytes become
                // a String in the platform default charset.
                contentBuilder.append(new String(Base64.decode(item.cpack, Base64.NO_WRAP)));
                contentBuilder.append("</font> ");
            }

            if (Debug.translatorEnabled) {
                // With no cached translation, the prefix and original title are shown first. The
                // callback later appends the translation to the same builder, which holds only the
                // prefix, and caches it on the item, so later binds take the else branch.
                if (item.translationTitle == null || item.translationTitle.length() == 0) {
                    Spanned spanned = Html.fromHtml(contentBuilder.toString() + item.title);
                    titleTextView.setText(spanned);
                    Debug.getInstance().translate(item.title, new Debug.ITranslateResponse() {
                        @Override
                        public void onTranslated(String source, final String translation) {
                            // runOnUiThread needs an Activity, so the translation result is only
                            // applied when context is one.
                            if (context instanceof Activity) {
                                ((Activity) context).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        item.translationTitle = translation;
                                        contentBuilder.append(translation);
                                        titleTextView.setText(Html.fromHtml(contentBuilder.toString()));
                                    }
                                });
                            }
                        }
                    });
                } else {
                    contentBuilder.append(item.translationTitle);
                    Spanned spanned = Html.fromHtml(contentBuilder.toString());
                    titleTextView.setText(spanned);
                }
            } else {
                contentBuilder.append(item.title);
                Spanned spanned = Html.fromHtml(contentBuilder.toString());
                titleTextView.setText(spanned);
            }
        }
        // 常规逻辑
        else {
            titleTextView.setText(item.title);
            int titleTextColorResId = SkinHelper.isNightMode() ? R.color.theme_title_text_night_color : R.color.theme_title_text_color;
            titleTextView.setTextColor(ContextCompat.getColor(context, titleTextColorResId));
        }
    }


    /**
     * Loads the big image before the shared text and click setup. Tagging works the same way as
     * for the other cards.
     */
    private void bindFullImage(ViewHolderFullImage holder, int position) {
        FlowNewsinfo flowNewsinfo = (FlowNewsinfo) items.get(position);
        loadFullImage(holder, flowNewsinfo);

        bindTextInfo(holder, flowNewsinfo);

        holder.itemView.setTag(R.id.channel_item_tag, flowNewsinfo);
        holder.itemView.setOnClickListener(recommendClickListener);

        if (SkinHelper.isNightMode()) {
            holder.itemView.setBackgroundResource(R.drawable.news_skin_recommend_bg_selector_night);
        } else {
            holder.itemView.setBackgroundResource(R.drawable.news_skin_recommend_bg_selector);
        }
    }

    /**
     * Sizes the request from the first image. When both sides exceed 1, the width is capped at the
     * device width and the height is scaled to keep the ratio; for example, 1440x810 on a
     * 1080-wide screen requests 1080x607. Otherwise the device width and the precomputed scaled
     * height from AttsInitHelper are used.
     */
    private void loadFullImage(ViewHolderFullImage holder, FlowNewsinfo flowNewsinfo) {
        String url = "";
        boolean isForceLoad = false;
        int width = 0;
        int height = 0;
        if (flowNewsinfo.list_images != null && flowNewsinfo.list_images.size() > 0) {
            // TextUtils.isEmpty makes a null surl fall back to img_url here.
            url = (!TextUtils.isEmpty(flowNewsinfo.list_images.get(0).surl)) ? flowNewsinfo.list_images.get(0).surl : flowNewsinfo.list_images.get(0).img_url;
            isForceLoad = flowNewsinfo.list_images.get(0).isForceLoad;
            width = flowNewsinfo.list_images.get(0).width;
            height = flowNewsinfo.list_images.get(0).height;
        }
        if (width > 1 && height > 1) {
            int screenW = Math.min(width, DeviceConfig.getDeviceWidth());
            // The width is cast to float before dividing so the height is not cut down by integer
            // division until the final cast.
            int screenH = (int) (((float) (screenW * height)) / ((float) width));
            url = ImageUtils.composeImgUrl(url, screenW, screenH);
        } else {
            AttsInitHelper.initDeviceWidth(context);
            url = ImageUtils.composeImgUrl(url, AttsInitHelper.deviceWidth, AttsInitHelper.deviceWidthScaledHeight);
        }
        // The display ratio defaults to 1.785 when either dimension is missing. A 1440x810 image
        // gives 1440 / 810 ≈ 1.778.
        float ratio = 1.785f;
        if (width > 0 && height > 0) {
            ratio = (float) width * 1.0f / (float) height;
        }
        holder.image.setRatio(ratio);

        int placeholderResId = GlideImageLoader.getBigPlaceholder((int) flowNewsinfo.id);
        GlideImageLoader.getInstance().loadImage(context, holder.image, url, placeholderResId, 0, false, isForceLoad, true, null);
    }

    /**
     * A null image list is replaced on the item itself by an empty one, so loadThreeImages can
     * read its size. The images container gets the same tag and listener as the row, so taps on
     * the pictures also open the article.
     */
    private void bindThreeImage(ViewHolderThreeImage holder, int position) {
        FlowNewsinfo flowNewsinfo = (FlowNewsinfo) items.get(position);
        if (flowNewsinfo.list_images == null) {
            flowNewsinfo.list_images = new ArrayList<Imgs>(0);
        }
        loadThreeImages(holder, flowNewsinfo, true);
        bindTextInfo(holder, flowNewsinfo);

        holder.imagesContainer.setTag(R.id.channel_item_tag, flowNewsinfo);
        holder.imagesContainer.setOnClickListener(recommendClickListener);

        holder.itemView.setTag(R.id.channel_item_tag, flowNewsinfo);
        holder.itemView.setOnClickListener(recommendClickListener);

        if (SkinHelper.isNightMode()) {
            holder.itemView.setBackgroundResource(R.drawable.news_skin_recommend_bg_selector_night);
        } else {
            holder.itemView.setBackgroundResource(R.drawable.news_skin_recommend_bg_selector);
        }
    }

    /**
     * Shows up to three images. With two images, the container and the first two slots are visible
     * and the third is INVISIBLE, so it still takes its space. isForward only changes the load
     * order; this adapter always passes true.
     */
    private void loadThreeImages(ViewHolderThreeImage holder, FlowNewsinfo flowNewsinfo, boolean isForward) {
        int imgCount = flowNewsinfo.list_images.size();
        holder.imagesContainer.setVisibility(imgCount > 0 ? View.VISIBLE : View.GONE);
        holder.image1.setVisibility(imgCount > 0 ? View.VISIBLE : View.INVISIBLE);
        holder.image2.setVisibility(imgCount > 1 ? View.VISIBLE : View.INVISIBLE);
        holder.image3.setVisibility(imgCount > 2 ? View.VISIBLE : View.INVISIBLE);
        AttsInitHelper.initThreeImgSize(context);
        if (isForward) {
            // size is the last index to load, min(3, count) - 1. With zero images it is -1 and the
            // loop does not run; with five images only indexes 0 to 2 load.
            for (int i = 0, size = Math.min(3, imgCount) - 1; i <= size; i++) {
                String url = (!TextUtils.isEmpty(flowNewsinfo.list_images.get(i).surl)) ? flowNewsinfo.list_images.get(i).surl : flowNewsinfo.list_images.get(i).img_url;
                url = ImageUtils.composeLargeImgUrl(url, AttsInitHelper.threeImgWidth, AttsInitHelper.threeImgHeight);
                ImageView imageView = null;
                if (i == 0) {
                    imageView = holder.image1;
                } else if (i == 1) {
                    imageView = holder.image2;
                } else if (i == 2) {
                    imageView = holder.image3;
                }

                // Each slot passes the id plus its index to pick its own placeholder.
                int placeholderResId = GlideImageLoader.getNormalPlaceholder((int) flowNewsinfo.id + i);
                GlideImageLoader.getInstance().loadImage(context, imageView, url, placeholderResId, 0, false, flowNewsinfo.list_images.get(i).isForceLoad, true, null);
            }
        } else {
            // The reverse order loads from the last shown slot down to the first. Here surl is
            // read with length(), so it must be non-null.
            for (int i = Math.min(3, imgCount) - 1; i >= 0; i--) {
                String url = (flowNewsinfo.list_images.get(i).surl.length() > 0) ? flowNewsinfo.list_images.get(i).surl : flowNewsinfo.list_images.get(i).img_url;
                url = ImageUtils.composeLargeImgUrl(url, AttsInitHelper.threeImgWidth, AttsInitHelper.threeImgHeight);
                ImageView imageView = null;
                if (i == 0) {
                    imageView = holder.image1;
                } else if (i == 1) {
                    imageView = holder.image2;
                } else if (i == 2) {
                    imageView = holder.image3;
                }

                int placeholderResId = GlideImageLoader.getNormalPlaceholder((int) flowNewsinfo.id + i);
                GlideImageLoader.getInstance().loadImage(context, imageView, url, placeholderResId, 0, false, flowNewsinfo.list_images.get(i).isForceLoad, true, null);
            }
        }
    }

    public void refreshAllItems() {
        // Rebinds every position without changing the count. Holders with a bound flag only
        // refresh light state, such as the title's subscription status.
        notifyItemRangeChanged(0, items.size());
    }

    /**
     * Fills an AdX slot from the ad cache, but only for items in the 103 group and only when
     * viewMode is not 1. When the holder has providers, a request token is built once per item, a
     * demand is reported when needed, and a cached ad is rendered with its UUID kept in adKey.
     * Without providers or without a cached ad, the slot collapses.
     */
    private void bindAdX(ViewHolderAdX holder, int position) {
        if (viewMode == 1
                || !BaseObj.isItemType103Group(items.get(position))) {
            return;
        }
        AdNews flowNewsinfo = (AdNews) items.get(position);
        AdModel adModel = null;
        // 判断广告位是否存在
        if (AdSetting.getInstance().hasProviders(flowNewsinfo.adHolder)) {
            // Built once per item, so rebinding the same AdNews keeps its token and its first bind
            // time, which later no-fill and fill reports measure from.
            if (TextUtils.isEmpty(flowNewsinfo.adDemandToken)) {
                int adspace_position = flowNewsinfo.adspace_position;

                flowNewsinfo.adDemandToken = AdStatistics.buildRequestId(
                        flowNewsinfo.adHolder,
                        flowNewsinfo.scenario,
                        adspace_position);
                flowNewsinfo.adBindTime = System.currentTimeMillis();
            }
            // pending 状态下立即上报请求
            boolean isPending = AdStatistics.isPending(flowNewsinfo.adHolder, flowNewsinfo.adDemandToken);
            // A non-empty adKey means an ad was already rendered for this item, so no new demand
            // is reported. Otherwise isPending is set to true right after reporting, so a fill on
            // this same bind is reported against the token.
            if (TextUtils.isEmpty(flowNewsinfo.adKey) && !isPending) {
                AdStatistics.reportOriginalDemandWithRequest(
                        flowNewsinfo.adHolder,
                        flowNewsinfo.scenario,
                        flowNewsinfo.adDemandToken);
                isPending = true;
            }
            // 从缓存中取出广告
            adModel = AlnedexAdCache.getInstance().getAd(
                    flowNewsinfo.adKey, flowNewsinfo.adHolder, flowNewsinfo.scenario, false);

            // 如果从缓存中取出广告则渲染
            if (adModel != null) {
                // 广告填充成功
                if (isPending) {
                    // Fill success is reported only while the request is pending, together with
                    // the time since the first bind.
                    AdStatistics.reportFillSuccessIfPending(
                            adModel,
                            flowNewsinfo.adHolder,
                            flowNewsinfo.scenario,
                            flowNewsinfo.getTimeSinceBind(),
                            flowNewsinfo.adDemandToken);
                }
                // 将广告的唯一标识存入到每条flowNewsinfo
                flowNewsinfo.adKey = adModel.adUUID;
                holder.itemView.setVisibility(View.VISIBLE);
                NewsAdContainer container = (NewsAdContainer) holder.itemView.findViewById(R.id.channel_list_item_adX_container);

                // Holder "15" never uses the big-image layout. Other holders alternate by item
                // index: index 4 gets the big image and index 5 does not.
                if ("15".equals(flowNewsinfo.adHolder)) {
                    container.isRecommandBigImgAd = false;
                } else {
                    container.isRecommandBigImgAd = (flowNewsinfo.index % 2 == 0);//偶数的，显示大图
                }

                container.loadAd(adModel, items, position, flowNewsinfo, true, false);
                if ("Google".equals(adModel.adSource)) {
                    //google模板背景颜色改变
                    if (SkinHelper.isNightMode()) {
                        holder.itemView.setBackgroundResource(R.drawable.skin_xz_fragment_item_selector_night);
                    } else {
                        holder.itemView.setBackgroundResource(R.drawable.skin_xz_fragment_item_selector);
                    }
                }
                // Restores a slot that an earlier failed bind collapsed to height 0, so a recycled
                // row becomes visible again.
                if (holder.itemView.getLayoutParams().height == 0) {
                    holder.itemView.getLayoutParams().height = LinearLayout.LayoutParams.WRAP_CONTENT;
                    holder.itemView.requestLayout();
                }
                // 广告注册点击View
                bindAdRegister(holder, flowNewsinfo, adModel);
                LogFactory.createLog().i("onBindAdStyleX success");
            }

            // 广告从缓存中取出后，判断是否需要触发广告预请求
            String demandToken = AdStatistics.isPending(flowNewsinfo.adHolder, flowNewsinfo.adDemandToken) ? flowNewsinfo.adDemandToken : "";
            AlnedexAdCache.getInstance().preLoadAfterGetAd(BaseMainApplication.getInstance(), "DETAIL", flowNewsinfo.adHolder, flowNewsinfo.scenario, adModel, demandToken);
        }
        // 如果没有广告
        if (adModel == null) {
            // Also reached when the holder has no providers, since adModel stays null then.
            // Clearing adKey lets a later bind report a new demand, and the height of 0 together
            // with GONE collapses the row until a successful bind restores it.
            flowNewsinfo.adKey = "";
            holder.itemView.setVisibility(View.GONE);
            holder.itemView.getLayoutParams().height = 0;
            holder.itemView.requestLayout();
            LogFactory.createLog().i("onBindAdStyleX failure");
        }
    }

    private void bindAdRegister(ViewHolderAdX holder, AdNews flowNewsinfo, AdModel adModel) {
        // Hands the ad model and item to the container so it can register views for ad
        // interaction. Nothing is registered when adModel is null.
        if (!registerAdInteraction) {
            return;
        }

        if (adModel != null) {
            NewsAdContainer adsContainer = (NewsAdContainer) holder.itemView.findViewById(R.id.channel_list_item_adX_container);
            adsContainer.bindAdRegisterViewForInteraction(adModel, flowNewsinfo);
        }
    }

    /**
     * Fills one comment row. The reply label comes from childCommentCount: 0 gives the no-reply
     * text, 1 gives "1 " plus the single text, and 5 gives "5 " plus the plural text. Then the
     * like count, avatar, content, localized time and like icon are set. The divider is hidden
     * when the comment is the last item in the list.
     */
    private void bindComment(DetailCommentHolder holder, int position) {
        if (items.get(position) instanceof NewsDetailComment) {
            final NewsDetailComment comment = (NewsDetailComment) items.get(position);
            holder.avatarView.refreshDrawableState();

            holder.replyFlagView.setTvTimeBg(comment.childCommentCount);
            if (comment.childCommentCount == 0) {
                holder.replyFlagView.setText(context.getResources().getString(R.string.reply_no_one));
            } else if (comment.childCommentCount == 1) {
                holder.replyFlagView.setText("1 " + context.getResources().getString(R.string.reply_only_one));
            } else if (comment.childCommentCount > 1) {
                holder.replyFlagView.setText(comment.childCommentCount + " " + context.getResources().getString(R.string.reply_above_one));
            }
            boolean isPraised = comment.isUserPointLikeComment;
            updateCommentLikeCount(comment, holder);

            // With no photo, a stock avatar is picked from the hash of the comment id, or from 0
            // when the id is null.
            if (holder != null && holder.avatarView != null && comment.userPhoto != null
                    && !comment.userPhoto.equalsIgnoreCase("")) {
                GlideImageLoader.getInstance().loadImage(context, holder.avatarView, comment.userPhoto,
                        R.drawable.user_center_head_default, 0, false, true, false, null);
            } else {
                holder.avatarView.setImageResource(RandomImage.avatarAt(comment.commId != null ? comment.commId.hashCode() : 0));
            }
            holder.contentView.setText(comment.commContent);
            holder.timeView.setText(StringUtils.formatCommentTime(context, MustParam.getInstance(context).getLan(), comment.commInsertTime));

            holder.dividerView.setVisibility(View.VISIBLE);
            if (isPraised) {
                holder.praiseIcon.setImageResource(SkinHelper.isNightMode() ? R.drawable.comment_icon_zan_p_night : R.drawable.comment_icon_zan_p);
            } else {
                holder.praiseIcon.setImageResource(SkinHelper.isNightMode() ? R.drawable.comment_icon_zan_n_night : R.drawable.comment_icon_zan_n);
            }
            holder.praiseLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    onCommentPraiseClick(comment, holder);
                }

            });
            // Clicking the row records this position and the current reply count before calling
            // onClickReply, so updateReplyPosition can later compute how many replies were added.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle data = new Bundle();
                    data.putParcelable("comment", comment);
                    if (listener != null) {
                        // Only recorded when a listener exists, so updateReplyPosition keeps
                        // returning -1 if no reply was started.
                        replyPosition = position;
                        replyChildCount = comment.childCommentCount;
                        listener.onClickReply(data);
                    }
                }

            });

            if (getItemCount() == position + 1) {
                holder.dividerView.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Toggles the like. Without a network only a toast is shown. Otherwise the presenter updates
     * the comment, or setCommentPraised does it locally when there is no presenter. The icon and
     * count are then read back from the comment, so the presenter path relies on setCommentLiked
     * changing the comment before it returns. The popup appears only for a new like, and the
     * barrage and analytics are notified.
     */
    private void onCommentPraiseClick(NewsDetailComment comment, DetailCommentHolder holder) {
        if (!NetworkUtil.isNetworkAvailable(context)) {
            ToastUtils.showShort(context, context.getResources().getString(R.string.app_net_failed));
            return;
        }

        // 更新点赞状态
        if (commentPresenter != null) {
            commentPresenter.setCommentLiked(comment, !comment.isUserPointLikeComment);
        } else {
            setCommentPraised(comment, !comment.isUserPointLikeComment);
        }

        // 设置点赞图标
        boolean isPraised = comment.isUserPointLikeComment;
        if (isPraised) {
            holder.praiseIcon.setImageResource(SkinHelper.isNightMode() ? R.drawable.comment_icon_zan_p_night : R.drawable.comment_icon_zan_p);
        } else {
            holder.praiseIcon.setImageResource(SkinHelper.isNightMode() ? R.drawable.comment_icon_zan_n_night : R.drawable.comment_icon_zan_n);
        }

        // 更新点赞数
        updateCommentLikeCount(comment, holder);

        // 展示Popup
        if (isPraised) {
            showPraisePopup(holder.praiseIcon);
        }

        if (commentBarrage != null) {
            commentBarrage.onCommentUpdated(comment);
        }

        AnalysisProxy.onEvent(context, "article_like");
    }

    /**
     * Created on the first like and reused for every later one.
     */
    private PopupWindow praisePopup = null;

    /**
     * 更新评论点赞数
     */
    private void updateCommentLikeCount(NewsDetailComment comment, DetailCommentHolder holder) {
        // StringUtils.getNum formats commLike for display.
        String num = StringUtils.getNum(comment.commLike);
        holder.praiseCountView.setText(num);
    }

    /**
     * For type 8, loading() is shown only while the presenter reports loadingMore and not hasMore;
     * otherwise normal() is shown. Type 9 always calls loading().
     */
    private void bindLoadMore(DetailCommentLoadMoreHolder holder, int position) {
        if (getItemViewType(position) == 8) {
            if (commentPresenter != null
                    && commentPresenter.loadingMore
                    &&
                    !commentPresenter.hasMore) {
                holder.loadMoreFooter.loading();
            } else {
                holder.loadMoreFooter.normal();
            }
        } else {
            holder.loadMoreFooter.loading();
        }
    }

    private void bindViewMore(DetailViewMoreCommentHolder holder, int position) {
        // The click is reattached on every bind, and both the analytics event and the callback
        // happen only when a listener exists.
        holder.moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    AnalysisProxy.onEvent(BaseMainApplication.getInstance(), "allcomment_click");
                    listener.onClickViewMoreComment();
                }
            }
        });
    }

    /**
     * Asks for one checkSize on a later content bind. Setting it does not trigger a rebind, so the
     * caller must also cause the content row to rebind.
     */
    public void setNeedCheckSize(boolean needAdvert2Render) {
        this.needCheckSize = needAdvert2Render;
    }

    public void addAdNews(AdNews flowNewsinfo) {
        // The next show of this item skips its impression report in onRecyclerItemShow.
        adNewsList.add(flowNewsinfo);
    }

    /**
     * Position and reply count of the comment most recently opened for reply. Both stay -1 until a
     * comment row is clicked with a listener present.
     */
    private int replyPosition = -1;
    private int replyChildCount = -1;

    /**
     * One listener is shared by every recommended card, so its 650 ms debounce applies across all
     * the cards.
     */
    private RecommendItemClickListener recommendClickListener = new RecommendItemClickListener();

    /**
     * Local fallback used when there is no presenter. It sets the flag and moves commLike by one,
     * never going below 0; for example, unliking at 0 stays 0.
     */
    private void setCommentPraised(NewsDetailComment comment, boolean isPositive) {
        comment.isUserPointLikeComment = isPositive;

        // 更新本地状态
        if (isPositive) {
            comment.commLike++;
        } else {
            comment.commLike = Math.max(0, comment.commLike - 1);
        }
    }

    /**
     * Places the popup 12dp to the right of the icon and raises it by the icon's height plus 18dp,
     * so it appears over the icon instead of below it. A Handler on the calling thread's looper
     * dismisses it 400 ms later.
     */
    private void showPraisePopup(View target) {
        if (praisePopup == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View praisePopView = inflater.inflate(R.layout.news_comment_praise_pop, null);
            praisePopup = new PopupWindow(praisePopView, ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            praisePopup.setFocusable(true);
            praisePopup.setAnimationStyle(R.style.praise_popwindow);
        }

        praisePopup.showAsDropDown(target, DensityUtils.dp2px(context, 12.0f), -(target.getHeight() + DensityUtils.dp2px(context, 18.0f)));
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                dismissPraisePopup();
            }
        }, 400);
    }

    private void dismissPraisePopup() {
        if (praisePopup != null) {
            praisePopup.dismiss();
        }
    }

    /**
     * Reports exposure for a row that became visible. News cards of type 101 or the special types
     * are reported with the page article's content id and its content type as 8-digit hex, through
     * the module report when referee maps the position to module 2 and as a plain news show
     * otherwise. Ad rows report an impression unless the item was registered through addAdNews or
     * its cached model is already shown, and then notify the container.
     */
    public void onRecyclerItemShow(RecyclerView recyclerView, View itemView, int position) {
        // Positions outside items are ignored.
        if (position < 0 || position >= items.size()) {
            return;
        }

        BaseObj flowNewsinfoBase = items.get(position);
        if (BaseObj.isItemType101(flowNewsinfoBase)
                || BaseObj.isSpecialType(flowNewsinfoBase)) {
            // 资讯卡片曝光
            FlowNewsinfo flowNewsinfo = (FlowNewsinfo) items.get(position);
            String content_id;
            if (this.newsinfo != null) {
                content_id = this.newsinfo.content_id;
            } else {
                content_id = "";
            }

            String content_type;
            if (this.newsinfo != null) {
                content_type = StringUtils.intToHexString(this.newsinfo.content_type, 8);
            } else {
                content_type = "";
            }
            if (referee != null && referee.resolveModuleCode(position) == 2) {
                AnalysisProxy.reportExposureInModule(flowNewsinfo, "0x0121ff", content_id, content_type);
            } else {
                AnalysisProxy.reportNewsShow(flowNewsinfo, content_id, content_type);
            }
        } else if (BaseObj.isItemType103Group(flowNewsinfoBase)) {
            AdNews flowNewsinfo = (AdNews) items.get(position);
            if (viewMode != 1) {
                AdModel adModel = AlnedexAdCache.getInstance().getAd(
                        flowNewsinfo.adKey, flowNewsinfo.adHolder, flowNewsinfo.scenario, false);
                LogFactory.createLog().d("onRecyclerItemShow - flowNewsinfo.isAd: "
                        + "flowNewsinfo.adKey = " + flowNewsinfo.adKey + ", adHolder = "
                        + flowNewsinfo.adHolder + ", adModel = " + adModel);

                // A registered item is removed here, so only its first show skips the report.
                if (adNewsList.contains(flowNewsinfo)
                        || (adModel != null && adModel.isShow)) {
                    adNewsList.remove(flowNewsinfo);
                } else {
                    AdStatistics.reportImpression(flowNewsinfo.adHolder, 0);
                }

                if (itemView instanceof NewsAdContainer) {
                    ((NewsAdContainer) itemView).onShowAd();
                }
            }
        }
    }

    /**
     * When an ad row leaves the screen without an adKey, a no-fill is reported with the time since
     * its first bind. The container is then told that the ad is no longer shown. Both steps are
     * skipped when viewMode is 1.
     */
    public void onRecyclerItemHide(RecyclerView recyclerView, View itemView, int position) {
        if (position < 0 || position >= items.size()) {
            return;
        }

        LogFactory.createLog().d("onRecyclerItemHide() - position = " + position);
        BaseObj item = items.get(position);

        if (BaseObj.isItemType103Group(item)) {
            AdNews flowNewsinfo = (AdNews) item;
            if (viewMode != 1) {
                if (!flowNewsinfo.hasAdKey()) {
                    AdStatistics.reportNoFill(
                            flowNewsinfo.adHolder,
                            flowNewsinfo.scenario,
                            System.currentTimeMillis() - flowNewsinfo.adBindTime,
                            flowNewsinfo.adDemandToken);
                }

                if (itemView instanceof NewsAdContainer) {
                    ((NewsAdContainer) itemView).onUnShowAd();
                }
            }
        }
    }

    /**
     * Returns how many replies were added since the row was clicked; for example, 2 recorded and 5
     * now gives 3. It also rebinds that row. It returns -1 when no row was clicked. replyPosition
     * is not reset here, so repeated calls compare against the same recorded count.
     */
    public int updateReplyPosition(NewsDetailComment comment) {
        int change = -1;
        if (replyPosition != -1) {
            change = comment.childCommentCount - replyChildCount;
            notifyItemChanged(replyPosition);
        }
        return change;
    }

    /**
     * @see #recommendClickListener
     */
    private class RecommendItemClickListener implements View.OnClickListener {
        /**
         * Time of the last accepted click, shared by every card that uses this listener.
         */
        long clickTimeTemp = 0;

        @Override
        public void onClick(View view) {
            long clickTime = System.currentTimeMillis();
            long timeInterval = 650L;
            // Clicks within 650 ms of the last accepted one are dropped. Math.abs also drops
            // clicks when the clock has moved back by less than that interval.
            if (Math.abs(clickTime - clickTimeTemp) < timeInterval) {
                return;
            }
            clickTimeTemp = clickTime;
            Object tag = view.getTag(R.id.channel_item_tag);
            BaseObj item = null;
            if (tag instanceof BaseObj) {
                item = (BaseObj) tag;
            }
            if (tag == null) {
                return;
            }
            // The tag is found by identity in items, so an item that is no longer in the list is
            // ignored.
            int index = -1;
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i) == tag) {
                    index = i;
                    break;
                }
            }
            if (index < 0 || index >= items.size()) {
                return;
            }
            // Both branches open the next article the same way; they differ only in the analytics
            // event and the report call. The content type is sent as 8-digit hex in both.
            FlowNewsinfo flowNewsinfo = (FlowNewsinfo) item;
            if (referee != null && referee.resolveModuleCode(index) == 2) {
                NewsDetailController.startNewsDetailWithNext(context, flowNewsinfo, newsinfo);
                // 打点：点击“更多推荐”列表中的新闻
                AnalysisProxy.onEvent(context, "article_more_recommend");
                String content_type = StringUtils.intToHexString(newsinfo.content_type, 8);
                AnalysisProxy.reportClickInModule(flowNewsinfo, "0x0121ff", "2", newsinfo.content_id, content_type);
            } else {
                NewsDetailController.startNewsDetailWithNext(context, flowNewsinfo, newsinfo);
                // 打点：点击相关推荐新闻
                AnalysisProxy.onEvent(context, "article_relatedArticles");
                String content_type = StringUtils.intToHexString(newsinfo.content_type, 8);
                AnalysisProxy.reportNewsClick(flowNewsinfo, "2", newsinfo.content_id, content_type);
            }
        }
    }
}
