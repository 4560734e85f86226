/*
 * A vertical layout that adds a hidden offline header as its first child and switches between it
 * and the inherited network warning bar as connectivity and offline mode change. When the network
 * drops and offline mode is off, it asks for the stored item count on a background thread and
 * shows the header only if that count is above zero. Tapping the header turns offline mode on,
 * shows the warning bar and notifies the registered IOfflineModeChange listener; regaining the
 * network turns the mode off and notifies again.
 */
package com.module.news.offline;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.alnedex.analysis.AnalysisProxy;
import com.module.base.application.BaseMainApplication;
import com.module.base.widget.INetLinearLayout;
import com.module.news.R;

/**
 * Description: 离线文章与网络环境自适应控件布局</p>
 */
public class OfflineNetLinearLayout extends INetLinearLayout {
    public interface IOfflineModeChange {
        /**
         * 离线模式切换时通知监听器
         */
        void onOfflineModeChanged(boolean isOfflineMode);
    }

    protected RelativeLayout layout_offline;
    private Context context;
    /**
     * Optional listener; it may stay null, and each call site checks it.
     */
    IOfflineModeChange mIOfflineModeChangeListener;

    public OfflineNetLinearLayout(Context context) {
        this(context, null);
    }

    public OfflineNetLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OfflineNetLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
    }

    /**
     * Brings results of the background size query back to the main thread before views are
     * touched.
     */
    private Handler mHandler = new Handler(BaseMainApplication.getInstance().getMainLooper());
    private void initView() {
        setOrientation(LinearLayout.VERTICAL);

        // Inflated without attaching so its layout params can be set before it is added at index
        // 0, above the other children.
        layout_offline = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.news_offline_head_hub, this, false);

        layout_offline.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                layout_offline.setVisibility(View.GONE);
                layout_net_warning.setVisibility(View.VISIBLE);

                // The flag lives in OfflineManagerTools, so every reader in the process sees the
                // switch.
                OfflineManagerTools.setOfflineMode(true);
                if (mIOfflineModeChangeListener != null) {
                    mIOfflineModeChangeListener.onOfflineModeChanged(true);
                }
                AnalysisProxy.onEvent(getContext(), "offlindownload_hudclick");
            }
        });

        LinearLayout.LayoutParams layout_param_offline = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layout_offline.setLayoutParams(layout_param_offline);
        layout_offline.setVisibility(View.GONE);

        addView(layout_offline, 0);
    }

    @Override
    public void onNetStatusChanged(boolean connected) {
        if (connected) {
            // Offline mode is left only on reconnect, and the listener is told only if the mode
            // was actually on.
            if (OfflineManagerTools.isOfflineMode()) {
                OfflineManagerTools.setOfflineMode(false);
                if (mIOfflineModeChangeListener != null) {
                    mIOfflineModeChangeListener.onOfflineModeChanged(false);
                }
            }
        }

        // Runs for both states, after any mode change, so the bars follow the updated flag.
        changeNetworkBarAccordingToOfflineMode(connected);
    }

    public void changeNetworkBarAccordingToOfflineMode(boolean connected) {
        if (connected) {
            layout_offline.setVisibility(View.GONE);
            layout_net_warning.setVisibility(View.GONE);
        } else {
            // With offline mode already on, the warning bar is shown without querying the count.
            if (OfflineManagerTools.isOfflineMode()) {
                layout_offline.setVisibility(View.GONE);
                layout_net_warning.setVisibility(View.VISIBLE);
            } else {
                OfflineManagerTools.requestOfflineDataSize(new OfflineManager.OfflineManagerGetDataSizeCallback() {
                    @Override
                    public void onDataSize(final long size) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // The mode is checked again because it may have changed while the
                                // count ran; a count of 0 keeps the warning bar.
                                if (!OfflineManagerTools.isOfflineMode() && (size > 0)) {
                                    layout_net_warning.setVisibility(View.GONE);
                                    layout_offline.setVisibility(View.VISIBLE);
                                } else {
                                    layout_offline.setVisibility(View.GONE);
                                    layout_net_warning.setVisibility(View.VISIBLE);
                                }
                            }
                        });
                    }
                });
            }
        }
    }

    public void setOffLineModeChangeListener(IOfflineModeChange l) {
        mIOfflineModeChangeListener = l;
    }
}
