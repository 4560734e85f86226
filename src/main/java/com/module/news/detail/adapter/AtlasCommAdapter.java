/*
 * Feeds a RecyclerView with a list of comments in which an entry whose item_type is 26 is drawn as
 * a load-more footer and every other entry as a comment row. Binding fills each row from its
 * NewsDetailComment and wires the taps. Tapping the row or the nickname passes the comment to
 * ICommentReply.openReplyPage. Tapping the praise area goes through onPraiseClick, which hands the
 * toggle to the presenter or applies it locally, redraws the icon and count, and briefly shows a
 * praise popup. The adapter works on the comment list its caller supplied, and the footer's look
 * follows the flags of the shared StateData.
 */
package com.module.news.detail.adapter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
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
import com.alnedex.se.config.MustParam;
import com.module.base.common.RandomImage;
import com.module.base.models.NewsDetailComment;
import com.module.base.models.StateData;
import com.module.base.skin.SkinHelper;
import com.module.base.widget.CircleImageView;
import com.module.base.widget.DetailTimeTextView;
import com.module.base.widget.listview.IListViewFooter;
import com.module.news.R;
import com.module.news.detail.ICommentReply;
import com.module.news.detail.presenter.AtlasAllCommPresenter;

import java.util.ArrayList;
import java.util.List;

public class AtlasCommAdapter extends RecyclerView.Adapter {

    /**
     * Created on the first like and reused afterwards; later showing and dismissing act on this
     * same window.
     */
    private PopupWindow popupWindow = null;
    private LayoutInflater       inflater;
    private Context              context;
    /**
     * Held by reference, not copied: addComments and addComment change the caller's list, and
     * getComments hands that same list back.
     */
    private List<NewsDetailComment>   comments;

    private ICommentReply commentReply;

    /**
     * Read on each footer bind, so its loading and noMore flags must be updated before the footer
     * is rebound.
     */
    private StateData             stateData;
    /**
     * May be null; praise toggles are then applied directly to the comment by setUserPraise.
     */
    private AtlasAllCommPresenter presenter;

    public AtlasCommAdapter(Context context, List<NewsDetailComment> comments,
                            ICommentReply commentReply, StateData statdata, AtlasAllCommPresenter presenter){
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.commentReply = commentReply;
        this.comments = comments;
        this.stateData = statdata;
        this.presenter = presenter;
    }

    /**
     * Maps item_type 26 to view type 2 (load-more footer) and every other entry to type 1 (comment
     * row); onCreateViewHolder builds real rows only for these two numbers.
     */
    @Override
    public int getItemViewType(int position) {
        // 26: load-more item type
        if (comments.get(position).item_type == 26) {
            LogFactory.createLog("@@").i(
                    "getItemViewType DETAIL_ITEM_REPLY_LOAD_MORE position = " + position);
            return 2;
        } else {
            LogFactory.createLog("@@").i("getItemViewType REPLY_ITEM position = " + position);
            return 1;
        }
    }

    /**
     * Type 1 inflates the comment row and type 2 the load-more layout; any other type gets a bare
     * View, so the RecyclerView still receives a holder.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        LogFactory.createLog().i("Kestrel onCreateViewHolder");
        RecyclerView.ViewHolder vh;
        if (viewType == 1) {
            View view = inflater.inflate(R.layout.item_comment_list_detail, viewGroup, false);
            vh = new CommentItemHolder(view);
        } else if (viewType == 2) {
            View view = inflater.inflate(R.layout.news_detail_loadmore, viewGroup, false);
            vh = new DetailLoadMoreHolder(view);
        } else {
            View v = new View(context);
            vh = new UnKownHolder(v);
        }
        return vh;
    }

    /**
     * Chooses the binding by holder class rather than by position; an UnKownHolder is left
     * unbound.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        LogFactory.createLog().i("Kestrel onBindViewHolder");
        if (viewHolder instanceof CommentItemHolder) {
            bindComment((CommentItemHolder) viewHolder, position);
        } else if (viewHolder instanceof DetailLoadMoreHolder) {
            bindLoadMore((DetailLoadMoreHolder) viewHolder, position);
        }
    }

    /**
     * The spinner shows only while loading with more pages possible; any other combination of the
     * flags, including idle with more pages remaining, shows the no-more footer.
     */
    private void bindLoadMore(DetailLoadMoreHolder holder, int position) {
        if (stateData.loading && !stateData.noMore) {
            holder.footer.loading();
        } else {
            holder.footer.noMore();
        }
    }

    /**
     * A null list counts as empty, so the RecyclerView can be attached before any comments arrive.
     */
    @Override
    public int getItemCount() {
        LogFactory.createLog().i("Kestrel itemcount: 3");
        if (comments != null) {
            return comments.size();
        } else {
            return 0;
        }
    }

    /**
     * Appends a page while keeping a trailing load-more entry last. With [a, b, more] and a new
     * page [c], the footer is removed, c is appended and the footer is put back, giving [a, b, c,
     * more]. A null list simply adopts the given list. No notify call is made here, so the caller
     * has to refresh the adapter afterwards.
     */
    public void addComments(List<NewsDetailComment> comment_list) {
        if (this.comments == null) {
            this.comments = comment_list;
        } else if ((this.comments.size() > 0) &&
                this.comments.get(this.comments.size() - 1).item_type == 26) {
            NewsDetailComment loadmore = this.comments.remove(this.comments.size() - 1);
            this.comments.addAll(comment_list);
            this.comments.add(loadmore);
        } else {
            this.comments.addAll(comment_list);
        }
    }

    /**
     * 新增一条评论
     */
    public void addComment(NewsDetailComment comment) {
        if (this.comments == null) {
            comments = new ArrayList<>();
            comments.add(comment);
        } else {
            comments.add(0, comment);
        }
        notifyDataSetChanged();
    }

    /**
     * Rebinds every view and listener on each call because holders are recycled. Each listener
     * captures the comment at this position, so a recycled row acts on its current comment.
     */
    private void bindComment(CommentItemHolder holder, int position) {
        LogFactory.createLog().i("Kestrel onBindComment");
        if (comments.get(position) instanceof NewsDetailComment) {
            final NewsDetailComment comment = comments.get(position);

            holder.avatar.refreshDrawableState();

            holder.replyFlag.setTvTimeBg(comment.childCommentCount);
            // Picks the reply label by count: 0 shows the no-reply text, 1 shows "1 " plus the
            // singular text, and 5 shows "5 " plus the plural text.
            if (comment.childCommentCount == 0) {
                holder.replyFlag.setText(context.getResources().getString(R.string.reply_no_one));
            } else if (comment.childCommentCount == 1) {
                holder.replyFlag.setText("1 " + context.getResources().getString(R.string.reply_only_one));
            } else if (comment.childCommentCount > 1) {
                holder.replyFlag.setText(
                        (comment.childCommentCount + " " + context.getResources().getString(R.string.reply_above_one)));
            }

            final boolean isUserPointLikeComment = comment.isUserPointLikeComment;

            setPraiseNum(comment, holder);

            // A non-empty photo URL is loaded with the default head drawable as placeholder; a
            // null or empty one falls through to a RandomImage avatar.
            if (holder != null && holder.avatar != null && comment.userPhoto != null
                    && !comment.userPhoto.equalsIgnoreCase("")) {
                GlideImageLoader.getInstance().loadImage(context, holder.avatar,
                        comment.userPhoto, R.drawable.user_center_head_default, 0, false, true, false, null);
            } else {//随机头像
                // Seeding with the hash of the comment id gives the same fallback avatar every
                // time this comment is bound; a null id uses seed 0.
                String commid = comment.commId;
                int hashcode = 0;
                if (commid != null) {//防空指针异常
                    hashcode = commid.hashCode();
                }
                holder.avatar.setImageResource(RandomImage.avatarAt(hashcode));
            }
            // A null name shows the generic nickname string; an empty name is shown as it is.
            if (comment.userSimpleName != null) {
                holder.nickName.setText(comment.userSimpleName);
            } else {
                String nickname = context.getResources().getString(R.string.news_detail_nick_name);
                holder.nickName.setText(nickname);
            }
            holder.content.setText(comment.commContent);
            holder.time.setText(StringUtils.formatCommentTime(context, MustParam.getInstance(context).getLan(), comment.commInsertTime));
            // Reset to visible first because a recycled holder may still hide the divider from a
            // former last row; the check at the end hides it again only for the last position.
            holder.divider.setVisibility(View.VISIBLE);
            if (isUserPointLikeComment) {
                holder.praiseIcon.setImageResource(SkinHelper.isNightMode() ? R.drawable.comment_icon_zan_p_night : R.drawable.comment_icon_zan_p);
            } else {
                holder.praiseIcon.setImageResource(SkinHelper.isNightMode() ? R.drawable.comment_icon_zan_n_night : R.drawable.comment_icon_zan_n);
            }
            // The whole praise area receives the tap, not just the icon.
            holder.praiseView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onPraiseClick(comment, holder);
                }
            });
            // Tapping the nickname does the same as tapping the row. The comment goes into a
            // Bundle under the key "comment" for the reply page, and nothing happens when no
            // ICommentReply was given.
            holder.nickName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle data = new Bundle();
                    data.putParcelable("comment", comment);
                    if (commentReply != null) {
                        commentReply.openReplyPage(data);
                    }
                }
            });
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle data = new Bundle();
                    data.putParcelable("comment", comment);
                    if (commentReply != null) {
                        commentReply.openReplyPage(data);
                    }
                }
            });

            // With 10 items, only position 9 satisfies position + 1 == 10 and loses its divider.
            if ((getItemCount() == position + 1)) {
                holder.divider.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * The raw like count is formatted by StringUtils.getNum before it is shown.
     */
    private void setPraiseNum(NewsDetailComment comment, CommentItemHolder holder) {
        String num = StringUtils.getNum(comment.commLike);
        holder.praiseNum.setText(num);
    }

    /**
     * An offline tap only shows a toast and changes nothing. Otherwise the toggled state goes to
     * the presenter when one exists, else setUserPraise changes the comment here. The icon and
     * count are then read back from the comment, so they show whatever state that call left on it.
     * The popup appears only when the result is a like, and every online tap sends an analytics
     * event.
     */
    private void onPraiseClick(NewsDetailComment comment, CommentItemHolder holder) {
        if (!NetworkUtil.isNetworkAvailable(context)) {
            ToastUtils.showShort(context, context.getResources().getString(R.string.app_net_failed));
            return;
        }
        if (presenter != null) {
            presenter.updatePraise(comment, !comment.isUserPointLikeComment);
        } else {
            setUserPraise(comment, !comment.isUserPointLikeComment);
        }
        //即时更新详情评论列表的点赞效果.
        final boolean isUserPointLikeComment = comment.isUserPointLikeComment;
        int id;
        //如果是赞
        if (isUserPointLikeComment) {
            id = SkinHelper.isNightMode() ? R.drawable.comment_icon_zan_p_night : R.drawable.comment_icon_zan_p;
            holder.praiseIcon.setImageResource(id);
        } else {
            //如果是取消赞
            id = SkinHelper.isNightMode() ? R.drawable.comment_icon_zan_n_night : R.drawable.comment_icon_zan_n;
            holder.praiseIcon.setImageResource(id);
        }
        //变动点赞数字
        setPraiseNum(comment, holder);
        if (isUserPointLikeComment) {
            showPraisePopwindow(holder.praiseIcon);
        }
        AnalysisProxy.onEvent(context, "article_like");
    }

    /**
     * The y offset lifts the popup above the anchor, since showAsDropDown places its top at the
     * anchor's bottom. An anchor 60 px high on a 3x screen gives -(60 + 54), so the popup's top
     * sits 54 px above the anchor's top, shifted 12 dp right. A Handler on the calling thread
     * dismisses it 400 ms later.
     */
    private void showPraisePopwindow(View view) {
        if (popupWindow == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // 加载布局
            View mPopupView = inflater.inflate(R.layout.news_comment_praise_pop, null);
            popupWindow = new PopupWindow(mPopupView, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
            popupWindow.setFocusable(true);
            popupWindow.setAnimationStyle(R.style.praise_popwindow);
        }
        popupWindow.showAsDropDown(view, DensityUtils.dp2px(context, 12f), -(view.getHeight() + DensityUtils.dp2px(context, 18f)));
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                dismissPraisePopwindow();
            }
        }, 400);
    }

    /**
     * Does nothing if the popup was never created.
     */
    private void dismissPraisePopwindow() {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    /**
     * 根据用户的观点点赞来进行赞计数更新
     */
    private void setUserPraise(NewsDetailComment comment, boolean isLikeComment) {
        comment.isUserPointLikeComment = isLikeComment;
        if (isLikeComment) {
            ++comment.commLike;
        } else {
            comment.commLike = Math.max(0, comment.commLike - 1);
        }
    }

    /**
     * Returns the live list, not a copy, so changes made to it show in the adapter after the next
     * notify.
     */
    public List<NewsDetailComment> getComments() {
        return comments;
    }

    /**
     * Looks up each child view once per inflated row, so binding repeats no findViewById calls.
     */
    public class CommentItemHolder extends RecyclerView.ViewHolder {

        public      CircleImageView   avatar;
        public      TextView          nickName;
        public      TextView          time;
        public      TextView          content;
        public      TextView          praiseNum;
        public      ImageView         praiseIcon;
        public      View              divider;
        public      DetailTimeTextView replyFlag;
        /**
         * Private, yet bindComment can reach it because the holder is an inner class of the
         * adapter.
         */
        private     RelativeLayout    praiseView;

        public CommentItemHolder(View itemview) {
            super(itemview);
            avatar = (CircleImageView) itemview.findViewById(R.id.comment_nick_img);
            nickName = (TextView) itemview.findViewById(R.id.comment_nick_text);
            time = (TextView) itemview.findViewById(R.id.comment_time);
            content = (TextView) itemview.findViewById(R.id.comment_content);
            praiseNum = (TextView) itemview.findViewById(R.id.comment_praise_num);
            praiseIcon = (ImageView) itemview.findViewById(R.id.comment_praise_img);
            replyFlag = (DetailTimeTextView) itemview.findViewById(R.id.reply_flag);
            praiseView = (RelativeLayout) itemview.findViewById(R.id.praiseView);
            divider = itemview.findViewById(R.id.detail_divider);
        }
    }

    /**
     * The inflated root itself is cast to IListViewFooter, so the root of the load-more layout has
     * to implement that interface or construction throws a ClassCastException.
     */
    public class DetailLoadMoreHolder extends RecyclerView.ViewHolder {
        private IListViewFooter footer;

        public DetailLoadMoreHolder(View itemView) {
            super(itemView);
            this.footer = (IListViewFooter) itemView;
        }
    }

    /**
     * Wraps the bare View created for unrecognised view types; it is never bound.
     */
    public class UnKownHolder extends RecyclerView.ViewHolder {
        public UnKownHolder(View itemView) {
            super(itemView);
        }
    }
}
