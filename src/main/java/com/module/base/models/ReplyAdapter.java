/*
 * Binds a list of NewsDetailComment entries into a RecyclerView, picking a title row, a reply row
 * or a load-more footer from each entry's item_type. Row 0 is drawn as the head comment and, for
 * the commCard_push source, can show the article title. Every other reply row is drawn as a reply
 * to it. Taps go to the ReplyPresenter, which opens the reply dialog or flips a like, and the row
 * is then redrawn from the comment's updated fields. The list-editing methods change the backing
 * list only, so the caller must notify the adapter afterwards. The footer's spinner state is read
 * from the StateData passed in.
 */
package com.module.base.models;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alnedex.analysis.AnalysisProxy;
import com.alnedex.core.imagedownload.GlideImageLoader;
import com.alnedex.core.log.LogFactory;
import com.alnedex.core.utils.DensityUtils;
import com.alnedex.core.utils.NetworkUtil;
import com.alnedex.core.utils.StringUtils;
import com.alnedex.core.utils.ToastUtils;
import com.alnedex.datasdk.model.entity.news.FlowNewsinfo;
import com.alnedex.se.config.MustParam;
import com.module.arouter.ServiceDispatcher;
import com.module.base.R;
import com.module.base.common.RandomImage;
import com.module.base.skin.SkinHelper;
import com.module.base.widget.CircleImageView;
import com.module.base.widget.listview.IListViewFooter;

import java.util.List;

public class ReplyAdapter extends RecyclerView.Adapter {
    /**
     * These are the only three codes getItemViewType ever returns, so the fallback in
     * onCreateViewHolder is reached only if that mapping changes.
     */
    private static final int REPLY_TITLE=1;
    private static final int REPLY_ITEM=2;
    private static final int DETAIL_ITEM_REPLY_LOAD_MORE=3;
    private Activity activity;
    private LayoutInflater inflater;
    /**
     * The backing list, indexed by adapter position; the methods below edit it in place.
     */
    private List<NewsDetailComment> comments;
    private String sourceType;
    /**
     * Only read here, by the load-more footer.
     */
    private StateData state;
    private ReplyPresenter presenter;
    /**
     * Null until setNewsInfo runs; while null, row 0 shows no article title and tapping the title
     * does nothing.
     */
    private FlowNewsinfo newsInfo;
    /**
     * Created on the first like and reused after that.
     */
    private PopupWindow praisePopup = null;



    /**
     * sourceType is later compared with "commCard_push" to decide whether row 0 can show the
     * article title.
     */
    public ReplyAdapter(Activity activity, String sourceType, StateData state, List<NewsDetailComment> comments, ReplyPresenter presenter){
        this.activity = activity;
        inflater = LayoutInflater.from(activity);
        this.comments = comments;
        this.state = state;
        this.presenter = presenter;
        this.sourceType = sourceType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        if(viewType == REPLY_TITLE){
            return new ReplyTitleHolder(inflater.inflate(R.layout.reply_comment_title,parent,false));
        }else if(viewType == REPLY_ITEM){
            return new ReplyItemHolder(inflater.inflate(R.layout.item_reply_list,parent,false));
        }else if(viewType == DETAIL_ITEM_REPLY_LOAD_MORE){
            return new DetailReplyLoadMoreHolder(inflater.inflate(R.layout.news_detail_loadmore,parent,false));

        }
        // Fallback for any view type outside the three codes: an empty plain View.
        return new UnKownHolder(new View(activity));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if(holder instanceof ReplyTitleHolder){
            bindTitleHolder((ReplyTitleHolder) holder,position);
        }else if(holder instanceof ReplyItemHolder){
            bindItemHolder((ReplyItemHolder)holder,position);
        }else if(holder instanceof DetailReplyLoadMoreHolder){
            bindLoadMoreHolder((DetailReplyLoadMoreHolder) holder,position);
        }
    }



    /**
     * Title rows bind nothing; what they show comes from the reply_comment_title layout alone.
     */
    private void bindTitleHolder(ReplyTitleHolder holder,int position){

    }
    /**
     * Position 0 is the head comment: it has no reply flag, extra view or visible divider, and a
     * tap opens the dialog in reply mode. Later positions show the flag and divider and open it in
     * comment mode.
     */
    private void bindItemHolder(ReplyItemHolder holder, final int position) {

        if(position == 0){
            // The title is shown only for the commCard_push source when article info is set and
            // its title is non-empty.
            if("commCard_push".equals(sourceType) && newsInfo != null){
                String title = newsInfo.title;
                if( StringUtils.isNotEmpty(title) ) {
                    holder.titleText.setText(title);
                    holder.titleText.setVisibility(View.VISIBLE);
                }
            }else {
                holder.titleText.setVisibility(View.GONE);
            }
            holder.replyFlagText.setVisibility(View.GONE);
            holder.extraView.setVisibility(View.GONE);
            // INVISIBLE rather than GONE keeps the divider's space in the layout.
            holder.dividerView.setVisibility(View.INVISIBLE);

        }else{
            holder.replyFlagText.setVisibility(View.VISIBLE);
            holder.replyFlagText.setText(activity.getResources().getString(R.string.reply_no_one));
            holder.extraView.setVisibility(View.VISIBLE);

            holder.titleText.setVisibility(View.GONE);
            holder.dividerView.setVisibility(View.VISIBLE);

        }

        // Held in a final local so the click listeners below act on this row's comment.
        final  NewsDetailComment comment = comments.get(position);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The boolean becomes isReply in ReplyPresenter.sendReply. True posts a reply to
                // the presenter's head comment; false posts a comment that also carries this row's
                // comment id.
                if(position == 0){
                    if(ReplyAdapter.this.presenter != null){
                        ReplyAdapter.this.presenter.showReplyDialog(comment,true);
                    }

                }else {
                    if(ReplyAdapter.this.presenter != null){
                        ReplyAdapter.this.presenter.showReplyDialog(comment,false);
                    }

                }

            }
        });

        //点赞
        if (comment.isUserPointLikeComment) {
            // The icon depends on both the like state and night mode, which gives four possible
            // drawables.
            holder.praiseImage.setImageResource(SkinHelper.isNightMode()?R.drawable.comment_icon_zan_p_night:R.drawable.comment_icon_zan_p);
        } else {
            holder.praiseImage.setImageResource(SkinHelper.isNightMode()?R.drawable.comment_icon_zan_n_night:R.drawable.comment_icon_zan_n);
        }
        setLikeCount(comment, holder);

        if (holder.avatarImage != null && comment.userPhoto != null && !comment.userPhoto.equalsIgnoreCase("")) {
            GlideImageLoader.getInstance().loadImage( activity, holder.avatarImage, comment.userPhoto,
                    R.drawable.user_center_head_default, 0, false, true, false, null );
        } else {
            // The placeholder is picked from the comment id's String hashCode, so the same id gets
            // the same avatar on every rebind; a null id uses index 0.
            holder.avatarImage.setImageResource(RandomImage.avatarAt(comment.commId != null ? comment.commId.hashCode(): 0));
        }

        if (holder.nickText != null) {
            if (comment.userSimpleName != null) {
                holder.nickText.setText(comment.userSimpleName);
            } else {
                holder.nickText.setText(activity.getResources().getString(R.string.news_detail_nick_name));
            }
        }
        holder.contentText.setText(comment.commContent);
        // The timestamp is formatted for the language stored in MustParam.
        holder.timeText.setText(StringUtils.formatCommentTime(activity, MustParam.getInstance(activity).getLan(), comment.commInsertTime));
        holder.praiseLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // toggleLike updates the model and this holder directly, without notifying the
                // adapter.
                toggleLike(comment, holder);
            }
        });
        holder.titleText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if ( newsInfo != null) {
                    // Routes to the article detail screen through the router path and method name,
                    // passing the current newsInfo.
                    ServiceDispatcher.dispatch("/news/NewsService", "startNewsDetail", activity, newsInfo);
                }

            }
        });

    }
    @Override
    public int getItemCount() {
        // Counts every entry, title and footer entries included.
        return comments.size()  ;
    }
    @Override
    public int getItemViewType(int position) {
        // item_type 25 marks the title row, 26 the load-more footer
        if (!(comments.get(position).item_type == 26 )) {
            if (comments.get(position).item_type == 25 ) {
                LogFactory.createLog("@@").i("getItemViewType REPLY_TITLE position = " + position);
                return REPLY_TITLE;
            }else{
                LogFactory.createLog("@@").i("getItemViewType REPLY_ITEM position = " + position);
                return REPLY_ITEM;
            }
        } else {
            LogFactory.createLog("@@").i("getItemViewType DETAIL_ITEM_REPLY_LOAD_MORE position = " + position);
            return DETAIL_ITEM_REPLY_LOAD_MORE;
        }
    }

    public static class ReplyTitleHolder extends RecyclerView.ViewHolder{
        public ReplyTitleHolder(View view){
            super(view);

        }
    }
    public  static class ReplyItemHolder extends RecyclerView.ViewHolder{
        public CircleImageView avatarImage;
        public TextView titleText;
        public TextView nickText;
        public TextView replyFlagText;
        public TextView contentText;
        public TextView timeText;
        public ImageView praiseImage;
        public TextView praiseCountText;
        public RelativeLayout praiseLayout;
        public View extraView;
        public View dividerView;

        public ReplyItemHolder(View view) {
            super(view);
            avatarImage = (CircleImageView) view.findViewById(R.id.comment_nick_img);
            nickText = (TextView) view.findViewById(R.id.comment_nick_text);
            praiseLayout = (RelativeLayout)view.findViewById(R.id.praiseView);
            timeText = (TextView) view.findViewById(R.id.comment_time);
            contentText = (TextView) view.findViewById(R.id.comment_content);
            praiseCountText = (TextView) view.findViewById(R.id.comment_praise_num);
            praiseImage = (ImageView) view.findViewById(R.id.comment_praise_img);
            replyFlagText = (TextView)view.findViewById(R.id.reply_flag);
            extraView = view.findViewById(R.id.xyd);
            titleText = (TextView) view.findViewById(R.id.articleTileTV);
            dividerView = view.findViewById(R.id.detail_divider);
        }
    }

    public class DetailReplyLoadMoreHolder extends RecyclerView.ViewHolder {

        private IListViewFooter footer;

        /**
         * The root view of news_detail_loadmore is cast directly, so it must implement
         * IListViewFooter, or creating this holder throws ClassCastException.
         */
        public DetailReplyLoadMoreHolder(View itemView) {
            super(itemView);
            footer = (IListViewFooter) itemView;
        }
    }
    public class UnKownHolder extends RecyclerView.ViewHolder{
        public UnKownHolder(View view){
            super(view);
        }
    }
    /**
     * Static so a holder's count can be refreshed outside binding; the text is StringUtils.getNum
     * applied to commLike.
     */
    public static void setLikeCount(NewsDetailComment comment, ReplyItemHolder replyItemHolder) {

        String numCounts = StringUtils.getNum(comment.commLike);
        replyItemHolder.praiseCountText.setText(numCounts);

    }

    /**
     * Appends at the very end, even after a trailing load-more entry.
     */
    public void addComment(NewsDetailComment comment){
        LogFactory.createLog("@@").i("  comment = " + comment.toString());
        this.comments.add(comment);

    }
    /**
     * position must lie in 0..size, or List.add throws IndexOutOfBoundsException.
     */
    public void insertComment(int position,NewsDetailComment comment){
        LogFactory.createLog("@@").i("  comment = " + comment.toString());

        this.comments.add(position,comment);
    }


    /**
     * Adds a page while keeping a trailing load-more entry (item_type 26) last. For example, [A,
     * B, footer] plus [C, D] becomes [A, B, C, D, footer]. If no list is held yet, the given list
     * itself becomes the backing list.
     */
    public void appendComments(List<NewsDetailComment> comments) {

        if (this.comments == null) {
            this.comments = comments;
        }else{
            if(this.comments.size() > 0){
                if (this.comments.get(this.comments.size()-1).item_type == 26 ){
                    NewsDetailComment loadMore = this.comments.remove(this.comments.size() - 1);
                    this.comments.addAll(comments);

                    this.comments.add(loadMore);

                }else{
                    this.comments.addAll(comments);
                }
            }else{
                this.comments.addAll(comments);
            }

        }

    }
    public List<NewsDetailComment> getComments(){
        return this.comments;
    }
    /**
     * With more than two entries it inserts at index 2, so [a, b, c] becomes [a, b, new, c]. With
     * two or fewer it appends, which for exactly two also lands at index 2.
     */
    public void addCommentAfterTitle(NewsDetailComment comment){
        if(comments.size() > 2){
            comments.add(2,comment);
        }else {
            comments.add(comment);
        }


    }
    public void setNewsInfo(FlowNewsinfo flowNewsinfo){
        this.newsInfo = flowNewsinfo;

    }

    private void bindLoadMoreHolder(DetailReplyLoadMoreHolder holder, int position) {
        // The spinner shows only while a load runs and more pages remain. In every other case the
        // footer shows its no-more state, including when it is idle with more pages available.
        if (state.loading && !state.noMore) {
            holder.footer.loading();

        } else {
            holder.footer.noMore();

        }
    }

    private void toggleLike(NewsDetailComment comment, ReplyItemHolder holder) {
        // Without a network connection only a toast appears; the like state and count stay
        // unchanged.
        if (!NetworkUtil.isNetworkAvailable(activity)) {
            ToastUtils.showShort( activity, activity.getResources().getString( R.string.app_net_failed ) );
            return;
        }

        if(presenter != null){
            // setPraise flips isUserPointLikeComment and adjusts commLike, so the lines below read
            // the new state. With no presenter, the row is redrawn from the unchanged state.
            presenter.setPraise(comment, !comment.isUserPointLikeComment);
        }


        final boolean isPraised = comment.isUserPointLikeComment;
        if (isPraised) {
            holder.praiseImage.setImageResource(SkinHelper.isNightMode()?R.drawable.comment_icon_zan_p_night:R.drawable.comment_icon_zan_p);
        } else {
            holder.praiseImage.setImageResource(SkinHelper.isNightMode()?R.drawable.comment_icon_zan_n_night:R.drawable.comment_icon_zan_n);
        }
        setLikeCount(comment, holder);
        // The bubble appears only when the result is liked, not on unlike.
        if (isPraised) {
            showPraiseBubble(holder.praiseImage);
        }
        // The analytics event fires on every toggle that gets past the network check.
        AnalysisProxy.onEvent(activity, "article_like");
    }

    private void showPraiseBubble(View aboveAnchor) {
        // The popup is built once and reused, so every later like shows the same window.
        if(praisePopup == null) {
            View popupView = ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.news_comment_praise_pop, null);
            praisePopup = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            praisePopup.setFocusable(true);
            praisePopup.setAnimationStyle(R.style.praise_popwindow);
        }
        // showAsDropDown places the popup below the anchor. The negative y offset, the anchor's
        // height plus 18dp, lifts it above the anchor, and the x offset shifts it 12dp to the
        // right.
        praisePopup.showAsDropDown(aboveAnchor, DensityUtils.dp2px(activity, 12), -(aboveAnchor.getHeight() + DensityUtils.dp2px(activity, 18)));

        // new Handler() binds to the calling thread's looper, which is the main thread since this
        // runs from a click, and dismisses the bubble 400 ms later.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (praisePopup != null) {
                    praisePopup.dismiss();
                }
            }
        }, 400);
    }
}
