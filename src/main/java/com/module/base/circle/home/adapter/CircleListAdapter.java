/*
 * Renders a mixed RecyclerView feed: circle cards, circle cards with up to two featured posts,
 * post cards with text and an image or video grid, and a personal-center header. Each
 * CircleListItemModel's itemType picks both the holder and the layout. onCreateViewHolder and
 * onBindViewHolder switch on the same type codes, 1 to 4. When an item's data is not yet the
 * expected model, binding fetches the model from CircleUtil's cache by the item key. Every
 * clickable child view is tagged with its item under R.id.circle_item_tag and routed to the single
 * onClick. onClick debounces taps through the shared lastClickTime, then dispatches by view id to
 * ICircleListAdapterListener or to account, gallery, chat and login navigation. Settings such as
 * moreMode, featureBarMode and showFlags are read at bind time, so a change affects only rows
 * bound afterwards.
 */
package com.module.base.circle.home.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.alnedex.core.imagedownload.GlideImageLoader;
import com.alnedex.core.log.LogFactory;
import com.module.base.R;
import com.module.base.account.AccountInfo;
import com.module.base.circle.model.CirCircleModel;
import com.module.base.circle.model.CirImg;
import com.module.base.circle.model.CirPostModel;
import com.module.base.circle.model.CircleListItemModel;
import com.module.base.circle.post.ui.widget.PlayImageView;
import com.module.base.circle.util.CircleReportAgent;
import com.module.base.circle.util.CircleUserUtil;
import com.module.base.circle.util.CircleUtil;
import com.module.base.circle.widget.CircleImageGridView;
import com.module.base.controller.AccountCoreController;
import com.module.base.router.CircleRouter;
import com.module.base.router.IMRouter;
import com.module.base.util.ViewUtil;
import com.module.base.widget.IYouTubuRelativeLayout;
import com.module.base.widget.recyclerview.BaseRecyclerAdapter;

import java.util.ArrayList;
import java.util.List;

public class CircleListAdapter extends BaseRecyclerAdapter implements View.OnClickListener, CircleShowPostListAdapter.OnItemClickListener, CircleImageGridView.OnItemClickListener {


    /**
     * Used for image loading, routing and navigation; the gallery and add-friend paths cast it to
     * Activity, so those clicks need an Activity context.
     */
    protected Context context;
    protected LayoutInflater inflater;

    /**
     * The caller's own list, indexed directly by adapter position; addItems and replaceItems
     * change it in place.
     */
    protected List<CircleListItemModel> items;

    // current to be bind view
    protected CircleListItemModel currentItem;

    /**
     * While this is null, onClick logs and drops every tap, and grid and post clicks do nothing.
     */
    protected ICircleListAdapterListener listener;

    /**
     * Only the values 1 and 2 make bindPost show the more icon; the default 0 hides it.
     */
    protected int moreMode = 0;

    /**
     * When false, taps on the avatar or user name of a circle or post row are ignored, though they
     * still reset the debounce time.
     */
    protected boolean userClickEnabled = true;
    /**
     * Combined with each post's fine and top flags; when false, both badges stay hidden whatever
     * the post says.
     */
    protected boolean showFlags = true;
    protected boolean defaultVisible = true;
    /**
     * Only the value 1 shows the post delete icon, whose tap reaches the listener as
     * onFeedbackClick.
     */
    protected int featureBarMode;

    /**
     * Shared by onClick and the featured-post click, so a tap anywhere within 500 ms of the last
     * accepted tap is ignored; image-grid taps neither check nor update it.
     */
    protected long lastClickTime;

    /**
     * Passed to CircleReportAgent.reportVisit on generic row clicks; null until setReportPage is
     * called.
     */
    protected String reportPage;

    /**
     * Any view may be missing from a given layout, so each field can be null; bindUserInfo checks
     * each one before use.
     */
    public static class UserInfoHolder {
        public UserInfoHolder(@NonNull View itemView) {
            avatarView = itemView.findViewById(R.id.circle_list_user_icon_iv);
            nameView = itemView.findViewById(R.id.circle_list_user_name_tv);
            timeView = itemView.findViewById(R.id.circle_list_time_tv);
            nameBar = itemView.findViewById(R.id.circle_list_item_name_bar);
        }

        public ImageView avatarView;
        public TextView nameView;
        public TextView timeView;
        public View nameBar;
    }

    /**
     * Fields are null when the layout lacks the view; bindFeatureBar checks each one.
     */
    public static class FeatureBarHolder {
        public FeatureBarHolder(@NonNull View itemView) {
            shareText = itemView.findViewById(R.id.circle_list_share_tv);
            commentText = itemView.findViewById(R.id.circle_list_comment_tv);
            praiseText = itemView.findViewById(R.id.circle_list_praise_tv);
        }

        public TextView shareText;
        public TextView commentText;
        public TextView praiseText;
    }

    /**
     * Holds type 1 rows directly and is the base of the type 2 holder; the bind helpers null-check
     * every optional view.
     */
    public static class CircleBaseViewHolder extends RecyclerView.ViewHolder {
        public CircleBaseViewHolder(@NonNull View itemView) {
            super(itemView);
            featureBar = new FeatureBarHolder(itemView);
            userInfo = new UserInfoHolder(itemView);
            tagView1 = itemView.findViewById(R.id.circle_list_tag_tv1);
            tagView2 = itemView.findViewById(R.id.circle_list_tag_tv2);
            joinView = itemView.findViewById(R.id.circle_list_join_tv);
            titleView = itemView.findViewById(R.id.circle_list_title_tv);
            descView = itemView.findViewById(R.id.circle_list_desc_tv);
            imageView = itemView.findViewById(R.id.circle_list_image_iv);
            playIcon = itemView.findViewById(R.id.circle_list_play_icon_iv);
        }

        public FeatureBarHolder featureBar;// 底部特征栏
        public UserInfoHolder userInfo; // 顶部用户模块
        public TextView tagView1;
        public TextView tagView2;
        public TextView joinView;
        public TextView titleView;
        public TextView descView;
        public ImageView imageView;
        public ImageView playIcon;
    }

    /**
     * Inner (non-static) so each post slot's click can reach the adapter's onItemClick(View,
     * CirPostModel). The layout must contain both post containers, because each divider is looked
     * up inside its container.
     */
    class CircleShowPostViewHolder extends CircleBaseViewHolder {

        CircleShowPostViewHolder(@NonNull View itemView) {
            super(itemView);
            post1Container = itemView.findViewById(R.id.circle_list_posts_item1);
            post1Divider = post1Container.findViewById(R.id.circle_list_show_post_divider);
            post2Container = itemView.findViewById(R.id.circle_list_posts_item2);
            post2Divider = post2Container.findViewById(R.id.circle_list_show_post_divider);
        }

        View post1Container;
        View post1Divider;
        View post2Container;
        View post2Divider;


        /**
         * The caller passes a non-empty list. With one post, the second container and the first
         * divider are hidden. With two or more, both slots are shown and posts after index 1 are
         * ignored; for example, three posts show posts 0 and 1. The second container is made
         * visible again because a recycled holder may have hidden it.
         */
        public void bindPosts(@NonNull List<CirPostModel> posts) {
            if (posts.size() == 1) {
                bindPostItem(post1Container, posts.get(0));
                post1Divider.setVisibility(View.GONE);
                post2Container.setVisibility(View.GONE);
            } else { // two or more posts
                bindPostItem(post1Container, posts.get(0));
                post1Divider.setVisibility(View.VISIBLE);
                bindPostItem(post2Container, posts.get(1));
                post2Container.setVisibility(View.VISIBLE);
                post2Divider.setVisibility(View.GONE);
            }
        }

        /**
         * The title and image views are optional inside the slot. The click listener captures this
         * post, so a rebound slot replaces the old post's listener.
         */
        public void bindPostItem(@NonNull View itemView, CirPostModel post) {
            TextView titleView = itemView.findViewById(R.id.circle_list_show_post_title_tv);
            ImageView imageView = itemView.findViewById(R.id.circle_list_show_post_image_iv);
            if (titleView != null) {
                titleView.setText(post.getText());
            }
            if (imageView != null) {
                CircleUtil.loadImage(itemView.getContext(), imageView, post.getIcon());
            }
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClick(v, post);
                }
            });
        }
    }

    /**
     * Holds type 3 rows. All views except player are null-checked in bindPost; player must exist
     * in the layout.
     */
    public static class PostViewHolder extends RecyclerView.ViewHolder {
        public PostViewHolder(@NonNull View itemView) {
            super(itemView);
            featureBar = new FeatureBarHolder(itemView);
            userInfo = new UserInfoHolder(itemView);
            fineIcon = itemView.findViewById(R.id.post_list_fine_iv);
            topIcon = itemView.findViewById(R.id.post_list_top_iv);
            moreIcon = itemView.findViewById(R.id.post_list_more_iv);
            deleteIcon = itemView.findViewById(R.id.post_delete);
            textContent = itemView.findViewById(R.id.post_list_text_content_tv);
            mediaGrid = itemView.findViewById(R.id.post_list_media_content_gv);
            player = itemView.findViewById(R.id.news_player);
        }

        FeatureBarHolder featureBar;
        UserInfoHolder userInfo;

        ImageView fineIcon;
        ImageView topIcon;
        ImageView moreIcon;
        ImageView deleteIcon;

        TextView textContent;
        CircleImageGridView mediaGrid;

        IYouTubuRelativeLayout player;
    }

    /**
     * bindPersonalCenter uses these views without null checks, so the header layout must contain
     * all four.
     */
    static class PersonalCenterViewHolder extends RecyclerView.ViewHolder {

        PersonalCenterViewHolder(@NonNull View itemView) {
            super(itemView);
            avatarView = itemView.findViewById(R.id.personal_center_avater);
            fansView = itemView.findViewById(R.id.tv_personal_center_fans);
            postsView = itemView.findViewById(R.id.tv_personal_center_posts);
            addFriendView = itemView.findViewById(R.id.add_friend);
        }

        public ImageView avatarView;
        public TextView fansView;
        public TextView postsView;
        public TextView addFriendView;
    }

    /**
     * Stores the caller's list itself, so later changes by either side are shared, and the
     * inflater is built once from this context.
     */
    public CircleListAdapter(Context context, List<CircleListItemModel> items) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.items = items;
    }

    public void setFeatureBarMode(int featureBarMode) {
        this.featureBarMode = featureBarMode;
    }

    /**
     * Drops the reference to the Context; the inflater created from it in the constructor is kept.
     */
    public void clearContext() {
        if (context != null) {
            context = null;
        }
    }

    public List<CircleListItemModel> getItems() {
        return items;
    }

    /**
     * The type codes are the itemType values returned by getItemViewType, mapped to four layouts;
     * the switch covers only 1 to 4.
     */
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case 1:
                holder = new CircleBaseViewHolder(inflater.inflate(R.layout.circle_list_item_circle_normal, parent, false));
                break;
            case 2:
                holder = new CircleShowPostViewHolder(inflater.inflate(R.layout.circle_list_item_circle_show_post, parent, false));
                break;
            case 3:
                holder = new PostViewHolder(inflater.inflate(R.layout.circle_list_item_post, parent, false));
                break;
            case 4:
                holder = new PersonalCenterViewHolder(inflater.inflate(R.layout.personal_center_head, parent, false));
                break;
        }

        return holder;
    }

    /**
     * Tagging the row root and setting this as its listener sends taps on the row body to the
     * final branch of onClick. For types 1 to 3, data that is not already the expected model is
     * replaced by the cached model for item.key and written back into the item, so later binds
     * skip the lookup. Type 4 casts data straight to AccountInfo.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final CircleListItemModel item = items.get(position);
        currentItem = item;
        holder.itemView.setTag(R.id.circle_item_tag, item);
        holder.itemView.setOnClickListener(this);
        switch (item.itemType) {
            case 1:
                if (!CirCircleModel.class.isInstance(item.data)) {
                    item.data = CircleUtil.getCachedCircle(item.key);
                }
                bindCircle((CircleBaseViewHolder) holder, (CirCircleModel) item.data, item);
                break;
            case 2:
                if (!CirCircleModel.class.isInstance(item.data)) {
                    item.data = CircleUtil.getCachedCircle(item.key);
                }
                bindShowPostCircle((CircleShowPostViewHolder) holder, (CirCircleModel) item.data, item);
                break;
            case 3:
                if (!CirPostModel.class.isInstance(item.data)) {
                    item.data = CircleUtil.getCachedPost(item.key);
                }
                bindPost((PostViewHolder) holder, (CirPostModel) item.data, item);
                break;
            case 4:
                bindPersonalCenter((PersonalCenterViewHolder) holder, (AccountInfo) item.data, item);
                break;
        }
    }

    /**
     * The item's own itemType is the view type, so items must carry one of the codes
     * onCreateViewHolder handles.
     */
    @Override
    public int getItemViewType(int position) {
        return items.get(position).itemType;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Unlike onBindViewHolder, this returns null for a null list or a position outside 0 to size -
     * 1 instead of throwing.
     */
    @Nullable
    public CircleListItemModel getItem(int position) {
        if (items == null || position >= items.size() || position < 0) {
            return null;
        }
        return items.get(position);
    }

    /**
     * Relies on the item's equals; -1 when the list is null or has no match.
     */
    public int indexOfItem(CircleListItemModel item) {
        return items==null ? -1 : items.indexOf(item);
    }

    /**
     * Linear scan comparing key with equals; returns the first match. It returns -1 for an empty
     * id, a null or empty list, or no match.
     */
    public int indexOfItemById(String id) {
        if (!TextUtils.isEmpty(id) && items!=null && items.size()>0) {
            int c = items.size();
            for (int i=0;i<c;i++) {
                CircleListItemModel item = items.get(i);
                if (id.equals(item.key)) {
                    return i;
                }
            }
        }
        return -1;
    }

    public void setMoreMode(int moreMode) {
        this.moreMode = moreMode;
    }

    public void setListener(ICircleListAdapterListener listener) {
        this.listener = listener;
    }

    public void setUserClickEnabled(boolean userClickEnabled) {
        this.userClickEnabled = userClickEnabled;
    }

    /**
     * A tap is dropped, with the reason logged, when the view carries no item tag, when it comes
     * less than 500 ms after the last accepted tap, or when no listener is set. Example: a tap
     * accepted at t=1000 and a tap at t=1400 (gap 400) is dropped, leaving lastClickTime at 1000;
     * a tap at 1500 is accepted.
     */
    @Override
    public void onClick(View view) {
        final long curTime = System.currentTimeMillis();
        if (!(view.getTag(R.id.circle_item_tag) instanceof CircleListItemModel)
                || curTime - lastClickTime < 500L
                || listener == null) {
            LogFactory.createLog("#AlnedexHotoday").i(
                    "instanceof CircleListItemModel:%s, click in TimeInterval:%s, adapterListener is null:%s",
                    !(view.getTag(R.id.circle_item_tag) instanceof CircleListItemModel),
                    (curTime - lastClickTime < 500L),
                    (listener == null));
            return;
        }

        // Recorded before dispatch, so even a tap that ends in no action, such as a disabled user
        // click, starts a new 500 ms window.
        lastClickTime = curTime;
        CircleListItemModel item = (CircleListItemModel) view.getTag(R.id.circle_item_tag);
        // Known child ids go to their own actions; the row root and any other view fall through to
        // the final else.
        int clickId = view.getId();
        if (clickId == R.id.circle_list_share_tv) {
            listener.onShareClick(view, item);
        } else if (clickId == R.id.circle_list_praise_tv) {
            listener.onLikeClick(view, item);
        } else if (clickId == R.id.post_delete) {
            listener.onFeedbackClick(view, item);
        } else if (clickId == R.id.circle_list_join_tv) {
            listener.onJoinClick(view, item);
        } else if (clickId == R.id.circle_list_play_icon_iv) {
            listener.onVideoClick(view, item);
        } else if (clickId == R.id.post_list_more_iv) {
            listener.onMoreClick(view, item);
        } else if (clickId == R.id.circle_list_user_icon_iv || clickId == R.id.circle_list_user_name_tv) {
            if (!userClickEnabled) {
                return;
            }
            AccountCoreController.openUserAccount(item, context);
        } else if (clickId == R.id.personal_center_avater) {
            // Builds a one-image gallery list from the account's token field as the URL and opens
            // the gallery at index 0.
            AccountInfo accountInfo = (AccountInfo) item.data;
            final ArrayList<CirImg> images = new ArrayList<>(1);
            CirImg cirImg = new CirImg();
            cirImg.setUrl(accountInfo.token);
            images.add(cirImg);
            CircleRouter.openImageGallery((Activity) context, images, 0, null);
        } else if (clickId == R.id.add_friend) {
            // Status 2 opens a chat session; any other status opens the add-friend screen. A
            // logged-out user goes to the login route with request_from -1 instead.
            if (CircleUserUtil.isLoggedIn()) {
                AccountInfo accountInfo = (AccountInfo) item.data;
                if (accountInfo.status == 2) { // 跳转聊天页面
                    IMRouter.openChatSession(context, accountInfo.avatarUrl, accountInfo.phone, accountInfo.token);
                } else {
                    IMRouter.openAddFriend((Activity) context, accountInfo.avatarUrl);
                }
            } else { //未登录，跳转到登录页面
                ARouter.getInstance().build("/news/third_login").withInt("request_from", -1).navigation(context);
            }
        } else {
            // A subclass can consume the click in handleCustomClick; otherwise the visit is
            // reported with reportPage before the listener is told.
            if (!handleCustomClick(view, item)) {
                CircleReportAgent.reportVisit(reportPage, item.data);
                listener.onItemClick(view, item);
            }
        }
    }

    /**
     * Subclass hook for row clicks that match no known id; returning true skips both the visit
     * report and listener.onItemClick.
     */
    protected boolean handleCustomClick(View view, CircleListItemModel item) {
        return false;
    }

    /**
     * Grid cell taps are not debounced. They are forwarded only when bindPost has tagged the grid
     * with its item.
     */
    @Override
    public void onItemClick(CircleImageGridView gridView, int position) {
        if (listener == null) return;
        if (gridView.getTag(R.id.circle_item_tag) instanceof CircleListItemModel) {
            final CircleListItemModel item = (CircleListItemModel) gridView.getTag(R.id.circle_item_tag);
            listener.onImageClick(gridView, item, position);
        }
    }

    /**
     * Shares the 500 ms window with onClick; a null post is ignored without touching
     * lastClickTime.
     */
    @Override
    public void onItemClick(View view, CirPostModel post) {
        final long curTime = System.currentTimeMillis();
        if (post == null || curTime - lastClickTime < 500L) {
            return;
        }
        lastClickTime = curTime;
        if (listener != null) {
            listener.onPostClick(view, post);
        }
    }

    /**
     * Nothing is bound when the circle could not be resolved. With null or empty posts, the post
     * slots keep whatever they showed before.
     */
    private void bindShowPostCircle(@NonNull CircleShowPostViewHolder holder, CirCircleModel cir, final CircleListItemModel item) {
        if (cir == null) {
            return;
        }

        bindTagsAndJoin(holder, cir, item);

        bindTitleAndDesc(holder, cir, item);

        List<CirPostModel> posts = cir.getPosts();
        if (posts != null && posts.size() != 0) {
            holder.bindPosts(posts);
        }

        bindFeatureBar(holder.featureBar, cir.getShareCount(), cir.getCommentCount(), cir.getLikeCount(), cir.isLike(), item);
    }

    /**
     * Same sequence as bindShowPostCircle without the featured posts: user, tags and join, then
     * title, description and cover, then counters.
     */
    private void bindCircle(@NonNull CircleBaseViewHolder holder, CirCircleModel cir, final CircleListItemModel item) {
        if (cir == null) {
            return;
        }

        bindTagsAndJoin(holder, cir, item);

        bindTitleAndDesc(holder, cir, item);

        bindFeatureBar(holder.featureBar, cir.getShareCount(), cir.getCommentCount(), cir.getLikeCount(), cir.isLike(), item);
    }

    /**
     * Protected so subclasses can change post rendering. It returns without touching the views
     * when the post could not be resolved from the item or cache.
     */
    protected void bindPost(PostViewHolder holder, CirPostModel post, CircleListItemModel item) {
        if (post == null) {
            return;
        }

        bindUserInfo(holder.userInfo, post.getUserName(), post.getIcon(), post.getPostTime(), item);

        if (holder.fineIcon != null) {
            holder.fineIcon.setVisibility(post.isFine() && showFlags ? View.VISIBLE : View.GONE);
        }
        if (holder.topIcon != null) {
            holder.topIcon.setVisibility(post.isTop() && showFlags ? View.VISIBLE : View.GONE);
        }
        // True for every moreMode except 1 and 2.
        boolean moreMenuGone = !(moreMode == 1 || moreMode == 2);
        // When the icon is hidden, its tag and listener are cleared so a recycled holder cannot
        // dispatch a stale item.
        if (holder.moreIcon != null && !moreMenuGone) {
            holder.moreIcon.setVisibility(View.VISIBLE);
            holder.moreIcon.setTag(R.id.circle_item_tag, item);
            holder.moreIcon.setOnClickListener(this);
        } else if (holder.moreIcon != null) {
            holder.moreIcon.setVisibility(View.GONE);
            holder.moreIcon.setTag(R.id.circle_item_tag, null);
            holder.moreIcon.setOnClickListener(null);
        }
        if (holder.deleteIcon != null) {
            // Same show-or-clear pattern as the more icon, driven by featureBarMode.
            if (featureBarMode == 1) {
                holder.deleteIcon.setVisibility(View.VISIBLE);
                holder.deleteIcon.setTag(R.id.circle_item_tag, item);
                holder.deleteIcon.setOnClickListener(this);
            } else {
                holder.deleteIcon.setVisibility(View.GONE);
                holder.deleteIcon.setTag(R.id.circle_item_tag, null);
                holder.deleteIcon.setOnClickListener(null);
            }
        }
        if (holder.textContent != null) {
            holder.textContent.setText(post.getText());
            // The text view is hidden for null or empty text.
            holder.textContent.setVisibility(TextUtils.isEmpty(post.getText()) ? View.GONE : View.VISIBLE);
        }
        Context context = holder.itemView.getContext();
        boolean isVideo = false;
        if (holder.mediaGrid != null) {
            holder.mediaGrid.setTag(R.id.circle_item_tag, item);
            holder.mediaGrid.setItemClickListener(this);

            // A post with a video cover image shows a single cell. The cell's width ratio is width
            // / height, and 1 when either dimension is 0; for example, 1280 by 720 gives about
            // 1.78.
            if (post.getVideo()!=null && post.getVideo().getImage() != null) {

                //视频图
                final PlayImageView playImageView;
                holder.mediaGrid.setItemCount(1);

                int imgWidth = post.getVideo().getImage().getWidth();
                int imgHeight = post.getVideo().getImage().getHeight();
                holder.mediaGrid.setSingleImageWidthRatio((imgWidth == 0 || imgHeight == 0) ? 1 : imgWidth * 1f / imgHeight);

                playImageView = holder.mediaGrid.getPlayImageView(0);
                playImageView.setVideo(true);

                // The filter is cleared first because a recycled cell may still carry the overlay
                // from an earlier video; it is set again only once the image has loaded.
                playImageView.setColorFilter(null);
                playImageView.setScaleType(ImageView.ScaleType.FIT_XY);
                String url = post.getVideo().getImage().getUrl();

                // Both callbacks return false, so Glide still places the loaded image or the error
                // result into the view itself.
                GlideImageLoader.loadOriginImageSpecial2(this.context, playImageView, url, GlideImageLoader.getPlaceholderColorBg(0), 0, true, ImageView.ScaleType.CENTER_CROP, new RequestListener() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target target, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
                        Drawable drawable = (Drawable) resource;
                        if (drawable != null) {
                            playImageView.setColorFilter(0x4C000000, PorterDuff.Mode.SRC_OVER);
                        }
                        return false;
                    }
                });

                // Drives the player's visibility after the grid is bound.
                isVideo = true;

            } else if (post.getImages() != null) {
                int count = post.getImages().size();
                holder.mediaGrid.setItemCount(count);

                if (count == 1) { // dynamic calc single image size
                    int imgWidth = post.getImages().get(0).getWidth();
                    int imgHeight = post.getImages().get(0).getHeight();
                    holder.mediaGrid.setSingleImageWidthRatio((imgWidth == 0 || imgHeight == 0) ? 1 : imgWidth * 1f / imgHeight);
                }

                for (int index = 0; index < count; index++) {

                    final PlayImageView playImageView = holder.mediaGrid.getPlayImageView(index);
                    // The grid may hand back no view for an index; that cell is skipped.
                    if (playImageView == null) {
                        continue;
                    }
                    playImageView.setColorFilter(null);
                    playImageView.setVideo(false);

                    // A single image uses a large placeholder derived from its URL; multi-image
                    // cells share the normal placeholder.
                    if (count == 1) { // big pic with center crop
                        playImageView.setScaleType(ImageView.ScaleType.FIT_XY);
                        String url = post.getImages().get(index).getUrl();
                        GlideImageLoader.loadOriginImageSpecial2(this.context, playImageView, url, GlideImageLoader.getBigPlaceholder(url),
                                0, true, ImageView.ScaleType.CENTER_CROP, null);
                    } else { // multiple images
                        playImageView.setScaleType(ImageView.ScaleType.FIT_XY);
                        GlideImageLoader.loadOriginImageSpecial2(this.context, playImageView, post.getImages().get(index).getUrl(), GlideImageLoader.getNormalPlaceholder(0),
                                0, true, ImageView.ScaleType.CENTER_CROP, null);
                    }
                }
            } else {
                // Posts with neither a video cover nor an image list show an empty grid.
                holder.mediaGrid.setItemCount(0);
            }
        }

        // player is not null-checked, so the post layout must contain it.
        holder.player.setVisibility(isVideo ? View.VISIBLE : View.GONE);

        bindFeatureBar(holder.featureBar, post.getShareCount(), post.getCommentCount(), post.getLikeCount(), post.isLike(), item);

    }

    /**
     * Each tag view is shown only if the tag at its index exists and is non-empty. For example,
     * tags ["a"] show "a" in the first view and hide the second. The join button is hidden, with
     * its tag and listener cleared, when roleId is 1. Otherwise it is shown, clickable, and
     * selected when isAttention is true.
     */
    private void bindTagsAndJoin(@NonNull CircleBaseViewHolder holder, CirCircleModel cir, final CircleListItemModel item) {
        bindUserInfo(holder.userInfo, cir.getUserName(), cir.getIcon(), cir.getUpdateTime(), item);
        if (holder.tagView1 != null) {
            boolean b = cir.getTags() != null && cir.getTags().size() > 0 && !TextUtils.isEmpty(cir.getTags().get(0));
            holder.tagView1.setText(b ? cir.getTags().get(0) : null);
            holder.tagView1.setVisibility(b ? View.VISIBLE : View.GONE);
        }

        if (holder.tagView2 != null) {
            boolean b = cir.getTags() != null && cir.getTags().size() > 1 && !TextUtils.isEmpty(cir.getTags().get(1));
            holder.tagView2.setText(b ? cir.getTags().get(1) : null);
            holder.tagView2.setVisibility(b ? View.VISIBLE : View.GONE);
        }

        if (holder.joinView != null) {
            if (cir.getRoleId() == 1) {
                holder.joinView.setVisibility(View.GONE);
                holder.joinView.setTag(R.id.circle_item_tag, null);
                holder.joinView.setOnClickListener(null);
            } else {
                holder.joinView.setSelected(cir.isAttention());
                holder.joinView.setTag(R.id.circle_item_tag, item);
                holder.joinView.setOnClickListener(this);
                holder.joinView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * The title is set as given, while an empty description hides its view. The cover is bound
     * last.
     */
    private void bindTitleAndDesc(@NonNull CircleBaseViewHolder holder, CirCircleModel cir, final CircleListItemModel item) {
        if (holder.titleView != null) {
            holder.titleView.setText(cir.getTitle());
        }

        if (holder.descView != null) {
            boolean descEmpty = TextUtils.isEmpty(cir.getDescription());
            holder.descView.setText(descEmpty ? null : cir.getDescription());
            holder.descView.setVisibility(descEmpty ? View.GONE : View.VISIBLE);
        }

        bindCover(cir, holder.imageView, holder.playIcon, item);
    }

    /**
     * Protected so subclasses can change the cover. A cover type other than 1 or 2 leaves src
     * null, so only the placeholder is requested. Type 2 gets the color placeholder and the others
     * get the big one. The callback applies the overlay only for type 2 and only when an image
     * arrives.
     */
    protected void bindCover(CirCircleModel cir, ImageView imageView, ImageView playIcon, final CircleListItemModel item) {
        if (imageView != null) {
            // cover type: 1 = picture, 2 = video
            int type = cir.getCover() == null ? -1 : cir.getCoverType();
            String src = null;
            switch (type) {
                case 1:
                    imageView.setColorFilter(null);
                    src = cir.getCover().image == null ? null : cir.getCover().image.getUrl();
                    break;
                case 2:
                    imageView.setColorFilter(null);
                    src = cir.getCover().video == null || cir.getCover().video.getImage() == null ? null : cir.getCover().video.getImage().getUrl();
                    break;

            }
            final int finalType = type;
            GlideImageLoader.getInstance().loadImage(context, imageView, src,
                    type == 2 ? GlideImageLoader.getPlaceholderColorBg(0) : GlideImageLoader.getBigPlaceholder(0),
                    0, true, true, true, glideImg -> {
                        if (finalType == 2 && glideImg != null) {
                            imageView.setColorFilter(0x4C000000, PorterDuff.Mode.SRC_OVER);
                        }
                    });
        }

        // Play-icon visibility comes from getCoverType alone, and only a visible icon gets the
        // item tag and click listener.
        if (playIcon != null) {
            boolean playIconVisible = cir.getCoverType() == 2;
            playIcon.setVisibility(playIconVisible ? View.VISIBLE : View.GONE);
            playIcon.setTag(R.id.circle_item_tag, playIconVisible ? item : null);
            playIcon.setOnClickListener(playIconVisible ? CircleListAdapter.this : null);
        }
    }

    /**
     * Name and avatar are tagged and wired to onClick so that either opens the user's account.
     */
    private void bindUserInfo(@NonNull UserInfoHolder holder, String userName, String userIcon, int time, CircleListItemModel item) {
        if (holder.nameView != null) {
            holder.nameView.setText(userName);
            holder.nameView.setTag(R.id.circle_item_tag, item);
            holder.nameView.setOnClickListener(this);
        }

        if (holder.avatarView != null) {
            // The R.id.circle_item_icon tag records the icon URL last assigned to this avatar
            // view.
            if (holder.avatarView.getTag(R.id.circle_item_icon) != userIcon) {
                holder.avatarView.setTag(R.id.circle_item_icon, userIcon);
            }
            CircleUtil.loadImageOrDefault(context, holder.avatarView, userIcon, userName);
            holder.avatarView.setTag(R.id.circle_item_tag, item);
            holder.avatarView.setOnClickListener(this);
        }
        if (holder.timeView != null) {
            // A time of 0 hides the view; the formatted text is still set.
            holder.timeView.setVisibility(time == 0 ? View.GONE : View.VISIBLE);
            holder.timeView.setText(CircleUtil.formatTimeMillis(context, time));
        }
    }

    /**
     * The posts view receives userId and the fans view receives userName, and the avatar loads
     * from the token field. Status 1 shows a disabled pending button, status 2 an enabled added
     * button, and any other status the default add button. Status 0 then hides the button
     * entirely.
     */
    private void bindPersonalCenter(@NonNull PersonalCenterViewHolder holder, AccountInfo accountInfo, CircleListItemModel item) {
        holder.postsView.setText(accountInfo.userId);
        holder.fansView.setText(accountInfo.userName);
        GlideImageLoader.getInstance().loadImage(context, holder.avatarView, accountInfo.token, GlideImageLoader.getNormalPlaceholder(0), 0, false, false, true, null);
        holder.avatarView.setTag(R.id.circle_item_tag, item);
        holder.avatarView.setOnClickListener(CircleListAdapter.this);
        int background;
        boolean enable;
        int text;
        if (accountInfo.status == 1) { // 待审核
            background = R.drawable.message_add_friend_status_wait;
            enable = false;
            text = R.string.message_add_friend_status_wait;
        } else if (accountInfo.status == 2) { // 已添加
            background = R.drawable.message_add_friend_status_success;
            enable = true;
            text = R.string.message_add_friend_status_success;
        } else { // 默认状态：添加好友
            background = R.drawable.message_add_friend_status_default;
            enable = true;
            text = R.string.message_add_friend_status_default;
        }
        holder.addFriendView.setEnabled(enable);
        holder.addFriendView.setBackgroundResource(background);
        holder.addFriendView.setText(text);
        holder.addFriendView.setVisibility(accountInfo.status == 0 ? View.GONE : View.VISIBLE);
        holder.addFriendView.setTag(R.id.circle_item_tag, item);
        holder.addFriendView.setOnClickListener(CircleListAdapter.this);
    }

    /**
     * Counts are shown as plain decimal strings. The comment counter gets no click listener, so
     * taps on it fall to the row's own handling.
     */
    private void bindFeatureBar(@NonNull FeatureBarHolder holder, int shareCount, int commentCount, int likeCount, boolean isLiked, CircleListItemModel item) {
        if (holder.shareText != null) {
            holder.shareText.setText(String.valueOf(shareCount));
            holder.shareText.setTag(R.id.circle_item_tag, item);
            holder.shareText.setOnClickListener(this);
        }

        if (holder.commentText != null) {
            holder.commentText.setText(String.valueOf(commentCount));
        }

        if (holder.praiseText != null) {
            holder.praiseText.setText(String.valueOf(likeCount));
            // The selected state is set before ViewUtil.updatePraiseView so that the update sees
            // the current like state.
            holder.praiseText.setSelected(isLiked);
            ViewUtil.updatePraiseView(holder.praiseText);
            holder.praiseText.setTag(R.id.circle_item_tag, item);
            holder.praiseText.setOnClickListener(CircleListAdapter.this);
        }
    }

    /**
     * Appends to the shared list without any change notification, so the caller must notify the
     * RecyclerView.
     */
    public void addItems(ArrayList<CircleListItemModel> itemModels) {
        items.addAll(itemModels);
    }

    public void setShowFlags(boolean showFlags) {
        this.showFlags = showFlags;
    }

    public void setReportPage(String reportPage) {
        this.reportPage = reportPage;
    }

    /**
     * Like addItems, this sends no change notification; the caller must refresh the RecyclerView.
     */
    public void replaceItems(List<CircleListItemModel> items) {
        // Keeps only the first entry (the list head) and appends the new items after it. Clearing
        // the subList view removes the old entries from the list itself. If the list is empty,
        // subList(1, 0) throws IllegalArgumentException.
        this.items.subList(1, this.items.size()).clear();
        this.items.addAll(items);
    }
}
