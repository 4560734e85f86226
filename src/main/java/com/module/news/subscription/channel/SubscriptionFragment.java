package com.module.news.subscription.channel;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alnedex.core.imagedownload.GlideImageLoader;
import com.alnedex.datasdk.model.entity.news.Subscription;
import com.module.base.application.NewsBaseFragment;
import com.module.news.R;
import com.module.news.subscription.data.SubscriptionRepository;
import com.module.news.subscription.data.local.SubscriptionLocalSource;
import com.module.news.subscription.data.remote.SubscriptionRemoteSource;

import java.util.ArrayList;
import java.util.List;

/**
 * The sources the user follows, paged through SubscriptionPresenter; a row opens the source's
 * page. With nothing followed it offers the recommended sources.
 */
public class SubscriptionFragment extends NewsBaseFragment implements SubscriptionContract.View {

    private SubscriptionContract.Presenter presenter;
    private final ArrayList<Subscription> subscriptions = new ArrayList<>();
    private View rootView;
    private RecyclerView listView;
    private TextView stateView;
    private SubscriptionAdapter adapter;

    public static SubscriptionFragment newInstance() {
        return new SubscriptionFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.news_subscription_fragment, container, false);
            listView = (RecyclerView) rootView.findViewById(R.id.subscription_list);
            stateView = (TextView) rootView.findViewById(R.id.subscription_state);
            final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
            listView.setLayoutManager(layoutManager);
            adapter = new SubscriptionAdapter();
            listView.setAdapter(adapter);
            listView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                    if (layoutManager.findLastVisibleItemPosition() >= adapter.getItemCount() - 2) {
                        presenter.loadMore();
                    }
                }
            });
            if (presenter == null) {
                new SubscriptionPresenter(SubscriptionRepository.getInstance(SubscriptionRemoteSource.getInstance(),
                        SubscriptionLocalSource.getInstance()), this);
            }
            if (savedInstanceState != null) {
                presenter.restoreState(savedInstanceState);
            }
            presenter.start();
        }
        return rootView;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        if (presenter != null) {
            presenter.saveState(outState);
        }
    }

    /**
     * Reloads the list from the first page.
     */
    public void refresh() {
        if (presenter != null && rootView != null) {
            presenter.start();
        }
    }

    @Override
    public void onOfflineModeChanged(boolean isOfflineMode) {
    }

    /**
     * The subscription tab's scenario.
     */
    @Override
    public String getListReportScenario() {
        return "0x010180";
    }

    @Override
    public void setPresenter(SubscriptionContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public boolean isActive() {
        return isAdded() && getActivity() != null && !getActivity().isFinishing();
    }

    @Override
    public void showSubscriptions(List<Subscription> list) {
        subscriptions.clear();
        subscriptions.addAll(list);
        adapter.notifyDataSetChanged();
        listView.setVisibility(View.VISIBLE);
        stateView.setVisibility(View.GONE);
    }

    @Override
    public void appendSubscriptions(List<Subscription> list) {
        int start = subscriptions.size();
        subscriptions.addAll(list);
        adapter.notifyItemRangeInserted(start, list.size());
    }

    @Override
    public void showGuide() {
        subscriptions.clear();
        adapter.notifyDataSetChanged();
        stateView.setVisibility(View.VISIBLE);
        stateView.setText(R.string.subscription_guide);
        stateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SubRecommendActivity.start(getActivity());
            }
        });
    }

    @Override
    public void showEmpty() {
        stateView.setVisibility(View.VISIBLE);
        stateView.setText(R.string.network_out_time);
        stateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.start();
            }
        });
    }

    @Override
    public void openMediaPage(String sourceId) {
        SubscriptionMediaPageActivity.start(getActivity(), sourceId);
    }

    private class SubscriptionAdapter extends RecyclerView.Adapter<SubscriptionHolder> {

        @NonNull
        @Override
        public SubscriptionHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new SubscriptionHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.news_subscription_item, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull SubscriptionHolder holder, int position) {
            final Subscription item = subscriptions.get(position);
            holder.nameView.setText(item.getSource());
            holder.descView.setText(item.getDescription());
            holder.countView.setText(getString(R.string.subscription_follower_count, item.getFollowersCount()));
            GlideImageLoader.getInstance().loadImage(getActivity(), holder.logoView, item.getLogoUrl(),
                    R.drawable.media_logo_default, null);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    presenter.onSubscriptionClick(item.getSource());
                }
            });
        }

        @Override
        public int getItemCount() {
            return subscriptions.size();
        }
    }

    private static class SubscriptionHolder extends RecyclerView.ViewHolder {
        final ImageView logoView;
        final TextView nameView;
        final TextView descView;
        final TextView countView;

        SubscriptionHolder(View itemView) {
            super(itemView);
            logoView = (ImageView) itemView.findViewById(R.id.subscription_item_logo);
            nameView = (TextView) itemView.findViewById(R.id.subscription_item_name);
            descView = (TextView) itemView.findViewById(R.id.subscription_item_desc);
            countView = (TextView) itemView.findViewById(R.id.subscription_item_count);
        }
    }
}
