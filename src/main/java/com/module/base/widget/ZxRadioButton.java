package com.module.base.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RotateDrawable;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.RadioButton;

/**
 * Home tab button: shows the menu icon, or while the feed refreshes a spinning loading icon; the
 * icons come from the skin.
 */
public class ZxRadioButton extends RadioButton {
    private Drawable menuDrawable;
    private RotateDrawable loadingDrawable;
    private Drawable redPointDrawable;
    private ValueAnimator loadingAnimator;

    public ZxRadioButton(Context context) {
        this(context, null);
    }

    public ZxRadioButton(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.radioButtonStyle);
    }

    public ZxRadioButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        menuDrawable = getCompoundDrawables()[1];
    }

    public void showMenu(String text) {
        stopAnimator();
        setText(text);
        setTopDrawable(menuDrawable);
    }

    public void showLoading(String text) {
        setText(text);
        if (loadingDrawable == null) {
            return;
        }
        setTopDrawable(loadingDrawable);
        stopAnimator();
        loadingAnimator = ValueAnimator.ofInt(0, 10000);
        loadingAnimator.setDuration(800);
        loadingAnimator.setRepeatCount(ValueAnimator.INFINITE);
        loadingAnimator.setInterpolator(new LinearInterpolator());
        loadingAnimator.addUpdateListener(animation -> loadingDrawable.setLevel((Integer) animation.getAnimatedValue()));
        loadingAnimator.start();
    }

    public void cancelLoading(String text) {
        stopAnimator();
        setText(text);
        if (loadingDrawable != null) {
            loadingDrawable.setLevel(0);
        }
    }

    public void onMenuSrcChanged(Drawable drawable) {
        menuDrawable = drawable;
        if (loadingAnimator == null) {
            setTopDrawable(drawable);
        }
    }

    public void onLoadingSrcChanged(Drawable drawable) {
        RotateDrawable rotate = new RotateDrawable();
        rotate.setDrawable(drawable);
        rotate.setFromDegrees(0f);
        rotate.setToDegrees(360f);
        loadingDrawable = rotate;
    }

    public void onRedPointSrcChanged(Drawable drawable) {
        redPointDrawable = drawable;
        invalidate();
    }

    private void setTopDrawable(Drawable drawable) {
        if (drawable != null && drawable.getBounds().isEmpty()) {
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        }
        Drawable[] drawables = getCompoundDrawables();
        setCompoundDrawables(drawables[0], drawable, drawables[2], drawables[3]);
    }

    private void stopAnimator() {
        if (loadingAnimator != null) {
            loadingAnimator.cancel();
            loadingAnimator = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        stopAnimator();
        super.onDetachedFromWindow();
    }
}
