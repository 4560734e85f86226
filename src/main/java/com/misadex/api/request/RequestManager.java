/*
 * Runs ad requests as JSON POSTs through one shared queue and sends tracking GETs directly.
 * request appends a Requester to a FIFO list, and triggerRequest starts the head entry only while
 * fewer than maxConcurrentRequests are in flight. When one finishes, its callback lowers
 * runningCount and posts triggerRequest to the main looper to start the next. Params are cleaned
 * and encoded in place before being serialized as the body, and the response body is parsed into a
 * JSONObject for the requester's listener. Tracking requests bypass both the queue and the limit.
 */
package com.misadex.api.request;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.URLUtil;

import com.misadex.api.util.AdUtil;
import com.misadex.api.util.CommonPramsUtils;
import com.alnedex.core.log.LogFactory;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostStringBuilder;
import com.zhy.http.okhttp.callback.Callback;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.Response;

import org.json.JSONObject;

public class RequestManager {

    /**
     * Gates all debug logging and whether trackers attach a result listener.
     */
    private static boolean debugEnabled = false;
    private static RequestManager instance = null;
    /**
     * Upper bound on queued requests running at once; extra ones wait in requesters.
     */
    private static int maxConcurrentRequests = 2;

    private LinkedList<Requester> requesters = null;

    /**
     * Bound to the main looper, so failures reported through it and the next-request trigger run
     * on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Requests started but not yet finished; raised before sending, lowered on completion or on an
     * exception while building.
     */
    private int runningCount = 0;

    private RequestManager() {
        requesters = new LinkedList<>();
    }

    /**
     * Lazily creates the single instance under a class lock.
     */
    static RequestManager getInstance() {
        if (instance == null) {
            synchronized (RequestManager.class) {
                if (instance == null) {
                    instance = new RequestManager();
                }
            }
        }
        return instance;
    }

    /**
     * Delegates to CommonPramsUtils.init only when isInitialized reports false.
     */
    public static void init(Context context) {
        if (!isInitialized()) {
            CommonPramsUtils.init(context);
        }
    }

    public static boolean isInitialized() {
        return CommonPramsUtils.isInitialized();
    }

    public static boolean isDebug() {
        return debugEnabled;
    }

    public static void request(Requester requester) {
        if (isDebug()) {
            LogFactory.createLog().d("AdApi-RequestManager - request() " + requester);
        }
        getInstance().enqueue(requester);
    }

    /**
     * Null or empty arrays send nothing; each URL is requested on its own, with no ordering or
     * limit.
     */
    public static void trackUrls(String[] urls, OnTrackingListener listener) {
        if (isDebug()) {
            LogFactory.createLog().d("AdApi-RequestManager - trackingURLs() ");
        }
        if (urls != null && urls.length > 0) {
            for (String url : urls) {
                trackUrl(url, listener);
            }
        }
    }

    private static void trackUrl(final String url, final OnTrackingListener listener) {
        // Only http and https URLs are requested; anything else, null included, is skipped with no
        // callback.
        if (!URLUtil.isNetworkUrl(url)) {
            return;
        }

        // Without a listener the callback stays null and nothing is reported back.
        Callback callback = null;
        if (listener != null) {
            callback = new Callback() {

                @Override
                public Object parseNetworkResponse(Response response, int id) throws Exception {
                    return response.body().string();
                }

                @Override
                public void onError(Call call, Exception e, int id) {
                    listener.onTrackingFailure(url, e.getMessage());
                }

                @Override
                public void onResponse(Object response, int id) {
                    listener.onTrackingSuccess(url, (String) response);
                }
            };
        }
        OkHttpUtils.get()
                .url(url)
                .build()
                .execute(callback);
    }

    private void enqueue(Requester requester) {
        requesters.add(requester);
        triggerRequest();
    }


    private void triggerRequest() {
        // Example: with the limit of 2 and two requests in flight, a third stays queued until one
        // completes and runNextRequest posts another trigger.
        if (runningCount >= maxConcurrentRequests) {
            //大于限定的请求数，中断执行，等待下一个任务结束后继续执行
            if (isDebug()) {
                LogFactory.createLog().d("AdApi-RequestManager - triggerRequest() Cancel, requesting Count is full");
            }
            return;
        }
        //没有任务了，中断执行，等待有新请求时候再执行
        if (requesters.isEmpty()) {
            if (isDebug()) {
                LogFactory.createLog().d("AdApi-RequestManager - triggerRequest() Cancel, requesterList isEmpty");
            }
            return;
        }
        // Taken from the head, so queued requests start in the order they were added.
        final Requester requester = requesters.removeFirst();
        if (requester == null) {
            if (isDebug()) {
                LogFactory.createLog().d("AdApi-RequestManager - triggerRequest() Cancel, requester isNull");
            }
            return;
        }

        final String url = requester.getUrl();
        if (!URLUtil.isValidUrl(url)) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (requester.getListener() != null) {
                        requester.getListener().onFailed("triggerRequest() Cancel, url is invalid");
                    }
                }
            });
        }

        try {
            // Counted before building, so an exception in this block must undo it, as the catch
            // does.
            runningCount++;
            if (isDebug()) {
                LogFactory.createLog().d("AdApi-RequestManager - triggerRequest() Begin");
            }

            PostStringBuilder request = OkHttpUtils.postString().url(url);
            request.mediaType(MediaType.parse("application/json"));

            // Entries with null values are dropped instead of being sent as headers.
            if (requester.getHeaders() != null) {
                for (Map.Entry<String, String> entry : requester.getHeaders().entrySet()) {
                    if (entry.getValue() != null) {
                        request.addHeader(entry.getKey(), entry.getValue());
                    }
                }
            }
            if (requester.getParams() != null) {
                // Drop null and empty values, encode the remaining strings
                Iterator<Map.Entry<String, Object>> it = requester.getParams().entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry<String, Object> entry = it.next();
                    if (entry.getValue() == null) {
                        it.remove();
                    } else if (entry.getValue() instanceof String) {
                        if (TextUtils.isEmpty((String) entry.getValue())) {
                            it.remove();
                        } else {
                            entry.setValue(AdUtil.encode((String) entry.getValue()));
                        }
                    }
                }
                // The body is set only when params exist; otherwise no content is set on the POST
                // here.
                request.content(new JSONObject(requester.getParams()).toString());
                if (isDebug()) {
                    LogFactory.createLog().d("AdApi-RequestManager - triggerRequest() Body=" + request.getContent());
                }
            }
            request.build()
                    .execute(new Callback() {

                        @Override
                        public Object parseNetworkResponse(Response response, int id) throws Exception {
                            // Parsed on the response path, so the listener receives a JSONObject,
                            // not raw text.
                            return new JSONObject(response.body().string());
                        }

                        @Override
                        public void onError(Call call, Exception e, int id) {
                            // complete runs before the listener, so the slot is freed even if the
                            // listener throws.
                            complete();
                            if (requester.getListener() != null) {
                                requester.getListener().onFailed(e.getMessage());
                            }
                        }

                        @Override
                        public void onResponse(Object response, int id) {
                            complete();
                            if (requester.getListener() != null) {
                                requester.getListener().onSuccess((JSONObject) response);
                            }
                        }

                        private void complete() {
                            if (isDebug()) {
                                LogFactory.createLog().d("AdApi-RequestManager - triggerRequest().onCompleted() ");
                            }
                            // Frees a slot, then posts the next trigger instead of calling it
                            // directly, so it runs after this callback returns.
                            runningCount--;
                            runNextRequest();
                        }
                    });
        } catch (final Exception exception) {
            // Undoes the increment made at the top of the try block; the failure reaches the
            // listener through the main-thread handler.
            runningCount--;
            if (isDebug()) {
                LogFactory.createLog().d("AdApi-RequestManager - triggerRequest().onCompleted() ");
            }
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (requester.getListener() != null) {
                        requester.getListener().onFailed("triggerRequest() Failed, Exception=" + exception.toString());
                    }
                }
            });
        }
    }

    private void runNextRequest() {
        if (isDebug()) {
            LogFactory.createLog().d("AdApi-RequestManager - runNextRequest()");
        }

        // Posting defers the trigger to the main looper, so after a completion the queue is read
        // and changed from that thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                triggerRequest();
            }
        });

    }
}
