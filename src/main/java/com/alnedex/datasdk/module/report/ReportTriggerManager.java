package com.alnedex.datasdk.module.report;

import android.text.TextUtils;

import com.alnedex.datasdk.model.entity.common.CommonParams;
import com.alnedex.datasdk.model.entity.common.HttpUrlConstants;
import com.alnedex.datasdk.model.entity.common.Result;
import com.alnedex.datasdk.model.entity.report.ReportData;
import com.alnedex.datasdk.network.IRequestCallback;
import com.alnedex.datasdk.network.XZNetRequest;
import com.alnedex.datasdk.util.BackgroundThread;
import com.alnedex.datasdk.util.queue.Operation;
import com.alnedex.datasdk.util.queue.OperationQueue;
import com.ysj.log.L;

import org.json.JSONObject;

/**
 * 上报触发：drains the event pool and uploads the events to the report endpoint. A failed upload
 * is stored and sent again after the next successful one, the most recent first, one at a time.
 */
public class ReportTriggerManager {

    /** The uid arrived. */
    public static final int REASON_UID = 0;
    /** An event asked to be reported at once. */
    public static final int REASON_IMMEDIATE = 1;
    /** All scenarios were reset. */
    public static final int REASON_RESET = 5;
    /** The pool holds 30 events or more. */
    public static final int REASON_POOL_FULL = 7;
    /** The 10-minute timer fired. */
    public static final int REASON_TIMER = 8;

    private static ReportTriggerManager instance;

    private ReportTriggerManager() {
    }

    public static synchronized ReportTriggerManager getInstance() {
        if (instance == null) {
            instance = new ReportTriggerManager();
        }
        return instance;
    }

    /**
     * Uploads what the pool holds, on the background thread. Without a uid the events stay in the
     * pool until the uid arrives.
     */
    public void trigger(final int reason) {
        BackgroundThread.post(new Runnable() {
            @Override
            public void run() {
                report(reason);
            }
        });
    }

    /**
     * Sends a stored report again; it is deleted from the store once the server took it.
     */
    public void retryReport(ReportData data) {
        send(data, true);
    }

    private void report(int reason) {
        if (TextUtils.isEmpty(CommonParams.getInstance().getUid())) {
            L.info("DataSDK", "上报等待uid reason = " + reason);
            return;
        }
        String events;
        ReportEventPool pool = ReportEventPool.getInstance();
        synchronized (pool) {
            events = pool.drainAsJson();
        }
        // Each upload pushes the next timed one a full period out.
        ReportTimer.getInstance().restart();
        if (events == null) {
            return;
        }
        L.info("DataSDK", "上报 reason = " + reason);
        send(CommonParams.getInstance().buildReportData(events), false);
    }

    private void send(final ReportData data, final boolean stored) {
        XZNetRequest.post(HttpUrlConstants.getInstance().reportUrl, data.toParams(), new IRequestCallback() {
            @Override
            public Object parseResponse(JSONObject response) {
                return response;
            }

            @Override
            public void onError(int code, JSONObject json, String msg) {
                L.info("DataSDK", "上报失败 code = " + code + " " + msg);
                if (!stored) {
                    OperationQueue.getInstance().enqueue(new Operation.InsertReportDataOperation(data));
                }
            }

            @Override
            public void onResult(Result result) {
                L.info("DataSDK", "上报成功 " + data);
                if (stored) {
                    OperationQueue.getInstance().enqueue(new Operation.DeleteReportDataOperation(data));
                }
                // After a success, one stored report is sent again; its success sends the next.
                OperationQueue.getInstance().enqueue(new Operation.CheckReportDataOperation());
            }
        });
    }
}
