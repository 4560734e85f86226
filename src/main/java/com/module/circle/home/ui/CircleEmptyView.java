/*
 * A frame layout that inflates circle_empty_view and switches between a loading animation and an
 * empty-state image plus text. Both constructors call initViews, so the views exist before any
 * other method runs. Starting the animation hides the image and text, and stopping it shows them
 * again. Hiding the whole view stops the animation first.
 */
package com.module.circle.home.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.module.base.widget.listview.ILoadingRelativeLayout;
import com.module.circle.R;

public class CircleEmptyView extends FrameLayout
{
    private ILoadingRelativeLayout loadingRl;
    private ImageView emptyImageView;
    private View emptyTextView;

    public CircleEmptyView(Context context)
    {
        super(context);
        initViews(context);
    }

    public CircleEmptyView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initViews(context);
    }

    public void destroy() {
        loadingRl.stopLoadingAnimation();
    }

    private void initViews(Context context) {
        inflate(context, R.layout.circle_empty_view, this);
        loadingRl = findViewById(R.id.circle_loading_rl);
        // The image and text are looked up inside the loading container rather than the frame, so
        // the layout must place them under it.
        emptyImageView = loadingRl.findViewById(R.id.circle_empty_iv);
        emptyTextView = loadingRl.findViewById(R.id.circle_empty_text);
    }

    public void setEmptyImageView(int id) {
        emptyImageView.setImageResource(id);
        // CENTER draws the image at its own size without scaling.
        emptyImageView.setScaleType(ImageView.ScaleType.CENTER);
    }

    public void startLoadingAnimation() {
        loadingRl.startLoadingAnimation();
        emptyImageView.setVisibility(GONE);
        emptyTextView.setVisibility(GONE);
    }

    public void stopLoadingAnimation() {
        loadingRl.stopLoadingAnimation();
        emptyImageView.setVisibility(VISIBLE);
        emptyTextView.setVisibility(VISIBLE);
    }

    public void hideView(boolean hide) {

        if (hide) {
            stopLoadingAnimation();
            setVisibility(GONE);
        } else {
            setVisibility(VISIBLE);
        }
    }

    public boolean isHidden() {
        // Counts both INVISIBLE and GONE as hidden.
        return getVisibility() != VISIBLE;
    }

    public  boolean isAnimating(){
        return loadingRl.isAnimating();
    }
}
