/*
 * Shows hot search words on a full-screen page whose header collapses. The adapter's spacer row
 * sits over a banner, and as it scrolls away a back bar fades in and snaps to expanded or
 * collapsed. onCreateView builds the view once, in this order: initData creates the word list,
 * adapter and layout manager; findViews gets the views; setupListeners needs the layout manager
 * and views; setupLayout sizes the header and attaches the adapter. The IRecyclerView pull
 * callbacks load words from SearchCache into a PullResponseRunnable handed to postPullResult. Its
 * run method merges the words into the hotWords list the adapter holds, then updates the empty and
 * error state and the pull flags.
 */
package com.module.news.search.hotword.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alnedex.core.statusbar.StatusBarUtil;
import com.alnedex.core.utils.DeviceConfig;
import com.alnedex.core.utils.IssueTransactionTooLargeException;
import com.alnedex.core.utils.NetworkUtil;
import com.alnedex.datasdk.model.entity.common.OnDataLoadCallBack;
import com.module.base.application.BaseMainApplication;
import com.module.base.application.NewsBaseFragment;
import com.module.base.main.ui.CommonDividerLinearItemDecoration;
import com.module.base.skin.SkinHelper;
import com.module.base.widget.listview.IPullCallBacks;
import com.module.base.widget.recyclerview.IRecyclerView;
import com.module.news.R;
import com.module.news.search.SearchCache;
import com.module.news.search.hotword.adapter.HotWordAdapter;
import com.module.news.search.main.ui.SearchActivity;

import java.util.ArrayList;

import org.json.JSONObject;

public class HotWordFragment extends NewsBaseFragment implements View.OnClickListener, IPullCallBacks.IPullCallBackListener, HotWordAdapter.OnHotIndexClickListener {
    private RelativeLayout rootView;
    /*热词列表*/
    private IRecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private HotWordAdapter adapter;
    private View backContainer;
    private View backButton;
    private View backLine;
    private View banner;
    /**
     * Height of the back bar before the status bar padding is added. The scroll listeners use it
     * as the collapsed threshold; it is 0 until setupLayout runs.
     */
    private int backContainerHeight = 0;

    /**
     * Load state recorded by showEmptyOrError when the list is empty and a network is available;
     * it is saved and restored with the rest of the state.
     */
    private int loadType;
    /**
     * A value of 1 picks the video word list from each result; any other value picks the full word
     * list.
     */
    private int searchType;
    /**
     * The same list object the adapter holds. PullResponseRunnable adds to it in place, so the
     * adapter sees new words without being given a new list.
     */
    private ArrayList<SearchCache.HotWord> hotWords;


    private CommonDividerLinearItemDecoration divider;

    /*是否有缓存*/
    private boolean hasCachedData = false;

    /**
     * Pull-down and pull-up each reuse their own runnable, so a response in one direction does not
     * overwrite the other's fields.
     */
    private PullResponseRunnable pullDownResponse = new PullResponseRunnable();
    private PullResponseRunnable pullUpResponse = new PullResponseRunnable();
    /**
     * Runs the 400 ms unlocks of the snap listener; onDestroy clears it.
     */
    private Handler handler = new Handler();

    public static HotWordFragment newInstance(Intent intent) {
        HotWordFragment fragment = new HotWordFragment();
        Bundle args = new Bundle();
        args.putParcelable("data", intent);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The inflated root is kept across view recreation, so data and listener setup run only
        // once per fragment instance.
        if (rootView == null) {
            rootView = (RelativeLayout) inflater.inflate(R.layout.news_search_hotword_result, container, false);
            initData();
            findViews(rootView);
            setupListeners();
            setupLayout();
        }
        setFragmentViewCreated(true);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (recyclerView != null) {
            recyclerView.setPullCallBackListener(null);
            recyclerView.release();
        }
        // Drops pending snap unlocks so they cannot run after the fragment is destroyed.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * A null list means a fresh start, so the arguments are parsed; a non-null list means words
     * were restored, which marks cached data. If the argument intent is null it returns false
     * before the adapter and layout manager are created.
     */
    private boolean initData() {
        if (hotWords == null) {
            hotWords = new ArrayList<>();
            Bundle bundle = getArguments();
            if (bundle != null) {
                Intent intent = bundle.getParcelable("data");
                if (!parseIntent(intent)) {
                    return false;
                }
            }
        } else {
            hasCachedData = true;
        }
        adapter = new HotWordAdapter(getActivity(), hotWords, this);
        layoutManager = new LinearLayoutManager(getActivity());

        return true;
    }

    public boolean parseIntent(Intent data) {
        boolean isAllOk;
        if (data == null) {
            isAllOk = false;
        } else {
            Bundle extras = data.getExtras();
            if (extras != null) {
                // Setting the fragment's class loader lets the extras unparcel classes from this
                // module when the Bundle is read.
                extras.setClassLoader(getClass().getClassLoader());
                searchType = extras.getInt("default_search_type");
            }
            isAllOk = true;
        }
        return isAllOk;
    }

    /**
     * find views by id
     */
    private void findViews(ViewGroup rootView) {
        recyclerView = rootView.findViewById(R.id.search_list);
        backContainer = rootView.findViewById(R.id.hot_word_back_container);
        backButton = rootView.findViewById(R.id.hot_word_back);
        backLine = rootView.findViewById(R.id.hot_word_back_line);
        banner = rootView.findViewById(R.id.hot_word_banner);
    }

    private void setupListeners() {
        setupDecoration();

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(null);

        recyclerView.setPullCallBackListener(this);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Asks for more once fewer than three data rows remain past the last visible one,
                // e.g. 21 items, 1 footer and last visible 18 give 2 < 3, so loadMore runs.
                if (HotWordFragment.this.recyclerView.getAdapter().getItemCount() - HotWordFragment.this.recyclerView.getFooterViewsCount() - HotWordFragment.this.recyclerView.getLastVisiblePosition() < 3) {
                    HotWordFragment.this.recyclerView.loadMore();
                }
            }
        });

        /* 根据列表滚动位置吸附顶部，并调整顶部栏与横幅的透明度 */
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // Blocks a new snap for 400 ms after one starts, so the idle events from that smooth
            // scroll do not trigger another snap.
            private boolean scrollLocked = false;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // Snapping applies only while the spacer row is the first visible item.
                    if (!scrollLocked && layoutManager.findFirstVisibleItemPosition() == 0) {
                        View topView = layoutManager.findViewByPosition(0);
                        if (topView != null) {
                            Rect rect = new Rect();
                            topView.getGlobalVisibleRect(rect);
                            // Snaps to the nearer end. With a 300 px spacer and a 100 px bar the
                            // threshold is 100 + 100 = 200: showing 250 scrolls by -50 to reveal
                            // it fully, while showing 150 scrolls by 50, leaving exactly the bar
                            // height visible.
                            if (rect.height() > backContainerHeight + (topView.getHeight() - backContainerHeight) / 2) {
                                HotWordFragment.this.recyclerView.smoothScrollBy(0, rect.height() - topView.getHeight());
                                scrollLocked = true;
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        scrollLocked = false;
                                    }
                                }, 400);
                            } else {
                                HotWordFragment.this.recyclerView.smoothScrollBy(0, rect.height() - backContainerHeight);
                                scrollLocked = true;
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        scrollLocked = false;
                                    }
                                }, 400);
                            }
                        }
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                View topView = layoutManager.findViewByPosition(0);
                if (topView != null) {
                    if (firstVisibleItem == 0) {
                        Rect rect = new Rect();
                        topView.getGlobalVisibleRect(rect);
                        // The fraction of the spacer still visible above the bar height. With a
                        // 300 px spacer and a 100 px bar, 200 px visible gives 100 / 200 = 0.5,
                        // and anything at or below 100 gives 0. The banner uses this fraction and
                        // the bar and line use its complement.
                        float alphaPercent = (rect.height() > backContainerHeight ? rect.height() - backContainerHeight : 0) / (float) (topView.getHeight() - backContainerHeight);
                        banner.setAlpha(alphaPercent);
                        backContainer.setAlpha(1 - alphaPercent);
                        backLine.setAlpha(1 - alphaPercent);
                    } else {
                        banner.setAlpha(0);
                        backContainer.setAlpha(1);
                        backLine.setAlpha(1);
                    }
                } else if (firstVisibleItem > 0) {
                    banner.setAlpha(0);
                    backContainer.setAlpha(1);
                    backLine.setAlpha(1);
                }
            }
        });
        backButton.setOnClickListener(this);
    }

    private void setupLayout() {
        // Spacer height scales with device width. On KitKat and above the status bar height is
        // subtracted, because the list is also pushed down by that amount.
        int h = (int) (DeviceConfig.getDeviceWidth() / 2.4827f);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) backContainer.getLayoutParams();
            // Taken before the status bar height is added, so the scroll thresholds measure only
            // the bar itself.
            backContainerHeight = params.height;
            params.height += StatusBarUtil.getStatusBarHeight(getActivity());
            backContainer.setLayoutParams(params);

            params = (ViewGroup.MarginLayoutParams) backButton.getLayoutParams();
            params.setMargins(params.leftMargin, params.topMargin + StatusBarUtil.getStatusBarHeight(getActivity()), params.rightMargin, params.bottomMargin);
            backButton.setLayoutParams(params);

            params = (ViewGroup.MarginLayoutParams) recyclerView.getLayoutParams();
            params.setMargins(params.leftMargin, params.topMargin + StatusBarUtil.getStatusBarHeight(getActivity()), params.rightMargin, params.bottomMargin);
            recyclerView.setLayoutParams(params);

            h -= StatusBarUtil.getStatusBarHeight(getActivity());
        } else {
            backContainerHeight = ((ViewGroup.MarginLayoutParams) backContainer.getLayoutParams()).height;
        }

        adapter.setItemHeight(h);


        StatusBarUtil.setStatusBarTextColor(getActivity(), true, SkinHelper.isNightMode());


        recyclerView.setAdapter(adapter);
        // Without cached data the list stays invisible until the first load result calls
        // showEmptyOrError, which makes it visible.
        recyclerView.setVisibility(hasCachedData ? View.VISIBLE : View.INVISIBLE);


        if (hasCachedData) {
            if (hotWords.size() > 0) {
                recyclerView.showContent();
            } else {
                recyclerView.showEmptyView();
            }
        }
    }

    @Override
    protected void onLazyLoad() {
        super.onLazyLoad();
        // Loads only while the view exists and the fragment is visible and not hidden, and only
        // when no words are held yet, so revisits do not reload.
        if (isFragmentViewCreated() && getUserVisibleHint() && !isHidden()) {
            if (hotWords != null && hotWords.size() == 0) {
                recyclerView.loadMore();
            }
        }
    }

    @Override
    public void onPullDown() {
        SearchCache.getInstance().loadHotWords(new OnDataLoadCallBack<SearchCache.HotWordResult>() {
            @Override
            public void onSuccess(SearchCache.HotWordResult result) {
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                pullDownResponse.mode = 1;
                pullDownResponse.newWords = searchType == 1 ? result.videoWords : result.allWords;
                // Result codes 200 and 102 count as success (state 1); any other code counts as no
                // data (state 2).
                pullDownResponse.loadState = result.code == 200 || result.code == 102 ? 1 : 2;
                recyclerView.postPullResult(1, pullDownResponse);
            }

            @Override
            public void onError(int code, JSONObject error, String msg) {
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                // The callback's code argument is replaced by the "code" field of the error JSON,
                // or -1 without JSON. Only 102 is then treated as success with no words;
                // everything else is failure (state 3).
                code = error != null ? error.optInt("code") : -1;
                pullDownResponse.mode = 1;
                pullDownResponse.newWords = null;
                pullDownResponse.loadState = code == 102 ? 1 : 3;
                recyclerView.postPullResult(1, pullDownResponse);
            }
        });
    }

    @Override
    public void onPullUp() {
        SearchCache.getInstance().loadHotWords(new OnDataLoadCallBack<SearchCache.HotWordResult>() {
            @Override
            public void onSuccess(SearchCache.HotWordResult result) {
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                pullUpResponse.mode = 2;
                pullUpResponse.newWords = searchType == 1 ? result.videoWords : result.allWords;
                pullUpResponse.loadState = result.code == 200 || result.code == 102 ? 1 : 2;
                recyclerView.postPullResult(2, pullUpResponse);
            }

            @Override
            public void onError(int code, JSONObject error, String msg) {
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                code = error != null ? error.optInt("code") : -1;
                pullUpResponse.mode = 2;
                pullUpResponse.newWords = null;
                pullUpResponse.loadState = code == 102 ? 1 : 3;
                recyclerView.postPullResult(2, pullUpResponse);
            }
        });
    }

    /**
     * 显示空白页或显示加载页面
     *
     * @param loadType 加载类型
     *                 1     成功
     *                 2     无数据
     *                 3     失败
     */
    private void showEmptyOrError(int loadType) {
        // With no words and a network, state 1 shows the no-result page and detaches the pull
        // listener so no retry can start. Other states show the timeout page with retry kept. With
        // no network the network-error page is shown with retry kept. A non-empty list just sends
        // the content message.
        recyclerView.setVisibility(View.VISIBLE);
        //无数据
        if (hotWords.size() == 0) {
            if (NetworkUtil.isNetworkAvailable(BaseMainApplication.getInstance())) {
                //有网情况下
                this.loadType = loadType;
                if (loadType == 1) {
                    //没有返回数据
                    recyclerView.sendMessage(2, 4002, R.string.no_result, R.drawable.lib_listview_emptyer_nodata);
                    recyclerView.setPullCallBackListener(null);
                } else {
                    recyclerView.sendMessage(2, 4002, R.string.network_out_time, R.drawable.lib_listview_emptyer_nodata);
                    recyclerView.setPullCallBackListener(this);
                }
            } else {
                recyclerView.sendMessage(2, 4002, R.string.network_out_time, R.drawable.lib_listview_network_error);
                recyclerView.setPullCallBackListener(this);
            }
        } else {
            recyclerView.sendMessage(2, 4003);
        }
    }

    @Override
    public void onHotIndexClick(int position, View view) {
        // Guards against an index tag that no longer fits the current list.
        if (position >= 0 && position < hotWords.size()) {
            Bundle bundle = new Bundle();
            bundle.putString("val", hotWords.get(position).text);
            SearchActivity.startWithData(((Activity) getContext()), 0, bundle);
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.hot_word_back) {
            getActivity().finish();
        }
    }

    /**
     * Replaces the divider so its drawables follow the current night mode. It runs only once
     * initData has created the adapter.
     */
    public void refreshDecoration() {
        if (adapter != null) {
            recyclerView.removeItemDecoration(divider);
            setupDecoration();
        }
    }

    private void setupDecoration() {
        int paddingLeftRight = getResources().getDimensionPixelSize(R.dimen.channel_list_padding_left_right);
        divider = new CommonDividerLinearItemDecoration(layoutManager.canScrollVertically() ? 2 : 1, ContextCompat.getDrawable(getActivity(), SkinHelper.isNightMode() ? R.drawable.linear_itemdecoration_night : R.drawable.linear_itemdecoration), false, false, paddingLeftRight, null);
        divider.setCustomDivider(ContextCompat.getDrawable(getActivity(), SkinHelper.isNightMode() ? R.drawable.linear_itemdecoration_bg_night : R.drawable.linear_itemdecoration_bg));
        recyclerView.addItemDecoration(divider);
    }

    /**
     * The load callbacks fill the fields before posting this runnable. run applies the words, then
     * sets the page state and pull flags from loadState.
     */
    private class PullResponseRunnable implements Runnable {
        ArrayList<SearchCache.HotWord> newWords = null;
        int mode;
        int loadState;//1：成功 2：没有数据 3:加载失败

        @Override
        public void run() {
            int addSize = newWords != null ? newWords.size() : 0;
            if (mode == 1) {//下拉
                if (addSize > 0) {
                    //添加全部数据
                    hotWords.addAll(0, newWords);
                    adapter.notifyDataSetChanged();
                }
            } else {//上拉
                if (addSize > 0) {
                    hotWords.addAll(newWords);
                    int total = hotWords.size();
                    int addSuccess = newWords.size();
                    //添加数据事件
                    adapter.insertItems(recyclerView, total - addSuccess, addSuccess);
                }
            }
            //显示加载页面
            showEmptyOrError(loadState);
            // A success with no words turns off pull-up and shows no-more-data; a success with
            // words re-enables pulling.
            if (loadState == 1) {
                if (addSize == 0) {
                    recyclerView.setPullUpEnabled(false);
                    recyclerView.setAutoPullUpEnabled(false);
                    recyclerView.showNoMoreData();
                } else {
                    recyclerView.setPulldownEnabled(true);
                    recyclerView.setPullUpEnabled(true);
                    recyclerView.setAutoPullUpEnabled(true);
                    recyclerView.showHasMoreData();
                }
            }
            //通知更新
            recyclerView.sendMessage(3, 3001, "");
            // Cleared so the next reuse of this runnable cannot apply stale words.
            newWords = null;

            //修改状态数据
            if (hotWords.size() > 0) {
                recyclerView.setAutoPullUpEnabled(false);
                recyclerView.setPulldownEnabled(false);
                recyclerView.setPullUpEnabled(false);
                backContainer.setAlpha(0);
                banner.setAlpha(1);
            }
        }
    }

    /**
     * Parcel form of the fragment's list state. The constructor must read the fields in the order
     * writeToParcel writes them: searchType, hotWords, then loadType.
     */
    static final class ISaveState implements Parcelable {
        private ArrayList<SearchCache.HotWord> hotWords;
        private int loadType;
        private int searchType;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.searchType);
            dest.writeTypedList(this.hotWords);
            dest.writeInt(this.loadType);
        }

        public ISaveState() {
        }

        protected ISaveState(Parcel in) {
            this.searchType = in.readInt();
            this.hotWords = in.createTypedArrayList(SearchCache.HotWord.CREATOR);
            this.loadType = in.readInt();
        }

        public static final Creator<ISaveState> CREATOR = new Creator<ISaveState>() {
            @Override
            public ISaveState createFromParcel(Parcel source) {
                return new ISaveState(source);
            }

            @Override
            public ISaveState[] newArray(int size) {
                return new ISaveState[size];
            }
        };
    }

    @Override
    public String getListReportScenario() {
        return "";
    }

    @Override
    public void onOfflineModeChanged(boolean isOfflineMode) {

    }

    @Override
    protected void onSaveState(Bundle outState) {
        super.onSaveState(outState);
        ISaveState saveState = new ISaveState();
        saveState.hotWords = hotWords;
        saveState.loadType = loadType;
        saveState.searchType = searchType;
        outState.putString("scenario", "SubRecommendFragment");
        // The state is stored under the name also written to "scenario", and onRestoreState reads
        // that key back to find it.
        IssueTransactionTooLargeException.onSaveInstanceStateAsync(outState, "SubRecommendFragment", saveState);

    }

    @Override
    protected void onRestoreState(Bundle savedInstanceState) {
        super.onRestoreState(savedInstanceState);
        // When nothing is found, the fields keep their values. Restored words leave hotWords
        // non-null, which initData treats as cached data.
        ISaveState saveState = (ISaveState) IssueTransactionTooLargeException.onRestoreInstanceState(savedInstanceState, savedInstanceState.getString("scenario"));
        if (saveState != null) {
            hotWords = saveState.hotWords;
            loadType = saveState.loadType;
            searchType = saveState.searchType;
        }
    }
}
