/*
 * Overlay for a GIF list item that shows a thumbnail, a logo and a progress bar over the player
 * surface, switching them according to the attached ExoPlayer's state. Player events reach a
 * static nested listener that holds this view weakly and forwards states to
 * updateControlVisibleState, which also releases the item view's surface background once playback
 * is first ready. A click starts playback for the parent item through the ExoplayControlMng
 * singleton when there is no player or it is not playing. The last handled state lives in a static
 * field shared by every instance, so a state equal to it is skipped. For the surface background to
 * be released, loadThumbImg or setGifPlayerItemView must run before the player turns ready.
 */
package com.alnedex.exoplayer.view.gif;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ControlDispatcher;
import com.google.android.exoplayer2.DefaultControlDispatcher;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerLibraryInfo;
import com.google.android.exoplayer2.PlaybackPreparer;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Timeline;
import com.alnedex.core.imagedownload.GlideImageLoader;
import com.alnedex.core.log.LogFactory;
import com.alnedex.exoplayer.R;
import com.alnedex.exoplayer.view.ExoplayControlMng;

import java.lang.ref.WeakReference;

public class PlayerGifControlView extends FrameLayout {

    static {
        // Registers the "goog.exo.ui" module name with ExoPlayer's library info when the class is
        // first loaded.
        ExoPlayerLibraryInfo.registerModule("goog.exo.ui");
    }

    public static final int DEFAULT_SHOW_TIMEOUT_MS = 5000;

    public static final int DEFAULT_REWIND_MS = 5000;
    public static final int DEFAULT_FAST_FORWARD_MS = 15000;
    /**
     * Initial repeatToggleModes; setRepeatToggleModes compares it with Player.REPEAT_MODE_*
     * values, where 2 equals REPEAT_MODE_ALL.
     */
    public static final int DEFAULT_REPEAT_TOGGLE_MODES = 2;

    /**
     * Marker stored in lastState after an error, kept apart from the Player state values, so
     * onPlayerError updates the overlay only once until another state arrives.
     */
    public static final int STATE_ERROR = -1;

    @Nullable
    private PlaybackPreparer playbackPreparer;

    private int repeatToggleModes;

    private ControlDispatcher controlDispatcher;

    private Player player;

    private ImageView gifLogoImg;
    private ImageView gifThumbImg;
    private View gifProgressBar;
    private GifPlayerItemView gifPlayerItemView;
    private VisibilityListener visibilityListener;
    private final ComponentListener componentListener;
    private long hideAtMs;

    /**
     * Static, so one value is shared by all instances and their listeners: a state already seen
     * from one player is skipped for another.
     */
    private static int lastState = Player.STATE_IDLE;

    public PlayerGifControlView(@NonNull Context context) {
        this(context, null);
    }

    public PlayerGifControlView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlayerGifControlView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, attrs);
    }

    /**
     * Inflates the overlay layout into this view, finds the three overlay children and begins in
     * the idle look, with thumbnail and logo visible and the progress bar hidden.
     */
    public PlayerGifControlView(Context context, AttributeSet attrs, int defStyleAttr, AttributeSet playbackAttrs) {
        super(context, attrs, defStyleAttr);
        this.repeatToggleModes = DEFAULT_REPEAT_TOGGLE_MODES;
        int controllerLayoutId = R.layout.exo_player_gif_control_view;

        this.hideAtMs = C.TIME_UNSET;
        this.componentListener = new PlayerGifControlView.ComponentListener(this);
        this.controlDispatcher = new DefaultControlDispatcher();

        // Overlay views may be missing from the layout; every use of them in
        // updateControlVisibleState checks for null first.
        LayoutInflater.from(context).inflate(controllerLayoutId, this);
        this.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);


        //进度条
        gifProgressBar = findViewById(R.id.exo_gif_progress_bar);

        //缩略图
        gifThumbImg = (ImageView) findViewById(R.id.exo_gif_thumb);

        //logo
        gifLogoImg = (ImageView) findViewById(R.id.exo_gif_logo);

        setOnClickListener(new ClickListen());

        updateControlVisibleState(Player.STATE_IDLE);
    }

    public void releseControlView() {
        // Resets the overlay before detaching so a reused item shows its thumbnail again;
        // lastState is left unchanged.
        updateControlVisibleState(Player.STATE_IDLE);
        if (player != null) {
            player.removeListener(componentListener);
            player = null;
        }
        playbackPreparer = null;
    }

    public void loadThumbImg(String gifUrl, int coverWidth, int coverHeight, GifPlayerItemView itemView) {
        // Stored before the empty-URL check, so the item's surface background can still be
        // released on ready even when no thumbnail loads.
        this.gifPlayerItemView = itemView;

        if (TextUtils.isEmpty(gifUrl)) return;

        // Sizes the thumbnail to the cover dimensions before the image request.
        ViewGroup.LayoutParams layoutParams = gifThumbImg.getLayoutParams();
        layoutParams.width = coverWidth;
        layoutParams.height = coverHeight;
        gifThumbImg.setLayoutParams(layoutParams);
        gifThumbImg.requestLayout();

        GlideImageLoader.loadOriginImage(getContext(), gifThumbImg, gifUrl, GlideImageLoader.getPlaceholderColorBg(), 0, false, null, false);
    }

    public void setGifPlayerItemView(GifPlayerItemView itemView) {
        this.gifPlayerItemView = itemView;
    }

    public void reSetGifStytle(View newProgressbar, ImageView newThumbImg, ImageView newLogoImg) {
        // Each swap keeps the old view's child position; the field is reassigned even when
        // reSetView skipped the swap because a view was null. The new views get their visibility
        // only at the next state update.
        reSetView(this, gifProgressBar, newProgressbar);
        gifProgressBar = newProgressbar;

        reSetView(this, gifThumbImg, newThumbImg);
        gifThumbImg = newThumbImg;

        reSetView(this, gifLogoImg, newLogoImg);
        gifLogoImg = newLogoImg;
    }

    private void reSetView(ViewGroup parent, View oldView, View newView) {
        if (parent == null
                || oldView == null
                || newView == null) {
            LogFactory.createLog().i("reSetView fail, the view is null !!!");
            return;
        }

        // If oldView is not a direct child, indexOfChild gives -1, removeView does nothing and
        // addView with -1 appends newView at the end; newView must have no parent, or addView
        // throws IllegalStateException.
        int index = parent.indexOfChild(oldView);
        parent.removeView(oldView);
        parent.addView(newView, index);
    }

    public void setVisibilityListener(PlayerGifControlView.VisibilityListener listener) {
        this.visibilityListener = listener;
    }

    public void setPlaybackPreparer(@Nullable PlaybackPreparer playbackPreparer) {
        this.playbackPreparer = playbackPreparer;
    }

    public void setControlDispatcher(@Nullable ControlDispatcher controlDispatcher) {
        // A null argument restores a DefaultControlDispatcher, so controlDispatcher is never null.
        this.controlDispatcher = controlDispatcher == null ? new DefaultControlDispatcher() : controlDispatcher;
    }

    /**
     * Only adjusts an attached player: value 0 forces repeat off; 1 turns ALL into ONE; 2 turns
     * ONE into ALL. For example, value 1 with the player in REPEAT_MODE_ALL dispatches
     * REPEAT_MODE_ONE, while other pairs leave the mode alone.
     */
    public void setRepeatToggleModes(int repeatToggleModes) {
        this.repeatToggleModes = repeatToggleModes;
        if (player != null) {
            int currentMode = player.getRepeatMode();
            if (repeatToggleModes == Player.REPEAT_MODE_OFF && currentMode != Player.REPEAT_MODE_OFF) {
                this.controlDispatcher.dispatchSetRepeatMode(player, Player.REPEAT_MODE_OFF);
            } else if (repeatToggleModes == Player.REPEAT_MODE_ONE && currentMode == Player.REPEAT_MODE_ALL) {
                this.controlDispatcher.dispatchSetRepeatMode(player, Player.REPEAT_MODE_ONE);
            } else if (repeatToggleModes == Player.REPEAT_MODE_ALL && currentMode == Player.REPEAT_MODE_ONE) {
                this.controlDispatcher.dispatchSetRepeatMode(player, Player.REPEAT_MODE_ALL);
            }
        }

    }

    /**
     * The listener hears only real changes, since an already visible view returns early.
     */
    public void show() {
        if (!this.isVisible()) {
            setVisibility(VISIBLE);
            if (this.visibilityListener != null) {
                this.visibilityListener.onVisibilityChanged(this.getVisibility());
            }
        }
    }

    public void hide() {
        if (this.isVisible()) {
            setVisibility(GONE);
            if (this.visibilityListener != null) {
                this.visibilityListener.onVisibilityChanged(this.getVisibility());
            }
            this.hideAtMs = C.TIME_UNSET;

        }
    }

    public boolean isVisible() {
        return this.getVisibility() == VISIBLE;
    }

    public Player getPlayer() {
        return player;
    }

    public void setPlayer(Player player) {
        // Re-setting the same player is a no-op; otherwise the listener moves from the old player
        // to the new one and the overlay returns to idle whatever state the new player is in.
        if (this.player == player) {
            return;
        } else {
            if (this.player != null) {
                this.player.removeListener(this.componentListener);
            }

            this.player = player;
            if (player != null) {
                player.addListener(this.componentListener);
            }

            updateControlVisibleState(Player.STATE_IDLE);
        }
    }

    /**
     * Maps a state to overlay visibility. Callers pass Player.STATE_IDLE, STATE_BUFFERING and
     * STATE_READY, plus 4 for an error and 5 for playback end instead of the Player constants.
     */
    private void updateControlVisibleState(int state) {
        switch (state) {
            case Player.STATE_IDLE:
                if (gifProgressBar != null)
                    gifProgressBar.setVisibility(View.GONE);

                if (gifThumbImg != null)
                    gifThumbImg.setVisibility(View.VISIBLE);

                if (gifLogoImg != null)
                    gifLogoImg.setVisibility(View.VISIBLE);

                break;
            case Player.STATE_BUFFERING:
                if (gifProgressBar != null)
                    gifProgressBar.setVisibility(View.VISIBLE);

                if (gifThumbImg != null)
                    gifThumbImg.setVisibility(View.VISIBLE);

                if (gifLogoImg != null)
                    gifLogoImg.setVisibility(View.GONE);

                break;
            case Player.STATE_READY:
                if (gifProgressBar != null)
                    gifProgressBar.setVisibility(View.GONE);

                if (gifThumbImg != null)
                    gifThumbImg.setVisibility(View.GONE);

                if (gifLogoImg != null)
                    gifLogoImg.setVisibility(View.GONE);

                // Releases the item's surface background once and drops the reference, so later
                // ready states leave it alone until an item view is set again.
                if (gifPlayerItemView != null) {
                    gifPlayerItemView.releaseSurfaceViewBg();
                    gifPlayerItemView = null;
                }

                break;
            // No break: an error releases the surface background, keeps the reference, then falls
            // into default, which shows thumbnail and logo.
            case 4: //error
                if (gifPlayerItemView != null)
                    gifPlayerItemView.releaseSurfaceViewBg();
            default:
                if (gifProgressBar != null)
                    gifProgressBar.setVisibility(View.GONE);

                if (gifThumbImg != null)
                    gifThumbImg.setVisibility(View.VISIBLE);

                if (gifLogoImg != null)
                    gifLogoImg.setVisibility(View.VISIBLE);
                break;
            // Java matches 5 to its own label despite its place after default; besides restoring
            // the idle look it releases the shared player.
            case 5: //ended
                if (gifProgressBar != null)
                    gifProgressBar.setVisibility(View.GONE);

                if (gifThumbImg != null)
                    gifThumbImg.setVisibility(View.VISIBLE);

                if (gifLogoImg != null)
                    gifLogoImg.setVisibility(View.VISIBLE);
                ExoplayControlMng.getInstance().releasePlayer();
                break;
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    /**
     * True only while buffering or ready with playWhenReady set; a paused, idle, ended or absent
     * player counts as not playing.
     */
    private boolean isPlaying() {
        return player != null && player.getPlaybackState() != Player.STATE_ENDED
                && player.getPlaybackState() != Player.STATE_IDLE
                && player.getPlayWhenReady();
    }


    /**
     * Attached to this overlay view in the constructor, so v is this view and its parent is the
     * item container.
     */
    private class ClickListen implements OnClickListener {

        @Override
        public void onClick(View v) {
            if ((v == gifLogoImg || v == gifThumbImg) && player != null && playbackPreparer != null) {
                playbackPreparer.preparePlayback();
            }

            //父容器通过getParent向上获取GifPlayerItemView
            GifPlayerItemView view = (GifPlayerItemView) v.getParent();
            // With no player, or one that is idle, ended or paused, playback is started for the
            // parent item; a click during playback does nothing. The cast above throws
            // ClassCastException unless the parent is a GifPlayerItemView.
            if (null == player) {
                LogFactory.createLog().i("player is null, init player !!!");
                ExoplayControlMng.getInstance().play(view, true);
                return;
            }
            if (!isPlaying()) {
                ExoplayControlMng.getInstance().play(view, true);
                return;
            }
        }


    }

    private static class ComponentListener implements Player.EventListener {

        /**
         * Weak, so the player holding this listener does not keep a detached view alive; it is
         * null when the no-argument constructor is used, hence the checks below.
         */
        private WeakReference<PlayerGifControlView> viewRef;

        public ComponentListener(PlayerGifControlView view) {
            viewRef = new WeakReference<>(view);
        }

        public ComponentListener() {
        }

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            switch (playbackState) {
                case Player.STATE_IDLE:
                    // Identical consecutive states are skipped to avoid redundant visibility
                    // changes.
                    if (Player.STATE_IDLE == lastState) {
                        LogFactory.createLog().i("laststate is Player.STATE_IDLE, not need set !!!");
                        return;
                    }
                    if (viewRef != null && viewRef.get() != null) {
                        viewRef.get().updateControlVisibleState(Player.STATE_IDLE);
                    }
                    break;
                case Player.STATE_BUFFERING:
                    if (Player.STATE_BUFFERING == lastState) {
                        LogFactory.createLog().i("laststate is Player.STATE_BUFFERING, not need set !!!");
                        return;
                    }
                    if (viewRef != null && viewRef.get() != null) {
                        viewRef.get().updateControlVisibleState(Player.STATE_BUFFERING);
                    }
                    break;
                case Player.STATE_READY:
                    if (Player.STATE_READY == lastState) {
                        LogFactory.createLog().i("laststate is Player.STATE_READY, not need set !!!");
                        return;
                    }
                    // The ready look applies only when playWhenReady is true, yet lastState still
                    // becomes READY below.
                    if (viewRef != null && viewRef.get() != null && playWhenReady) {
                        viewRef.get().updateControlVisibleState(Player.STATE_READY);
                    }
                    break;
                // Ended has no repeat check, so each end event restores the thumbnail and releases
                // the player.
                case Player.STATE_ENDED:
                    if (viewRef != null && viewRef.get() != null) {
                        viewRef.get().updateControlVisibleState(5);
                    }
                    break;

            }
            // Recorded for every state, including ones the switch ignores.
            lastState = playbackState;
        }


        @Override
        public void onRepeatModeChanged(int repeatMode) {
        }

        @Override
        public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
        }

        @Override
        public void onPositionDiscontinuity(int reason) {
        }

        @Override
        public void onPlayerError(ExoPlaybackException e) {
            LogFactory.createLog().i("error: " + e.toString());
            // Release happens before the repeat check, so each error releases the player even when
            // the overlay is already in error state.
            ExoplayControlMng.getInstance().releasePlayer();
            if (STATE_ERROR == lastState) {
                LogFactory.createLog().i("laststate is Player.STATE_READY, not need set !!!" + lastState);
                return;
            }
            if (viewRef != null && viewRef.get() != null) {
                viewRef.get().updateControlVisibleState(4);
            }
            lastState = STATE_ERROR;
        }

        @Override
        public void onTimelineChanged(Timeline timeline, @Nullable Object manifest, int reason) {
            // Delegates to the interface's default implementation.
            Player.EventListener.super.onTimelineChanged(timeline, manifest, reason);
        }

        @Override
        public void onLoadingChanged(boolean isLoading) {
        }

        @Override
        public void onSeekProcessed() {
        }
    }

    /**
     * Receives the new visibility, VISIBLE or GONE, only when show or hide actually changes it.
     */
    public interface VisibilityListener {
        void onVisibilityChanged(int visibility);
    }
}
