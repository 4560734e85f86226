/*
 * Shows the user's wallet: current and total money, points measured against a cap from TaskInfo,
 * and two tabbed record lists for exchanges and income. The root view is inflated once and reused.
 * onCreateView registers two event observers, and onDestroy removes them. loadData sends two
 * independent requests: the wallet summary feeds updateWallet, and the income detail feeds
 * updateIncomeDetail. Any callback that arrives after the activity is gone is ignored. The static
 * IntegrationUtil.isDailyTaskSyncing flag is set true when a load starts or succeeds and false on
 * error, and onResume reloads only while it is false.
 */
package com.module.integration.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alnedex.analysis.AnalysisProxy;
import com.alnedex.core.event.EventEye;
import com.alnedex.core.log.LogFactory;
import com.alnedex.datasdk.model.entity.common.Result;
import com.alnedex.datasdk.model.task.TaskInfo;
import com.alnedex.datasdk.model.wallet.UserIncomeDetail;
import com.alnedex.datasdk.model.wallet.UserWallet;
import com.alnedex.datasdk.network.IRequestCallback;
import com.module.base.application.BaseFragment;
import com.module.base.application.BaseMainApplication;
import com.module.base.controller.CommonWebViewController;
import com.module.base.controller.LoginController;
import com.module.base.main.ui.OriginPagerSlidingTabStrip;
import com.module.base.models.NewsSharedDialog;
import com.module.base.setting.adapter.MessageAdapter;
import com.module.base.setting.ui.DialogFactory;
import com.module.base.widget.HistoryViewPager;
import com.module.base.widget.LoadingAnimationView;
import com.module.integration.R;
import com.module.integration.adapter.IntegrationWalletAdapter;
import com.module.integration.net.NetImpl;
import com.module.integration.util.IntegrationUrlUtil;
import com.module.integration.util.IntegrationUtil;
import com.module.integration.widget.IntegrationWalletItemDecoration;

import org.json.JSONObject;

public class IntegrationWalletFragment extends BaseFragment {
    /**
     * Kept across view recreation, so later onCreateView calls return the same view without wiring
     * listeners again.
     */
    private View rootView;

    private HistoryViewPager viewPager;
    private OriginPagerSlidingTabStrip pagerTabStrip;
    private LoadingAnimationView loadingView;

    private TextView currentMoneyCountText;
    private TextView totalMoneyCountText;
    private TextView currentPointCountText;
    private TextView totalPointCountText;
    private TextView tips1Text;
    private TextView tips2Text;
    private TextView changeText;

    private NewsSharedDialog shareDialog;

    //兑换记录tab控件
    private RecyclerView irRecyclerView;
    /**
     * Visible only while its list has entries; the load-fail view next to it takes over when the
     * list is empty.
     */
    private TextView irBottomTipsText;
    private RelativeLayout irLoadFailView;

    //收益记录tab控件
    private RecyclerView moneyRecyclerView;
    private TextView moneyBottomTipsText;
    private RelativeLayout moneyLoadFailView;

    /**
     * One decoration instance is added to both recycler views.
     */
    private IntegrationWalletItemDecoration itemDecoration;
    /**
     * Holds detail.goldList, the exchange-record tab; moneyAdapter holds detail.moneyList.
     */
    private IntegrationWalletAdapter irAdapter;
    private IntegrationWalletAdapter moneyAdapter;
    /**
     * Stays false until the first wallet response succeeds. While false, loadData shows the
     * full-screen loading animation and a wallet error shows the failure state. Once true,
     * refreshes update silently and errors leave the old numbers on screen.
     */
    private boolean dataLoaded = false;
    /**
     * The last non-null wallet received. updateWallet(null) redraws from it, and the share button
     * reads its invitation code.
     */
    private UserWallet walletInfo;

    /**
     * A wallet-refresh broadcast triggers a full reload of both requests, unless the activity is
     * finishing or gone.
     */
    private EventEye.IObserver walletObserver = new EventEye.IObserver() {
        @Override
        public void onUpdate(String id, EventEye.CustomObservable data, Bundle bundle) {
            Activity activity = getActivity();
            if (activity == null || activity.isFinishing()) {
                return;
            }
            loadData();
        }
    };
    /**
     * A task-center update only redraws the cached wallet, because the point cap in TaskInfo may
     * have changed; nothing is fetched.
     */
    private EventEye.IObserver taskCenterObserver = (id, data, bundle) -> onTaskCenterUpdate(id, data, bundle);

    public static IntegrationWalletFragment newInstance() {
        return new IntegrationWalletFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Views, listeners and observer registration happen on the first call only; the
        // registration is undone in onDestroy rather than per view.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.integration_wallet, container, false);
            // Clearing the flag here lets the first onResume start a load.
            IntegrationUtil.isDailyTaskSyncing = false;
            initViews(rootView);
            EventEye.registerObserver("ACTION_ON_WALLET_REFRESH", TAG, walletObserver);
            EventEye.registerObserver("ACTION_ON_UPDATE_TASK_CENTER_INFO", TAG, taskCenterObserver);
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Skips the reload while a request is in flight or after a success, because both leave the
        // flag true. An error, the ranking button or a fresh view clears it. Example: the user
        // opens the ranking page, the flag is cleared, and returning here reloads.
        if (!IntegrationUtil.isDailyTaskSyncing) {
            loadData();
        }
        // Rebinds the items already held, without fetching anything.
        if (moneyAdapter != null) {
            moneyAdapter.notifyDataSetChanged();
        }
        if (irAdapter != null) {
            irAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        LogFactory.createLog().i("Tobin onPause.............");
    }

    private void initViews(View parent) {
        viewPager = (HistoryViewPager) parent.findViewById(R.id.viewpager);
        pagerTabStrip = (OriginPagerSlidingTabStrip) parent.findViewById(R.id.pager_tab_strip);
        loadingView = (LoadingAnimationView) parent.findViewById(R.id.task_load_view);
        // Retry from the failure state: resetting dataLoaded makes loadData show the loading
        // animation again.
        loadingView.setClickListener(new LoadingAnimationView.RefreshListener() {
            @Override
            public void refresh() {
                dataLoaded = false;
                loadData();
            }
        });

        currentMoneyCountText = (TextView) parent.findViewById(R.id.wallet_current_money_count_tv);
        totalMoneyCountText = (TextView) parent.findViewById(R.id.wallet_total_money_count_tv);
        currentPointCountText = (TextView) parent.findViewById(R.id.wallet_current_point_count_tv);
        totalPointCountText = (TextView) parent.findViewById(R.id.wallet_total_point_count_tv);
        tips1Text = (TextView) parent.findViewById(R.id.wallet_tips_1);
        tips2Text = (TextView) parent.findViewById(R.id.wallet_tips_2);
        changeText = (TextView) parent.findViewById(R.id.wallet_change_tv);
        changeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                // The receiver of this event reads "key_postion". This button passes
                // "fragment_change", while the empty-list buttons pass "fragment_task".
                bundle.putString("key_postion", "fragment_change");
                EventEye.notifyObservers("ACTION_ON_CHANGE_TO_TASK_FRAGMENT", null, bundle);
                AnalysisProxy.onEvent(getContext(), "exchange_btn_click");
            }
        });

        //兑换记录tab下面的列表
        itemDecoration = new IntegrationWalletItemDecoration(getContext());

        // Each tab page inflates the same layout separately, so the ids repeat; every lookup must
        // go through its own container.
        View irContainer = LayoutInflater.from(getContext()).inflate(R.layout.integration_wallet_detail_listview_parent, null);
        irRecyclerView = (RecyclerView) irContainer.findViewById(R.id.wallet_recycleview);
        irRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        irAdapter = new IntegrationWalletAdapter(getContext());
        irRecyclerView.setAdapter(irAdapter);
        irRecyclerView.addItemDecoration(itemDecoration);
        irBottomTipsText = (TextView) irContainer.findViewById(R.id.wallet_bottom_tips);
        irLoadFailView = (RelativeLayout) irContainer.findViewById(R.id.wallet_load_fail);
        // The empty-state container itself takes no taps; the no_data_goforyou_tv child inside it
        // carries the action.
        irLoadFailView.setClickable(false);
        irContainer.findViewById(R.id.no_data_goforyou_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("key_postion", "fragment_task");
                EventEye.notifyObservers("ACTION_ON_CHANGE_TO_TASK_FRAGMENT", null, bundle);
                AnalysisProxy.onEvent(BaseMainApplication.getInstance().getApplicationContext(), "details_makemoney_click");
            }
        });

        //收益记录tab下面的列表
        View moneyContainer = LayoutInflater.from(getContext()).inflate(R.layout.integration_wallet_detail_listview_parent, null);
        moneyRecyclerView = (RecyclerView) moneyContainer.findViewById(R.id.wallet_recycleview);
        moneyRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        moneyAdapter = new IntegrationWalletAdapter(getContext());
        moneyRecyclerView.setAdapter(moneyAdapter);
        moneyRecyclerView.addItemDecoration(itemDecoration);
        moneyBottomTipsText = (TextView) moneyContainer.findViewById(R.id.wallet_bottom_tips);
        moneyLoadFailView = (RelativeLayout) moneyContainer.findViewById(R.id.wallet_load_fail);
        moneyLoadFailView.setClickable(false);
        moneyContainer.findViewById(R.id.no_data_goforyou_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("key_postion", "fragment_task");
                EventEye.notifyObservers("ACTION_ON_CHANGE_TO_TASK_FRAGMENT", null, bundle);
                AnalysisProxy.onEvent(BaseMainApplication.getInstance().getApplicationContext(), "details_makemoney_click");
            }
        });

        // Titles and views are matched by index: 0 is the exchange-record page and 1 is the income
        // page.
        String[] titles = new String[]{getResources().getString(R.string.integration_wallet_ir),
                getResources().getString(R.string.integration_wallet_money)};
        View[] views = new View[]{irContainer, moneyContainer};
        MessageAdapter pagerAdapter = new MessageAdapter(titles, views);
        viewPager.setAdapter(pagerAdapter);
        pagerTabStrip.setViewPager(viewPager);

        parent.findViewById(R.id.wallet_ranking_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonWebViewController.openWebPage(getContext(), IntegrationUrlUtil.getRankingUrl(), "", true);
                AnalysisProxy.onEvent(getContext(), "rank_btn_click");

                // Clearing the flag makes onResume reload the wallet when the user comes back from
                // the ranking page.
                IntegrationUtil.isDailyTaskSyncing = false;
            }
        });

        parent.findViewById(R.id.wallet_share_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalysisProxy.onEvent(getContext(), "show_btn_click");
                // No wallet yet, or no invitation code, is treated as not signed in and opens
                // login. Otherwise the invite is shared with the code and the total money.
                if(walletInfo == null || TextUtils.isEmpty(walletInfo.invitationCode)) {
                    LoginController.openThirdLogin(getContext());
                } else {
                    IntegrationUtil.shareInvite(getActivity(), walletInfo.invitationCode, walletInfo.totalMoney);
                }
            }
        });
    }

    /**
     * A null argument keeps the cached wallet. If nothing has been cached yet, the method returns
     * without touching any view.
     */
    public void updateWallet(UserWallet userWallet) {
        if(userWallet != null) {
            walletInfo = userWallet;
        }

        if (walletInfo == null) {
            return;
        }

        currentMoneyCountText.setText("$" + walletInfo.money);
        totalMoneyCountText.setText("$" + walletInfo.totalMoney);
        currentPointCountText.setText(walletInfo.gold + "");
        // The cap comes from the TaskInfo singleton, not from the wallet response.
        totalPointCountText.setText("/" + TaskInfo.getInstance().maxPoint);

        // Clamped at zero. Example: with maxPoint 1000 and gold 350 the remainder is 650; with
        // gold 1200 it would be -200 and becomes 0.
        int remainingPoints = Math.max(TaskInfo.getInstance().maxPoint - walletInfo.gold, 0);
        // The tips string is formatted with gold first, then the remaining points.
        tips1Text.setText(String.format(BaseMainApplication.getInstance().getResources().getString(R.string.integration_wallet_tips_1),
                walletInfo.gold, remainingPoints));
        tips2Text.setText(String.format(BaseMainApplication.getInstance().getResources().getString(R.string.integration_wallet_tips_2),
                walletInfo.exchangeRate));
    }

    /**
     * synchronized only serializes starting the requests. Their callbacks arrive later and may
     * come in either order.
     */
    private synchronized void loadData() {
        //网络请求成功或者正在进行网络请求中
        IntegrationUtil.isDailyTaskSyncing = true;
        // The animation is shown only before the first successful wallet load.
        if (!dataLoaded) {
            loadingView.showAnimation(0);
            LogFactory.createLog().i("Tobin task_load_view");
        }
        /*
         * 获取收益情况
         */
        NetImpl.requestDefault(new IRequestCallback() {
            @Override
            public Object parseResponse(JSONObject jsonObject) {
                // onResult casts result.getData() to UserWallet, so this parser and that cast must
                // agree on the type.
                UserWallet wallet = UserWallet.fromJson(jsonObject);
                return wallet;
            }

            @Override
            public void onResult(Result result) {
                // The views belong to the activity, so results that arrive after it finishes or
                // detaches are dropped.
                Activity activity = getActivity();
                if (activity == null || activity.isFinishing()) {
                    return;
                }

                UserWallet wallet = (UserWallet) result.getData();
                LogFactory.createLog().i("Tobin getUserWallet :" + wallet.toString());
                updateWallet(wallet);
                // Keeps the flag true so onResume does not reload until something clears it.
                IntegrationUtil.isDailyTaskSyncing = true;
                // hideAnimation runs only when the loading view is visible, for example on a
                // silent refresh.
                if (loadingView.getVisibility() == View.VISIBLE) {
                    loadingView.hideAnimation();
                }
                // From here on, wallet errors no longer replace the screen with the failure state.
                dataLoaded = true;
            }

            @Override
            public void onError(int errorCode, JSONObject jsonObject, String errorMsg) {
                Activity activity = getActivity();
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                // Clearing the flag makes the next onResume retry. The failure screen appears only
                // if nothing has ever loaded.
                IntegrationUtil.isDailyTaskSyncing = false;
                if (!dataLoaded) {
                    loadingView.showLoadDataFailStatus();
                }
            }
        });
        /*
         * 获取收益记录
         */
            NetImpl.requestAlternate(new IRequestCallback() {
                @Override
                public Object parseResponse(JSONObject jsonObject) {
                    LogFactory.createLog().i("Tobin getUserIncomeDetail :" + jsonObject.toString());
                    UserIncomeDetail wallet = UserIncomeDetail.fromJson(jsonObject);
                    return wallet;
                }

                @Override
                public void onResult(Result result) {
                    Activity activity = getActivity();
                    if (activity == null || activity.isFinishing()) {
                        return;
                    }

                    // updateIncomeDetail returns early on null, leaving both lists as they were.
                    UserIncomeDetail detail = (UserIncomeDetail) result.getData();
                    updateIncomeDetail(detail);
                    IntegrationUtil.isDailyTaskSyncing = true;
                    LogFactory.createLog().i("Tobin getUserIncomeDetail :" + detail.toString());
                }

                @Override
                public void onError(int errorCode, JSONObject jsonObject, String errorMsg) {
                    Activity activity = getActivity();
                    if (activity == null || activity.isFinishing()) {
                        return;
                    }

                    // Either request failing clears the flag, even if the other succeeded, so the
                    // callback that arrives last decides its value. Example: the wallet succeeds,
                    // then income fails; the flag ends false and the next onResume reloads both.
                    IntegrationUtil.isDailyTaskSyncing = false;
                }
            });
    }

    /**
     * Each list switches independently. Example: three gold entries and zero money entries give a
     * filled exchange tab with its bottom tip, and an income tab showing the empty view.
     */
    private void updateIncomeDetail(UserIncomeDetail detail) {
        if (detail == null) {
            return;
        }
        if (detail.goldList.size() > 0) {
            irLoadFailView.setVisibility(View.GONE);
            irBottomTipsText.setVisibility(View.VISIBLE);
        } else {
            irLoadFailView.setVisibility(View.VISIBLE);
            irBottomTipsText.setVisibility(View.GONE);
        }
        // The adapter's items are replaced before the redraw, so the tab shows exactly the latest
        // response.
        irAdapter.setItems(detail.goldList);
        irAdapter.notifyDataSetChanged();

        if (detail.moneyList.size() > 0) {
            moneyLoadFailView.setVisibility(View.GONE);
            moneyBottomTipsText.setVisibility(View.VISIBLE);
        } else {
            moneyLoadFailView.setVisibility(View.VISIBLE);
            moneyBottomTipsText.setVisibility(View.GONE);
        }
        moneyAdapter.setItems(detail.moneyList);
        moneyAdapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The share dialog is dismissed together with the fragment.
        DialogFactory.dismissDialog(shareDialog);

        // Unregistration uses the same event names and TAG as registration in onCreateView.
        EventEye.unRegisterObserver("ACTION_ON_WALLET_REFRESH", TAG, walletObserver);
        EventEye.unRegisterObserver("ACTION_ON_UPDATE_TASK_CENTER_INFO", TAG, taskCenterObserver);
    }

    /**
     * Redraws from the cached wallet. Only the cap text and the tips change, if TaskInfo.maxPoint
     * has moved.
     */
    private void onTaskCenterUpdate(String id, EventEye.CustomObservable data, Bundle bundle) {
        Activity activity = getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        //有必要可以通知更新界面
        updateWallet((UserWallet) null);
    }

    /**
     * Used as the observer key for both EventEye registrations.
     */
    public static final String TAG = IntegrationWalletFragment.class.getName();
}
