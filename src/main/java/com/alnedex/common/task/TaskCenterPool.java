/*
 * Runs background jobs one at a time on a single worker thread and hands their results back
 * through an Android Handler. A Task is built with a TaskExecutor and an OnDataLoadCallBack, then
 * submitted to the shared pool. The worker calls executor.call() and posts onSuccess or onError to
 * the Handler given to setHandler.
 */
package com.alnedex.common.task;

import android.os.Handler;

import com.alnedex.datasdk.model.entity.common.OnDataLoadCallBack;

import java.lang.ref.WeakReference;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TaskCenterPool {
    /**
     * The pool has one thread, so tasks run in submission order and a slow call() delays every
     * later task.
     */
    private ExecutorService executor = Executors.newFixedThreadPool(1);
    private static TaskCenterPool instance;
    private Handler handler;

    public static TaskCenterPool getInstance() {
        if (instance == null) {
            instance = new TaskCenterPool();
        }
        return instance;
    }

    private TaskCenterPool() {
    }

    public void execute(Task task) {
        executor.submit(task);
    }

    public static class Task implements Runnable {
        private TaskExecutor executor;
        private OnDataLoadCallBack callback;
        private WeakReference<TaskCenterPool> poolRef;

        public Task setExecutor(TaskExecutor executor) {
            this.executor = executor;
            return this;
        }

        public Task setCallback(OnDataLoadCallBack callback) {
            this.callback = callback;
            return this;
        }

        /**
         * Keeps only a weak reference to the pool, which run() later uses to find the Handler. The
         * task is queued straight away.
         */
        public void submitTo(TaskCenterPool pool) {
            poolRef = new WeakReference<>(pool);
            poolRef.get().execute(this);
        }

        @Override
        public void run() {
            // Without an executor, run() does nothing and the callback is never called.
            if (executor != null) {
                try {
                    final Object result = executor.call();
                    // Success is delivered only by posting to the pool's Handler, so setHandler
                    // must be called before tasks finish.
                    if (poolRef != null && poolRef.get() != null && callback != null) {
                        poolRef.get().getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                if (callback != null) {
                                    callback.onSuccess(result);
                                }
                            }
                        });
                    }
                } catch (Exception e) {
                    // Like success, errors are posted through the Handler; without a pool or Handler
                    // they are reported on the worker thread.
                    final String message = e.toString();
                    TaskCenterPool pool = poolRef != null ? poolRef.get() : null;
                    Handler handler = pool != null ? pool.getHandler() : null;
                    if (callback != null) {
                        if (handler != null) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (callback != null) {
                                        // Both error paths report code -1, a null second argument
                                        // and the exception's toString() as the message.
                                        callback.onError(-1, null, message);
                                    }
                                }
                            });
                        } else {
                            callback.onError(-1, null, message);
                        }
                    }
                }
            }
        }
    }

    /**
     * Task stores a raw TaskExecutor, so the result type is lost and the callback receives the
     * result as an Object.
     */
    public interface TaskExecutor<T> {
        T call();
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public Handler getHandler() {
        return handler;
    }
}
