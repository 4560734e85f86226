/*
 * Shows a news item's comments in a swipe-back list: hot comments under one title row, all
 * comments under another, and a trailing marker row. newInstance packs the comments and a
 * CommentPresenter's paging state into the arguments. onCreateView rebuilds a local presenter from
 * them, and that presenter later calls back into onCommentsLoaded, onLoadMore and
 * onCommentSubmitted. Each callback clears the shared items list, rebuilds it with
 * appendCommentList and refreshes the DetailAdapter that renders the same list. onDestroy copies
 * the local presenter's paging state back into the presenter given to newInstance.
 */
package com.module.news.detail.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alnedex.core.log.CommonLog;
import com.alnedex.core.log.LogFactory;
import com.alnedex.core.statusbar.StatusBarUtil;
import com.alnedex.core.utils.ToastUtils;
import com.alnedex.datasdk.model.entity.news.BaseObj;
import com.alnedex.datasdk.model.entity.news.FlowNewsinfo;
import com.module.base.application.BaseMainApplication;
import com.module.base.models.NewsDetailComment;
import com.module.base.skin.SkinHelper;
import com.module.base.statistics.NetTimeConsumeStatistics;
import com.module.base.widget.BaseSwipeFragment;
import com.module.base.widget.swipeback.SlidingLayout;
import com.module.news.R;
import com.module.news.detail.ICommentReply;
import com.module.news.detail.IDetailAdapterListener;
import com.module.news.detail.adapter.DetailAdapter;
import com.module.news.detail.model.DetailModule;
import com.module.news.detail.model.IDataLoadProgressListener;
import com.module.news.detail.model.Poll;
import com.module.news.detail.presenter.CommentPresenter;
import com.module.news.detail.ui.NewsDetailCommentActivity;
import com.module.news.detail.ui.view.CustomRecyclerView;
import com.module.news.detail.ui.view.NewsDetailHeader;
import com.module.news.detail.ui.view.NewsDetailPollView;

import java.util.ArrayList;
import java.util.List;

public class NewsDetailCommentFragment extends BaseSwipeFragment implements SlidingLayout.OnFinishListener,
        IDetailAdapterListener, IDataLoadProgressListener, CommentPresenter.ICommentActionListener, NewsDetailHeader.IHeadClickListener{
    /**
     * Built once and cached, so when the view is created again the same hierarchy is returned and
     * no setup is repeated.
     */
    private RelativeLayout mRootView;
    private CustomRecyclerView commentList;
    private DetailAdapter adapter;
    private LinearLayoutManager layoutManager;

    private RelativeLayout bottomView;
    private ImageButton leftButton;
    /**
     * Backing list handed to DetailAdapter; callbacks clear and refill this same instance, then
     * notify the adapter.
     */
    private ArrayList<BaseObj> items;

    private ArrayList<NewsDetailComment> hotComments;
    private ArrayList<NewsDetailComment> allComments;
    private FlowNewsinfo newsInfo;
    private CommonLog log = LogFactory.createLog();
    private CommentPresenter presenter;
    /**
     * Caller's presenter, held only in this field rather than in the arguments, so its paging
     * state can be updated on destroy.
     */
    private CommentPresenter sourcePresenter;

    private boolean isFromSubmitComment = false;
    /**
     * Indexes in items of the hot and all title rows, set by appendCommentList and read by
     * scrollToAllComments.
     */
    private int hotTitlePosition = 0;
    private int allTitlePosition = 0;
    /**
     * Mirrors items.size() after each rebuild.
     */
    private int itemCount = 0;


    public NewsDetailCommentFragment(){}

    /**
     * Null comment lists become empty lists, so readArguments and appendCommentList can call
     * size() on them without null checks.
     */
    public static NewsDetailCommentFragment newInstance(FlowNewsinfo newsInfo,
                                                        ArrayList<NewsDetailComment> hotCom,
                                                        ArrayList<NewsDetailComment> commList,
                                                        boolean isFromSubmitComment,
                                                        CommentPresenter presenter) {
        if (null == hotCom) {
            hotCom = new ArrayList<NewsDetailComment>();
        }
        if (null == commList) {
            commList = new ArrayList<NewsDetailComment>();
        }
        NewsDetailCommentFragment fragment = new NewsDetailCommentFragment();
        Bundle args = new Bundle();
        //往bundle添加一些数据
        args.putParcelable("mFlowNewsinfo", newsInfo);
        args.putParcelableArrayList("mHotComments", hotCom);
        args.putParcelableArrayList("mAllComments", commList);
        args.putBoolean("mIsFromSubmitComment", isFromSubmitComment);

        // Copies the presenter's load flags, page, hasMore and total under bundle keys; with no
        // presenter these keys stay absent and readArguments reads false or 0.
        if (null != presenter) {
            args.putBoolean("isLoadedHotComment",
                    presenter.hotLoaded);
            args.putBoolean("isLoadedAllComment",
                    presenter.firstPageLoaded);
            args.putInt("mAllCommPage",
                    presenter.page);
            args.putBoolean("isAllLoaded",
                    presenter.hasMore);
            args.putInt("totalCnt",
                    presenter.commentTotal);
        }
        // 保存presenter对象，销毁时回写加载状态
        fragment.sourcePresenter = presenter;

        fragment.setArguments(args);//用Fragment的setArguments()方法把Bundle对象放进Fragment对象里
        return fragment;
    }

    /**
     * NewsDetailCommentFragment的第一个生命周期，创建View
     */
    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Arguments are read and listeners attached only on the first creation; later calls reuse
        // the cached root.
        if (null == mRootView) {
            mRootView = (RelativeLayout) inflater.inflate(R.layout.news_detail_comment_fragment, container, false);
            StatusBarUtil.addStatusBarHeight(mRootView.findViewById(R.id.status_bar), 1);
            readArguments();//读取传过来的参数，赋值变量
            initViews(mRootView);//初始化布局
            setupListeners();
        }
        setFragmentViewCreated(true);
        return mRootView;
    }

    /***
     * 读取传过来的参数，赋值变量
     */
    private void readArguments() {
        // Replaced with a fresh list each time, so initViews must run after this to hand the
        // adapter the current list.
        items = new ArrayList<BaseObj>();
        Bundle b = getArguments();
        if (null != b) {
            newsInfo = b.getParcelable("mFlowNewsinfo");
            hotComments = b.getParcelableArrayList("mHotComments");
            allComments = b.getParcelableArrayList("mAllComments");
            isFromSubmitComment = b.getBoolean("mIsFromSubmitComment");

            // The fragment is passed twice, once as the action listener and once as the
            // load-progress listener. Paging state is restored after construction from the keys
            // written by newInstance.
            presenter = new CommentPresenter(getActivity(), newsInfo,
                    hotComments, allComments, this, this);
            presenter.hotLoaded = b.getBoolean("isLoadedHotComment");
            presenter.firstPageLoaded = b.getBoolean("isLoadedAllComment");
            presenter.page = b.getInt("mAllCommPage");
            presenter.hasMore = b.getBoolean("isAllLoaded");
            presenter.commentTotal = b.getInt("totalCnt");
        }
    }

    private void initViews(View view) {
        // The adapter gets the same items list that the load callbacks rebuild, and the presenter
        // for its comment actions.
        adapter = new DetailAdapter(getActivity(), items,
                newsInfo, null, null, presenter, null, this);
        layoutManager = new LinearLayoutManager(getContext());

        commentList = (CustomRecyclerView) view.findViewById(R.id.comment_listView);
        commentList.setAdapter(adapter);
        commentList.setLayoutManager(layoutManager);
        bottomView = (RelativeLayout) view.findViewById(R.id.bottom_view);
        leftButton = (ImageButton) view.findViewById(R.id.left_btn);
        updateSkin();
    }

    private void setupListeners(){
        bottomView.setOnClickListener(this::onBottomViewClick);
        leftButton.setOnClickListener(this::onBackClick);
        // No item animator, so the full list rebuilds with notifyDataSetChanged do not animate.
        commentList.setItemAnimator(null);
        commentList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Loading is triggered only when scrolling stops, not on every scroll step.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && !presenter.hasMore) {
                    int lastVisibleItem = layoutManager.findLastCompletelyVisibleItemPosition();
                    // Fires when the last fully visible row is within eight rows of the end, e.g.
                    // with 30 rows any index from 22 up calls loadMore.
                    if (lastVisibleItem >= adapter.getItemCount() - 8) {
                        presenter.loadMore();
                        adapter.notifyItemChanged(lastVisibleItem);
                    }
                }
            }
        });

        commentList.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {
                // Attach and detach are forwarded to the adapter with the adapter position, and
                // poll views are resumed while on screen and stopped when off it.
                adapter.onRecyclerItemShow(commentList, view, commentList.getChildAdapterPosition(view));
                if (view instanceof NewsDetailPollView) {
                    ((NewsDetailPollView) view).resume();
                }

            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
                adapter.onRecyclerItemHide(commentList, view, commentList.getChildAdapterPosition(view));
                if (view instanceof NewsDetailPollView) {
                    ((NewsDetailPollView) view).stop();
                }
            }

        });

        // notifyIfLoaded runs before retryLoad, so comments already held in the restored state can
        // be delivered before another request is made.
        if(null != this.presenter) {
            this.presenter.notifyIfLoaded();
            this.presenter.retryLoad();
        }
    }

    private void onBottomViewClick(View view) {
        if (null != newsInfo
                && null != newsInfo.newsDetailInfo) {
            // A value of 0 opens the comment dialog; any other value shows the not-allowed toast
            // for 1000 ms. Nothing happens when the detail info is missing.
            if (newsInfo.newsDetailInfo.allow_comment == 0) {
                presenter.showCommentDialog();
            } else {//不允许评论
                ToastUtils.show(
                        BaseMainApplication.getInstance(),
                        BaseMainApplication.getInstance().getResources().getString(R.string.news_detail_not_comment),
                        1000);
            }
        }
    }

    private void onBackClick(View view) {
        finishHostActivity();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (null != presenter) {
            presenter.hideSoftInput();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (null != presenter) {
            presenter.dismissCommentDialog();
        }
    }

    @Override
    public void onDestroy() {
        // The paging state is written back before release, so the caller's presenter can carry on
        // from where this screen stopped.
        if(null != this.presenter){
            if(null != sourcePresenter){
                sourcePresenter.hotLoaded = this.presenter.hotLoaded;
                sourcePresenter.firstPageLoaded = this.presenter.firstPageLoaded;
                sourcePresenter.page = this.presenter.page;
                sourcePresenter.hasMore = this.presenter.hasMore;
                sourcePresenter.commentTotal = this.presenter.commentTotal;
            }
            this.presenter.release();
        }

        if(adapter != null){
            adapter.releaseAdViews();
            adapter = null;
        }
        newsInfo = null;
        items = null;
        hotComments = null;
        allComments = null;

        // NetTimeConsumeStatistics.setRefreshPushBack(false) is called only when the app is no
        // longer in the foreground.
        if(!BaseMainApplication.getInstance().isForeground()) {
            NetTimeConsumeStatistics.setRefreshPushBack(false);
        }
        super.onDestroy();
    }

    /**
     * 将热门评论、全部评论及其标题追加到列表，返回新增的条目数
     */
    private int appendCommentList(int allCommentCount, boolean isAllLoaded) {
        log.d("showCommentList(): allCommentCount=" + allCommentCount + ", " +
                "isAllLoaded=" + isAllLoaded);

        // New rows start at the current size. Callers clear items first, so in practice pos is 0.
        int pos = items.size();
        // With no comments at all, the list holds just the all title and a type 7 row, and both
        // title positions point at pos.
        if (hotComments.size() == 0 && allComments.size() == 0) {
            hotTitlePosition = pos;
            allTitlePosition = pos;

            // The initial empty view title for All-Commend.
            DetailModule all = new DetailModule(ContextCompat.getColor(BaseMainApplication.getInstance(), R.color.news_detail_all_commend_title_color),
                    BaseMainApplication.getInstance().getResources().getString(R.string.news_detail_all_comment),
                    "");
            all.item_type = 4;
            items.add(all);

            BaseObj noMore = new BaseObj();
            noMore.item_type = 7;
            items.add(noMore);
        } else {
            // Example with 2 hot, 3 all and isAllLoaded false: hot title at 0, hot rows 1–2, all
            // title at 3, all rows 4–6, then a type 8 row at 7, so the method returns 8.
            if (hotComments.size() > 0) {
                hotTitlePosition = pos;
                DetailModule hot = new DetailModule(ContextCompat.getColor(BaseMainApplication.getInstance(), R.color.news_detail_hot_commend_title_color),
                        BaseMainApplication.getInstance().getResources().getString(R.string.news_detail_hot_comment), "");
                hot.item_type = 4;
                items.add(hot);// 热门评论
                items.addAll(hotComments);
            }
            if (allComments.size() > 0) {
                allTitlePosition = items.size();
                DetailModule all = new DetailModule(ContextCompat.getColor(BaseMainApplication.getInstance(), R.color.news_detail_all_commend_title_color),
                        BaseMainApplication.getInstance().getResources().getString(R.string.news_detail_all_comment),
                        "");
                all.item_type = 4;
                items.add(all);// 全部评论

                items.addAll(allComments);
            }
            // The type 8 row is added only while more comments remain, and only in the non-empty
            // branch.
            if (!isAllLoaded) {
                BaseObj comment = new BaseObj();
                comment.item_type = 8;

                items.add(comment);// 查看全部评论
            }
        }

        itemCount = items.size();
        return (items.size() - pos);
    }

    @Override
    public void onPollLoaded(Poll poll) {
    }

    @Override
    public void onClickViewMoreComment() {
    }

    private void finishHostActivity() {
        if (this.getContext() instanceof NewsDetailCommentActivity) {
            ((NewsDetailCommentActivity) this.getContext()).finish();
        }
    }

    public void addComment(NewsDetailComment comment) {
        int pos = adapter.updateReplyPosition(comment);
        // The value returned by updateReplyPosition is added to both comment counters only when it
        // is positive.
        if (pos > 0) {
            newsInfo.comment_count += pos;
            presenter.commentTotal += pos;

        }
    }

    public void onReplyPageClosed() {
        log.d("onReplyPageColosed()");
    }

    @Override
    public void onCommentsLoaded(List<NewsDetailComment> hotComment,
                                 List<NewsDetailComment> newestCommnet,
                                 int allCommentCount, boolean isAllLoaded) {
        log.d("onCommentLoadCompleted(): allCommentCount=" + allCommentCount +
                ", isAllLoaded=" + isAllLoaded);
        // The lists may have been cleared to null by onDestroy or missing from the arguments, so
        // they are recreated before use.
        if (hotComments == null) {
            hotComments = new ArrayList<NewsDetailComment>();
        }
        if (allComments == null) {
            allComments = new ArrayList<NewsDetailComment>();
        }
        // Hot comments are replaced rather than appended, and only for a non-empty list that is
        // not the held list itself, since clearing the held list first would empty both.
        if (hotComment != null && hotComment.size() > 0 && hotComment != hotComments) {
            hotComments.clear();
            hotComments.addAll(hotComment);
        }
        // Newest comments are appended, so each page adds to those already held.
        if (newestCommnet != null && newestCommnet.size() > 0) {
            allComments.addAll(newestCommnet);
        }
        // Clears items first, so a second onCommentsLoaded call rebuilds the titles and comments
        // instead of adding a second set.
        items.clear();
        appendCommentList(allCommentCount, isAllLoaded);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }

        // The scroll to the all-comments title happens once; the flag is cleared so later loads
        // keep the user's position.
        if (isFromSubmitComment) {
            log.d("onCommentLoadCompleted(): mIsFromSubmitComment=true, scroll to allComment");
            isFromSubmitComment = false;
            scrollToAllComments();
        }
    }

    @Override
    public void onLoadMore(List<NewsDetailComment> newestComments,
                                   int allCommentCount,
                                   boolean isAllLoaded) {
        log.d("onCommentLoadCompleted(): allCommentCount=" + allCommentCount +
                ", isAllLoaded=" + isAllLoaded);
        // Appended like pages from onCommentsLoaded; a null or empty page still rebuilds the rows,
        // which onCommentSubmitted relies on.
        if (newestComments != null && newestComments.size() > 0) {
            allComments.addAll(newestComments);
        }

        items.clear();
        appendCommentList(allCommentCount, isAllLoaded);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onCommentSubmitted(NewsDetailComment comment) {
        log.d("onCommentReply(): mComment=" + comment);
        if (comment != null) {
            // Marked as type 6 and put first in the all list, so after the rebuild it sits
            // directly under the all title.
            comment.item_type = 6;
            allComments.add(0, comment);
            newsInfo.comment_count++;
            presenter.commentTotal++;

            // 列表末尾没有"查看全部评论"条目即表示已全部加载
            onLoadMore(null, newsInfo.comment_count - hotComments.size(),
                    items.get(items.size() - 1).item_type != 8);
            scrollToAllComments();
        }
    }

    @Override
    public void onClickReply(Bundle intent) {
        log.d("onClickReply()");
        // The reply page receives the news info under the extra_info key, and it opens only when
        // the host activity implements ICommentReply.
        intent.putParcelable("extra_info", newsInfo);
        if (getActivity() instanceof ICommentReply) {
            ((ICommentReply) getActivity()).openReplyPage(intent);
        }
    }

    /**
     *更新皮肤
     */
    public void updateSkin(){
        // The back icon follows the night-mode flag at the time of the call.
        int backIcon = SkinHelper.isNightMode() ? R.drawable.skin_header_back_night : R.drawable.skin_header_back;
        leftButton.setImageResource(backIcon);
    }

    @Override
    public void onLeftBtnClick(View view) {
        if(getActivity() != null){
            getActivity().finish();
        }
    }

    @Override
    public void onRightBtnClick(View view) {

    }

    @Override
    public void onFinish() {
        if(getActivity() != null){
            getActivity().finish();
        }
    }

    @Override
    public void onNewsInfoLoaded(FlowNewsinfo newsinfo) {

    }

    @Override
    public void onClickViewMore() {

    }

    @Override
    public void onNewsListLoaded(ArrayList<FlowNewsinfo> mListData) {

    }

    @Override
    public void onMoreNewsLoaded(ArrayList<FlowNewsinfo> mListData) {

    }

    /**
     * 滚动到全部评论
     */
    private void scrollToAllComments() {
        // A position of 0 or less falls back to the hot title position, e.g. when neither title
        // lies past index 0.
        int allTitlePosition = this.allTitlePosition;
        if (allTitlePosition <= 0) {
            allTitlePosition = hotTitlePosition;
        }
        layoutManager.scrollToPositionWithOffset(allTitlePosition, 0);
    }
}
