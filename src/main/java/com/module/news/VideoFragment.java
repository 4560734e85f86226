/*
 * Shows the video tab: a toolbar, a tab strip and a pager of channel pages built from the user's
 * video channel list. EventEye observers react to channel-list updates, weather results, hot-word
 * refreshes, app-wall config changes and requests to jump to the "0x010100" channel. A shared
 * Handler runs a repeating hot-word ticker, the weather badge loader and a short pager touch lock.
 * A floating app-wall icon fades in and out as the list scroll state changes. The channel list,
 * selected page and app-wall flags survive recreation through a Parcelable, and callers reach the
 * tab through string commands in call().
 */
package com.module.news;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.alnedex.analysis.AnalysisProxy;
import com.alnedex.core.event.EventEye;
import com.alnedex.core.statusbar.StatusBarUtil;
import com.alnedex.core.utils.DensityUtils;
import com.alnedex.data.sharedpre.SharedPreferenceStorage;
import com.module.arouter.IModule;
import com.module.base.animation.AnimationUtils;
import com.module.base.application.BaseFragment;
import com.module.base.application.BaseMainApplication;
import com.module.base.application.NewsBaseFragment;
import com.module.base.channel.interest.InterestTools;
import com.module.base.channel.interest.UserInterest;
import com.module.base.main.callbacks.IJumpToForYouEnable;
import com.module.base.main.ui.PagerSlidingTabStrip;
import com.module.base.skin.SkinHelper;
import com.module.base.util.ViewUtil;
import com.module.base.weather.model.WeatherInfo;
import com.module.base.widget.INetLinearLayout;
import com.module.base.widget.IViewPager;
import com.module.base.widget.ScrollerRelativeLayout;
import com.module.news.list.adapter.ChannelFragmentStatePagerAdapter;
import com.module.news.list.fragment.ChannelFragment;
import com.module.news.search.SearchCache;
import com.module.news.search.main.ui.SearchActivity;
import com.open.appwall.ui.CommonWebActivity;
import com.open.appwall.AwMain;
import com.open.appwall.webview.AwConfig;
import com.open.appwall.webview.SingletonConfig;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Reachable by router path; callers drive the tab through call(), and isJumpToForYouEnabled
 * reports whether a "0x010100" channel exists.
 */
@Route(path = "/news/video")
public class VideoFragment extends BaseFragment implements IJumpToForYouEnable, IModule {
    /**
     * These tags are paired with an event name on registration, and onDestroy must pass the same
     * event, tag and observer to unregister.
     */
    private static final String INTEREST_OBSERVER = "VideoFragment";
    private static final String ON_APPWALL_CONGFIG_CHANGED_OBSERVER = "VideoFragment";
    private static final String ON_WEATHER_BACK_OBSERVER = "VideoFragment";
    private static final String ACTION_GET_HOT_WORD = "VideoFragment";

    /**
     * Read from a skin dimension in applySkinAlpha; it is the end value of the fade-in and the
     * start value of the fade-out, and it stays 0 until the icon is first created.
     */
    private float skinAlpha;
    /**
     * Holds the running fade; each animation's end listener sets it back to null.
     */
    private ObjectAnimator alphaAnimator;
    private ScrollerRelativeLayout scrollLayout;
    private View toolbar;
    private ArrayList<UserInterest> interests;
    /**
     * Updated on every page selection, saved in ISaveState, reapplied by setupPager and used by
     * refreshChannels to keep the same scenario selected.
     */
    private int selectedPage = 0;

    /**
     * 工具栏底部边距的偏移量
     */
    private int toolbarMarginOffset;

    private ChannelFragmentStatePagerAdapter pagerAdapter;
    private PagerSlidingTabStrip tabStrip;
    private IViewPager viewPager;
    private INetLinearLayout netLayout;
    private ImageView channelIcon; // 频道栏选择
    private View searchView; // 搜索
    private TextView hotSearchText;
    private View weatherInfoView;
    private ImageView weatherIcon;
    private TextView weatherTemperature;
    /**
     * Runs the weather, hot-word and touch-unlock runnables; onDestroy drops every pending
     * callback on it.
     */
    private IHandler handler = new IHandler();

    /**
     * 频道变更
     */
    private EventEye.IObserver interestObserver = new EventEye.IObserver() {
        @Override
        public void onUpdate(String eventID, EventEye.CustomObservable observable, Bundle bundle) {
            // refreshChannels may need getActivity().getApplicationContext() to reload channels,
            // so events arriving after the activity is gone are ignored.
            if (getActivity() == null || getActivity().isFinishing()) {
                log.i("MainHomeActivity is finish !!!");
                return;
            }

            // Only acts when the bundle's "data" string names this action; the new list is read
            // from "data2". A null list is dropped here, while an empty list reaches
            // refreshChannels and falls back to the stored channels.
            if (bundle != null && "ACTION_UPDATE_INTEREST_VIDEO".equals(bundle.getString("data"))) {
                ArrayList<UserInterest> interests = bundle.getParcelableArrayList("data2");
                if (interests != null) {
                    refreshChannels(interests);
                }
            }
        }
    };

    /**
     * 跳转到ForYou频道
     */
    private EventEye.IObserver forYouObserver = new EventEye.IObserver() {
        @Override
        public void onUpdate(String eventID, EventEye.CustomObservable observable, Bundle bundle) {
            // Touch is off only during the 800 ms lock below, so a second jump request inside that
            // window is ignored.
            if (!viewPager.isTouchable()) {
                return;
            }
            // Moves to the "0x010100" channel, or to page 0 when none exists.
            tabStrip.getViewPager().setCurrentItem(getDefaultChannelIndex());

            // 暂时禁用 ViewPager 的触摸
            viewPager.setTouchable(false);
            // Restores touch after 800 ms; if the fragment is destroyed first, onDestroy removes
            // this callback.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    viewPager.setTouchable(true);
                }
            }, 800);
        }
    };

    /**
     * Falls back to the first page, unlike isJumpToForYouEnabled, which passes -1 to detect a
     * missing channel.
     */
    private int getDefaultChannelIndex() {
        return findChannelIndex(0);
    }

    /**
     * 查找 0x010100 频道的下标，找不到时返回 defaultIndex
     */
    private int findChannelIndex(int defaultIndex) {
        // Requires interests to be loaded (loadChannels does this in onViewCreated). The scan
        // returns the first match: for scenarios [a, 0x010100, 0x010100] it returns 1.
        int count = interests.size();
        for (int i = 0; i < count; i++) {
            if ("0x010100".equals(interests.get(i).scenario)) {
                return i;
            }
        }
        return defaultIndex;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // The inflated layout is kept across view recreation, so later calls return the same
        // ScrollerRelativeLayout instead of inflating again.
        if (scrollLayout == null) {
            scrollLayout = (ScrollerRelativeLayout) inflater.inflate(R.layout.tab_video, container, false);
        }
        return scrollLayout;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initViews must run first because bindListeners sets listeners on the views it looks up.
        initViews(scrollLayout);
        bindListeners();
    }

    @Override
    protected void onSaveState(Bundle outState) {
        super.onSaveState(outState);
        // Saved under the key "VideoFragment", which onRestoreState reads back.
        outState.putParcelable("VideoFragment", new ISaveState(interests, selectedPage, appWallEnabled, appWallHidden));
    }

    @Override
    protected void onRestoreState(Bundle savedInstanceState) {
        super.onRestoreState(savedInstanceState);
        // A restored non-null interests list makes loadChannels skip both the channel reload and
        // the config read, so the restored appWallEnabled is kept.
        ISaveState state = savedInstanceState.getParcelable("VideoFragment");
        if (state != null) {
            interests = state.interests;
            selectedPage = state.selectedPage;
            appWallEnabled = state.appWallEnabled;
            appWallHidden = state.appWallHidden;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (viewPager != null) {
            viewPager.requestFocus();
        }

        NewsBaseFragment f = null;
        if (pagerAdapter != null) {
            f = pagerAdapter.getPrimaryFragment();
        }

        // Only marks the current page visible when it is resumed but hidden; onPause applies the
        // reverse check.
        if (f != null && f.isResumed() && !f.getUserVisibleHint()) {
            f.setUserVisibleHint(true);
        }
        // 获取天气预报
        handler.removeCallbacks(weatherRunnable);
        // Each runnable is removed before it is posted, so at most one copy is pending. The
        // hot-word post starts its 5-second loop.
        handler.post(weatherRunnable);

        handler.removeCallbacks(hotWordRunnable);
        handler.post(hotWordRunnable);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the hot-word loop; the weather runnable does not repeat, so it needs no removal
        // here.
        handler.removeCallbacks(hotWordRunnable);

        NewsBaseFragment f = null;
        if (pagerAdapter != null) {
            f = pagerAdapter.getPrimaryFragment();
        }

        if (f != null && f.isResumed() && f.getUserVisibleHint()) {
            f.setUserVisibleHint(false);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the icon lets the next showAppWallIcon build a fresh one for the new view.
        ViewUtil.removeFromParent(appWallIcon);
        appWallIcon = null;
        if (netLayout != null) {
            // Pairs with registerNetBroadCast in bindListeners.
            netLayout.unRegisterNetBroadCast();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        log.i("onHiddenChanged() hidden:" + hidden);
        NewsBaseFragment f = null;
        if (pagerAdapter != null) {
            f = pagerAdapter.getPrimaryFragment();
        }

        if (f != null) {
            // Forwards the hidden state to the current child page so it can react like the parent.
            f.onHiddenChanged(hidden);
        }
    }

    @Override
    public void onDestroy() {
        // Clearing with a null token removes every pending runnable, including the 800 ms touch
        // unlock and the hot-word loop. This runs before the observers are unregistered.
        handler.removeCallbacksAndMessages(null);
        EventEye.unRegisterObserver("ACTION_UPDATE_INTEREST_VIDEO", INTEREST_OBSERVER, interestObserver);
        EventEye.unRegisterObserver("ACTION_ON_APPWALL_CONGFIG_CHANGED", ON_APPWALL_CONGFIG_CHANGED_OBSERVER, appWallConfigObserver);
        EventEye.unRegisterObserver("ACTION_ON_WEATHER_BACK", ON_WEATHER_BACK_OBSERVER, weatherObserver);
        EventEye.unRegisterObserver("ACTION_GET_HOT_WORD", ACTION_GET_HOT_WORD, hotWordObserver);
        EventEye.unRegisterObserver("ACTION_INTEREST_TO_FORYOU_VIDEO", INTEREST_OBSERVER, forYouObserver);

        super.onDestroy();

        log.v("onDestroy...");
    }

    /**
     * 初始化控件
     */
    private void initViews(View view) {
        toolbar = view.findViewById(R.id.toolbar);
        channelIcon = (ImageView) view.findViewById(R.id.main_channel_icon);
        searchView = view.findViewById(R.id.main_search);
        hotSearchText = (TextView) view.findViewById(R.id.main_search_hot);
        tabStrip = (PagerSlidingTabStrip) view.findViewById(R.id.video_tabs);
        viewPager = (IViewPager) view.findViewById(R.id.video_viewpager);
        netLayout = (INetLinearLayout) view.findViewById(R.id.video_channel_net_layoutContainer);
        weatherInfoView = view.findViewById(R.id.news_weather_info);
        weatherIcon = (ImageView) view.findViewById(R.id.news_weather_icon);
        weatherTemperature = (TextView) view.findViewById(R.id.news_weather_temperature);
        // Opens the weather link only once WeatherRunnable holds data; any exception from starting
        // the activity or logging is caught and printed.
        weatherInfoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (weatherRunnable.info != null) {
                    try {
                        Intent intent = new Intent(getActivity(), CommonWebActivity.class);
                        intent.putExtra("url", weatherRunnable.info.link_weather);
                        intent.putExtra("extra_from", 1);
                        startActivity(intent);

                        AnalysisProxy.onEvent(BaseMainApplication.getInstance(), "home_weather_click");
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        });
        // Hidden until WeatherRunnable has loaded an icon bitmap.
        weatherInfoView.setVisibility(View.GONE);

        StatusBarUtil.addStatusBarHeight(toolbar, 2);

        boolean is4Noticia = "mata".equals("noticias");
        is4Noticia = is4Noticia || "hotoday".equals("noticias");
        searchView.setVisibility(is4Noticia ? View.GONE : View.VISIBLE);

        // loadChannels must run before showAppWallIcon, because the first load is what sets
        // appWallEnabled.
        loadChannels();
        showAppWallIcon();
    }

    /**
     * 绑定监听并注册事件
     */
    private void bindListeners() {
        // Both views share one debounced listener, so its click timer covers clicks on either
        // view.
        channelIcon.setOnClickListener(tabClickListener);
        searchView.setOnClickListener(tabClickListener);
        tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Stored so that saving state and refreshChannels know the current page.
                selectedPage = position;
                NewsBaseFragment f = null;
                if (pagerAdapter != null) {
                    f = pagerAdapter.getPrimaryFragment();
                }
                if (f != null) {
                    f.setUserVisibleHint(true);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
        });
        tabStrip.setOnTabClickListener(new PagerSlidingTabStrip.ITabClickListener() {
            @Override
            public void onTabClick(int position) {
                // Every tab click passes the literal "scenario" to selectChannel, whatever the
                // position.
                selectChannel("scenario");
            }
        });
        netLayout.registerNetBroadCast();
        EventEye.registerObserver("ACTION_ON_WEATHER_BACK", ON_WEATHER_BACK_OBSERVER, weatherObserver);
        EventEye.registerObserver("ACTION_GET_HOT_WORD", ACTION_GET_HOT_WORD, hotWordObserver);
        EventEye.registerObserver("ACTION_UPDATE_INTEREST_VIDEO", INTEREST_OBSERVER, interestObserver);
        EventEye.registerObserver("ACTION_ON_APPWALL_CONGFIG_CHANGED", ON_APPWALL_CONGFIG_CHANGED_OBSERVER, appWallConfigObserver);
        EventEye.registerObserver("ACTION_INTEREST_TO_FORYOU_VIDEO", INTEREST_OBSERVER, forYouObserver);
        // The hosting activity must implement IScrollProgressListener, or this cast throws
        // ClassCastException.
        scrollLayout.setProgressListener((ScrollerRelativeLayout.IScrollProgressListener) getActivity());
    }

    private View.OnClickListener tabClickListener = new View.OnClickListener() {

        // Time of the last accepted click. With clicks at 1000, 1400 and 1700 ms, the second is
        // dropped (400 < 650) and the third is accepted (700 after 1000); Math.abs also rejects
        // clicks that arrive within 650 ms when the clock moves backwards.
        long lastClickTime = 0;

        @Override
        public void onClick(View v) {
            long currentTimeMillis = System.currentTimeMillis();
            if (Math.abs(currentTimeMillis - lastClickTime) < 650) {
                return;
            }
            lastClickTime = currentTimeMillis;

            int id = v.getId();
            if (id == R.id.main_channel_icon) {
                selectChannel("upperleft");
            } else if (id == R.id.main_search) {
                // The tag holds the keyword list that hotWordRunnable last displayed; it is null
                // until one has been shown.
                ArrayList<String> hotWords = null;
                if (hotSearchText.getTag() != null) {
                    hotWords = (ArrayList<String>) hotSearchText.getTag();
                }
                SearchActivity.startWithWords(getActivity(), 1, hotWords);

                AnalysisProxy.onEvent(getActivity(), "home_search_click");
            }
        }
    };

    private EventEye.IObserver hotWordObserver = new EventEye.IObserver() {
        @Override
        public void onUpdate(String eventID, EventEye.CustomObservable observable, Bundle bundle) {
            // While paused the event is ignored, because onResume posts the runnable anyway.
            if (isResumed()) {
                handler.post(hotWordRunnable);
            }
        }
    };

    private Runnable hotWordRunnable = new Runnable() {
        @Override
        public void run() {
            StringBuilder hotWords = new StringBuilder(64);
            ArrayList<String> keywordList = SearchCache.getInstance().nextVideoKeywords();
            // Joins the keywords with " | ": ["a","b","c"] becomes "a | b | c". A null or empty
            // list gives "".
            int size = keywordList != null ? keywordList.size() : 0;
            if (keywordList != null && keywordList.size() > 0) {
                for (int i = 0; i < size; i++) {
                    hotWords.append(keywordList.get(i));
                    if (i != size - 1) {
                        hotWords.append(" | ");
                    }
                }
            }
            String keywords = hotWords.toString();
            String oldKeywords = hotSearchText.getText().toString();
            // An empty or unchanged result leaves the current text and tag in place.
            if (!TextUtils.isEmpty(keywords) && !keywords.equals(oldKeywords)) {
                // The slide-up runs only when replacing existing text; any running animation is
                // cancelled first so the two do not overlap.
                if (!TextUtils.isEmpty(oldKeywords)) {    // 之前有数据
                    Animation animation = hotSearchText.getAnimation();
                    if (animation != null) {
                        animation.cancel();
                    }

                    hotSearchText.setText(keywords);
                    AnimationUtils.slideUp(hotSearchText, 500, 0, null);
                } else {
                    hotSearchText.setText(keywords);
                }
                // SearchActivity later receives this list through the search click.
                hotSearchText.setTag(keywordList);
            }
            // 重复
            handler.removeCallbacks(hotWordRunnable);
            // The runnable reschedules itself every 5 s whether or not the text changed; the
            // removal above keeps a single copy pending even when the observer also posted it.
            handler.postDelayed(hotWordRunnable, 5000);
        }
    };

    /**
     * Shared by weatherObserver, which fills info, and the weather click handler, which reads
     * info.link_weather.
     */
    private WeatherRunnable weatherRunnable = new WeatherRunnable();
    private EventEye.IObserver weatherObserver = new EventEye.IObserver() {
        @Override
        public void onUpdate(String eventID, EventEye.CustomObservable observable, Bundle bundle) {
            Parcelable p = null;
            if (bundle != null) {
                p = bundle.getParcelable("data");
            }

            // instanceof already rejects null, so only a WeatherInfo payload is accepted.
            if (p != null && p instanceof WeatherInfo) {
                weatherRunnable.info = (WeatherInfo) p;
                handler.removeCallbacks(weatherRunnable);
                // Removing the pending copy and delaying by 10 ms collapses a burst of events into
                // one load.
                handler.postDelayed(weatherRunnable, 10);
            }
        }
    };

    private class WeatherRunnable implements Runnable {
        /**
         * Set by weatherObserver; while it is null, run() tries the cached JSON instead.
         */
        public WeatherInfo info;

        @Override
        public void run() {
            if (info == null) {
                // Falls back to the JSON cached under "request_weather_cache"; a parse failure
                // leaves info null and nothing is shown.
                String text = SharedPreferenceStorage.getString(BaseMainApplication.getInstance(), "request_weather_cache");
                if (!TextUtils.isEmpty(text)) {
                    try {
                        info = WeatherInfo.Parser.parse(new JSONObject(text));
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }

            if (info != null) {
                // The white icon is loaded as a Bitmap through the application context, so the
                // request is not tied to this fragment's lifecycle. The badge becomes visible,
                // with its temperature, only once a non-null bitmap arrives.
                Glide.with(BaseMainApplication.getInstance()).asBitmap().load(info.iconWhite).into(new SimpleTarget() {
                    @Override
                    public void onResourceReady(Object resource, Transition transition) {
                        applyBitmap((Bitmap) resource, transition);
                    }

                    public void applyBitmap(Bitmap resource, Transition<? super Bitmap> transition) {
                        if (resource != null) {
                            weatherIcon.setImageBitmap(resource);
                            weatherTemperature.setText(info.temp);
                            weatherInfoView.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }
        }
    }

    /**
     * 应用墙开关变更
     */
    private EventEye.IObserver appWallConfigObserver = new EventEye.IObserver() {
        @Override
        public void onUpdate(String eventID, EventEye.CustomObservable observable, Bundle bundle) {
            // Ignores config changes once the activity is gone, since the icon needs
            // getActivity().
            if (getActivity() == null || getActivity().isFinishing()) {
                return;
            }

            AwConfig config = SingletonConfig.getInstance(BaseMainApplication.getInstance()).getConfig();
            // Bit 0 of switchValue decides: 3 (binary 11) enables the icon, 2 (binary 10) disables
            // it, and a null config disables it.
            appWallEnabled = (config != null && (config.switchValue & 1) == 1);

            if (appWallEnabled) {
                showAppWallIcon();
            } else {
                // Nulling the field makes a later enable build a new icon instead of reusing a
                // detached one.
                ViewUtil.removeFromParent(appWallIcon);
                appWallIcon = null;
            }
        }
    };

    /**
     * 加载频道
     */
    private void loadChannels() {
        // Only the first load reads the channels and the app-wall config; a restored list skips
        // both.
        if (interests == null) {
            interests = InterestTools.loadVideoChannels(getActivity().getApplicationContext(), null);

            AwConfig config = SingletonConfig.getInstance(BaseMainApplication.getInstance()).getConfig();
            appWallEnabled = (config != null && (config.switchValue & 1) == 1);
        }
        setupPager();
    }

    private void setupPager() {
        // Every entry with a non-empty name is marked selected.
        if (interests.size() > 0) {
            for (UserInterest interest : interests) {
                if (interest != null && !TextUtils.isEmpty(interest.name)) {
                    interest.selected = true;
                }
            }
        } else {
            // With no channels, the tab strip is hidden and a single recommend channel is inserted
            // so the pager still has one page.
            tabStrip.setVisibility(View.GONE);

            UserInterest ui = new UserInterest(-1, BaseMainApplication.getInstance().getString(R.string.tab_recommend_title),
                    "0x01100b", 0);
            ui.selected = true;
            interests.add(0, ui);
        }

        // The adapter receives the same list object, so the in-place changes in refreshChannels
        // reach it through notifyDataSetChanged.
        pagerAdapter = new ChannelFragmentStatePagerAdapter(getChildFragmentManager(), interests);
        viewPager.setAdapter(pagerAdapter);
        tabStrip.setViewPager(viewPager);
        // Reapplies the saved or last selected page once the adapter is in place.
        viewPager.setCurrentItem(selectedPage);

        updateTabLayout();
    }

    /**
     * 刷新频道列表
     */
    private void refreshChannels(final ArrayList<UserInterest> newInterests) {
        // Stays 0 when the current scenario is missing from the new list.
        int newSelectedPage = 0;

        ArrayList<UserInterest> temp = newInterests;
        // A null or empty new list is replaced by the stored video channels.
        if (temp == null || temp.size() <= 0) {
            temp = InterestTools.loadVideoChannels(getActivity().getApplicationContext(), null);
        }

        // 更新 ChannelFragment 的频道列表
        NewsBaseFragment f = pagerAdapter != null ? pagerAdapter.getPrimaryFragment() : null;
        // The current page updates its footer before the channel list is replaced.
        if (f instanceof ChannelFragment) {
            ((ChannelFragment) f).updateFooter();
        }

        // 当前的频道
        if (selectedPage >= 0 && selectedPage < interests.size()) {
            // Keeps the same scenario selected by a case-insensitive match: if the current page is
            // 2 with "B" and the new list is [A, b, C], newSelectedPage becomes 1.
            UserInterest ui = interests.get(selectedPage);
            String scenario = ui.scenario;
            for (int i = 0, count = temp.size(); i < count; i++) {
                UserInterest next = temp.get(i);
                if (next.scenario.equalsIgnoreCase(scenario)) {
                    newSelectedPage = i;
                    break;
                }
            }
        }

        // Updated in place rather than reassigned, because the adapter holds this same list.
        interests.clear();
        interests.addAll(temp);
        for (UserInterest interest : interests) {
            if (interest != null && !TextUtils.isEmpty(interest.name)) {
                interest.selected = true;
            }
        }

        // The adapter learns the new count before the page moves; the tab strip is refreshed
        // afterward so it shows both the new titles and the new position.
        pagerAdapter.notifyDataSetChanged();
        // Moves without animation, and only when the index actually changed.
        if (newSelectedPage != selectedPage && newSelectedPage >= 0) {
            tabStrip.getViewPager().setCurrentItem(newSelectedPage, false);
        }
        tabStrip.notifyDataSetChanged();
        updateTabLayout();
    }

    /**
     * The nested class is static, so it keeps no reference to the fragment.
     */
    private static final class IHandler extends Handler {

    }

    private void updateTabLayout() {
        int channelCount = interests.size();
        // With one channel or none, the tabs are hidden and toolbar_margin_top is added to the
        // toolbar's bottom margin: 1 channel gives toolbarMarginOffset plus the dimension, 3
        // channels give toolbarMarginOffset alone. The float sum is truncated by the int cast.
        boolean channelGone = channelCount <= 1;
        tabStrip.setVisibility(channelGone ? View.GONE : View.VISIBLE);

        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) toolbar.getLayoutParams();
        layoutParams.setMargins(layoutParams.leftMargin, layoutParams.topMargin, layoutParams.rightMargin, (int) (toolbarMarginOffset +
                (channelGone ? getResources().getDimension(R.dimen.toolbar_margin_top) : 0)));
        toolbar.setLayoutParams(layoutParams);
    }

    /**
     * 选择频道，用于频道按钮和标签点击等操作事件
     */
    public void selectChannel(String scenario) {
        // Forwards the scenario unchanged to the current page, and only when that page is a
        // ChannelFragment.
        NewsBaseFragment f = pagerAdapter != null ? pagerAdapter.getPrimaryFragment() : null;
        if (f instanceof ChannelFragment) {
            ((ChannelFragment) f).refreshChannel(scenario);
        }
    }

    public void reportTabVisit() {
        // Logs a visit to the video tab; call() runs it on "onModuleTabChecked".
        AnalysisProxy.onEvent(getActivity(), "tab_Video");
    }

    public void handleTabClick(String scenario) {
        selectChannel(scenario);
    }

    // --------------------------------------应用墙------------------------------------------
    private boolean appWallEnabled = false;
    /**
     * Blocks a second fade from starting while one is running.
     */
    private boolean appWallAnimating = false;
    /**
     * True once a fade-out has been requested; it is saved and restored so the icon keeps its
     * visibility after recreation.
     */
    private boolean appWallHidden = false;
    private ImageView appWallIcon;

    private void showAppWallIcon() {
        // When the app wall is off, nothing is created or shown.
        if (!appWallEnabled) {
            return;
        }

        if (appWallIcon == null) {
            appWallIcon = new ImageView(getActivity());
            appWallIcon.setImageResource(R.drawable.news_list_application_wall_enter_icon);
            appWallIcon.setPadding(0, 0, DensityUtils.dp2px(getActivity(), 15), 0);

            // apply skin
            applySkinAlpha();
            appWallIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AwMain.openAppWall(getActivity());
                }
            });
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup
                    .LayoutParams.WRAP_CONTENT);
            // Pins the icon to the bottom-right corner of scrollLayout, with 15 dp of right
            // padding and a 15 dp bottom margin.
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            layoutParams.rightMargin = 0;
            layoutParams.bottomMargin = DensityUtils.dp2px(getActivity(), 15);
            ViewUtil.addView(scrollLayout, appWallIcon, layoutParams);
            // A new icon starts hidden if the restored state says it was hidden.
            appWallIcon.setVisibility(appWallHidden ? View.GONE : View.VISIBLE);
        } else {
            // Fades back in only when it is hidden, not animating and not visible. The flags are
            // set before the animation starts, so repeated scroll events do nothing meanwhile.
            if (appWallHidden && !appWallAnimating && (appWallIcon != null) && appWallIcon.getVisibility() != View.VISIBLE) {
                appWallAnimating = true;
                appWallHidden = false;

                appWallIcon.setVisibility(View.VISIBLE);
                // Fades from 0 to the skin alpha over 500 ms; the end listener clears the busy
                // flag.
                alphaAnimator = ObjectAnimator.ofFloat(appWallIcon, "alpha", 0, skinAlpha);
                alphaAnimator.setDuration(500);
                alphaAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        appWallAnimating = false;
                        alphaAnimator = null;
                    }
                });
                alphaAnimator.start();
            }
        }
    }

    public void applySkinAlpha() {

        // Without an icon, skinAlpha keeps its previous value.
        if (appWallIcon != null) {
            int skinImgAlphaId;
            if (SkinHelper.isNightMode()) {
                skinImgAlphaId = R.dimen.skin_img_alpha_night;
            } else {
                skinImgAlphaId = R.dimen.skin_img_alpha;
            }
            TypedValue typedValue = new TypedValue();
            // Night mode and day mode read different dimension resources, each holding a float;
            // getFloat reads it from the resolved value.
            getResources().getValue(skinImgAlphaId, typedValue, true);
            skinAlpha = typedValue.getFloat();
            appWallIcon.setAlpha(skinAlpha);
        }
    }

    private void hideAppWallIcon() {
        if (!appWallEnabled) {
            return;
        }
        // Mirrors the guard in showAppWallIcon: it acts only when the icon is visible and shown,
        // with no fade running.
        if (!appWallHidden && !appWallAnimating && appWallIcon != null && appWallIcon.getVisibility() == View.VISIBLE) {
            appWallAnimating = true;
            appWallHidden = true;
            alphaAnimator = ObjectAnimator.ofFloat(appWallIcon, "alpha", skinAlpha, 0);
            alphaAnimator.setDuration(500);
            alphaAnimator.cancel();
            // The listener hides the icon captured here, so it affects the animated view even if
            // appWallIcon is nulled or replaced before the fade ends.
            final ImageView icon = appWallIcon;
            alphaAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    appWallAnimating = false;
                    icon.setVisibility(View.GONE);
                    alphaAnimator = null;
                }
            });

            alphaAnimator.start();
        }
    }

    /**
     * Parcelable snapshot for onSaveState. Its constructor and writeToParcel must keep the same
     * order: list, int, then two bytes.
     */
    private static final class ISaveState implements Parcelable {
        int selectedPage = 0;
        ArrayList<UserInterest> interests;

        boolean appWallEnabled;
        boolean appWallHidden;

        /**
         * Reads in the order writeToParcel writes; any non-zero byte restores as true.
         */
        protected ISaveState(Parcel in) {
            interests = in.createTypedArrayList(UserInterest.CREATOR);
            selectedPage = in.readInt();

            appWallEnabled = in.readByte() != 0;
            appWallHidden = in.readByte() != 0;
        }

        public ISaveState(ArrayList<UserInterest> interests, int selectedPage, boolean appWallEnabled, boolean appWallHidden) {
            this.interests = interests;
            this.selectedPage = selectedPage;
            this.appWallEnabled = appWallEnabled;
            this.appWallHidden = appWallHidden;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeTypedList(interests);
            dest.writeInt(selectedPage);
            dest.writeByte((byte) (appWallEnabled ? 1 : 0));
            dest.writeByte((byte) (appWallHidden ? 1 : 0));
        }

        @Override
        public int describeContents() {
            // No file descriptors are written, so the mask is 0.
            return 0;
        }

        /**
         * getParcelable in onRestoreState rebuilds the snapshot through this creator.
         */
        public static final Creator<ISaveState> CREATOR = new Creator<ISaveState>() {
            @Override
            public ISaveState createFromParcel(Parcel in) {
                return new ISaveState(in);
            }

            @Override
            public ISaveState[] newArray(int size) {
                return new ISaveState[size];
            }
        };
    }

    // ---------------------------- IModule ----------------------------

    @Override
    public Object call(String method, Object... args) {
        // Dispatches on the method name and ignores unknown names. Only "isListScrolling" and
        // "onListScrollChanged" return a value; the rest return null. A missing or wrongly typed
        // args[0] throws, and the exception is caught, printed, and null is returned.
        try {
            if ("onModuleTabChecked".equals(method)) {
                reportTabVisit();
            } else if ("onModuleTabClicked".equals(method)) {
                handleTabClick((String) args[0]);
            } else if ("isListScrolling".equals(method)) {
                return isListScrolling();
            } else if ("onListScrollChanged".equals(method)) {
                // args[0] is unboxed from Boolean; the result is whatever scrollLayout reports.
                return updateScrollVisibility((Boolean) args[0]);
            } else if ("onScrollToDefault".equals(method)) {
                resetScroll();
            } else if ("onSkinChanged".equals(method)) {
                onSkinChanged();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    @Override
    public boolean isJumpToForYouEnabled() {
        // Passing -1 turns "no 0x010100 channel" into false instead of falling back to page 0.
        return findChannelIndex(-1) >= 0;
    }

    public boolean isListScrolling() {
        // Reports false before the layout has been inflated.
        return scrollLayout == null ? false : scrollLayout.isScrolling();
    }

    public boolean updateScrollVisibility(boolean hide) {
        if (scrollLayout == null) {
            return false;
        }

        // Hiding also fades out the app-wall icon and showing fades it back in; the returned value
        // comes from scrollLayout.
        if (hide) {
            hideAppWallIcon();
            return scrollLayout.hidden();
        } else {
            showAppWallIcon();
            return scrollLayout.show();
        }
    }

    public void resetScroll() {
        if (scrollLayout == null) {
            return;
        }

        // Does nothing before the layout exists.
        scrollLayout.scrollToDefault();
    }

    public void onSkinChanged() {
        // Rereads the alpha for the current night mode; it takes effect only if the icon exists.
        applySkinAlpha();
    }
}
