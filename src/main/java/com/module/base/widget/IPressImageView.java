/*
 * Gives an image view a pressed look by wrapping any background that has an intrinsic size in a
 * state list. The pressed state shows a bitmap copy of the background, darkened by a
 * half-transparent black rounded rectangle; every other state shows the original.
 * setBackgroundDrawable builds the copy through createPressDrawable, which redraws the original at
 * its intrinsic size and so moves its bounds.
 */
package com.module.base.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class IPressImageView extends AppCompatImageView {
    public IPressImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public IPressImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IPressImageView(Context context) {
        super(context);
        // Only this constructor turns on clickable and focusable; the XML constructors rely on the
        // inflated attributes.
        setClickable(true);
        setFocusable(true);
    }

    @Override
    public void setBackgroundDrawable(Drawable d) {
        // A null background, or one with no intrinsic size, can't be drawn into a bitmap, so it is
        // set unchanged with no pressed variant.
        if (d == null || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
            super.setBackgroundDrawable(d);
            return;
        }
        Rect r = d.getBounds();
        Drawable pressed = createPressDrawable(d);
        // createPressDrawable changed the bounds, restore them
        d.setBounds(r);
        StateListDrawable states = new StateListDrawable();

        // The pressed entry must come before the empty state set, because the state list uses the
        // first matching entry and an empty set matches every state.
        states.addState(new int[]{android.R.attr.state_pressed}, pressed);
        states.addState(new int[]{}, d);

        super.setBackgroundDrawable(states);
    }

    public Drawable createPressDrawable(Drawable original) {
        Drawable pressedDraw = null;

        int dw = original.getIntrinsicWidth();
        int dh = original.getIntrinsicHeight();

        Bitmap bm = Bitmap.createBitmap(dw, dh, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bm);

        original.setBounds(0, 0, dw, dh);
        original.draw(canvas);

        Paint p = new Paint();
        p.setColor(Color.parseColor("#80000000"));
        p.setAntiAlias(true);

        RectF r = new RectF(0, 0, dw, dh);
        canvas.drawRoundRect(r, 2, 2, p);
        pressedDraw = new BitmapDrawable(bm);

        return pressedDraw;
    }
}
