/*
 * Provides one lazily started, process-wide HandlerThread and its Handler for running tasks off
 * the main thread, one at a time in posting order. Every static method locks the class and starts
 * the thread on first use, so the Handler is never used before it exists.
 */
package com.alnedex.datasdk.util;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;

public class BackgroundThread extends HandlerThread {
    private static BackgroundThread instance = null;
    private static Handler handler = null;

    public BackgroundThread(){
        super("BackgroundThread" , Process.THREAD_PRIORITY_DEFAULT);
    }

    private static void ensureStarted(){
        if (instance == null){
            instance = new BackgroundThread();
            instance.start();
            // getLooper blocks until the new thread has prepared its looper, so the Handler is
            // bound before any post.
            handler = new Handler(instance.getLooper());
        }
    }

    public static Handler getHandler(){
        synchronized (BackgroundThread.class){
            ensureStarted();
            return handler;
        }
    }

    public static void post(Runnable runnable){
        synchronized (BackgroundThread.class){
            ensureStarted();
            handler.post(runnable);
        }
    }

    public static void postDelayed(Runnable runnable , long delayMills){
        synchronized (BackgroundThread.class){
            ensureStarted();
            handler.postDelayed(runnable , delayMills);
        }
    }

    public static void removeCallbacks(Runnable runnable){
        synchronized (BackgroundThread.class){
            ensureStarted();
            handler.removeCallbacks(runnable);
        }
    }



}
