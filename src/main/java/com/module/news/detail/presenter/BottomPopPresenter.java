/*
 * Handles the detail page's bottom actions: toggling a bookmark, copying the article link, and
 * opening the settings dialog for text size, theme, danmaku and feedback. A bookmark change
 * updates the item, shows a toast and sends a notice at once, then calls the server, and a failed
 * call is handed to ReSubmitRequestUtil. Choices in the dialog come back through
 * onTextSizeSelected, onDanmakuSwitch and onClick. release() nulls the context, listener and item,
 * after which the bookmark methods return early.
 */
package com.module.news.detail.presenter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.View;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alnedex.analysis.AnalysisProxy;
import com.alnedex.core.log.CommonLog;
import com.alnedex.core.log.LogFactory;
import com.alnedex.core.utils.StringUtils;
import com.alnedex.core.utils.ToastUtils;
import com.alnedex.data.sharedpre.SharedPreferenceStorage;
import com.alnedex.datasdk.XZDataAgent;
import com.alnedex.datasdk.model.entity.common.Result;
import com.alnedex.datasdk.model.entity.news.FlowNewsinfo;
import com.alnedex.datasdk.model.entity.news.NewsDetailInfo;
import com.alnedex.datasdk.network.IRequestCallback;
import com.module.base.application.BaseMainApplication;
import com.module.base.application.ReSubmitRequestUtil;
import com.module.base.application.SettingManager;
import com.module.base.common.NotificationHelper;
import com.module.base.consts.CommonConsts;
import com.module.base.main.callbacks.ChangeTheme;
import com.module.base.models.IDanmakuNotice;
import com.module.base.setting.ui.DialogFactory;
import com.module.news.R;
import com.module.news.detail.ui.view.MoreBottomDialog;

import org.json.JSONObject;

/**
 *
 *
 * 详情页底部Presenter
 *
 */
public class BottomPopPresenter implements View.OnClickListener {

    private CommonLog              log       = LogFactory.createLog();
    private Context                context   = null;

    private OnTextSizeChangedListener textSizeListener = null;
    private IDanmakuNotice            danmakuNotice    = null;

    private FlowNewsinfo           newsInfo  = null;


    /**
     * Package-visible so MoreDialogChoiceListener can pass it to copyLink, and release() clears
     * it.
     */
    NewsDetailInfo detailInfo = null;
    private MoreBottomDialog       moreDialog = null;
    private MoreBottomDialog.Builder moreDialogBuilder = null;

    public BottomPopPresenter(Context context, OnTextSizeChangedListener listener,
                              FlowNewsinfo newsInfo, IDanmakuNotice notice) {
        this.context = context;
        this.textSizeListener = listener;
        this.newsInfo = newsInfo;
        danmakuNotice = notice;
    }

    /**
     * 点击时收藏/不收藏
     *
     */
    public void toggleCollection() {
        if (newsInfo == null) {
            return;
        }

        // Chooses by the item's current state, so repeated taps alternate between the two calls.
        if (newsInfo.isCollected()) {
            uncollect();
        } else {
            collect();
        }
    }

    /**
     * 收藏详情
     */
    public void collect() {
        if (newsInfo == null || StringUtils.isEmpty(newsInfo.content_id)) {
            return;
        }
        // The local state and toast change before the request, so the UI does not wait on the
        // network.
        setCollected(newsInfo, true);

        // Captured so the error handler saves this same item even if release() clears newsInfo
        // meanwhile.
        final FlowNewsinfo news = newsInfo;
        XZDataAgent.markContent(newsInfo.content_id, new IRequestCallback() {
            @Override
            public void onResult(Result result) {

            }

            @Override
            public void onError(int errorCode, JSONObject headers, String stringResult) {
                // A failed mark hands the item to ReSubmitRequestUtil.saveNews, and success needs
                // no action.
                ReSubmitRequestUtil.saveNews(news);
            }

            @Override
            public Object parseResponse(JSONObject rawData) {
                return rawData;
            }
        });
    }

    /**
     * 取消收藏详情
     */
    public void uncollect() {
        if(newsInfo == null || StringUtils.isEmpty(newsInfo.content_id)) {
            return;
        }
        setCollected(newsInfo, false);

        // Copying the id keeps it available to the error handler after release().
        final String contentId = newsInfo.content_id;
        XZDataAgent.unmarkContent(newsInfo.content_id, new IRequestCallback() {
            @Override
            public void onResult(Result result) {

            }

            @Override
            public void onError(int errorCode, JSONObject headers, String stringResult) {
                // On failure the id goes to ReSubmitRequestUtil.deleteNewsCache.
                ReSubmitRequestUtil.deleteNewsCache(contentId);
            }

            @Override
            public Object parseResponse(JSONObject rawData) {
                return rawData;
            }
        });
    }

    private void setCollected(FlowNewsinfo info, boolean isCollected) {
        info.setCollected(isCollected);
        // Picks the success or removal message from the same flag written to the item.
        ToastUtils.showShort(context.getApplicationContext(), context.getResources().getString(isCollected? R.string.collection_succeed: R.string.uncollection_succeed));



        NotificationHelper.notifyCollect(info.content_id, isCollected);
    }

    /**
     * 复制链接
     *
     */
    public void copyLink(NewsDetailInfo pInfo) {
        // Returns when the presenter is released or the screen is finishing, and the cast assumes
        // an Activity context.
        if (context == null || ((Activity) context).isFinishing()) {
            return;
        }
        ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // Nothing is copied and no toast shows when the info or its URL is missing.
        if ((pInfo != null) && !TextUtils.isEmpty(pInfo.url)) {
            clipboardManager.setText(pInfo.url);
            ToastUtils.showLong(context.getApplicationContext(), context.getResources().getString(R.string.copy_success));
        }
    }

    public void showMoreDialog() {
        // The feedback click listener is passed only for an item with a content id.
        boolean isRealNews = newsInfo != null && !TextUtils.isEmpty(newsInfo.content_id);
        IDanmakuNotice actualNoticer = null;
        // The danmaku callback is created only when a notice target exists, and it routes through
        // onDanmakuSwitch so the setting is saved before the target is told.
        if(danmakuNotice != null) {
            actualNoticer = (enable)-> {
                onDanmakuSwitch(enable);
            };
        }
        // Any open dialog is dismissed before a new one replaces it, so repeated calls leave one
        // dialog.
        DialogFactory.dismissDialog(dialog);
        dialog = null;
        // The context must also implement ChangeTheme, since it is cast for the dialog.
        dialog = DialogFactory.createNewsDetailDialog(context, (type)-> {
            onTextSizeSelected(type);
        }, (ChangeTheme)context, isRealNews ? this : null, actualNoticer);
    }

    private void onDanmakuSwitch(boolean isDanmakuOn) {
        // The stored flag is inverted, so hide_danmaku is true when danmaku is switched off.
        SharedPreferenceStorage.putBooleanAsync(BaseMainApplication.getInstance().getApplicationContext(), "hide_danmaku", !isDanmakuOn);
        AnalysisProxy.onEvent(context, isDanmakuOn ? "danmuswitch_on" : "danmuswitch_off");
        if(danmakuNotice != null) {
            danmakuNotice.onDanmakuEnable(isDanmakuOn);
        }
    }

    private void onTextSizeSelected(int sizeType) {
        AnalysisProxy.onEvent(context, "article_textsize");
        // The size is stored before the listener is told of the change.
        SettingManager.setFontSizeType(context, sizeType);
        if(textSizeListener != null) {
            textSizeListener.onTextSizeChanged();
        }
    }

    /**
     * 释放资源
     */
    public void release() {

        if (textSizeListener != null) {
            textSizeListener = null;
        }

        if(newsInfo != null) {
            newsInfo = null;
        }

        if (detailInfo != null) {
            detailInfo = null;
        }

        if (context != null) {
            context = null;
        }

        DialogFactory.dismissDialog(dialog);
        dialog = null;

        DialogFactory.dismissDialog(moreDialog);
        moreDialog = null;
    }

    private Dialog dialog = null;


    @Override
    public void onClick(View view) {
        // Only the feedback row is handled, and it opens the feedback route with the item's
        // content id.
        if (view.getId() == R.id.dialog_news_detail_feedback_layout) {

            if(newsInfo == null) {
                return;
            }

            ARouter.getInstance()
                    .build("/news/detail_feedback")
                    .withString(CommonConsts.NewsDetailFeedbackConsts.flowNewsInfoKey, newsInfo.content_id)
                    .navigation(context);
        }
    }

    public interface OnTextSizeChangedListener {
        void onTextSizeChanged();
    }
}
