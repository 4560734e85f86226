/*
 * Feeds a lock-screen RecyclerView pager with news cards, meme cards, ad rows, a logo header row
 * and a loading footer row. The backing list is built as a type-1 header row, then the news items,
 * then a type-2 footer row; replaceNewsList and insertNewsList keep that frame while changing the
 * items between, and onNoMoreData swaps the frame out. getItemViewType returns each row's
 * dataType, onCreateViewHolder maps that number to a layout and holder, and onBindViewHolder
 * routes the holder to a matching bind method. Every clickable view is given one shared
 * LockClickListener, which debounces taps and picks its action by view id, reading back the data
 * that binding stored in view tags. The context is cast to Activity or LockViewPageActivity for
 * navigation, so the adapter must be created with that activity.
 */
package com.module.news.lock.view.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.alnedex.analysis.AnalysisProxy;
import com.alnedex.core.imagedownload.GlideImageLoader;
import com.alnedex.core.log.CommonLog;
import com.alnedex.core.log.LogFactory;
import com.alnedex.core.utils.DensityUtils;
import com.alnedex.core.utils.ImageUtils;
import com.alnedex.core.utils.ListUtils;
import com.alnedex.core.utils.ScreenUtils;
import com.alnedex.core.utils.StringUtils;
import com.alnedex.datasdk.XZDataAgent;
import com.alnedex.datasdk.model.entity.news.FlowNewsinfo;
import com.alnedex.datasdk.model.entity.news.Imgs;
import com.module.base.application.BaseMainApplication;
import com.module.base.common.CommonUtil;
import com.module.base.common.DataReportUtil;
import com.module.base.common.ShareUtil;
import com.module.base.common.view.RoundedImageView;
import com.module.base.models.NewsSharedDialog;
import com.module.base.router.CommonRouter;
import com.module.base.widget.BadgeView;
import com.module.news.R;
import com.module.news.detail.controller.NewsDetailController;
import com.module.news.detail.presenter.BottomPopPresenter;
import com.module.news.lock.biz.LockFlowNewsInfo;
import com.module.news.lock.presenter.LockNewsPresenter;
import com.module.news.lock.presenter.LockSourceCardPresenter;
import com.module.news.lock.view.LockNewsRelativeLayout;
import com.module.news.lock.view.LockRecyclerViewPage;
import com.module.news.lock.view.LockViewPageActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * @Description 锁屏资讯列表的Adapter，负责各类型Item的具体展示逻辑
 */
public class LockViewPageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Must be the hosting LockViewPageActivity: click handling casts it to Activity or
     * LockViewPageActivity to open screens and finish the lock screen.
     */
    private Context context;
    /**
     * The adapter's own list, separate from any list passed in; positions in it are adapter
     * positions, header row included, so index 1 is the first real item.
     */
    private ArrayList<LockFlowNewsInfo> newsList;
    private LayoutInflater inflater;
    private LockNewsPresenter presenter;
    private LockRecyclerViewPage recyclerPage;
    /**
     * Requested image width in pixels, screen width minus 90dp; e.g. a 720px-wide screen at
     * density 2 gives 720 - 180 = 540px, which composeImgUrl receives with the image height.
     */
    private int itemWidth = -1;                         //资讯item的宽度
    /**
     * 400dp in pixels, used as the image height when a source card has cardStyle "1".
     */
    private int tallCardHeight;                         //需要展示左侧文本容高的图片高度
    /**
     * 230dp in pixels, the default image height and the spacer height set in type-1 cards; at
     * density 2 it is 460px.
     */
    private int shortCardHeight;                        //装图片的容器高度
    /**
     * Ten sixteenths of the tall height, multiplied before dividing so integer math keeps
     * precision: 800px * 10 / 16 = 500px.
     */
    private int memesImageHeight;                       //Memes图view的长
    /**
     * Scale factor from dp to px, used for the small-screen padding in bindNewsItem.
     */
    private float density;
    /**
     * Screen height in pixels; bindNewsItem treats heights of 800 or less as a small screen.
     */
    private float screenHeight = 0;
    private CommonLog log = LogFactory.createLog();
    /**
     * Only onNoMoreData sets this, and nothing in this class sets it back to false.
     */
    private boolean noMoreData;
    /**
     * One instance serves every row, so its 500ms debounce applies across all clickable views of
     * the list, not per view.
     */
    private LockClickListener clickListener;
    /**
     * Optional; while null, no click is intercepted and every tap goes straight to its action.
     */
    private IItemClickListener itemClickListener;

    /**
     * Builds the list as header row, a shallow copy of the given items, footer row; a null or
     * empty input yields just the two frame rows. The copy means later adds to the caller's list
     * do not show here, though the item objects themselves are shared.
     */
    public LockViewPageAdapter(Context context, ArrayList<LockFlowNewsInfo> newsList, LockNewsPresenter presenter, LockRecyclerViewPage recyclerPage) {
        this.context = context;
        this.newsList = new ArrayList<LockFlowNewsInfo>();

        // Header row: 1 is the view type onCreateViewHolder turns into the logo layout.
        LockFlowNewsInfo flowNews = new LockFlowNewsInfo(null, 1);
        this.newsList.add(flowNews);
        if (newsList != null && newsList.size() > 0) {
            // ArrayList.clone returns Object, hence the cast; the clone copies references, not the
            // items.
            this.newsList.addAll((ArrayList<LockFlowNewsInfo>) newsList.clone());
        }
        // Footer row: 2 is the view type that shows the animated loading layout.
        flowNews = new LockFlowNewsInfo(null, 2);
        this.newsList.add(flowNews);

        inflater = LayoutInflater.from(this.context);
        this.presenter = presenter;
        this.recyclerPage = recyclerPage;

        // Sizes are computed once here from the screen, so a later change of screen size is not
        // reflected until a new adapter is made.
        this.itemWidth = ScreenUtils.getScreenWidth(context) - ScreenUtils.dp2PxInt(context, 90.0F);
        this.tallCardHeight = ScreenUtils.dp2PxInt(context, 400.0F);
        this.shortCardHeight = ScreenUtils.dp2PxInt(context, 230.0F);
        this.memesImageHeight = this.tallCardHeight * 10 / 16;
        this.density = context.getResources().getDisplayMetrics().density;
        this.screenHeight = ScreenUtils.getScreenHeight(context);
        // The click listener must exist before any bind, since every bind method hands it to
        // views.
        this.initClickListener();
    }

    /**
     * 初始化点击监听
     */
    private void initClickListener() {
        clickListener = new LockClickListener();
    }

    /**
     * 设置 Item 监听器
     */
    public void setItemClickListener(IItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * 是否已没有更多数据
     */
    public boolean isNoMoreData() {
        return noMoreData;
    }

    /**
     * Throws away all rows and rebuilds header, items, footer, then redraws everything.
     * lockNewsList must not be null, since its size and clone are used without a check.
     */
    public void replaceNewsList(ArrayList<LockFlowNewsInfo> lockNewsList) {
        // Tests this adapter's list, which the constructor fills with at least the two frame rows,
        // not the incoming list.
        if (newsList == null || newsList.size() <= 0) {
            log.i("newsList is null, not need reflesh !!!");
            return;
        }
        int size = lockNewsList.size();
        // Clearing also drops the old header and footer, so both are re-created below to keep the
        // frame.
        newsList.clear();
        LockFlowNewsInfo flowNews =
                new LockFlowNewsInfo(null, 1);
        newsList.add(flowNews);
        newsList.addAll((ArrayList<LockFlowNewsInfo>) lockNewsList.clone());
        flowNews = new LockFlowNewsInfo(null, 2);
        newsList.add(flowNews);
        // A full refresh because every position after the header may have changed.
        notifyDataSetChanged();
    }

    /**
     * Appends a page of items just before the loading footer and tells RecyclerView only about the
     * inserted range, so existing rows are not rebound. A null or empty page is ignored.
     */
    public void insertNewsList(ArrayList<LockFlowNewsInfo> lockNewsList, View view) {
        if (lockNewsList == null || lockNewsList.size() == 0) {
            log.i("****** param is error, not need inserted !!!");
            return;
        }
        int start = newsList.size();
        // With only the header and footer present (or fewer), a full replace is used instead of a
        // range insert.
        if (start <= 2) {
            replaceNewsList(lockNewsList);
            return;
        }
        if (start > 1) {
            // Removes the old footer; pre-decrementing makes start its index, which is where the
            // new items go. E.g. 5 rows (header, 3 news, footer): start 4, remove index 4, insert
            // the page at 4, then append a new footer.
            newsList.remove(--start);
        }
        int size = lockNewsList.size();
        newsList.addAll(start, lockNewsList);
        LockFlowNewsInfo lockNewsInfo = new LockFlowNewsInfo(null, 2);
        newsList.add(lockNewsInfo);
        // The new items stand where the loading row stood and it follows them, so the list grew by
        // size items inserted at start.
        notifyItemRangeInserted(start, size);
        log.i("end 新刷新啦！！！！！！！！！！！！！！！");
    }

    /**
     * Thin public wrapper so outside callers can ask for a range rebind.
     */
    public void notifyRangeChanged(int positionStart, int itemCount) {
        super.notifyItemRangeChanged(positionStart, itemCount);
    }

    /**
     * Rebinds one row; used after a row's data changed in place.
     */
    public void refreshItem(int index) {
        notifyItemChangedInner(index);
    }

    /**
     * Overwrites the fields of the existing row object instead of putting a new object in the
     * list, so views whose tags hold that object see the new data. Out-of-range index or null data
     * does nothing.
     */
    public void updateItem(int index, LockFlowNewsInfo lockNewsInfo) {
        if (index < 0 || index >= newsList.size() || lockNewsInfo == null) {
            log.i("param error, can't notify item change !!!");
            return;
        }
        // The stored row keeps its identity; only its type, news data and source card change, and
        // a type change makes RecyclerView create a holder of the new type on rebind.
        LockFlowNewsInfo item = newsList.get(index);
        item.dataType = lockNewsInfo.dataType;
        item.flowNewsinfo = lockNewsInfo.flowNewsinfo;
        item.sourceCard = lockNewsInfo.sourceCard;
        notifyItemChangedInner(index);
    }

    /**
     * Public so outside code can rebind a row by index.
     */
    public void notifyItemChangedInner(int index) {
        super.notifyItemChanged(index);
    }

    /**
     * @Description 按content_id更新对应资讯的收藏状态并刷新该Item
     * @Param [contentId, isCollect]
     * @Return void
     */
    public void updateLikeState(final String contentId, final boolean isCollect) {
        // Nothing happens for a null or empty id or an empty list.
        if (!StringUtils.isNotEmpty(contentId) || ListUtils.isEmpty(newsList)) {
            return;
        }
        int size = newsList.size();
        // Scans from the top and stops at the first row whose content_id matches, so only one row
        // is updated even if the same id appears twice.
        for (int index = 0; index < size; index++) {
            FlowNewsinfo flowNewsinfo = newsList.get(index).flowNewsinfo;
            // Rows without news data or without an id cannot match and are skipped.
            if (flowNewsinfo == null || TextUtils.isEmpty(flowNewsinfo.content_id)) {
                log.i("newsinfo or newsinfo.content_id is null !!!");
                continue;
            }
            if (contentId.equals(flowNewsinfo.content_id)) {
                // Changes the shared FlowNewsinfo, so the collect button's tag sees the new state,
                // then the row is rebound to redraw the icon.
                flowNewsinfo.setCollected(isCollect);
                refreshItem(index);
                break;
            }
        }
    }

    /**
     * 没有更多新闻了
     */
    public void onNoMoreData(View loadingView) {
        // Two outcomes: with only frame rows, the list becomes a single type-10 empty-state row;
        // otherwise the footer is rewritten in place as a type-1 row, so the loading animation is
        // replaced by the logo layout at the end of the list.
        noMoreData = true;
        int index = newsList.size();
        // Two rows or fewer means no real items were ever loaded.
        if (newsList.size() <= 2) {
            newsList.clear();
            super.notifyItemMoved(0, index);
            notifyItemMoved(0, index);
            LockFlowNewsInfo flowNews =
                    new LockFlowNewsInfo(null, 10);
            // Type 10 inflates the no-news layout whose explore button opens the home screen.
            newsList.add(flowNews);
            log.i("没有资讯，显示错误界面！！！");
            notifyDataSetChanged();
        } else {
            // 是没有更多数据还是没请求数据失败，此处要做区分！！！
            LockFlowNewsInfo flowNews = new LockFlowNewsInfo(null, 1);
            // updateItem copies type 1 into the existing last row and rebinds it, so the footer
            // switches from loading to logo view.
            updateItem(newsList.size() - 1, flowNews);
            log.i("是没有更多数据还是没请求数据失败，此处要做区分！！！");
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List payloads) {
        super.onBindViewHolder(holder, position, payloads);
    }

    @Override
    public int getItemViewType(int position) {
        // Out-of-range positions fall back to type 6, the default ad layout, rather than throwing.
        if (position < 0 || position >= newsList.size()) {
            log.i("newsList is error !!! position: " + position);
            return 6;
        }

        LockFlowNewsInfo newsInfo = newsList.get(position);
        if (newsInfo == null) {
            log.i("lockFlowNewsInfo is null, set it to AD !!!");
            return 6;
        }
        // The row's dataType is the view type, so every dataType value needs a case in
        // onCreateViewHolder or it gets the default news layout.
        return newsInfo.dataType;
    }

    @Override
    public void setHasStableIds(boolean hasStableIds) {
        // Pure delegation; nothing in this class turns stable ids on.
        super.setHasStableIds(hasStableIds);
    }

    @Override
    public long getItemId(int position) {
        // The base implementation returns RecyclerView.NO_ID, so rows have no stable ids.
        return super.getItemId(position);
    }

    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        // Plain delegation; no per-holder cleanup happens on recycle, so state such as a running
        // animation stays with the holder.
        super.onViewRecycled(holder);
    }

    @Override
    public boolean onFailedToRecycleView(@NonNull RecyclerView.ViewHolder holder) {
        return super.onFailedToRecycleView(holder);
    }

    @Override
    public void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
    }

    @Override
    public void registerAdapterDataObserver(@NonNull RecyclerView.AdapterDataObserver observer) {
        super.registerAdapterDataObserver(observer);
    }

    @Override
    public void unregisterAdapterDataObserver(@NonNull RecyclerView.AdapterDataObserver observer) {
        super.unregisterAdapterDataObserver(observer);
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
    }

    /**
     * 根据Item对应的Viewtype绑定不同类型的ViewHolder
     */
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Maps view type to layout and holder: 11 meme, 5 and 4 news card variants, 6 to 9 ad
        // variants, 1 logo, 10 empty state, 2 loading, anything else the default news layout.
        RecyclerView.ViewHolder viewHolder;
        switch (viewType) {
            case 11: {
                View view = inflater.inflate(R.layout.news_lock_news_memes, parent, false);
                viewHolder = new MemesViewHolder(view);
                break;
            }
            case 5: {
                View view = inflater.inflate(R.layout.news_lock_news_item_type_2, parent, false);
                viewHolder = new Type2NewsViewHolder(view);
                break;
            }
            case 4: {
                View view = inflater.inflate(R.layout.news_lock_news_item_type_1, parent, false);
                viewHolder = new Type1NewsViewHolder(view);
                break;
            }
            case 6: {
                View view = inflater.inflate(R.layout.news_lock_ad_default_item, parent, false);
                viewHolder = new DefaultAdViewHolder(view);
                break;
            }
            case 7: {
                View view = inflater.inflate(R.layout.news_lock_ad_malacca_item, parent, false);
                viewHolder = new MalaccaAdViewHolder(view);
                break;
            }
            // Types 8 and 9 share one holder class with different layouts; it extends
            // DefaultAdViewHolder, as does the type-7 holder, so the bind step's single instanceof
            // check covers all four ad types.
            case 8: {
                View view = inflater.inflate(R.layout.news_lock_ad_google_install_item, parent, false);
                viewHolder = new GoogleAdViewHolder(view);
                break;
            }
            case 9: {
                View view = inflater.inflate(R.layout.news_lock_ad_google_content_item, parent, false);
                viewHolder = new GoogleAdViewHolder(view);
                break;
            }
            case 1: {
                View view = inflater.inflate(R.layout.news_lock_news_pager_logo_recycler_item, parent, false);
                viewHolder = new LogoViewHolder(view);
                break;
            }
            case 10: {
                View view = inflater.inflate(R.layout.news_lock_no_news_item, parent, false);
                viewHolder = new NoNewsViewHolder(view);
                break;
            }
            case 2: {
                // Inflated with a null parent, so the layout_ attributes of the layout's root are
                // dropped and RecyclerView gives the row default layout params.
                View view = inflater.inflate(R.layout.news_lock_news_loading_item, null);
                viewHolder = new LoadingViewHolder(view);
                break;
            }
            // Catches type 3 and any value not listed, which onBindViewHolder then binds as a news
            // card.
            default: {
                View view = inflater.inflate(R.layout.news_lock_news_pager_recycler_item, parent, false);
                viewHolder = new DefaultNewsViewHolder(view);
                break;
            }
        }
        return viewHolder;
    }


    /**
     * 填充holder的view资源
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (null == holder) {
            log.i("holder is null !!!");
            return;
        }
        // The type is read again from the list rather than from the holder, so a mismatch between
        // data and holder is only logged and the row is left unbound.
        int type = getItemViewType(position);
        switch (type) {
            case 4:
            case 5: {
                // Both card variants subclass NewsViewHolder, so one bind method serves them and a
                // style-specific branch inside adds the extras.
                if (holder instanceof NewsViewHolder) {
                    NewsViewHolder newsHolder = (NewsViewHolder) holder;
                    bindNewsItem(newsHolder, position);
                } else {
                    log.i("the news type and viewtype error !!!");
                }
                break;
            }

            case 11: {
                if (holder instanceof MemesViewHolder) {
                    // Returns null for position 0 and for out-of-range positions.
                    LockFlowNewsInfo lockFlowNewsinfo = getNewsInfo(position);
                    if (lockFlowNewsinfo == null) {
                        log.i("lockFlowNewsinfo is null, can't bind !!!");
                        return;
                    }
                    bindMemesItem((MemesViewHolder) holder, lockFlowNewsinfo);
                } else {
                    log.i("the news type and viewtype error !!!");
                }
                break;
            }

            case 6:
            case 7:
            case 8:
            case 9: {
                // The type-7, 8 and 9 holders all extend DefaultAdViewHolder, so they pass this
                // check.
                if (holder instanceof DefaultAdViewHolder) {
                    bindAdItem((DefaultAdViewHolder) holder, position);
                    log.i("TYPE_AD");
                } else {
                    log.i("the news type and viewtype error !!!");
                }
                break;
            }
            case 1: {
                if (holder instanceof LogoViewHolder) {
                    bindLogoItem((LogoViewHolder) holder);
                } else {
                    log.i("the news type and viewtype error !!!");
                }
                break;
            }
            case 10: {
                if (holder instanceof NoNewsViewHolder) {
                    bindNoNewsItem((NoNewsViewHolder) holder);
                } else {
                    log.i("the news type and viewtype error !!!");
                }
                break;
            }
            case 2: {
                if (holder instanceof LoadingViewHolder) {
                    bindLoadingItem((LoadingViewHolder) holder);
                } else {
                    log.i("the news type and viewtype error !!!");
                }
                break;
            }
            // Type 3 and other unlisted types land here and bind as news cards.
            default: {
                if (holder instanceof NewsViewHolder) {
                    bindNewsItem((NewsViewHolder) holder, position);
                } else {
                    log.i("the news type and viewtype error !!!");
                }
                break;
            }
        }

        //记录position位置 用来定位views数据
        holder.itemView.setTag(position);
    }


    /**
     * 绑定Logo资源
     */
    private void bindLogoItem(LogoViewHolder holder) {
        // Only wires the explore button; the header row has no data to show.
        if (holder == null) {
            log.i("view is null, can't reflesh 2 news !!!");
            return;
        }
        // The explore view's id is lock_item_explore_btn, which LockClickListener handles by
        // opening the home screen and finishing the activity.
        holder.exploreView.setOnClickListener(clickListener);
    }


    /**
     * 绑定加载中资源
     */
    private void bindLoadingItem(LoadingViewHolder holder) {
        if (holder == null) {
            log.i("view is null, can't reflesh 2 news !!!");
            return;
        }

        // The background must be an animation drawable resource, since the next line casts it to
        // AnimationDrawable; a different drawable type would throw ClassCastException.
        holder.loadingImage.setBackgroundResource(R.drawable.data_loading);
        AnimationDrawable expressAnima = (AnimationDrawable) holder.loadingImage
                .getBackground();
        // Frame animations do not play on their own, so each bind starts it.
        expressAnima.start();
    }


    /**
     * 绑定正常新闻ViewHolder
     */
    private void bindNewsItem(NewsViewHolder holder, final int position) {
        // Fills a news card: padding for small screens, image height and extras by source card
        // style, then title, image, description, collect button, comment badge and the content tap
        // target.
        if (holder == null) {
            return;
        }

        LockFlowNewsInfo lockFlowNewsinfo = getNewsInfo(position);
        if (lockFlowNewsinfo == null) {
            log.i("lockFlowNewsinfo is null, can't bind !!!");
            return;
        }

        // Screens 800px high or less get 12dp padding with 1.5 times that at the bottom; at
        // density 2 that is 24px on three sides and 36px below.
        if (screenHeight < 801) {
            int padding = (int) (12 * density);
            holder.introduceView.setPadding(padding, padding, padding, (int) (padding * 1.5));
        }
        // Short height unless the source card style is "1"; the chosen height goes into the image
        // url request.
        int imgHeight = shortCardHeight;
        if (lockFlowNewsinfo.sourceCard != null) {
            // A switch on a String throws NullPointerException if cardStyle is null, so a present
            // source card needs a style.
            switch (lockFlowNewsinfo.sourceCard.cardStyle) {
                case "1": {
                    // Tall image, and in type-1 holders the spacer is resized to the short height
                    // and relaid out.
                    imgHeight = tallCardHeight;
                    if (holder instanceof Type1NewsViewHolder) {
                        Type1NewsViewHolder type1NewsViewHolder = (Type1NewsViewHolder) holder;
                        ViewGroup.LayoutParams layoutParams = type1NewsViewHolder.spaceView.getLayoutParams();
                        layoutParams.height = shortCardHeight;
                        type1NewsViewHolder.spaceView.requestLayout();
                    }
                    break;
                }
                case "2": {
                    if (holder instanceof Type2NewsViewHolder) {
                        // Style "2" loads a background picture and a media logo into the type-2
                        // holder; the context is cast to Activity for the loader.
                        LockSourceCardPresenter.loadImage((Activity) context,
                                lockFlowNewsinfo.sourceCard.slashPicUrl,
                                ((Type2NewsViewHolder) holder).logoBgImage);
                        LockSourceCardPresenter.loadImage((Activity) context,
                                lockFlowNewsinfo.sourceCard.mediaLogoUrl,
                                ((Type2NewsViewHolder) holder).logoImage);
                    }
                    break;
                }
                default: {
                    break;
                }

            }
        }
        FlowNewsinfo flowNewsinfo = lockFlowNewsinfo.flowNewsinfo;
        if (flowNewsinfo == null) {
            log.i("flowNewsinfo is null, can't bind ui !!!");
            return;
        }
        // 新闻标题
        if (!TextUtils.isEmpty(flowNewsinfo.title)) {
            holder.titleView.setText(flowNewsinfo.title);
        }
        // 新闻图片
        holder.newsImage.setScaleType(ImageView.ScaleType.CENTER);
        String imgUrl = null;
        // Only the first image is used; with no images the url stays null and is passed to the
        // loader as is.
        if (flowNewsinfo.list_images != null && flowNewsinfo.list_images.size() > 0) {
            Imgs img = flowNewsinfo.list_images.get(0);
            // The url is built for the card's size, e.g. 540 by 460 pixels for a short card at
            // density 2.
            imgUrl = ImageUtils.composeImgUrl(img.img_url, itemWidth, imgHeight);
        }
        GlideImageLoader.getInstance().loadImage(holder.itemView.getContext(), holder.newsImage, imgUrl, R.drawable.common_img_big, 0, true, true, false, false, null, null);
        // 新闻描述
        if (flowNewsinfo.desc != null) {
            holder.descView.setText(flowNewsinfo.desc);
        }
        // 收藏
        holder.collectButton.setTag(R.id.news_collect_btn, flowNewsinfo);
        // The icon mirrors the current collect state each bind, since recycled holders may carry
        // another item's icon.
        holder.collectButton.setImageResource(flowNewsinfo.isCollected() ? R.drawable.news_detail_collection_icon_pressed : R.drawable.news_detail_collection_icon_normal);
        holder.collectButton.setOnClickListener(clickListener);
        // Comment taps read the news data and position from these two keys.
        holder.commentLayout.setTag(R.id.news_comment_layout, flowNewsinfo);
        // 记录position，供点击时判断是否拦截
        holder.commentLayout.setTag(R.id.lock_news_comment_position, position);
        holder.commentLayout.setOnClickListener(clickListener);
        // The badge is attached to the comment layout, with position code 2 and 8sp text.
        BadgeView badge = new BadgeView(context, holder.commentLayout);
        badge.setBadgePosition(2);
        badge.setTextSize(8.0F);
        String number = StringUtils.getNum(flowNewsinfo.comment_count);
        // Margins and visibility depend on the length and value of the formatted count.
        setCommentBadge(badge, number);
        // 设置内容监听事件
        holder.contentLayout.setTag(R.id.content_layout, lockFlowNewsinfo);
        holder.contentLayout.setTag(R.id.lock_news_item_position, position);
        holder.contentLayout.setClickListener(clickListener);
    }

    /**
     * 设置评论数角标
     */
    private void setCommentBadge(BadgeView badge, String number) {
        // An empty count string leaves the badge as it was.
        if (StringUtils.isEmpty(number)) {
            return;
        }

        // Longer counts get a smaller horizontal margin so the badge stays in place: 1 digit 11dp,
        // 2 digits 9dp, 3 digits 7dp, longer 3dp; the vertical margin is 4dp for all. E.g. "25"
        // uses 9dp.
        switch (number.length()) {
            case 1: {
                badge.setBadgeMargin(
                        DensityUtils.dp2px(context, 11),
                        DensityUtils.dp2px(context, 4));
                break;
            }
            case 2: {
                badge.setBadgeMargin(
                        DensityUtils.dp2px(context, 9),
                        DensityUtils.dp2px(context, 4));
                break;
            }
            case 3: {
                badge.setBadgeMargin(
                        DensityUtils.dp2px(context, 7),
                        DensityUtils.dp2px(context, 4));
                break;
            }
            default: {
                badge.setBadgeMargin(
                        DensityUtils.dp2px(context, 3),
                        DensityUtils.dp2px(context, 4));
                break;
            }
        }

        // A count of exactly "0" hides the badge and clears its text; any other value is shown.
        if (!number.equals("0")) {
            badge.setText(number);
            badge.show();
        } else {
            badge.setText("");
            badge.hide();
        }
    }

    /**
     * @Description 广告Item绑定，暂无展示逻辑
     */
    private void bindAdItem(DefaultAdViewHolder adViewHolder, final int position) {
    }

    /**
     * 绑定Memes新闻
     */
    private void bindMemesItem(MemesViewHolder viewHolder, LockFlowNewsInfo lockFlowNewsinfo) {
        // Fills a meme card: like, share and read-more buttons, a whole-card tap, and the image
        // with a background color from its url.
        final FlowNewsinfo flowNewsinfo = lockFlowNewsinfo.flowNewsinfo;
        // Without news data or an image list, the card is left as it was.
        if (null == flowNewsinfo || flowNewsinfo.list_images == null) {
            return;
        }

        final Imgs imgs;
        if (flowNewsinfo.list_images.size() > 0) {
            imgs = flowNewsinfo.list_images.get(0);
        } else {
            imgs = null;
        }

        //判断Url地址是不是空的
        if (imgs == null || TextUtils.isEmpty(imgs.img_url)) {
            log.i("img obj is null, can't load img !!!");
            return;
        }
        final int defaultPicId = R.drawable.common_img_big;
        viewHolder.memesImage.setScaleType(ImageView.ScaleType.CENTER);

        //绑定点赞事件
        updateLikeView(flowNewsinfo, viewHolder.agreeView);
        viewHolder.agreeView.setTag(R.id.lock_memes_agree, flowNewsinfo);
        viewHolder.agreeView.setOnClickListener(clickListener);

        //绑定分享事件
        viewHolder.shareView.setTag(R.id.lock_memes_share, flowNewsinfo);
        viewHolder.shareView.setOnClickListener(clickListener);

        //绑定跳转事件
        viewHolder.readMoreView.setTag(R.id.lock_memes_read_more, flowNewsinfo);
        viewHolder.readMoreView.setOnClickListener(clickListener);

        //绑定Item界面
        viewHolder.itemView.setTag(R.id.content_layout, lockFlowNewsinfo);
        viewHolder.itemView.setOnClickListener(clickListener);
        GlideImageLoader.loadOriginImage(context,
                viewHolder.memesImage,
                imgs.img_url,
                defaultPicId,
                0,
                false,
                new RequestListener() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model,
                                                Target target, boolean isFirstResource) {
                        // Returning false lets Glide go on with its normal failure handling on the
                        // target.
                        viewHolder.memesImage.setScaleType(ImageView.ScaleType.CENTER);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
                        // The raw listener interface passes Object; the resource is cast to
                        // Drawable and handled below.
                        return onImageReady((Drawable) resource, model, target, dataSource, isFirstResource);
                    }

                    public boolean onImageReady(Drawable resource, Object model, Target<Drawable> target,
                                                DataSource dataSource, boolean isFirstResource) {
                        // Only bitmap results get the custom background and bitmap; other
                        // drawables fall through, and returning false lets Glide set them on the
                        // target itself.
                        if (resource != null && resource instanceof BitmapDrawable) {
                            //获取图片主色调
                            log.i("onResourceReady !!!  img.img_url: " + imgs.img_url);
                            try {
                                Uri uri = Uri.parse(imgs.img_url);
                                // The background color comes from the url query parameter
                                // image_main_color, given without '#': e.g. "ff8800" becomes
                                // "#ff8800", which Color.parseColor turns into opaque orange.
                                String urlColor = uri.getQueryParameter("image_main_color");
                                log.i("urlColor: " + urlColor);
                                // -1 as an int is 0xFFFFFFFF, opaque white, and stands for no
                                // color; a parsed opaque white also equals -1, and both end with a
                                // white background.
                                int memesImgBgColor = -1;
                                if (!TextUtils.isEmpty(urlColor)) {
                                    urlColor = "#" + urlColor;
                                    memesImgBgColor = Color.parseColor(urlColor);
                                }
                                // When the parameter is absent, urlColor is null here, length()
                                // throws, and the generic catch sets the white background before
                                // the image is still applied below.
                                log.i("img.img_url, memesImgBgColor: " + memesImgBgColor + ", urlColor.length(): " + urlColor.length());

                                //设置图片背景颜色
                                int color = -1;
                                if (memesImgBgColor != -1) {
                                    color = memesImgBgColor;
                                    viewHolder.memesImage.setBackgroundColor(color);
                                } else {
                                    viewHolder.memesImage.setBackgroundColor(-1);
                                }
                            } catch (NumberFormatException e) {
                                log.i("NumberFormatException e: " + e.toString());
                                viewHolder.memesImage.setBackgroundColor(-1);
                            } catch (Exception e) {
                                log.i("Exception e: " + e.toString());
                                viewHolder.memesImage.setBackgroundColor(-1);
                            }

                            // CENTER_INSIDE fits the whole meme inside the card without cropping,
                            // over the chosen background color.
                            viewHolder.memesImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                            viewHolder.memesImage.setImageBitmap(((BitmapDrawable) resource).getBitmap());
                        }
                        // Returning false means Glide still delivers the resource to the target
                        // after this listener has set the bitmap itself.
                        return false;
                    }
                },
                false);

    }

    /**
     * Valid positions are 1 to size minus 1: the header at 0 gives null, the footer at the last
     * index is returned. E.g. with 5 rows, positions 1 to 4 give rows.
     */
    public LockFlowNewsInfo getNewsInfo(int position) {
        if (position < 1 || position > newsList.size() - 1) {
            return null;
        } else {
            return newsList.get(position);
        }
    }

    /**
     * 绑定空新闻 资源
     */
    private void bindNoNewsItem(NoNewsViewHolder holder) {
        if (holder == null) {
            return;
        }
        // The empty-state button shares the logo row's id, so both take the same branch in
        // LockClickListener: open home, finish activity.
        holder.exploreButton.setOnClickListener(clickListener);
    }


    @Override
    public int getItemCount() {
        // Counts header and footer rows too, so a list with three news items reports five.
        return newsList.size();
    }

    private static class DefaultNewsViewHolder extends NewsViewHolder {

        public DefaultNewsViewHolder(View itemView) {
            super(itemView);
        }

    }

    protected static class ViewHolder extends RecyclerView.ViewHolder {

        protected ViewHolder() {
            super(null);
        }

    }

    /**
     * Shared holder for news cards; all news layouts must contain these ids with matching view
     * types, or the casts below throw ClassCastException.
     */
    private static class NewsViewHolder extends RecyclerView.ViewHolder {
        /**
         * 新闻简介区域
         */
        View introduceView;
        /**
         * 新闻内容布局
         */
        LockNewsRelativeLayout contentLayout;
        /**
         * 新闻图片
         */
        RoundedImageView newsImage;
        /**
         * 标题
         */
        TextView titleView;
        /**
         * 描述
         */
        TextView descView;
        /**
         * 评论
         */
        RelativeLayout commentLayout;
        /**
         * 收藏
         */
        ImageView collectButton;

        public NewsViewHolder(View itemView) {
            super(itemView);
            introduceView = itemView.findViewById(R.id.news_introduce);
            // The content area is a LockNewsRelativeLayout, which takes its click listener through
            // setClickListener.
            contentLayout = (LockNewsRelativeLayout) itemView.findViewById(R.id.content_layout);
            newsImage = (RoundedImageView) itemView.findViewById(R.id.news_img);
            titleView = (TextView) itemView.findViewById(R.id.news_title_tv);
            descView = (TextView) itemView.findViewById(R.id.news_des_tv);
            commentLayout = (RelativeLayout) itemView.findViewById(R.id.news_comment_layout);
            collectButton = (ImageView) itemView.findViewById(R.id.news_collect_btn);
        }

    }

    /**
     * Base holder for all ad rows; subclasses add one extra view each and inherit these lookups.
     */
    private static class DefaultAdViewHolder extends RecyclerView.ViewHolder {

        View contentLayout;
        /**
         * 广告icon 与title整个view
         */
        View iconTitleLayout;
        /**
         * 广告标题
         */
        TextView adTitleView;
        /**
         * 广告内容
         */
        TextView adDescView;
        /**
         * 广告图片
         */
        ImageView adImageView;
        /**
         * 广告标图片，标是icon
         */
        ImageView adTagImage;
        /**
         * 文字按钮
         */
        TextView ctaView;
        /**
         * 背景图
         */
        ImageView adBgImage;
        /**
         * Facebook展示位TAG
         */
        FrameLayout facebookTagLayout;

        public DefaultAdViewHolder(View convertView) {
            super(convertView);
            contentLayout = convertView.findViewById(R.id.content_layout);
            iconTitleLayout = convertView.findViewById(R.id.ad_icon_title_rl);
            adTitleView = (TextView) convertView.findViewById(R.id.ad_title_tv);
            adDescView = (TextView) convertView.findViewById(R.id.ad_desc_tv);
            adImageView = (ImageView) convertView.findViewById(R.id.ad_image_iv);
            adTagImage = (ImageView) convertView.findViewById(R.id.ad_tag_img);
            ctaView = (TextView) convertView.findViewById(R.id.ad_cta_tv);
            adBgImage = (ImageView) convertView.findViewById(R.id.ad_bg_img);
            facebookTagLayout = (FrameLayout) convertView.findViewById(R.id.ad_facebook_tag_layout);
        }

    }


    /**
     * Adds a content view lookup on top of the common ad views; used for types 8 and 9.
     */
    private static class GoogleAdViewHolder extends DefaultAdViewHolder {

        /**
         * google ad contentView
         */
        View contentView;

        public GoogleAdViewHolder(View convertView) {
            super(convertView);
            contentView = convertView.findViewById(R.id.google_ad_content);
        }

    }


    /**
     * Adds a platform icon on top of the common ad views; used for type 7.
     */
    private static class MalaccaAdViewHolder extends DefaultAdViewHolder {

        /**
         * 3方平台icon FB or AMAZON
         */
        ImageView platformIcon;

        public MalaccaAdViewHolder(View convertView) {
            super(convertView);
            platformIcon = (ImageView) convertView.findViewById(R.id.ad_platform_iv);
        }

    }

    /**
     * Adds the spacer that bindNewsItem sets to the short card height for cardStyle "1".
     */
    private static class Type1NewsViewHolder extends NewsViewHolder {

        Space spaceView;

        public Type1NewsViewHolder(View itemView) {
            super(itemView);
            spaceView = (Space) itemView.findViewById(R.id.news_space);
        }

    }

    /**
     * Adds the two images that bindNewsItem fills for cardStyle "2".
     */
    private static class Type2NewsViewHolder extends NewsViewHolder {
        /**
         * 底图
         */
        ImageView logoBgImage;
        /**
         * Logo图片
         */
        ImageView logoImage;

        public Type2NewsViewHolder(View itemView) {
            super(itemView);
            logoBgImage = (ImageView) itemView.findViewById(R.id.item_type_2_logo_bg_img);
            logoImage = (ImageView) itemView.findViewById(R.id.item_type_2_logo_img);
        }
    }

    /**
     * The loading image carries the frame animation set as its background in bindLoadingItem.
     */
    private static class LoadingViewHolder extends RecyclerView.ViewHolder {
        /**
         * 加载中图片 加载帧动画
         */
        ImageView loadingImage;

        public LoadingViewHolder(View itemView) {
            super(itemView);
            loadingImage = (ImageView) itemView.findViewById(R.id.load_image);
        }

    }

    /**
     * Header row holder; its explore button is the only view bound.
     */
    private static class LogoViewHolder extends RecyclerView.ViewHolder {
        /**
         * 探索更多
         */
        TextView exploreView;
        public LogoViewHolder(View itemView) {
            super(itemView);
            exploreView = (TextView) itemView.findViewById(R.id.lock_item_explore_btn);
        }

    }

    /**
     * Uses the same view id as the header's explore button, so clicks on either are handled alike.
     */
    private static class NoNewsViewHolder extends RecyclerView.ViewHolder {

        /**
         * 探索更多
         */
        View exploreButton;

        public NoNewsViewHolder(View itemView) {
            super(itemView);
            exploreButton = itemView.findViewById(R.id.lock_item_explore_btn);
        }
    }

    /**
     * @Description Memes新闻ViewHolder
     */
    private static class MemesViewHolder extends RecyclerView.ViewHolder {

        /**
         * 点赞
         */
        TextView agreeView;

        /**
         * 分享
         */
        TextView shareView;

        /**
         * 阅读更多
         */
        TextView readMoreView;

        /**
         * Memes图片
         */
        RoundedImageView memesImage;

        /**
         * All four views are found by id once here; bindMemesItem relies on them being present.
         */
        public MemesViewHolder(@NonNull View itemView) {
            super(itemView);
            agreeView = (TextView) itemView.findViewById(R.id.lock_memes_agree);
            shareView = (TextView) itemView.findViewById(R.id.lock_memes_share);
            readMoreView = (TextView) itemView.findViewById(R.id.lock_memes_read_more);
            memesImage = (RoundedImageView) itemView.findViewById(R.id.lock_memes_img);
        }
    }

    /**
     * @Description 锁屏界面Item点击接口
     */
    public interface IItemClickListener {
        /**
         * 是否拦截Item点击
         *
         * @param position Item位置
         * @return true 拦截、false 不拦截
         */
        boolean onInterceptClick(int position);
    }

    /**
     * 资讯Item点击监听
     */
    private class LockItemClickListener implements View.OnClickListener {
        /**
         * Both fields default to 0 and null and are not assigned in this class, so a click checks
         * interception at 0 and then stops at the null news check.
         */
        private int position;
        private FlowNewsinfo flowNewsinfo;

        /**
         * Gives the interception listener first say, then opens the detail through the hosting
         * activity.
         */
        @Override
        public void onClick(View view) {
            if (itemClickListener != null && itemClickListener.onInterceptClick(position)) {
                log.i("Item click is interrupt!!!");
                return;
            }
            if (flowNewsinfo == null) {
                log.i("flowNewsInfo is null, not need jump !!!");
                return;
            }
            log.i("jump to detail !!!");
            ((LockViewPageActivity) context).openNewsDetail(flowNewsinfo);
        }
    }

    /**
     * 资讯收藏点击监听
     */
    private class LockItemCollectClickListener implements View.OnClickListener {
        private FlowNewsinfo flowNewsinfo;
        private BottomPopPresenter bottomPopPresenter;
        private ImageView collectImage;

        @Override
        public void onClick(View view) {
            // The presenter flips the collect state, then the icon is redrawn from the new state
            // and the event is reported.
            bottomPopPresenter.toggleCollection();
            updateCollectIcon();
            AnalysisProxy.onEvent(context, "lockscreen_favorite");
            // Stops the presenter's refresh once the user acts on a card.
            presenter.stopRefresh();
        }

        private void updateCollectIcon() {
            collectImage.setImageResource(flowNewsinfo.isCollected() ? R.drawable.news_detail_collection_icon_pressed : R.drawable.news_detail_collection_icon_normal);
        }
    }

    /**
     * 资讯评论点击监听
     */
    private class LockItemCommentClickListener implements View.OnClickListener {
        private int position;
        private FlowNewsinfo flowNewsinfo;

        /**
         * Unlike onCommentClicked, there is no null check on the news data before opening the
         * detail.
         */
        @Override
        public void onClick(View view) {
            if (itemClickListener != null && itemClickListener.onInterceptClick(position)) {
                return;
            }
            ((LockViewPageActivity) context).openNewsDetail(flowNewsinfo);
            presenter.stopRefresh();
        }
    }

    /**
     * @Description 锁屏的列表点击事件
     */
    private class LockClickListener implements View.OnClickListener {
        /**
         * Time of the last accepted tap; rejected taps do not update it.
         */
        private long lastClickTime = 0;

        @Override
        public void onClick(View v) {
            long nowClickTime = System.currentTimeMillis();
            // Taps within 500ms of the last accepted one are ignored, whichever view they hit; abs
            // also covers the clock moving backward. E.g. accepted at 1000, tap at 1300 ignored,
            // tap at 1600 accepted since 600 is not under 500.
            if(Math.abs(nowClickTime - lastClickTime) < 500){
                //防止快速连续点击
                log.i("You are click too fast !!!");
                return;
            }
            lastClickTime = nowClickTime;
            // Picks the action by view id; views whose id matches no branch go to the final
            // content branch.
            if (v.getId() == R.id.lock_memes_agree) {
                if (v.getTag(R.id.lock_memes_agree) == null) {
                    log.i("Click get tag is null, can't handle click event !!!");
                    return;
                }
                // The tag is the FlowNewsinfo stored in bindMemesItem; toggleLike changes it in
                // place and redraws the like button.
                FlowNewsinfo flowNewsinfo = (FlowNewsinfo) v.getTag(R.id.lock_memes_agree);
                toggleLike(flowNewsinfo, v);

            } else if (v.getId() == R.id.lock_memes_share) {
                //Memes的分享事件
                if (v.getTag(R.id.lock_memes_share) == null) {
                    log.i("Click get tag is null, can't handle click event !!!");
                    return;
                }

                FlowNewsinfo flowNewsinfo = (FlowNewsinfo) v.getTag(R.id.lock_memes_share);
                showShareDialog(flowNewsinfo);
            } else if (v.getId() == R.id.lock_memes_read_more) {
                //Memes的阅读更多事件
                FlowNewsinfo flowNewsinfo = (FlowNewsinfo) v.getTag(R.id.lock_memes_read_more);
                reportReadMore(flowNewsinfo);
                String scenario = "0x010125";
                // The scenario string is passed unchanged to open the home screen, then the
                // lock-screen activity is closed.
                NewsDetailController.openHomeWithScenario(context, scenario);
                ((Activity) context).finish();

            } else if (v.getId() == R.id.lock_item_explore_btn) {
                // 空资讯"跳转到 主页"
                CommonRouter.openHome(context);
                ((Activity) context).finish();

            } else if (v.getId() == R.id.news_collect_btn) {
                if (v.getTag(R.id.news_collect_btn) == null) {
                    log.i("Click get tag is null, can't handle click event !!!");
                    return;
                }
                FlowNewsinfo flowNewsinfo = (FlowNewsinfo) v.getTag(R.id.news_collect_btn);
                // The collect icon is redrawn on this view, so it must be an ImageView.
                if (v instanceof ImageView) {
                    toggleCollect(flowNewsinfo, (ImageView) v);
                }

            }
            // 评论
            else if (v.getId() == R.id.news_comment_layout) {
                if (v.getTag(R.id.news_comment_layout) == null) {
                    log.i("Click get tag is null, can't handle click event !!!");
                    return;
                }
                FlowNewsinfo flowNewsinfo = (FlowNewsinfo) v.getTag(R.id.news_comment_layout);
                // -1 when no position tag was set; onCommentClicked passes it to the interception
                // listener as is.
                int itemPosition = -1;
                if (v.getTag(R.id.lock_news_comment_position) != null) {
                    itemPosition = (int) v.getTag(R.id.lock_news_comment_position);
                }
                log.i("click comment position: " + itemPosition);
                onCommentClicked(flowNewsinfo, itemPosition);
            }
            // 新闻内容
            else {
                // Fallback for the news content layout and the meme card's item view, both tagged
                // under the content key.
                if (v.getTag(R.id.content_layout) == null) {
                    log.i("Click get tag is null, can't handle click event !!!");
                    return;
                }
                int itemPosition = -1;
                LockFlowNewsInfo lockFlowNewsInfo = (LockFlowNewsInfo) v.getTag(R.id.content_layout);
                if (v.getTag(R.id.lock_news_item_position) != null) {
                    itemPosition = (int) v.getTag(R.id.lock_news_item_position);
                }
                log.i("itemViewClick itemPosition: " + itemPosition);
                onItemClicked(lockFlowNewsInfo, itemPosition);
            }
        }
    }

    /**
     * 点击 Item
     *
     * @param lockFlowNewsInfo LockFlowNewsInfo
     * @param position         int
     */
    private void onItemClicked(LockFlowNewsInfo lockFlowNewsInfo, int position) {
        if (lockFlowNewsInfo == null) {
            log.i("lockFlowNewsinfo is null !!!");
            return;
        }

        // Types 3 to 5 go through openDetail with its interception rule, 11 opens the large photo
        // view, and any other type opens the news detail directly with no interception check.
        switch (lockFlowNewsInfo.dataType) {
            case 3:
            case 4:
            case 5: {
                openDetail(lockFlowNewsInfo.flowNewsinfo, position);
                break;
            }
            case 11: {
                openMemesDetail(lockFlowNewsInfo.flowNewsinfo);
                break;
            }
            default: {
                log.i("Do nothing !!!");
                NewsDetailController.openNewsDetail(context, lockFlowNewsInfo.flowNewsinfo, 0, "", false);
                break;
            }
        }
    }

    /**
     * @Description 跳转Memes图片详情
     */
    private void openMemesDetail(FlowNewsinfo mFlowNewsinfo) {
        //调用跳转
        NewsDetailController.openPhotoLarge(context, mFlowNewsinfo, null);
        //上报点击事件
        com.alnedex.analysis.AnalysisProxy.reportNewsClick(mFlowNewsinfo, "1", null, null);
        // The click report and the image-view report both follow the navigation call.
        reportImageView(mFlowNewsinfo);
    }

    /**
     * @Description 打开详情
     */
    private void openDetail(FlowNewsinfo flowNewsInfo, int position) {
        // itemView点击事件拦截
        if (itemClickListener != null && itemClickListener.onInterceptClick(position)) {
            if (!(position <= 0 || position >= getItemCount() - 1)) {
                log.i("Item click is interrupt!!!");
                return;
            }
        }

        // Checked after the interception step, so the listener is asked even for rows without news
        // data.
        if (flowNewsInfo == null) {
            log.i("flowNewsInfo is null, not need jump !!!");
            return;
        }
        log.i("jump to detail !!!");
        ((LockViewPageActivity) context).openNewsDetail(flowNewsInfo);
    }

    /**
     * 切换点赞效果
     *
     * @param mFlowNewsinfo info
     * @param v             View
     */
    private void toggleLike(FlowNewsinfo mFlowNewsinfo, View v) {
        if (mFlowNewsinfo == null || v == null) {
            log.i("mFlowNewsinfo or v is null !!!");
            return;
        }
        // Action 1 is sent for a new like, 2 for an unlike; only a new like sends the analytics
        // event.
        int actionType = 1;
        if (mFlowNewsinfo.is_liked == 0) {
            mFlowNewsinfo.is_liked = 1;
            // Count and flag change locally at once, so the view updates before the server call.
            mFlowNewsinfo.like_count++;
            // 上报点赞的contentId
            JSONObject extObject = DataReportUtil.createContentObject(mFlowNewsinfo.content_id);
            AnalysisProxy.onEvent(context, "lockscreen_memes_like", extObject);
        } else {
            actionType = 2;
            mFlowNewsinfo.is_liked = 0;
            mFlowNewsinfo.like_count--;
        }

        // 更新点赞UI
        updateLikeView(mFlowNewsinfo, (TextView) v);
        // The server is told after the view is redrawn, with no callback, so a failed call leaves
        // the local state changed.
        XZDataAgent.thumbContent(mFlowNewsinfo.content_id, actionType, null);
    }

    /**
     * @Description 更新Memes的喜欢图标和文字
     */
    private void updateLikeView(FlowNewsinfo mFlowNewsinfo, TextView textView) {
        if (mFlowNewsinfo == null) {
            log.i("flowNewsinfo is null");
            return;
        }

        // The icon shows the liked state whenever is_liked is not 0.
        textView.setCompoundDrawablesWithIntrinsicBounds(mFlowNewsinfo.is_liked == 0 ?
                R.drawable.news_lock_memes_agree_n : R.drawable.news_lock_memes_agree_h, 0, 0, 0);

        // Counts of 0 or below show no number, only the icon.
        if (mFlowNewsinfo.like_count > 0) {
            textView.setText(mFlowNewsinfo.like_count + "");
        } else {
            log.i("flowNewsinfo.like_count: " + mFlowNewsinfo.like_count);
            textView.setText("");
        }
    }

    /**
     * @Description 上报Memes阅读更多事件
     */
    private void reportReadMore(FlowNewsinfo mFlowNewsinfo) {
        if (mFlowNewsinfo == null) {
            log.i("mFlowNewsinfo is null !!!");
            return;
        }

        // Builds the read-more report: source, content id, content type as passed through
        // intToHexString with width 8, and scenario.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("from", "lockscreen_memes_readmore");

            jsonObject.put("content_id", mFlowNewsinfo.content_id);
            jsonObject.put("content_type",
                    StringUtils.intToHexString(mFlowNewsinfo.content_type, 8));
            jsonObject.put("scenario", mFlowNewsinfo.scenario);
            com.alnedex.analysis.AnalysisProxy.onEvent(BaseMainApplication.getInstance(), "lockscreen_memes_readmore", jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * @Description 上报Memes图片点击事件
     */
    private void reportImageView(FlowNewsinfo mFlowNewsinfo) {
        if (mFlowNewsinfo == null) {
            log.i("mFlowNewsinfo is null !!!");
            return;
        }

        // Same fields as the read-more report, sent under the image-click event name.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("from", "lockscreen_memes_img");

            jsonObject.put("content_id", mFlowNewsinfo.content_id);
            jsonObject.put("content_type",
                    StringUtils.intToHexString(mFlowNewsinfo.content_type, 8));
            jsonObject.put("scenario", mFlowNewsinfo.scenario);
            com.alnedex.analysis.AnalysisProxy.onEvent(BaseMainApplication.getInstance(), "lockscreen_memes_img", jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * @Description Memes的分享界面
     */
    private void showShareDialog(FlowNewsinfo mFlowNewsinfo) {
        if (mFlowNewsinfo == null) {
            return;
        }

        // 上报分享事件
        JSONObject jsonObject = new JSONObject();
        try {
            // The "from" value differs from the event name used below; both are sent.
            jsonObject.put("from", "index_lock_memes_share");

            jsonObject.put("content_id", mFlowNewsinfo.content_id);
            jsonObject.put("content_type",
                    StringUtils.intToHexString(mFlowNewsinfo.content_type, 8));
            jsonObject.put("scenario", mFlowNewsinfo.scenario);
            com.alnedex.analysis.AnalysisProxy.onEvent(BaseMainApplication.getInstance(), "lockscreen_memes_share", jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }

        //显示分享对话框
        NewsSharedDialog.Builder builder = new NewsSharedDialog.Builder(context,
                new NewsSharedDialog.OnWhichOneChoose() {
                    @Override
                    public void onChoose(Dialog dialog, int which) {
                        try {
                            // When CommonUtil.isNoticias() is true, the chosen index is shifted
                            // down by one before use, e.g. 1 becomes 0.
                            if (CommonUtil.isNoticias()) {
                                which = which - 1;
                            }
                            dialog.dismiss();
                            // The share card view is used only for index 0 and only when the
                            // item's scenario equals this exact string.
                            boolean isShowShareCardView = which == 0 && "0x010125".equals(mFlowNewsinfo.scenario);
                            ShareUtil.shareNews((Activity) context, which, mFlowNewsinfo, mFlowNewsinfo.getShareUrl(), isShowShareCardView, "index_lock_memes_share");
                            NewsSharedDialog.reportShareWithScenario(context, which, "index_lock_memes_share", mFlowNewsinfo.content_id, mFlowNewsinfo.content_type, mFlowNewsinfo.scenario);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
        builder.build().show();
    }

    /**
     * 切换收藏效果
     */
    private void toggleCollect(FlowNewsinfo mFlowNewsinfo, ImageView v) {
        // A new presenter is made per tap around this item's data; toggleCollection flips its
        // state, which the icon then reflects.
        BottomPopPresenter apres = new BottomPopPresenter(context, null, mFlowNewsinfo, null);
        apres.toggleCollection();
        v.setImageResource(mFlowNewsinfo.isCollected() ? R.drawable.news_detail_collection_icon_pressed : R.drawable.news_detail_collection_icon_normal);

        // Reports the favorite event and stops the refresh, as the collect listener class does.
        AnalysisProxy.onEvent(context, "lockscreen_favorite");
        presenter.stopRefresh();
    }

    /**
     * 点击评论图标
     *
     * @param mFlowNewsinfo info
     * @param position      int
     */
    private void onCommentClicked(FlowNewsinfo mFlowNewsinfo, int position) {
        // itemView点击事件拦截
        if (itemClickListener != null && (position > 0 || position < getItemCount() - 1)) {
            if (itemClickListener.onInterceptClick(position)) {
                return;
            }
        }

        ((LockViewPageActivity) context).openNewsDetail(mFlowNewsinfo);
        // Stops the refresh after opening the detail, as collect taps do.
        presenter.stopRefresh();
    }

}
