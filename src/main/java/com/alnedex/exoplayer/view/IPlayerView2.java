package com.alnedex.exoplayer.view;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.exoplayer2.ui.PlayerView;

/**
 * Player view of the list autoplay; its layout comes from the player_layout_id attribute.
 */
public class IPlayerView2 extends PlayerView {

    public IPlayerView2(Context context) {
        this(context, null);
    }

    public IPlayerView2(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IPlayerView2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
