/*
 * Hosts the private-message tab: a two-page pager with a message list and a contacts page, a tab
 * strip with badges above each tab, and a login prompt shown while logged out. The module host
 * drives it through call with string actions, and the event bus drives it through onUpdate for
 * login, new-friend counts and group creation. The view is built once in onCreateView, in this
 * order: pages, views, listeners, then the pager and its adapter. After login the pages and
 * adapter are rebuilt with fresh fragments, and the shared session use case is re-created for the
 * new user id.
 */
package com.module.im;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.alnedex.analysis.AnalysisProxy;
import com.alnedex.core.event.EventEye;
import com.alnedex.core.statusbar.StatusBarUtil;
import com.alnedex.core.utils.DensityUtils;
import com.alnedex.core.utils.ScreenUtils;
import com.module.arouter.IModule;
import com.module.base.application.BaseFragment;
import com.module.base.application.BaseMainApplication;
import com.module.base.application.NewsBaseFragment;
import com.module.base.circle.util.CircleUserUtil;
import com.module.base.main.ui.OriginPagerSlidingTabStrip;
import com.module.base.util.CircleCoreUtil;
import com.module.im.circle.chat.data.IMSessionsUseCase;
import com.module.im.circle.repository.IMDataRepository;
import com.module.im.message.MessageFragmentAdapter;
import com.module.im.message.contact.ContactFragment;
import com.module.im.message.contact.data.remote.NewFriendServerSource;
import com.module.im.message.im.IMFragment;

import java.util.ArrayList;

/**
 * 私信Tab
 */
@Route(path = "/im/main")
public class MessageFragment extends NewsBaseFragment implements EventEye.IObserver,IModule {
    /**
     * Created on the thread that constructs the fragment, so it posts to that thread's looper. Its
     * only use here is the delayed new-friend refresh, which onDestroy cancels if it is still
     * pending.
     */
    IHandler handler = new IHandler();

    private static class IHandler extends Handler {
    }

    private OriginPagerSlidingTabStrip tabStrip;
    private ViewPager viewPager;
    /**
     * Index of the selected page, 0 for messages and 1 for contacts. The page listener updates it,
     * and it is re-applied whenever the adapter is set or rebuilt.
     */
    private int currentPage = 0;
    private MessageFragmentAdapter adapter;
    /**
     * fragments and titles are parallel lists. Index 0 always holds an IMFragment and index 1 a
     * ContactFragment, and the cast in onPageSelected relies on that.
     */
    private ArrayList<BaseFragment> fragments;
    private ArrayList<String> titles;
    private View contentView;
    private TextView newFriendPrompt;
    private TextView newMessagePrompt;
    /**
     * Inflated from a ViewStub on the first logged-out update and kept afterwards, so null means
     * the login prompt was never shown.
     */
    private LinearLayout loginOutView;
    private TextView loginButton;

    /**
     * Sends an analytics event each time the host reports this module's tab as checked.
     */
    public void reportMessageClick(){
        AnalysisProxy.onEvent(getContext(), "Home_message_click");
    }

    @Override
    public Object call(String action, Object... params) {
        // Unknown actions fall through to null. An empty params array or a value of the wrong type
        // throws inside the try, is printed, and also yields null, so callers never see the
        // exception.
        try {
            if ("onModuleTabChecked".equals(action)) {
                reportMessageClick();
            } else if ("onModuleTabClicked".equals(action)) {
                String entry = (String) params[0];
                handleModuleTabClicked(entry);
            } else if ("isListScrolling".equals(action)) {
                return isListScrolling();
            } else if ("onListScrollChanged".equals(action)) {
                boolean isBottom = (Boolean) params[0];
                return handleListScrollChanged(isBottom);
            } else if ("onScrollToDefault".equals(action)) {
                scrollToDefault();
            } else if ("onSkinChanged".equals(action)) {
                handleSkinChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflates and wires the view once and then caches it. Later calls return the same view
        // without creating fragments, listeners or adapters again.
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.im_tab_message, container, false);
            initFragments();
            initViews(contentView);
            registerListeners();
            initViewPager();
        }
        return contentView;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the pending one-second refresh so it cannot run after destruction. The three
        // unregister calls must use the same actions and key as registerListeners.
        handler.removeCallbacksAndMessages(null);
        EventEye.unRegisterObserver("ACTION_AFTER_LOGIN", "MessageFragment", this);
        EventEye.unRegisterObserver("ACTION_GET_NEW_FRIEND", "MessageFragment", this);
        EventEye.unRegisterObserver("ACTION_GROUP_CREATE", "MessageFragment", this);
    }

    private void initFragments() {
        // Each title starts the tag of its page (the adapter appends a time suffix), so tab order
        // and the lookup of existing pages depend on the order of these strings.
        titles = new ArrayList<>(2);
        titles.add(getResources().getString(R.string.my_msg));
        titles.add(getResources().getString(R.string.message_tab_contact));
        fragments = new ArrayList<>(2);
        IMFragment imFragment = (IMFragment) findFragmentByTitle(titles.get(0));
        if (imFragment == null) {
            imFragment = new IMFragment();
        }
        ContactFragment contactFragment = (ContactFragment) findFragmentByTitle(titles.get(1));
        if (contactFragment == null) {
            contactFragment = new ContactFragment();
        }
        // 优先复用FragmentManager中已有的Fragment
        fragments.add(imFragment);
        fragments.add(contactFragment);
    }

    /**
     * The page fragment whose tag starts with the title, or null.
     */
    private Fragment findFragmentByTitle(String title) {
        // Searches the same fragment manager that is handed to the adapter and returns the first
        // fragment, in the manager's list order, whose tag starts with the title. Fragments
        // without a tag are skipped.
        for (Fragment fragment : getFragmentManager().getFragments()) {
            if (fragment.getTag() != null && fragment.getTag().startsWith(title)) {
                return fragment;
            }
        }
        return null;
    }

    private void initViews(View view) {
        tabStrip = (OriginPagerSlidingTabStrip) view.findViewById(R.id.message_tabs);
        viewPager = (ViewPager) view.findViewById(R.id.message_viewpager);
        newMessagePrompt = view.findViewById(R.id.new_message_prompt);
        newFriendPrompt = view.findViewById(R.id.new_friend_prompt);
        StatusBarUtil.addStatusBarHeight(tabStrip, 1);
        StatusBarUtil.addStatusBarHeight(tabStrip, 3);
        View promptLayout = contentView.findViewById(R.id.message_prompt);
        StatusBarUtil.addStatusBarHeight(promptLayout, 2);
    }

    private void registerListeners() {
        tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Stored so that the rebuild after login restores the same page. Only the contacts
                // page reacts to selection, by refreshing itself when its data is stale.
                currentPage = position;
                if (currentPage == 1) {
                    ContactFragment fragment = (ContactFragment) fragments.get(1);
                    fragment.refreshIfStale();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // Registered under the key MessageFragment. onDestroy removes exactly these three, so any
        // action added here needs a matching unregister there.
        EventEye.registerObserver("ACTION_AFTER_LOGIN", "MessageFragment", this);
        EventEye.registerObserver("ACTION_GET_NEW_FRIEND", "MessageFragment", this);
        EventEye.registerObserver("ACTION_GROUP_CREATE", "MessageFragment", this);
    }

    private void initViewPager() {
        // Order matters here. The pager gets its adapter before the strip is bound to it, and
        // badge positions are computed only after binding so the tab views can be measured.
        adapter = new MessageFragmentAdapter(getFragmentManager(), titles, fragments);
        viewPager.setAdapter(adapter);
        tabStrip.setViewPager(viewPager);
        viewPager.setCurrentItem(currentPage);
        adjustPromptPositions();
        // Posted through handler so that onDestroy can cancel it if the fragment goes away within
        // that second.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                NewFriendServerSource.refreshNewFriendCount();
            }
        }, 1000);
        updateLoginState();
    }

    @Override
    public void onUpdate(String action, EventEye.CustomObservable observable, Bundle bundle) {
        if ("ACTION_AFTER_LOGIN".equals(action)) {
            // Order matters here. reset clears the singleton first, so the following getInstance
            // builds a new instance with the logged-in user's id instead of returning the old
            // one.
            IMSessionsUseCase.getInstance(BaseMainApplication.getInstance()).reset();
            IMSessionsUseCase.getInstance(new IMDataRepository(BaseMainApplication.getInstance(), CircleUserUtil.getUserId()));

            // Fresh fragments replace the old ones in place, keeping IMFragment at 0 and
            // ContactFragment at 1. A new adapter is then set so the pager shows them instead of
            // the pages built before login.
            this.fragments.clear();
            this.fragments.add(new IMFragment());
            this.fragments.add(new ContactFragment());

            adapter = new MessageFragmentAdapter(getFragmentManager(), titles, fragments);
            viewPager.setAdapter(adapter);
            tabStrip.setViewPager(viewPager);
            viewPager.setCurrentItem(currentPage);
            updateLoginState();
        } else if ("ACTION_GET_NEW_FRIEND".equals(action)) {
            if (bundle != null) {
                // getLong returns 0 when the key is absent, so a missing count hides the badge.
                // For example, 3 shows it, while 0 or -1 hides it. A null bundle leaves the badge
                // unchanged.
                long v = bundle.getLong("data");
                newFriendPrompt.setVisibility(v <= 0 ? View.GONE : View.VISIBLE);
            }
        } else if ("ACTION_GROUP_CREATE".equals(action)) {
            // Jumps to the message list. If the pager was on contacts, the page listener then
            // records 0 as currentPage.
            viewPager.setCurrentItem(0);
        }
    }

    private void adjustPromptPositions() {
        // Runs only when the strip holds at least two tab views. Otherwise the badges keep their
        // layout margins, and the casts below require the badges' parent to use
        // FrameLayout.LayoutParams.
        if (tabStrip.getTabsContainer().getChildCount() >= 2) {
            int width = ScreenUtils.getScreenWidth(getContext());
            int offset = DensityUtils.dp2px(getContext(), 2);
            int top = DensityUtils.dp2px(getContext(), 6);
            TextView tab = (TextView) tabStrip.getTabsContainer().getChildAt(0);
            float textWidth = tab.getPaint().measureText((String) tab.getText());
            // Treats the tab centres as one quarter and three quarters of the screen width, and
            // puts each badge at the end of its title text, pulled back by offset. Example: a 1080
            // px screen, a 100 px title and a 6 px offset give 1080/4 + 50 - 6 = 314 for the first
            // tab and 810 + 50 - 6 = 854 for the second. width/4 is integer division, so a 1081 px
            // screen also gives 270.
            int left = (int) (width / 4 + textWidth / 2 - offset);
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) newMessagePrompt.getLayoutParams();
            params.leftMargin = left;
            params.topMargin = top;
            newMessagePrompt.setLayoutParams(params);
            tab = (TextView) tabStrip.getTabsContainer().getChildAt(1);
            textWidth = tab.getPaint().measureText((String) tab.getText());
            left = (int) (width / 4 * 3 + textWidth / 2 - offset);
            params = (FrameLayout.LayoutParams) newFriendPrompt.getLayoutParams();
            params.leftMargin = left;
            params.topMargin = top;
            newFriendPrompt.setLayoutParams(params);
        }
    }

    public void handleModuleTabClicked(String entry) {

    }

    public boolean handleListScrollChanged(boolean bottom) {
        return false;
    }

    public boolean isListScrolling() {
        return false;
    }

    public void scrollToDefault() {

    }


    @Override
    public String getListReportScenario() {
        return "0x0822ff";
    }

    @Override
    public void onOfflineModeChanged(boolean newOfflineMode) {

    }

    public void handleSkinChanged() {

    }

    private void updateLoginState(){
        if(CircleUserUtil.isLoggedIn()){
            // There is nothing to hide if the stub was never inflated. Otherwise the prompt is
            // hidden and its click listener dropped.
            if(loginOutView != null) {
                loginOutView.setVisibility(View.GONE);
                loginButton.setOnClickListener(null);
            }
        }else {
            // A ViewStub can inflate only once, so the inflated layout and its button are kept and
            // reused on later logged-out calls.
            if(loginOutView == null) {
                ViewStub viewStub = contentView.findViewById(R.id.login_out_view_stub);
                loginOutView = (LinearLayout) viewStub.inflate();
                loginButton = loginOutView.findViewById(R.id.message_login_btn);
            }
            loginOutView.setVisibility(View.VISIBLE);
            // The listener is set again on every logged-out call and opens the login route with
            // the host activity.
            loginButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ARouter.getInstance().build("/news/third_login").navigation(getActivity());
                }
            });
        }
    }

}
