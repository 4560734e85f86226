/*
 * Shows a pull-to-refresh list of circle posts, with popular, circle and person header cards, in a
 * lazily loaded page. onCreateView inflates the layout once and runs initViews before initData,
 * because initData wires listeners onto those views and builds the list source and controller that
 * every later callback uses. Pulls call loadData, which sends the post request through listSource,
 * falls back to cached posts on failure and fires the three card requests; the card callbacks fill
 * or remove cards in listController. Finger movement and scroll deltas are turned into a boolean
 * direction for the host activity. Event-bus events, auto-play callbacks and clicks then update
 * the list, play videos or open other screens; onDestroy unregisters everything initData
 * registered.
 */
package com.module.circle.home.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alnedex.analysis.AnalysisProxy;
import com.alnedex.core.event.EventEye;
import com.alnedex.core.event.NotificationMgr;
import com.alnedex.core.log.CommonLog;
import com.alnedex.core.log.LogFactory;
import com.alnedex.core.utils.DensityUtils;
import com.alnedex.core.utils.ListUtils;
import com.alnedex.core.utils.ObjectSaveUtils;
import com.alnedex.datasdk.model.entity.common.OnDataLoadCallBack;
import com.alnedex.exoplayer.AutoPlayAssistor;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.module.base.application.BaseMainApplication;
import com.module.base.application.PiAccountManager;
import com.module.base.circle.home.controller.CircleItemClickHandler;
import com.module.base.circle.model.CirCircleModel;
import com.module.base.circle.model.CirPostModel;
import com.module.base.circle.model.CircleListItemModel;
import com.module.base.circle.util.CircleReportAgent;
import com.module.base.circle.util.CircleUserUtil;
import com.module.base.circle.util.CircleUtil;
import com.module.base.common.RandomImage;
import com.module.base.controller.LoginController;
import com.module.base.main.callbacks.IRefreshListener;
import com.module.base.user.model.User;
import com.module.base.widget.listview.IPullCallBacks;
import com.module.base.widget.recyclerview.IRecyclerView;
import com.module.circle.CircleController;
import com.module.circle.CircleFragment;
import com.module.circle.R;
import com.module.circle.account.AccountController;
import com.module.circle.detail.controller.CircleDetailFindListController;
import com.module.circle.detail.controller.CircleDetailListSource;
import com.module.circle.detail.controller.CircleDetailProgressBarController;
import com.module.circle.home.model.CirPostCircleModel;
import com.module.circle.home.model.CirclePersonCard;
import com.module.circle.home.model.CirclePopularCard;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONObject;

public class CircleMyCircleFragment extends CircleBaseFragment implements View.OnClickListener,
        EventEye.IObserver, AutoPlayAssistor.IAutoPlayerListener, IPullCallBacks.IPullCallBackListener, ICircleAutoPullDown {

    /**
     * Static, so every instance shares it; it is passed to the list controller, used for visit
     * reports, and returned by getListReportScenario.
     */
    private static String reportScenario = "0x081839";
    private View rootView;
    private IRecyclerView recyclerView;
    private ImageView groupView;
    private View createCircleView;
    private View addCircleView;
    private ImageView userIconView;
    private ProgressBar progressBar;
    private IRefreshListener refreshListener;
    private CommonLog log = LogFactory.createLog("CircleMyCircleFragment");
    private CircleDetailProgressBarController progressBarController = null;
    private CircleDetailFindListController listController = null;
    private CircleDetailListSource listSource = null;
    /**
     * Becomes true only once a non-empty avatar URL has been handed to the image loader; while
     * false, onLazyLoad calls loadUserIcon again.
     */
    private boolean userIconLoaded = false;
    private Observer userInfoObserver = null;
    private AutoPlayAssistor autoPlayAssistor;
    private LinearLayoutManager layoutManager;
    /**
     * Together with lastVisiblePos, this is the visible adapter range captured when a drag starts,
     * and again after each touch-driven notification; the touch listener compares the current
     * range against it.
     */
    private int firstVisiblePos;
    private int lastVisiblePos;
    /**
     * Time of the last accepted click, used by onClick to drop clicks that come less than 650 ms
     * apart.
     */
    private long lastClickTime = 0;

    // 刷新标志位: 加入圈子后置为true, 等待 refreshPendingData 刷新列表
    private boolean needsRefresh = false;
    /**
     * Bound to the looper of the thread that creates the fragment; cached results are posted
     * through it, and onDestroy clears its queue.
     */
    private Handler handler = new Handler();

    // 触摸移动时通知列表显隐变化的距离阈值
    private static int touchMoveThreshold = DensityUtils.dp2px(BaseMainApplication.getInstance(), 66.66f);
    /**
     * Minimum absolute dy of a single onScrolled callback before the host is told about a scroll
     * direction.
     */
    public static int scrollThreshold = DensityUtils.dp2px(BaseMainApplication.getInstance(), 15.0f);

    // 接收热门卡片数据的回调:
    private OnDataLoadCallBack<List<CirclePopularCard>> popularCallback = new OnDataLoadCallBack<List<CirclePopularCard>>() {
        @Override
        public void onSuccess(List<CirclePopularCard> cardList) {
            // listController is null until initData runs, so a result arriving before then is
            // dropped.
            if (listController != null) {
                listController.setPopularCards(cardList);
            }
        }

        @Override
        public void onError(int errCode, JSONObject headers, String errMsg) {
            // A failed popular-card request removes the header card instead of leaving it empty.
            LogFactory.createLog("#SampleFeed").e("Server err:[ code:" + errCode + ", msg:" + errMsg + "]");
            if (listController != null) {
                listController.removeHeaderCard();
            }
        }
    };

    // 接收圈子卡片数据的回调:
    private OnDataLoadCallBack<List<CirCircleModel>> circleCallback = new OnDataLoadCallBack<List<CirCircleModel>>() {
        @Override
        public void onSuccess(List<CirCircleModel> list) {
            if (listController != null) {
                listController.setCircleCards(list);
            }
        }

        @Override
        public void onError(int errCode, JSONObject headers, String errMsg) {
            if (listController != null) {
                listController.removeCard(3); // 数据加载失败则直接把该卡片删除
            }
        }
    };

    // 接收达人卡片数据的回调
    private OnDataLoadCallBack<List<CirclePersonCard>> personCardCallback = new OnDataLoadCallBack<List<CirclePersonCard>>() {
        @Override
        public void onSuccess(List<CirclePersonCard> cards) {
            if (listController != null) {
                if (!ListUtils.isEmpty(cards)) {
                    // The post count from the last card in the list is stored on listSource before
                    // the cards are shown; a null or empty list skips this step. listSource is
                    // never null here, because initData assigns it before listController.
                    listSource.setPostCount(cards.get(cards.size() - 1).postCount);
                }
                listController.setPersonCards(cards);
            }
        }

        @Override
        public void onError(int errCode, JSONObject headers, String errMsg) {
            if (listController != null) {
                listController.removeCard(4); // 数据加载失败则直接把该卡片删除
            }
        }
    };

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // If the host activity does not implement IRefreshListener, refreshListener stays null and
        // every scroll-direction notification is skipped.
        if (getActivity() instanceof IRefreshListener) {
            refreshListener = (IRefreshListener) getActivity();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The inflated view is kept across view recreation, so initViews and initData run once per
        // fragment instance, and listeners and observers are not registered a second time.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.circle_my_circle_fragment, container, false);
            initViews();
            initData();
        }
        // onLazyLoad checks this flag before it touches any view or the controller.
        setFragmentViewCreated(true);
        return rootView;
    }


    @Override
    public void onDestroy() {
        // Releases the progress bar controller and removes the same observer instance that
        // initData added to NotificationMgr.
        if (progressBarController != null) {
            progressBarController.release();
            progressBarController = null;
        }
        if (userInfoObserver != null) {
            NotificationMgr.removeObserver("USER_INFO_CHANGE", userInfoObserver);
            userInfoObserver = null;
        }
        // Drops any cache result still queued through handler, so it cannot reach the list after
        // destruction.
        handler.removeCallbacksAndMessages(null);
        // Each event name and the tag must match the registerObserver calls in initData, or the
        // fragment stays registered.
        EventEye.unRegisterObserver("CIRCLE_JOINED_CIRCLE", "CircleMyCircleFragment", this);
        EventEye.unRegisterObserver("CIRCLE_UPDATE_POST_INFO", "CircleMyCircleFragment", this);
        EventEye.unRegisterObserver("ACTION_ON_NEGATIVE_FEEDBACK", "CircleMyCircleFragment", this);
        EventEye.unRegisterObserver("ACTION_REMOVE_CARD_CIRCLE", "CircleMyCircleFragment", this);
        EventEye.unRegisterObserver("ACTION_AFTER_LOGIN", "CircleMyCircleFragment", this);
        super.onDestroy();
    }

    @Override
    protected void onLazyLoad() {
        super.onLazyLoad();
        // Loading happens only when the view exists and the fragment is actually shown. The icon
        // is retried until a non-empty avatar has been loaded.
        if (isFragmentViewCreated() && getUserVisibleHint() && !isHidden()) {
            if (!userIconLoaded) {
                loadUserIcon();
            }
            listController.refreshIfEmpty();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // List reporting is on only between onResume and onPause.
        if (listController != null) {
            listController.setReportEnabled(true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (listController != null) {
            listController.setReportEnabled(false);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Runs each time the view is destroyed, even though rootView itself is kept.
        if(listSource != null){
            listSource.saveLastTime();
        }
    }

    @Override
    public String getListReportScenario() {
        return reportScenario;
    }

    private void initViews() {
        // initData and the touch listener rely on this exact LinearLayoutManager to query visible
        // positions.
        layoutManager = new LinearLayoutManager(getContext());
        recyclerView = (IRecyclerView) rootView.findViewById(R.id.circle_list_rv);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setPullCallBackListener(this);
        createCircleView = rootView.findViewById(R.id.circle_list_top_create_circle_tv);
        addCircleView = rootView.findViewById(R.id.circle_list_add_circle_iv);
        userIconView = (ImageView) rootView.findViewById(R.id.circle_list_user_icon_iv);
        progressBar = (ProgressBar) rootView.findViewById(R.id.circle_list_progress_bar);
        groupView = (ImageView) rootView.findViewById(R.id.circle_list_top_group_iv);
    }

    private void initData() {
        loadUserIcon();
        // Built with its own key, separate from reportScenario; the controller gets the report
        // scenario, the list view and this fragment as its host.
        listSource = new CircleDetailListSource("0x0819ff");
        listController = new CircleDetailFindListController(reportScenario, recyclerView, this, 1);
        progressBarController = new CircleDetailProgressBarController(progressBar, null);
        createCircleView.setOnClickListener(this);
        addCircleView.setOnClickListener(this);
        groupView.setOnClickListener(this);
        userIconView.setOnClickListener(this);
        // 根据手指移动的距离通知上层列表的滚动方向变化
        recyclerView.setTouchMoveDistanceChangedListener(new IRecyclerView.ITouchCoordinateChanged() {

            // 起始坐标, -1 表示尚未记录
            private float startY = -1;

            @Override
            public void onTouchMove(float actionDownY, float actionMoveY) {
                // The first move after a touch-down or touch-up reset takes the down coordinate as
                // its starting point.
                if (startY == -1) {
                    startY = actionDownY;
                }

                // Positive when the finger has moved up. Example: startY 500 and actionMoveY 380
                // give a distance of 120.
                int distance = -(int) (actionMoveY - startY);
                // Nothing is sent while the host reports the list as scrolling, or when the finger
                // is back at the start.
                if (refreshListener != null && !refreshListener.isListScrolling()
                        && distance != 0) {
                    int consumeTouchDistance = Math.abs(distance);
                    // 0: 不通知; 1、2 分别对应 onListScrollChanged(true / false)
                    int scrollState = 2;
                    // A move past touchMoveThreshold decides by direction alone: upward sends 1
                    // and downward keeps 2. At density 3 the threshold is about 200 px, so a
                    // distance of 250 gives 1 and -250 gives 2.
                    if (consumeTouchDistance > touchMoveThreshold) {
                        if (distance > 0) {
                            scrollState = 1;
                        }
                    } else {
                        // Under the threshold, the visible range decides. An unchanged range gives
                        // 0; a range whose ends both stay at or below the snapshot, with one
                        // lower, gives 2; any end above the snapshot gives 1. With a snapshot of
                        // 3..7, the range 4..8 gives 1, 2..6 gives 2 and 3..7 gives 0.
                        int firstPos = layoutManager.findFirstVisibleItemPosition();
                        int lastPos = layoutManager.findLastVisibleItemPosition();
                        if (firstPos <= firstVisiblePos && lastPos <= lastVisiblePos) {
                            if (firstPos >= firstVisiblePos && lastPos >= lastVisiblePos) {
                                scrollState = 0;
                            }
                        } else {
                            scrollState = 1;
                        }

                        // The snapshot moves only when a notification will follow, so small moves
                        // keep comparing against the older range.
                        if (scrollState != 0) {
                            firstVisiblePos = firstPos;
                            lastVisiblePos = lastPos;
                        }
                    }

                    if (scrollState != 0) {
                        refreshListener.onListScrollChanged(scrollState == 1);
                        // 每完成一次显隐操作之后，startY 重新赋值
                        startY = actionDownY;
                    }
                }
            }

            @Override
            public void onTouchDown() {
                // Clearing startY on down and up makes each gesture record its own start.
                startY = -1;
            }

            @Override
            public void onTouchUp() {
                startY = -1;
            }
        });

        addScrollListener(recyclerView);
        recyclerView.setEmptyerViewClickListener(new IPullCallBacks.IEmptyerViewClickListener() {
            @Override
            public boolean onEmptyViewClick() {
                // Tapping the empty view starts a list refresh, and returning true reports the
                // click as handled.
                recyclerView.startRefresh();
                return true;
            }
        });

        // 监听上层的用户信息变更类事件
        userInfoObserver = (o, arg) -> onUserInfoChanged(o, arg);
        NotificationMgr.addObserver("USER_INFO_CHANGE", userInfoObserver);
        EventEye.registerObserver("CIRCLE_JOINED_CIRCLE", "CircleMyCircleFragment", this);
        EventEye.registerObserver("CIRCLE_UPDATE_POST_INFO", "CircleMyCircleFragment", this);
        EventEye.registerObserver("ACTION_ON_NEGATIVE_FEEDBACK", "CircleMyCircleFragment", this);
        EventEye.registerObserver("ACTION_REMOVE_CARD_CIRCLE", "CircleMyCircleFragment", this);
        EventEye.registerObserver("ACTION_AFTER_LOGIN", "CircleMyCircleFragment", this);
        // The assistor calls back into getVideoInfo and onMaskClicked on this fragment to choose
        // and open videos.
        autoPlayAssistor = new AutoPlayAssistor();
        autoPlayAssistor.setupWithFragment(this, recyclerView, this);
    }

    /**
     * 用户信息变更时重新加载用户头像
     */
    private void onUserInfoChanged(Observable o, Object arg) {
        loadUserIcon();
    }

    private void addScrollListener(@NonNull IRecyclerView listView) {
        listView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // State 1 is RecyclerView's dragging state; the visible range captured here is the
                // baseline the touch listener compares against.
                if (newState == 1) {
                    firstVisiblePos = layoutManager.findFirstVisibleItemPosition();
                    lastVisiblePos = layoutManager.findLastVisibleItemPosition();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Only a single scroll step larger than scrollThreshold counts, and only while the
                // host is not already scrolling.
                if (refreshListener != null && !refreshListener.isListScrolling() && dy != 0
                        && Math.abs(dy) > scrollThreshold) {
                    // A positive dy means the content moved toward the end of the list, which maps
                    // to state 1, the same meaning as the touch listener's state 1.
                    int scrollState = (dy > 0) ? 1 : 2;
                    // Near the top, with the first visible position at 1 or less, only the state-1
                    // direction is held back; state 2 is still reported.
                    if (scrollState == 1 && listView.getFirstVisiblePosition() <= 1) {
                        // 列表靠近顶部时不通知该方向的变化
                        return;
                    }
                    refreshListener.onListScrollChanged(scrollState == 1);
                }
            }
        });
    }


    private void loadUserIcon() {
        String url = CircleUserUtil.getUserAvatar();
        // An empty or null URL leaves userIconLoaded unchanged.
        if (TextUtils.isEmpty(url)) {
            // With no avatar, the first placeholder avatar is shown and userIconLoaded stays
            // false, so a later lazy load tries again.
            userIconView.setImageResource(RandomImage.avatarAt(0));
        } else {
            // The flag is set before the image request, so a failed image load is not retried by
            // onLazyLoad.
            userIconLoaded = true;
            CircleUtil.loadImageOrDefault(getContext(), userIconView, url, null);
        }
    }

    private void loadData(final int pageType) {
        // pageType 2 (pull up) is the only value passed as true to the source and the only one
        // that appends; any other value replaces the posts.
        listSource.loadCircleData(pageType == 2, new OnDataLoadCallBack<List<CirPostCircleModel>>() {
            @Override
            public void onSuccess(List<CirPostCircleModel> cirPostCircleModels) {
                // The finish check repeats in applyPosts, because that step runs later through the
                // list's postPullResult instead of right here.
                if (isActivityFinish()) return;

                recyclerView.postPullResult(pageType, () -> applyPosts(pageType, cirPostCircleModels));
            }

            private void applyPosts(int pageType, List<CirPostCircleModel> data) {
                if (isActivityFinish()) return;

                if (pageType == 2) {
                    listController.addItems(data, true);
                } else {
                    // The page index moves to 2 only when replacing succeeded and returned posts;
                    // an empty refresh leaves the index unchanged.
                    if (listController.replacePosts(data, false)
                            && !ListUtils.isEmpty(data)) {
                        // 仅仅在返回数据成功后才更新该key
                        listSource.setPageIndex(2);
                    }
                }
            }

            @Override
            public void onError(int errCode, JSONObject headers, String errMsg) {
                if (isActivityFinish()) return;

                // 请求失败时改为展示缓存数据
                listController.loadCache(new ObjectSaveUtils.IFileCache() {
                    @Override
                    public void onCacheResponse(int cacheType, Object cache) {
                        // Posted through handler, so onDestroy can cancel it if it is still
                        // waiting.
                        handler.post(() -> showCachedResult(pageType, cache));
                    }

                    private void showCachedResult(int pageType, Object cache) {
                        recyclerView.postPullResult(pageType, new Runnable() {
                            @Override
                            public void run() {
                                // Only an ArrayList cache is applied; any other object leaves the
                                // list and the empty view unchanged.
                                if (cache instanceof ArrayList) {
                                    listController.replacePosts((List) cache, true);
                                    updateEmptyState();
                                }
                            }
                        });
                    }
                });
            }
        });

        // 塞入其他回调
        listSource.loadPopularCards(popularCallback);
        listSource.loadCircles(circleCallback);
        listSource.loadPersonCards(personCardCallback);
    }

    public void updateEmptyState() {
        if (listController == null) return;
        // Any item, card or post, shows the content; otherwise the empty view is set up through
        // the base class.
        if (listController.getItemCount() > 0) {
            recyclerView.showContent();
        } else {
            log.i("Network error or empty recycleView, show empty view and make sure ListView is %s", this.recyclerView.isAttachedToWindow());
            initEmptyView(recyclerView);
        }
    }

    @Override
    public void onPullDown() {
        // A pull-down reloads from the start, and a pull-up loads the next page.
        loadData(1);
    }

    @Override
    public void onPullUp() {
        loadData(2);
    }

    @Override
    public void onFragmentRefresh(String sign) {
        if (recyclerView != null) {
            ((LinearLayoutManager) recyclerView.getLayoutManager()).scrollToPositionWithOffset(0, 0);
            recyclerView.startRefresh();
        }
    }

    @Override
    public void onClick(View v) {
        if (isActivityFinish()) return;

        long curTime = System.currentTimeMillis();
        // One window covers all clickable views. Example: a click at 1000 ms is accepted, one at
        // 1500 ms is dropped (500 < 650), and one at 1700 ms is accepted; dropped clicks do not
        // move lastClickTime. Math.abs also drops clicks when the clock has gone backwards by less
        // than 650 ms.
        if (Math.abs(curTime - lastClickTime) < 650) {
            return;
        }
        lastClickTime = curTime;

        int id = v.getId();
        if (id == R.id.circle_list_top_create_circle_tv) {
            // Each branch sends a user who is not logged in to the login screen instead of running
            // the action.
            if (!CircleUserUtil.isLoggedIn()) {
                LoginController.openThirdLogin(getActivity());
            } else {
                AnalysisProxy.onEvent(BaseMainApplication.getInstance(), "Create_circle_input_click");
                CircleController.openPostEditor(this, "", true);
            }

        } else if (id == R.id.circle_list_top_group_iv) {
            if (!CircleUserUtil.isLoggedIn()) {
                LoginController.openThirdLogin(getActivity());
            } else {
                CircleController.openCameraWithPermission(this);
            }

        } else if (id == R.id.circle_list_user_icon_iv) {
            if (!CircleUserUtil.isLoggedIn()) {
                LoginController.openThirdLogin(getActivity());
            } else {
                // Opens the account page with the id, name and avatar from the logged-in user.
                User u = PiAccountManager.getInstance(getActivity(), "CircleMyCircleFragment").getUser();
                AccountController.start(getActivity(), u.userId, u.userName, u.headPic);
            }
        }
    }

    @SuppressWarnings("all")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a result code of -1 (Activity.RESULT_OK) for request 909 is handled; the selected
        // media are read from the result intent.
        if (resultCode == -1 && requestCode == 909) {
            // 图片、视频选择结果回调
            ArrayList<LocalMedia> selectList = (ArrayList<LocalMedia>) PictureSelector.obtainMultipleResult(data);
            // A null or empty selection opens nothing.
            if (selectList != null && selectList.size() > 0) {
                CircleController.openPostEditorWithResources(this, selectList, true);
            }
        }
    }

    @Override
    public void onUpdate(String eventName, EventEye.CustomObservable customObservable, Bundle info) {
        if (isActivityFinish()) return;

        if ("CIRCLE_UPDATE_POST_INFO".equals(eventName)) {
            listController.refresh();
        } else if ("CIRCLE_JOINED_CIRCLE".equals(eventName)) {
            if (info != null) {
                String joinedSource = info.getString("key_joined_circle_src");
                // A join that came from a recommend-card click changes nothing: no scroll and no
                // pending refresh.
                if (!TextUtils.isEmpty(joinedSource)
                        && joinedSource.equals("src_recommend_card_click")) {
                    return;
                }
            }
            if (listController.getItemCount() > 0) {
                recyclerView.scrollToPosition(0);
            }
            // The flag is set before the visibility checks, so a later refreshPendingData call
            // still refreshes the list when this page was not in front.
            needsRefresh = true;
            if (getFragmentManager() == null || getFragmentManager().getFragments() == null) {
                return;
            }

            CircleFragment fragment = null;

            // Takes the first CircleFragment in the same fragment manager as the page container.
            for (Fragment f : getFragmentManager().getFragments()) {
                if (f instanceof CircleFragment) {
                    fragment = (CircleFragment) f;
                    break;
                }
            }

            // Refreshes right away only if this fragment is that container's current page and its
            // activity is the application's current activity; otherwise the refresh stays pending.
            if (fragment == null
                    || fragment.getCurrentFragment() != this
                    || getActivity() != BaseMainApplication.getInstance().getCurrentActivityUnchecked()) {
                return;
            }
            refreshPendingData();
        } else if ("ACTION_ON_NEGATIVE_FEEDBACK".equals(eventName)) {
            Parcelable target = info.getParcelable("data");
            if (target == null) {
                return;
            }
            if (target instanceof CirPostModel) {
                // Only a CirPostModel payload removes a post, matched by its post id.
                listController.removeItem(((CirPostModel) target).getPostId());
            }
        } else if ("ACTION_REMOVE_CARD_CIRCLE".equals(eventName)) {
            // Removes the same card index that a failed circle-card request removes.
            listController.removeCard(3);
        } else if ("ACTION_AFTER_LOGIN".equals(eventName)){
            if (info != null) {
                Intent intent = info.getParcelable("key_data_play_load");
                if (intent == null) {
                    return;
                }
                // A payload can open the circle detail and the account page one after the other
                // when it carries both ids.
                String circleId = intent.getStringExtra("key_circle_id");
                String userId = intent.getStringExtra("key_user_id");
                if (!TextUtils.isEmpty(circleId)) {
                    CircleController.openCircleDetail(getActivity(), circleId);
                }
                if (!TextUtils.isEmpty(userId)) {
                    String userName = intent.getStringExtra("key_user_name");
                    String userIcon = intent.getStringExtra("key_user_icon");
                    AccountController.start(getActivity(), userId, userName, userIcon);
                }
            }
        }
    }

    /**
     * 列表回到顶部
     */
    public void scrollToTop() {
        if (recyclerView != null && layoutManager != null) {
            // Jumps to the top without starting a refresh, unlike onFragmentRefresh.
            layoutManager.scrollToPositionWithOffset(0, 0);
        }
    }

    @Override
    public boolean hasData() {
        // Before initData there is no controller, so this reports no data.
        if (listController != null) {
            return !listController.isListEmpty();
        }
        return false;
    }

    @Override
    protected void onVisible() {
        super.onVisible();
        // Auto-play follows visibility: it tries to play when the page is shown and stops when it
        // is hidden or not visible.
        if (autoPlayAssistor != null) {
            autoPlayAssistor.tryPlay();
        }
    }

    @Override
    protected void onInVisible() {
        super.onInVisible();
        if (autoPlayAssistor != null) {
            autoPlayAssistor.stopAutoPlay();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (autoPlayAssistor != null) {
            if (hidden) {
                autoPlayAssistor.stopAutoPlay();
            } else {
                autoPlayAssistor.tryPlay();
            }
        }
    }

    @Override
    public void onOfflineModeChanged(boolean isOffline) {

    }

    @Override
    public AutoPlayAssistor.AutoPlayVideoInfo getVideoInfo(Object obj) {
        // Walks the visible adapter positions in order and returns the first post with a video
        // whose row has a player view and a laid-out media cell. With obj null, any such row
        // qualifies; otherwise the row must straddle the vertical middle of the list.
        if (listController == null) {
            return null;
        }
        List<CircleListItemModel> list = listController.getItems();
        IRecyclerView recyclerView = this.recyclerView;
        int first = recyclerView.getFirstVisiblePosition();
        int last = recyclerView.getLastVisiblePosition();
        int length = list.size();
        for (int i = first; i <= last; i++) {
            // Adapter positions include header views. Example: position 2 with one header maps to
            // list index 1; out-of-range indexes are skipped.
            int pos = i - recyclerView.getHeaderViewsCount();
            if (pos < 0 || pos >= length) {
                continue;
            }
            CircleListItemModel item = list.get(pos);
            String vid = null;
            String vurl = "";
            // Default cover ratio, replaced by the cover image's width over height when both are
            // non-zero. Example: 1280 x 720 gives about 1.78.
            float ratio = 1.785f;
            CirPostCircleModel post = null;
            if ((item.itemType == 5 || item.itemType == 3)
                    && (item.data instanceof CirPostCircleModel)) {
                post = (CirPostCircleModel) item.data;
                if (post.getVideo() != null && post.getVideo().getImage() != null) {
                    vid = post.getPostId();
                    vurl = post.getVideo().getUrl();
                    int w = post.getVideo().getImage().getWidth();
                    int h = post.getVideo().getImage().getHeight();
                    if (w != 0 && h != 0) {
                        ratio = w / (float) h;
                    }
                }
            }
            // Rows that are not item type 5 or 3, or that lack a video or cover image, have no id
            // and are skipped.
            if (TextUtils.isEmpty(vid)) {
                continue;
            }

            RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(i);
            if (holder == null) {
                // A visible row with no bound holder ends the whole search with null, instead of
                // moving on to the next row.
                return null;
            }

            View root = holder.itemView;
            if (root == null) {
                continue;
            }

            View video_player = root.findViewById(R.id.news_player);
            if (video_player == null) {
                continue;
            }
            ViewGroup gridViewContainer = root.findViewById(R.id.post_list_media_content_gv);
            // The cover size comes from the first child of the media grid; a cell not yet laid
            // out, with a zero size, is skipped.
            View firstItem = gridViewContainer.getChildAt(0);
            if (firstItem == null) {
                continue;
            }
            int w = firstItem.getWidth();
            int h = firstItem.getHeight();
            if (w <= 0 || h <= 0) {
                continue;
            }

            if (obj == null) {
                AutoPlayAssistor.AutoPlayVideoInfo info = new AutoPlayAssistor.AutoPlayVideoInfo();
                info.container = (ViewGroup) video_player;
                info.videoId = vid;
                info.videoUrl = vurl;
                info.coverRatio = ratio;
                info.coverWidth = w;
                info.coverHeight = h;
                info.videoId = post;
                return info;
            } else {
                // Example: with a list height of 1000 the middle is 500; a row spanning 300..700
                // qualifies, while one spanning 520..900 does not.
                int mid = recyclerView.getHeight() / 2;
                int top = root.getTop();
                int bottom = root.getBottom();
                if (top < mid && bottom > mid) {
                    AutoPlayAssistor.AutoPlayVideoInfo info = new AutoPlayAssistor.AutoPlayVideoInfo();
                    info.container = (ViewGroup) video_player;
                    info.videoId = vid;
                    info.videoUrl = vurl;
                    info.coverRatio = ratio;
                    info.coverWidth = w;
                    info.coverHeight = h;
                    info.videoId = post;
                    return info;
                }
            }
        }
        return null;
    }

    @Override
    public void onMaskClicked(Object content, long currentPosition) {
        // Playback resumes 200 ms before the reported position, clamped at zero. Example: 150
        // becomes -50 and then 0.
        long position = currentPosition - 200;
        // content is cast directly, so the auto-play assistor must pass a CirPostModel here.
        CirPostModel postModel = (CirPostModel) content;
        // 埋点
        CircleReportAgent.reportVisit(reportScenario, postModel);

        CircleItemClickHandler.playVideoAtPosition(getActivity(), postModel.getVideo(), Math.max(0, position), null);
    }

    public void refreshPendingData() {
        // One-shot: the flag is cleared before the refresh, so repeated calls refresh only once
        // per join event.
        if (this.needsRefresh) {
            this.needsRefresh = false;
            recyclerView.startRefresh();
        }
    }

}
