package com.alnedex.exoplayer.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.google.android.exoplayer2.ui.PlayerView;

/**
 * Player view of the detail and full-screen pages. Unless its height is fixed, it is as high as
 * its width at 16:9. resetDefaultRatio drops the ratio so the view takes the size its layout
 * params give (full screen); restoreRatio brings back the full-width 16:9 size.
 */
public class IPlayerView extends PlayerView {

    private static final float DEFAULT_RATIO = 16f / 9f;

    private float ratio = DEFAULT_RATIO;

    public IPlayerView(Context context) {
        this(context, null);
    }

    public IPlayerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (ratio > 0 && MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            int height = (int) (MeasureSpec.getSize(widthMeasureSpec) / ratio);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void resetDefaultRatio() {
        ratio = 0;
        requestLayout();
    }

    public void restoreRatio() {
        ratio = DEFAULT_RATIO;
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params != null) {
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            setLayoutParams(params);
        } else {
            requestLayout();
        }
    }
}
