/*
 * Shows the points task list held in the shared TaskInfo singleton and handles the actions a user
 * triggers from it. A RecyclerView adapter calls back into the fragment for sign-in, for the style
 * of the daily rewarded-video task "11", and for typed actions. Sign-in failures are retried
 * through a Handler message. A rewarded ad is preloaded, and its completion is reported to the
 * server, counted and timestamped for per-day limits and a cooldown. Full refreshes reset
 * TaskInfo, start a task-center sync and wait for an EventEye update event before redrawing. The
 * static flags hasPendingTaskToast and isDailyTaskSyncing in IntegrationUtil are shared with other
 * code and decide whether onResume reloads.
 */
package com.module.integration.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.misadex.AdModel;
import com.misadex.ad.AdRewardItem;
import com.misadex.ad.IAdLoader;
import com.misadex.ad.AlnedexAdCache;
import com.misadex.ad.AlnedexAdCallback;
import com.misadex.ad.AlnedexRewardedAd;
import com.alnedex.analysis.AnalysisProxy;
import com.alnedex.core.event.EventEye;
import com.alnedex.core.event.NotificationMgr;
import com.alnedex.core.log.LogFactory;
import com.alnedex.core.utils.ToastUtils;
import com.alnedex.datasdk.XZDataAgent;
import com.alnedex.datasdk.model.entity.common.Result;
import com.alnedex.datasdk.model.task.BaseTaskInfoItem;
import com.alnedex.datasdk.model.task.TaskInfo;
import com.alnedex.datasdk.model.task.TaskInfoDaily;
import com.alnedex.datasdk.model.task.TaskInfoDailyAction;
import com.alnedex.datasdk.model.task.TaskInfoDetailStyle;
import com.alnedex.datasdk.model.task.TaskInfoInitial;
import com.alnedex.datasdk.network.IRequestCallback;
import com.alnedex.skin.SkinManager;
import com.alnedex.skin.callback.ISkinChangedListener;
import com.module.base.application.BaseFragment;
import com.module.base.application.BaseMainApplication;
import com.module.base.application.PiAccountManager;
import com.module.base.common.CommonUtil;
import com.module.base.controller.CommonWebViewController;
import com.module.base.controller.LoginController;
import com.module.base.main.ui.RecyclerViewNoBugLinearLayoutManager;
import com.module.base.widget.LoadingAnimationView;
import com.module.integration.R;
import com.module.integration.adapter.IntegrationTaskAdapter;
import com.module.integration.callbacks.ITaskAdapterListener;
import com.module.integration.dialog.DialogFactory;
import com.module.integration.net.NetImpl;
import com.module.integration.util.IntegrationMgr;
import com.module.integration.util.IntegrationToastUtils;
import com.module.integration.util.IntegrationUtil;
import com.module.integration.widget.IntegrationTaskItemDecoration;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONObject;

/**
 * This is the task page of integration home page
 * Task包含：每日签到、激励视频等，操作这些Task可以增加积分
 */
public class IntegrationTaskFragment extends BaseFragment implements ISkinChangedListener, ITaskAdapterListener {
    /**
     * Used as the observer key for EventEye registration and removal, and as the tag passed to
     * PiAccountManager.getInstance.
     */
    public static final String TAG = IntegrationTaskFragment.class.getName();
    /**
     * Built in the constructor. Message 10000 retries sign-in and 10001 redraws the rewarded-task
     * row after a cooldown; onDestroy clears all pending messages.
     */
    private Handler handler;
    /**
     * Cached so a recreated view reuses the inflated tree and skips the one-time setup in
     * onCreateView.
     */
    private View rootView;
    private RecyclerView recyclerView;
    private LoadingAnimationView loadView;
    private IntegrationTaskAdapter taskAdapter;
    private IntegrationTaskItemDecoration itemDecoration;
    private Dialog dialog;
    private Observer loginObserver;
    /**
     * Counts consecutive sign-in retries and is reset to 0 on success. With the cap of 3, one tap
     * can lead to at most four requests.
     */
    private int retryCount = 0;

    // 以下变量记录激励视频状态
    private AlnedexRewardedAd rewardedAd;             // 广告的实例
    /**
     * Set before an ad request and cleared in both load outcomes, so a second load is never
     * started while one is pending.
     */
    private boolean adLoading = false;               // 正在拉广告标识
    /**
     * Assigned only in toDetailStyle when the adapter binds task "11", so it stays null until that
     * row has been drawn.
     */
    private TaskInfoDaily currentDaily;              // 当前Task项
    /**
     * -1 means not yet read. isTaskAvailable loads the stored count on first use, and later values
     * come from increments in finishRewardedVideoTask.
     */
    private int rewardedCount = -1;                  // 已观看视频次数
    /**
     * Milliseconds from System.currentTimeMillis; -1 means not yet read, and isCoolingDown loads
     * the stored value on first use.
     */
    private long lastRewardTime = -1;                // 上次完成激励视频时间

    /**
     * The same reference object is passed to addSkinChangedListener and removeSkinChangedListener,
     * so removal matches registration.
     */
    private SoftReference<ISkinChangedListener> skinListener = new SoftReference<>(this);   //皮肤监听器

    /**
     * 获取IntegrationTaskFragment实例
     *
     * @return A instance of Fragment
     */
    public static IntegrationTaskFragment newInstance() {
        IntegrationTaskFragment fragment = new IntegrationTaskFragment();
        return fragment;
    }

    public IntegrationTaskFragment() {
        // The callback returns false, so Handler's own handleMessage also runs, which the base
        // Handler leaves empty.
        handler = new Handler(msg -> {
            switch (msg.what) {
                case 10000:
                    // 签到请求失败后重试
                    if (retryCount < 3) {
                        retryCount++;
                        LogFactory.createLog().i("Seiya retry count: " + retryCount);
                        onAction();
                    }
                    break;
                case 10001:
                    refreshTaskItem();
                    break;
            }
            return false;
        });
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.integration_task, container, false);
            // The flag is cleared and then set only when cached task data exists. A size above 1
            // is the code's test for loaded data, and 0 or 1 counts as empty, the same as in
            // loadTaskList and onTaskCenterUpdate.
            IntegrationUtil.hasPendingTaskToast = false;
            bindViews(rootView);
            setupRecycler();
            if (TaskInfo.getInstance().baseTaskInfoItems.size() > 1) {
                IntegrationUtil.hasPendingTaskToast = true;
                claimInitialTask();
            }
        }
        // Runs on every onCreateView, unlike the setup above, so the EventEye observers are
        // re-registered each time the view is created.
        registerObservers();
        return rootView;
    }

    private void bindViews(View rootView) {
        this.recyclerView = (RecyclerView) rootView.findViewById(R.id.task_recycler);
        loadView = (LoadingAnimationView) rootView.findViewById(R.id.task_load_view);
        // Tapping the loading or error view starts a full refresh.
        loadView.setClickListener(this::onLoadViewClick);
    }

    private void onLoadViewClick() {
        refreshTasks();
    }

    // 初始化Tasks展示列表
    private void setupRecycler() {
        SkinManager.getInstance().addSkinChangedListener(skinListener);    //需要动态设置皮肤的view设置到观察者列表
        this.recyclerView.setLayoutManager(new RecyclerViewNoBugLinearLayoutManager(getContext()));
        // Passing this as ITaskAdapterListener lets rows call onAction, toDetailStyle and
        // onResult.
        taskAdapter = new IntegrationTaskAdapter(getContext(),this);
        recyclerView.setAdapter(taskAdapter);

        itemDecoration = new IntegrationTaskItemDecoration(getContext());
        recyclerView.addItemDecoration(itemDecoration);

        // The update is posted to the handler, so the refresh runs on the handler's looper instead
        // of the notifier's thread. Clearing both flags makes the next onResume reload too.
        loginObserver = new Observer() {
            @Override
            public void update(Observable o, Object arg) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        IntegrationUtil.hasPendingTaskToast = false;
                        IntegrationUtil.isDailyTaskSyncing = false;
                        refreshTasks();
                    }
                });
            }
        };
        NotificationMgr.addObserver("LOGIN_STATE_CHANGE", loginObserver);

        // Draws whatever TaskInfo already holds before any network work. This needs taskAdapter
        // and itemDecoration, which are created just above.
        showTasks(TaskInfo.getInstance());
        // currentDaily is usually still null here, so loadRewardedAd skips its availability check
        // and preloads an ad.
        loadRewardedAd();
    }

    // 注册消息响应
    private void registerObservers() {
        EventEye.registerObserver("ACTION_ON_TASK_FINISH", TAG, taskFinishObserver);
        EventEye.registerObserver("ACTION_ON_UPDATE_TASK_CENTER_INFO", TAG, taskCenterObserver);
    }

    @Override
    protected void onLazyLoad() {
        super.onLazyLoad();
    }

    @Override
    public void onResume() {
        super.onResume();
        // When loaded data has already been flagged, returning to the page does not reset the
        // list.
        if (!IntegrationUtil.hasPendingTaskToast) {
            refreshTasks();
        }
    }

    private void refreshTasks() {
        // Does nothing unless CommonUtil.isNoticias() returns true.
        if (!CommonUtil.isNoticias()) {
            return;
        }
        // Resetting and then showing clears the list. The list stays hidden behind the animation
        // until the ACTION_ON_UPDATE_TASK_CENTER_INFO event reaches onTaskCenterUpdate.
        TaskInfo.resetInstance();
        showTasks(TaskInfo.getInstance());
        recyclerView.setVisibility(View.GONE);
        loadView.showAnimation(0);
        IntegrationMgr.syncTaskCenter();
    }

    private void loadTaskList(final String taskId) {
        if (!CommonUtil.isNoticias()) {
            return;
        }
        // 本地没有任务数据时走完整刷新
        if (TaskInfo.getInstance().baseTaskInfoItems.size() <= 1) {
            refreshTasks();
            return;
        }
        loadView.hideAnimation();
        // Both outcomes call the task-center observer directly, so the list is redrawn from
        // TaskInfo even when the request fails, and onTaskCenterUpdate then shows the network
        // error if the data is empty.
        NetImpl.requestWithParam(taskId, new IRequestCallback() {
            @Override
            public Object parseResponse(JSONObject s) {
                return TaskInfo.parseTaskInfo(s);
            }

            @Override
            public void onResult(Result rb) {
                taskCenterObserver.onUpdate(null, null, null);
            }

            @Override
            public void onError(int code, JSONObject errObj, String responseString) {
                taskCenterObserver.onUpdate(null, null, null);
            }
        });
    }

    @Override
    public void onAction() {
        // Signing in requires a logged-in user, so a guest is sent to login and no request is
        // made.
        if (PiAccountManager.getInstance(getContext(),TAG).getUser() == null) {
            LoginController.openThirdLogin(getActivity());
            return;
        }

        // An already-signed state makes repeated taps do nothing.
        if (TaskInfo.getInstance().taskInfoSign.isSign) {
            return;
        }

        AnalysisProxy.onEvent(getContext(), "sign_btn_click");
        // parseResponse returns the singleton unchanged. The signed state is updated locally on
        // success instead of being reloaded.
        NetImpl.requestWithParamAlt(TaskInfo.getInstance().taskInfoSign.id, new IRequestCallback() {
            @Override
            public Object parseResponse(JSONObject s) {
                return TaskInfo.getInstance();
            }

            @Override
            public void onResult(Result rb) {
                // Success is applied only while the host activity is alive. It resets the retry
                // counter, marks the day signed and adds one to signDays, for example 4 becomes 5,
                // and then redraws.
                if (null != getActivity() && (!getActivity().isFinishing()) ) {
                    retryCount = 0;
                    TaskInfo.getInstance().taskInfoSign.isSign = true;
                    TaskInfo.getInstance().taskInfoSign.signDays++;
                    // 更新签到item状态
                    showTasks(TaskInfo.getInstance());
                    if (getActivity() != null && !getActivity().isFinishing()) {
                        dialog = DialogFactory.showSignDialog(getContext(), IntegrationUtil.getTaskDescText(), this::openSignReadMore);
                    }
                    // Tells other screens that the balance may have changed.
                    EventEye.notifyObservers("ACTION_ON_WALLET_REFRESH",null,null);
                }
            }

            @Override
            public void onError(int code, JSONObject errObj, String responseString) {
                if (handler != null) {
                    // Triggers the retry path in the handler, which re-runs onAction until
                    // retryCount reaches 3.
                    handler.sendEmptyMessage(10000);
                }
            }

            private void openSignReadMore() {
                LoginController.routeByType(getContext(), "1");
                AnalysisProxy.onEvent(getContext(), "sign_readmore_click");
            }
        });
    }

    @Override
    public TaskInfoDetailStyle toDetailStyle(TaskInfoDaily taskInfoDaily) {

        // Only task "11" gets a custom style, and every other task gets null. For an unfinished
        // task the order is: cooling down gives a dimmed loading label, a ready ad gives a
        // highlighted buttonDesc, a pending load gives a dimmed loading label, and otherwise a
        // highlighted retry label.
        if ("11".equalsIgnoreCase(taskInfoDaily.taskId)) {
            currentDaily = taskInfoDaily;

            // isFinish is recomputed on every bind from the completion count, so reaching the
            // daily limit flips the row to finished at its next redraw.
            currentDaily.isFinish = !isTaskAvailable(currentDaily);

            if (!currentDaily.isFinish) {
                TaskInfoDetailStyle detailStyle = new TaskInfoDetailStyle();
                if (isCoolingDown(currentDaily)) {
                    detailStyle.isButtonHighlight = false;
                    detailStyle.buttonText = getString(R.string.integration_task_loading);
                    return detailStyle;
                }
                if (isRewardedAdReady()) {
                    detailStyle.isButtonHighlight = true;
                    detailStyle.buttonText = taskInfoDaily.buttonDesc;
                    return detailStyle;
                }
                if (adLoading) {
                    detailStyle.isButtonHighlight = false;
                    detailStyle.buttonText = getString(R.string.integration_task_loading);
                    return detailStyle;
                }
                detailStyle.isButtonHighlight = true;
                detailStyle.buttonText = getString(R.string.integration_task_retry);
                return detailStyle;
            }
        }
        return null;
    }

    @Override
    public void onResult(int type, String data) {
        // Type 1 opens a web page, or login carrying the URL. It clears both flags so the list
        // reloads on return. Type 2 routes by the given value and type 4 runs a parsed action.
        // Guests are sent to login first, and other types are ignored.
        switch (type) {
            case 1:
                if (PiAccountManager.getInstance(getContext(),TAG).getUser() == null) {
                    LoginController.openThirdLoginWithUrl(getContext(), data);
                } else {
                    CommonWebViewController.openWebPage(getContext(), data, "", true);
                }
                IntegrationUtil.hasPendingTaskToast = false;
                IntegrationUtil.isDailyTaskSyncing = false;
                break;
            case 2:
                if (PiAccountManager.getInstance(getContext(),TAG).getUser() == null) {
                    LoginController.openThirdLoginWithFinishAction(getContext(), data);
                } else {
                    LoginController.routeByType(getContext(), data);
                }
                break;
            case 4:
                if (PiAccountManager.getInstance(getContext(),TAG).getUser() == null) {
                    LoginController.openThirdLoginWithFinishAction(getContext(), null);
                } else {
                    handleAction(data);
                }
                break;
        }
    }

    private void handleAction(String data) {
        // Unparsable data is ignored, and only the "rewardedVideo" action is handled.
        TaskInfoDailyAction action = TaskInfoDailyAction.parse(data);
        if (action == null) {
            return;
        }

        switch (action.name) {
            case "rewardedVideo":

                // A tap on the highlighted retry label arrives here and starts a new load, while a
                // ready ad is shown at once.
                if (currentDaily != null && isTaskAvailable(currentDaily)) {
                    if (isRewardedAdReady()) {
                        showRewardedVideo();
                    } else {
                        loadRewardedAd();
                    }
                }
                break;
        }
    }

    // 拉取广告
    private void loadRewardedAd() {
        // Skips when detached or already loading, and skips when the daily limit is reached so no
        // ad is fetched for a finished task.
        if (getActivity() == null || adLoading) {
            return;
        }
        if (currentDaily != null && !isTaskAvailable(currentDaily)) {
            return;
        }
        if (isRewardedAdReady()) {
            refreshTaskItem();
            return;
        }
        // The flag is set before refreshing so the row immediately shows the dimmed loading label.
        adLoading = true;
        refreshTaskItem();

        AlnedexAdCache.getInstance().loadAdWithCallback(getActivity(), null, "22", new AlnedexAdCallback() {
            @Override
            public void onLoaderReady(IAdLoader adLoader) {

            }

            @Override
            public void onAdListLoaded(ArrayList<AdModel> adList, String adId) {
                // Only the first ad in the list is checked. The row is not redrawn during a
                // cooldown, because message 10001 redraws it when the cooldown ends.
                adLoading = false;
                boolean isRewardedAdLoaded = false;
                if (adList != null) {
                    if (adList.size() > 0) {
                        AdModel adModel = adList.get(0);
                        if (adModel.getNativeAd() instanceof AlnedexRewardedAd) {
                            log.i("loadRewardedAd() - Load success!");
                            isRewardedAdLoaded = true;
                            rewardedAd = (AlnedexRewardedAd) adModel.getNativeAd();
                            if (currentDaily != null && !isCoolingDown(currentDaily)) {
                                refreshTaskItem();
                            }
                        }
                    }
                }
                if (!isRewardedAdLoaded) {
                    // A result that is empty or not a rewarded ad goes through onAdError, so the
                    // loading state is reset the same way as on a real failure.
                    onAdError("loadRewardedAd() - Load success but not RewardedAd.", adId);
                }
            }

            @Override
            public void onAdLoaded(AdModel model) {
            }

            @Override
            public void onAdError(String errMsg, String adId) {
                log.i("loadRewardedAd() - Load failure, errMsg=" + errMsg);
                adLoading = false;
                // Dropping the ad makes toDetailStyle fall through to the retry label.
                rewardedAd = null;
                refreshTaskItem();
            }

            @Override
            public void onAdClicked(AdModel model) {
            }
        });
    }

    private void refreshTaskItem() {
        if (taskAdapter != null && currentDaily != null) {
            // Redraws only the rewarded row. The adapter then calls toDetailStyle again to get its
            // new style.
            int viewPosition = taskAdapter.indexOfItem(currentDaily);
            taskAdapter.notifyItemChanged(viewPosition);
        }
    }

    private void showRewardedVideo() {
        if (isRewardedAdReady()) {
            // A fresh listener is set for each show, so the rewarded flag starts false for each
            // playback.
            rewardedAd.setRewardedListener(new AlnedexRewardedAd.OnRewardedListener() {
                boolean rewarded = false;

                @Override
                public void onRewarded(AdRewardItem adRewardItem) {
                    log.i("showRewardedVideo() - Rewarded!");
                    rewarded = true;
                    finishRewardedVideoTask();
                }

                @Override
                public void onRewardedVideoStarted() {
                    // When this callback fires without a prior reward, a not-completed toast is
                    // shown. The next ad is loaded in every case.
                    log.i("showRewardedVideo() - Close Rewarded video, hasRewarded=" + rewarded);
                    if (!rewarded) {
                        ToastUtils.show(BaseMainApplication.getInstance(), R.string.integration_task_reward_video_no_complete, Toast.LENGTH_LONG);
                    }
                    loadRewardedAd();
                }
            });
            rewardedAd.show();
        }
    }

    public void showTasks(TaskInfo taskInfo) {
        // The decoration and the adapter receive the same list so that spacing matches the rows.
        // Both are created in setupRecycler, which must therefore have run first.
        List<BaseTaskInfoItem> taskInfoItems = TaskInfo.buildItemList(taskInfo);
        itemDecoration.setTaskItems(taskInfoItems);
        taskAdapter.setItems(taskInfoItems);
        taskAdapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Teardown mirrors registration: dialog, login observer, both EventEye observers and the
        // skin listener.
        DialogFactory.dismissDialog(dialog);
        if (this.loginObserver != null) {
            NotificationMgr.removeObserver("LOGIN_STATE_CHANGE", this.loginObserver);
        }
        EventEye.unRegisterObserver("ACTION_ON_UPDATE_TASK_CENTER_INFO", TAG, taskCenterObserver);
        EventEye.unRegisterObserver("ACTION_ON_TASK_FINISH", TAG, taskFinishObserver);
        SkinManager.getInstance().removeSkinChangedListener(skinListener);

        if (handler != null) {
            // Drops pending sign-in retries and any delayed cooldown redraw, so neither runs after
            // destruction.
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Held in fields so the same lambda instances that were registered can be unregistered in
     * onDestroy.
     */
    private EventEye.IObserver taskFinishObserver = (s, observable, bundle) -> onTaskFinish(s, observable, bundle);

    private EventEye.IObserver taskCenterObserver = (s, observable, bundle) -> onTaskCenterUpdate(s, observable, bundle);

    private void onTaskFinish(String s, EventEye.CustomObservable observable, Bundle bundle) {
        // The "task_type" value is used as the task id for the request, and an event without a
        // bundle is ignored.
        if (bundle != null) {
            String taskType = bundle.getString("task_type");
            loadTaskList(taskType);
        }
    }

    private void onTaskCenterUpdate(String s, EventEye.CustomObservable observable, Bundle bundle) {
        Activity activity = getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        showTasks(TaskInfo.getInstance());
        // An empty result, meaning a size of 0 or 1, shows the network error and keeps the list
        // hidden. Loaded data flags hasPendingTaskToast so onResume stops reloading.
        if (TaskInfo.getInstance().baseTaskInfoItems.size() <= 1) {
            loadView.showNetworkError();
            IntegrationUtil.hasPendingTaskToast = false;
            recyclerView.setVisibility(View.GONE);
        } else {
            loadView.hideAnimation();
            IntegrationUtil.hasPendingTaskToast = true;
            recyclerView.setVisibility(View.VISIBLE);
        }

    }

    private void claimInitialTask() {
        // Claims initial task "1" once for a logged-in user when it exists and is unfinished.
        // parseResponse turns the reply into a check of code 200, success marks it finished and
        // redraws, and errors are ignored.
        if (PiAccountManager.getInstance(BaseMainApplication.getInstance(),TAG).getUser() == null) {
            return;
        }
        final TaskInfoInitial initialTask = TaskInfo.getInstance().findInitialTask("1");
        if (initialTask == null || initialTask.isFinish) {
            return;
        }
        XZDataAgent.finishTask("1",new IRequestCallback() {

            @Override
            public Object parseResponse(JSONObject s) {
                return s.optInt("code") == 200;
            }

            @Override
            public void onResult(Result rb) {
                Activity activity = IntegrationTaskFragment.this.getActivity();
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                initialTask.isFinish = true;
                if (taskAdapter != null) {
                    taskAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onError(int code, JSONObject errobj, String responseString) {

            }
        });
    }

    private void finishRewardedVideoTask() {
        // The same id that toDetailStyle styles, so completion updates that row's counters.
        String taskId = "11";

        // 提交任务完成数据
        XZDataAgent.finishTask(taskId,new IRequestCallback() {
            @Override
            public Object parseResponse(JSONObject s) {
                return s;
            }

            @Override
            public void onResult(Result rb) {
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                log.d("finishRewardedVideoTask() - upload success，refresh RewardedTask item, set hasRefreshedWalletFragment to false");
                // The counter and time are kept in memory and also saved, so they survive a new
                // instance. For example, with dailyCount 3 and a count going from 2 to 3,
                // isTaskAvailable turns false and the row shows finished.
                rewardedCount++;
                lastRewardTime = System.currentTimeMillis();
                IntegrationUtil.saveDailyCompleteCount(taskId,rewardedCount);
                IntegrationUtil.saveLastCompleteTime(taskId, lastRewardTime);
                // 观看视频后处于冷却时间，直到过了冷却时间。
                if (currentDaily != null && currentDaily.timeInterval > 0) {
                    handler.sendEmptyMessageDelayed(10001, currentDaily.timeInterval);
                }
                String toastStr = IntegrationUtil.getTaskRewardText(taskId, "4");
                if (!TextUtils.isEmpty(toastStr)) {
                    IntegrationToastUtils.showToast(BaseMainApplication.getInstance(), toastStr);
                }
                // The used ad is dropped, so showing again needs a new load, which the playback
                // listener starts.
                rewardedAd = null;
                IntegrationUtil.isDailyTaskSyncing = false;
            }

            @Override
            public void onError(int code, JSONObject errobj, String responseString) {

            }
        });
    }

    private boolean isRewardedAdReady() {
        return rewardedAd != null && rewardedAd.isReady();
    }

    private boolean isTaskAvailable(TaskInfoDaily daily) {
        if (daily == null) {
            // A missing task is treated as available, so callers that pass null are never blocked.
            return true;
        }
        // 只在首次判断时读取已完成次数
        if (rewardedCount == -1) {
            rewardedCount = IntegrationUtil.getDailyCompleteCount(daily.taskId);
        }
        // A dailyCount of 0 or less means no limit. With dailyCount 3, a count of 2 is available
        // and a count of 3 is not.
        return daily.dailyCount <= 0 || rewardedCount < daily.dailyCount;
    }

    private boolean isCoolingDown(TaskInfoDaily daily) {
        if (daily == null) {
            return false;
        }
        if (lastRewardTime == -1) {
            lastRewardTime = IntegrationUtil.getLastCompleteTime(daily.taskId);
        }
        // For example, with a timeInterval of 30000 and a last completion 10000 ms ago, the
        // elapsed 10000 is at most 30000, so the task is still cooling down.
        return daily.timeInterval > 0 && System.currentTimeMillis() - lastRewardTime <= daily.timeInterval;
    }

    @Override
    public void onSkinChanged() {
        // A skin change redraws every row so the views pick up the new skin.
        if (this.taskAdapter != null) {
            this.taskAdapter.notifyDataSetChanged();
        }
    }
}
