/*
 * A footer for pull-to-load lists that follows a drag by growing its prompt's bottom margin, swaps
 * the arrow drawable once the margin reaches a trigger distance, and can animate the margin back
 * to zero. The list calls onFooterInit to pass a message dispatcher and the trigger distance, then
 * onFooterUpdateHeight while dragging, onFooterCanPullDown to test the threshold, and
 * onFooterReset or onFooterStop to return. The current margin is held in old_padding_bottom, which
 * the setter, the threshold check and the inner animator all share. When a reset finishes, message
 * 4 with argument 2 goes out through the dispatcher.
 */
package com.module.base.widget.listview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alnedex.core.utils.DensityUtils;
import com.module.base.R;
import com.module.base.skin.SkinHelper;

/**
 * 刷新效果表现层
 */
public class IDetailFooter extends LinearLayout implements IPullCallBacks.IFooterCallBack {

    /**
     * Command id handled by onHandMessage, which passes its first parameter to setText.
     */
    public static final int CMD_BOTTOM_SET_TEXT = 0xBB9;

    public static final int STATE_NORMAL = 11;
    public static final int STATE_READY = 12;

    public NormalStopRunnable mNormalStopRunnable = new NormalStopRunnable();
    private TextView footer_prompt;
    /**
     * Read from getBottomMargin during construction, when old_padding_bottom is still 0, so the
     * drag height is offset by 0.
     */
    private int init_padding_bottom = 0;
    private int old_padding_bottom;
    /**
     * Starts at 65dp in pixels and is replaced by the first parameter of onFooterInit.
     */
    private int triggerDis;
    private IPullCallBacks.IMessagerDispatcher messagerDispatcher;
    private Context mContext;
    private LinearLayout footer;

    public IDetailFooter(Context context) {
        this(context, null);
    }

    public IDetailFooter(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IDetailFooter(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        mContext = context;
        footer = this;
        LayoutInflater.from(mContext).inflate(R.layout.lib_detail_footer, this);
        footer_prompt = (TextView) findViewById(R.id.footer_prompt);
        triggerDis = DensityUtils.dp2px(getContext(), 65f);
        init_padding_bottom = getBottomMargin();
    }

    private int getBottomMargin() {
        return old_padding_bottom;
    }

    /**
     * Negative values clamp to 0, and an unchanged value returns early so no layout is requested.
     * The value is stored in old_padding_bottom, which getBottomMargin returns instead of reading
     * the layout params back.
     */
    private void setBottomMargin(int bottom) {
        if (bottom < 0) {
            bottom = 0;
        }
        if (bottom == old_padding_bottom) {
            return;
        }
        MarginLayoutParams lp = (MarginLayoutParams) footer_prompt.getLayoutParams();
        lp.bottomMargin = bottom;
        footer_prompt.setLayoutParams(lp);
        old_padding_bottom = bottom;
    }

    public void setDrawableRight(Drawable drawable) {
    }

    public void normal() {
        footer_prompt.setCompoundDrawablesWithIntrinsicBounds(R.drawable.skin_detail_footer_arrow, 0, 0, 0);
    }

    public void show() {
        footer.setVisibility(View.VISIBLE);
    }

    public void hide() {
        footer.setVisibility(View.INVISIBLE);
    }

    public void setText(String msg) {
    }

    /**
     * STATE_READY shows the close arrow and any other state shows the normal arrow, each in a day
     * or night variant.
     */
    private void onStateChanged(int state) {
        if (state == STATE_READY) {
            footer_prompt.setCompoundDrawablesWithIntrinsicBounds(SkinHelper.isNightMode()?R.drawable.detail_footer_arrow_close_night:R.drawable.detail_footer_arrow_close, 0, 0, 0);
        } else {
            footer_prompt.setCompoundDrawablesWithIntrinsicBounds(SkinHelper.isNightMode()?R.drawable.skin_detail_footer_arrow_night:R.drawable.skin_detail_footer_arrow, 0, 0, 0);
        }
    }

    @Override
    public Object onHandMessage(int m, Object... params) {
        if (m == CMD_BOTTOM_SET_TEXT) {
            setText((String) params[0]);
        }
        return null;
    }

    /**
     * A smooth reset animates toward baseValue (0). Otherwise finish jumps straight to
     * targetMargin, which is also 0, and normal restores the arrow drawable.
     */
    private void on_bottom_reset(boolean smooth) {
        if (smooth) {
            mNormalStopRunnable.start(2);
        } else {
            mNormalStopRunnable.finish();
            normal();
        }
    }

    @Override
    public void onFooterInit(IPullCallBacks.IMessagerDispatcher messagerDispatcher, Object... params) {
        this.messagerDispatcher = messagerDispatcher;
        // params[0] must be an Integer, or the cast and unboxing throw.
        triggerDis = (Integer) params[0];
    }

    @Override
    public void onFooterUpdateHeight(int h) {
        // With a trigger of 130px (65dp at density 2), a drag of h = 140 gives a margin of 140,
        // which is at least 130, so the footer switches to STATE_READY.
        int bottomMargin = init_padding_bottom + h;
        setBottomMargin(bottomMargin);
        onStateChanged(bottomMargin >= triggerDis ? STATE_READY : STATE_NORMAL);
    }

    @Override
    public boolean onFooterCanPullDown() {
        // Uses the stored margin, so clamping by setBottomMargin is already applied.
        return IDetailFooter.this.old_padding_bottom >= triggerDis;
    }

    @Override
    public void onFooterStart() {
        show();
    }

    @Override
    public void onFooterReset(boolean smooth) {
        on_bottom_reset(smooth);
    }

    @Override
    public long onFooterStop() {
        on_bottom_reset(false);
        return 0;
    }

    @Override
    public void onFooterShow() {
        show();
    }

    @Override
    public void onFooterHidden() {
        hide();
    }

    @Override
    public int onFooterGetMargin() {
        return getBottomMargin();
    }

    @Override
    public void onFooterRelease() {
        /*记得释放动画*/
        mNormalStopRunnable.finish();
        // finish removes posted callbacks only when the state actually changes, so this call also
        // clears a post left behind when the state was already stopped.
        removeCallbacks(mNormalStopRunnable);
    }

    /**
     * Eases the bottom margin from its current value to 0 over 240 ms by reposting itself on the
     * view's message queue.
     */
    private class NormalStopRunnable implements Runnable {
        private final int baseValue = 0;
        private boolean animating = false;
        private long startTime;
        private int startMargin;
        private int targetMargin;
        private int targetState;
        private int state;

        {
            // 1 = animating, 3 = stopped
            state = 3;
        }

        /**过程中调用，不是回调*/
        public void start(int targetState) {
            // A repeated start toward the same target during an animation is ignored, so the
            // animation does not restart from the current margin.
            if (this.targetState == targetState && animating)
                return;
            this.targetState = targetState;
            startMargin = getBottomMargin();
            targetMargin = baseValue;
            // Passing through the stopped state first makes setState(1) always register as a
            // change, which resets startTime and reposts even if an animation was running.
            setState(3);
            setState(1);
        }

        public void finish() {
            setBottomMargin(targetMargin);
            setState(3);
            if (messagerDispatcher != null) {
                messagerDispatcher.sendMessage(4, 2);
            }
        }

        @Override
        public void run() {
            if (state == 1) {
                long now = AnimationUtils.currentAnimationTimeMillis();
                long duration = now - startTime;
                // The curve is ease-out, with scale = (1 - t/240)². For startMargin 120 at t =
                // 120: scale = 0.25, and bottom = 120 + (int)(0.75 × -120) = 30.
                if (duration <= 240) {
                    float scale = 1f - duration / 240f;
                    scale *= scale;
                    int bottom = startMargin + (int) ((1f - scale) * (targetMargin - startMargin));
                    setBottomMargin(bottom);
                    postDelayed(this, 0);
                } else {
                    finish();
                }
            } else {
                // A run while not animating just completes the reset.
                finish();
            }
        }

        /**
         * Acts only on a real change. State 1 records the start time and posts a run, and state 3
         * clears the timing and pending posts.
         */
        void setState(int state) {
            if (this.state != state) {
                this.state = state;
                if (state == 1) {
                    animating = true;
                    startTime = AnimationUtils.currentAnimationTimeMillis();
                    removeCallbacks(this);
                    postDelayed(this, 0);
                } else if (state == 3) {
                    animating = false;
                    startTime = 0;
                    removeCallbacks(this);
                }
            }
        }
    }

}
