/*
 * Exposes the news module through an ARouter route that other modules address by path and a string
 * method id. init registers an ActivityLifecycleImp on the application. call maps each method id
 * to a news action and reads its arguments by position, through casts. Every branch returns null
 * except isNewsDetailActivity, which returns a Boolean, and an unknown id is only logged.
 */
package com.module.news;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alnedex.datasdk.model.entity.news.FlowNewsinfo;
import com.module.arouter.BaseProvider;
import com.module.base.application.BaseMainApplication;
import com.module.base.deeplink.DeepLinkInfo;
import com.module.base.statistics.NetTimeConsumeStatistics;
import com.module.news.debug.Debug;
import com.module.news.detail.controller.NewsDetailController;
import com.module.news.detail.ui.DetailSafetyOfficer;
import com.module.news.detail.ui.NewsDetailBaseActivity;
import com.module.news.detail.ui.NewsDetailVideoPlayerIFrameYoutubeActivity;
import com.module.news.detail.webcache.WebCacheManager;
import com.module.news.detail.youtube.YoutubeCache;
import com.module.news.history.HistoryNewsSource;
import com.module.news.interest.InterestKeywordsManager;
import com.module.news.list.cache.news.NewsCacheMgr;
import com.module.news.list.cache.subscription.SubscriptionCacheMgr;
import com.module.news.list.controller.PhotosSingleInstance;
import com.module.news.lock.biz.LockSourceCardManager;
import com.module.news.offline.OfflineDBSource;
import com.module.news.offline.OfflineManagerTools;
import com.module.news.push.PushActivity;
import com.module.news.service.InitiateTask;
import com.module.news.service.KeepAliveService;
import com.module.news.guides.UserThirdLoginActivity;
import com.module.news.util.PushDataHelper;

@Route(path = "/news/NewsService")
public class NewsProviderImpl implements BaseProvider {
    @Override
    public void init(Context context) {
        Application application = (Application) context.getApplicationContext();
        // Each call to init registers a new callbacks instance, and each of those starts push
        // registration once.
        application.registerActivityLifecycleCallbacks(new ActivityLifecycleImp());
    }

    @Override
    public Object call(String methodId, Object... args) {
        if ("init".equals(methodId)) {
            KeepAliveService.start();
            // Expects args[0] to be a Context; an argument of another type throws
            // ClassCastException, here and in the other branches.
            WebCacheManager.getInstance((Context) args[0]);
        } else if ("isNewsDetailActivity".equals(methodId)) {
            Class activityClass = (Class) args[0];
            // isAssignableFrom also counts subclasses, so this matches the instanceof test in
            // ActivityLifecycleImp for the same two classes.
            return (NewsDetailBaseActivity.class).isAssignableFrom(activityClass) || NewsDetailVideoPlayerIFrameYoutubeActivity.class.isAssignableFrom(activityClass);
        } else if ("loadAll".equals(methodId)) {
            // args[0] must be an Integer; it is passed on to the shared InitiateTask.
            InitiateTask.getInstance().postTask((Integer) args[0]);
        } else if ("timingRequestSourceCardConfig".equals(methodId)) {
            LockSourceCardManager.scheduleAlarm((Context) args[0], (Integer) args[1]);
        } else if ("push_loading_list_page".equals(methodId)) {
            final String pushSceneId = (String) args[0];
            // The scenario is marked locked before its list is requested for the current time with
            // the standard page size.
            NewsCacheMgr.getInstance().addLockedScenario(pushSceneId);
            NewsCacheMgr.getInstance().requestList(System.currentTimeMillis(), pushSceneId, false, NewsCacheMgr.getPageSize(), 1);
        } else if ("pushToDetail".equals(methodId)) {
            Context context = (Context) args[0];
            FlowNewsinfo flowNewsinfo = (FlowNewsinfo) args[1];
            // Three ids open a news detail: this one in a new task, startNewsDetail plainly, and
            // externalH5ToDetail with deep-link data.
            NewsDetailController.openNewsDetailInNewTask(context, flowNewsinfo);
        } else if ("register".equals(methodId)) {
            AppDaoRegistry.registerDaos();
        } else if ("push_start_loading".equals(methodId)) {
            InitiateTask.getInstance().requestAdConfig();
            InitiateTask.getInstance().fetchInterestKeywords();
        } else if ("PushActivity.startActivity".equals(methodId)) {
            final Context context = (Context) args[0];
            final String extra = (String) args[1];
            PushActivity.launchPush(context, extra);
        } else if ("startNewsDetail".equals(methodId)) {
            Context context = (Context) args[0];
            FlowNewsinfo flowNewsinfo = (FlowNewsinfo) args[1];
            NewsDetailController.openNewsDetailPlain(context, flowNewsinfo);
        } else if ("externalH5ToDetail".equals(methodId)) {
            Context context = (Context) args[0];
            FlowNewsinfo newsInfo = (FlowNewsinfo) args[1];
            DeepLinkInfo deepLinkInfo = (DeepLinkInfo) args[2];
            NewsDetailController.openNewsDetailFromExternalLink(context, newsInfo, deepLinkInfo);
        } else if ("destroy".equals(methodId)) {
            // Releases or resets the module's singletons and caches; offline mode, network timing
            // stats and interest keywords are reset only when the SDK flag is set.
            PushDataHelper.release();
            PhotosSingleInstance.getInstance().releaseAll();
            OfflineDBSource.resetInstance();
            SubscriptionCacheMgr.resetInstance();
            InitiateTask.reset();
            Debug.release();
            YoutubeCache.clearInstance();
            DetailSafetyOfficer.clearActivities();
            if (BaseMainApplication.getInstance().sdkEnabled) {
                OfflineManagerTools.setOfflineMode(false);
                NetTimeConsumeStatistics.resetStats();
                InterestKeywordsManager.getInstance().reset();
            }
        } else if ("checkDBHistoryDataExpired".equals(methodId)) {
            HistoryNewsSource.getInstance().trimOldNewsAsync();
        } else if ("third_login".equals(methodId)) {
            Context context = (Context) args[0];
            // Casting Object to int unboxes an Integer, so a null or non-Integer tag throws.
            int tag = (int) args[1];
            UserThirdLoginActivity.startWithRequestFrom(context, tag);
        } else {
            // Unknown ids fall through to a verbose log and the shared null return.
            Log.v("Testing", "No method id matches " + methodId);
        }
        return null;
    }
}
