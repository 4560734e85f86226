/*
 * A three-page tabbed screen. It registers under the route "/integration/main" and also answers
 * module calls by string key. A view pager with a tab strip holds child pages. An event observer
 * switches pages by a key in the event bundle, and each page selection is reported to analytics.
 * Leaving the exchange tab (index 2), either by swiping away or by hiding the fragment, broadcasts
 * wallet and account refresh events. When a host calls onTaskTabSelected, the next onResume asks
 * the server whether new gold was granted and shows the returned message as a toast. No new
 * request starts while one is pending or within five seconds of the last reply.
 */
package com.module.integration;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alnedex.analysis.AnalysisProxy;
import com.alnedex.core.event.EventEye;
import com.alnedex.core.log.LogFactory;
import com.alnedex.core.statusbar.StatusBarUtil;
import com.alnedex.datasdk.model.entity.Integration.IntegrationCheckNewGold;
import com.alnedex.datasdk.model.entity.common.Result;
import com.alnedex.datasdk.network.IRequestCallback;
import com.module.arouter.IModule;
import com.module.base.application.BaseFragment;
import com.module.base.application.BaseMainApplication;
import com.module.base.main.callbacks.IRefreshListener;
import com.module.base.main.ui.OriginPagerSlidingTabStrip;
import com.module.base.widget.HistoryViewPager;
import com.module.integration.adapter.IntegrationAdapter;
import com.module.integration.dialog.DialogFactory;
import com.module.integration.net.NetImpl;
import com.module.integration.util.IntegrationToastUtils;
import com.module.integration.util.IntegrationUtil;

import org.json.JSONObject;

@Route(path = "/integration/main")
public class IntegrationFragment extends BaseFragment implements IModule {

    /**
     * The event registry identifies this observer by this tag. Registration in initViews and
     * removal in onDestroy must use the same action and tag.
     */
    private static final String observerTag = "com.module.integration.IntegrationFragment";
    private View rootView;
    private HistoryViewPager viewPager;
    private OriginPagerSlidingTabStrip tabStrip;
    private IRefreshListener refreshListener;
    private Dialog dialog;

    /**
     * Public so a caller can set it before the view is created. initViews applies it only when it
     * is between 0 and 2.
     */
    public int initialTab = 0;
    public int selectedTab = initialTab;
    /**
     * Index of the exchange tab. Leaving it triggers the refresh broadcasts, and the
     * "fragment_change" event opens it.
     */
    private final int changeTabIndex = 2;
    /**
     * Set by onTaskTabSelected and used up by the next onResume.
     */
    private boolean needsRefresh = false;
    /**
     * Together with lastRequestTime, this limits requestNewGoldCheck to one pending request and a
     * five-second gap.
     */
    private boolean requestInFlight = false;
    private long lastRequestTime = 0;
    private IntegrationAdapter adapter = null;
    private Handler handler = new Handler();
    private final String rewardShowTimeKey = "read_reward_show_time";
    private final String rewardShowCountKey = "read_reward_show_count";


    /**
     * Maps the bundle's "key_postion" value to a page: fragment_task goes to 0, fragment_wallet to
     * 1 and fragment_change to 2. A missing key falls back to "wrong", which matches nothing.
     * Events that arrive before the views exist, or with no bundle, are ignored.
     */
    private EventEye.IObserver observer = new EventEye.IObserver() {
        @Override
        public void onUpdate(String action, EventEye.CustomObservable observable, Bundle params) {
            if ( viewPager != null && params != null) {
                String key = params.getString("key_postion", "wrong");
                switch (key){
                    case "fragment_change":
                        viewPager.setCurrentItem(changeTabIndex);
                        break;
                    case "fragment_task":
                        viewPager.setCurrentItem(0);
                        break;
                    case "fragment_wallet":
                        viewPager.setCurrentItem(1);
                        break;
                    default:
                        break;
                }
            }
        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // If the host activity does not implement IRefreshListener, the cast throws and is
            // caught here. The listener then stays null and the scroll-to-default calls are
            // skipped.
            refreshListener = (IRefreshListener) getActivity();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The inflated view is kept in a field, so the views, adapter and observer registration
        // are set up once per fragment instance and the same view is returned on later calls.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.integration, container, false);
            initViews(rootView);
            selectInitialTab();
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (needsRefresh) {
            // The flag is cleared before the request, so later resumes skip the check unless
            // onTaskTabSelected sets it again.
            needsRefresh = false;
            requestNewGoldCheck();
        }

        // isVisible is true only while the fragment is added, not hidden, and its view is shown.
        if (isVisible()) {
            if (refreshListener != null) {
                refreshListener.scrollToDefault();
            }
        }
    }

    @Override
    public void onDestroy() {
        EventEye.unRegisterObserver("ACTION_ON_CHANGE_TO_TASK_FRAGMENT", observerTag, observer);
        if (adapter != null) {
            // The adapter's child fragments are cleared and the field is nulled so nothing keeps
            // using this adapter after destroy.
            adapter.clearFragments();
            adapter = null;
        }
        // Dismiss the dialog, if any
        DialogFactory.dismissDialog(dialog);
        super.onDestroy();
    }

    private void initViews(final View rootView) {
        EventEye.registerObserver("ACTION_ON_CHANGE_TO_TASK_FRAGMENT", observerTag, observer);

        viewPager = (HistoryViewPager) rootView.findViewById(R.id.viewpager);
        tabStrip = (OriginPagerSlidingTabStrip) rootView.findViewById(R.id.pager_tab_strip);

        StatusBarUtil.addStatusBarHeight(rootView.findViewById(R.id.toolbar), 2);

        // Using the child fragment manager ties the pages to this fragment's own lifecycle.
        adapter = new IntegrationAdapter(getChildFragmentManager());
        viewPager.setAdapter(adapter);
        tabStrip.setViewPager(viewPager);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                reportTabClick(position);
                // selectedTab still holds the previous page here, so the refresh fires only when
                // moving off tab 2 to another page. Going from 2 to 0 refreshes; going from 0 to 2
                // does not.
                if (selectedTab == changeTabIndex && selectedTab != position) {
                    refreshWalletAndAccount();
                }
                selectedTab = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // Any other initialTab leaves the pager on its default page and selectedTab unchanged.
        if (initialTab >= 0 && initialTab <= 2) {
            viewPager.setCurrentItem(initialTab);
            selectedTab = initialTab;
        }
    }

    /**
     * Reports the first tab's click event once, when the view is first built.
     */
    private void selectInitialTab() {
        reportTabClick(0);
    }

    private void requestNewGoldCheck() {
        // Example: if the last reply arrived at 10000 ms, calls before 15001 ms are skipped. Calls
        // are also skipped while a request is pending.
        if (!requestInFlight && (System.currentTimeMillis() - lastRequestTime) > 5000) {
            requestInFlight = true;
            NetImpl.requestCommonData(createNewGoldCallback());
        }
    }

    private void reportTabClick(int position) {
        switch (position) {
            case 0: {
                AnalysisProxy.onEvent(getContext(), "navigation_money_click");
                break;
            }
            case 1: {
                AnalysisProxy.onEvent(getContext(), "navigation_wallet_click");
                break;
            }
            case 2: {
                AnalysisProxy.onEvent(getContext(), "navigation_exchange_click");
                break;
            }
            default:
                break;
        }
    }

    public void setNeedsRefresh(boolean needsRefresh) {
        this.needsRefresh = needsRefresh;
    }

    /**
     * parseResponse turns the JSON into an IntegrationCheckNewGold object. When the result holds
     * that type, onResult clears the in-flight flag and records the time; any other result goes to
     * onError, which does the same. Both return early once the activity is gone or finishing.
     */
    private IRequestCallback createNewGoldCallback() {
        return new IRequestCallback() {
            @Override
            public Object parseResponse(JSONObject jsonObject) {
                return jsonObject != null ? IntegrationCheckNewGold.parse(jsonObject) : null;
            }

            @Override
            public void onResult(Result result) {
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                LogFactory.createLog().d("Integration - getUserHasNewGoldCallback():result=" + result.getData());
                if (result.getData() instanceof IntegrationCheckNewGold) {
                    requestInFlight = false;
                    lastRequestTime = System.currentTimeMillis();
                    BaseMainApplication app = BaseMainApplication.getInstance();
                    IntegrationCheckNewGold integrationCheckNewGold = (IntegrationCheckNewGold) result.getData();
                    // The toast needs both a grant and a non-empty message. Before it is shown,
                    // the daily-task sync flag is cleared and a wallet refresh is broadcast.
                    if (integrationCheckNewGold.isNewGoldGranted() && !TextUtils.isEmpty(integrationCheckNewGold.getMessage())) {
                        // Refresh wallet
                        IntegrationUtil.isDailyTaskSyncing = false;
                        EventEye.notifyObservers("ACTION_ON_WALLET_REFRESH", null, null);
                        // Show the new gold message
                        IntegrationToastUtils.showToastWithDuration(app, integrationCheckNewGold.getMessage(), Toast.LENGTH_LONG);
                    }
                } else {
                    onError(-1, null, "context is null");
                }
            }

            @Override
            public void onError(int errCode, JSONObject json, String errMsg) {
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                requestInFlight = false;
                lastRequestTime = System.currentTimeMillis();
                LogFactory.createLog().d("getUserIsNewGold error: " + errMsg + ", response: " + json);
            }
        };
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hiding the fragment while tab 2 is showing counts as leaving it, so the same refresh
        // fires as when swiping away.
        if (hidden && selectedTab == changeTabIndex) {
            refreshWalletAndAccount();
        }
        if (!hidden) {
            if (refreshListener != null) {
                refreshListener.scrollToDefault();
            }
        }
    }

    private void refreshWalletAndAccount() {
        EventEye.notifyObservers("ACTION_ON_WALLET_REFRESH", null, null);
        EventEye.notifyObservers("ACTION_ON_UPDATE_ACCOUNT", null, null);
    }

    /**
     * Reached through call("onModuleTabChecked"). It logs the tab click and sets up a new-gold
     * check for the next onResume.
     */
    public void onTaskTabSelected() {
        AnalysisProxy.onEvent(getContext(), "tab_task_click");
        setNeedsRefresh(true);
    }

    /**
     * Dispatches by key. params[0] is cast without a check, so a missing or wrongly typed argument
     * throws, and the catch returns null. Only the two scroll keys return a value, a boxed
     * Boolean; every other key returns null.
     */
    @Override
    public Object call(String key, Object... params) {
        try {
            if ("onModuleTabChecked".equals(key)) {
                onTaskTabSelected();
            } else if ("onModuleTabClicked".equals(key)) {
                onTabClicked((String) params[0]);
            } else if ("isListScrolling".equals(key)) {
                return isListScrolling();
            } else if ("onListScrollChanged".equals(key)) {
                return onListScrollChanged((Boolean) params[0]);
            } else if ("onScrollToDefault".equals(key)) {
                onScrollToDefault();
            } else if ("onSkinChanged".equals(key)) {
                onSkinChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public void onTabClicked(String action) {

    }

    /**
     * Always false, so call("isListScrolling") returns Boolean.FALSE.
     */
    public boolean isListScrolling() {
        return false;
    }

    public boolean onListScrollChanged(boolean isScrollUp) {
        return false;
    }

    public void onScrollToDefault() {

    }

    public void onSkinChanged() {

    }
}
