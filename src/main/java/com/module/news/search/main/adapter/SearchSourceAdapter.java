package com.module.news.search.main.adapter;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.alnedex.core.event.EventEye;
import com.alnedex.core.imagedownload.GlideImageLoader;
import com.alnedex.core.utils.NetworkUtil;
import com.alnedex.datasdk.model.entity.news.Subscription;
import com.module.base.skin.SkinHelper;
import com.module.base.widget.recyclerview.BaseRecyclerAdapter;
import com.module.news.R;
import com.module.news.subscription.channel.SubscriptionMediaPageActivity;
import com.module.news.subscription.data.SubscriptionRepository;
import com.module.news.subscription.data.SubscriptionSource;
import com.module.news.subscription.data.local.SubscriptionLocalSource;
import com.module.news.subscription.data.remote.SubscriptionRemoteSource;

import java.util.ArrayList;

/**
 * Media sources found by a search: logo, name (the keyword highlighted), description and a
 * follow button. A row opens the source's page.
 */
public class SearchSourceAdapter extends BaseRecyclerAdapter {

    private final Context context;
    private final LayoutInflater inflater;
    private final ArrayList<Subscription> subscriptions;
    private final FragmentActivity fragmentActivity;
    private String keyword;

    private int titleColor;
    private int followTextColor;
    private int followingTextColor;
    private int followBgRes;
    private int followingBgRes;

    public SearchSourceAdapter(Context context, ArrayList<Subscription> subscriptions, String keyword,
                               FragmentActivity fragmentActivity) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.subscriptions = subscriptions;
        this.fragmentActivity = fragmentActivity;
        setKeyword(keyword);
        loadColors();
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    /**
     * Re-reads the skin colours and redraws the rows.
     */
    public void refresh() {
        loadColors();
        notifyDataSetChanged();
    }

    private void loadColors() {
        boolean night = SkinHelper.isNightMode();
        titleColor = ContextCompat.getColor(context, night ? R.color.theme_title_text_night_color : R.color.theme_title_text_color);
        followingTextColor = ContextCompat.getColor(context,
                night ? R.color.skin_subscription_following_text_color_night : R.color.skin_subscription_following_text_color);
        followTextColor = ContextCompat.getColor(context,
                night ? R.color.skin_subscription_follow_text_color_selector_night : R.color.skin_subscription_follow_text_color_selector);
        followingBgRes = night ? R.drawable.news_skin_subscription_following_bg_selector_night
                : R.drawable.news_skin_subscription_following_bg_selector;
        followBgRes = night ? R.drawable.news_skin_subscription_follow_bg_selector_night
                : R.drawable.news_skin_subscription_follow_bg_selector;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolderSearchSource(inflater.inflate(R.layout.news_list_item_seach_source, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        final Subscription item = subscriptions.get(position);
        ViewHolderSearchSource holder = (ViewHolderSearchSource) viewHolder;
        holder.titleView.setTextColor(titleColor);
        holder.titleView.setText(highlight(item.getSource()));
        holder.descView.setText(item.getDescription());
        bindButton(holder.operateButton, item);
        GlideImageLoader.getInstance().loadImage(context, holder.icon, item.getLogoUrl(),
                GlideImageLoader.getNormalPlaceholder(0), 0, false, false, true, null);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SubscriptionMediaPageActivity.start(fragmentActivity, item.getSource());
            }
        });
        holder.operateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleSubscription(item, (TextView) v);
            }
        });
    }

    private void bindButton(TextView button, Subscription item) {
        button.setText(item.isSubscribed() ? R.string.subscription_following : R.string.subscription_follow);
        button.setTextColor(item.isSubscribed() ? followingTextColor : followTextColor);
        button.setBackgroundResource(item.isSubscribed() ? followingBgRes : followBgRes);
    }

    /**
     * Follows or unfollows the source; the button stays disabled until the answer arrives, and
     * the change is broadcast as SUBSCRIPTION_CHANGED.
     */
    private void toggleSubscription(final Subscription item, final TextView button) {
        if (!NetworkUtil.isNetworkAvailable(context)) {
            return;
        }
        button.setEnabled(false);
        final boolean subscribe = !item.isSubscribed();
        SubscriptionRepository.getInstance(SubscriptionRemoteSource.getInstance(), SubscriptionLocalSource.getInstance())
                .handleSubscription(item.getSource(), subscribe ? 1 : 2, new SubscriptionSource.HandleSubscriptionCallback() {
                    @Override
                    public void onSuccess() {
                        button.setEnabled(true);
                        item.setSubscribed(subscribe);
                        item.setFollowersCount(Math.max(0, item.getFollowersCount() + (subscribe ? 1 : -1)));
                        bindButton(button, item);
                        Bundle bundle = new Bundle();
                        bundle.putString("SUBSCRIPTION_SOURCE", item.getSource());
                        bundle.putBoolean("SUBSCRIPTION_STATUS_SIMPLE", subscribe);
                        EventEye.notifyObservers("SUBSCRIPTION_CHANGED", null, bundle);
                    }

                    @Override
                    public void onError() {
                        button.setEnabled(true);
                    }
                });
    }

    private CharSequence highlight(String text) {
        if (TextUtils.isEmpty(text) || TextUtils.isEmpty(keyword)) {
            return text;
        }
        int start = text.toLowerCase().indexOf(keyword.toLowerCase());
        if (start < 0) {
            return text;
        }
        int end = start + keyword.length();
        return Html.fromHtml(TextUtils.htmlEncode(text.substring(0, start)) + "<font color=\"#E53935\">"
                + TextUtils.htmlEncode(text.substring(start, end)) + "</font>" + TextUtils.htmlEncode(text.substring(end)));
    }

    @Override
    public int getItemCount() {
        return subscriptions == null ? 0 : subscriptions.size();
    }

    public static class ViewHolderSearchSource extends RecyclerView.ViewHolder {
        public ImageView icon;
        public TextView titleView;
        public TextView descView;
        public TextView operateButton;

        public ViewHolderSearchSource(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.search_source_icon);
            titleView = (TextView) itemView.findViewById(R.id.search_source_title);
            descView = (TextView) itemView.findViewById(R.id.search_source_desc);
            operateButton = (TextView) itemView.findViewById(R.id.search_source_operate);
        }
    }
}
