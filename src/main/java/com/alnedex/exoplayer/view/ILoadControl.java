package com.alnedex.exoplayer.view;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;

/**
 * Load control whose buffer size follows the player's play-when-ready flag: a player that is not
 * meant to play loads only what it needs to start, a playing one fills the whole buffer.
 */
public class ILoadControl extends DefaultLoadControl {

    /**
     * Read on the playback thread.
     */
    private volatile boolean playWhenReady;

    public void setPlayWhenReady(boolean playWhenReady) {
        this.playWhenReady = playWhenReady;
    }

    @Override
    public boolean shouldContinueLoading(long playbackPositionUs, long bufferedDurationUs, float playbackSpeed) {
        if (!playWhenReady && bufferedDurationUs >= C.msToUs(DEFAULT_BUFFER_FOR_PLAYBACK_MS)) {
            return false;
        }
        return super.shouldContinueLoading(playbackPositionUs, bufferedDurationUs, playbackSpeed);
    }
}
