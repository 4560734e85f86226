/*
 * Static navigation helpers that turn a news item or a target name into a started screen. The news
 * entry points pass the item to buildNewsDetailIntent, which picks the destination activity by
 * link_type and packs the item into extras. Each caller then adds its own extras, such as
 * extra_src, and calls startActivity. buildNewsDetailIntent also stores the item in the
 * NewsDataBridging singleton on every call. The comment page gets its data through static weak
 * references on NewsDetailCommentActivity.Extra, which are set just before it starts, while the
 * photo, web and home helpers navigate by ARouter route strings.
 */
package com.module.news.detail.controller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alnedex.analysis.AnalysisProxy;
import com.alnedex.core.event.EventEye;
import com.alnedex.core.log.LogFactory;
import com.alnedex.core.utils.CommonUtils;
import com.alnedex.datasdk.model.entity.news.FlowNewsinfo;
import com.alnedex.datasdk.model.entity.news.Imgs;
import com.module.base.deeplink.DeepLinkInfo;
import com.module.base.models.NewsDetailComment;
import com.module.news.R;
import com.module.news.detail.model.NewsDataBridging;
import com.module.news.detail.presenter.CommentPresenter;
import com.module.news.detail.ui.NewsDetailCommentActivity;
import com.module.news.detail.ui.NewsDetailH5Activity;
import com.module.news.detail.ui.NewsDetailNativeActivity;
import com.module.news.detail.ui.NewsDetailSmartActivity;
import com.module.news.detail.ui.NewsDetailVideoPlayerActivity;
import com.module.news.detail.ui.NewsDetailVideoPlayerIFrameYoutubeActivity;
import com.module.news.detail.ui.PhotosViewActivity;
import com.open.appwall.ui.CommonWebActivity;
import com.module.news.util.PushDataHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Controller of News Detail Activity
 * Responsible for UI navigation interaction
 */
public class NewsDetailController {

    /**
     * Open News detail activity
     * 打开新闻详情Activity
     *
     * @param context      Context
     * @param newsinfo     News
     * @param itemPosition Position of news in List
     * @param mClass       The displayed Fragment class name
     * @param isSupportVideo   Whether the news is opened as a video
     */
    public static void openNewsDetail(final Context context, final FlowNewsinfo newsinfo, final int itemPosition, final String mClass, final boolean isSupportVideo) {
        // Uses a progress of 0 and a page-from of 0, so extra_page_from is always 0 for this entry
        // point.
        openNewsDetailAtPosition(context, newsinfo, itemPosition, mClass, 0, isSupportVideo, 0);
    }

    /**
     * Same path as openNewsDetail, but mPagefrom is passed through and ends up in the
     * extra_page_from extra.
     */
    public static void openNewsDetailFromPage(final Context context, final FlowNewsinfo newsinfo, final int itemPosition, final String mClass, final boolean isSupportVideo, final int mPagefrom) {
        openNewsDetailAtPosition(context, newsinfo, itemPosition, mClass, 0, isSupportVideo, mPagefrom);
    }

    /**
     * Navigates first and then reports the click with source "2" whatever mClass is; the
     * 7-argument overload may also have reported it for channel, search or subscription classes.
     */
    public static void openNewsDetailWithAnalysis(final Context context, final FlowNewsinfo newsinfo, final int itemPosition, final String mClass, final boolean isSupportVideo) {
        openNewsDetailAtPosition(context, newsinfo, itemPosition, mClass, 0, isSupportVideo);
        AnalysisProxy.reportNewsClick(newsinfo, "2", null, null);
    }

    /**
     * Open News detail activity
     * 打开新闻详情Activity
     *
     * @param context      Context
     * @param newsinfo     News
     * @param itemPosition Position of news in List
     * @param mClass       The displayed Fragment class name
     * @param progressTime Player's time progress
     */
    public static void openNewsDetailAtPosition(final Context context, final FlowNewsinfo newsinfo, final int itemPosition, final String mClass, final int progressTime, final boolean isSupportVideo) {
        openNewsDetailAtPosition(context, newsinfo, itemPosition, mClass, progressTime, isSupportVideo, 0);
    }

    public static void openNewsDetailAtPosition(final Context context, final FlowNewsinfo newsinfo, final int itemPosition, final String mClass, final int progressTime, final boolean isSupportVideo, final int mPagefrom) {
        // The context is cast to Activity to check isFinishing, so callers must pass an Activity
        // here; a screen that is closing gets no new detail page.
        if (context == null || ((Activity) context).isFinishing()) {
            return;
        }
        if (newsinfo == null) {
            return;
        }
        // Calls that CommonUtils judges to be a quick repeat click are dropped before any
        // reporting or navigation happens.
        if (CommonUtils.isQuickClick(-1)) {
            return;
        }

        // Clicks are reported only for list hosts whose class name matches these fragments and
        // only for items not opened from a push; items in scenario 0x01012f also log a
        // comic_channel_click event.
        if (mClass != null && (mClass.contains("ChannelFragment_") || mClass.contains("SearchResultFragment") || "SubscriptionMediaPageFragment".equals(mClass))) {
            if (!newsinfo.isPush) {
                if (newsinfo.scenario.equalsIgnoreCase("0x01012f")) {
                    AnalysisProxy.onEvent(context, "comic_channel_click");
                }
                AnalysisProxy.reportNewsClick(newsinfo, "2", null, null);
            }
        }
        int link_type = newsinfo.link_type;
        int content_type = newsinfo.content_type;
        Intent intent;
        // Only link_type 64 passes progressTime along, so the player can resume at the list
        // position as play_process. Every other type goes through createNewsDetailIntent with 0,
        // so a link_type 32768 item opened here gets play_process 0.
        if (link_type == 64) {
            intent = buildNewsDetailIntent(context, newsinfo, null, progressTime);
        } else {
            intent = createNewsDetailIntent(context, newsinfo);
        }
        if (intent == null) {
            return;
        }

        // Starts from the extras that were already built (extra_info and, for some types,
        // play_process), so the keys added below are merged in rather than replacing them.
        Bundle bundle = intent.getExtras();
        if (bundle == null) {
            bundle = new Bundle();
        }
        // extra_src tells the detail screen how it was opened: 4 for a list tap here, 3 for
        // openNewsDetailInNewTask and 2 for external links; the startNewsDetail paths set none.
        bundle.putInt("extra_src", 4);

        // Class name and list position are added only together and only when a host class is
        // known, so a null or empty mClass leaves both out.
        if (!TextUtils.isEmpty(mClass)) {
            bundle.putString("extra_class", mClass);
            bundle.putInt("extra_position", itemPosition);
        }

        bundle.putBoolean("extra_is_video", isSupportVideo);
        bundle.putInt("extra_page_from", mPagefrom);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * There is no Activity cast here, so this entry works from any context; a null context or item
     * makes buildNewsDetailIntent return null and the call stops.
     */
    public static void openNewsDetailInNewTask(final Context context, final FlowNewsinfo newsInfo) {
        Intent intent;
        if ((intent = createNewsDetailIntent(context, newsInfo)) == null) {
            return;
        }
        // Explicit intents get the item's content_id as their action, so intents for different
        // items are not equal under Intent.filterEquals. The implicit VIEW intent of link_type 8
        // has no component and keeps its VIEW action.
        if (intent.getComponent() != null) {
            intent.setAction(newsInfo.content_id);
        }
        // FLAG_ACTIVITY_NEW_TASK is required by Android when startActivity is called from a
        // context that is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Bundle bundle = intent.getExtras();
        if (bundle == null) {
            bundle = new Bundle();
        }
        bundle.putInt("extra_src", 3);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * Used for deep links: no preview item is passed, extra_src is 2, and the DeepLinkInfo is
     * attached only when present.
     */
    public static void openNewsDetailFromExternalLink(final Context context, final FlowNewsinfo newsInfo, final DeepLinkInfo deepLinkInfo) {
        Intent intent = createNewsDetailIntentWithNext(context, newsInfo, null);
        if (intent == null) {
            return;
        }
        Bundle bundle = intent.getExtras();
        if (bundle == null) {
            bundle = new Bundle();
        }
        bundle.putInt("extra_src", 2);
        if (deepLinkInfo != null) {
            bundle.putParcelable("extra_external_link_info", deepLinkInfo);
        }
        intent.putExtras(bundle);
        if (intent != null) {
            context.startActivity(intent);
        }
    }

    /**
     * Starts the built intent as is, with no extra_src or list-position extras.
     */
    public static void startNewsDetail(final Context context, final FlowNewsinfo newsInfo) {
        Intent intent = createNewsDetailIntentWithNext(context, newsInfo, null);
        if (intent == null) {
            return;
        }
        context.startActivity(intent);
    }

    /**
     * Equivalent to startNewsDetail, through startNewsDetailWithNext with no preview item.
     */
    public static void openNewsDetailPlain(final Context context, final FlowNewsinfo newsinfo) {
        startNewsDetailWithNext(context, newsinfo, null);
    }

    /**
     * previewVideoInfo only works as a switch inside buildNewsDetailIntent. When it is non-null,
     * the opened item itself is also stored as extra_info_from; none of the preview's own fields
     * go into the intent.
     */
    public static void startNewsDetailWithNext(final Context context, final FlowNewsinfo newsInfo, final FlowNewsinfo previewVideoInfo) {
        Intent intent = createNewsDetailIntentWithNext(context, newsInfo, previewVideoInfo);
        if (intent == null) {
            return;
        }
        context.startActivity(intent);
    }

    public static void openCommentPage(Context context,
                                       FlowNewsinfo newsinfo, ArrayList<NewsDetailComment> comments, ArrayList<NewsDetailComment> replyComments,
                                       final CommentPresenter presenter, final boolean isFromReply) {
        // A null context yields no intent, and then the static references below are left
        // untouched.
        Intent intent = createCommentIntent(context);
        if (null == intent) {
            return;
        }
        // The data goes through static WeakReferences instead of extras, so nothing is parceled.
        // They must be set before startActivity, and the caller must keep these objects strongly
        // reachable until the comment screen reads them, or get() returns null. A second call
        // overwrites all five fields.
        NewsDetailCommentActivity.Extra.newsInfoRef = new WeakReference<FlowNewsinfo>(newsinfo);
        NewsDetailCommentActivity.Extra.commentsRef = new WeakReference<ArrayList<NewsDetailComment>>(comments);
        NewsDetailCommentActivity.Extra.replyCommentsRef = new WeakReference<ArrayList<NewsDetailComment>>(replyComments);
        NewsDetailCommentActivity.Extra.presenterRef = new WeakReference<CommentPresenter>(presenter);
        NewsDetailCommentActivity.Extra.isFromReply = isFromReply;
        context.startActivity(intent);
    }

    /**
     * 创建NewsDetail Activity的Intent
     * Create intent of NewDetail
     */
    public static Intent createNewsDetailIntent(Context context, final FlowNewsinfo newsinfo) {
        // No preview item and a progress of 0, so video types get play_process 0.
        return buildNewsDetailIntent(context, newsinfo, null, 0);
    }

    public static Intent createNewsDetailIntentWithNext(Context context, final FlowNewsinfo newsinfo, FlowNewsinfo previewVideoInfo) {
        return buildNewsDetailIntent(context, newsinfo, previewVideoInfo, 0);
    }

    /**
     * Builds the detail intent according to the news' link_type.
     */
    public static Intent buildNewsDetailIntent(Context context, final FlowNewsinfo info, final FlowNewsinfo previewVideoInfo, int progressTime) {
        // Returns null on missing input, and every caller in this class checks for null before
        // starting.
        if (context == null || info == null) {
            LogFactory.createLog().i("mContext or mFlowNewsinfo is null !!!");
            return null;
        }

        int link_type = info.link_type;
        String url = info.url;

        // Items with no content_id are filled with defaults first, and the length() checks below
        // read content_id after this fill.
        if (info.content_id == null)
            FlowNewsinfo.Parser.fillDefaults(info);

        String content_id = info.content_id;

        Intent intent = null;
        Bundle bundle = null;
        // Native article types 1, 2, 4, 256 and 8192 open NewsDetailNativeActivity, but only when
        // content_id is non-empty; otherwise no intent is built.
        if (link_type == 2
                || link_type == 4 || link_type == 256 || link_type == 1
                || link_type == 8192) {
            if (content_id.length() > 0) {
                intent = new Intent(context, NewsDetailNativeActivity.class);

                bundle = new Bundle();
                bundle.putParcelable("extra_info", info);
            } else {
                LogFactory.createLog().i("content_id is error !!!");
            }
        } else if (link_type == 8) {
            if (!TextUtils.isEmpty(info.url)) {
                try {
                    intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    intent.setData(Uri.parse(info.url));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    //push统计上报
                    if (info.isPush) {
                        PushDataHelper.getInstance().addOrUpdateHistory(info, info.list_images);
                        // Clearing isPush changes the caller's object, so building another intent
                        // for it later does not record the push again.
                        info.isPush = false;
                    }
                } catch (Exception e) {
                    // On any exception the error is logged and whatever intent was assigned is
                    // still returned.
                    LogFactory.createLog().e("Exception e: " + e.toString());
                }
            } else {
                LogFactory.createLog().i("mFlowNewsinfo.url is error !!!");
            }
        } else if (link_type == 16) {
            if (!TextUtils.isEmpty(url)) {
                intent = new Intent(context, CommonWebActivity.class);
                intent.putExtra("url", url);
                intent.putExtra("title", info.title);

                bundle = new Bundle();
                bundle.putParcelable("extra_flownewsinfo", info);
                if (info.isPush) {
                    PushDataHelper.getInstance().addOrUpdateHistory(info, info.list_images);
                    info.isPush = false;
                }
            } else {
                LogFactory.createLog().i("url is error !!!");
            }
        } else if (link_type == 32) {
            LogFactory.createLog().i("link_type is error, do not know how to jump !!!");
        } else if (link_type == 64) {
            // Type 64 opens the iframe YouTube player with play_process set to progressTime; the
            // trailing log line runs whether or not an intent was built.
            if (content_id.length() > 0) {
                intent = new Intent(context, NewsDetailVideoPlayerIFrameYoutubeActivity.class);

                bundle = new Bundle();
                bundle.putParcelable("extra_info", info);
                bundle.putInt("play_process", progressTime);
                LogFactory.createLog().i("PUSH : VIDEO_PLAY_IN_LIST 4");
            } else {
                LogFactory.createLog().i("content_id is null !!!");
                LogFactory.createLog().i("PUSH : VIDEO_PLAY_IN_LIST 5");
            }

            LogFactory.createLog().i("NewsDetailVideoPlayerIFrameYoutubeActivity");
        } else if (link_type == 4096) {
            // Type 4096 needs both a content_id and a non-empty getValidUrl() before
            // NewsDetailSmartActivity is used.
            if (content_id.length() > 0 && !TextUtils.isEmpty(info.getValidUrl())) {
                intent = new Intent(context, NewsDetailSmartActivity.class);
                bundle = new Bundle();
                bundle.putParcelable("extra_info", info);
            } else {
                LogFactory.createLog().i("content_id is null !!!");
            }
        } else if (link_type == 16384) {
            // Type 16384 puts its extras directly on the intent, so bundle stays null unless a
            // preview item adds one below.
            if (url != null && !url.equalsIgnoreCase("")) {
                intent = new Intent(context, NewsDetailH5Activity.class);
                intent.setExtrasClassLoader(FlowNewsinfo.class.getClassLoader());
                intent.putExtra("extra_info", (Parcelable) info);
                intent.putExtra("url", url);
            } else {
                LogFactory.createLog().i("url is null !!!");
            }
        } else if (link_type == 32768) {
            // Type 32768 opens the plain video player with the given progress; with an empty
            // content_id it returns null and logs nothing.
            if (content_id.length() > 0) {
                intent = new Intent(context, NewsDetailVideoPlayerActivity.class);

                bundle = new Bundle();
                bundle.putParcelable("extra_info", info);
                bundle.putInt("play_process", progressTime);
            }
        } else if (link_type == 65536) {
            // Type 65536 always opens the native screen, with no content_id check.
            intent = new Intent(context, NewsDetailNativeActivity.class);

            bundle = new Bundle();
            bundle.putParcelable("extra_info", info);
        } else if (content_id.length() > 0) {
            intent = new Intent(context, NewsDetailNativeActivity.class);

            bundle = new Bundle();
            bundle.putParcelable("extra_info", info);
        } else if (url != null && !url.equalsIgnoreCase("")) {
            intent = new Intent(context, NewsDetailH5Activity.class);
            intent.setExtrasClassLoader(FlowNewsinfo.class.getClassLoader());
            intent.putExtra("extra_info", (Parcelable) info);
        } else {
            LogFactory.createLog().i("content_id is null !!!");
        }

        // Stores the opened item, not the preview, under extra_info_from, and only when an intent
        // exists.
        if (previewVideoInfo != null && intent != null) {
            if (bundle == null) bundle = new Bundle();
            bundle.putParcelable("extra_info_from", info);
        }
        // bundle is only ever created in branches that also create an intent, so intent is never
        // null here.
        if (bundle != null) {
            intent.putExtras(bundle);
        }

        // The shared item is overwritten on every call that passes the null check, including calls
        // that end with a null intent.
        NewsDataBridging.getInstance().newsInfo = info;

        return intent;
    }

    private static Intent createCommentIntent(Context context) {
        if (context == null) return null;
        Intent intent = new Intent(context, NewsDetailCommentActivity.class);
        // The app class loader is set so that extras holding app Parcelable classes can be read
        // back.
        intent.setExtrasClassLoader(context.getClassLoader());
        return intent;
    }

    /**
     * Open PhotoViewerActivity
     * 打开图片浏览界面
     *
     * @param context       Context
     * @param info          News
     * @param imagePosition ImagePosition of preview
     * @param fitImageSize  if fitImageSize show image at fit size or full size.
     */
    public static void openPhotoViewer(final Context context, final FlowNewsinfo info, final int imagePosition, boolean fitImageSize, boolean isRequestdata) {
        // Open type 1 is the item-based viewer: the whole item plus the image index to start at.
        // Because of the Activity cast for the transition, context must be an Activity.
        if (context == null || info == null) return;

        Intent intent = new Intent(context, PhotosViewActivity.class);
        intent.putExtra("extra_info_open_type", 1);
        intent.putExtra("extra_fit_image_size", fitImageSize);
        intent.putExtra("extra_info", (Parcelable) info);
        intent.putExtra("extra_images_position", imagePosition);
        intent.putExtra("extra_is_request_data", isRequestdata);
        intent.setExtrasClassLoader(context.getClassLoader());
        context.startActivity(intent);
        ((Activity) context).overridePendingTransition(R.anim.photos_activity_open_enter_anim, R.anim.photos_activity_open_exit_anim);
    }

    /**
     * Open type 2 has no item and gives only a scenario string, so the viewer must find its images
     * from the scenario; context must be an Activity here too.
     */
    public static void openPhotoViewerByScenario(final Context context, final int imagePosition, boolean fitImageSize, String scenario) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, PhotosViewActivity.class);
        intent.putExtra("extra_info_open_type", 2);
        intent.putExtra("extra_fit_image_size", fitImageSize);
        intent.putExtra("extra_images_position", imagePosition);
        intent.putExtra("extra_scenario", scenario);
        intent.setExtrasClassLoader(context.getClassLoader());
        context.startActivity(intent);
        ((Activity) context).overridePendingTransition(R.anim.photos_activity_open_enter_anim, R.anim.photos_activity_open_exit_anim);
    }

    /**
     * Goes through the /news/photo_large ARouter route with the same open animation as the photo
     * viewer.
     */
    public static void openPhotoLarge(final Context context, final FlowNewsinfo info, final Imgs url) {
        if (context == null || info == null) {
            return;
        }
        ARouter.getInstance()
                .build("/news/photo_large")
                .withParcelable("extra_info", info)
                .withParcelable("extra_url", url)
                .withTransition(R.anim.photos_activity_open_enter_anim, R.anim.photos_activity_open_exit_anim)
                .navigation(context);
    }

    /**
     * Shows the top bar, because hideTopBar is false.
     */
    public static void openWebPage(final Context context, @NonNull final String url, @Nullable final String title) {
        openWebPageWithOptions(context, url, title, false);
    }

    public static void openWebPageWithOptions(final Context context, @NonNull final String url, @Nullable final String title, boolean hideTopBar) {
        // An empty url is ignored, while a null title is passed to the route as is.
        if (context == null || TextUtils.isEmpty(url)) {
            return;
        }
        ARouter.getInstance()
                .build("/news/web_common")
                .withString("url", url)
                .withString("title", title)
                .withBoolean("hideTopBar", hideTopBar)
                .navigation(context);
    }

    /**
     * 阅读奖励
     */
    public static void openReadReward(final Context context) {
        // Route to the reading-reward screen, with no extras.
        if (context == null) return;
        ARouter.getInstance()
                .build("/integration/readreward")
                .navigation(context);
    }

    /**
     * 打开首页 进入某个分类
     */
    public static void openHomeWithScenario(final Context context, final String scenario) {
        // Tab id 1 on the home screen, together with the channel scenario to select.
        ARouter.getInstance()
                .build("/app/home")
                .withInt("target_radio_id", 1)
                .withString("target_Scenario", scenario)
                .navigation(context);
    }

    /**
     * 打开首页 进入离线下载界面
     */
    public static void openHomeOffline(final Context context) {
        // Tab id 5 with the target_offline marker opens the offline download view.
        ARouter.getInstance()
                .build("/app/home")
                .withInt("target_radio_id", 5)
                .withString("target_offline", "target_offline")
                .navigation(context);
    }

    /**
     * 打开首页 进入默认分类
     */
    public static void openHomeWithDefaultScenario(final Context context) {
        // 0x01010b is the scenario used as the default channel.
        openHomeWithScenario(context, "0x01010b");
    }

    /**
     * 打开三方登陆
     */
    public static void openThirdLogin(final Context context) {
        ARouter.getInstance()
                .build("/news/third_login")
                .navigation(context);
    }

    /**
     * 打开任务页
     */
    public static void openTaskFragment(final Context context) {
        // The route only selects tab 4. The event broadcast afterwards carries key_postion
        // fragment_task so that listeners can switch that tab to the task view.
        ARouter.getInstance()
                .build("/app/home")
                .withInt("target_radio_id", 4)
                .navigation(context);
        Bundle data = new Bundle();
        data.putString("key_postion", "fragment_task");
        EventEye.notifyObservers("ACTION_ON_CHANGE_TO_TASK_FRAGMENT", null, data);
    }

    /**
     * 打开钱包页
     */
    public static void openWalletFragment(final Context context) {
        // The wallet shares tab 4 with tasks, so key_postion is sent both in the route and in the
        // same event as openTaskFragment.
        ARouter.getInstance()
                .build("/app/home")
                .withInt("target_radio_id", 4)      //任务 和 钱包都属于底部导航的第四个Tab
                .withString("key_postion", "fragment_wallet")
                .navigation(context);
        Bundle data = new Bundle();
        data.putString("key_postion", "fragment_wallet");
        EventEye.notifyObservers("ACTION_ON_CHANGE_TO_TASK_FRAGMENT", null, data);
    }

    /**
     * Maps type codes "1" to "5": "1" opens scenario 0x010100, "2" the default channel, "3"
     * offline, "4" third-party login and "5" tasks. Any other string, including a wallet code,
     * does nothing.
     */
    public static void openByType(final Context context, final String type) {
        if (TextUtils.isEmpty(type)) return;
        switch (type) {
            case "1":
                openHomeWithScenario(context, "0x010100");
                break;
            case "2":
                openHomeWithDefaultScenario(context);
                break;
            case "3":
                openHomeOffline(context);
                break;
            case "4":
                openThirdLogin(context);
                break;
            case "5":
                openTaskFragment(context);
                break;
            default:
                break;
        }
    }
}
