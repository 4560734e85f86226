/*
 * A Button that dims while pressed. Its touch listener plays a 90 ms fade down to a press alpha on
 * down, and a fade back to full opacity on up, outside or cancel; each animation keeps its end
 * state. The effect follows clickability, and click sounds are turned off.
 */
package com.module.base.user.info.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.Button;

/**
 * <pre>
 * function:Button点击的滤镜
 * </pre>
 */
public class TranslucentButton extends Button {

    /**
     * The fade-down and fade-up pair, always rebuilt together so they share the same press alpha.
     */
    AlphaAnimation ap;
    AlphaAnimation apOut;
    private boolean isCliceEffect = true;
    private float mPressAlpha = 0.5f;

    public TranslucentButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        setAnimAlpha(mPressAlpha);
        setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        if (isCliceEffect) {
                            startAnimation(ap);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_OUTSIDE:
                    case MotionEvent.ACTION_CANCEL:
                        if (isCliceEffect) {
                            clearAnimation();
                            // The fade back runs only for a visible button; an invisible or gone
                            // button is just cleared.
                            if (getVisibility() == VISIBLE) {
                                startAnimation(apOut);
                            }
                        }
                        break;
                }
                // Returning false leaves the event unconsumed, so normal press and click handling
                // still runs.
                return false;
            }
        });
        setSoundEffectsEnabled(false);
    }

    public void setPressAlpha(float pressAlpha) {
        mPressAlpha = pressAlpha;
        // Rebuilds both animations so the next press uses the new alpha, for example 0.3 instead
        // of the default 0.5.
        setAnimAlpha(mPressAlpha);
    }

    private void setAnimAlpha(float pressAlpha) {
        ap = new AlphaAnimation(1f, pressAlpha);
        ap.setDuration(90);
        ap.setFillAfter(true);
        apOut = new AlphaAnimation(pressAlpha, 1f);
        apOut.setDuration(90);
        apOut.setFillAfter(true);
    }

    @Override
    public void setClickable(boolean clickable) {
        super.setClickable(clickable);
        // Making the button non-clickable also turns off the dimming, and making it clickable
        // turns it back on.
        setIsClickEffect(clickable);
    }

    @Override
    public void setVisibility(int visibility) {
        // Clearing the animation when the button goes GONE drops any held dimmed alpha.
        if (visibility == View.GONE) {
            clearAnimation();
        }
        super.setVisibility(visibility);
    }

    private void setIsClickEffect(boolean isClickable) {
        isCliceEffect = isClickable;
    }

}
