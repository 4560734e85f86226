/*
 * Contract for a player view that can report playback, start and release.
 */
package com.alnedex.exoplayer.view;

public interface ExoPlayControl {
    boolean isPlaying();
    void startInitExoPlayer(Boolean exoFlag);
    void releaseExoPlayer();
}
