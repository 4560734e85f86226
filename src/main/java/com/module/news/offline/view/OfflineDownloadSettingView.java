package com.module.news.offline.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;

import androidx.appcompat.widget.SwitchCompat;

import com.module.news.R;
import com.module.news.offline.OfflineManager;

/**
 * Offline settings panel: the auto-download switch and "clear offline cache". Touches outside the
 * panel's rows go to the offline touch listener (the activity closes the panel with them).
 */
public class OfflineDownloadSettingView extends FrameLayout {

    private SwitchCompat autoDownloadSwitch;
    private View autoDownloadLayout;
    private CompoundButton.OnCheckedChangeListener checkedChangeListener;

    public OfflineDownloadSettingView(Context context) {
        this(context, null);
    }

    public OfflineDownloadSettingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.news_offline_download_setting_view, this, true);
        autoDownloadLayout = findViewById(R.id.offline_auto_download_layout);
        autoDownloadSwitch = (SwitchCompat) findViewById(R.id.offline_auto_download_switch);
        setVisibility(GONE);
    }

    public boolean getAutoDownloadState() {
        return autoDownloadSwitch.isChecked();
    }

    /**
     * Sets the switch without telling the checked-change listener.
     */
    public void setAutoDownloadStateOff(boolean checked) {
        autoDownloadSwitch.setOnCheckedChangeListener(null);
        autoDownloadSwitch.setChecked(checked);
        autoDownloadSwitch.setOnCheckedChangeListener(checkedChangeListener);
    }

    public void setAutoDownloadCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        checkedChangeListener = listener;
        autoDownloadSwitch.setOnCheckedChangeListener(listener);
    }

    public void setAutoDownloadSwithClickListener(OnClickListener listener) {
        autoDownloadLayout.setOnClickListener(listener);
    }

    public void setCleanCacheListener(OnClickListener listener) {
        findViewById(R.id.offline_clean_cache_layout).setOnClickListener(listener);
    }

    public void setOfflinTouchListener(OnTouchListener listener) {
        findViewById(R.id.offline_setting_outside).setOnTouchListener(listener);
    }

    /**
     * The auto-download row is shown only while offline reading is switched on in the config.
     */
    public void updataAutoDownloadWithConfigSwitch() {
        autoDownloadLayout.setVisibility(OfflineManager.getInstance().isOfflineEnabled() ? VISIBLE : GONE);
    }
}
