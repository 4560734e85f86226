/*
 * Shows a comment and its replies in a pull-to-load list, with a foot bar that opens the reply
 * dialog. onCreateView builds the views once, calling readArguments before the adapter and foot
 * bar controller are created so a subclass has set comment by then, seeds the list with
 * buildInitialItems, then starts a load. A pull-up calls loadMoreReplies, and the source's
 * listener callbacks return here to append replies, update the title and disable pulling at the
 * end. Sending a reply adds a locally built comment at once, keeps it in newComment, and copies
 * server fields onto it when the reply callback succeeds.
 */
package com.module.circle.reply.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.alnedex.core.statusbar.StatusBarUtil;
import com.module.base.models.CommentReplyDialog;
import com.module.base.models.IReplyClose;
import com.module.base.models.NewsDetailComment;
import com.module.base.widget.BaseSwipeFragment;
import com.module.base.widget.listview.IPullCallBacks;
import com.module.base.widget.recyclerview.IRecyclerView;
import com.module.circle.R;
import com.module.circle.post.bean.QueryChildCommentModel;
import com.module.circle.reply.adapter.CircleReplyAdapter;
import com.module.circle.reply.controller.BaseReplySource;
import com.module.circle.reply.controller.ReplyFootBarController;
import com.module.circle.reply.model.ReplyItemModel;
import com.module.circle.reply.utils.CommentUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseReplyFragment extends BaseSwipeFragment implements View.OnClickListener,
        CommentReplyDialog.Builder.OnReplyListenerNewVersion, IPullCallBacks.IPullCallBackListener, CircleReplyAdapter.Listener,
        BaseReplySource.Listener{

    protected View rootView;
    protected View leftButton;
    protected TextView titleView;

    protected IRecyclerView recyclerView;
    protected View bottomView;
    protected CircleReplyAdapter adapter;
    protected NewsDetailComment comment;
    protected ReplyFootBarController footBarController;

    protected NewsDetailComment newComment;

    /**
     * True while a page request is outstanding, so onPullUp does not issue overlapping requests;
     * showChildComments clears it for both success and failure.
     */
    private boolean loading;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // rootView is kept across view recreation, so this setup runs only the first time, while
        // the loadMore call below runs on every call.
        if (rootView == null) {
            rootView = wrapSwipeLayout(inflater.inflate(R.layout.circle_reply_comment_layout, container, false));

            leftButton = rootView.findViewById(R.id.left_btn);
            titleView = rootView.findViewById(R.id.title);
            titleView.getPaint().setFakeBoldText(true);
            titleView.setText(buildTitle(0));

            recyclerView = rootView.findViewById(R.id.reply_list);
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            recyclerView.setPullCallBackListener(this);

            bottomView = rootView.findViewById(R.id.bottom_view);

            // set status bar
            StatusBarUtil.addStatusBarHeight(rootView.findViewById(R.id.status_bar), 1);

            // Must run before the ReplyFootBarController is built, because the controller captures
            // the comment field at construction.
            readArguments();

            adapter = createAdapter();
            recyclerView.setAdapter(adapter);

            leftButton.setOnClickListener(this);

            footBarController = new ReplyFootBarController(getContext(), bottomView, comment, this);

            adapter.addItems(buildInitialItems());
        }
        // Starts a pull-up, which reaches onPullUp and requests the next page of replies.
        recyclerView.loadMore();

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void closePage() {
        if (getActivity() instanceof IReplyClose) {
            ((IReplyClose) getActivity()).onReplyPageColosed(comment);
        }
    }

    public void readArguments() {
    }

    /**
     * Example: 0 or a negative count gives the plural string alone, 1 gives "1 " plus the singular
     * string, and 5 gives "5 " plus the plural string.
     */
    public String buildTitle(int count) {
        if(count <= 0) {
            return getString(R.string.reply_above_one);
        } else if(count == 1) {
            return count + " " + getString(R.string.reply_only_one);
        } else {
            return count + " " + getString(R.string.reply_above_one);
        }
    }

    public CircleReplyAdapter createAdapter() {
        return new CircleReplyAdapter(recyclerView, this);
    }

    public abstract void sendReply(String content, boolean isReply);

    public abstract boolean loadMoreReplies();

    public abstract List<ReplyItemModel> buildInitialItems();

    public ReplyItemModel wrapComment(NewsDetailComment comment) {
        // Type code 3 marks a reply row; a caller may reassign the type after wrapping, as the
        // head comment does.
        return new ReplyItemModel(3, comment);
    }

    public List<ReplyItemModel> toItemModels(List<NewsDetailComment> data) {
        // Returns null rather than an empty list for null or empty input, and callers pass the
        // result straight to adapter.addItems.
        if (data != null && data.size() != 0) {
            List<ReplyItemModel> items = new ArrayList<>(data.size());
            for (NewsDetailComment comment : data) {
                items.add(wrapComment(comment));
            }
            return items;
        }
        return null;
    }

    @Override
    public void onChildCommentsLoaded(final QueryChildCommentModel model, String error) {
        // Skips all view work once isActivityFinish reports true, since the network result can
        // arrive after the screen has gone.
        if (isActivityFinish()) {
            return;
        }

        // The error text is not used, so a failed load only ends the pull and clears loading
        // inside showChildComments.
        recyclerView.postPullResult(2, () -> showChildComments(model));
    }

    private void showChildComments(QueryChildCommentModel model) {
        loading = false;

        if (model != null) {
            if (titleView != null) {
                // Uses the server's total count rather than the number of rows loaded so far.
                titleView.setText(buildTitle(model.getTotalCount()));
            }
            if (adapter != null) {
                adapter.addItems(toItemModels(model.getComments()));
            }
        }
    }

    @Override
    public void onReplyInfoLoaded(String commContent, String commId, String userSimpleName,
                                  String userAddress, boolean success) {
        if (isActivityFinish()) {
            return;
        }

        // newComment is the same object added to the adapter in onReply, so its row data is
        // updated in place; no list refresh is issued here.
        if (newComment!= null && success) {
            newComment.commContent = commContent;
            newComment.commId = commId;
            newComment.userSimpleName = userSimpleName;
            newComment.userAddress = userAddress;
        }
    }

    @Override
    public void onNoMoreData() {
        if (isActivityFinish()) {
            return;
        }
        // Turns off both automatic and manual pull-up so no further page requests follow a short
        // page.
        recyclerView.setAutoPullUpEnabled(false);
        recyclerView.setPullUpEnabled(false);
        recyclerView.showNoMoreData();
    }

    @Override
    public void onReply(String content, boolean isReply) {
        //将自己的评论先添加进来
        NewsDetailComment newComment = CommentUtils.createComment(getContext(), content);
        // When isReply is false, parentCommentId stays as createComment set it.
        if (isReply) {
            newComment.parentCommentId = this.comment.parentCommentId;  //主评论要使用主评论parentId
        }

        this.newComment = newComment;
        // The local row is added before the network call so it appears without waiting for the
        // server.
        adapter.addItem(wrapComment(newComment));

        sendReply(content, isReply);
    }

    @Override
    public void onClick(View v) {
        closePage();
    }

    @Override
    public void onPullDown() {
    }

    @Override
    public void onPullUp() {
        // When loadMoreReplies starts no request it returns false, and the pull is closed at once
        // by posting code 2 with no action.
        if (comment != null && !loading) {
            loading = loadMoreReplies();
            if (!loading) {
                recyclerView.postPullResult(2, null);
            }
        }
    }
}
