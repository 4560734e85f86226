/*
 * Image view that, when flagged as video, paints a play icon centred over the normal image after
 * the superclass has drawn it. The icon is loaded once in the three-argument constructor, which
 * the other two constructors chain into.
 */
package com.module.base.circle.post.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;

import com.module.base.R;

public class PlayImageView extends AppCompatImageView{

    private boolean isVideo = false;
    private Drawable playIcon = null;

    public PlayImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        playIcon = ContextCompat.getDrawable(context, R.drawable.skin_news_list_video_player_icon);
        // Bounds are set to the icon's intrinsic size at the origin, so `onDraw` only has to
        // translate the canvas to position it.
        playIcon.setBounds(0, 0, playIcon.getIntrinsicWidth(), playIcon.getIntrinsicHeight());
    }

    /**
     * The flag is read in `onDraw`, so the change shows on the view's next redraw.
     */
    public void setVideo(boolean video) {
        isVideo = video;
    }

    public PlayImageView(Context context) {
        this(context, null);
    }

    public PlayImageView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (isVideo) {
            int vw = getWidth();
            int vh = getHeight();
            int pw = playIcon.getIntrinsicWidth();
            int ph = playIcon.getIntrinsicHeight();
            canvas.save();
            // Integer centring offsets: for example, a 200x100 view with a 40x40 icon gives
            // `translate(80, 30)`. `save` and `restore` keep this shift from affecting later
            // drawing on the canvas.
            canvas.translate((vw - pw) / 2, (vh - ph) / 2);
            playIcon.draw(canvas);
            canvas.restore();
        }
    }
}
