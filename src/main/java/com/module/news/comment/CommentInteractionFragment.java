/*
 * Shows the replies to one comment, passed as the "news_comment" argument, in a swipeable
 * fragment. A CommentMessageReplayPresenter loads pages into the comments list and StateData. The
 * fragment and its ReplyAdapter hold that same list and StateData. The presenter reports back
 * through the IReplyCallback methods here, which refresh the list, the progress bar and the reply
 * count in the title. Scrolling near the end raises presenter.pageIndex and requests the next
 * page, with a load-more row (item_type 26) at the end. A prompt row (item_type 25) is added at
 * most once, at the latest before the first locally posted reply.
 */
package com.module.news.comment;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alnedex.datasdk.model.entity.news.FlowNewsinfo;
import com.module.base.models.IReplyCallback;
import com.module.base.models.IReplyClose;
import com.module.base.models.NewsDetailComment;
import com.module.base.models.ReplyAdapter;
import com.module.base.models.StateData;
import com.module.base.widget.BaseSwipeFragment;
import com.module.news.R;

import java.util.ArrayList;
import java.util.List;

public class CommentInteractionFragment extends BaseSwipeFragment implements IReplyCallback,IReplyCallback.SubIReplyCallback {

	private RelativeLayout bottomView;
	private RecyclerView recyclerView;
	private ProgressBar progressBar;
	private TextView titleView;
	/**
	 * Shared with the presenter and adapter; its loading and noMore flags gate the scroll
	 * listener.
	 */
	private StateData stateData;
	/**
	 * The same list instance is handed to the presenter and to the adapter, so changes through
	 * either are seen by both.
	 */
	private ArrayList<NewsDetailComment> comments;
	private NewsDetailComment newsComment;
	private ReplyAdapter replyAdapter;
	/**
	 * Null until the prompt row has been added; it is created at most once.
	 */
	private NewsDetailComment promptComment;
	/**
	 * Created and appended once, then reused; its type is reset to 26 on each call.
	 */
	private NewsDetailComment loadMoreComment;
	private LinearLayoutManager layoutManager;
	private ImageButton leftButton;
	private ViewStub viewStub;
	/**
	 * Null until onSubReplyAdded supplies it.
	 */
	private FlowNewsinfo newsInfo;// 文章信息

	private CommentMessageReplayPresenter presenter;

	public static CommentInteractionFragment newInstance(Bundle bundle) {
		CommentInteractionFragment demoFragment = new CommentInteractionFragment();
		demoFragment.setArguments(bundle);
		return demoFragment;
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

		View contentView = inflater.inflate(R.layout.reply_comment_layout, container, false);
		View mainView = wrapSwipeLayout(contentView);
		// Must come before initViews, which hands the presenter, stateData and comments created
		// here to the adapter.
		initData();

		initViews(mainView);

		return mainView;
	}

	@Override
	public void closePage() {
		((IReplyClose) getActivity()).onReplyPageColosed(null);
	}

	@Override
	public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
		return super.onCreateAnimation(transit, enter, nextAnim);
	}

	private void initData() {
		stateData = new StateData(false, false);
		comments = new ArrayList<>();
		newsComment = getArguments().getParcelable("news_comment");
		presenter = new CommentMessageReplayPresenter(getActivity(), newsComment, comments, this,this, stateData);

	}

	private void initViews(View rootView) {
		viewStub = (ViewStub) rootView.findViewById(R.id.vs);
		progressBar = (ProgressBar) rootView.findViewById(R.id.pb);
		recyclerView = (RecyclerView) rootView.findViewById(R.id.reply_list);
		titleView = (TextView) rootView.findViewById(R.id.title);
		bottomView = (RelativeLayout) rootView.findViewById(R.id.bottom_view);
		leftButton = (ImageButton) rootView.findViewById(R.id.left_btn);

		replyAdapter = new ReplyAdapter(getActivity(), "commCard_push", stateData, comments, presenter);
		layoutManager = new LinearLayoutManager(getActivity());
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setAdapter(replyAdapter);
		// The title reads 0 until the presenter reports a count.
		updateReplyCount(0);

		leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closePage();
			}
		});

		setupBottomClick();
		initScrollListener();
		presenter.loadReplies("commCard_push");

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		presenter.release();
	}

    private void initScrollListener() {
		recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
				// Once noMore is set, scrolling never starts another load.
				if (stateData.noMore) {
					return;
				}
				LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
				int itemCount = layoutManager.getItemCount();
				int lastPosition = layoutManager.findLastVisibleItemPosition();
				// Loads when fewer than 5 items lie past the last visible one. With 20 items,
				// position 15 gives 20 < 20, false, and position 16 gives 20 < 21, true. loading
				// is set first so later scroll events don't start a second request.
				if (!stateData.loading && itemCount < lastPosition + 5) {
					stateData.loading = true;
					// Read before addLoadMoreItem assigns the field, so only the first insertion
					// of the row is notified.
					boolean loadMoreAdded = loadMoreComment == null;
					addLoadMoreItem();
					if (loadMoreAdded) {
						replyAdapter.notifyItemInserted(replyAdapter.getComments().size() - 1);
					}
					presenter.pageIndex++;
					presenter.loadReplies("commCard_push");
				}
			}
		});
	}

	private void addLoadMoreItem() {
		if (loadMoreComment == null) {
			loadMoreComment = new NewsDetailComment();
			replyAdapter.getComments().add(loadMoreComment);
		}
		loadMoreComment.item_type = 26;
	}

	private void setupBottomClick() {
		bottomView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opening the reply dialog is ignored while the progress bar is showing.
				if (!progressBar.isShown()) {
					presenter.showReplyDialog(newsComment, true);
				}
			}
		});
	}

	/**
	 * Bolds the number and appends a label: the singular string for exactly 1, and the other
	 * string for 0, negative counts and anything above 1. Each branch checks isAdded before
	 * getResources, which needs an attached fragment. Example: 12 gives "12 " plus the label, with
	 * characters 0–2 bold.
	 */
	public void updateReplyCount(int replyCount) {
		SpannableStringBuilder stringBuilder = new SpannableStringBuilder();
		stringBuilder.append(replyCount + " ");
		if (replyCount <= 0) {
			if (!isAdded())
				return;
			stringBuilder.append(getResources().getString(R.string.reply_above_one));
		} else if (replyCount == 1) {
			if (!isAdded())
				return;
			stringBuilder.append(getResources().getString(R.string.reply_only_one));
		} else {
			if (!isAdded())
				return;
			stringBuilder.append(getResources().getString(R.string.reply_above_one));
		}
		StyleSpan span1 = new StyleSpan(Typeface.BOLD);
		stringBuilder.setSpan(span1, 0, String.valueOf(replyCount).length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		titleView.setText(stringBuilder);

	}


	/**
	 * Appends the prompt row at the end of the list.
	 */
	private void addPromptItem() {
		if (promptComment == null) {
			promptComment = new NewsDetailComment();
			promptComment.item_type = 25;
			replyAdapter.addComment(promptComment);
		}
	}

	/**
	 * Places the prompt row at index 1, right after the first entry.
	 */
	private void insertPromptItem() {
		if (promptComment == null) {
			promptComment = new NewsDetailComment();
			promptComment.item_type = 25;
			replyAdapter.insertComment(1, promptComment);
		}
	}

	@Override
	public void onRepliesLoaded(List<NewsDetailComment> replies) {
		// Replies are appended even when the fragment is detached; only the redraw waits for
		// attachment.
		replyAdapter.appendComments(replies);
		if (isAdded()) {
			replyAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onReplyFailed(String failureMessage) {
		if (!isAdded())
			return;
		replyAdapter.notifyDataSetChanged();
	}

	@Override
	public void onReplyCountChanged(int newCount) {
		updateReplyCount(newCount);
	}

	@Override
	public void onReplyAdded(NewsDetailComment newNewsComment) {

		// The article's comment count is raised only when its detail info is present.
		if (null != newsInfo && null != newsInfo.newsDetailInfo) {
			++newsInfo.comment_count;
		}

		// Pre-increment, so the stored count and the title both show the new total.
		updateReplyCount(++newsComment.childCommentCount);

		if (promptComment != null) {
			replyAdapter.addCommentAfterTitle(newNewsComment);
		} else {
			// With exactly two entries and a load-more row last, the prompt goes to index 1,
			// before that row; otherwise it is appended.
			if (comments.size() == 2 && comments.get(comments.size() - 1).item_type == 26) {
				insertPromptItem();
			} else {
				addPromptItem();
			}
			replyAdapter.addCommentAfterTitle(newNewsComment);
		}
		replyAdapter.notifyDataSetChanged();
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
		addPromptItem();
	}

	@Override
	public void onSubReplyAdded(NewsDetailComment newNewsComment ,FlowNewsinfo data) {
		// Replaces the shown parent comment with the one parsed from the response and passes the
		// article data on. Nothing is redrawn here.
		newsComment = newNewsComment;
		newsInfo = data ;
		comments.add(newNewsComment);
		presenter.setNewsInfo(data);
		replyAdapter.setNewsInfo(data);
	}
}
