/*
 * Shows a swipe-back page of replies to one comment, with a bold reply count title, a bottom bar
 * that opens the reply dialog, and paged loading as the list nears its end. The parent comment and
 * news info come from the arguments. One comment list and one StateData are passed to both a
 * ReplyPresenter and a ReplyAdapter. The presenter loads replies and answers through the
 * IReplyCallback methods, which append items, update the count and add marker items typed 25 and
 * 26. Closing hands the parent comment to a host activity implementing IReplyClose.
 */
package com.module.news.detail.fragment;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alnedex.core.statusbar.StatusBarUtil;
import com.alnedex.datasdk.model.entity.news.FlowNewsinfo;
import com.module.base.models.IReplyCallback;
import com.module.base.models.IReplyClose;
import com.module.base.models.NewsDetailComment;
import com.module.base.models.ReplyAdapter;
import com.module.base.models.ReplyPresenter;
import com.module.base.models.StateData;
import com.module.base.widget.BaseSwipeFragment;
import com.module.news.R;

import java.util.ArrayList;
import java.util.List;

public class ReplyFragment extends BaseSwipeFragment implements IReplyCallback{
    private TextView titleView;
    private RecyclerView replyList;
    private ImageButton leftButton;

    private NewsDetailComment comment;
    private List<NewsDetailComment> comments;
    private ReplyAdapter adapter;
    private LinearLayoutManager layoutManager;
    private StateData state;
    private ReplyPresenter presenter;

    private RelativeLayout bottomView;
    private ProgressBar progressBar;
    private NewsDetailComment loadMoreItem;

    /**
     * End-of-replies marker, created at most once by insertReplyEndItem or appendReplyEndItem;
     * once it is non-null, onReplyAdded knows the marker already exists.
     */
    private NewsDetailComment replyEndItem = null;
    private FlowNewsinfo newsInfo;

    public static ReplyFragment newInstance(Bundle bundle) {
        ReplyFragment replyFragment = new ReplyFragment();
        replyFragment.setArguments(bundle);
        return replyFragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.reply_comment_layout, container, false);
        View view = wrapSwipeLayout(contentView);
        View statusBar = view.findViewById(R.id.status_bar);
        StatusBarUtil.addStatusBarHeight(statusBar, 1);
        // initData must run before initViews, because the adapter built there takes the state,
        // comment list and presenter that initData creates.
        initData();
        initViews(view);
        return view;
    }

    public void initData() {
        state = new StateData(false, false);
        comments = new ArrayList<>();

        // Assumes the fragment came from newInstance with a bundle holding a "comment" entry;
        // without arguments this call has nothing to read.
        Bundle bundle = getArguments();
        comment = bundle.getParcelable("comment");
        newsInfo = bundle.getParcelable("extra_info");
        presenter = new ReplyPresenter(getActivity(), comment, comments, this, state, newsInfo);

        boolean isSwipe = bundle.getBoolean("is_swipe", true);
        setSwipeEnabled(isSwipe);//是否有滑动返回效果
    }

    private void initViews(View view) {
        progressBar = view.findViewById(R.id.pb);
        replyList = view.findViewById(R.id.reply_list);
        titleView = view.findViewById(R.id.title);
        bottomView = view.findViewById(R.id.bottom_view);
        leftButton = view.findViewById(R.id.left_btn);

        adapter = new ReplyAdapter(getActivity(), "commCard_contentDetail", state, comments, presenter);
        // The parent comment is the first item, so later inserts at index 1 land right after it.
        adapter.addComment(comment);
        layoutManager = new LinearLayoutManager(getActivity());
        replyList.setLayoutManager(layoutManager);
        replyList.setAdapter(adapter);

        setReplyCount(comment.childCommentCount);

        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closePage();
            }
        });
        setBottomClickListener();
        setScrollListener();
        presenter.loadReplies("commCard_contentDetail");
    }

    /**
     * Stores the count on the parent comment before any attachment check, so the number stays
     * current even when the title is not drawn. Worked example: 12 builds "12 " plus the plural
     * string and bolds the first two characters; 0 and counts above 1 share reply_above_one, only
     * 1 uses reply_only_one.
     */
    public void setReplyCount(int count) {
        comment.childCommentCount = count;
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(String.valueOf(count + " "));
        // Each branch returns early when the fragment is not attached, since getResources is only
        // usable while attached.
        if (count <= 0) {
            if(!isAdded()) return;
            builder.append(getResources().getString(R.string.reply_above_one));
        } else if (count == 1) {
            if(!isAdded()) return;
            builder.append(getResources().getString(R.string.reply_only_one));
        } else {
            if(!isAdded()) return;
            builder.append(getResources().getString(R.string.reply_above_one));
        }
        builder.setSpan(new StyleSpan(Typeface.BOLD), 0, String.valueOf(count).length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        titleView.setText(builder);
    }

    /**
     * Places the end marker at index 1, directly after the parent comment, only when no end marker
     * exists yet.
     */
    private void insertReplyEndItem() {
        if (replyEndItem == null) {
            replyEndItem = new NewsDetailComment();
            // reply-end item type
            replyEndItem.item_type = 25;
            adapter.insertComment(1, replyEndItem);
        }
    }

    private void appendReplyEndItem() {
        if (replyEndItem == null) {
            replyEndItem = new NewsDetailComment();
            // reply-end item type
            replyEndItem.item_type = 25;
            adapter.addComment(replyEndItem);
        }
    }

    @Override
    public void closePage() {
        if (getActivity() instanceof IReplyClose)
            ((IReplyClose)getActivity()).onReplyPageColosed(comment);
    }

    private void setBottomClickListener() {
        bottomView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.showReplyDialog(comment, true);
            }
        });
    }

    private void setScrollListener() {
        replyList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (!state.noMore) {
                    LinearLayoutManager layoutManager = (LinearLayoutManager)recyclerView.getLayoutManager();
                    int itemCount = layoutManager.getItemCount();
                    int lastPosition = layoutManager.findLastVisibleItemPosition();
                    // Loads once fewer than five items lie beyond the last visible one: with 20
                    // items and position 16 visible, 20 < 21 triggers a load, while position 14
                    // gives 20 < 19 and does not.
                    if (!state.loading &&
                            itemCount < lastPosition + 5) {
                        // Set before the request so later scroll events do not start another page
                        // while this one is loading.
                        state.loading = true;
                        // Checked before addLoadMoreItem so the insert is announced only when the
                        // marker was really added, at the last index.
                        boolean isNewItem = loadMoreItem == null;
                        addLoadMoreItem();
                        if (isNewItem)
                            adapter.notifyItemInserted(adapter.getComments().size() - 1);
                        presenter.pageIndex = presenter.pageIndex + 1;
                        presenter.loadReplies("commCard_contentDetail");
                    }
                }
            }
        });
    }

    /**
     * Adds the marker to the list only the first time; later calls just reset the existing item's
     * type to 26.
     */
    public void addLoadMoreItem() {
        if (loadMoreItem == null) {
            loadMoreItem = new NewsDetailComment();
            adapter.getComments().add(loadMoreItem);
        }
        // load-more item type
        loadMoreItem.item_type = 26;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        presenter.release();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (presenter != null)
            presenter.dismissBuilder();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (presenter != null)
            presenter.dismissDialog();
    }

    @Override
    public void onRepliesLoaded(List<NewsDetailComment> comments) {
        adapter.appendComments(comments);
        if (!isAdded()) return;
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onReplyFailed(String error) {
        if (!isAdded()) return;
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onReplyCountChanged(int count) {
        setReplyCount(count);
    }

    @Override
    public void onReplyAdded(NewsDetailComment childComment) {
        // Pre-increments the stored count and passes the new value, so each added reply raises the
        // title by exactly one.
        setReplyCount(++comment.childCommentCount);
        if (replyEndItem != null) {
            adapter.addCommentAfterTitle(childComment);
        } else {
            // When the list holds only the parent comment and a load-more marker, the end marker
            // goes between them at index 1; otherwise it is appended at the bottom.
            if (comments.size() == 2 && comments.get(comments.size() - 1).item_type == 26) {
                insertReplyEndItem();
            } else
                appendReplyEndItem();
            adapter.addCommentAfterTitle(childComment);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideProgress() {
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onLoadFinished() {
        addLoadMoreItem();
    }

    @Override
    public void onLoadMore() {
        appendReplyEndItem();
    }

}
