/*
 * Hosts the circle tab: a pager of two circle list pages under a tab strip, rebuilt whenever the
 * login state changes. The root view is inflated once and then kept, so views, pager and observers
 * are set up a single time across view recreations and torn down in onDestroy. The host drives it
 * through call(), which routes tab checks, refresh requests, scroll show and hide, and a page to
 * show on the next resume; refreshes are throttled and forwarded to the visible page. currentPage,
 * updated by the pager listener, indexes pageFragments for resume, hidden and refresh handling.
 */
package com.module.circle;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alnedex.analysis.AnalysisProxy;
import com.alnedex.core.event.EventEye;
import com.alnedex.core.event.NotificationMgr;
import com.alnedex.core.statusbar.StatusBarUtil;
import com.alnedex.core.utils.NetworkUtil;
import com.module.arouter.IModule;
import com.module.base.application.BaseFragment;
import com.module.base.application.BaseMainApplication;
import com.module.base.main.callbacks.IRefreshListener;
import com.module.base.main.ui.OriginPagerSlidingTabStrip;
import com.module.base.main.ui.PagerSlidingTabStrip;
import com.module.base.widget.IViewPager;
import com.module.base.widget.ScrollerRelativeLayout;
import com.module.circle.home.ui.CircleAttentionCircleFragment;
import com.module.circle.home.ui.CircleBaseFragment;
import com.module.circle.home.ui.CircleHotCircleFragment;
import com.module.circle.home.ui.CircleMyCircleFragment;
import com.module.circle.home.ui.ICircleAutoPullDown;

import java.util.Observable;
import java.util.Observer;

@Route(path = "/circle/main")
public class CircleFragment extends BaseFragment implements EventEye.IObserver, IModule, ICircleAutoPullDown {

    /**
     * Observer id for EventEye; registration and removal must use the same value.
     */
    private final static String TAG = "CircleFragment";

    private IViewPager viewPager;

    private OriginPagerSlidingTabStrip tabStrip;
    private Fragment[] pageFragments;

    private IRefreshListener refreshListener;

    private ScrollerRelativeLayout rootView;
    private Observer loginStateObserver;


    /**
     * Index into pageFragments of the selected page; it survives initPager rebuilds.
     */
    private int currentPage = 0;
    /**
     * -1 means nothing is waiting; any other value is applied on the next resume.
     */
    private int pendingPage = -1;

    /**
     * Time in milliseconds of the last refresh let through, used for the 500 ms throttle.
     */
    private long lastRefreshTime = 0;

    /**
     * Kept so a rebuild can remove the previous listener before adding a new one.
     */
    private ViewPager.OnPageChangeListener pageChangeListener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // refreshListener stays null when the host activity does not implement IRefreshListener,
        // and every use checks for that.
        if (getActivity() instanceof IRefreshListener) {
            refreshListener = (IRefreshListener) getActivity();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Built only on the first call; later calls return the same root, so the pager and
        // observers are not created twice.
        if (rootView == null) {
            rootView = (ScrollerRelativeLayout) inflater.inflate(R.layout.cirlce_tab_circle, container, false);
            initViews();
            initPager();
            registerObservers();
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        // Removes exactly what registerObservers added, using the stored lambda and the same key
        // and TAG.
        if (loginStateObserver != null) {
            NotificationMgr.removeObserver("LOGIN_STATE_CHANGE", loginStateObserver);
        }
        EventEye.unRegisterObserver("CIRCLE_CREATING_CIRCLE", TAG, this);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Applies a page requested through setPendingPage once, then clears it so later resumes do
        // not jump back to it.
        if (-1 != pendingPage && viewPager != null) {
            viewPager.setCurrentItem(pendingPage);
            pendingPage = -1;
        }

        // Lets the visible page reload: the my-circle page refreshes its pending data and the
        // attention page refreshes only if needed.
        if (pageFragments[currentPage] instanceof CircleMyCircleFragment) {
            ((CircleMyCircleFragment) pageFragments[currentPage]).refreshPendingData();
        } else if (pageFragments[currentPage] instanceof CircleAttentionCircleFragment) {
            ((CircleAttentionCircleFragment) pageFragments[currentPage]).refreshIfNeeded();
        }
    }

    private void initViews() {
        viewPager = (IViewPager) rootView.findViewById(R.id.circle_fragment_vp);
        tabStrip = (OriginPagerSlidingTabStrip) rootView.findViewById(R.id.pager_tab_strip);
        StatusBarUtil.addStatusBarHeight(tabStrip, 2);
    }

    private void initPager() {
        // Titles and pages are parallel arrays; position 0 is CircleMyCircleFragment and 1 is
        // CircleAttentionCircleFragment, which the analytics event below relies on.
        String[] titles = {
            getString(R.string.circle_find_foucs_more),
            getString(R.string.circle_home_tab_attention_circle),
        };

        // Each call makes new page instances and a new adapter, which is how a login change resets
        // the content.
        pageFragments = new Fragment[]{
            new CircleMyCircleFragment(),
            new CircleAttentionCircleFragment(),
        };
        viewPager.setAdapter(new CirclePagerAdapter(getFragmentManager(), titles, pageFragments));
        // Removing the old listener keeps a single listener after rebuilds; otherwise each login
        // change would add another, and every swipe would log analytics and refresh more than
        // once.
        if (pageChangeListener != null) {
            viewPager.removeOnPageChangeListener(pageChangeListener);
        }
        viewPager.addOnPageChangeListener(pageChangeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                currentPage = position;

                // Position 0 logs the my-circle event; any other position logs the popular-circle
                // event.
                String usage = position == 0 ? "My_circle_tab_click" : "Pop_circle_tab_click";
                AnalysisProxy.onEvent(BaseMainApplication.getInstance(), usage);

                // Every page must extend CircleBaseFragment or this cast throws; the root is shown
                // again only when the new page already has data.
                if (((CircleBaseFragment) pageFragments[position]).hasData()) {
                    handleListScrollChanged(false);
                }
                // Tells the host the list is not scrolled down, whatever the page's data state.
                if (refreshListener != null) {
                    refreshListener.onListScrollChanged(false);
                }

                if (pageFragments[position] instanceof CircleMyCircleFragment) {
                    ((CircleMyCircleFragment) pageFragments[position]).refreshPendingData();
                } else if (pageFragments[position] instanceof CircleAttentionCircleFragment) {
                    ((CircleAttentionCircleFragment) pageFragments[position]).refreshIfNeeded();
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        tabStrip.setOnTabClickListener(new PagerSlidingTabStrip.ITabClickListener() {
            @Override
            public void onTabClick(int index) {
                // Ignores indices outside the page array, then asks the tapped page to scroll back
                // to its top.
                if (index < 0 || index >= pageFragments.length) {
                    return;
                }

                Fragment _fragment = pageFragments[index];
                if (_fragment instanceof CircleMyCircleFragment) {
                    ((CircleMyCircleFragment) _fragment).scrollToTop();
                } else if (_fragment instanceof CircleHotCircleFragment) {
                    ((CircleHotCircleFragment) _fragment).smoothScrollToHead();
                }
            }
        });

        // Restores the previously selected page after a rebuild, before the strip is bound so it
        // starts on that tab.
        viewPager.setCurrentItem(currentPage);
        tabStrip.setViewPager(viewPager);
    }

    private void onLoginStateChanged(Observable observable, Object data) {
        initPager();
    }


    private void registerObservers() {
        // Stored in a field so onDestroy can pass the same instance to removeObserver.
        loginStateObserver = (observable, data) -> onLoginStateChanged(observable, data);
        NotificationMgr.addObserver("LOGIN_STATE_CHANGE", loginStateObserver);
        EventEye.registerObserver("CIRCLE_CREATING_CIRCLE", TAG, this);
        // The host activity must implement IScrollProgressListener, or this cast throws.
        rootView.setProgressListener((ScrollerRelativeLayout.IScrollProgressListener) getActivity());
    }

    public void setPendingPage(int pendingPage) {
        this.pendingPage = pendingPage;
    }

    @Override
    public void onUpdate(String key, EventEye.CustomObservable o, Bundle arg) {
        // Events can arrive after the host activity has gone or is finishing; nothing is opened
        // then.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }

        if ("CIRCLE_CREATING_CIRCLE".equals(key)) {
            // A circle-creation event opens the current user's circle list.
            CircleController.openMyCircle(getActivity());
        }
    }

    @Override
    public void onFragmentRefresh(String trigger) {
        // Lets at most one refresh through per 500 ms: after a refresh at 1000 ms, a call at 1300
        // ms returns and one at 1600 ms goes on. The time is recorded before the network check, so
        // a call dropped for network type 0 still starts a new window.
        long current = System.currentTimeMillis();
        if (current - lastRefreshTime < 500) {
            return;
        }
        lastRefreshTime = current;

        if (NetworkUtil.getNetworkType(getContext()) == 0) {
            return;
        }

        if (viewPager == null || viewPager.getAdapter() == null) {
            return;
        }

        // The refresh goes to the page the pager currently shows, and only if that page implements
        // ICircleAutoPullDown.
        Fragment _fragment = ((CirclePagerAdapter) viewPager.getAdapter()).getItem(viewPager.getCurrentItem());
        if (_fragment instanceof ICircleAutoPullDown) {
            ((ICircleAutoPullDown) _fragment).onFragmentRefresh(trigger);
        }
    }

    public void onTabChecked() {
        AnalysisProxy.onEvent(getContext(), "Home_circle_click");
    }

    public void onTabClicked(String trigger) {
        // The trigger passed in is ignored; a tab click always refreshes with "button".
        onFragmentRefresh("button");
    }

    public boolean isListScrolling() {
        if (rootView == null) {
            return false;
        }
        return rootView.isScrolling();
    }

    /**
     * true calls hidden() on the root and false calls show(), returning what the root reports; it
     * returns false when the view was never built.
     */
    public boolean handleListScrollChanged(boolean isScooledDown) {
        if (rootView == null) {
            return false;
        }
        if (isScooledDown) {
            return rootView.hidden();
        } else {
            return rootView.show();
        }
    }

    public void scrollToDefault() {
        if (rootView == null) {
            return;
        }
        rootView.scrollToDefault();
    }

    @Override
    public Object call(String methodName, Object... args) {
        // Any exception from a bad cast or a missing argument is printed and null is returned, so
        // it never reaches the caller.
        try {
            if ("onModuleTabChecked".equals(methodName)) {
                onTabChecked();
            } else if ("onModuleTabClicked".equals(methodName)) {
                onTabClicked((String) args[0]);
            } else if ("isListScrolling".equals(methodName)) {
                return isListScrolling();
            } else if ("onListScrollChanged".equals(methodName)) {
                return handleListScrollChanged((boolean) args[0]);
            } else if ("onScrollToDefault".equals(methodName)) {
                scrollToDefault();
            } else if ("onSkinChanged".equals(methodName)) {
                onSkinChanged();
            } else if ("setWillShowPage".equals(methodName)) {
                // Expects an Integer; the page takes effect on the next onResume.
                int tab = (Integer) args[0];
                setPendingPage(tab);
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public void onSkinChanged() {

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Forwards hidden changes only to the selected page, and does nothing before the pager is
        // built.
        if (pageFragments == null || currentPage >= pageFragments.length) {
            return;
        }
        pageFragments[currentPage].onHiddenChanged(hidden);
    }


    public Fragment getCurrentFragment() {
        // Valid only after initPager has run.
        return pageFragments[currentPage];
    }
}
