/*
 * Shows a signed-in user's followed-circle timeline in a pull-to-refresh list, with popular circle
 * cards, a top bar for posting, camera and profile, and panels for empty states. Every refresh
 * (pull down, lazy load, or an event) goes through loadListData, which starts two independent
 * loads: timeline posts, delivered through the list's pull result, and popular cards, delivered
 * through attentionLoadCallback. Each completion sets one of two ready flags. When both are set,
 * the header is refreshed and the layout manager re-evaluates the empty panels after its next
 * layout pass. Finger and scroll movement become direction reports for the host activity, visible
 * video posts feed an auto-play assistor, and the event observers registered when the view is
 * first built are removed in onDestroy.
 */
package com.module.circle.home.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alnedex.analysis.AnalysisProxy;
import com.alnedex.core.event.EventEye;
import com.alnedex.core.event.NotificationMgr;
import com.alnedex.core.log.CommonLog;
import com.alnedex.core.log.LogFactory;
import com.alnedex.core.utils.DensityUtils;
import com.alnedex.core.utils.ListUtils;
import com.alnedex.core.utils.NetworkUtil;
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
import com.module.base.circle.setting.dialog.ConfirmDialog;
import com.module.base.circle.util.CircleReportAgent;
import com.module.base.circle.util.CircleUserUtil;
import com.module.base.circle.util.CircleUtil;
import com.module.base.common.RandomImage;
import com.module.base.controller.LoginController;
import com.module.base.main.callbacks.IRefreshListener;
import com.module.base.setting.ui.DialogFactory;
import com.module.base.user.model.User;
import com.module.base.widget.listview.IPullCallBacks;
import com.module.base.widget.recyclerview.IRecyclerView;
import com.module.circle.CircleController;
import com.module.circle.CircleFragment;
import com.module.circle.R;
import com.module.circle.account.AccountController;
import com.module.circle.detail.CircleDetailActivity;
import com.module.circle.detail.controller.CircleDetailAttentionController;
import com.module.circle.detail.controller.CircleDetailListSource;
import com.module.circle.detail.controller.CircleDetailProgressBarController;
import com.module.circle.home.controller.CircleMyCircleProgressBarController;
import com.module.circle.home.mapper.CircleHomeMapper;
import com.module.circle.home.model.CirPostCircleModel;
import com.module.circle.home.model.CirclePopularCard;
import com.module.circle.home.model.CircleServerPackage;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONObject;

public class CircleAttentionCircleFragment extends CircleBaseFragment implements
        View.OnClickListener, EventEye.IObserver,
        AutoPlayAssistor.IAutoPlayerListener, ConfirmDialog.IConfirmDialogClickListener,
        IPullCallBacks.IPullCallBackListener, CircleDetailProgressBarController.Listener,
        CircleMyCircleProgressBarController.Listener, ICircleAutoPullDown {


    private View rootView;

    /**
     * Scenario key passed to the attention controller and returned by getListReportScenario; being
     * static, it is shared by every instance of this fragment.
     */
    private static String reportScenario = "0x081834";

    private IRecyclerView recyclerView;

    private IRefreshListener refreshListener;
    /**
     * Finger-drag distance, 66.66 dp converted to pixels once when the class loads; a drag longer
     * than this decides the scroll direction alone, without comparing visible positions.
     */
    private static int touchMoveThreshold = DensityUtils.dp2px(BaseMainApplication.getInstance(), 66.66f);
    /**
     * Smallest per-callback scroll delta, 15 dp in pixels, that onScrolled will report as a
     * direction change; public and static, so one value serves all instances.
     */
    public static int scrollDistanceThreshold = DensityUtils.dp2px(BaseMainApplication.getInstance(), 15.0f);
    private View topCreateCircleView, addCircleView;
    private ImageView userIconView;

    private ProgressBar progressBar;

    private CircleMyCircleProgressBarController myCircleProgressBarController = null;
    private LinearLayoutManager layoutManager;
    /**
     * Owns the list items and popular cards shown in recyclerView; most null checks in this class
     * guard against it not yet being built by initControllers.
     */
    private CircleDetailAttentionController attentionController = null;
    /**
     * Source of both data streams: paged timeline posts and popular cards with their counts.
     */
    private CircleDetailListSource listSource = null;
    private boolean avatarLoaded = false; //用户头像设置状态标记
    private Observer userInfoObserver = null;
    private CommonLog log = LogFactory.createLog("CircleAttentionCircleFragment");

    private AutoPlayAssistor autoPlayAssistor;

    private int pageCounter = 0;
    /**
     * Taps less than 650 ms from this time are dropped in onClick; the absolute difference also
     * drops taps if the clock moved backwards by less than that.
     */
    private long lastClickTime = 0;//记录上次点击时间
    private ImageView topGroupIcon;
    private ConfirmDialog confirmDialog;

    private LinearLayout loginOutLayout;
    private TextView loginButton;

    /**
     * Created on the thread that builds the fragment, so posted updateEmptyViews calls run there;
     * onDestroy clears everything still queued.
     */
    private Handler handler = new Handler();
    /**
     * Set by join, sort and exit events and consumed by refreshIfNeeded, either at once when this
     * page is current in the foreground or at the next onResume.
     */
    private boolean needsRefresh = false;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Only a host activity implementing IRefreshListener receives scroll-direction reports;
        // otherwise the field stays null and both scroll handlers skip reporting.
        if (getActivity() instanceof IRefreshListener) {
            refreshListener = (IRefreshListener)getActivity();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The root view and its controllers survive view recreation, so initViews and
        // initControllers run only on the first call and later calls return the same rootView.
        if (null == rootView) {
            rootView = inflater.inflate(R.layout.circle_my_circle_fragment, container, false);
            initViews();
            initControllers();
        }
        // Lets the guard in onLazyLoad pass now that the views exist.
        setFragmentViewCreated(true);
        return rootView;
    }

    @Override
    public void onDestroy() {
        // Teardown mirrors initControllers: both progress controllers, the dialog and the
        // user-info observer are released, and every event key is unregistered with the same owner
        // tag it was registered under.
        if (myCircleProgressBarController != null) {
            myCircleProgressBarController.release();
            myCircleProgressBarController = null;
        }
        if (detailProgressBarController != null) {
            detailProgressBarController.release();
            detailProgressBarController = null;
        }
        DialogFactory.dismissDialog(confirmDialog);
        confirmDialog = null;

        if (userInfoObserver != null) {
            NotificationMgr.removeObserver("USER_INFO_CHANGE", userInfoObserver);
            userInfoObserver = null;
        }

        // Drops any queued updateEmptyViews runnable so it cannot touch views after destruction.
        handler.removeCallbacksAndMessages(null);
        EventEye.unRegisterObserver("CIRCLE_JOINED_CIRCLE", "CircleAttentionCircleFragment", this);
        EventEye.unRegisterObserver("CIRCLE_CREATING_CIRCLE", "CircleAttentionCircleFragment", this);
        EventEye.unRegisterObserver("CIRCLE_UPDATE_POST_INFO", "CircleAttentionCircleFragment", this);
        EventEye.unRegisterObserver("ACTION_ON_NEGATIVE_FEEDBACK", "CircleAttentionCircleFragment", this);
        EventEye.unRegisterObserver("ACTION_UPDATE_SORT_CIRCLE", "CircleAttentionCircleFragment", this);
        EventEye.unRegisterObserver("ACTION_AFTER_LOGIN", "CircleAttentionCircleFragment", this);
        EventEye.unRegisterObserver("CIRCLE_EXIT_CIRCLE", "CircleAttentionCircleFragment", this);

        super.onDestroy();
    }

    /**
     * Fragment懒加载回调
     */
    @Override
    protected void onLazyLoad() {
        super.onLazyLoad();
        // Work runs only when the view exists and the page is both visible and not hidden, so a
        // fragment loaded off-screen defers its first request until shown.
        if (isFragmentViewCreated() && getUserVisibleHint() && !isHidden()) {
            // The avatar flag is set only once an avatar URL exists, so a user who logs in later gets
            // the avatar here.
            if (!avatarLoaded) {
                refreshUserAvatar();
            }
            // Only an empty list starts a load; pull modes are re-enabled first because an empty
            // panel may have switched them off and locked scrolling.
            if (attentionController.getItemCount() == 0) {
                recyclerView.setPulldownEnabled(true);
                recyclerView.setPullUpEnabled(true);
                recyclerView.setAutoPullUpEnabled(true);
                recyclerView.startRefresh();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (attentionController != null) {
            // The controller's reporting is switched on only between onResume and onPause.
            attentionController.setReportEnabled(true);
        }

        // Applies a refresh deferred by an event that arrived while this page was not current or
        // not in the foreground.
        refreshIfNeeded();
    }

    @Override
    public void onPause() {
        super.onPause();

        if (attentionController != null) {
            attentionController.setReportEnabled(false);
        }
    }

    @Override
    public String getListReportScenario() {
        return reportScenario;
    }

    private void initViews() {
        // Hooks the end of each layout pass: once both loads have finished and set
        // needsPostLayoutUpdate, updateEmptyViews is posted to run after the pass rather than
        // inside it, and the flag is cleared so this happens once per load cycle.
        layoutManager = new LinearLayoutManager(getContext()){
            @Override
            public void onLayoutCompleted(RecyclerView.State state) {
                super.onLayoutCompleted(state);
                if (needsPostLayoutUpdate) {
                    //如果数据加载完毕就刷新空页面，否则继续等待
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            updateEmptyViews();
                        }
                    });

                    needsPostLayoutUpdate = false;
                }
            }
        };
        recyclerView = (IRecyclerView) rootView.findViewById(R.id.circle_list_rv);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setPullCallBackListener(this);
        topCreateCircleView = rootView.findViewById(R.id.circle_list_top_create_circle_tv);
        addCircleView = rootView.findViewById(R.id.circle_list_add_circle_iv);
        userIconView = (ImageView) rootView.findViewById(R.id.circle_list_user_icon_iv);
        progressBar = (ProgressBar) rootView.findViewById(R.id.circle_list_progress_bar);
        topGroupIcon = (ImageView) rootView.findViewById(R.id.circle_list_top_group_iv);
    }

    private void initControllers() {
        // The avatar is set before the controllers exist, showing the default picture when no URL
        // is available.
        refreshUserAvatar();

        // The list source gets its own fixed key, separate from reportScenario.
        listSource = new CircleDetailListSource("0x0819ff");
        attentionController = new CircleDetailAttentionController(reportScenario, recyclerView, this, -1);
        // Both progress controllers drive the same progressBar view and report to this fragment;
        // both are released in onDestroy.
        myCircleProgressBarController = new CircleMyCircleProgressBarController(progressBar, this);
        detailProgressBarController = new CircleDetailProgressBarController(progressBar, this);

        topCreateCircleView.setOnClickListener(this);
        addCircleView.setOnClickListener(this);
        topGroupIcon.setOnClickListener(this);
        userIconView.setOnClickListener(this);

        // Turns finger movement into a direction for refreshListener: direction 1 is reported as
        // true, 2 as false, and 0 means no change and nothing is reported.
        recyclerView.setTouchMoveDistanceChangedListener(new IRecyclerView.ITouchCoordinateChanged() {
            private float startY = -1;

            @Override
            public void onTouchDown() {
                startY = -1;
            }

            @Override
            public void onTouchMove(float x, float y) {
                // A value of -1 means no baseline since the last touch down or up, so the first
                // move of a gesture only takes one.
                if (startY == -1) {
                    startY = x;
                }

                // The distance is negated, so a finger moving up the screen gives a positive dy;
                // for example a baseline of 500 and a y of 400 give dy 100.
                int dy = -(int)(y - startY);
                if (refreshListener != null && !refreshListener.isListScrolling() && dy != 0) {
                    int direction = 2;
                    // On a 3x screen the threshold is about 200 px: a dy of 250 gives direction 1
                    // at once, while a dy of 100 falls back to comparing visible positions with
                    // those saved when the drag started.
                    if (Math.abs(dy) > touchMoveThreshold) {
                        direction = dy > 0 ? 1 : 2;
                    } else {
                        int firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
                        int lastVisiblePosition = layoutManager.findLastVisibleItemPosition();

                        // Visible positions moving to later items mean direction 1 and earlier
                        // items mean 2; if neither moved the direction is 0 and the saved
                        // positions stay as the baseline for later moves.
                        if (firstVisiblePosition > savedFirstPosition || lastVisiblePosition > savedLastPosition) {
                            direction = 1;
                        } else if (firstVisiblePosition < savedFirstPosition || lastVisiblePosition < savedLastPosition) {
                            direction = 2;
                        } else {
                            direction = 0;
                        }

                        if (direction != 0) {
                            savedFirstPosition = firstVisiblePosition;
                            savedLastPosition = lastVisiblePosition;
                        }
                    }

                    // After a report the baseline is reset, so the next threshold is measured from
                    // this point.
                    if (direction != 0) {
                        refreshListener.onListScrollChanged(direction == 1 ? true : false);
                        startY = x;
                    }
                }
            }

            @Override
            public void onTouchUp() {
                startY = -1;
            }
        });

        addScrollListener(recyclerView);

        // Tapping the empty view sends a logged-out user to login and returns true only in that
        // case.
        recyclerView.setEmptyerViewClickListener(new IPullCallBacks.IEmptyerViewClickListener() {
            @Override
            public boolean onEmptyViewClick() {
                return redirectToLoginIfNeeded();
            }
        });

        //用户信息改变时，刷新用户头像
        userInfoObserver = (observable, o) -> onUserInfoChanged(observable, o);
        NotificationMgr.addObserver("USER_INFO_CHANGE", userInfoObserver);
        // Each key registered here is dispatched in onUpdate and unregistered in onDestroy under
        // the same owner tag.
        EventEye.registerObserver("CIRCLE_JOINED_CIRCLE", "CircleAttentionCircleFragment", this);
        EventEye.registerObserver("CIRCLE_CREATING_CIRCLE", "CircleAttentionCircleFragment", this);
        EventEye.registerObserver("CIRCLE_UPDATE_POST_INFO", "CircleAttentionCircleFragment", this);
        EventEye.registerObserver("ACTION_ON_NEGATIVE_FEEDBACK", "CircleAttentionCircleFragment", this);
        EventEye.registerObserver("ACTION_UPDATE_SORT_CIRCLE", "CircleAttentionCircleFragment", this);
        EventEye.registerObserver("ACTION_AFTER_LOGIN", "CircleAttentionCircleFragment", this);
        EventEye.registerObserver("CIRCLE_EXIT_CIRCLE", "CircleAttentionCircleFragment", this);

        autoPlayAssistor = new AutoPlayAssistor();
        // This fragment is the assistor's IAutoPlayerListener, supplying getVideoInfo and
        // receiving onMaskClicked.
        autoPlayAssistor.setupWithFragment(this, recyclerView, this);

        // Shows the login prompt at creation if no user is logged in.
        updateLoginView();
    }

    private void onUserInfoChanged(Observable observable, Object object) {
        refreshUserAvatar();
    }

    /**
     * Filled when a drag starts and advanced by the touch handler each time it reports a
     * direction.
     */
    private int savedFirstPosition ; //上次最小位置
    private int savedLastPosition ; //上次最大位置
    private void addScrollListener(@NonNull IRecyclerView recyclerView) {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // Saving at the start of each drag gives the touch handler a fresh baseline for
                // its position comparison.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    savedFirstPosition = layoutManager.findFirstVisibleItemPosition();
                    savedLastPosition = layoutManager.findLastVisibleItemPosition();
                }
            }

            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                super.onScrolled(view, dx, dy);

                // A single callback must move more than scrollDistanceThreshold to be reported. A
                // forward move (dy > 0) is reported only once the first visible position is past
                // 1, so near the top only backward moves report. For example, with a threshold of
                // 45 px, a dy of 60 at position 0 reports nothing, but at position 3 it reports
                // true.
                if (refreshListener != null && !refreshListener.isListScrolling() && dy != 0) {
                    int direction = dy > 0 ? 1 : 2;
                    if (Math.abs(dy) > scrollDistanceThreshold) {
                        if (direction == 2 || recyclerView.getFirstVisiblePosition() > 1) {
                            refreshListener.onListScrollChanged(direction == 1 ? true : false);
                        }
                    }
                }
            }
        });
    }

    /**
     * avatarLoaded is set only when a non-empty URL exists; otherwise the first default avatar is
     * shown and the flag stays false, so onLazyLoad tries again later.
     */
    private void refreshUserAvatar() {
        String url = CircleUserUtil.getUserAvatar();
        if (TextUtils.isEmpty(url)) {
            userIconView.setImageResource(RandomImage.avatarAt(0));
        } else {
            avatarLoaded = true;
            CircleUtil.loadImageOrDefault(getContext(), userIconView, url, null);
        }
    }

    /**
     * Returns true when it opened the login screen, false when a user is already logged in.
     */
    private boolean redirectToLoginIfNeeded() {
        if (!CircleUserUtil.isLoggedIn()) {
            LoginController.openThirdLogin(getActivity());
            return true;
        }

        return false;
    }

    /**
     * A loadType of 1 is a pull down that replaces the items, and 2 is a pull up that appends
     * them; only 2 passes true to loadTimelinePosts. Popular cards are requested on every call,
     * including pull up.
     */
    private void loadListData(final int loadType)
    {
        listSource.loadTimelinePosts(loadType == 2,
                new CircleDetailListSource.OnDataLoadedCallback<CirPostCircleModel>() {
                    @Override
                    public void onDataLoaded(int totalTimeStamp, int screenIndex, List<CirPostCircleModel> items) {
                        // Results go through postPullResult together with the load type, and the
                        // runnable checks the activity again because it can run after this
                        // callback has returned.
                        if (isActivityFinish()) {
                            return;
                        }

                        recyclerView.postPullResult(loadType, () -> handleLoadedPosts(loadType, items));
                    }

                    private void handleLoadedPosts(int loadType, List<CirPostCircleModel> items) {
                        if (isActivityFinish()) {
                            return;
                        }
                        // After a successful replace with at least one post, the page index
                        // becomes 2, so the next pull up asks for the second page.
                        if (loadType == 2) {
                            attentionController.addItems(items, true);
                        } else {
                            if (attentionController.replaceItems(items) && !ListUtils.isEmpty(items)) {
                                listSource.setPageIndex(2);
                            }
                        }

                        if (getActivity() instanceof CircleDetailActivity) {
                            ((CircleDetailActivity)getActivity()).onListLoaded();
                        }

                        // Reveals the list that resetListState hid, then marks the timeline half
                        // of the load cycle as finished.
                        recyclerView.setVisibility(View.VISIBLE);
                        onCacheDataLoaded();
                    }

                    @Override
                    public void onError(String errorMessage) {
                        if (isActivityFinish()) {
                            return;
                        }

                        recyclerView.postPullResult(loadType, () -> handleLoadFailure());
                    }

                    // A failed load still marks the timeline half as finished, so the cycle can
                    // complete once the cards arrive; the list shows its existing items if any,
                    // otherwise the empty view.
                    private void handleLoadFailure() {
                        if (isActivityFinish()) {
                            return;
                        }
                        refreshEmptyState();

                        recyclerView.setVisibility(View.VISIBLE);
                        onCacheDataLoaded();
                    }
                });

        listSource.loadPopularCardsWithCounts(attentionLoadCallback);
    }

    /**
     * Shows the content when items exist, otherwise asks the base class to set up the empty view
     * on the list.
     */
    private void refreshEmptyState() {
        if (attentionController == null) {
            return;
        }

        if (attentionController.getItemCount() > 0) {
            this.recyclerView.showContent();
        } else {
            log.i("Network error or empty recycleView, show empty view and make sure ListView is %s", recyclerView.isAttachedToWindow());
            initEmptyView(recyclerView);
        }
    }

    @Override
    public void onPullDown() {
        loadListData(1);
    }

    @Override
    public void onPullUp() {
        loadListData(2);
    }

    /**
     * Jumps to the top and restarts a pull-down refresh with all pull modes re-enabled;
     * refreshFlag is not read.
     */
    @Override
    public void onFragmentRefresh(String refreshFlag) {
        if (recyclerView != null) {
            ((LinearLayoutManager) recyclerView.getLayoutManager()).scrollToPositionWithOffset(0, 0);
            recyclerView.setPulldownEnabled(true);
            recyclerView.setPullUpEnabled(true);
            recyclerView.setAutoPullUpEnabled(true);
            recyclerView.startRefresh();
        }
    }

    /**
     * Checks run in order: activity finishing, tap spacing, then login. For example, taps at 1000
     * ms and 1400 ms drop the second (400 < 650); a third at 1700 ms passes because lastClickTime
     * is still 1000.
     */
    @Override
    public void onClick(View v) {
        if (isActivityFinish()) {
            return;
        }
        long date = System.currentTimeMillis();
        long result = date - lastClickTime;
        if (Math.abs(result) < 650) {
            //连续操作直接return，防止连击
            return;
        }
        lastClickTime = date;

        if (!CircleUserUtil.isLoggedIn()) {
            LoginController.openThirdLogin(getActivity());
            return;
        }

        // The user is fetched before branching but is read only by the profile branch.
        User user = PiAccountManager.getInstance(getActivity(), "CircleAttentionCircleFragment").getUser();
        int id = v.getId();
        if (id != R.id.circle_list_add_circle_iv) {
            if (id == R.id.circle_list_top_create_circle_tv) {
                AnalysisProxy.onEvent(BaseMainApplication.getInstance(),
                        "Create_circle_input_click");
                CircleController.openPostEditor(this, "", true);
            } else if (id == R.id.circle_list_top_group_iv) {
                CircleController.openCameraWithPermission(this);
            } else if (id == R.id.circle_list_user_icon_iv) {
                AccountController.start(getActivity(), user.userId, user.userName, user.headPic);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result with request code 909 is handled; a null or empty media selection is
        // ignored, and otherwise the selection opens the post editor.
        if (resultCode == Activity.RESULT_OK && requestCode == 909) {
            List<LocalMedia> medias = PictureSelector.obtainMultipleResult(data);
            if (medias == null || medias.size() <= 0) {
                return;
            }

            CircleController.openPostEditorWithResources(this, (ArrayList<LocalMedia>) medias, true);
        }
    }

    @Override
    public void onUpdate(String key, EventEye.CustomObservable observable, Bundle arg) {
        if (isActivityFinish()) {
            return;
        }
        // Scrolls to the top only when the list has items, and returns without touching
        // needsRefresh.
        if ("CIRCLE_CREATING_CIRCLE".equals(key)) {
            //有新的创建的圈子时直接回到列表顶部
            if (attentionController.getItemCount() > 0) {
                recyclerView.scrollToPosition(0);
            }
            return;
        } else if ("CIRCLE_UPDATE_POST_INFO".equals(key)) {
            attentionController.refresh();
            return;
        } else if ("CIRCLE_JOINED_CIRCLE".equals(key)
                || "ACTION_UPDATE_SORT_CIRCLE".equals(key)
                || "CIRCLE_EXIT_CIRCLE".equals(key)) {
            // The flag is set before the checks below, so when this page is not current the
            // refresh still happens at the next onResume.
            needsRefresh = true;
            if (getFragmentManager() == null || getFragmentManager().getFragments() == null) {
                return;
            }

            CircleFragment circleFragment = null;
            // Takes the first CircleFragment in the same fragment manager; the refresh runs now
            // only if its current page is this fragment and the host activity is the app's current
            // activity.
            for (Fragment fragment : getFragmentManager().getFragments()) {
                if (fragment instanceof CircleFragment) {
                    circleFragment = (CircleFragment) fragment;
                    break;
                }
            }

            if (circleFragment != null && circleFragment.getCurrentFragment() == CircleAttentionCircleFragment.this
                    && getActivity() == BaseMainApplication.getInstance().getCurrentActivityUnchecked()) {
                refreshIfNeeded();
            }
        } else if ("ACTION_ON_NEGATIVE_FEEDBACK".equals(key)) {
            // Removes the post named in the event's "data" parcelable; a missing value or a
            // non-post type is ignored.
            Parcelable data = arg.getParcelable("data");
            if (data == null) {
                return;
            }

            if (data instanceof CirPostModel) {
                attentionController.removeItem(((CirPostModel)data).getPostId());
            }
        } else if ("ACTION_AFTER_LOGIN".equals(key)) {
            updateLoginView();
        }
    }

    public void refreshIfNeeded() {
        // The flag is cleared before the reset, so a second call with nothing new does nothing.
        if (needsRefresh) {
            needsRefresh = false;
            resetListState(true);
        }
    }

    /**
     * Clears all three load-cycle flags so the empty panels wait for both halves of the new load;
     * the list stays invisible until a load result arrives. Event refreshes pass true to clear the
     * items; create and update callbacks pass false and keep them until replaced.
     */
    private void resetListState(boolean needsClear) {
        needsPostLayoutUpdate = false;
        serverDataReady = false;
        cacheDataReady = false;

        recyclerView.setVisibility(View.INVISIBLE);
        hideEmptyViews();
        if (needsClear) {
            attentionController.clearAndRefresh();
        }

        recyclerView.setPulldownEnabled(true);
        recyclerView.setPullUpEnabled(true);
        recyclerView.setAutoPullUpEnabled(true);
        recyclerView.startRefresh();
    }

    @Override
    public boolean hasData() {
        // Without a controller the fragment reports no data.
        if (attentionController != null) {
            return !attentionController.isListEmpty();
        }

        return false;
    }

    /**
     * Searches the visible adapter positions for a playable video post, turning each position into
     * a data index by subtracting the header count. For example, with one header, positions 1 to 4
     * map to items 0 to 3.
     */
    @Override
    public AutoPlayAssistor.AutoPlayVideoInfo getVideoInfo(Object object) {
        if (attentionController == null) {
            return null;
        }

        List<CircleListItemModel> dataSet = attentionController.getItems();

        int startPosition = recyclerView.getFirstVisiblePosition();
        int endPosition = recyclerView.getLastVisiblePosition();
        int dataSetSize = dataSet.size();

        for (int index = startPosition; index <= endPosition; index++) {
            int dataIndex = index - recyclerView.getHeaderViewsCount();
            if (dataIndex < 0 || dataIndex >= dataSetSize) {
                continue;
            }

            CircleListItemModel itemModel = dataSet.get(dataIndex);

            CirPostCircleModel postModel = null;

            String vid = null;
            String playUrl = "";
            // Default cover ratio, kept when the cover reports a zero width or height; a 1280 by
            // 720 cover gives about 1.778 instead.
            float ratio = 1.785f;
            // Only item types 5 and 3 holding a post model with a video and a cover image count as
            // videos; the post id becomes the video id.
            if ((itemModel.itemType == 5 || itemModel.itemType == 3)
                    && itemModel.data instanceof CirPostCircleModel) {
                postModel = (CirPostCircleModel) itemModel.data;
                if (postModel.getVideo() != null && postModel.getVideo().getImage() != null) {
                    vid = postModel.getPostId();
                    playUrl = postModel.getVideo().getUrl();
                    int width = postModel.getVideo().getImage().getWidth();
                    int height = postModel.getVideo().getImage().getHeight();
                    if (width != 0 && height != 0) {
                        ratio = (float) width / (float) height;
                    }
                }
            }
            if (TextUtils.isEmpty(vid)) {
                continue;
            }

            RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(index);
            // A video item with no bound view holder ends the search with null instead of trying
            // later positions.
            if (holder == null) {
                return null;
            }

            View itemView = holder.itemView;
            if (itemView == null) {
                continue;
            }

            View playerView = itemView.findViewById(R.id.news_player);
            if (playerView == null) {
                continue;
            }

            ViewGroup gridContent = (ViewGroup) itemView.findViewById(R.id.post_list_media_content_gv);
            // The cover size comes from the first child of the media grid, and covers not yet laid
            // out (zero size) are skipped.
            View itemImage = gridContent.getChildAt(0);
            if (itemImage == null) {
                continue;
            }

            int playerWidth = itemImage.getWidth();
            int playerHeight = itemImage.getHeight();
            if (playerWidth <= 0 || playerHeight <= 0) {
                continue;
            }

            // With a null argument the first playable video is returned; otherwise only an item
            // spanning the list's vertical middle qualifies. For example, with a list height of
            // 1800 the middle is 900, so an item from 700 to 1200 qualifies.
            if (object == null) { //不分上下两段播放
                AutoPlayAssistor.AutoPlayVideoInfo playVideoInfo = new AutoPlayAssistor.AutoPlayVideoInfo();
                playVideoInfo.container = (ViewGroup) playerView;
                playVideoInfo.videoId = vid;
                playVideoInfo.videoUrl = playUrl;
                playVideoInfo.coverRatio = ratio;
                playVideoInfo.coverWidth = playerWidth;
                playVideoInfo.coverHeight = playerHeight;
                playVideoInfo.videoId = postModel;
                return playVideoInfo;
            }

            int listViewMid = recyclerView.getHeight() / 2;
            int viewTop = itemView.getTop();
            int viewBottom = itemView.getBottom();
            if (viewTop < listViewMid && viewBottom > listViewMid) {
                AutoPlayAssistor.AutoPlayVideoInfo playVideoInfo = new AutoPlayAssistor.AutoPlayVideoInfo();
                playVideoInfo.container = (ViewGroup) playerView;
                playVideoInfo.videoId = vid;
                playVideoInfo.videoUrl = playUrl;
                playVideoInfo.coverRatio = ratio;
                playVideoInfo.coverWidth = playerWidth;
                playVideoInfo.coverHeight = playerHeight;
                playVideoInfo.videoId = postModel;
                return playVideoInfo;
            }
        }

        return null;
    }

    @Override
    public void onMaskClicked(Object object, long position) {
        // Playback resumes 200 ms before the reported position, clamped at zero: 150 becomes 0 and
        // 5000 becomes 4800.
        position = Math.max(0L, position - 200L);

        CirPostModel postModel = (CirPostModel)object;
        CircleReportAgent.reportVisit(reportScenario, postModel);

        CircleItemClickHandler.playVideoAtPosition(getActivity(), postModel.getVideo(), position, null);
    }

    /**
     * A created circle or an updated post reloads the list without clearing the items it already
     * shows.
     */
    @Override
    public void onCreateSucceeded(String tempId, String circleId) {
        resetListState(false);
    }

    @Override
    public void onPostUpdated(String oldPostId, String newPostId) {
        resetListState(false);
    }

    @Override
    public void onPostRemoved(String postId) {
    }

    @Override
    public void onPostsChanged(List<CirPostModel> list) {
    }

    @Override
    public void onCreateFailed(String tempId) {
    }

    @Override
    public void onCirclesUpdated(List<CirCircleModel> list) {
    }

    @Override
    public void onOfflineModeChanged(boolean isOffline) {
    }

    @Override
    protected void onVisible() {
        // Auto-play follows visibility: it tries to play when the page becomes visible or shown
        // and stops when it becomes invisible or hidden.
        super.onVisible();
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

    private void showCreateCircleDialog(String title) {
        // Any earlier dialog is dismissed first, so the field holds at most one dialog.
        DialogFactory.dismissDialog(confirmDialog);
        confirmDialog = null;
        confirmDialog = new ConfirmDialog(getActivity());
        confirmDialog.setTitleText(title);
        confirmDialog.setCancelRes(R.string.circle_create_cancle);
        confirmDialog.setConfirmRes(R.string.circle_create_comfire);
        confirmDialog.setClickListener(this);
        confirmDialog.show();
    }

    @Override
    public void onConfirm(ConfirmDialog dialog) {
        // Dismisses the dialog before opening the create-circle screen.
        if (confirmDialog != null) {
            DialogFactory.dismissDialog(confirmDialog);
            confirmDialog = null;
        }
        CircleController.openCreateCircleForResult(getActivity());
        if (confirmDialog != null) {
            confirmDialog.dismiss();
            confirmDialog = null;
        }
    }

    @Override
    public void onCancel(ConfirmDialog dialog) {
        if (confirmDialog != null) {
            confirmDialog.dismiss();
            confirmDialog = null;
        }
    }

    /**
     * The login prompt is inflated from its stub only once. A logged-in user hides it and its
     * button listener is removed; otherwise it is shown and its button navigates to the login
     * route. This runs at creation and after ACTION_AFTER_LOGIN.
     */
    private void updateLoginView() {
        if (CircleUserUtil.isLoggedIn()) {
            if (loginOutLayout != null) {
                loginOutLayout.setVisibility(View.GONE);
                loginButton.setOnClickListener(null);
            }
        } else {
            if (loginOutLayout == null) {
                loginOutLayout = (LinearLayout) ((ViewStub) rootView.findViewById(R.id.login_out_view_stub)).inflate();
                loginButton = (TextView) loginOutLayout.findViewById(R.id.message_login_btn);
            }
            loginOutLayout.setVisibility(View.VISIBLE);

            loginButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ARouter.getInstance().build("/news/third_login").navigation(getActivity());
                }
            });
        }
    }

    /**
     * On success, the mapped cards are cached and the cards are passed on with the first two
     * values of the extra array, so that array needs at least two entries. On error the failure is
     * only logged. Both paths mark the server half of the load cycle as finished.
     */
    private OnDataLoadCallBack<CircleServerPackage<List<CirclePopularCard>, int[]>> attentionLoadCallback =
            new OnDataLoadCallBack<CircleServerPackage<List<CirclePopularCard>, int[]>>() {
        @Override
        public void onSuccess(CircleServerPackage<List<CirclePopularCard>, int[]> response) {

            if (attentionController != null) {
                CircleUtil.cacheFocusCards(CircleHomeMapper.mapPopularCards(response.getData()));
                attentionController.updatePopularCards(response.getData(), response.getExtra()[0], response.getExtra()[1]);

            }
            onServerDataLoaded();
        }

        @Override
        public void onError(int errorCode, JSONObject errorData, String errorMsg) {
            LogFactory.createLog("#SampleLog").e("Server erro:[ code:" + errorCode + ", msg:" + errorMsg+ "]");
            onServerDataLoaded();
        }
    };

    /**
     * Set when both halves of a load cycle have finished, and cleared by the layout manager after
     * it posts updateEmptyViews.
     */
    private boolean needsPostLayoutUpdate = false;
    private boolean serverDataReady = false;
    private boolean cacheDataReady = false;

    /**
     * Whichever half finishes second refreshes the header. For example, if the cards arrive first
     * only serverDataReady is set; when the posts then arrive, both are true, the header and empty
     * state refresh, and the next layout pass posts updateEmptyViews. Only resetListState clears
     * these flags, so after a full cycle every later completion refreshes again.
     */
    private void onServerDataLoaded() {
        serverDataReady = true;
        if (serverDataReady && cacheDataReady) {
            needsPostLayoutUpdate = true;
            if (attentionController != null) {
                attentionController.refreshHeader();
            }
        }
    }

    private void onCacheDataLoaded() {
        cacheDataReady = true;
        if (serverDataReady && cacheDataReady) {
            needsPostLayoutUpdate = true;
            if (attentionController != null) {
                attentionController.refreshHeader();
                // Only the timeline half recomputes the empty state here, since the item count
                // changes with the posts.
                refreshEmptyState();
            }
        }
    }

    private TextView createCircleButton, followCircleButton;
    private LinearLayout emptyNoCircleLayout, emptyNoPostLayout;
    private TextView followCircleNoPostButton;
    private CircleDetailProgressBarController detailProgressBarController;

    private void updateEmptyViews() {
        // Empty panels are left untouched when no user is logged in, the network is unavailable,
        // or the controller is not built.
        if (attentionController == null || !CircleUserUtil.isLoggedIn() || !NetworkUtil.isNetworkAvailable(getActivity())) {
            return;
        }

        // Both panels are hidden first, so at most one is visible after this call.
        hideEmptyViews();

        // getPopularCardCount returns the number of popular-card items. With zero cards and at most one
        // list item, the user has joined no circle; otherwise they have circles but no posts.
        int popularCardItems = attentionController.getPopularCardCount();
        if (popularCardItems == 0 && attentionController.getItemCount() <= 1) {
            showNoCircleEmptyView();
        } else {
            showNoPostEmptyView();
        }
    }

    private void hideEmptyViews() {
        if (emptyNoCircleLayout != null)
            emptyNoCircleLayout.setVisibility(View.GONE);

        if (emptyNoPostLayout != null)
            emptyNoPostLayout.setVisibility(View.GONE);
    }

    /**
     * More than one item hides the panel and restores pulling and scrolling. An item count of 0 or
     * 1 inflates the stub once, wires its two buttons, and disables pulling and locks scrolling
     * while the panel is shown.
     */
    private void showNoCircleEmptyView() {
        if (attentionController.getItemCount() > 1) {
            //列表非空时隐藏空页面
            if (emptyNoCircleLayout != null) {
                emptyNoCircleLayout.setVisibility(View.GONE);
                createCircleButton.setOnClickListener(null);
                followCircleButton.setOnClickListener(null);
            }
            recyclerView.setPulldownEnabled(true);
            recyclerView.setPullUpEnabled(true);
            recyclerView.setAutoPullUpEnabled(true);
            recyclerView.unlockScroll();
        } else {
            //显示空页面
            if (emptyNoCircleLayout == null) {
                emptyNoCircleLayout = (LinearLayout) ((ViewStub) rootView.findViewById(R.id.empty_no_circle_no_post)).inflate();
                createCircleButton = (TextView) emptyNoCircleLayout.findViewById(R.id.create_circle);
                followCircleButton = (TextView) emptyNoCircleLayout.findViewById(R.id.follow_circle);
            }
            emptyNoCircleLayout.setVisibility(View.VISIBLE);

            createCircleButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showCreateCircleDialog(getString(R.string.circle_create_circle_two));
                }
            });

            followCircleButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CircleController.openHotCircle((Context) getActivity());
                }
            });
            //禁用RecylerView空白区滑动
            recyclerView.setPulldownEnabled(false);
            recyclerView.setPullUpEnabled(false);
            recyclerView.setAutoPullUpEnabled(false);
            recyclerView.lockScroll();
        }
    }

    /**
     * Follows the same rules as the no-circle panel, with its own stub and a single follow button
     * that opens the hot-circle screen.
     */
    private void showNoPostEmptyView() {
        if (attentionController.getItemCount() > 1) {
            //列表非空时隐藏空页面
            if (emptyNoPostLayout != null) {
                emptyNoPostLayout.setVisibility(View.GONE);
                followCircleNoPostButton.setOnClickListener(null);
            }
            recyclerView.setPulldownEnabled(true);
            recyclerView.setPullUpEnabled(true);
            recyclerView.setAutoPullUpEnabled(true);
            recyclerView.unlockScroll();

        } else {
            //显示空页面
            if (emptyNoPostLayout == null) {
                emptyNoPostLayout = (LinearLayout) ((ViewStub) rootView.findViewById(R.id.empty_no_post)).inflate();
                followCircleNoPostButton = (TextView) emptyNoPostLayout.findViewById(R.id.follow_circle);
            }
            emptyNoPostLayout.setVisibility(View.VISIBLE);
            followCircleNoPostButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CircleController.openHotCircle((Context) getActivity());
                }
            });

            //禁用RecylerView空白区滑动
            recyclerView.setPulldownEnabled(false);
            recyclerView.setPullUpEnabled(false);
            recyclerView.setAutoPullUpEnabled(false);
            recyclerView.lockScroll();
        }
    }

}
