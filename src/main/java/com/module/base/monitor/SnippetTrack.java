/*
 * Flags main-thread messages that run longer than 20 ms by logging the main thread's stack from a
 * background thread. scheduleDump arms a delayed dump when a message starts, and cancelDump
 * disarms it when the message ends. A dump therefore runs only if the message is still running
 * after the delay.
 */
package com.module.base.monitor;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Log;

/**
 * UI线程卡顿检测
 * 通过println:
 ">>>>> Dispatching to"之后开启延时任务
 在收到"<<<<<"后取消延时任务
 如果没有在延时时间内取消的话即认为是卡顿消息，抓取现场UI堆栈继续进行分析*/
public class SnippetTrack {
    private static SnippetTrack instance = new SnippetTrack();
    /*background thread*/
    private HandlerThread thread;
    private Handler handler;

    private SnippetTrack(){
        thread = new HandlerThread("log");
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    public static SnippetTrack getInstance(){
        return instance;
    }

    public void scheduleDump(){
        // Removing the pending dump first keeps at most one dump queued.
        handler.removeCallbacks(stackDumper);
        // A message that takes 35 ms is still running at 20 ms, so its stack is captured while it
        // works.
        handler.postDelayed(stackDumper, 20);
    }

    public void cancelDump(){
        handler.removeCallbacks(stackDumper);
    }

    private Runnable stackDumper= new Runnable() {
        @Override
        public void run() {
            StringBuilder sb = new StringBuilder();
            StackTraceElement[] stackTraceElements = Looper.getMainLooper().getThread().getStackTrace();
            for (StackTraceElement s: stackTraceElements){
                sb.append(s.toString() + "\n");
            }
            Log.v("SnippetTrack",sb.toString());
        }
    };
}
