package com.module.base.widget.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alnedex.core.utils.DensityUtils;

/**
 * Pull-down header of the pull lists: a loading bar and a prompt line; its height follows the
 * finger while pulling.
 */
public class IListViewHeader extends LinearLayout {
    private final IListViewHeaderLoadingView loadingView;
    private final TextView promptView;
    private int visibleHeight;

    public IListViewHeader(Context context) {
        this(context, null);
    }

    public IListViewHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        loadingView = new IListViewHeaderLoadingView(context);
        addView(loadingView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dp2px(context, 3)));
        promptView = new TextView(context);
        promptView.setGravity(Gravity.CENTER);
        addView(promptView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setVisibleHeight(0);
    }

    public int getVisibleHeight() {
        return visibleHeight;
    }

    public void setVisibleHeight(int height) {
        visibleHeight = Math.max(0, height);
        ViewGroup.LayoutParams lp = getLayoutParams();
        if (lp == null) {
            lp = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, visibleHeight);
        }
        lp.height = visibleHeight;
        setLayoutParams(lp);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A ListView measures its rows with an unbounded height: the header takes the height it shows.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(visibleHeight, MeasureSpec.EXACTLY));
    }

    public void setPrompt(CharSequence text) {
        promptView.setText(text);
    }

    public void startLoading() {
        loadingView.startLoading();
    }

    public void stopLoading() {
        loadingView.stopLoading();
    }
}
