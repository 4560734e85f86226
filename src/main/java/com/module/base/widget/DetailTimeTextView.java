/*
 * Shows a background drawable behind the text only while the stored reply count is 1 or more, and
 * clears the background otherwise. The drawable comes from the tvTimeBg styled attribute at
 * construction. It can be replaced later through onSkinChange or setTvTimeBg(Drawable), and both
 * reapply the stored count so the shown state follows the new drawable.
 */
package com.module.base.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import com.module.base.R;

public class DetailTimeTextView extends AppCompatTextView {
    private int replyNum;
    private Drawable tvTimeBg;

    public DetailTimeTextView(Context context) {
        super(context);
    }

    public DetailTimeTextView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Only this constructor and the two-argument one read tvTimeBg from attributes; the
     * one-argument constructor leaves it null.
     */
    public DetailTimeTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context,attrs,defStyleAttr);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ComentCount,
                defStyleAttr, 0);
        tvTimeBg = typedArray.getDrawable(R.styleable.ComentCount_tvTimeBg);
    }

    public void onSkinChange(Drawable bg){
        setTvTimeBg(bg);
    }

    public void setTvTimeBg(Drawable tvTimeBg) {
        this.tvTimeBg = tvTimeBg;
        setTvTimeBg(this.replyNum);
    }

    /**
     * Example: replyNum 0 removes the background, and replyNum 3 sets tvTimeBg. If tvTimeBg is
     * null, a positive count also leaves no background.
     */
    public void setTvTimeBg(int replyNum) {
        this.replyNum = replyNum;
        if(replyNum < 1){
            setBackgroundResource(0);
        }else {
            setBackgroundDrawable(this.tvTimeBg);
        }
    }
}
