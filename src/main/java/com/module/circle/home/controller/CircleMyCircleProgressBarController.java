/*
 * Drives the circle-creation progress bar from CircleCreateUtil events and forwards circle updates
 * and creation outcomes to a Listener. It registers with the CircleCreateUtil singleton when
 * built, and release must be called to unregister it. Only one creation drives the bar at a time:
 * the first tempId seen by onProgress. pendingTag is cleared when that creation's result arrives.
 */
package com.module.circle.home.controller;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ProgressBar;

import com.module.base.circle.model.CirCircleModel;
import com.module.base.circle.util.CircleUtil;
import com.module.circle.util.CircleCreateUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class CircleMyCircleProgressBarController extends CircleProgressBarController implements CircleCreateUtil.OnCircleResultListener {
    private Listener listener;
    /**
     * tempId of the creation whose progress is shown; null when there is none.
     */
    private String pendingTag = null;

    public interface Listener {
        public void onCreateFailed(String tempId);

        public void onCreateSucceeded(String tempId, String circleId);

        public void onCirclesUpdated(List<CirCircleModel> circles);
    }

    public CircleMyCircleProgressBarController(ProgressBar progressBar, Listener listener) {
        super(progressBar);

        this.listener = listener;

        CircleCreateUtil.getInstance().addListener(this);
    }

    @Override
    public void release() {
        CircleCreateUtil.getInstance().removeListener(this);

        super.release();
    }

    @Override
    public void onCirclesLoaded(ArrayList<CirCircleModel> circles) {
        // Null or empty loads are not forwarded.
        if (listener != null && circles != null && circles.size() > 0) {
            listener.onCirclesUpdated(circles);
        }
    }

    @Override
    public void onCircleAdded(CirCircleModel circle) {
        if (listener != null) {
            ArrayList<CirCircleModel> circles = new ArrayList<>(1);
            circles.add(circle);
            listener.onCirclesUpdated(circles);
        }
    }

    @Override
    public void onProgress(final String tempId, int progress) {
        // Progress for other tempIds is ignored until the current one finishes; ids are compared
        // ignoring case.
        if (pendingTag == null) pendingTag = tempId;
        else if (!pendingTag.equalsIgnoreCase(tempId)) return;

        setProgressAnimated(progress);
    }

    @Override
    public void onResult(final long totalDuration, final String tempId, boolean succeed, final CircleCreateUtil.CircleResult result, JSONObject response) {
        if (!succeed) {
            // dismiss
            hideBar();

            if (progressBar != null) {
                final String errorMsg;
                // Only code 325 shows the server's msg. Any other code, a missing response or an
                // empty msg shows the generic failure toast.
                int errorId = response != null ? response.optInt("code") : -1;
                if (errorId == 325) {
                    errorMsg = response.optString("msg");
                } else {
                    errorMsg = null;
                }
                if (!TextUtils.isEmpty(errorMsg)) {
                    // Posted 300 ms later through the bar's view, after the bar has been hidden.
                    progressBar.postDelayed(() -> showErrorToast(errorMsg), 300);
                } else {
                    progressBar.postDelayed(() -> showFailedToast(), 300);
                }
            }
        }

        // Frees the bar for the next creation, whether this one succeeded or failed.
        if (pendingTag != null && pendingTag.equalsIgnoreCase(tempId)) {
            pendingTag = null;
        }

        // The circle cached under the temp id gets the server's cpack, share URL and update time
        // whenever a result is present, even on failure.
        final CirCircleModel circle = CircleUtil.getCachedCircle(tempId);
        if (circle != null && result != null) {
            circle.setCpack(result.cpack);
            circle.setShareUrl(result.shareUrl);
            circle.setUpdateTime(result.updateTime);
        }

        if (listener != null) {
            if (succeed) {
                // A success without a result reports an empty circle id.
                listener.onCreateSucceeded(tempId, result != null ? result.circleId : "");
            } else {
                listener.onCreateFailed(tempId);
            }
        }
    }

    private void showErrorToast(String message) {
        // The toast runs after a delay, so release may already have cleared progressBar; this
        // check covers that case.
        Context context = progressBar != null ? progressBar.getContext() : null;
        if (context != null) {
            CircleUtil.showToast(context, message);
        }
    }

    private void showFailedToast() {
        final Context context = progressBar != null ? progressBar.getContext() : null;
        if (context != null) {
            CircleUtil.showFailedToast(context);
        }
    }
}
