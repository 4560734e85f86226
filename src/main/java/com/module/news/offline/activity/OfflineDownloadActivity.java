/*
 * Shows the stored offline news list and drives an offline download from the same screen. onResume
 * asks OfflineManager for stored news, and showNews then shows either the list fragment with the
 * download date or the empty background. The download button starts a download after Wi-Fi,
 * cellular-confirmation and free-space checks, and the activity passes itself to the manager as
 * listener so progress callbacks update the progress view. The downloading flag gates those
 * callbacks so the end of a run is handled once, and a settings panel switches auto download and
 * clears the cache, disabling swipe-back while it is open.
 */
package com.module.news.offline.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alnedex.analysis.AnalysisProxy;
import com.alnedex.common.LanguageSetting;
import com.alnedex.core.imagedownload.GlideImageLoader;
import com.alnedex.core.log.LogFactory;
import com.alnedex.core.utils.NetworkUtil;
import com.alnedex.datasdk.model.entity.news.FlowNewsinfo;
import com.module.base.application.BaseActivity;
import com.module.base.setting.ui.DialogFactory;
import com.module.base.widget.LoadingAnimationView;
import com.module.base.widget.swipeback.SlidingLayout;
import com.module.news.R;
import com.module.news.offline.IOfflineDBCallback;
import com.module.news.offline.OfflineManager;
import com.module.news.offline.OfflineManagerListener;
import com.module.news.offline.fragment.OfflineDownloadFragment;
import com.module.news.offline.view.OfflineDownloadProgress;
import com.module.news.offline.view.OfflineDownloadSettingView;

import java.util.ArrayList;

@Route(path = "/news/offline_download")
public class OfflineDownloadActivity extends BaseActivity implements SlidingLayout.OnFinishListener, OfflineManagerListener, OfflineDownloadFragment.OfflineNewsListScrollListener, OfflineDownloadProgress.OfflineDownloadCancleListener {

    private ImageView defaultBgImage;
    private LoadingAnimationView loadingView;
    private ImageButton leftButton;
    private ImageButton rightButton;
    private TextView titleText;
    private TextView dateText;
    private ImageView downloadButton;
    private OfflineDownloadProgress progressView;
    private OfflineDownloadSettingView settingView;
    private FragmentTransaction transaction;
    private OfflineDownloadFragment downloadFragment;

    private boolean settingShown = false;
    private SlidingLayout slidingLayout;
    //下载中标记, 防止重复处理下载回调
    private boolean downloading=false;
    /**
     * Created when the activity is constructed on the main thread, so delayed runnables posted to
     * it run on the UI thread.
     */
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent() == null) {
            finish();
        }

        setContentView(R.layout.news_offline_download_activity);

        defaultBgImage = (ImageView) this.findViewById(R.id.default_bg_image);
        titleText = (TextView) this.findViewById(R.id.title);
        titleText.setText(getResources().getText(R.string.offline_cellular_dialog_title));
        leftButton = (ImageButton) findViewById(R.id.left_btn);
        leftButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onFinish();
            }
        });

        rightButton = (ImageButton) this.findViewById(R.id.right_btn);
        rightButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (OfflineManager.getInstance().status != 1) {            //正在下载的时候点击设置按钮没有响应
                    toggleSettingView();
                }
            }
        });

        dateText = (TextView) this.findViewById(R.id.date_text);

        FragmentManager fm = getSupportFragmentManager();
        transaction = fm.beginTransaction();
        // Reuses a fragment that the FragmentManager restored after recreation, found by its
        // class-name tag, instead of adding a second copy.
        downloadFragment = (OfflineDownloadFragment) fm.findFragmentByTag(OfflineDownloadFragment.class.getName());
        if (downloadFragment == null) {
            downloadFragment = OfflineDownloadFragment.newInstance(getIntent());
            transaction.add(R.id.offline_download_activity_fragment_container, downloadFragment, OfflineDownloadFragment.class.getName());
        } else {
            transaction.show(downloadFragment);
        }
        transaction.commitAllowingStateLoss();
        // Running the pending transaction at once completes the add or show before
        // setScrollListener and later calls reach the fragment.
        getSupportFragmentManager().executePendingTransactions();
        downloadFragment.setScrollListener(this);

        loadingView = (LoadingAnimationView) this.findViewById(R.id.user_center_offline_loading_view);
        // The animation stays until loadOfflineNews delivers a result, which hides it and reveals
        // the download button.
        loadingView.showAnimation(0);
        loadingView.setClickable(false);

        // Swipe-to-finish is set up only when isFromLock is false or absent; otherwise
        // slidingLayout stays null, and setSettingOpen checks for that.
        if (!getIntent().getBooleanExtra("isFromLock", false)) {
            this.slidingLayout = new SlidingLayout(this);
            slidingLayout.setOnFinishListener(this);
        }
        // The settings view is set up first and seeds downloading; refreshDownloadState, called
        // from initDownloadButton, may then set it to true if a download is already running.
        initSettingView();
        initDownloadButton();
    }

    /**
     * 加载离线新闻数据
     */
    private void loadOfflineNews() {
        // Results are applied through runOnUiThread because this method is also called from the
        // worker thread in the clear-cache handler and from onProgressUpdated.
        OfflineManager.getInstance().queryOfflineNews(false, new IOfflineDBCallback() {

            @Override
            public void onOfflineLoaded(final ArrayList<FlowNewsinfo> list) {
                OfflineDownloadActivity.this.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        loadingView.hideAnimation();
                        downloadButton.setVisibility(View.VISIBLE);
                        showNews(list);
                    }
                });
            }

            @Override
            public void onDbOperationDone() {

            }
        });
    }

    private void showNews(final ArrayList<FlowNewsinfo> list) {
        // A null or empty list shows the default background and hides the fragment and date; the
        // list is passed to the fragment in both cases.
        if (list != null && list.size() > 0) {
            defaultBgImage.setVisibility(View.GONE);
            transaction.show(downloadFragment);
            String date = OfflineManager.getInstance().getDownloadDate();
            if (date!=null && !date.isEmpty()) {
                // For Hindi the date comes before the label, for every other language after it,
                // giving label + " " + date.
                if ("hi".equalsIgnoreCase(LanguageSetting.getLanguageCode(this))){
                    dateText.setText(date + " " + getText(R.string.offline_download_date));
                }else{
                    dateText.setText(getText(R.string.offline_download_date)  + " " + date);
                }
            }
            else{
                dateText.setText("");
            }
            dateText.setVisibility(View.VISIBLE);
            downloadFragment.setListHidden(false);
        } else {
            defaultBgImage.setVisibility(View.VISIBLE);
            transaction.hide(downloadFragment);
            dateText.setVisibility(View.INVISIBLE);
            downloadFragment.setListHidden(true);
        }
        downloadFragment.setNewsList(list);
    }

    /**
     * 设置下载和取消按钮
     */
    private void initDownloadButton() {
        downloadButton = (ImageView) findViewById(R.id.download_btn);
        progressView = (OfflineDownloadProgress) findViewById(R.id.offline_progress);
        progressView.setCancleDownloadOfflineListener(this);

        downloadButton.setOnClickListener(new View.OnClickListener() {
            //Fix Double Click Bug
            long lastClickTime = 0;

            @Override
            public void onClick(View v) {
                long currentClickTime = System.currentTimeMillis();
                // Clicks within 500 ms of the last accepted click are ignored; Math.abs also
                // rejects a click when the clock has moved back by less than that.
                if (Math.abs(currentClickTime - lastClickTime) < 500) {
                    return;
                }
                lastClickTime = currentClickTime;

                // With the manager not in status 1 a new download is started; otherwise the click
                // only resyncs the screen with the download already in progress.
                if (OfflineManager.getInstance().status != 1) {
                    startDownloadWithNetworkCheck();
                } else {
                    refreshDownloadState();
                }
                AnalysisProxy.onEvent(OfflineDownloadActivity.this.getBaseContext(), "offline_reading_downloadbutton");
            }
        });

        refreshDownloadState();
    }

    private void refreshDownloadState() {
        OfflineManager manager = OfflineManager.getInstance();
        // The language change is handled before status and progress are read, so the check below
        // sees the state after onLanguageChanged.
        if(manager.isLanguageChanged()){
            manager.onLanguageChanged();
        }
        // Only a download in status 1 and below 100 percent restores the progress view,
        // re-registers this activity as listener and sets downloading so its callbacks are
        // accepted again; reopening at 40 percent, for example, shows 40.
        if (manager.status == 1
                && manager.progress < 100) {
            downloadButton.setVisibility(View.INVISIBLE);
            progressView.showProgress();
            progressView.updateProgress(manager.progress);
            downloading = true;
            manager.setListener(this);
            rightButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 初始化设置
     */
    private void initSettingView() {
        settingView = (OfflineDownloadSettingView) this.findViewById(R.id.offline_download_setting_view);
        settingView.setAutoDownloadStateOff(isAutoDownloadEnabled());
        downloading = isAutoDownloadEnabled();
        settingView.setOfflinTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_DOWN) {
                    LogFactory.createLog().i("收起离线设置");
                    toggleSettingView();
                }
                // Returning true consumes every touch on the panel, and only ACTION_DOWN closes
                // it.
                return true;
            }
        });

        /**
         * 清除离线缓存
         */
        settingView.setCleanCacheListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                LogFactory.createLog().i("清除离线缓存");

                // The button reappears at once, while the image cache and stored news are cleared
                // on a background thread and loadOfflineNews then refreshes the screen.
                downloadButton.setVisibility(View.VISIBLE);

                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        GlideImageLoader.deleteImgCache(OfflineDownloadActivity.this.getApplicationContext());
                        // Old news is deleted before onLanguageChanged and the reload, so the
                        // reloaded list reflects the cleared table.
                        OfflineManager.getInstance().deleteOldNews();
                        OfflineManager.getInstance().onLanguageChanged();
                        loadOfflineNews(); //Load Offline Data
                    }
                }).start();
            }
        });

        /**
         * 设置自动离线下载
         */
        settingView.setAutoDownloadCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                LogFactory.createLog().i("自动离线下载：" + isChecked);
                setAutoDownload(isChecked);
            }
        });

        // A click on the switch flips the state the panel currently shows; this path and the
        // checked-change listener both go through setAutoDownload, which updates the panel, the
        // manager and the analytics event together.
        settingView.setAutoDownloadSwithClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean currentState = settingView.getAutoDownloadState();
                setAutoDownload(!currentState);
            }
        });

    }

    private void setAutoDownload(boolean autoDownload) {
        settingView.setAutoDownloadStateOff(autoDownload);
        OfflineManager.getInstance().setAutoDownloadOff(autoDownload);
        // The event value is "0" when the flag passed in is true and "1" when it is false.
        AnalysisProxy.onEvent(this, "offlinereading_autobutton",autoDownload ? "0" : "1");
    }

    private boolean isAutoDownloadEnabled() {
        // Returns the manager's auto-download-off flag unchanged; the caller feeds it to
        // setAutoDownloadStateOff and to downloading.
        return OfflineManager.getInstance().isAutoDownloadOff();
    }


    private void toggleSettingView() {
        if (settingView.getVisibility() == View.GONE) {
            settingView.setVisibility(View.VISIBLE);
            setSettingOpen(true);
        } else {
            settingView.setVisibility(View.GONE);
            setSettingOpen(false);
        }
        settingView.updataAutoDownloadWithConfigSwitch();
    }

    /**
     * 设置设置面板是否开启
     *
     * @param isOpen 设置面板开启状态
     */
    public void setSettingOpen(boolean isOpen) {
        settingShown = isOpen;
        if (slidingLayout != null) {
            // Swipe-back is disabled while the panel is open, so a swipe cannot finish the
            // activity, and is enabled again when the panel closes.
            slidingLayout.getSlidingView().setEnable(!isOpen);
            if (isOpen) {
                slidingLayout.setOnFinishListener(this);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // With the panel open, the back key closes it and is not passed to super, so the activity
        // stays open.
        if (settingShown && keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            toggleSettingView();
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * 取消离线下载
     */
    @Override
    public void onCancel() {
        // downloading is cleared before cancel so that any progress callback arriving during or
        // after the cancel returns early.
        downloading = false;
        resetDownloadUi();
        OfflineManager manager = OfflineManager.getInstance();
        manager.cancel();
        manager.setListener(this);
        AnalysisProxy.onEvent(getBaseContext(), "ofline_reading_cancel");
        rightButton.setVisibility(View.VISIBLE);
    }

    private void resetDownloadUi(){
        // Skips view changes once the activity is finishing, since the reset posted 500 ms after a
        // finished run can fire after finish.
        if (!this.isFinishing()) {
            downloadButton.setVisibility(View.VISIBLE);
            progressView.hiddenProgress();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadOfflineNews(); //Load Offline Data
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters from the manager and the fragment so neither keeps calling into the
        // destroyed activity.
        OfflineManager.getInstance().clearListener();
        downloadFragment.clearScrollListener();

    }

    @Override
    public void onFinish() {
        this.finish();
    }

    /**
     * 根据网络状况决定是否下载
     */
    private void startDownloadWithNetworkCheck() {
        // Wi-Fi starts the download at once. Cellular asks first: the confirm button starts the
        // download and the cancel button only logs an event. No network at all shows a toast, and
        // any other state does nothing.
        if (NetworkUtil.isWifiConnected(this)) {
            startDownload();
        } else if (NetworkUtil.isMobileConnected(this)) {
            String title = getString(R.string.offline_cellular_dialog_title);
            String content = getString(R.string.offline_download_no_wifi);
            String confirm = getString(R.string.channel_yes);
            String cancel = getString(R.string.channel_no);
            DialogFactory.createDualButtonDialog(this, title, content, cancel, confirm, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            AnalysisProxy.onEvent(OfflineDownloadActivity.this.getBaseContext(), "offlinedownload_network_noclick");
                        }

                    }, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            startDownload();
                        }
                    }
            );
        } else if (!NetworkUtil.isNetworkAvailable(this)) {
            Toast.makeText(this, R.string.offline_download_no_internet, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * 开始下载
     */
    private void startDownload() {
        // For example, 3 MB free shows the no-space toast and 5 MB starts the download; because
        // the megabyte value is truncated, 4.9 MB counts as 4 and is refused.
        if (getAvailableSpaceMb() > 4) {                    //可用空间大于4M才能下载
            downloading=true;
            downloadButton.setVisibility(View.INVISIBLE);
            progressView.showProgress();
            OfflineManager.getInstance().startDownload(this);
            rightButton.setVisibility(View.INVISIBLE);
        } else {
            Toast.makeText(this, R.string.offline_download_no_rom, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * 获取外部存储可用空间(MB)
     */
    private long getAvailableSpaceMb() {
        StatFs statFs = new StatFs(Environment.getExternalStorageDirectory().getPath());
        long size = statFs.getBlockSize();
        long blocks = statFs.getAvailableBlocks();
        // Bytes are divided down to whole megabytes with truncation, so 5,000,000 bytes gives 4.
        return (blocks * size) / 1024 / 1024;
    }

    @Override
    public void onProgressUpdated(int downloadedCount, int total) {
        // Ignored unless downloading is set, so a cancelled run or a repeated final callback
        // changes nothing.
        if (!downloading) {return;}
        // When at least one item was downloaded, the bar is driven to 100 and the list reloaded;
        // with zero items only the UI is reset. onStateChanged runs before downloading is cleared
        // because it would otherwise return early.
        if(downloadedCount>0){
            onStateChanged(100);
            loadOfflineNews();
        }
        downloading=false;
        // The 500 ms delay keeps the completed bar on screen briefly before the download button
        // returns.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                resetDownloadUi();
            }
        },500);

        // Posted with runOnUiThread so the button is changed on the UI thread whichever thread
        // delivers the callback.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                rightButton.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void onStateChanged(final int progress) {
        if (!downloading) {return;}
        try {
            // Updates are posted only while the progress view is visible, and an Error thrown here
            // is logged instead of propagating.
            if (progressView != null && progressView.getVisibility() == View.VISIBLE) {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        progressView.updateProgress(progress);
                    }
                });
            }
        } catch (Error error) {
            LogFactory.createLog().i(error);
        }
    }

    @Override
    public void onScrollVisibilityChanged(int visibility) {
        // Shows the download button exactly when the fragment reports any visibility other than
        // VISIBLE.
        downloadButton.setVisibility(visibility == View.VISIBLE ? View.INVISIBLE : View.VISIBLE);
    }

    @Override
    public void onSkinChanged() {
        super.onSkinChanged();
        // Refreshes the list decoration after the base skin change, and only once the fragment
        // exists.
        if (downloadFragment != null) {
            downloadFragment.refreshDecoration();
        }
    }


}
