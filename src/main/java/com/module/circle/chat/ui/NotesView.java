/*
 * A horizontal banner showing an avatar and a line of text, with a close button whose clicks go to
 * an optional OnCloseListener. scroll2Display starts a Scroller animation, and computeScroll moves
 * the content one step per frame until it ends. setNotesContent fills the avatar through the image
 * loader and falls back to a default string when the text is empty.
 */
package com.module.circle.chat.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Scroller;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.alnedex.core.imagedownload.GlideImageLoader;
import com.module.circle.R;

public class NotesView extends LinearLayout {
    private Context mContext;
    private Scroller mScroller;
    private ImageView mAvater;
    private TextView mContent;
    private ImageView mClose;
    private OnCloseListener closeListener;
    private int mDisplayWidth;

    public NotesView(Context context) {
        super(context);
        initView(context, null);
    }

    public NotesView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public NotesView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        mScroller = new Scroller(context);
        mContext = context;

        // Inflating with a null root drops the layout's own root params; the addView call below
        // supplies MATCH_PARENT width and WRAP_CONTENT height instead.
        View contentView = LayoutInflater.from(context).inflate(R.layout.circle_chatroom_message_notes, null);
        mAvater = contentView.findViewById(R.id.notes_avater);
        mContent = contentView.findViewById(R.id.notes_content);
        mClose = contentView.findViewById(R.id.notes_close);
        mClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(closeListener != null) {
                    closeListener.onClose();
                }
            }
        });
        mDisplayWidth = getResources().getDisplayMetrics().widthPixels;
        addView(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void computeScroll() {
        super.computeScroll();

        // computeScrollOffset returns false once the animation ends, which stops the redraw loop.
        if(mScroller.computeScrollOffset()) {
            scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
            // Each redraw calls computeScroll again, so scheduling one here advances the animation
            // frame by frame.
            postInvalidate(); // AGAIN
        }
    }

    public void setOnCloseListener(OnCloseListener closeListener) {
        this.closeListener = closeListener;
    }

    public interface OnCloseListener {
        void onClose();
    }

    /**
     * The offset is the view's current width, so if the view has not been laid out yet its width
     * is 0 and nothing moves. With a width of 1080, showing scrolls from -1080 to 0 and hiding
     * scrolls from 0 to -1080, over time milliseconds.
     */
    public void scroll2Display(boolean display, int time) {
        // 显示时从右侧滑入，隐藏时向右侧滑出
        int offx = getWidth();
        if (display) {
            mScroller.startScroll(-offx, 0, offx, 0, time);
        } else {
            mScroller.startScroll(0, 0, -offx, 0, time);
        }

        // Redrawing starts the computeScroll loop that actually moves the content.
        invalidate();
    }

    public void setNotesContent(String avaterUrl, String content) {
        GlideImageLoader.getInstance().loadImage(
                mContext,
                mAvater,
                avaterUrl,
                GlideImageLoader.getNormalPlaceholder(0),
                0,
                false,
                false,
                true,
                null
        );

        // Null or empty content shows the default new-message text.
        mContent.setText(TextUtils.isEmpty(content)
                ? mContext.getText(R.string.circle_chatroom_new_message) : content);
    }
}
