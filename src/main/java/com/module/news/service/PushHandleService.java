/*
 * Handles notification taps that arrive as service starts, and picks a branch by the first
 * matching extra. An update prompt opens a store listing. A news item opens its detail, with an
 * optional splash ad and the home page. An offline-download marker opens the offline download page
 * or a configured scenario on the home screen. Each branch records an analytics event. The service
 * cannot be bound.
 */
package com.module.news.service;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.misadex.ad.AlnedexAdCache;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.alnedex.analysis.AnalysisProxy;
import com.alnedex.core.event.EventEye;
import com.alnedex.core.log.LogFactory;
import com.alnedex.datasdk.ActivityLifeCycleManager;
import com.alnedex.datasdk.model.entity.news.FlowNewsinfo;
import com.alnedex.xiaozhi.main.LoadingActivity;
import com.module.arouter.ServiceDispatcher;
import com.module.base.application.BaseMainApplication;
import com.module.base.common.AppInstall;
import com.module.base.config.ConfigMgr;
import com.module.base.config.ConfigOfflineNews;
import com.module.base.controller.MainHomeController;
import com.module.base.router.CommonRouter;
import com.module.base.update.PushUpdateData;
import com.module.news.history.HistoryNewsSource;

import org.json.JSONObject;

/**
 * 对推送进行分类处理的Service
 */
@Route(path = "/news/service_message_handle")
public class PushHandleService extends Service {
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Returns the superclass start mode. The intent is handled synchronously inside this
        // callback.
        int result = super.onStartCommand(intent, flags, startId);
        handleIntent(intent);
        return result;
    }

    private void handleIntent(@Nullable Intent intent){
        if (intent == null){
            return;
        }
        // Only the first matching extra is handled. An intent carrying both update and news extras
        // opens only the update.
        if (intent.hasExtra("push_update_data")){
            PushUpdateData updateData = intent.getParcelableExtra("push_update_data");
            // 对 updateData 进行打开操作
            openUpdate(updateData);
            return;
        }
        if (intent.hasExtra("FlowNewsinfo")) {
            FlowNewsinfo flowNewsinfo = intent.getParcelableExtra("FlowNewsinfo");
            // Defaults are filled in before any field of the item is read.
            FlowNewsinfo.Parser.fillDefaults(flowNewsinfo);
            handleNewsPush(flowNewsinfo);
            // Flag value 5 marks a tap on the ongoing notification. That tap also rotates to the
            // next item and saves the news to history.
            if (intent.getIntExtra("extra_news_notification_ongoing_flag", 0)
                    == 5) {
                KeepAliveService.showNextNotification();
                // 添加历史推荐
                HistoryNewsSource.getInstance().saveNews(flowNewsinfo, false, null);
            }
            return;
        }
        if (intent.hasExtra("push_offline_download_aci")){

            boolean isMainHomeActivityCreated = BaseMainApplication.getInstance().isMainHomeCreated();
            LogFactory.createLog("@@").i("isMainHomeActivityCreated = " + isMainHomeActivityCreated);
            /** 跳转到 推送下载 */
            // 被动拉起 MainHome 页面
            if (!isMainHomeActivityCreated) {
                // The home page is started first when it has not been created, so the page opened
                // below lands on top of it.
                MainHomeController.openHomeWithAction(getApplicationContext(), "offline_push");
            }

            // 默认 跳转到 离线下载页,否则切换到配置中的Scenario
            String target_offline_push_scenario = "0x018131";
            // The default scenario string is replaced only by a non-empty returnScenario from
            // config.
            ConfigOfflineNews configOfflineNews = ConfigMgr.getInstance(BaseMainApplication.getInstance()).getOfflineNews();
            if (configOfflineNews != null && configOfflineNews.returnScenario != null && configOfflineNews.returnScenario.length() > 0) {
                target_offline_push_scenario = configOfflineNews.returnScenario;
            }
            // The comparison ignores case. The default value opens the offline download page
            // directly. Any other value goes to the home route with target_radio_id 1, followed by
            // an event that carries the scenario.
            if (target_offline_push_scenario.equalsIgnoreCase("0x018131")) {
                // 主动拉起离线下载页面
                Intent in = new Intent(this, CommonRouter.getDestinationClass("/news/offline_download"));
                in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // A failed start is printed and swallowed, and the analytics event below is still
                // sent.
                try {
                    startActivity(in);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                ARouter.getInstance().build("/app/home").withFlags(Intent
                        .FLAG_ACTIVITY_NEW_TASK).withInt("target_radio_id", 1).navigation(this);
                // 发送切换Scenario事件
                Bundle eventTargetOfflinePushScenarioBundle = new Bundle();
                eventTargetOfflinePushScenarioBundle.putString(
                        "TARGET_OFFLINE_PUSH_SCENARIO",
                        target_offline_push_scenario);
                // Observers of ACTION_UPDATE_TARGET_SCENARIO read TARGET_OFFLINE_PUSH_SCENARIO
                // from this bundle.
                EventEye.notifyObservers("ACTION_UPDATE_TARGET_SCENARIO", null,
                        eventTargetOfflinePushScenarioBundle);
            }
            AnalysisProxy.onEvent(this, "offlinereading_push_click");
        }
    }

    private void openUpdate(PushUpdateData pushUpdateData){

        // Null or invalid data does nothing at all, not even the analytics event.
        if (pushUpdateData !=  null && pushUpdateData.isValid()){
            String price = pushUpdateData.packageName;
            Intent intent = null;
            // The market URI is used only when targetPromotion is "gp", a package name is present
            // and the store app is installed. Otherwise the http store page is opened, even when
            // the package name is empty.
            if ("gp".equals(pushUpdateData.targetPromotion) &&
                    !TextUtils.isEmpty(price)
                    && AppInstall.isAppInstalled(this,
                    "com.android.vending")){
                String url = "market://details?id=" + price;//指定包名的app应用
                Uri uri = Uri.parse(url);
                intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.setPackage("com.android.vending");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }else{
                Uri uri = Uri.parse("http://play.google.com/store/apps/details?id=" + price);
                intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            try {
                // FLAG_ACTIVITY_NEW_TASK was added above because this starts an activity from a
                // Service context.
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // 埋点
            JSONObject object = new JSONObject();
            // The event is sent only if both put calls succeed. A failure there skips the event.
            try {
                object.put("target_version",pushUpdateData.targetVersion);
                object.put("target_promotion",pushUpdateData.targetPromotion);
                AnalysisProxy.onEvent(this, "update_push_open", object);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 处理新闻推送
     * @param flowNewsinfo
     */
    private void handleNewsPush(FlowNewsinfo flowNewsinfo){
        // A null item only logs push_open, without a title.
        if(flowNewsinfo != null) {

            // 埋点
            AnalysisProxy.onEvent(getApplicationContext(), "push_open",
                    flowNewsinfo.title + "+0");
            AnalysisProxy.reportNewsClick(flowNewsinfo,
                    "2", null, null);

            // 判断是否是 loading_list_page 页面 推荐
            LogFactory.createLog().i("flowNewsinfo.loading_list_page : " + flowNewsinfo.loading_list_page);
            // The loading-list dispatch happens only on a cold start (home not created) and only
            // when loading_list_page equals 1.
            if (!BaseMainApplication.getInstance().isMainHomeCreated()
                    && flowNewsinfo.loading_list_page == 1) {
                ServiceDispatcher.dispatch("/news/NewsService",
                        "push_loading_list_page",
                        flowNewsinfo.content_id);
            }

            // 打开push详情
            ActivityLifeCycleManager activityLifeCycleManager =
                    ActivityLifeCycleManager.getInstance();
            // 是否是第一个启动
            boolean isFirstStartActivity = activityLifeCycleManager.isInBackground()
                    && activityLifeCycleManager
                    .isFirstActivity();
            // 在后台 返回内流
            boolean isAll = (activityLifeCycleManager.isInBackground() &&
                    activityLifeCycleManager
                            .isInBackground());
            // 判断是否是 后置广告
            boolean mIfReqBackAd =
                    ("0x0308ff".equalsIgnoreCase(flowNewsinfo.scenario));
            boolean mIfReqBackAdEnd =
                    ("0x0712ff".equalsIgnoreCase(flowNewsinfo.scenario));
            // The back-ad callbacks fire only while the app is in the background, and only for
            // their exact scenario strings.
            if (isAll){// 是否 需要退回内流
                if (mIfReqBackAd){
                    BaseMainApplication.getInstance().onBackAdPush();
                }
                if (mIfReqBackAdEnd){
                    BaseMainApplication.getInstance().onBackAdEndPush();
                }
            }


            String mSplashAdScenarioFrom3 = null;
            boolean showAd = false;
            // The position string is a fixed non-empty value, so showAd ends up true exactly when
            // isFirstStartActivity is true.
            if (isFirstStartActivity) {

                // 开屏广告位
                mSplashAdScenarioFrom3 = "20";
                showAd = !TextUtils.isEmpty(mSplashAdScenarioFrom3);
            }

            // On a cold start the push ad is preloaded and the home page opens with the news
            // before the detail dispatch.
            if (!(BaseMainApplication.getInstance().isMainHomeCreated())) {
                // 预加载推送广告
                AlnedexAdCache.getInstance().preLoadAd(BaseMainApplication.getInstance(),"PUSH_CLICK_2",
                        "17","");
                MainHomeController.openHomeWithNews(getApplicationContext(), flowNewsinfo);
            }

            // Every non-null item is dispatched to its detail page, whatever the app state.
            ServiceDispatcher.dispatch("/news/NewsService", "pushToDetail", this, flowNewsinfo);

            if (showAd) {
                // 展示广告
                Intent splashIntent = new Intent(getApplicationContext(), LoadingActivity.class);
                splashIntent.putExtra("extra_src", 3);
                splashIntent.addFlags(
                        Intent.FLAG_ACTIVITY_NEW_TASK
                );
                splashIntent.putExtra("splash_ad_position",
                        mSplashAdScenarioFrom3);
                splashIntent.putExtra("splash_ad_scenario",
                        flowNewsinfo.scenario);
                // The splash starts after the detail dispatch. extra_src 3 tells LoadingActivity
                // where the start came from.
                startActivity(splashIntent);
            }
        } else {
            // 埋点
            AnalysisProxy.onEvent(getApplicationContext(), "push_open");
        }
    }
}
