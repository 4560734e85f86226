/*
 * Counts the frames the Choreographer draws and logs that count once a second as a
 * frames-per-second reading. The frame callback increments a counter and registers itself again
 * for the next frame. A Handler runnable reads, caps, logs and zeroes that counter every 1000 ms.
 * The constructor starts both loops.
 */
package com.module.base.monitor;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.Choreographer;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class PerformanceStatistics {

    private static int frameCount;
    private long lastResetTime = 0;

    private Handler handler = new Handler();

    private Runnable fpsReporter = new Runnable() {
        @Override
        public void run() {
            // Caps the reading at 60, so 72 counted frames are logged as 60.
            frameCount = frameCount <= 60 ? frameCount:60;
            Log.d("PerformanceStatistics", "Choreographer frame " + frameCount);
            resetFrameCount();
            handler.postDelayed(this, 1000);
        }
    };

    private Choreographer.FrameCallback frameCallback =
            new Choreographer.FrameCallback() {
        @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
        @Override
        public void doFrame(long frameTimeNanos) {
            frameCount++;
            // The callback must register itself again on every frame, because a posted frame
            // callback fires only once.
            Choreographer.getInstance().postFrameCallback(frameCallback);
        }
    };

    public PerformanceStatistics() {
        Choreographer.getInstance().postFrameCallback(frameCallback);
        handler.postDelayed(fpsReporter, 1000);
    }

    private void resetFrameCount(){
        lastResetTime = System.currentTimeMillis();
        frameCount = 0;
    }
}
