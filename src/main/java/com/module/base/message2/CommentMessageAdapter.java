package com.module.base.message2;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.alnedex.core.imagedownload.GlideImageLoader;
import com.alnedex.core.log.LogFactory;
import com.alnedex.datasdk.model.entity.news.BaseObj;
import com.module.base.R;
import com.module.base.message2.db.CommentMessageAsynHandler;
import com.module.base.message2.model.BaseMessageObj;
import com.module.base.message2.model.CommentMessage;
import com.module.base.push.gcm.model.PushCircle;
import com.module.base.push.gcm.model.PushPost;

import java.util.List;

public class CommentMessageAdapter extends BaseAdapter {
    public static final int VIEW_TYPE_COMMENT_MESSAGE = 0;// comment
    private List<BaseObj> commentMessages;
    private Context context;
    private LayoutInflater layoutInflater;
    private MessageHolder holder;
    private Handler mAdapterH;

    public CommentMessageAdapter(Context context) {
        this.context = context;
        layoutInflater = LayoutInflater.from(context);
        mAdapterH = new Handler(context.getMainLooper());
    }

    public void setCommentMessages(List<BaseObj> commentMessages) {
        this.commentMessages = commentMessages;
    }

    @Override
    public int getCount() {
        return commentMessages == null ? 0 : commentMessages.size();
    }

    @Override
    public Object getItem(int position) {
        return commentMessages == null ? null : commentMessages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return super.getViewTypeCount();
    }

    @Override
    public int getItemViewType(int position) {
        // Item types such as 203 and 205 exceed the base view type count, so recycled views may
        // carry the other holder type; the instanceof checks in getView guard the binding.
        return commentMessages.get(position).item_type;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BaseObj message = commentMessages.get(position);
        if (convertView == null) {
            convertView = createConvertView(message.item_type);
            // createConvertView sets the shared holder field as a side effect, so it must run
            // before this tag is set.
            convertView.setTag(holder);
        } else {
            holder = (MessageHolder) convertView.getTag();
        }

        if ((holder instanceof CommentHolder) && (message instanceof CommentMessage)) {
            CommentHolder commentHolder = (CommentHolder) holder;
            CommentMessage commentMessage = (CommentMessage) message;
            Glide.with(context).load(commentMessage.getIconRes()).into(commentHolder.messageIcon);
            commentHolder.messageContent.setText(commentMessage.buildDescription(context));
            commentHolder.messageTime.setText(commentMessage.formatTime(context));
        }
        // Circle items are bound only when both holder and message types agree; a mismatch leaves
        // the recycled view's old content.
        if (holder instanceof CircleHolder) {
            if (message instanceof PushCircle)
                bindCircleHolderView((CircleHolder) holder, (PushCircle) message);
            if (message instanceof PushPost)
                bindCirPostHolderView((CircleHolder) holder, (PushPost) message);
        }
        return convertView;
    }

    private View createConvertView(int itemType) {
        View convertView;
        // item types 203 and 205 use the circle layout
        if ((itemType == 203 || itemType == 205)) {
            convertView = layoutInflater.inflate(R.layout.circle_message_item, null, false);
            holder = new CircleHolder(convertView);
        } else {
            convertView = layoutInflater.inflate(R.layout.comment_message_item, null, false);
            holder = new CommentHolder(convertView);
        }
        return convertView;
    }

    private static class MessageHolder {

        MessageHolder(View convertView) {
            LogFactory.createLog("MessageHolder").i("CommentMessageAdapter MessageHolder init" +
                    " in convertView:%s", convertView.hashCode());
        }
    }

    private static class CommentHolder extends MessageHolder {
        ImageView messageIcon;
        TextView messageContent;
        TextView messageTime;

        CommentHolder(View convertView) {
            super(convertView);
            messageIcon = (ImageView) convertView.findViewById(R.id.messageFlagIV);
            messageContent = (TextView) convertView.findViewById(R.id.messageContentTV);
            messageTime = (TextView) convertView.findViewById(R.id.messageTimeTV);
        }
    }

    private static class CircleHolder extends MessageHolder {
        ImageView messageIcon;
        TextView messageContent;
        TextView messageTime;
        View redPod;

        CircleHolder(View convertView) {
            super(convertView);
            messageIcon = (ImageView) convertView.findViewById(R.id.messageFlagIV);
            messageTime = (TextView) convertView.findViewById(R.id.messageTimeTV);
            messageContent = (TextView) convertView.findViewById(R.id.messageContentTV);
            redPod = convertView.findViewById(R.id.message_red_pod);
        }
    }

    private void bindCircleHolderView(CircleHolder holder, PushCircle circle) {
        if (holder == null || circle == null) {
            return;
        }
        GlideImageLoader.getInstance().loadImage(context, holder.messageIcon, circle.userIcon, GlideImageLoader.getNormalPlaceholder(0), 0, false,
                false, true, null);
        holder.messageTime.setText(circle.formatTime(context));


        String spannableWord = "";
        // Codes other than 506, 508 and 505 show empty text.
        if (circle.cCode == 506) {
            spannableWord = context.getString(R.string.push_who_post_in_circle, circle.userName);
        } else if (circle.cCode == 508) {
            spannableWord = context.getString(R.string.push_who_like_your_circle, circle.userName);
        } else if (circle.cCode == 505) {
            spannableWord = context.getString(R.string.push_who_join_circle, circle.userName);
        }
        handleRedPod(holder.redPod, circle.readStatus, circle);
        holder.messageContent.setText(spannableWord);
    }

    private void bindCirPostHolderView(CircleHolder holder, PushPost post) {
        if (holder == null || post == null) {
            return;
        }
        GlideImageLoader.getInstance().loadImage(context, holder.messageIcon, post.userIcon, GlideImageLoader.getNormalPlaceholder(0), 0, false,
                false, true, null);
        holder.messageTime.setText(post.formatTime(context));


        String spannableWord = "";
        // Codes other than 503, 507 and 504 show empty text.
        if (post.cCode == 503) {
            spannableWord = context.getString(R.string.push_who_comment_post, post.userName, post.commContent);
        } else if (post.cCode == 507) {
            spannableWord = context.getString(R.string.push_who_like_your_comment, post.userName);
        } else if (post.cCode == 504) {
            spannableWord = context.getString(R.string.push_who_like_your_post, post.userName);
        }
        handleRedPod(holder.redPod, post.readStatus, post);
        holder.messageContent.setText(spannableWord);
    }

    private void handleRedPod(final View redPod, int itemUnread, final BaseMessageObj message) {
        if (redPod == null) {
            return;
        }
        // Zero means unread. The dot shows for half a second, then the item is marked read in
        // memory and persisted, so the next bind hides it.
        if (itemUnread == 0) {
            redPod.setVisibility(View.VISIBLE);
            redPod.postDelayed(new Runnable() {
                @Override
                public void run() {
                    redPod.setVisibility(View.GONE);
                    message.readStatus = 1;
                    if (message instanceof PushCircle) {
                        CommentMessageAsynHandler.getInstance().markCircleRead((PushCircle) message, null);
                    }
                    if (message instanceof PushPost) {
                        CommentMessageAsynHandler.getInstance().markPostRead((PushPost) message, null);
                    }
                }
            }, 500);
        } else {
            redPod.setVisibility(View.GONE);
        }
    }
}
