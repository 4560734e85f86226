/*
 * Adds a network warning banner as the first child of a LinearLayout, shown when NetworkUtil
 * reports no network at construction and then updated by events once registerNetBroadCast is
 * called. Tapping the banner opens data roaming settings when a SIM is reported, Wi-Fi settings
 * otherwise, and general settings if either throws. The owner pairs registerNetBroadCast with
 * unRegisterNetBroadCast; both pass this instance's TAG and listener.
 */
package com.module.base.widget;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.alnedex.core.event.EventEye;
import com.alnedex.core.event.NetBroadReceiverUtil;
import com.alnedex.core.utils.NetworkUtil;
import com.module.base.R;
import com.module.base.application.BaseMainApplication;

public class INetLinearLayout extends LinearLayout {
    private String TAG = "INetLinearLayout";
    /**
     * Counts instances created in the process; each new one gets TAG "INetLinearLayout:n", giving
     * it a distinct receiver key.
     */
    private static int count = 0;

    protected RelativeLayout layout_net_warning;
    private Context context;

    public INetLinearLayout(Context context) {
        this(context, null);
    }

    public INetLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public INetLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView(context);
    }


    private void initView(Context context) {
        count++;
        TAG = "INetLinearLayout:" + count;

        // Inflated with this as parent for layout params but not attached, so it can be inserted
        // at index 0 below.
        layout_net_warning = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.layout_net_warning, this, false);
        layout_net_warning.setVisibility(NetworkUtil.isNetworkAvailable(context) ? View.GONE : View.VISIBLE);
        layout_net_warning.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (NetworkUtil.isSimAvailable(BaseMainApplication.getInstance())) {
                        dataSetting();
                    } else {
                        wifiSetting();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any exception from the SIM check or the first launch falls back to the main
                    // settings screen.
                    setting();
                }
            }
        });
        LayoutParams params = new LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        layout_net_warning.setLayoutParams(params);
        // Index 0 puts the banner before children added later, such as those from XML.
        this.addView(layout_net_warning, 0);
    }


    private void dataSetting() {
        Intent intent = new Intent(Settings.ACTION_DATA_ROAMING_SETTINGS);
        // NEW_TASK is needed because the stored context may not be an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private void wifiSetting() {
        Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private void wirelessSetting() {
        try {
            Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setting() {
        try {
            Intent intent = new Intent(Settings.ACTION_SETTINGS);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Reads the "ret" flag from the event bundle as network availability; events without a bundle
     * are ignored.
     */
    private EventEye.IObserver mNetListener = new EventEye.IObserver() {
        @Override
        public void onUpdate(String event, EventEye.CustomObservable observable, Bundle args) {
            if (args != null) {
                boolean ret = args.getBoolean("ret");
                onNetStatusChanged(ret);
            }
        }
    };

    public void registerNetBroadCast() {
        NetBroadReceiverUtil.registerNetBroadReceiver(TAG, mNetListener, context);
    }

    public void unRegisterNetBroadCast() {
        NetBroadReceiverUtil.unRegisterNetBroadReceiver(TAG, mNetListener, context);

    }

    /**
     * Subclasses may override this to react as well; calling super keeps the banner in step.
     */
    protected void onNetStatusChanged(boolean networkAvailable) {
        layout_net_warning.setVisibility(networkAvailable ? View.GONE : View.VISIBLE);
    }
}
