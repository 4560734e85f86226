/*
 * Keeps one current ExoPlayControl. play posts a start to the main looper after 10 ms, and any
 * earlier pending start is cancelled first, so only the latest request runs. That start releases
 * the previous control if it differs, then initialises the new one. releasePlayer cancels a queued
 * start and releases the current control.
 */
package com.alnedex.exoplayer.view;

import android.os.Handler;
import android.os.Looper;

import com.alnedex.core.log.CommonLog;
import com.alnedex.core.log.LogFactory;

public class ExoplayControlMng{
    private CommonLog log = LogFactory.createLog();
    private Handler handler = new Handler(Looper.getMainLooper());

    private ExoPlayControl currentControl;
    private Runnable pendingRunnable;

    /**
     * Holder class: the instance is created when getInstance first touches it.
     */
    private static class ExoplayControlMngHelp {
        private static ExoplayControlMng instance = new ExoplayControlMng();
    }

    private ExoplayControlMng() {}

    public final static ExoplayControlMng getInstance() {
        return ExoplayControlMng.ExoplayControlMngHelp.instance;
    }


    public void play(final ExoPlayControl control, final boolean autoplay){
        scheduleStart(control, autoplay);
    }

    public void releasePlayer(){
        // Cancel a queued start so it cannot re-create a player after release.
        if (pendingRunnable != null) {
            handler.removeCallbacks(pendingRunnable);
        }
        if(currentControl!=null){
            LogFactory.createLog().i("releaseExoplay by hand...");
            currentControl.releaseExoPlayer();
            currentControl = null;
        }
    }

    private void scheduleStart(final ExoPlayControl control, final boolean autoplay){

        // Drop the older request, so repeated play calls within 10 ms collapse into the last one.
        if (pendingRunnable != null) {
            handler.removeCallbacks(pendingRunnable);
        }

        pendingRunnable = new Runnable() {
            @Override
            public void run() {
                startExoPlayer(control, autoplay);
            }
        };

        handler.postDelayed(pendingRunnable, 10);

    }

    private void startExoPlayer(final ExoPlayControl control, final boolean autoplay){
        if(control==null){
            log.i("curExoPlayControl is null, not need set !!!");
            return;
        }
        // The same control is already playing, so a repeated play does not reinitialise it.
        if(control==currentControl && currentControl.isPlaying()){
            log.i("The video is started, not need start again !!!");
            return;
        }
        if(currentControl!=null && currentControl != control){
            LogFactory.createLog().i("releaseExoplay last exoplayer...");
            currentControl.releaseExoPlayer();
            currentControl = null;
        }
        LogFactory.createLog().i("releaseExoplay new exoplayer...");
        currentControl = control;
        currentControl.startInitExoPlayer(autoplay);

    }

}
