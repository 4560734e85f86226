package com.alnedex.exoplayer.control;

import com.google.android.exoplayer2.DefaultLoadControl;

/**
 * Load control of the GIF clips: ExoPlayer's default buffering, which a short looping clip fills
 * at once.
 */
public class BufferingLoadControl extends DefaultLoadControl {
}
