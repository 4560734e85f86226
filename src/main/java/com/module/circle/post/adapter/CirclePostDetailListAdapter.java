/*
 * Binds a post detail list of four row kinds into a RecyclerView: the post itself, a section
 * title, a comment, and an empty placeholder. Each CirclePostDetailListItemModel carries its own
 * type, and getItemViewType returns it unchanged, so onCreateViewHolder and onBindViewHolder pick
 * the same holder class for a row. Clicks on bound views carry their item in the circle_item_tag
 * view tag. onClick and onItemClick read that item back and forward the event to the
 * ICirclePostDetailListAdapterListener or open a user account page. The caller supplies the list,
 * and the adapter reads it in place.
 */
package com.module.circle.post.adapter;

import android.content.Context;
import android.graphics.PorterDuff;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.alnedex.core.imagedownload.GlideImageLoader;
import com.alnedex.core.utils.DensityUtils;
import com.alnedex.core.utils.StringUtils;
import com.alnedex.se.config.MustParam;
import com.module.base.circle.model.CirImg;
import com.module.base.circle.model.CirPostModel;
import com.module.base.circle.model.CirVideo;
import com.module.base.circle.post.bean.CirclePostDetailListItemModel;
import com.module.base.circle.post.ui.widget.PlayImageView;
import com.module.base.circle.util.CircleUtil;
import com.module.base.circle.widget.CircleImageGridView;
import com.module.base.models.NewsDetailComment;
import com.module.base.widget.SelectionTextView;
import com.module.base.widget.recyclerview.BaseRecyclerAdapter;
import com.module.base.widget.selectedText.SelectableTextHelper;
import com.module.circle.R;
import com.module.circle.account.AccountController;

import java.util.List;

public class CirclePostDetailListAdapter extends  BaseRecyclerAdapter implements View.OnClickListener, CircleImageGridView.OnItemClickListener {
    /**
     * These values must match the type stored in each list item, since that type is used directly
     * as the view type.
     */
    private static final int TYPE_POST = 1;
    private static final int TYPE_MODULE_TITLE = 2;
    private static final int TYPE_POST_COMMENT = 3;
    private static final int TYPE_EMPTY = 4;


    private Context context;
    private LayoutInflater inflater;
    private List<CirclePostDetailListItemModel> items;

    private ICirclePostDetailListAdapterListener listener;
    /**
     * Time of the last accepted click, shared by every view this adapter binds, for the 500 ms
     * debounce in onClick.
     */
    private long lastClickTime;

    /**
     * The application context is kept for image loading and account pages, while the inflater
     * comes from the passed context.
     */
    public CirclePostDetailListAdapter(Context context, List<CirclePostDetailListItemModel> list) {
        this.context = context.getApplicationContext();
        this.inflater = LayoutInflater.from(context);
        this.items = list;
    }

    /**
     * Drops the list, inflater and context references; afterwards getItemCount reports 0.
     */
    public void release() {
        if (inflater != null) {
            inflater = null;
        }

        if (items != null) {
            items = null;
        }

        if (context != null) {
            context = null;
        }
    }


    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case TYPE_POST:
                holder = new PostViewHolder(inflater.inflate(R.layout.circle_list_item_post_detail_item, parent, false));
                break;
            case TYPE_MODULE_TITLE:
                holder = new ModuleHolder(inflater.inflate(R.layout.news_detail_list_header, parent, false));
                break;
            case TYPE_POST_COMMENT:
                holder = new PostCommentHolder(inflater.inflate(R.layout.item_reply_list, parent, false));
                break;
            case TYPE_EMPTY:
                holder = new RecyclerView.ViewHolder(inflater.inflate(R.layout.news_detail_empty_layout, parent, false)){};
                break;
            default:
                // Unknown view types get an empty plain View, so an unexpected item type still
                // yields a holder.
                holder = new RecyclerView.ViewHolder(new View(context)){};
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        CirclePostDetailListItemModel item = items.get(position);
        switch (item.type) {
            case TYPE_POST:
                if (item.post != null) {
                    bindPostHolder((PostViewHolder) holder, item);
                }
                break;

            case TYPE_MODULE_TITLE:
                bindModuleHolder((ModuleHolder) holder, item);
                break;

            case TYPE_POST_COMMENT:
                if (item.comment != null) {
                    bindCommentHolder((PostCommentHolder)holder, item, position);
                }
                break;
            default:
                break;

        }
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).type;
    }

    @Override
    public int getItemCount() {
        if (items == null) {
            return 0;
        }
        return items.size();
    }


    public void setListener(ICirclePostDetailListAdapterListener listener) {
        this.listener = listener;
    }

    /**
     * Builds a fresh selection helper each time a text view is bound, with 20 dp cursor handles
     * and the detail menu colours.
     */
    private static void initSelectableText(SelectionTextView textView) {
        if (textView == null) return;
        SelectableTextHelper selectableTextHelper = new SelectableTextHelper.Builder(textView)
                .setSelectedColor(textView.getResources().getColor(com.module.base.R.color.detail_menu_bg))
                .setCursorHandleSizeInDp(20.0F)
                .setCursorHandleColor(textView.getResources().getColor(com.module.base.R.color.detail_menu_select))
                .build();
        textView.setHelper(selectableTextHelper);
        textView.addListener();
    }

    /**
     * Clicks are ignored when the view's tag is not a list item, when no listener is set, or when
     * less than 500 ms has passed since the last accepted click. For example, taps at 1000 and
     * 1300 ms leave only the first; a third at 1600 ms is accepted. Like, media and right-icon
     * views call onLikeClick, and post author views open the author's account page. Comment author
     * views open the commenter's page only when a user id is present. Any other tagged view, such
     * as a comment row, calls onReplyClick.
     */
    @Override
    public void onClick(View v) {
        long time = System.currentTimeMillis();
        if ((!(v.getTag(R.id.circle_item_tag) instanceof CirclePostDetailListItemModel))
                || (time - lastClickTime < 500L) || listener == null) {
            return;
        }

        lastClickTime = time;
        CirclePostDetailListItemModel item = (CirclePostDetailListItemModel) v.getTag(R.id.circle_item_tag);
        int id = v.getId();
        if (id == R.id.praiseView) {
            listener.onLikeClick(v, item);
        } else if (id == R.id.post_list_media_content_gv) {
            listener.onLikeClick(v, item);
        } else if (id == R.id.circle_list_item_right_iv) {
            listener.onLikeClick(v, item);
        } else if (id == R.id.circle_list_user_icon_iv || id == R.id.circle_list_user_name_tv) {
            AccountController.start(context, "" + item.post.getUserId(), item.post.getUserName(), item.post.getIcon());
        } else if (id == R.id.comment_nick_img || id == R.id.comment_nick_text) {
            if (TextUtils.isEmpty(item.comment.userId)){
                return;
            }
            AccountController.start(context, "" + item.comment.userId, item.comment.userName, item.comment.userPhoto);
        } else {
            listener.onReplyClick(v, item);
        }
    }

    /**
     * Taps inside the media grid go through here without the click debounce. A video post reports
     * the whole item, and an image post also passes the tapped image index.
     */
    @Override
    public void onItemClick(CircleImageGridView gridView, int index) {
        if (!(gridView.getTag(R.id.circle_item_tag) instanceof CirclePostDetailListItemModel)) {
            return;
        }
        CirclePostDetailListItemModel item = (CirclePostDetailListItemModel) gridView.getTag(R.id.circle_item_tag);
        if (item.post == null) {
            return;
        }
        if (item.post.hasVideo()){
            listener.onItemClick(gridView, item);
        } else {
            listener.onImageClick(gridView, item, index);
        }
    }

    /**
     * Fills the author row, the like icon, the selectable text and the media grid. A video with a
     * cover image takes precedence over the image list.
     */
    private void bindPostHolder(PostViewHolder holder, CirclePostDetailListItemModel item) {
        if (item == null || item.post == null) {
            return;
        }
        CirPostModel post = item.post;
        bindUserInfo(holder.userInfoHolder, post.getUserName(), post.getIcon(), post.getPostTime(), item);
        if (holder.rightImageView != null) {
            holder.rightImageView.setTag(R.id.circle_item_tag, item);
            holder.rightImageView.setSelected(post.isLike());
            holder.rightImageView.setOnClickListener(this);
        }

        if (holder.textContentView != null) {
            holder.textContentView.setText(post.getText());
            // Empty post text hides the text view, but the share URL is still set as its extra
            // text.
            holder.textContentView.setVisibility(TextUtils.isEmpty(post.getText()) ? View.GONE : View.VISIBLE);
            holder.textContentView.setExtraText(post.getShareUrl());
            initSelectableText(holder.textContentView);
        }
        if (holder.mediaGridView != null) {
            holder.mediaGridView.setTag(R.id.circle_item_tag, item);
            holder.mediaGridView.setItemClickListener(this);
            CirVideo video = (post.getVideo());
            // A video without a cover image falls through to the image branch; a null image list
            // then shows no cells.
            if (video == null || post.getVideo().getImage() == null) {
                List<CirImg> imgs = post.getImages();
                if (imgs != null) {
                    int len = imgs.size();
                    holder.mediaGridView.setItemCount(len);
                    if (len == 1) {
                        int width = imgs.get(0).getWidth();
                        int height = imgs.get(0).getHeight();
                        // One image sets the grid's aspect ratio from its size, for example 1200
                        // by 800 gives 1.5. A zero width or height falls back to 1.0.
                        holder.mediaGridView.setSingleImageWidthRatio(width!=0 && height!=0 ? (float)width/(float)height : 1.0f);
                    }
                    for (int i = 0; i < len; i++) {
                        PlayImageView playImageView = holder.mediaGridView.getPlayImageView(i);
                        if (playImageView != null) {
                            // Holders are reused, so the video overlay and video flag left by an
                            // earlier video row are cleared on every image cell.
                            playImageView.setColorFilter(null);
                            playImageView.setVideo(false);
                            // A single image uses a placeholder chosen from its URL, while grid
                            // cells all use the normal placeholder.
                            if(len == 1){
                                playImageView.setScaleType(ImageView.ScaleType.FIT_XY);
                                String url = imgs.get(i).getUrl();
                                int bigPlaceholder = GlideImageLoader.getBigPlaceholder(url);
                                GlideImageLoader.loadOriginImageSpecial2(context, playImageView, url,
                                        bigPlaceholder, 0, true,  ImageView.ScaleType.CENTER_CROP, null);
                            }else {
                                playImageView.setScaleType(ImageView.ScaleType.FIT_XY);
                                int normalPlaceholder = GlideImageLoader.getNormalPlaceholder(0);
                                GlideImageLoader.loadOriginImageSpecial2(context, playImageView, imgs.get(i).getUrl(),

                                        normalPlaceholder, 0, true,ImageView.ScaleType.CENTER_CROP, null);
                            }
                        }
                    }
                } else {
                    holder.mediaGridView.setItemCount(0);
                }

            } else {
                // A video shows as one cell sized by its cover image, with a translucent dark
                // filter and the video flag set on it.
                holder.mediaGridView.setItemCount(1);
                int width = post.getVideo().getImage().getWidth();
                int height = post.getVideo().getImage().getHeight();
                holder.mediaGridView.setSingleImageWidthRatio(width!=0 && height!=0 ? (float)width/(float)height : 1.0f);
                PlayImageView playImageView = holder.mediaGridView.getPlayImageView(0);
                playImageView.setVideo(true);
                playImageView.setColorFilter(0x4C000000, PorterDuff.Mode.SRC_OVER);
                playImageView.setScaleType(ImageView.ScaleType.FIT_XY);
                String url = post.getVideo().getImage().getUrl();
                int normalPlaceholder = GlideImageLoader.getPlaceholderColorBg(0);
                GlideImageLoader.loadOriginImageSpecial2(context, playImageView, url,
                        normalPlaceholder, 0,true,  ImageView.ScaleType.CENTER_CROP, null);
            }
        }
    }

    /**
     * Binds a comment row and tags the row, avatar, name and like views with the item so that
     * onClick can route them. The reply flag and footer are always hidden here.
     */
    private void bindCommentHolder(PostCommentHolder holder, CirclePostDetailListItemModel item, int position) {
        if (item == null || item.comment == null) {
            return;
        }

        NewsDetailComment comment = item.comment;
        // This local view context shadows the field. It is used for time formatting, while the
        // avatar loader still gets the application context.
        Context context = holder.itemView.getContext();

        holder.itemView.setTag(R.id.circle_item_tag, item);
        holder.itemView.setOnClickListener(this);
        if (holder.nickImageView != null) {
            CircleUtil.loadImageOrDefault(this.context, holder.nickImageView, comment.userPhoto, comment.userId);
            holder.nickImageView.setOnClickListener(this);
            holder.nickImageView.setTag(R.id.circle_item_tag, item);
        }
        if (holder.nickNameView != null) {
            holder.nickNameView.setText(comment.userSimpleName);
            holder.nickNameView.setOnClickListener(this);
            holder.nickNameView.setTag(R.id.circle_item_tag, item);
        }


        String commLike = StringUtils.getNum(comment.commLike);
        if (holder.praiseCountView != null) {
            holder.praiseCountView.setText(commLike);
        }
        if (holder.praiseView != null) {
            holder.praiseView.setSelected(comment.isUserPointLikeComment);
            holder.praiseView.setTag(R.id.circle_item_tag, item);
            holder.praiseView.setOnClickListener(this);
        }

        if (holder.contentView != null) {
            holder.contentView.setText(comment.commContent);
            initSelectableText(holder.contentView);
        }

        if (holder.replyFlagView != null) {
            holder.replyFlagView.setVisibility(View.GONE);
        }

        if (holder.footerView != null) {
            holder.footerView.setVisibility(View.GONE);
        }

        if (holder.timeView != null) {
            holder.timeView.setText(CircleUtil.formatTimeSeconds(context, comment.commInsertTime));
        }

        // The divider is hidden on the last row: with 5 items, position 4 gives 4 + 1 == 5.
        boolean isLastRow = getItemCount() == position + 1;
        holder.dividerView.setVisibility(isLastRow ? View.INVISIBLE : View.VISIBLE);
    }

    private void bindModuleHolder(ModuleHolder holder, CirclePostDetailListItemModel item) {
        if (item == null) {
            return;
        }
        if (holder.titleView != null) {
            holder.titleView.setText(item.titleResId);
        }
    }

    /**
     * The timestamp is in seconds and is multiplied by 1000 before formatting with the app
     * language. For example, 1000 becomes 1000000 ms.
     */
    private static String formatTime(Context context, long timestamp) {
        MustParam mustParam = MustParam.getInstance(context);
        return StringUtils.formatCommentTime(context, mustParam.getLan(), timestamp * 1000);
    }

    /**
     * Avatar and name views carry the item, so tapping either one opens the post author's page in
     * onClick.
     */
    private void bindUserInfo(UserInfoHolder holder, String userName, String userIcon, int userTime, CirclePostDetailListItemModel item) {

        if (holder.nameView != null) {
            holder.nameView.setText(userName);
            holder.nameView.setTag(R.id.circle_item_tag, item);
            holder.nameView.setOnClickListener(this);
        }

        if (holder.avatarView != null) {
            CircleUtil.loadImageOrDefault(context, holder.avatarView, userIcon, userName);
            holder.avatarView.setTag(R.id.circle_item_tag, item);
            holder.avatarView.setOnClickListener(this);
        }

        if (holder.timeView != null) {
            // A zero post time hides the time view, though its text is still formatted and set.
            holder.timeView.setVisibility(userTime == 0 ? View.GONE : View.VISIBLE);
            holder.timeView.setText(formatTime(context, userTime));
        }
    }


    static class PostViewHolder extends RecyclerView.ViewHolder {
        UserInfoHolder userInfoHolder;
        ImageView rightImageView;
        SelectionTextView textContentView;
        CircleImageGridView mediaGridView;

        PostViewHolder(View itemView) {
            super(itemView);
            userInfoHolder = new UserInfoHolder(itemView);
            rightImageView = itemView.findViewById(R.id.circle_list_item_right_iv);
            textContentView = itemView.findViewById(R.id.post_list_text_content_tv);
            mediaGridView = itemView.findViewById(R.id.post_list_media_content_gv);
        }
    }


    static class UserInfoHolder {
        ImageView avatarView;
        TextView nameView;
        TextView timeView;

        UserInfoHolder(View itemView) {
            avatarView = itemView.findViewById(R.id.circle_list_user_icon_iv);
            nameView = itemView.findViewById(R.id.circle_list_user_name_tv);
            timeView = itemView.findViewById(R.id.circle_list_time_tv);
        }
    }

    class ModuleHolder extends RecyclerView.ViewHolder {
        TextView titleView;

        ModuleHolder(View itemView) {
            super(itemView);
            // Sets the header's top spacer to 6 dp each time a title holder is created.
            itemView.findViewById(R.id.news_list_header_space).getLayoutParams().height = DensityUtils.dp2px(itemView.getContext(), 6);
            titleView = itemView.findViewById(R.id.news_list_header_text);
        }
    }

    class PostCommentHolder extends RecyclerView.ViewHolder {
        public ImageView nickImageView;
        public TextView nickNameView;
        public TextView timeView;
        public SelectionTextView contentView;
        public TextView praiseCountView;
        public ImageView praiseIcon;
        public View praiseView;
        public View dividerView;
        public TextView replyFlagView;
        public View footerView;

        PostCommentHolder(View view) {
            super(view);
            nickImageView = view.findViewById(R.id.comment_nick_img);
            nickNameView = view.findViewById(R.id.comment_nick_text);
            timeView = view.findViewById(R.id.comment_time);
            contentView = view.findViewById(R.id.comment_content);
            praiseCountView = view.findViewById(R.id.comment_praise_num);
            praiseIcon = view.findViewById(R.id.comment_praise_img);
            praiseView = view.findViewById(R.id.praiseView);
            dividerView = view.findViewById(R.id.detail_divider);
            replyFlagView = view.findViewById(R.id.reply_flag);
            footerView = view.findViewById(R.id.xyd);
        }
    }
}
