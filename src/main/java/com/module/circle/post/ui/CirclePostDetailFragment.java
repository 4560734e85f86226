/*
 * Shows one circle post with its comments as a pull-to-load list, with a footer bar for replying.
 * Each pull-up runs one step of a fixed sequence: load the post if it is missing, then the hot
 * (head) comments, then one page of comments per later pull. The list callbacks (onPullUp,
 * onPullDown), the loaders and the footer callbacks all share one set of fields: the post, the two
 * comment counts, the pending head comments and the inherited mLoadingState. The post, its
 * circle's cached comment count and an event bus notification are kept in step whenever the
 * comment total changes.
 */
package com.module.circle.post.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.alnedex.core.event.EventEye;
import com.module.base.circle.model.CirCircleModel;
import com.module.base.circle.model.CirPostModel;
import com.module.base.circle.util.CircleReportAgent;
import com.module.base.circle.util.CircleShareUtil;
import com.module.base.circle.util.CircleUtil;
import com.module.base.models.NewsDetailComment;
import com.module.base.widget.listview.IPullCallBacks;
import com.module.base.widget.recyclerview.IRecyclerView;
import com.module.circle.R;
import com.module.circle.home.ui.CircleBaseFragment;
import com.module.circle.post.controller.CirclePostDetailFooterController;
import com.module.circle.post.controller.CirclePostDetailListController;
import com.module.circle.post.controller.CirclePostDetailSource;

import java.util.List;

public class CirclePostDetailFragment extends CircleBaseFragment implements IPullCallBacks.IPullCallBackListener, CirclePostDetailFooterController.Listener {
    /**
     * Source tag handed unchanged to the data source, both controllers and every report or share
     * call below.
     */
    private static String postDetailSource = "0x0819ff";

    private String circleId;
    private String postId;

    private View rootView = null;
    private IRecyclerView postList;
    private CirclePostDetailFooterBar footerBar;
    private CirPostModel post;
    private CirclePostDetailListController listController = null;
    private CirclePostDetailFooterController footerController = null;
    private CirclePostDetailSource source = null;
    /**
     * Both counts start at -1, meaning not loaded yet; the footer total is only shown once both
     * are 0 or more.
     */
    private int headCommentCount = -1;
    private int pageCommentCount = -1;
    private List<NewsDetailComment> pendingComments = null; // head comments waiting to be merged with the next page
    /**
     * Guards loadPostInfo so repeated pull-ups during one request start only one load; it is
     * cleared in both callbacks.
     */
    private boolean loadingPost = false;

    /**
     * The two ids go in as arguments under CIRCLE_ID and POST_ID and are read back in
     * onCreateView.
     */
    public static CirclePostDetailFragment newInstance(String circleId, String postId) {
        CirclePostDetailFragment fragment = new CirclePostDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putString("CIRCLE_ID", circleId);
        bundle.putString("POST_ID", postId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        if (getArguments() != null) {
            Bundle bundle = getArguments();
            circleId = bundle.getString("CIRCLE_ID");
            postId = bundle.getString("POST_ID");

            // Uses a post already cached for this id so the header can be bound before any network
            // load; the value returned by cachePost replaces the local reference.
            post = CircleUtil.getCachedPost(postId);
            if (post != null) {
                post = CircleUtil.cachePost(post);
            }
        }
        // The view tree and controllers are built only once; if the view is created again, the
        // existing rootView is returned as it is.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.circle_post_detail_fragment, container, false);
            postList = rootView.findViewById(R.id.post_list_rv);
            postList.setLayoutManager(new LinearLayoutManager(getContext()));
            postList.setPullCallBackListener(this);
            initEmptyView(postList);

            footerBar = rootView.findViewById(R.id.post_list_footer_bar);

            source = new CirclePostDetailSource(postDetailSource, postId);
            listController = new CirclePostDetailListController(postList, postDetailSource);
            // Reply callbacks are wired only when the host activity implements the listener
            // interface.
            if (getActivity() instanceof CirclePostDetailListController.OnCommentReplyListener) {
                listController.setReplyListener((CirclePostDetailListController.OnCommentReplyListener) getActivity());
            }
            footerController = new CirclePostDetailFooterController(getActivity(), postDetailSource, getCircleId(), postId, footerBar);
            footerController.setListener(this);
            if (post != null) {
                // With no cached post, the first pull-up goes to loadPostInfo instead.
                listController.bindPost(post);
            }
            
            // Starts the pull-up sequence handled by onPullUp.
            postList.loadMore();
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        if (listController != null) {
            listController.release();
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Status and detail reports are sent only after the list controller has recorded a user
        // click.
        if (post != null && listController != null) {
            if (listController.isUserClicked()) {
                CircleReportAgent.reportPostStatus(post, postDetailSource, 1);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (post != null && listController != null) {
            if (listController.isUserClicked()) {
                CircleReportAgent.reportPostDetail(post, postDetailSource);
            }
        }
        if (footerController != null) {
            // The reply builder is dismissed on pause and the reply dialog on stop, so neither
            // stays open while the screen is hidden.
            footerController.dismissReplyBuilder();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (footerController != null) {
            footerController.dismissReplyDialog();
        }
    }

    private void loadPostInfo() {
        if (loadingPost) {
            return;
        }
        loadingPost = true;
        source.loadPostInfo(new CirclePostDetailSource.OnPostInfoLoadedCallback() {
            @Override
            public void onPostLoaded(CirPostModel post) {
                // A result that arrives after the activity is finishing is dropped without
                // touching views.
                if (isActivityFinish()) {
                    return;
                }

                if (post != null) {
                    // The loaded post carries no circle id of its own here, so the fragment's id
                    // is set before caching.
                    post.setCircleId(circleId);
                    post = CircleUtil.cachePost(post);
                }
                // The field is written even when the load returned null, so a later pull-up tries
                // loadPostInfo again.
                CirclePostDetailFragment.this.post = post;
                loadingPost = false;

                listController.bindPost(CirclePostDetailFragment.this.post);
                postList.showContent();
                CircleReportAgent.reportPostStatus(CirclePostDetailFragment.this.post, postDetailSource, 1);

                // Once this pull-up result is shown, loadMore is queued on the list so the next
                // pull-up moves on to the comments.
                postList.postPullResult(2, () -> {
                    scheduleFinishPullUp();
                });
            }

            private void scheduleFinishPullUp() {
                postList.post(() -> {
                    finishPullUp();
                });
            }

            private void finishPullUp() {
                postList.loadMore();
            }

            @Override
            public void onPostLoadFailed(String error) {
                if (isActivityFinish()) {
                    return;
                }

                postList.postPullResult(2, null);
                // Only the error text "Parse failed" resets the empty view; other errors just end
                // the pull and allow a retry.
                if (error != null && error.equals("Parse failed")) {
                    initEmptyView(postList);
                }
                loadingPost = false;
            }
        });
    }

    private void loadComments() {
        // On success the head comments are held in pendingComments until the first page arrives,
        // so both are added to the list in one call.
        source.loadHotComments(new CirclePostDetailSource.OnCommentLoadedCallback() {
            @Override
            public void onCommentsLoaded(int headCount, boolean noMore, List<NewsDetailComment> comments) {
                if (isActivityFinish()) {
                    return;
                }

                CirclePostDetailFragment.this.headCommentCount = headCount;
                CirclePostDetailFragment.this.pendingComments = comments;

                loadNextComments();
            }

            @Override
            public void onCommentsFailed(String error) {
                loadNextComments();
            }
        });
    }

    private void loadNextComments() {
        // mLoadingState values 1 or 2 block a new page request; 2 marks a page in flight and 0,
        // set in both callbacks, frees the next one.
        if (mLoadingState == 1 || mLoadingState == 2) {
            return;
        }
        mLoadingState = 2;
        source.loadAllComments(new CirclePostDetailSource.OnCommentLoadedCallback() {

            @Override
            public void onCommentsLoaded(int pageCount, boolean noMore, List<NewsDetailComment> comments) {
                if (isActivityFinish()) {
                    return;
                }
                // The count is saved before the list update so the footer total updates at once,
                // e.g. head 3 plus page 17 shows "20".
                pageCommentCount = pageCount;
                updateCommentCount();

                // The comments are added only after the pull-up result is shown, inside its
                // completion callback.
                postList.postPullResult(2, () -> {
                    appendLoadedComments(noMore, comments);
                });
            }

            private void appendLoadedComments(boolean noMore, List<NewsDetailComment> comments) {
                setPullUpFinished(noMore);

                List<NewsDetailComment> newComments = comments;
                // The first page is added after the pending head comments, in the same list, and
                // pendingComments is then cleared so later pages are added alone.
                if (pendingComments != null && pendingComments.size() > 0) {
                    newComments = pendingComments;
                    pendingComments = null;
                    if (comments != null && comments.size() > 0) {
                        newComments.addAll(comments);
                    }
                }
                listController.addComments(newComments, true);
                mLoadingState = 0;
            }

            @Override
            public void onCommentsFailed(String error) {
                postList.postPullResult(2, null);
                mLoadingState = 0;
            }
        });
    }

    private void updateCommentCount() {
        // Sums only when both parts are known, then writes the total to the footer and the post
        // and broadcasts it with the circle and post ids as CIRCLE_UPDATE_POST_INFO.
        if (headCommentCount >= 0 && pageCommentCount >= 0) {
            int commentCount = headCommentCount + pageCommentCount;
            footerBar.setCommentCount("" + (headCommentCount + pageCommentCount));
            if (post != null) {
                post.setCommentCount(commentCount);
                Bundle bundle = new Bundle();
                bundle.putString("CIRCLE_ID", getCircleId());
                bundle.putString("POST_ID", post.getPostId());
                bundle.putInt("CIRCLE_COMMENT_COUNT", commentCount);
                EventEye.notifyObservers("CIRCLE_UPDATE_POST_INFO", null, bundle);
            }
        }
    }

    /**
     * When the source reports no more data, pull-up and auto pull-up are turned off and the
     * no-more footer is shown; nothing here turns them back on, except onPullDown.
     */
    private void setPullUpFinished(boolean noMore) {
        if (noMore) {
            postList.setPullUpEnabled(false);
            postList.setAutoPullUpEnabled(false);
            postList.showNoMoreData();
        }
    }

    public String getCircleId() {
        // Prefers the id passed in as an argument, then the post's own circle id, then an empty
        // string.
        return TextUtils.isEmpty(circleId) ? (post != null ? post.getCircleId() : "") : circleId;
    }

    @Override
    public String getListReportScenario() {
        return null;
    }

    @Override
    public void onOfflineModeChanged(boolean offline) {

    }

    @Override
    public boolean hasData() {
        return false;
    }

    private boolean hasComments() {
        // Only the head-comment count is checked, so after a failed hot load or a pull-down the
        // next pull-up reloads the hot comments.
        return headCommentCount >= 0;
    }

    @Override
    public void onPullDown() {
        // A pull while a page is loading only ends the pull; otherwise the comments load again
        // from the first page (a new source forgets the pages and ids it has handed out).
        if (mLoadingState == 2) {
            postList.postPullResult(1, null);
            return;
        }
        // Resetting headCommentCount sends the next pull-up back to loadComments; pull-up is
        // turned on again because a previous no-more result turned it off.
        source = new CirclePostDetailSource(postDetailSource, postId);
        headCommentCount = -1;
        listController.bindPost(post);
        postList.setPullUpEnabled(true);
        postList.setAutoPullUpEnabled(true);
        postList.postPullResult(1, () -> postList.post(() -> postList.loadMore()));
    }

    @Override
    public void onPullUp() {
        // One step per pull-up, in order: post, then hot comments, then pages.
        if (post == null) {
            loadPostInfo();
        } else if (hasComments()) {
            loadNextComments();
        } else {
            loadComments();
        }
    }

    @Override
    public void onCommentCommitted(NewsDetailComment newComment) {
        if (isActivityFinish()) {
            return;
        }
        if (listController != null) {
            listController.highlightComment(newComment);
        }
    }

    @Override
    public void onCommentAdded(NewsDetailComment comment) {
        if (listController != null) {
            listController.addComment(comment, false);
            listController.scrollToComments();
        }
        // A comment added here is counted into the page part; with head 3 and page 17 the footer
        // becomes "21".
        ++pageCommentCount;

        if (!TextUtils.isEmpty(getCircleId())) {
            CirCircleModel circle = CircleUtil.getCachedCircle(getCircleId());
            // The cached circle's own comment count is raised as well, when the circle is in the
            // cache.
            if (circle != null) {
                circle.setCommentCount(circle.getCommentCount() + 1);
            }
        }

        updateCommentCount();
    }

    @Override
    public void onInputClosed() {
        // Closing the input opens the share flow for the post, with the share tag
        // post_detail_share.
        if (post != null) {
            CircleShareUtil.sharePost(getActivity(), post, postDetailSource, "post_detail_share");
        }
    }

    @Override
    public void onInputOpened() {
        if (listController != null) {
            listController.scrollToComments();
        }
    }
}
