/*
 * Turns a news item's paragraphs into a vertical column of text views, images or looping video
 * views, with ad views inserted at line-count thresholds. initData drives the whole build. It
 * measures text with a cached off-screen text view to count lines, regroups paragraphs into
 * blocks, and flags the blocks that get an ad after them. It then creates the views, starts image
 * loading, and installs a one-shot layout listener that can cap the height behind a "view more"
 * footer. newImgItem fills three parallel image lists in the same order, and loadImage,
 * updateImageAlpha and the image click handlers read them by shared index. Touch interception
 * hides the text-selection menu once a vertical move passes a fraction of the touch slop, except
 * inside a region received through an EventEye observer.
 */
package com.module.news.detail.ui.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.misadex.setting.AdDetailCenterConfig;
import com.misadex.setting.AdSetting;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.alnedex.analysis.AnalysisProxy;
import com.alnedex.core.event.EventEye;
import com.alnedex.core.imagedownload.GlideImageLoader;
import com.alnedex.core.log.LogFactory;
import com.alnedex.core.utils.DensityUtils;
import com.alnedex.core.utils.DeviceConfig;
import com.alnedex.core.utils.ListUtils;
import com.alnedex.core.utils.ScreenUtils;
import com.alnedex.core.utils.StringUtils;
import com.alnedex.datasdk.model.entity.common.Result;
import com.alnedex.datasdk.model.entity.news.FlowNewsinfo;
import com.alnedex.datasdk.model.entity.news.Imgs;
import com.alnedex.datasdk.model.entity.news.NewsDetailParagraph;
import com.alnedex.datasdk.network.IRequestCallback;
import com.alnedex.datasdk.network.XZNetRequest;
import com.alnedex.exoplayer.view.ExoplayControlMng;
import com.alnedex.exoplayer.view.gif.GifPlayerItemView;
import com.memetix.mst.language.Language;
import com.memetix.mst.translate.Translate;
import com.module.base.application.BaseMainApplication;
import com.module.base.application.SettingManager;
import com.module.base.common.BBCTrackingUtil;
import com.module.base.common.CommonUtil;
import com.module.base.common.ShareUtil;
import com.module.base.config.ConfigMgr;
import com.module.base.config.ConfigNewUI;
import com.module.base.models.NewsSharedDialog;
import com.module.base.skin.SkinHelper;
import com.module.base.statistics.NetTimeConsumeStatistics;
import com.module.base.widget.SelectionTextView;
import com.module.base.widget.selectedText.SelectableTextHelper;
import com.module.news.R;
import com.module.news.debug.Debug;
import com.module.news.detail.controller.NewsDetailController;
import com.module.news.detail.model.NewsDataBridging;
import com.module.news.detail.presenter.DetailPresenter;
import com.module.news.list.adapter.report.GifReport;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * The context must be an Activity, because the translation callback, the image-ready callback and
 * the share action all cast mContext to Activity.
 */
public class NewsDetailContent extends RelativeLayout {
    public static final String MP4 = "mp4";
    /**
     * Joins the split pieces of text that end up in one block, so each kept line shows as its own
     * visual paragraph inside a single text view.
     */
    private static final String separador = "\n\n";
    /**
     * Static, so it is shared by every instance and set only while it is still 0, from the first
     * cached text view's font metrics. It converts image heights into line counts and gives ad
     * views their default height.
     */
    private  static int preLineHeightPx;
    private LinearLayout mContentViewMore;
    private LinearLayout mContentRootView;
    private int mTextSize;
    /**
     * Filled by initData with one entry per inserted mid-article ad (an entry can be null if
     * inflation was skipped); destroy() releases them.
     */
    private List<NewsAdView> mNewsAdViews = new ArrayList<>();
    FlowNewsinfo mFlowNewsinfo;
    int padd = 0;
    int paddTop = 0;
    int marginTop = 0;
    int marginBottom = 0;
    int device_width = 0;
    int content_max_width = 0;
    int text_marin_left_right = 0;
    /**
     * Runs after the folded content has been expanded by a tap on the footer.
     */
    private Runnable onClickViewMoreListener;
    private View rootView;
    private int touchSlop;
    private float touchStartY;
    /**
     * Reused only to measure text line counts in initData and never added to the layout;
     * lineCountOfText overwrites its text on every call.
     */
    private SelectionTextView mCachedTextView = null;
    /**
     * Every text view added to the column, kept so font size, text colour and selection menus can
     * be updated later.
     */
    private List<TextView> mContentTextList = new ArrayList<>();
    /**
     * Image views, their share buttons and their Imgs data are appended together in newImgItem, so
     * the same index refers to one image in all three lists.
     */
    private List<ImageView> mContentImagesList = new ArrayList<>();
    private List<ImageView> mContentShareImagesList = new ArrayList<>();
    private ArrayList<Imgs> mContentImgsList = new ArrayList<>();
    /**
     * Created lazily with three threads the first time translation runs.
     */
    private ExecutorService fixedThreadPool;
    private PlayCallback mCallback = null;
    private long openNewsDetailTime = 0;

    /**
     * Set and cleared inside one touchFilter call around the menu-hiding step.
     */
    private boolean scolleSwitch;
    /**
     * Index in mContentTextList of the text view whose selection menu was last found showing; -1
     * until one is found.
     */
    private int indexTextView;
    Context mContext;
    /**
     * All three constructors set the same initial state and then call init, so behaviour does not
     * depend on which one the inflater picks.
     */
    public NewsDetailContent(Context context) {
        super(context);
        scolleSwitch = false;
        indexTextView = -1;
        mContext = context;
        init();
    }

    public NewsDetailContent(Context context, AttributeSet attrs) {
        super(context, attrs);
        scolleSwitch = false;
        indexTextView = -1;
        mContext = context;
        init();
    }

    public NewsDetailContent(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        scolleSwitch = false;
        indexTextView = -1;
        mContext = context;
        init();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Paired with the unregister in onDetachedFromWindow, so the observer only receives
        // no-intercept coordinates while the view is attached.
        EventEye.registerObserver("no_intercept_action","no_intercept_action",noInterceptListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventEye.unRegisterObserver("no_intercept_action","no_intercept_action", noInterceptListener);
    }

    /**
     * Must be called by the owner when the page closes; ad views are not released anywhere else.
     * Null entries are skipped.
     */
    public void destroy(){
        for (NewsAdView ad : mNewsAdViews) {
            if (ad != null) {
                ad.onDestroy();
            }
        }
    }
    private void init(){
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        // Inflates the layout with this view as its parent, so rootView is this layout itself,
        // which holds the content column and the hidden view-more footer.
        rootView = inflate(mContext, R.layout.layout_detail_content, this);
        mContentRootView = (LinearLayout) rootView.findViewById(R.id.detail_content_layout);
        mContentViewMore = (LinearLayout) rootView.findViewById(R.id.detail_content_foot_view_more);
    }

    /**
     * Appends to the content column, so the order of addItem calls is the order shown on screen.
     */
    public void addItem(View view) {
       mContentRootView.addView(view);
    }

    /**
     * Builds all content from data; returns early without views when data, its detail info or its
     * paragraph list is missing. Call it once per instance, because it only appends views and
     * image entries and adds another layout listener each time.
     */
    public void initData(FlowNewsinfo data, NewsDetailContent.PlayCallback callback) {
        if (data == null || data.newsDetailInfo == null) {
            return;
        }
        // Fires a tracking GET when the source string contains a given marker; the response is
        // parsed but ignored, so this does not affect the build.
        if (!TextUtils.isEmpty(data.source) && data.source.contains("BBC")) {
            //BBC埋点
            String trackingUrl = BBCTrackingUtil.buildTrackingUrl(data.title);
                XZNetRequest.get(trackingUrl, null, new IRequestCallback() {
                    @Override
                    public void onError(int sign, JSONObject jsonObject, String msg) {
                    }

                    @Override
                    public void onResult(Result result) {

                    }

                    @Override
                    public Object parseResponse(JSONObject jsonObject)  {
                    return jsonObject;
                    }
                });
        }

        mFlowNewsinfo = data;
        // Taking focus here keeps it on this container rather than on a child view that is added
        // later.
        setFocusable(true);
        setFocusableInTouchMode(true);
        requestFocus();
        requestFocusFromTouch();
        mCallback = callback;
        padd = (int) getResources().getDimension(R.dimen.detail_padding_left_right);
        paddTop = DensityUtils.dp2px(mContext,5.0f);
        marginTop = DensityUtils.dp2px(mContext,10.0f);
        marginBottom = DensityUtils.dp2px(mContext,8.0f);

        device_width = DeviceConfig.getDeviceWidth();

        text_marin_left_right = padd;
        // Worked example: with a 1080 px device width and a 48 px side padding, text and images
        // are laid out within 984 px.
        content_max_width = device_width - text_marin_left_right*2;

        mTextSize = SettingManager.getFontSize(mContext);

        List<NewsDetailParagraph> list = data.newsDetailInfo.paragraphs;

        if (list == null) {
            return;
        }

        // Defaults: the first ad break comes after 15 measured lines, later breaks every 45 lines,
        // 25 lines is the minimum tail length, and an image of unknown size counts as 6 lines.
        int splitJuncLineNumPackage1 = 15;
        int splitJuncLineNumPackage2 = 45;
        int LoadMoreLineNum = 25;
        int maxImgLineNumPackage = 6;
        // When a detail-centre ad config exists, its four values replace all four defaults.
        AdDetailCenterConfig adDetailCenterConfig = AdSetting.getInstance().getDetailCenterConfig();
        if (adDetailCenterConfig != null) {
            splitJuncLineNumPackage1 = adDetailCenterConfig.a;
            splitJuncLineNumPackage2 = adDetailCenterConfig.b;
            LoadMoreLineNum = adDetailCenterConfig.c;
            maxImgLineNumPackage = adDetailCenterConfig.d;
        }
         // The width is fixed at the content width so wrapping matches the real text views. The
         // height is AT_MOST the largest size a MeasureSpec can hold, which leaves the measured
         // text free to grow.
         int widpx = MeasureSpec.makeMeasureSpec(content_max_width, MeasureSpec.EXACTLY);
         int heightpx = MeasureSpec.makeMeasureSpec((1<<30) - 1, MeasureSpec.AT_MOST);
         if (mCachedTextView == null) {
             mCachedTextView = newTextView(mContext);
         }
         // Line height is bottom minus top of the font metrics, measured at the text size in
         // effect when the first instance ran.
         if (preLineHeightPx == 0) {
             Paint.FontMetrics fontMetrics = mCachedTextView.getPaint().getFontMetrics();
             preLineHeightPx = (int) ((fontMetrics.bottom - fontMetrics.top));
         }

         ArrayList<NewsDetailParagraph> newlist = new ArrayList<>();
         String txtTextNew = "";
         // Running line count since the last ad break, counting both text and images.
         int allLineNum = 0;
        for (int i = 0; i < list.size(); i++) {
            NewsDetailParagraph paragraph = list.get(i);
            if (paragraph == null) continue;
            // A paragraph with a video id ends the whole build when a callback exists: the id is
            // handed over and no views are created. Without a callback, the paragraph is processed
            // like any other.
            if (paragraph.paragraph_video != null && !TextUtils.isEmpty(paragraph.paragraph_video.video_id)) {
                if (mCallback != null) {
                    mCallback.onVideoId(paragraph.paragraph_video.video_id);
                    return;
                }
            }
            List<String> txtlist = handlerContentText(paragraph.paragraph);
            if (!ListUtils.isEmpty(txtlist)) {
                for (String s : txtlist) {
                    // The separator goes only between pieces of the same pending block, never at
                    // its start, and its blank lines are included in the measured count.
                    if (!TextUtils.isEmpty(txtTextNew)) {
                        s = separador + s;
                    }
                    allLineNum += lineCountOfText(mCachedTextView, widpx, heightpx, s);
                    txtTextNew += s;

                    // Example with the defaults: when the running count reaches 15 or more lines,
                    // the pending text becomes a block flagged for an ad and the count resets. The
                    // threshold then rises to 45 for every later break.
                    if (allLineNum >= splitJuncLineNumPackage1) {
                        NewsDetailParagraph news = new NewsDetailParagraph();
                        news.paragraph = txtTextNew;
                        news.has_ad_tag = 1;
                        newlist.add(news);
                        txtTextNew = "";
                        allLineNum = 0;
                        splitJuncLineNumPackage1 = splitJuncLineNumPackage2;
                    }
                }
            }

            //最后
            if (i == list.size() - 1 && !TextUtils.isEmpty(txtTextNew)) {
                NewsDetailParagraph news = new NewsDetailParagraph();
                news.paragraph = txtTextNew;
                newlist.add(news);
                txtTextNew = "";
            }

            // An image becomes its own block, carrying any pending text, which newTextItem renders
            // above the image. That text's lines were already counted, so only the image's lines
            // are added here.
            if (paragraph.paragraph_image != null) {
                NewsDetailParagraph news = new NewsDetailParagraph();
                news.paragraph = txtTextNew;
                news.paragraph_image = paragraph.paragraph_image;
                newlist.add(news);
                int lineNum = lineCountOfImage(paragraph.paragraph_image, content_max_width, preLineHeightPx, maxImgLineNumPackage);
                allLineNum += lineNum;
                // Uses the same threshold rule as text. When the block crosses it, the ad is
                // placed after the image, and the pending text is cleared either way because it
                // now lives in this block.
                if (allLineNum >= splitJuncLineNumPackage1) {
                    news.has_ad_tag = 1;
                    allLineNum = 0;
                    txtTextNew = "";
                    splitJuncLineNumPackage1 = splitJuncLineNumPackage2;
                } else {
                    txtTextNew = "";
                }
            }
        }

        // If every paragraph was null or empty, no block was built and there is nothing to show.
        if (newlist.isEmpty()) {
            return;
        }
        // The last block never gets an ad after it, so its flag is cleared.
        NewsDetailParagraph p = newlist.get(newlist.size() - 1);
        if (p.has_ad_tag == 1) {
            p.has_ad_tag = -1;
        }

        // When the stretch after the last break is shorter than LoadMoreLineNum, the loop walks
        // backwards, adding each earlier block's lines and clearing ad flags until the total
        // reaches the limit. Example with a limit of 25: a tail of 10 lines plus a 12-line block
        // gives 22, so that block's flag and the flag of the block before it are cleared. The next
        // 8 lines give 30, which stops the walk.
        if (allLineNum < LoadMoreLineNum && newlist.size() >= 2) {
            for (int k = newlist.size() - 2; k >= 0; k--) {
                p = newlist.get(k);
                if (!TextUtils.isEmpty(p.paragraph)) {
                    allLineNum += lineCountOfText(mCachedTextView, widpx, heightpx, p.paragraph);
                }
                if (p.paragraph_image != null) {
                    allLineNum += lineCountOfImage(p.paragraph_image, content_max_width, preLineHeightPx, maxImgLineNumPackage);
                }

                if (allLineNum >= LoadMoreLineNum) {
                    break;
                } else {
                    p.has_ad_tag = -1;
                    if (k >= 1) {
                        newlist.get(k - 1).has_ad_tag = -1;
                    }
                    // A text-only block absorbs the text of the block after it; that later block's
                    // text is set to null, so newTextItem skips it while its image stays.
                    if (p.paragraph_image == null && !TextUtils.isEmpty(newlist.get(k+1).paragraph)) {
                        p.paragraph = p.paragraph + "\n\n"+ newlist.get(k+1).paragraph;
                        newlist.get(k+1).paragraph = null;
                    }
                }
            }
        }

        // Ad views are added only when the AdSetting has providers for key "14".
        boolean hasDetailAd = AdSetting.getInstance().hasProviders("14");
        // Within each block the order on screen is text, then image, then an optional ad.
        for (NewsDetailParagraph npg : newlist) {
            if (!TextUtils.isEmpty(npg.paragraph)) {
                newTextItem(npg.paragraph, data.share_url);
            }

            if (npg.paragraph_image != null) {
                newImgItem(npg.paragraph_image, data);
            }

            if (hasDetailAd && npg.has_ad_tag == 1) {
                NewsAdView mid = newMidAd(data);
                mNewsAdViews.add(mid);
            }
        }

        // Copies isForceLoad from the incoming list_images onto the built images by matching id.
        // Each matched source entry is removed, so it applies to only one built image, and the
        // scan stops once the source list is empty.
        for (int index = 0; index < mContentImgsList.size(); index++) {
            if (data.list_images == null || data.list_images.size() <= 0) {
                break;
            }
            for (Iterator<Imgs> it = data.list_images.iterator(); it.hasNext(); ) {
                Imgs pp = it.next();
                if (pp != null && pp.id != null && pp.id.equals(mContentImgsList.get(index).id)) {
                    mContentImgsList.get(index).isForceLoad = pp.isForceLoad;
                    it.remove();
                    break;
                }
            }
        }
        // After this, list_images holds exactly the shown images in screen order, which is what
        // the photo viewer indexes into.
        data.list_images = mContentImgsList;
        loadImage();
        if (isDetailFoldEnable()) {
            data.is_folded = 1;
        }
        // Runs on the first global layout only, because it removes itself at the end, so later
        // growth such as images arriving does not re-fold the content.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int viewHeight = rootView.getHeight();
                if (maxContentHeight < viewHeight) {
                    maxContentHeight= viewHeight;
                }
                // Fold limit is twice the screen height minus 43 dp. Example: a 2000 px screen at
                // 3x density gives (2000 − 129) × 2 = 3742 px.
                int maxHeight = (int) ((ScreenUtils.getScreenHeight(mContext) - ScreenUtils.dp2Px(mContext, 43f)) * 2.0f);
                if (viewHeight > maxHeight) {
                    // The height is capped and the footer shown only when the item is flagged as
                    // folded; otherwise the check only logs.
                    if (isFolded()) {
                        mContentViewMore.setVisibility(View.VISIBLE);
                        mContentViewMore.setOnClickListener(v ->  onViewMoreClick(data, v));
                        ViewGroup.LayoutParams lp = rootView.getLayoutParams();
                        lp.height = maxHeight;
                        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                        rootView.setLayoutParams(lp);
                    }
                    LogFactory.createLog().i("Seiya flod detail");
                } else {
                    LogFactory.createLog().i("Seiya flod detail not");
                }
                rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
            // The analytics event name depends on which fold path applies. The fold flag is
            // cleared on both the local item and the shared bridging item before the height
            // returns to wrap_content.
            private void onViewMoreClick(FlowNewsinfo data, View v) {
                if (isDetailFoldEnable()) {
                    AnalysisProxy.onEvent(mContext, "article_viewmore");
                } else if (isFolded()) {
                    AnalysisProxy.onEvent(mContext, "push_article_viewmore");
                }
                data.is_folded = 0;
                if (NewsDataBridging.getInstance().newsInfo != null) {
                    NewsDataBridging.getInstance().newsInfo.is_folded = 0;
                }
                ViewGroup.LayoutParams lp = rootView.getLayoutParams();
                lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                rootView.setLayoutParams(lp);
                mContentViewMore.setVisibility(View.GONE);

                if (onClickViewMoreListener != null) {
                    onClickViewMoreListener.run();
                }
            }
        });

    }

    /**
     * 新闻文本item
     */
    public void newTextItem(String text, String extraText) {

        // Empty text adds nothing. Every added view is also kept in mContentTextList for later
        // font and skin updates.
        if (StringUtils.isEmpty(text)) {
            return;
        }
        SelectionTextView tv = newTextView(mContext);
        tv.setExtraText(extraText);
        checkTranslator(text, tv);
        mContentTextList.add(tv);
        addItem(tv);

    }
    /**
     * Also used to build the measuring view. Its top margin is set only when the content column is
     * still empty, so only the first item is offset from the top.
     */
    public SelectionTextView newTextView(Context context) {
        final SelectionTextView contentTV = new SelectionTextView(context);

        setSelectedFunction(contentTV);
        if (SkinHelper.isNightMode()) {
            contentTV.setTextColor(context.getResources().getColor(R.color.skin_theme_detail_text_color_night));
        } else {
            contentTV.setTextColor(context.getResources().getColor(R.color.skin_theme_detail_text_color));
        }
        contentTV.setTextSize(mTextSize);
        // Adds 8 px of extra spacing per line with a multiplier of 1; line counts measured in
        // initData include this spacing.
        contentTV.setLineSpacing(8,1);
        contentTV.setIncludeFontPadding(false);
        LinearLayout.LayoutParams txPara = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        txPara.leftMargin = text_marin_left_right;
        txPara.rightMargin = text_marin_left_right;
        txPara.topMargin = (mContentRootView.getChildCount() == 0) ? marginTop : 0;
        txPara.bottomMargin = marginBottom;
        contentTV.setLayoutParams(txPara);
        return contentTV;
    }

    /**
     * With the debug translator flag on, the text is translated on the pool thread and set as HTML
     * on the UI thread. Until then the view stays empty, and it stays empty if translation throws.
     * With the flag off, the text is set directly.
     */
    private void checkTranslator(final String text, final SelectionTextView tv) {
        if (Debug.translatorEnabled) {
            if (fixedThreadPool == null) {
                fixedThreadPool = Executors.newFixedThreadPool(3);
            }
            fixedThreadPool.execute(() -> {
                try {
                    final String translatedText = Translate.execute(text, Language.CHINESE_SIMPLIFIED);
                    if (mContext != null) {
                        ((Activity) mContext).runOnUiThread(() -> {
                            if (tv != null) {
                                tv.setText(Html.fromHtml(translatedText));
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
        } else {
            tv.setText(text);
        }
    }

    /**
     * 检测文字大小
     */
    public void checkSize() {
        // Only text sizes change. Line counts, ad positions and the measuring view from initData
        // are not recomputed.
        int size = SettingManager.getFontSize(mContext);

        if (size != mTextSize) {
            mTextSize = size;
            int count = 0;
            if (mContentTextList != null) {
                count = mContentTextList.size();
            } else {
                return;
            }

            for (int i = 0; i < count; i++) {
                TextView tv = mContentTextList.get(i);
                if (tv != null) {
                    tv.setTextSize(size);
                }
            }
        }
    }

    /**
     * 皮肤改变
     */
    public void onSkinChange() {
        updateImageAlpha();

        updateTextColor();
    }

    /**
     * 更新文字颜色
     */
    public void updateTextColor() {
        int count = 0;
        if (mContentTextList != null) {
            count = mContentTextList.size();
        } else {
            return;
        }
        for (int i = 0; i < count; i++) {
            TextView tv = mContentTextList.get(i);
            if (tv != null) {
                if (SkinHelper.isNightMode()) {
                    tv.setTextColor(mContext.getResources().getColor(R.color.skin_theme_detail_text_color_night));
                } else {
                    tv.setTextColor(mContext.getResources().getColor(R.color.skin_theme_detail_text_color));
                }
            }
        }
    }

    /**
     * 更新图片透明度
     */
    public void updateImageAlpha() {
        // Does nothing unless the image and share-button lists have the same size; night mode dims
        // both views of each pair to 50%.
        if (mContentImagesList != null && mContentShareImagesList != null) {
            int size = mContentImagesList.size();
            if (size != mContentShareImagesList.size()) {
                return;
            }
            for (int i = 0; i < size; i++) {
                ImageView image = mContentImagesList.get(i);
                ImageView shareImage = mContentShareImagesList.get(i);
                if (image != null) {
                    if (SkinHelper.isNightMode()) {
                        image.setAlpha(0.5f);
                        shareImage.setAlpha(0.5f);
                    } else {
                        image.setAlpha(1f);
                        shareImage.setAlpha(1f);
                    }
                }
            }
        }
    }

    /**
     * Scales the image to maxWidth and converts its height to whole lines, truncating. Example:
     * 600 × 400 at 984 px wide is 656 px, which at 60 px per line is 10 lines. A zero width,
     * height or scaled height returns defaultResult.
     */
    public static int lineCountOfImage(Imgs imgs, int maxWidth, int preLineHeightPx, int defaultResult) {
        if (imgs.height == 0 || imgs.width == 0) {
            return defaultResult;
        }
        int actualHeight = (int) (((float) imgs.height / (float) imgs.width) * maxWidth);
        if (actualHeight != 0) {
            return actualHeight / preLineHeightPx;
        }
        return defaultResult;
    }

    /**
     * Overwrites the given view's text and measures it; the line count is valid because measure
     * performs the text layout.
     */
    public static int lineCountOfText(TextView textView, int wspec, int hspec, String txt) {
        textView.setText(txt);
        textView.measure(wspec, hspec);
        return textView.getLineCount();
    }

    /**
     * 处理文本内容
     */
    public static List<String> handlerContentText(String text) {
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        //过滤html字符
        text = Html.fromHtml(text).toString();
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        String[] temps = text.split("\n");
        List<String> temp = Arrays.asList(temps);
        List<String> list = new ArrayList<>(temp);
        // Iterates the fixed array view while removing from the copy, so each blank piece is
        // removed once and the loop is unaffected by the removals.
        for (String str:temp) {
            if (TextUtils.isEmpty(str.trim())) {
                list.remove(str);
            }
        }
        return list;

    }

    /**
     * Inflates with this as parent only to get layout params, then appends the ad to the column.
     * Returns null if the inflater is unavailable.
     */
    private NewsAdView newMidAd(FlowNewsinfo infoItem) {
        NewsAdView ad = null;
        LayoutInflater mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (mInflater != null) {
            ad = (NewsAdView) mInflater.inflate(R.layout.news_detail_item_ad, this, false);
            ad.setDefaultHeight(preLineHeightPx);
            ad.initData("14", infoItem, null);
            addItem(ad);
        }

        return ad;
    }

    /**
     * Known-size images are loaded into containers that were sized in newImgItem. Unknown-size
     * images are fetched as bitmaps and their container is sized from the bitmap. A missing URL,
     * or index lists that are out of step, stop loading for this and every later index.
     */
    public void loadImage() {
        for (int index = 0; index < mContentImagesList.size(); index++) {
            ImageView imageView = mContentImagesList.get(index);
            ImageView sp = mContentShareImagesList.get(index);
            if (imageView != null && sp != null) {
                // The share button stays hidden until the image is ready.
                sp.setVisibility(View.GONE);
                if (index >= mContentImgsList.size() || index >= mContentShareImagesList.size()) {
                    return;
                }
                final Imgs imgs = mContentImgsList.get(index);
                if (imgs == null || TextUtils.isEmpty(imgs.img_url)) {
                    return;
                }

                final long imgStartTime = System.currentTimeMillis();
                if (imgs.height > 0 && imgs.width > 0) {
                    imageView.invalidate();
                    GlideImageLoader.loadOriginImage(mContext,imageView,imgs.img_url,  GlideImageLoader.getBigPlaceholder((imgs.img_url != null ? imgs.img_url.hashCode() : 0)), 0, imgs.isForceLoad,new RequestListener(){
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target target, boolean isFirstResource) {
                            return false;
                        }

                        // Not an override; it is called from onResourceReady. Returning false lets
                        // Glide put the drawable into the view itself.
                        public boolean showShareButton(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            sp.setVisibility(View.VISIBLE);
                            //显示btn按钮,并且把它放在前面
                            sp.bringToFront();
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
                            return showShareButton((Drawable) resource,model,target,dataSource,isFirstResource);
                        }
                    });

                } else {
                    final int idx = index;
                    GlideImageLoader.getInstance().loadDetailImage(mContext, imgs.img_url, new GlideImageLoader.IGlideLoadListener() {
                        @Override
                        public void onLoadFinish(final GlideImageLoader.GlideImg img) {
                            // Load-time statistics are recorded only for the first image in the
                            // list.
                            if (idx == 0) {
                                if (DetailPresenter.detailLoaded) {
                                    NetTimeConsumeStatistics.countDetailTime(mContext.getApplicationContext(), "loaded_detailpage_mobilenetwork", System.currentTimeMillis() - openNewsDetailTime);
                                }
                                NetTimeConsumeStatistics.countDetailTime(mContext.getApplicationContext(), "download_detailpage_firstimg", System.currentTimeMillis() - imgStartTime);
                            }

                            // Skips view work once the Activity is finishing.
                            if (((Activity) mContext).isFinishing()) {
                                return;
                            }

                            LogFactory.createLog().i("load image on ready");
                            // The parent container comes from the unknown-size branch of
                            // newImgItem. Example: a 500 × 250 bitmap at 984 px wide gets a height
                            // of 492 px.
                            final RelativeLayout relativeLayout = (RelativeLayout) imageView.getParent();
                            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) relativeLayout.getLayoutParams();
                            lp.width = content_max_width;
                            lp.height = (int) ((float) (img.height * lp.width) / (float) img.width);
                            lp.setMargins(0, marginTop, 0, marginBottom);
                            relativeLayout.setLayoutParams(lp);

                            Bitmap bitmap = img.bitmap;
                            // Bitmaps more than three times the box in either dimension are scaled
                            // down to exactly three times the box, e.g. 2952 × 1476 for a 984 ×
                            // 492 box.
                            if (img.width > lp.width * 3 || img.height > lp.height * 3) {
                                bitmap = Bitmap.createScaledBitmap(img.bitmap, lp.width * 3, lp.height * 3, false);
                            }
                            int randomId = new Random().nextInt(1024);

                            RelativeLayout.LayoutParams contentTv = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                            imageView.setLayoutParams(contentTv);
                            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                            imageView.setImageBitmap(bitmap);
                            imageView.setPadding(0, paddTop, 0, 0);
                            // The id gives the share button's ALIGN_RIGHT and ALIGN_BOTTOM rules
                            // something to refer to.
                            imageView.setId(randomId);
                            imageView.requestLayout();
                            imageView.setVisibility(View.VISIBLE);
                            sp.setVisibility(View.VISIBLE);

                            RelativeLayout.LayoutParams sp_Para1 = new RelativeLayout.LayoutParams(DensityUtils.dp2px(mContext, 38f),DensityUtils.dp2px(mContext, 38f));
                            sp_Para1.addRule(RelativeLayout.ALIGN_RIGHT, imageView.getId());
                            sp_Para1.addRule(RelativeLayout.ALIGN_BOTTOM, imageView.getId());
                            sp.setScaleType(ImageView.ScaleType.CENTER);
                            sp.setLayoutParams(sp_Para1);
                            sp.setImageDrawable(getResources().getDrawable(R.drawable.news_detail_img_share));
                            sp.bringToFront();
                            sp.requestLayout();
                            setShareImageViewOnClick(sp);

                            relativeLayout.requestLayout();
                        }
                    }, null);

                }
            }

        }
    }
    /**
     * MP4 media becomes an autoplaying player view after any current player is released. It is not
     * added to the image lists, so it has no index there. Everything else becomes an image
     * container with a share button.
     */
    private void newImgItem(final Imgs imgs, final FlowNewsinfo newsinfo) {
        if (imgs == null) {
            LogFactory.createLog().i("images is null");
            return;
        }
        String url = imgs.img_url;
        int height = imgs.height;
        int width = imgs.width;
        if (MP4.equalsIgnoreCase(imgs.format) && width > 0) {
            ExoplayControlMng.getInstance().releasePlayer();
            int viewHeight = (int) ((float) (height * content_max_width) / (float) width);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(content_max_width, viewHeight);
            int itemHeightMargin = (mContentRootView.getChildCount() == 0) ? marginTop : 0;
            int bottomMargin = marginTop;
            lp.setMargins(0, itemHeightMargin, 0, bottomMargin);
            lp.gravity = Gravity.CENTER_HORIZONTAL;

            float videoSize = (float) content_max_width /(float) content_max_width;
            GifPlayerItemView gifItemView = new GifPlayerItemView(mContext, true);
            gifItemView.setLayoutParams(lp);
            addItem(gifItemView);
            gifItemView.setPlayer(imgs.img_url,imgs.surl, content_max_width, viewHeight, new GifReport(mFlowNewsinfo, true), videoSize);
            ExoplayControlMng.getInstance().play(gifItemView,true);
        } else {
            final ImageView contentImage = new ImageView(mContext);
            // idx is this image's position in mContentImgsList, which is also its index in
            // list_images when the click opens the photo viewer.
            final int idx = mContentImgsList.size();
            final ImageView sp = new ImageView(mContext);
            if (SkinHelper.isNightMode()) {
                contentImage.setAlpha(0.5f);
                sp.setAlpha(0.5f);
            }

            contentImage.setOnClickListener(v -> {
                mFlowNewsinfo.list_images = mContentImgsList;
                NewsDetailController.openPhotoViewer(mContext, mFlowNewsinfo, idx, false, false);
            });

            // The view height is scaled to the content width, then compatibleSmallPic may halve
            // both dimensions for small source images.
            if (height > 0 && width > 0) {
                int viewHeight = (int) ((float) (height * content_max_width) / (float) width);
                int[] tmp = compatibleSmallPic(content_max_width, viewHeight, imgs.width, imgs.height);
                int viewWidth = tmp[0];
                viewHeight = tmp[1];
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(viewWidth, viewHeight);
                lp.gravity = Gravity.CENTER_HORIZONTAL;
                int itemHeightMargin = (mContentRootView.getChildCount() == 0) ? marginTop : 0;
                lp.setMargins(0, itemHeightMargin, 0, marginBottom);

                final RelativeLayout relativeLayout = new RelativeLayout(mContext);
                relativeLayout.setLayoutParams(lp);

                int randomId = new Random().nextInt(1024);

                RelativeLayout.LayoutParams contentTv = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                contentImage.setLayoutParams(contentTv);
                contentImage.setScaleType(ImageView.ScaleType.FIT_XY);
                contentImage.setId(randomId);
                relativeLayout.addView(contentImage);

                RelativeLayout.LayoutParams sp_Para1 = new RelativeLayout.LayoutParams(DensityUtils.dp2px(mContext, 38f),DensityUtils.dp2px(mContext, 38f));
                sp_Para1.addRule(RelativeLayout.ALIGN_RIGHT, contentImage.getId());
                sp_Para1.addRule(RelativeLayout.ALIGN_BOTTOM, contentImage.getId());
                int btnPadding = DensityUtils.dp2px(mContext, 7f);
                sp_Para1.setMargins(0, 0, btnPadding, btnPadding);
                sp.setScaleType(ImageView.ScaleType.CENTER);
                sp.setLayoutParams(sp_Para1);
                sp.setImageDrawable(getResources().getDrawable(R.drawable.news_detail_img_share));
                relativeLayout.addView(sp);
                setShareImageViewOnClick(sp);
                addItem(relativeLayout);
                mContentImagesList.add(contentImage);
                mContentShareImagesList.add(sp);
                mContentImgsList.add(imgs);
            } else {
                if (TextUtils.isEmpty(url)) {
                    return;
                }
                final RelativeLayout relativeLayout = new RelativeLayout(mContext);
                relativeLayout.addView(contentImage);
                relativeLayout.addView(sp);
                addItem(relativeLayout);
                mContentImgsList.add(imgs);
                mContentImagesList.add(contentImage);
                mContentShareImagesList.add(sp);
                contentImage.setVisibility(View.GONE);
                sp.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Opens the share dialog. The chosen index is shifted down by one when CommonUtil.isNoticias()
     * is true, then reported and passed to ShareUtil. Every tap also logs an analytics event, with
     * content_type written as 8-digit hex.
     */
    private void setShareImageViewOnClick(final ImageView sp) {
        sp.setOnClickListener(v -> {
            if (mFlowNewsinfo == null) {
                return;
            }
            final NewsSharedDialog.OnWhichOneChoose onWhichOneChoose = new NewsSharedDialog.OnWhichOneChoose() {
                @Override
                public void onChoose(Dialog dialog, int whichOne) {
                    try {
                        if (CommonUtil.isNoticias()) {
                            whichOne--;
                        }
                        dialog.dismiss();
                        NewsSharedDialog.reportShareWithScenario(getContext(), whichOne, "detail_img_share", mFlowNewsinfo.content_id,mFlowNewsinfo.content_type,mFlowNewsinfo.scenario);
                        ShareUtil.shareNews((Activity) mContext, whichOne, mFlowNewsinfo, mFlowNewsinfo.share_url, false, "detail_img_share");
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            };
            NewsSharedDialog.Builder builder = new NewsSharedDialog.Builder(getContext(), onWhichOneChoose);
            NewsSharedDialog payPwDialog = builder.build();
            payPwDialog.show();

            JSONObject data = new JSONObject();
            try {
                data.put("from", "img_share");
                data.put("content_id", mFlowNewsinfo.content_id);
                data.put("content_type", StringUtils.intToHexString(mFlowNewsinfo.content_type, 8));
                data.put("scenario", mFlowNewsinfo.scenario);
                AnalysisProxy.onEvent(BaseMainApplication.getInstance(), "detail_img_share", data);
                LogFactory.createLog("tj").i("img_share");
            } catch (Exception e) {
                e.printStackTrace();
            }

        });
    }
    /**
     * Halves images whose source width is 200–360 px and which cover less than 30% of the screen
     * width (on screens wider than 720 px) or less than 40% (otherwise). Example: a 300 px image
     * on a 1080 px screen gives p ≈ 0.28, so 984 × 492 becomes 492 × 246. Everything else keeps
     * its size.
     */
    private int[] compatibleSmallPic(int width, int height, int pw, int ph) {
        int[] re = new int[2];

        float sw = DeviceConfig.getDeviceWidth();
        float p = pw / sw;
        if (pw >= 200 && pw <= 360) {
            LogFactory.createLog("@@").i("1 pic 占屏幕比 p=" + p + "  屏幕宽度=" + sw + "   pw=" + pw + "   ph=" + ph);
            if (sw > 720.0f) {
                if (p < 0.3) {
                    re[0] = (int) (width * 0.5);
                    re[1] = (int) (height * 0.5);
                } else {
                    re[0] = width;
                    re[1] = height;
                }
            } else {
                if (p < 0.4) {
                    re[0] = (int) (width * 0.5);
                    re[1] = (int) (height * 0.5);
                } else {
                    re[0] = width;
                    re[1] = height;
                }
            }
        } else {
            re[0] = width;
            re[1] = height;
        }
        return re;
    }

    public void setOnClickViewMoreListener(Runnable onClickViewMoreListener) {
        this.onClickViewMoreListener = onClickViewMoreListener;
    }

    /**
     * Receives a paragraph's video id, after which initData stops building.
     */
    public interface PlayCallback {
        void onVideoId(String videoId);
    }

    /**
     * Attaches the text-selection helper and its menu colours; it is static so it can be applied
     * to any SelectionTextView.
     */
    public static void setSelectedFunction(SelectionTextView mTextView) {
        if (mTextView==null) {
            return;
        }
        mTextView.setHelper(new SelectableTextHelper.Builder(mTextView)
                .setMenuBackgroundColor(mTextView.getResources().getColor(R.color.detail_menu_bg))
                .setMenuTextSize(20.f)
                .setSelectedColor(mTextView.getResources().getColor(R.color.detail_menu_select))
                .build());
        mTextView.addListener();
    }

    /**
     * Returns true for the first text view whose selection menu is showing and records its index
     * in indexTextView.
     */
    public boolean isShowPopWindowMenu(){
        if (mContentTextList!=null && mContentTextList.size()>0) {
            for (int n = 0; n < mContentTextList.size(); n++) {
                if (mContentTextList.get(n) instanceof SelectionTextView) {
                    if (!((SelectionTextView) mContentTextList.get(n)).isHideMenu()) {
                        indexTextView = n;
                        return true;
                    }
                }
            }
        }
        return false;
    }
    /**
     * On a vertical move larger than touchSlop / 3.5 (about 6.9 px for a 24 px slop), hides any
     * visible selection menu. ACTION_DOWN records the starting y for that comparison.
     */
    public void touchFilter(MotionEvent ev) {
        int action = ev.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                touchStartY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float y = Math.abs(ev.getY() - touchStartY);
                LogFactory.createLog("@@").i("dy = " + y + "   touchSlop = " + touchSlop + "  ev.getY() = " +
                        ev.getY());
                if (y > (touchSlop / 3.5) && !scolleSwitch) {
                    scolleSwitch = true;
                    if (isShowPopWindowMenu()&&indexTextView!=-1) {
                        ((SelectionTextView) mContentTextList.get(indexTextView)).hideMenu();
                    }
                    scolleSwitch = false;
                }
        }
    }
    private float noInterceptX = -1;
    private float noInterceptY = -1;
    /**
     * Stores the corner of the region in which touchFilter is skipped; both values stay -1 until
     * an event arrives.
     */
    private EventEye.IObserver noInterceptListener = (eventName, sender, bundle) -> {
        if (bundle != null) {
            noInterceptX = bundle.getFloat("no_intercept_x");
            noInterceptY = bundle.getFloat("no_intercept_y");
        }
    };
    /**
     * Largest root height seen by the layout listener; because that listener runs once, this is
     * set once per initData.
     */
    private int maxContentHeight = 0;

    /**
     * Never consumes events itself and always defers to super. Touches below noInterceptY and left
     * of noInterceptX skip the menu filter, and before any region arrives every touch is filtered.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (noInterceptY > 0) {
            if (ev.getY() > noInterceptY && ev.getX() < noInterceptX) {
                return super.onInterceptTouchEvent(ev);
            } else {
                touchFilter(ev);
            }
        }else{
            touchFilter(ev);
        }
        return super.onInterceptTouchEvent(ev);
    }

    public boolean isFolded() {
        // Folded state comes only from the current item's is_folded flag, which initData may set
        // to 1 and the footer click resets to 0.
        return mFlowNewsinfo != null && mFlowNewsinfo.is_folded == 1;
    }

    public boolean isDetailFoldEnable() {
        // The fold feature depends on the new-UI config; a missing config counts as disabled.
        ConfigNewUI newUI = ConfigMgr.getInstance(mContext).getNewUI();
        return newUI !=null && newUI.detailFold;
    }

    public int getMaxContentHeight() {
        return maxContentHeight;
    }
}
