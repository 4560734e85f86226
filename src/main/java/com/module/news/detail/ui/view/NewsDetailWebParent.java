/*
 * Hosts an IWebView that shows one news article and manages its loading progress, night-mode look
 * and folding. loadDataByInfo picks HTML or URL loading through a WebPresenter, and the presenter
 * reports progress through showProgressBar. The progress goes through mHandler to the main thread,
 * where foldWebView either caps the web container at mFlodHeigh behind a "view more" footer or
 * lets it wrap its content. The fold state is shared through the is_folded flag on
 * NewsDataBridging's newsInfo, which isFolded reads. onDestroy must be the last call, because it
 * destroys and nulls the web view.
 */
package com.module.news.detail.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.alnedex.analysis.AnalysisProxy;
import com.alnedex.core.log.LogFactory;
import com.alnedex.core.utils.ScreenUtils;
import com.alnedex.datasdk.model.entity.news.FlowNewsinfo;
import com.alnedex.datasdk.model.entity.news.NewsDetailInfo;
import com.module.base.config.ConfigMgr;
import com.module.base.config.ConfigNewUI;
import com.module.base.skin.SkinHelper;
import com.module.news.R;
import com.module.news.detail.INewsDetailSmartView;
import com.module.news.detail.IWebView;
import com.module.news.detail.model.NewsDataBridging;
import com.module.news.detail.presenter.WebPresenter;
import com.module.news.detail.ui.IProgressBarListener;

public class NewsDetailWebParent extends RelativeLayout implements INewsDetailSmartView {

    private Context mContext;

    private IWebView mWebView;
    private ProgressBar mProgressBar;
    private WebPresenter mWebPresenter;
    private RelativeLayout mWebParent;
    private LinearLayout mContentViewMore;
    private View rootView;

    public NewsDetailWebParent (Context context) {
        super(context);
        initView(context);
    }

    public NewsDetailWebParent (Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * Both constructors end here. mHandler and the message constants are field initializers, so
     * they are already set when the delayed message below is queued.
     */
    private void initView(Context context) {
        mContext = context;
        rootView = inflate(mContext, R.layout.news_detail_web_layout, this);
        mContentViewMore = (LinearLayout) rootView.findViewById(R.id.detail_content_foot_view_more);
        mWebParent = (RelativeLayout) rootView.findViewById(R.id.web_parent);
        mWebView = (IWebView) rootView.findViewById(R.id.iwebview);
        mProgressBar = (ProgressBar) rootView.findViewById(R.id.web_pb);
        // The fold height is twice the screen height less 43 dp. For example, if getScreenHeight
        // returns 1920 and dp2Px returns 129, then (1920 - 129) * 2 = 3582 px.
        mFlodHeigh = (int)((ScreenUtils.getScreenHeight(mContext)- ScreenUtils.dp2Px(mContext, 43.0f))*2.0f);
        // After two seconds, RESET_WEBVIEW_HEIGHT sets the container back to WRAP_CONTENT, but
        // only if the article is not folded at that moment.
        mHandler.sendEmptyMessageDelayed(RESET_WEBVIEW_HEIGHT, 2000l);
    }

    /**
     * Expects a non-null info, because its fields are read and written without checks; url may be
     * empty.
     */
    public void loadDataByInfo(FlowNewsinfo info, String url) {
        LogFactory.createLog().i("loadDataByInfo mUrl : "+url);
            // When the remote UI config enables detail folding, the fold is forced on both the
            // passed info and the shared bridging copy, since isFolded only reads the latter.
            if (isDetailFoldEnable()) {
                info.is_folded = 1;
                if (NewsDataBridging.getInstance().newsInfo != null) {
                    NewsDataBridging.getInstance().newsInfo.is_folded = 1;
                }
            }
            mIsFolded = info.is_folded;
            if (isFolded()) {
                // While folded, every layout pass clamps the container to mFlodHeigh, so content
                // growth cannot push it past the fold. After the user unfolds, the listener
                // removes itself on its next call.
                mWebParent.getViewTreeObserver().addOnGlobalLayoutListener(
                        new ViewTreeObserver.OnGlobalLayoutListener() {

                            @Override
                            public void onGlobalLayout() {
                                if (mWebView == null) {
                                    return;
                                }
                                // The recorded maximum moves to the root's measured height only
                                // when the web view has grown taller than the current maximum.
                                if (maxContentHeight < mWebView.getMeasuredHeight()) {
                                    maxContentHeight = rootView.getMeasuredHeight();
                                }
                                if(isFolded()) {
                                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mWebParent.getLayoutParams();
                                    if (params.height>mFlodHeigh) {
                                        params.height = mFlodHeigh;
                                        mWebParent.setLayoutParams(params);
                                    }
                                } else {
                                    mWebParent.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                }

                            }

                        });
            }

            mFlowNewsinfo = info;
            // An empty or null url falls back to the article's own info.url.
            mWebPresenter = new WebPresenter(mContext, this, mWebView, info, TextUtils.isEmpty(url) ? info.url : url);
            // In night mode the web view starts transparent with alpha 0.01, which hides the page
            // while it loads. RESET_WEBVIEW_ALPHA restores full opacity after 1500 ms.
            if (SkinHelper.isNightMode()) {
                mWebView.setBackgroundColor(Color.argb(0, 0, 0, 0));
                mWebView.setAlpha(0.01f);
                mHandler.sendEmptyMessageDelayed(RESET_WEBVIEW_ALPHA, 1500);
            } else {
                mWebView.setBackgroundColor(Color.parseColor("#ffffff"));
                mWebView.setAlpha(1f);
            }

            mLinkType = info.link_type;
            // link_type 8192 loads the article HTML directly, so no progress bar is shown.
            // link_type 1 loads the initial URL under a night mask; any other type only writes a
            // log line.
            if (info.link_type == 8192) {

                mWebPresenter.loadNewsHtml(info);
                mProgressBar.setVisibility(GONE);
            } else if (info.link_type == 1) {
                addMaskView();
                mWebPresenter.loadInitialUrl();

            } else {
                LogFactory.createLog().i("link type wrong !!");
            }
            getFocus();
    }

    public void changeSkin() {
        if (mWebPresenter != null) {
            mWebPresenter.requestModelChange();
        }
    }

    /**
     * These are compile-time constants, so they can serve as case labels in mHandler's switch.
     */
    private final int SHOW_PROGRESS = 100;
    private final int RESET_WEBVIEW_ALPHA = 101;
    private final int RESET_WEBVIEW_HEIGHT = 102;
    private final String PROGRESS = "progress";
    /**
     * Once true, foldWebView returns at once, so the footer and its click handler are set up at
     * most once per view.
     */
    private boolean mHasFolded = false;

    public void showCommView(NewsDetailInfo newsDetailInfo) {
    }

    public void showOpenSrcView(NewsDetailInfo newsDetailInfo) {
    }

    @Override
    public void showProgressBar(int progress) {
        Message msg = new Message();
        // Progress is throttled: only a jump of more than 5 over the last forwarded value, or 100,
        // is posted. For example, with mCurProgress at 10, the value 15 is dropped and 16 is sent.
        if (progress - 5 > mCurProgress || progress == 100) {
            mCurProgress = progress;
            LogFactory.createLog().i("webview progress : "+progress);
            Bundle data = new Bundle();
            data.putInt(PROGRESS, progress);
            msg.setData(data);
            msg.what = SHOW_PROGRESS;
            mHandler.sendMessage(msg);
        }
    }

    public void hideProgressBar() {

    }

    public void showContent(NewsDetailInfo newsDetailInfo) {
    }

    public void showTitleInfo(NewsDetailInfo newsDetailInfo) {
    }

    public void showShareView(NewsDetailInfo newsDetailInfo) {
    }

    public void showAdView() {
    }

    public void showSelfMedia(NewsDetailInfo newsDetailInfo) {
    }

    public void showNewsOverdue() {
    }

    public void showTimeOut() {
    }

    public void showNetworkError() {
    }

    @Override
    public void hideTopBar() {
    }

    public void showCommNum(int comCount) {
    }

    /**
     * Applies the current text-size setting again, through the presenter, to the loaded page.
     */
    public void checkSize() {
        if (mWebPresenter != null) {
            mWebPresenter.applyTextSize();
        }
    }

    public void onResume() {
        if (mWebView != null) {
            mWebView.onResume();
            LogFactory.createLog().i("NewsDetailWebParent onResume");
        }
    }

    public void onPause() {
        if (mWebView != null) {
            mWebView.onPause();
            LogFactory.createLog().i("NewsDetailWebParent onPause");
        }
    }

    /**
     * The web view is hidden and blanked, and its loading is stopped, before its clients are
     * detached and it is destroyed. Setting it to null makes the handler and layout listeners
     * return early afterwards.
     */
    public void onDestroy() {
        LogFactory.createLog().i("NewsDetailWebParent onDestroy1");
        if (mWebView != null) {
            mWebView.setVisibility(GONE);
            mWebView.loadUrl("about:blank");
            mWebView.stopLoading();
            mWebView.setWebChromeClient(null);
            mWebView.setWebViewClient(null);
            mWebView.clearCache(true);
            mWebView.destroy();
            mWebView = null;
            LogFactory.createLog().i("NewsDetailWebParent onDestroy2");
        }
        if (mWebPresenter != null) {
            mWebPresenter.destroy();
        }
        // Queued progress, alpha and height messages are dropped, so none of them runs against
        // torn-down views.
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        removeAllViews();
    }

    private int mIsFolded;
    /**
     * The last progress value forwarded to the handler; foldWebView treats 100 as meaning the page
     * has finished loading.
     */
    private int mCurProgress = 0;
    private int maxContentHeight = 0;
    private int mFlodHeigh;

    public int getMaxContentHeight() {
        return maxContentHeight;
    }

    private FlowNewsinfo mFlowNewsinfo;

    public void setOnClickViewMoreListener(Runnable run) {
        onClickViewMoreListener = run;
    }

    private Runnable onClickViewMoreListener;

    /**
     * In spite of the name, this makes the web view non-focusable.
     */
    public void getFocus(){
        if(mWebView != null){
            mWebView.setFocusable(false);
        }
    }

    private IProgressBarListener mIProgressBarListener;

    public void setIProgressListener(IProgressBarListener l) {
        mIProgressBarListener = l;
    }

    private View mMaskView;

    private int mLinkType;
    /**
     * Acts only for URL articles (link_type 1) in night mode. The translucent overlay view is
     * created and added once. The layout listener keeps its bounds in line with the web view's
     * whenever their bottoms differ.
     */
    public void addMaskView() {
        if (mLinkType == 1 && SkinHelper.isNightMode()) {
            if (mMaskView == null) {
                mMaskView = new View(mContext);
                mMaskView.setBackgroundColor(mContext.getResources().getColor(R.color.translucent));
                mWebParent.addView(mMaskView);
            }
            getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                @Override
                public void onGlobalLayout() {
                    if (mWebView == null) {
                        return;
                    }
                    if (mWebView.getBottom() != mMaskView.getBottom()) {
                        mMaskView.setTop(mWebView.getTop());
                        mMaskView.setBottom(mWebView.getBottom());
                        mMaskView.setLeft(mWebView.getLeft());
                        mMaskView.setRight(mWebView.getRight());
                    }
                }

            });
        }
    }

    /**
     * The handler is bound to the Looper of the thread that builds the view, so presenter progress
     * posted from elsewhere is handled on that thread.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case SHOW_PROGRESS :
                    if (mProgressBar != null) {
                        if (msg.getData() != null) {
                            int progress = msg.getData().getInt(PROGRESS);
                            // Each forwarded progress step checks the current root height against
                            // the fold threshold, so folding can happen before loading is
                            // complete.
                            foldWebView(rootView.getHeight());
                            LogFactory.createLog().i("Tomo webview heigh"+ rootView.getHeight());
                            if (mIProgressBarListener != null) {
                                mIProgressBarListener.onProgressChanged(progress);
                            }
                            // On completion, the listener is notified, the page scripts are run,
                            // and the fold check and night mask are applied again to the final
                            // layout.
                            if(progress == 100) {
                                LogFactory.createLog().i("hide progressbar");
                                if (mIProgressBarListener != null) {
                                    mIProgressBarListener.onProgressStart();
                                }
                                loadJs();
                                foldWebView(rootView.getHeight());
                                addMaskView();
                            }
                        }
                    }
                    break;
                case RESET_WEBVIEW_ALPHA :
                    if (mWebView != null) {
                        mWebView.setAlpha(1f);
                    }
                    break;
                case RESET_WEBVIEW_HEIGHT :
                    if (mWebParent != null && !isFolded()) {
                        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mWebParent.getLayoutParams();
                        lp.height = LayoutParams.WRAP_CONTENT;
                        mWebParent.setLayoutParams(lp);
                    }
                    break;
            }
            // Returning false lets Handler's own handleMessage run as well; that method does
            // nothing here.
            return false;
        }
    });

    /**
     * height is the current root height. Below mFlodHeigh the container wraps its content, but
     * only after loading reaches 100, so a page that is still short mid-load is not resized early.
     */
    public void foldWebView(int height) {
        if (mHasFolded) {
            return;
        }
        // Keeps the largest height seen, which getMaxContentHeight returns.
        if (maxContentHeight < height) {
            maxContentHeight = height;
        }
            // Reaching the threshold folds the container only if the shared info is marked folded;
            // otherwise only a log line is written.
            if(height >= mFlodHeigh) {
                if(isFolded()) {
                    mContentViewMore.setVisibility(VISIBLE);
                    mContentViewMore.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Config-driven folds log "article_viewmore". Other folded articles
                            // log "push_article_viewmore". This check runs before is_folded is
                            // cleared below, so isFolded still reports the fold here.
                            if(isDetailFoldEnable()){
                                AnalysisProxy.onEvent(mContext, "article_viewmore");
                            } else if (isFolded()) {
                                AnalysisProxy.onEvent(mContext, "push_article_viewmore");
                            }
                            // Clearing is_folded on both copies stops the layout listener from
                            // clamping the height again and makes it remove itself.
                            mFlowNewsinfo.is_folded = 0;
                            if (NewsDataBridging.getInstance().newsInfo != null) {
                                NewsDataBridging.getInstance().newsInfo.is_folded = 0;
                            }
                            mContentViewMore.setVisibility(GONE);
                            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mWebParent.getLayoutParams();
                            params.height = LayoutParams.WRAP_CONTENT;
                            mWebParent.setLayoutParams(params);
                            mWebParent.invalidate();

                        }
                    });
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mWebParent.getLayoutParams();
                    params.height = mFlodHeigh;
                    mWebParent.setLayoutParams(params);
                    mHasFolded = true;
                }
                LogFactory.createLog().i("Tomo flod detail");
            } else {
                if (mCurProgress == 100) {
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mWebParent.getLayoutParams();
                    params.height = LayoutParams.WRAP_CONTENT;
                    mWebParent.setLayoutParams(params);
                }
                LogFactory.createLog().i("Tomo flod detail not");
            }
    }

    /**
     * Runs two functions defined by the loaded page. It is called only after progress reaches 100,
     * when the page scripts should be present.
     */
    public void loadJs() {
        LogFactory.createLog().i("Tomo loadJs");
        if(mWebView != null){
            mWebView.loadUrl("javascript:getSubscribeInfo()");
            mWebView.loadUrl("javascript:resetCode('1')");
        }
    }

    /**
     * Reads the shared bridging info rather than mIsFolded; a null newsInfo counts as not folded.
     */
    public boolean isFolded() {
        FlowNewsinfo newsInfo = NewsDataBridging.getInstance().newsInfo;
        return newsInfo != null && newsInfo.is_folded == 1;
    }

    /**
     * A missing UI config counts as folding disabled.
     */
    public boolean isDetailFoldEnable() {
        ConfigNewUI uiParam = ConfigMgr.getInstance(mContext).getNewUI();
        return uiParam != null && uiParam.detailFold;
    }

    @Override
    public void closeCurrentActivity() {

    }

    public void showLoadDataFinish() {

    }

    public void showLoadDataFailure() {

    }

    public void showAnimation(int type) {

    }

    public void hideAnimation() {

    }
}
