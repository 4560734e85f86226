/*
 * Supplies ListView rows for the comments on an article, in one of two modes fixed at
 * construction. Empty mode always yields a single placeholder row; normal mode renders the list
 * given through setmComments. In normal mode a comment with replies is shown through its first
 * reply, with the parent quoted as "@name: content" above it, and the praise and reply taps then
 * act on that reply. Taps go to the PraiseCallback and ReplyCallBack set by the owner; after a
 * praise tap the icon and count are redrawn from the comment, and a short popup marks a new like.
 */
package com.module.news.detail.adapter;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alnedex.analysis.AnalysisProxy;
import com.alnedex.core.imagedownload.GlideImageLoader;
import com.alnedex.core.utils.DensityUtils;
import com.alnedex.core.utils.NetworkUtil;
import com.alnedex.core.utils.StringUtils;
import com.alnedex.core.utils.ToastUtils;
import com.alnedex.datasdk.model.entity.news.FlowNewsinfo;
import com.alnedex.se.config.MustParam;
import com.module.base.common.RandomImage;
import com.module.base.models.NewsDetailComment;
import com.module.base.skin.SkinHelper;
import com.module.base.widget.CircleImageView;
import com.module.news.R;

import java.util.List;

public class NewsDetailCommentAdapter extends BaseAdapter {

    protected LayoutInflater mInflater;

    /**
     * Set only through setmComments, which makes no notify call, so callers refresh the list view
     * after setting it.
     */
    private List<NewsDetailComment> mComments;
    private PopupWindow mPopWindow = null;
    private View view = null;
    /**
     * When true, getCount reports one row and getView returns the empty layout without reading
     * mComments.
     */
    private boolean isEmmpty = false;
    private Context mContext;
    private FlowNewsinfo mFlowNewsinfo;
    private String tag;

    private ReplyCallBack callBack;
    private PraiseCallback praiseCallback;


    /**
     * Sets only the flag and the inflater. mContext stays null, so rows that load images, format
     * times or show the popup need the other constructor.
     */
    public NewsDetailCommentAdapter(Context context, boolean isEmpty) {
        this.isEmmpty = isEmpty;
        mInflater = LayoutInflater.from(context);
    }

    public NewsDetailCommentAdapter(Context context, FlowNewsinfo mFlowNewsinfo, String tag) {
        this.mContext = context;
        this.mFlowNewsinfo = mFlowNewsinfo;
        mInflater = LayoutInflater.from(context);
        this.tag = tag;
    }

    public void setmFlowNewsinfo(FlowNewsinfo flowNewsinfo) {
        this.mFlowNewsinfo = flowNewsinfo;
    }

    public List<NewsDetailComment> getmComments() {
        return mComments;
    }

    public void setmComments(List<NewsDetailComment> mComments) {
        this.mComments = mComments;
    }

    public void setCallBack(ReplyCallBack callBack) {
        this.callBack = callBack;
    }

    public void setPrasieCallback(PraiseCallback callback){
        this.praiseCallback = callback;
    }

    /**
     * Empty mode reports exactly one row even when comments are set; otherwise a null list counts
     * as zero rows.
     */
    @Override
    public int getCount() {
        if (isEmmpty) {
            return 1;
        }
        if (mComments != null) return mComments.size();
        return 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns null when no list is set.
        if (mComments != null) return mComments.get(position);
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates a fresh empty layout on each call and ignores convertView, so the placeholder
        // never takes over a comment row's holder.
        if (isEmmpty) {
            convertView = mInflater.inflate(R.layout.news_detail_empty_layout, null);
            return convertView;
        }

        CommentHolder holder;
        final NewsDetailComment item = mComments.get(position);

        // A new row has its children looked up once and cached as the view's tag; a recycled row
        // reads them back from the tag.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_comment_list, null);
            holder = new CommentHolder();
            holder.avatar = (CircleImageView) convertView.findViewById(R.id.comment_nick_img);
            holder.time = (TextView) convertView.findViewById(R.id.comment_time);
            holder.content = (TextView) convertView.findViewById(R.id.comment_content);
            holder.source = (TextView) convertView.findViewById(R.id.comment_source);
            holder.praiseNum = (TextView) convertView.findViewById(R.id.comment_praise_num);
            holder.praiseIcon = (ImageView) convertView.findViewById(R.id.comment_praise_img);
            holder.divider = convertView.findViewById(R.id.detail_divider);
            holder.replyIcon = (ImageView) convertView.findViewById(R.id.comment_reply_img);

            convertView.setTag(holder);
        } else {
            holder = (CommentHolder) convertView.getTag();
        }

        holder.avatar.refreshDrawableState();

        boolean isUserPointLikeComment;

        // With at least one reply, the row shows the first reply's text, time and like count, and
        // the parent's name and text move to the source line. For a parent named A whose reply is
        // "Yes", the row shows "Yes" under "@A: " followed by A's text.
        if (item.subCommentList != null && item.subCommentList.size() > 0) {
            holder.source.setVisibility(View.VISIBLE);
            NewsDetailComment childComment = item.subCommentList.get(0);
            String subName = childComment.userName;
            String subAvater = childComment.userPhoto;
            // A missing reply photo gives a random avatar; a present one is loaded by Glide.
            if (TextUtils.isEmpty(subAvater)) {
                holder.avatar.setImageResource(RandomImage.randomAvatar());
            } else {
                GlideImageLoader.getInstance().loadImage(mContext, holder.avatar, subAvater, -2, null);
            }
            // A reply without a name also gets a random avatar, which replaces any photo requested
            // just above.
            if (TextUtils.isEmpty(subName)) {
                subName = mContext.getString(R.string.news_detail_nick_name);
                holder.avatar.setImageResource(RandomImage.randomAvatar());
            }
            isUserPointLikeComment = childComment.isUserPointLikeComment;

            holder.praiseNum.setText(StringUtils.getNum(childComment.commLike));
            holder.source.setText("@" + item.userName + ": " + item.commContent);
            holder.content.setText(childComment.commContent);
            holder.time.setText(StringUtils.formatCommentTime(mContext, MustParam.getInstance(mContext).getLan(), childComment.commInsertTime));
        } else {
            isUserPointLikeComment = item.isUserPointLikeComment;

            holder.praiseNum.setText(StringUtils.getNum(item.commLike));
            if (holder != null && holder.avatar != null && item.userPhoto != null && !item.userPhoto.equalsIgnoreCase("")) {
                GlideImageLoader.getInstance().loadImage(mContext, holder.avatar, item.userPhoto, -2, null);
            } else {//随机头像
                // The random avatar is picked again on every bind, so the same comment may show a
                // different face after scrolling.
                holder.avatar.setImageResource(RandomImage.randomAvatar());
            }
            // Hidden because a recycled row may still show the source line of a comment with
            // replies.
            holder.source.setVisibility(View.GONE);
            holder.content.setText(item.commContent);
            holder.time.setText(StringUtils.formatCommentTime(mContext, MustParam.getInstance(mContext).getLan(), item.commInsertTime));
        }

        //如果是最后一条隐藏掉分割线
        if ((getCount() == position + 1)) {
            holder.divider.setVisibility(View.INVISIBLE);
        } else {
            holder.divider.setVisibility(View.VISIBLE);
        }

        // Adds 10.5 px of extra spacing and a 1.1 multiplier to each line of the comment text.
        holder.content.setLineSpacing(10.5f, 1.1f);
        // 点赞的图标的降低有用户是否赞过决定
        int id;
        if (isUserPointLikeComment) {
            id = SkinHelper.isNightMode() ? R.drawable.skin_channel_list_icon_zan_big_p_night : R.drawable.skin_channel_list_icon_zan_big_p;
            holder.praiseIcon.setImageResource(id);
        } else {
            id = SkinHelper.isNightMode() ? R.drawable.skin_channel_list_icon_zan_big_n_night : R.drawable.skin_channel_list_icon_zan_big_n;
            holder.praiseIcon.setImageResource(id);
        }

        final CommentHolder finalHolder = holder;
        // Replaced on every bind, so a recycled row acts on the item now at its position. An
        // offline tap only shows a toast. The target is the first reply when one exists, else the
        // item, and praiseCallback receives the toggled state. The icon and count are then read
        // back from that comment, so without a callback they stay as they were.
        holder.praiseIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!NetworkUtil.isNetworkAvailable(mContext)) {
                    ToastUtils.showShort(mContext, mContext.getResources().getString(R.string.app_net_failed));
                    return;
                }
                NewsDetailComment comment;
                if (item.subCommentList != null && item.subCommentList.size() > 0) {
                    comment = item.subCommentList.get(0);
                } else {

                    comment = item;
                }
                if(praiseCallback != null){
                    praiseCallback.onPraise(comment, !comment.isUserPointLikeComment);
                }
                int id;
                if (!comment.isUserPointLikeComment) {
                    id = SkinHelper.isNightMode() ? R.drawable.skin_channel_list_icon_zan_big_n_night : R.drawable.skin_channel_list_icon_zan_big_n;
                } else {
                    id = SkinHelper.isNightMode() ? R.drawable.skin_channel_list_icon_zan_big_p_night : R.drawable.skin_channel_list_icon_zan_big_p;
                }

                finalHolder.praiseIcon.setImageResource(id);
                finalHolder.praiseNum.setText(StringUtils.getNum(comment.commLike));
                // The popup marks a like only, never an unlike.
                if (comment.isUserPointLikeComment) {
                    showPrasiePopwindow(finalHolder.praiseIcon);
                }
                AnalysisProxy.onEvent(mContext, "article_like");
            }
        });


        // Routes the reply to the comment on display: the first reply when present, otherwise the
        // item itself. Nothing happens without a ReplyCallBack.
        holder.replyIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //回调回复
                if (callBack != null) {
                    if (item.subCommentList != null && item.subCommentList.size() > 0) {
                        finalHolder.source.setVisibility(View.VISIBLE);
                        NewsDetailComment comment = item.subCommentList.get(0);
                        callBack.onReply(comment);
                    } else {
                        callBack.onReply(item);
                    }
                }
            }
        });


        return convertView;
    }

    /**
     * Builds the popup once and reuses it. The y offset lifts it above the anchor: with an anchor
     * 60 px high and 18 dp equal to 54 px, the offset is -114 and the popup's top lands 54 px
     * above the anchor's top. A Handler dismisses it 400 ms later.
     */
    private void showPrasiePopwindow(View view) {
        if (mPopWindow == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // 加载布局
            this.view = inflater.inflate(R.layout.news_comment_praise_pop, null);
            mPopWindow = new PopupWindow(this.view, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
            mPopWindow.setFocusable(true);
            mPopWindow.setAnimationStyle(R.style.praise_popwindow);
        }
        mPopWindow.showAsDropDown(view, 0, -(view.getHeight() + DensityUtils.dp2px(mContext, 18f)));
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                disPrasiePopwindow();
            }
        }, 400);
    }

    private void disPrasiePopwindow() {
        if (mPopWindow != null) {
            mPopWindow.dismiss();
        }
    }


    /**
     * Caches a comment row's child views and is stored as that row's tag.
     */
    private static class CommentHolder {
        public CircleImageView avatar;
        public TextView time;
        public TextView content;
        public TextView source;
        public TextView praiseNum;
        public ImageView praiseIcon;
        public ImageView replyIcon;
        public View divider;
    }

    /**
     * Receives the comment that a reply is aimed at.
     */
    public interface ReplyCallBack {
        void onReply(NewsDetailComment comment);
    }

    /**
     * Receives the comment and the requested like state, which is the opposite of the comment's
     * current flag.
     */
    public interface PraiseCallback{
        void onPraise(NewsDetailComment comment, boolean like);
    }
}
