/*
 * Downloads a queue of image URLs into Glide's disk cache one at a time and reports progress to a
 * listener. A start call appends URLs to pendingUrls and, if no run is active, begins a run either
 * immediately or on a given Handler. Each load targets the head of the queue; its success or
 * failure removes that URL, notifies onImageDownloaded and moves on to the next. An empty queue
 * ends the run with onDownloadFinished, and stopDownload empties the queue so the run ends after
 * the request in flight.
 */
package com.module.news.offline;

import android.graphics.drawable.Drawable;
import android.os.Handler;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.alnedex.core.log.CommonLog;
import com.alnedex.core.log.LogFactory;
import com.module.base.application.BaseMainApplication;

import java.util.ArrayList;

/**
 * 离线新闻中图片的下载，缓冲和后台下载切换控制
 */
public class OfflineImageManager {
    private CommonLog log;
    /**
     * URLs not yet finished; the head is the one being loaded. Created lazily by the first start
     * call.
     */
    private ArrayList<String> pendingUrls;
    private volatile boolean stopRequested; //是否需要中断下载
    /**
     * True from the start of a run until endDownload; while set, start calls only extend the
     * queue.
     */
    private boolean downloading; //当前是否下载中
    private OfflineImageManagerListener listener; //图片队列下载完成的回调

    public OfflineImageManager() {
        log = LogFactory.createLog();
        stopRequested = false;
        downloading = false;
    }

    public void startDownloadOnHandler(ArrayList<String> urls, Handler handler) {
        log.d("beginDownloadImages()");
        if (urls == null) {
            return;
        }

        if (pendingUrls == null) {
            pendingUrls = new ArrayList<String>();
        }
        // Resetting here lets a stopped manager be restarted with new URLs.
        stopRequested = false; //重置stopRequested
        pendingUrls.addAll(urls); //队列未执行完的任务里面追加urls

        // 如果正在下载，只需把urls追加到当前的pendingUrls即可。
        if (downloading) {
            return;
        }

        // The first download is started on the handler's thread; the downloading flag is set
        // before posting, so a second call arriving before then only extends the queue.
        downloading = true;
        // The handler's thread runs the first load; later loads continue from Glide's callbacks.
        handler.post(new Runnable() {
            @Override
            public void run() {
                downloadNext();
            }
        });
    }

    /**
     * start to download images in queue.
     */
    public void startDownload(ArrayList<String> urls) {
        log.d("beginDownloadImages()");
        if (urls == null) {
            return;
        }

        if (pendingUrls == null) {
            pendingUrls = new ArrayList<String>();
        }
        stopRequested = false; //重置stopRequested
        pendingUrls.addAll(urls); //队列未执行完的任务里面追加urls

        // 如果正在下载，只需把urls追加到当前的pendingUrls即可。
        if (downloading) {
            return;
        }
        // Starts the first load on the caller's thread.
        downloadNext();
    }


    /**
     * 开始在当前线程或者handler所在线程下载图片
     */
    private void downloadNext() {
        // Set again on every step, so a run started through startDownload is also marked active.
        downloading = true;
        //如果当前没有图片需要下载了，就结束下载了
        if (pendingUrls == null || pendingUrls.size() < 1) {
            // An empty queue ends the run, including when stopDownload has emptied it.
            endDownload();
            return;
        }
        // The head stays queued until its load finishes; onImageLoaded removes it.
        loadImage(pendingUrls.get(0));
    }

    /**
     * 中断下载的接口
     */
    public void stopDownload() {
        // Clears the queue and sets stopRequested. The in-flight Glide request still
        // completes, and the next download then finds the queue empty and ends the run.
        stopRequested = true;
        if (pendingUrls != null) {
            pendingUrls.clear();
        }
    }

    private void loadImage(final String url) {
        RequestOptions options = new RequestOptions();
        // Keeps the fetched source data in Glide's disk cache.
        options.diskCacheStrategy(DiskCacheStrategy.DATA);
        Glide.with(BaseMainApplication.getInstance()).load(url).apply(options).into(new SimpleTarget() {
            @Override
            public void onResourceReady(Object resource, Transition glideAnimation) {
                onResource((Drawable) resource, glideAnimation);
            }

            public void onResource(final Drawable resource,
                                   final Transition<? super Drawable> transition) {
                OfflineImageManager.this.onImageLoaded(url, resource);
            }

            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                // After a stop, a failure ends the run directly; otherwise a failed image counts
                // as done so one bad URL does not stall the queue.
                if (stopRequested) {
                    endDownload();
                } else {
                    onImageLoaded(url, errorDrawable);
                }
            }
        });
    }

    /**
     * 当前url已加载完成。处理以下事件：
     * 将当前加载的url从pendingUrls删除，并通知外界单张图片已经下载完成。
     * 开始加载下一个图片
     * @param url      已加载的图片地址
     * @param drawable 加载得到的图片
     */
    private void onImageLoaded(String url, Drawable drawable) {
        // If stopDownload cleared the queue meanwhile, the URL is gone and no per-image notice is
        // sent; downloadNext then finds the queue empty and ends the run. remove drops only the
        // first copy of a URL queued twice.
        if (pendingUrls != null && pendingUrls.contains(url)) {
            pendingUrls.remove(url);
            if (listener != null) {
                listener.onImageDownloaded();
            }
        }
        downloadNext();
    }

    /**
     * 下载自然结束，或者手动中断导致下载结束
     * 1.如果不是手动中断导致的下载结束，那么说明队列中的图片都已经处理完成了(不能保证全部下载完成)
     */
    private void endDownload() {
        log.d("endDownloadImages() - 图片队列下载结束");
        // Clearing the flag lets the next start call begin a new run.
        downloading = false;
        if (listener != null) {
            listener.onDownloadFinished();
        }
    }

    // Getter & Setter
    public void setListener(OfflineImageManagerListener listener) {
        this.listener = listener;
    }

}
