/*
 * Shows news images full screen in a ViewPager, with a page counter and buttons to share, save and
 * favourite. With open type 1 the pages are all list images of one news item from the intent. With
 * open type 2 the pages come from a list of feed items, each giving its first image, and
 * currentNewsInfo follows the selected page. initData builds imageList and clamps the start
 * position before initViews binds the adapter to that list. In preload-cache mode an observer
 * rebuilds the lists when more photos arrive, and selectPage keeps currentPage, currentNewsInfo,
 * the counter and the buttons in step with the pager.
 */
package com.module.news.detail.ui;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alnedex.analysis.AnalysisProxy;
import com.alnedex.core.event.EventEye;
import com.alnedex.core.event.NetBroadReceiverUtil;
import com.alnedex.core.imagedownload.GlideImageLoader;
import com.alnedex.core.log.LogFactory;
import com.alnedex.core.statusbar.StatusBarUtil;
import com.alnedex.core.utils.ImageUtils;
import com.alnedex.core.utils.StringUtils;
import com.alnedex.core.utils.ToastUtils;
import com.alnedex.datasdk.XZDataAgent;
import com.alnedex.datasdk.model.entity.common.OnDataLoadCallBack;
import com.alnedex.datasdk.model.entity.common.Result;
import com.alnedex.datasdk.model.entity.news.BaseObj;
import com.alnedex.datasdk.model.entity.news.FlowNewsinfo;
import com.alnedex.datasdk.model.entity.news.Imgs;
import com.alnedex.datasdk.model.entity.news.NewsDetailInfo;
import com.alnedex.datasdk.network.IRequestCallback;
import com.module.arouter.DispatcherUtils;
import com.module.base.application.BaseActivity;
import com.module.base.application.BaseMainApplication;
import com.module.base.application.ReSubmitRequestUtil;
import com.module.base.common.CommonUtil;
import com.module.base.common.DataReportUtil;
import com.module.base.common.NotificationHelper;
import com.module.base.common.PermissionUtil;
import com.module.base.common.ShareUtil;
import com.module.base.models.NewsSharedDialog;
import com.module.base.skin.SkinHelper;
import com.module.base.user.third.ThirdLoginManager;
import com.module.base.widget.INetLinearLayout;
import com.module.news.R;
import com.module.news.detail.adapter.PhotoPagerAdapter;
import com.module.news.detail.presenter.CollectionAnimater;
import com.module.news.list.controller.PhotosSingleInstance;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

@Route(path = "/news/photo_view")
public class PhotosViewActivity extends BaseActivity implements PermissionUtil.PermissionGrantListener {

    /**
     * Also used as the key for both observer registrations; onDestroy unregisters with the same
     * tag.
     */
    private final String logTag = PhotosViewActivity.class.getSimpleName();
    private ViewPager viewPager = null;
    private PhotoPagerAdapter pagerAdapter = null;
    private TextView pageText;
    /**
     * Zero-based index last written to the page counter; the preload handlers redraw the counter
     * from it.
     */
    private int currentPosition;
    /**
     * In open type 1 this is the item from the intent. In open type 2 resolveCurrentInfo replaces
     * it with dataList.get(currentPage) on each page change. Share, save, favourite and the
     * reports all act on it.
     */
    private FlowNewsinfo currentNewsInfo = null;
    /**
     * Used only in open type 2; appendImages drops unsupported entries from it in place, so index
     * i here matches page i in imageList.
     */
    private ArrayList<BaseObj> dataList;
    /**
     * This instance is handed to PhotoPagerAdapter, so refreshPreloadedData clears and refills it
     * rather than assigning a new list.
     */
    private ArrayList<Imgs> imageList = new ArrayList<>();

    /**
     * 1 = gallery of one item passed as "extra_info"; 2 = list of feed items. The default is 1.
     */
    private int openType = 1;
    /**
     * Clamped to the last page in initData; appendImages may move it after filtering.
     */
    private int initialPosition = 0;
    /**
     * Mirrors imageList.size(); selectPage treats any position at or beyond it as the end
     * placeholder.
     */
    private int pageCount = 0;
    private PhotosViewActivity activity;
    private NewsSharedDialog shareDialog;
    private ImageView collectionIv;

    /**
     * Overwritten in initData by the intent extra, whose default there is false.
     */
    private boolean fitImageSize = true;
    private CollectionAnimater collectionAnimater;
    /**
     * Only read in onCreate, where it gates the detail request for open type 1.
     */
    private boolean requestData = true;
    /**
     * Created only in open type 2, keyed by content id; an entry already present makes
     * requestNewsDetail skip that id.
     */
    private HashMap<String, NewsDetailInfo> detailInfoMap;
    /**
     * True while an image is being written to storage.
     */
    private boolean isSaving = false;
    /**
     * Keeps the swipe analytics event to at most one per activity instance.
     */
    private boolean swipeTracked = false;
    // 1 when the images come from the shared preload cache
    private int singleLoadMode;
    /**
     * Kept as a field so onDestroy can unregister the same instance.
     */
    private EventEye.IObserver photoDataObserver;

    // 1 while more data is being preloaded, 0 otherwise
    private int loadingFlag = 0;
    /**
     * Key used to fetch photos from PhotosSingleInstance.
     */
    private String scenario;
    private INetLinearLayout netLayout;
    public boolean isPreLoading;
    /**
     * Previous page index, used to pick the direction event for content type 128. It is taken from
     * the intent position before clamping.
     */
    private int lastPosition = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without an intent there is nothing to show, so the activity closes at once.
        if (getIntent() == null) {
            finish();
            return;
        }
        activity = this;
        setContentView(R.layout.photos_main_activity);
        // initData must run first, because initViews builds the adapter from imageList and
        // pageCount. If initData finds no images it calls finish(); initViews then stops right
        // after creating the adapter, because pageCount is 0.
        initData();
        initViews();
        // Only this call site requests the news detail.
        if (openType == 1 && requestData) {
            requestNewsDetail();
        }
        // singleLoadMode is 1 only in list mode without an "extra_info_array" extra, so only then
        // is the preload observer registered.
        if (singleLoadMode == 1) {
            photoDataObserver = new EventEye.IObserver() {

                @Override
                public void onUpdate(String name, EventEye.CustomObservable ob, Bundle data) {
                    // Only bundles carrying "isPreLoading" are handled. A start notice shows the
                    // loading state on the current page. An end notice treats a holder index of 1
                    // as success and anything else as failure.
                    if (data.containsKey("isPreLoading")) {
                        isPreLoading = data.getBoolean("isPreLoading", false);
                        if (isPreLoading) {
                            LogFactory.createLog("@@").i("notify start data loading");
                            loadingFlag = 1;
                            // Sets the shared holder's index to 3 while loading; the end branch
                            // below reads the index back to choose success or failure.
                            PhotosSingleInstance.getInstance().setIndex(3);
                            pagerAdapter.updateLoadStatus(1, viewPager.getCurrentItem());
                        } else {
                            LogFactory.createLog("@@").i("notify end data loading");
                            if (PhotosSingleInstance.getInstance().getIndex() == 1) {
                                refreshPreloadedData();
                            } else {
                                handlePreloadFailure();
                            }
                            // Reset only after the handler has run, so refreshPreloadedData and
                            // handlePreloadFailure still see the 1 set at the start notice.
                            loadingFlag = 0;
                        }
                    }
                }
            };
            EventEye.registerObserver("com.hotoday.news.get.pics.data", logTag, photoDataObserver);
        }
    }

    /**
     * Re-reads the cached list, refills imageList in place, drops the adapter placeholder and sets
     * load status 0. If a load had been announced while the user sat on the end placeholder, it
     * re-selects that page so it becomes a real one. Example: 10 images, user on position 10
     * (dataEnded), refresh brings 20; selectPage(10, false) enables the buttons and the counter
     * shows "11/20".
     */
    private void refreshPreloadedData() {
        dataList = PhotosSingleInstance.getInstance().getPhotos(scenario);
        // With nothing cached, the current pages stay as they are.
        if (dataList == null) {
            return;
        }
        if (imageList != null) {
            imageList.clear();
        }
        // appendImages also filters dataList in place and may move initialPosition.
        appendImages(dataList);
        pageCount = imageList != null ? imageList.size() : 0;
        pagerAdapter.setHasPlaceholder(false);
        pagerAdapter.updateLoadStatus(0, viewPager.getCurrentItem());
        if (loadingFlag == 1) {
            if (pageCount <= 0) {
                return;
            }
            if (dataEnded) {
                selectPage(currentPage, false);
            } else {
                showPageNumber(currentPosition);
            }
            LogFactory.createLog().i("flagLoading==1 \u9884\u52a0\u8f7d\u6210\u529f  mDataList.size = " + dataList.size()
                    + "   mImageArrayList.size = " + (imageList != null ? imageList.size() : 0));
        } else {
            LogFactory.createLog().i("flagLoading==0 \u9884\u52a0\u8f7d\u6210\u529f  mDataList.size = " + dataList.size()
                    + "   mImageArrayList.size = " + (imageList != null ? imageList.size() : 0));
        }
    }

    /**
     * Sets failure status 2 on the current page only when a load had been announced, then redraws
     * the counter if any page exists.
     */
    private void handlePreloadFailure() {
        if (loadingFlag == 1) {
            LogFactory.createLog().i("double ,data obtain fail");
            pagerAdapter.updateLoadStatus(2, viewPager.getCurrentItem());
        } else {
            LogFactory.createLog().i("single,data get fail");
        }
        if (pageCount > 0) {
            showPageNumber(currentPosition);
        }
    }


    private void initData() {
        // Paired with the unregister call in onDestroy, which uses the same tag and observer.
        NetBroadReceiverUtil.registerNetBroadReceiver(logTag, netObserver, BaseMainApplication.getInstance());
        Intent intent = getIntent();
        openType = intent.getIntExtra("extra_info_open_type", 1);
        requestData = intent.getBooleanExtra("extra_is_request_data", true);
        fitImageSize = intent.getBooleanExtra("extra_fit_image_size", false);
        initialPosition = intent.getIntExtra("extra_images_position", 0);
        scenario = intent.getStringExtra("extra_scenario");
        lastPosition = initialPosition;
        if (openType == 2) {
            log.i("From List");
            detailInfoMap = new HashMap<>();
            // With no array extra the photos come from the shared cache keyed by scenario, which
            // switches on the preload mode handled in onCreate.
            if (!intent.hasExtra("extra_info_array")) {
                singleLoadMode = 1;
                dataList = PhotosSingleInstance.getInstance().getPhotos(scenario);
                if (dataList == null || dataList.size() <= 0) {
                    // finish() only ends initData here; onCreate still goes on to initViews.
                    finish();
                    return;
                }
            } else {
                dataList = intent.getParcelableArrayListExtra("extra_info_array");
            }
            if (dataList != null && dataList.size() > 0) {
                appendImages(dataList);
            }
        } else {
            log.i("From NewsInfo");
            // A single item: each of its list images becomes one page.
            currentNewsInfo = intent.getParcelableExtra("extra_info");
            if (currentNewsInfo != null)
                appendListImages(currentNewsInfo);
        }
        if (imageList.size() <= 0) {
            finish();
            return;
        }
        pageCount = imageList != null ? imageList.size() : 0;
        // Example: position 7 with 5 images becomes 4.
        initialPosition = initialPosition > pageCount - 1 ? pageCount - 1 : initialPosition;
        collectionAnimater = new CollectionAnimater(this);

        // currentPage is still 0 at this point, so in list mode the first item is current until a
        // page is selected.
        resolveCurrentInfo();
    }

    /**
     * Removes every non-101 entry from the given list in place and adds, for each remaining item,
     * its first image or null, so list index and page index stay equal. The selected item is then
     * found again by content id. Example: [A, B(other), C] with initialPosition 2 becomes [A, C];
     * the search starts at min(1, 2) = 1, finds C there and sets initialPosition to 1.
     */
    private void appendImages(ArrayList<BaseObj> infoList) {
        if (infoList == null) {
            return;
        }

        String lastContentId = "";
        // The selected item is remembered only when the start index is valid and points at a 101
        // item; otherwise the position is left as it is.
        if (initialPosition < infoList.size() && initialPosition >= 0 && BaseObj.isItemType101(infoList.get(initialPosition))) {
            lastContentId = ((FlowNewsinfo) infoList.get(initialPosition)).content_id;
        }

        for (Iterator<BaseObj> iterator = infoList.iterator(); iterator.hasNext(); ) {
            BaseObj obj = iterator.next();
            if (!BaseObj.isItemType101(obj)) {
                iterator.remove();
                continue;
            }
            FlowNewsinfo info = (FlowNewsinfo) obj;
            // A null still takes a page slot, so indices keep matching dataList.
            imageList.add(info.list_images != null && info.list_images.size() > 0 ? info.list_images.get(0) : null);
        }

        // Items may have been removed, so look the selected item up again by its content id
        if (!TextUtils.isEmpty(lastContentId)) {
            // Removals only shift items to lower indices, so the search runs downward from the old
            // position.
            int startPos = Math.min(infoList.size() - 1, initialPosition);
            for (int i = startPos; i >= 0; i--) {
                FlowNewsinfo info = (FlowNewsinfo) infoList.get(i);
                if (info.content_id.equals(lastContentId)) {
                    initialPosition = i;
                    break;
                }
            }
        }
    }

    /**
     * Single-item mode: every list image of the item is appended; nothing happens if there are
     * none.
     */
    private void appendListImages(FlowNewsinfo info) {
        if (info == null || info.list_images == null || info.list_images.size() <= 0) {
            return;
        }
        imageList.addAll(info.list_images);
    }

    private void initViews() {
        // Registered here and unregistered in onDestroy.
        netLayout = (INetLinearLayout) findViewById(R.id.comics_chapter_net_layoutContainer);
        netLayout.registerNetBroadCast();

        viewPager = (ViewPager) findViewById(R.id.photos_viewpager);
        viewPager.setOffscreenPageLimit(0);
        pageText = (TextView) findViewById(R.id.photo_page);

        pagerAdapter = new PhotoPagerAdapter(this, imageList, new MyClickPageListener(), fitImageSize);
        // Passes singleLoadMode, which is 1 in preload-cache mode.
        pagerAdapter.setPositionMode(singleLoadMode);
        // Without pages the rest of the setup is skipped, so the pager gets no adapter and the
        // buttons get no listeners.
        if (pageCount > 0) {
            showPageNumber(initialPosition);
        } else {
            log.i("FlowNewsinfo or FlowNewsinfo.list_images is null");
            return;
        }
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                selectPage(position, true);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // The first scroll toward a page other than currentPage sends the swipe event, but
                // only for supported scenarios.
                if (!swipeTracked && position != currentPage) {
                    if (hasSupportedScenario()) {
                        swipeTracked = true;
                        reportSwipe();
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(initialPosition);
        // Called for the start page directly, since the listener may not report it as a selection.
        requestOriginalImage(initialPosition);
        findViewById(R.id.photos_share_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showShareDialog();
            }
        });
        findViewById(R.id.photos_down_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saves at once if storage write permission is held; otherwise asks for it, and
                // the answer comes back through onRequestPermissionsResult to onGrantResult.
                if (PermissionUtil.hasPermission(PhotosViewActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    saveImage();
                } else {
                    PermissionUtil.requestPermissionWithRationale(PhotosViewActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE, R.string.permission_storage_tip);
                }
            }
        });

        collectionIv = (ImageView) findViewById(R.id.photos_collection_iv);
        // Needs currentNewsInfo to be set, which initData has done by this point.
        updateCollectionIcon();
        collectionIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleCollection();
            }
        });
    }

    /**
     * True while the pager sits past the last loaded image, where the adapter shows its
     * placeholder.
     */
    private boolean dataEnded = false;
    /**
     * Index of the page the action buttons act on.
     */
    private int currentPage = 0;

    /**
     * Position at or past pageCount: records it, disables the buttons and broadcasts a read event,
     * without touching the counter. Otherwise it re-enables the buttons in preload mode, requests
     * the original image, clamps and stores currentPage and updates the counter. In list mode it
     * also switches the current item and its icon. Example: with pageCount 5, position 5 gives 6 >
     * 5, so it is the placeholder.
     */
    private void selectPage(int position, boolean requestOriginal) {
        LogFactory.createLog("@@").i("position = " + position + "  mPageCount = " + pageCount);
        if (position + 1 > pageCount) {
            // Past the last loaded image
            currentPage = position;
            LogFactory.createLog("@@").i("position = " + position + "  mPageCount = " + pageCount + "   comein");
            dataEnded = true;
            updateButtonStates();
            notifyItemRead();
            return;
        }
        dataEnded = false;
        if (singleLoadMode == 1) {
            updateButtonStates();
        }
        requestOriginalImage(position);
        // A pager callback for the page already current stops here; refreshPreloadedData passes
        // false so that setup still runs.
        if (requestOriginal && position == currentPage) {
            return;
        }
        // Keeps currentPage within 0..pageCount-1.
        currentPage = Math.max(0, Math.min(pageCount - 1, position));
        showPageNumber(currentPage);
        if (openType == 2) {
            resolveCurrentInfo();
            updateCollectionIcon();
            notifyItemRead();

            if (currentNewsInfo != null && currentNewsInfo.content_type == 128) {
                // Direction comes from comparing against the previous page; an equal position
                // sends neither event but still reports the show.
                if (lastPosition < position) {
                    AnalysisProxy.onEvent(this, "memes_image_left");
                } else if (lastPosition > position) {
                    AnalysisProxy.onEvent(this, "memes_image_right");
                }
                AnalysisProxy.reportNewsShow(currentNewsInfo, null, null);
                lastPosition = position;
            }
        }
    }

    /**
     * Switches the enabled state and drawable of the share, save and favourite buttons together,
     * so they never disagree.
     */
    private void updateButtonStates() {
        if (dataEnded) {
            findViewById(R.id.photos_down_iv).setEnabled(false);
            findViewById(R.id.photos_collection_iv).setEnabled(false);
            findViewById(R.id.photos_share_iv).setEnabled(false);
            ((ImageView) findViewById(R.id.photos_down_iv)).setImageResource(R.drawable.news_photos_down_disabled);
            ((ImageView) findViewById(R.id.photos_collection_iv)).setImageResource(R.drawable.news_photos_collection_disabled);
            ((ImageView) findViewById(R.id.photos_share_iv)).setImageResource(R.drawable.news_photos_share_disabled);
        } else {
            findViewById(R.id.photos_down_iv).setEnabled(true);
            findViewById(R.id.photos_collection_iv).setEnabled(true);
            findViewById(R.id.photos_share_iv).setEnabled(true);
            ((ImageView) findViewById(R.id.photos_down_iv)).setImageResource(R.drawable.news_photos_down_selector);
            ((ImageView) findViewById(R.id.photos_collection_iv)).setImageResource(R.drawable.news_photos_collection_selector);
            ((ImageView) findViewById(R.id.photos_share_iv)).setImageResource(R.drawable.news_photo_large_share_selector);
        }
    }

    /**
     * Broadcasts the current item's scenario and content id to item-read observers. Called on page
     * changes, on reaching the placeholder and on retry.
     */
    private void notifyItemRead() {
        Bundle bundle = new Bundle();
        bundle.putString("scenario", currentNewsInfo.scenario);
        bundle.putString("content_id", currentNewsInfo.content_id);
        EventEye.notifyObservers("com.hotoday.news.item.read", null, bundle);
    }

    /**
     * One-based display, e.g. position 2 of 8 shows "3/8"; also stores the position for later
     * redraws.
     */
    private void showPageNumber(int position) {
        pageText.setText((position + 1) + "/" + pageCount);
        currentPosition = position;
    }

    /**
     * Only list mode rebinds the item, from currentPage; single-item mode keeps the intent item.
     * Returns whether an item is set.
     */
    private boolean resolveCurrentInfo() {
        if (openType == 2) {
            currentNewsInfo = (FlowNewsinfo) dataList.get(currentPage);
        }
        return currentNewsInfo != null;
    }

    ////////////////////////////////////////////////// request API ////////////////////////////////////////////

    private void requestNewsDetail() {
        if (currentNewsInfo == null) {
            log.i("FlowNewsinfo is null");
            return;
        }

        final String contentId = currentNewsInfo.content_id;
        // Captured so the callback updates the item that was requested even if currentNewsInfo has
        // changed since.
        final FlowNewsinfo newsInfo = currentNewsInfo;
        if (openType == 2) {
            if (detailInfoMap.containsKey(contentId)) {
                return;
            }
            // An empty placeholder marks the request as in flight, so a repeat call for the same
            // id returns early.
            detailInfoMap.put(contentId, new NewsDetailInfo());
        }

        XZDataAgent.loadNewsDetail(currentNewsInfo.content_id, currentNewsInfo.scenario, currentNewsInfo.content_type, new OnDataLoadCallBack<NewsDetailInfo>() {

            @Override
            public void onSuccess(NewsDetailInfo detailInfo) {
                if (isActivityDestroyed()) {
                    return;
                }
                if (detailInfo == null) {
                    return;
                }
                if (detailInfoMap != null) {
                    detailInfoMap.put(contentId, detailInfo);
                }
                if (newsInfo != null) {
                    newsInfo.newsDetailInfo = detailInfo;
                }
                // The icon is refreshed only if the response belongs to the item still shown.
                if (contentId.equalsIgnoreCase(currentNewsInfo.content_id)) {
                    updateCollectionIcon();
                }
                // Lets the pages pick up the new detail data.
                pagerAdapter.notifyDataSetChanged();
            }


            @Override
            public void onError(int statusCode, JSONObject resultObject, String message) {
                if (isActivityDestroyed()) {
                    return;
                }
                if (isFinishing()) {
                    log.i("load news detail onFail");
                    // The placeholder is dropped only when the activity is finishing.
                    detailInfoMap.remove(contentId);
                    return;
                }
            }

        });
    }

    /**
     * Adds the current item to the favourites or removes it from them.
     */
    public void toggleCollection() {
        // The animation runs before the null check, so it plays even with no current item.
        collectionAnimater.startCollectionAnimation(collectionIv);
        if (currentNewsInfo == null) {
            return;
        }
        // Branches on the local collected flag. Adding also sends an analytics event with the
        // content id, the content type as an 8-wide hex string, the source "img_addtofav", and the
        // scenario or "0" when empty.
        if (currentNewsInfo.isCollected()) {
            uncollect(currentNewsInfo);
        } else {
            collect(currentNewsInfo);
            JSONObject object = new JSONObject();
            try {
                object.put("content_id", currentNewsInfo.content_id);
                object.put("content_type", StringUtils.intToHexString(currentNewsInfo.content_type, 8));
                object.put("from", "img_addtofav");
                if (currentNewsInfo.scenario != null && !currentNewsInfo.scenario.isEmpty()) {
                    object.put("scenario", currentNewsInfo.scenario);
                } else {
                    object.put("scenario", "0");
                }


            } catch (JSONException e) {
                e.printStackTrace();
            }

            AnalysisProxy.onEvent(this, "article_addtofav",object);
        }
    }

    /**
     * Updates the flag, toast and icon first, then asks the server to unmark; on error the cached
     * entry for that content id is deleted.
     */
    public void uncollect(FlowNewsinfo newsInfo) {

        if (newsInfo == null) {
            return;
        }
        if (StringUtils.isEmpty(newsInfo.content_id)) {
            return;
        }

        // The local state changes before the request, so the UI does not wait for the network.
        onCollectionChanged(currentNewsInfo, false);
        final String contentId = newsInfo.content_id;
        XZDataAgent.unmarkContent(newsInfo.content_id, new IRequestCallback() {
            @Override
            public Object parseResponse(JSONObject response) {
                return response;
            }

            @Override
            public void onResult(Result response) {
            }

            @Override
            public void onError(int statusCode, JSONObject resonse, String message) {
                ReSubmitRequestUtil.deleteNewsCache(contentId);
            }
        });
    }


    /**
     * Mirrors uncollect: local state first, then the server mark. Success sends the favourite
     * report; on error the item is handed to ReSubmitRequestUtil.saveNews.
     */
    public void collect(final FlowNewsinfo newsInfo) {
        if (newsInfo == null) {
            return;
        }

        if (StringUtils.isEmpty(newsInfo.content_id)) {
            return;
        }

        onCollectionChanged(currentNewsInfo, true);

        XZDataAgent.markContent(newsInfo.content_id, new IRequestCallback() {
            @Override
            public Object parseResponse(JSONObject response) {
                return response;
            }

            @Override
            public void onResult(Result response) {
                reportFavourite();
            }

            @Override
            public void onError(int statusCode, JSONObject resonse, String message) {
                ReSubmitRequestUtil.saveNews(newsInfo);
            }
        });

    }


    /**
     * Sets the flag, shows the matching toast and tells NotificationHelper about the change. The
     * icon is refreshed only while the activity is not finishing.
     */
    private void onCollectionChanged(FlowNewsinfo newsInfo, boolean add) {
        newsInfo.setCollected(add);
        ToastUtils.showShort(getApplicationContext(), getResources().getString(add ? R.string.collection_succeed : R.string.uncollection_succeed));
        NotificationHelper.notifyCollect(newsInfo.content_id, add);
        if (isActivityDestroyed()) {
            return;
        }
        updateCollectionIcon();
    }

    private void updateCollectionIcon() {
        if (collectionIv == null) {
            return;
        }
        // Requires currentNewsInfo to be non-null whenever collectionIv exists.
        if (currentNewsInfo.isCollected()) {
            collectionIv.setImageResource(R.drawable.photos_collection_selected);
        } else {
            collectionIv.setImageResource(R.drawable.photos_collection_normal);
        }
    }


    /**
     * Saves the current image to storage on a background thread.
     */
    public void saveImage() {
        // Blocks a second save while one is running; saveImageToFile clears the flag at its end.
        if (isSaving) {
            return;
        }

        // Only an image the adapter reports as loaded can be saved.
        if (!pagerAdapter.isLoaded(currentPage)) {
            log.i("The Img is not load to the view !!!");
            return;
        }

        final Imgs imgs = pagerAdapter.getImg(currentPage);
        String tail = ".png";
        if ("gif".equalsIgnoreCase(imgs.format)) {
            tail = ".gif";
        }
        // Name = item id + page index + extension, e.g. id "abc", page 3, GIF gives "abc3.gif". If
        // that file exists, only a toast is shown.
        final String saveFileName = currentNewsInfo.id + currentPage + tail;
        if (ImageUtils.checkFileIsExits(this, saveFileName)) {
            ToastUtils.showShort(getApplicationContext(), getResources().getString(R.string.photo_has_saved));
            log.i("Had loaded the img !!!");
            return;
        } else {
            isSaving = true;
            // Runs on a new thread because saveFile fetches the URL and writes the file.
            new Thread(() -> saveImageToFile(imgs,saveFileName)).start();
        }
    }

    /**
     * Runs on the worker thread and posts result code 100 (success) or 101 (failure) to
     * saveHandler, so the toast is shown on the main thread. A successful save also sends the
     * download report.
     */
    private void saveImageToFile(Imgs imgs,String saveFileName) {
        if (ImageUtils.saveFile(getApplicationContext(), imgs.img_url, saveFileName)) {
            if (isActivityDestroyed()) {
                return;
            }
            saveHandler.sendEmptyMessage(100);
            reportDownload();
        } else {
            if (isActivityDestroyed()) {
                return;
            }
            saveHandler.sendEmptyMessage(101);
        }
        isSaving = false;
    }

    /**
     * Shows the result of saving an image on the main thread.
     */
    private Handler saveHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 100:
                    ToastUtils.showShort(getApplicationContext(), getResources().getString(R.string.photo_save_success));
                    break;
                case 101:
                    ToastUtils.showShort(getApplicationContext(), getResources().getString(R.string.photo_save_fail));
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * Builds and shows the share dialog for the current item, then sends a share analytics event
     * with source "img_share".
     */
    private void showShareDialog() {

        if ((currentNewsInfo == null)) {
            log.i("mCurrentNewsInfo is null");
            return;
        }
        shareDialog = new NewsSharedDialog.Builder(activity, new NewsSharedDialog.OnWhichOneChoose() {
            @Override
            public void onChoose(Dialog shareDialog, int which) {
                try {
                    if(CommonUtil.isNoticias()) {
                        // When CommonUtil.isNoticias() is true, the chosen index is lowered by one
                        // before it is reported and shared.
                        which = which - 1;
                    }
                    shareDialog.dismiss();
                    NewsSharedDialog.reportShareWithScenario(activity, which, "img_share", currentNewsInfo.content_id, currentNewsInfo.content_type, currentNewsInfo.scenario);
                    ShareUtil.shareNews(activity, which, currentNewsInfo, currentNewsInfo.share_url, false, "img_share");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).build();
        shareDialog.show();


        JSONObject content = new JSONObject();
        try {
            content .put("from","img_share");
            content.put("content_id",currentNewsInfo.content_id);
            content.put("content_type",StringUtils.intToHexString(currentNewsInfo.content_type,8));
            content.put("scenario",currentNewsInfo.scenario);

            AnalysisProxy.onEvent(BaseMainApplication.getInstance(), "article_share",content);
            LogFactory.createLog("tj").i("img_share");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the three scenarios accepted by hasSupportedScenario are reported, each with its own
     * event name.
     */
    private void reportDownload() {
        if (!hasSupportedScenario()) {
            return;
        }
        JSONObject o = DataReportUtil.createContentObject(currentNewsInfo.content_id);
        if ("0x010130".equals(currentNewsInfo.scenario)) {
            AnalysisProxy.onEvent(this, "bellas_download", o);
        } else if ("0x010125".equals(currentNewsInfo.scenario)) {
            AnalysisProxy.onEvent(this, "memes_download", o);
        } else if ("0x010100".equals(currentNewsInfo.scenario)) {
            AnalysisProxy.onEvent(this, "foryou_memes_download", o);
        }
    }

    /**
     * Called from collect's success callback; same scenario mapping as reportDownload, with
     * favourite event names.
     */
    private void reportFavourite() {
        if (!hasSupportedScenario()) {
            return;
        }
        JSONObject o = DataReportUtil.createContentObject(currentNewsInfo.content_id);
        if ("0x010130".equals(currentNewsInfo.scenario)) {
            AnalysisProxy.onEvent(this, "bellas_favourite", o);
        } else if ("0x010125".equals(currentNewsInfo.scenario)) {
            AnalysisProxy.onEvent(this, "memes_favourite", o);
        } else if ("0x010100".equals(currentNewsInfo.scenario)) {
            AnalysisProxy.onEvent(this, "foryou_memes_favourite", o);
        }
    }


    /**
     * Resolves the current item first if it is missing. Returns false for an empty scenario and
     * true only for the three listed scenario codes.
     */
    private boolean hasSupportedScenario() {
        if (currentNewsInfo == null) {
            if (!resolveCurrentInfo()) {
                return false;
            }
        }
        if (StringUtils.isEmpty(currentNewsInfo.scenario)) {
            return false;
        }
        return "0x010130".equals(currentNewsInfo.scenario) ||
                "0x010125".equals(currentNewsInfo.scenario) ||
                "0x010100".equals(currentNewsInfo.scenario);
    }


    private void reportSwipe() {
        AnalysisProxy.onEvent(this, "big_photo_view_swipe");
    }


    /**
     * Retries the save only when the permission was granted.
     */
    @Override
    public void onGrantResult(String permission, boolean granted) {
        if (granted) {
            saveImage();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards to PermissionUtil, which calls back onGrantResult.
        PermissionUtil.dispatchPermissionResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back key down finishes with the close animation; the super result is still returned.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
            closeActivity();
        }
        return super.onKeyDown(keyCode, event);
    }

    private void closeActivity() {
        this.finish();
        overridePendingTransition(R.anim.photos_activity_close_enter_anim, R.anim.photos_activity_close_exit_anim);
    }

    /**
     * True when the activity reference is null or finishing; it logs an error on every call,
     * whatever the result.
     */
    private boolean isActivityDestroyed() {
        log.e("This mActivity is Distory !!!");
        return activity == null || activity.isFinishing();
    }

    @Override
    protected void onResume() {
        super.onResume();
        DispatcherUtils.callIntegrationService("shareTaskSuccess");
    }

    /**
     * Adapter callbacks: leaving past the last page closes the activity, and retry re-sends the
     * item-read broadcast.
     */
    private class MyClickPageListener implements PhotoPagerAdapter.ClickPageListener {
        @Override
        public void onLastPage() {
            closeActivity();
        }

        @Override
        public void onRetry() {
            LogFactory.createLog("@@").i("\u9884\u52a0\u8f7d\u91cd\u8bd5");
            notifyItemRead();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes results on to ThirdLoginManager for flows started from this screen.
        ThirdLoginManager.getInstance(this, this.getClass().getName()).handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        // Unregisters only in the mode that registered the observer.
        if (singleLoadMode == 1) {
            EventEye.unRegisterObserver("com.hotoday.news.get.pics.data", logTag, photoDataObserver);
        }
        super.onDestroy();
        if (shareDialog != null && shareDialog.isShowing()) {
            shareDialog.dismiss();
        }
        // Drops pending save results so no toast is shown after destroy.
        saveHandler.removeCallbacksAndMessages(null);
        NetBroadReceiverUtil.unRegisterNetBroadReceiver(logTag, netObserver, BaseMainApplication.getInstance());
        if (netLayout != null) {
            netLayout.unRegisterNetBroadCast();
        }
    }

    /**
     * Asks for the original image when images are not loaded automatically.
     *
     * @param position
     */
    public void requestOriginalImage(int position) {
        if (GlideImageLoader.canLoadImg(BaseMainApplication.getInstance())) {
            return;
        }
        if (openType == 1) {
            Bundle bundle = new Bundle();
            bundle.putStringArray("data", new String[]{currentNewsInfo.scenario, currentNewsInfo.content_id});
            bundle.putInt("data2", position);
            EventEye.notifyObservers("ACTION_ON_LOADING_ORIGINIMAGE", null, bundle);
        } else if (openType == 2) {
            if (dataList.size() > position) {
                FlowNewsinfo getNewsInfo = null;
                if (BaseObj.isItemType101(dataList.get(position))) {
                    getNewsInfo = (FlowNewsinfo) dataList.get(position);
                }
                if (getNewsInfo != null) {
                    Bundle bundle = new Bundle();
                    bundle.putStringArray("data", new String[]{getNewsInfo.scenario, getNewsInfo.content_id});
                    bundle.putInt("data2", 0);
                    EventEye.notifyObservers("ACTION_ON_LOADING_ORIGINIMAGE", null, bundle);
                }
            }
        }
    }

    private EventEye.IObserver netObserver = new EventEye.IObserver() {
        // Holds the last known image-loading state so only real changes trigger a refresh.
        private boolean canLoadImages = GlideImageLoader.canLoadImg(BaseMainApplication.getInstance());

        @Override
        public void onUpdate(String name, EventEye.CustomObservable ob, Bundle data) {
            // Only events whose "ret" flag is true are checked.
            boolean register = data != null && data.getBoolean("ret");
            if (register) {
                boolean isCanLoad = GlideImageLoader.canLoadImg(BaseMainApplication.getInstance());
                if (canLoadImages != isCanLoad) {
                    canLoadImages = isCanLoad;
                    // The adapter is refreshed only when loading becomes allowed, not when it is
                    // turned off.
                    if (canLoadImages) {
                        pagerAdapter.notifyDataSetChanged();
                    }
                }
            }
        }
    };


    @Override
    protected void setStatusBar() {
        // Black status bar; alpha is 0 in night mode and otherwise (int)(255 * 0.44) = 112.
        StatusBarUtil.setColorForSwipeBack(this, 0xFF000000, SkinHelper.isNightMode() ? 0 : (int) (255 * 0.44f));
    }
}
