package com.module.news.offline.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.module.news.R;

/**
 * Offline download progress bar with its percentage and a cancel button.
 */
public class OfflineDownloadProgress extends LinearLayout {

    private ProgressBar progressBar;
    private TextView progressText;
    private OfflineDownloadCancleListener cancelListener;

    public OfflineDownloadProgress(Context context) {
        this(context, null);
    }

    public OfflineDownloadProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.news_offline_download_progress, this, true);
        progressBar = (ProgressBar) findViewById(R.id.offline_progress_bar);
        progressText = (TextView) findViewById(R.id.offline_progress_text);
        findViewById(R.id.offline_progress_cancel).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cancelListener != null) {
                    cancelListener.onCancel();
                }
            }
        });
        setVisibility(GONE);
    }

    public void setCancleDownloadOfflineListener(OfflineDownloadCancleListener listener) {
        cancelListener = listener;
    }

    public void showProgress() {
        updateProgress(0);
        setVisibility(VISIBLE);
    }

    public void hiddenProgress() {
        setVisibility(GONE);
    }

    /**
     * progress is a percentage, 0 to 100.
     */
    public void updateProgress(int progress) {
        progressBar.setProgress(progress);
        progressText.setText(progress + "%");
    }

    public interface OfflineDownloadCancleListener {
        void onCancel();
    }
}
