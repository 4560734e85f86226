/*
 * Plays a short clip in a rounded surface inside a FrameLayout, using ExoPlayer and a local
 * caching HTTP proxy. setPlayer stores the source URL and asks the proxy for its local URL,
 * resetting the cache server once if the proxy hands back the original URL. startInitExoPlayer or
 * preparePlayback then builds a player if none was supplied and attaches a RoundSurfaceView to the
 * content frame. setInitExoPlayer picks the repeat mode, wires the controller, builds a media
 * source by content type and prepares it. Pause and release report elapsed time to the
 * PlayReportMng, measured from the timestamp set in releaseSurfaceViewBg.
 */
package com.alnedex.exoplayer.view.gif;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.danikula.videocache.CacheListener;
import com.danikula.videocache.HttpProxyCacheServer;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.PlaybackPreparer;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.drm.DefaultDrmSessionManager;
import com.google.android.exoplayer2.drm.DrmSessionManager;
import com.google.android.exoplayer2.drm.FrameworkMediaDrm;
import com.google.android.exoplayer2.drm.HttpMediaDrmCallback;
import com.google.android.exoplayer2.drm.UnsupportedDrmException;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.MediaSourceEventListener;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.dash.DefaultDashChunkSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.smoothstreaming.DefaultSsChunkSource;
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.util.Assertions;
import com.google.android.exoplayer2.util.Util;
import com.alnedex.core.log.LogFactory;
import com.alnedex.exoplayer.Common;
import com.alnedex.exoplayer.ExoplayCommonInstance;
import com.alnedex.exoplayer.R;
import com.alnedex.exoplayer.cache.VideoCacheMgr;
import com.alnedex.exoplayer.control.BufferingLoadControl;
import com.alnedex.exoplayer.view.ExoPlayControl;
import com.alnedex.exoplayer.view.PlayReportMng;

import java.io.File;
import java.util.UUID;

/**
 * The controller calls back through PlaybackPreparer to re-prepare an idle player. Outside callers
 * start and release playback through ExoPlayControl. CacheListener only logs proxy cache progress.
 */
public class GifPlayerItemView extends FrameLayout implements CacheListener, PlaybackPreparer, ExoPlayControl {


    /**
     * One meter is shared by every instance. It is passed to a factory only when that factory is
     * built with useBandwidthMeter true.
     */
    private static final DefaultBandwidthMeter BANDWIDTH_METER = new DefaultBandwidthMeter();

    private final AspectRatioFrameLayout contentFrame;
    private final PlayerGifControlView controller;
    private MediaSource mediaSource;
    private String proxyUrl;
    private String urlStr;
    private Uri uri;
    private SimpleExoPlayer player;
    private String extension;
    /**
     * Makes startInitExoPlayer run once. setPlayer and releaseExoPlayer clear it so the next start
     * initializes again.
     */
    private boolean isInitePlayer = false;
    /**
     * True only when initExoPlayer built the player. setPlayer releases the previous player only
     * in that case, and only if it is not the player being passed in.
     */
    private boolean isOwnPlayer = false;
    /**
     * When true, initExoPlayer sets the volume to 0. Setting it false later does not restore the
     * volume of a player that is already muted.
     */
    private boolean isKeepSilence = true;
    private Handler mainHandler;
    /**
     * Built once in the constructor with the bandwidth meter. Every media source type uses it to
     * load media data.
     */
    private DataSource.Factory mediaDataSourceFactory;
    private boolean shouldAutoPlay;

    private RoundSurfaceView surfaceView;

    private PlayReportMng playReportMng;
    /**
     * Wall-clock milliseconds set by releaseSurfaceViewBg. For example, if it is set at 1000 and
     * the view pauses at 4500, the reported progress is 3500.
     */
    private long startPlayingTs;
    /**
     * Read from the player in releaseSurfaceViewBg and cast to int when reported.
     */
    private long duration;
    private float radio;

    public GifPlayerItemView(@NonNull Context context) {
        this(context, null);
    }

    /**
     * Runs the full constructor chain first, then overrides the default of true.
     */
    public GifPlayerItemView(@NonNull Context context, boolean isKeepSilence) {
        this(context, null);
        this.isKeepSilence = isKeepSilence;
    }

    public GifPlayerItemView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }


    public GifPlayerItemView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mainHandler = new Handler();
        this.shouldAutoPlay = true;

        // The layout must be inflated into this view before the findViewById lookups below can
        // find its children.
        LayoutInflater.from(context).inflate(R.layout.exo_gif_player_view, this);

        contentFrame = findViewById(R.id.exo_content_frame);
        if (contentFrame != null) {
            Common.setResizeMode(contentFrame, AspectRatioFrameLayout.RESIZE_MODE_FIT);
        }

        // controller stays null if the layout has no exo_controller view.
        PlayerGifControlView ctrlView = findViewById(R.id.exo_controller);
        if (ctrlView != null) {
            controller = ctrlView;
        } else {
            controller = null;
        }

        mediaDataSourceFactory = buildDataSourceFactory(true);

    }

    /**
     * Passes no player, so initExoPlayer will build one. The extension is empty, so the content
     * type is inferred from the proxy URI.
     */
    public void setPlayer(@NonNull String strUrl, String thumbImgUrl, int width, int height, PlayReportMng playReportMng, float radio) {
        setPlayer(null, strUrl, "");
        this.playReportMng = playReportMng;
        this.radio = radio;
        resetSurfaceViewBg();
        if (controller != null) {
            // Passes this view to the controller along with the thumbnail URL and size.
            controller.loadThumbImg(thumbImgUrl, width, height, this);
        }

    }

    /**
     * Only works after initExoPlayer has created the surface. It marks the start of playback for
     * reporting, resets the report manager and captures the duration.
     */
    public void releaseSurfaceViewBg() {
        if (surfaceView != null) {
            surfaceView.setBackgroundColor(Color.TRANSPARENT);
            startPlayingTs = System.currentTimeMillis();
            playReportMng.reset();
            if (player != null) {
                duration = player.getDuration();
                LogFactory.createLog().i("*************************progress: " + duration);
            }
        }
    }

    public void setPlayer(SimpleExoPlayer exoPlayer, @NonNull String urlStr) {
        setPlayer(exoPlayer, urlStr, "");
    }

    /**
     * Detaches the surface from the current player before switching. An owned player is released
     * unless it is the same player being set again.
     */
    public void setPlayer(SimpleExoPlayer exoPlayer, @NonNull String strUrl, String extension) {

        if (this.player != null) {
            ExoPlayer.VideoComponent videoComponent = this.player.getVideoComponent();
            if (videoComponent != null) {
                videoComponent.clearVideoSurfaceView(surfaceView);
            }
            if (isOwnPlayer && this.player != exoPlayer) {
                this.player.release();
            }
        }

        HttpProxyCacheServer proxyCacheServer = VideoCacheMgr.getProxyServer(getContext());
        proxyCacheServer.registerCacheListener(this, strUrl);
        // Assigns the field, because the parameter is named strUrl.
        urlStr = strUrl;
        proxyUrl = proxyCacheServer.getProxyUrl(strUrl);
        // If the proxy returns the URL unchanged, the media would not go through the local server.
        // The manager is released and a fresh server is asked once, with the listener registered
        // again.
        if (!TextUtils.isEmpty(this.urlStr) && this.urlStr.equalsIgnoreCase(proxyUrl)) {    // The CacheServer is error, need reset !!!
            LogFactory.createLog().i("The CacheServer is error, can't ping ok, need reset !!!");
            VideoCacheMgr.getInstance().release();
            HttpProxyCacheServer proxy = VideoCacheMgr.getProxyServer(this.getContext());
            proxy.registerCacheListener(this, strUrl);
            proxyUrl = proxy.getProxyUrl(strUrl);
        }
        // exoPlayer may be null, in which case initExoPlayer builds one later. A supplied player
        // is never marked as owned.
        this.player = exoPlayer;
        isOwnPlayer = false;
        isInitePlayer = false;
        // If the retry also failed, this is still the original remote URL.
        uri = Uri.parse(proxyUrl);
        this.extension = extension;
        LogFactory.createLog().i("setPlayer..." + toString());
    }


    // internal methods
    private void initExoPlayer() {

        // A new player is built only when none was supplied or after releaseExoPlayer cleared it.
        if (this.player == null) {
            AdaptiveTrackSelection.Factory trackSelectionFactory = new AdaptiveTrackSelection.Factory();
            DefaultTrackSelector trackSelector = new DefaultTrackSelector(trackSelectionFactory);
            ExoplayCommonInstance commonInstance = ExoplayCommonInstance.getInstance(getContext().getApplicationContext());
            int drMode = commonInstance.isExtensionsEnabled() ? DefaultRenderersFactory.EXTENSION_RENDERER_MODE_ON : DefaultRenderersFactory.EXTENSION_RENDERER_MODE_OFF;
            DefaultRenderersFactory rendererFactory = new DefaultRenderersFactory(getContext().getApplicationContext()).setExtensionRendererMode(drMode);
            this.player = new SimpleExoPlayer.Builder(getContext().getApplicationContext(), rendererFactory)
                    .setTrackSelector(trackSelector).setLoadControl(new BufferingLoadControl()).build();
            isOwnPlayer = true;

        }

        if (this.player != null) {
            if (contentFrame != null) {
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                // A reused surface is removed first, because addView throws when a child already
                // has a parent.
                if (surfaceView == null) {
                    surfaceView = new RoundSurfaceView(getContext());
                } else {
                    contentFrame.removeView(surfaceView);
                }
                // Placing the surface on top of the window lets its transparent format and rounded
                // clip show over the views behind it.
                surfaceView.setZOrderOnTop(true);
                surfaceView.setZOrderMediaOverlay(true);
                surfaceView.setLayoutParams(params);
                surfaceView.setBackgroundColor(Color.TRANSPARENT);
                controller.setGifPlayerItemView(this);
                // Index 0 puts the surface below the frame's other children until setInitExoPlayer
                // brings it to the front.
                contentFrame.addView(surfaceView, 0, params);

            }

            if (isKeepSilence) {
                player.setVolume(0.0F);
            }

            ExoPlayer.VideoComponent videoComponent = this.player.getVideoComponent();
            if (videoComponent != null) {
                // The video output is bound after the surface is in the frame.
                videoComponent.setVideoSurfaceView(surfaceView);
            }
        }
    }

    private void resetSurfaceViewBg() {
    }

    /**
     * @param startAutoPlay 是否自动播放？
     */
    private void setInitExoPlayer(boolean startAutoPlay) {
        // Returns early unless initExoPlayer has left a player in place.
        if (player == null) {
            LogFactory.createLog().i("player is null, can't play !!!");
            return;
        }

        // The same proxy-failure test as in setPlayer selects the repeat mode here: off when the
        // proxy failed, repeat one when it is running.
        if (!TextUtils.isEmpty(urlStr) && urlStr.equalsIgnoreCase(proxyUrl)) {  // The server cache is not start.
            player.setRepeatMode(Player.REPEAT_MODE_OFF);
        } else {    // cache server start OK.
            player.setRepeatMode(Player.REPEAT_MODE_ONE);
        }
        player.setPlayWhenReady(startAutoPlay);


        controller.setPlayer(player);

        boolean haveController = !(controller == null);
        Assertions.checkState(haveController);
        // Lets the controller call preparePlayback when it needs to re-prepare.
        controller.setPlaybackPreparer(this);

        // No listener is passed, so buildMediaSource adds no event listener.
        mediaSource = buildMediaSource(uri, this.extension, mainHandler, null);
        surfaceView.setVisibility(VISIBLE);
        // Passes false for both resetPosition and resetState.
        player.prepare(mediaSource, false, false);
        // Moves the surface above any views added to the frame after it.
        surfaceView.bringToFront();
    }

    /**
     * Applies only on the next initExoPlayer call.
     */
    public void setKeepSilence(boolean isKeepSilence) {
        this.isKeepSilence = isKeepSilence;
    }


    private DrmSessionManager buildDrmSessionManagerV18(UUID uuid, String licenseUrl, String[] keyRequestPropertiesArray, boolean multiSession) throws UnsupportedDrmException {
        HttpMediaDrmCallback drmCallback = new HttpMediaDrmCallback(licenseUrl, buildHttpDataSourceFactory(false));
        if (keyRequestPropertiesArray != null) {
            for (int i = 0; i < keyRequestPropertiesArray.length - 1; i += 2) {
                drmCallback.setKeyRequestProperty(keyRequestPropertiesArray[i], keyRequestPropertiesArray[i + 1]);
            }
        }


        return new DefaultDrmSessionManager(uuid, FrameworkMediaDrm.newInstance(uuid), drmCallback, null, multiSession);
    }

    private HttpDataSource.Factory buildHttpDataSourceFactory(boolean useBandwidthMeter) {
        ExoplayCommonInstance commonInstance = ExoplayCommonInstance.getInstance(this.getContext().getApplicationContext());
        return commonInstance.createHttpDataSourceFactory(useBandwidthMeter ? BANDWIDTH_METER : null);
    }

    private MediaSource buildMediaSource(Uri uri, String extension, @Nullable Handler handler, @Nullable MediaSourceEventListener listener) {
        // An extension such as "m3u8" is inferred from ".m3u8" and gives TYPE_HLS. With an empty
        // extension the URI path decides, so a path ending in ".mp4" gives TYPE_OTHER and a
        // progressive source.
        @C.ContentType int type = TextUtils.isEmpty(extension) ? Util.inferContentType(uri) : Util.inferContentType("." + extension);
        MediaSource mediaSource;
        switch (type) {
            case C.TYPE_DASH:
                // Media chunks load through the factory that has the bandwidth meter, and the
                // manifest loads through one built without it.
                mediaSource = new DashMediaSource.Factory(
                        new DefaultDashChunkSource.Factory(mediaDataSourceFactory), buildDataSourceFactory(false))
                        .createMediaSource(uri);
                break;
            case C.TYPE_SS:
                mediaSource = new SsMediaSource.Factory(
                        new DefaultSsChunkSource.Factory(mediaDataSourceFactory), buildDataSourceFactory(false))
                        .createMediaSource(uri);
                break;
            case C.TYPE_HLS:
                mediaSource = new HlsMediaSource.Factory(mediaDataSourceFactory)
                        .createMediaSource(uri);
                break;
            case C.TYPE_OTHER:
                mediaSource = new ProgressiveMediaSource.Factory(mediaDataSourceFactory)
                        .createMediaSource(uri);
                break;
            default:
                throw new IllegalStateException("Unsupported type: " + type);
        }
        // A listener is attached only when both the handler and the listener are given.
        if (handler != null && listener != null) {
            mediaSource.addEventListener(handler, listener);
        }
        return mediaSource;
    }

    /**
     * Both factories come from the app-wide ExoplayCommonInstance. The only difference is whether
     * the shared meter is passed.
     */
    private DataSource.Factory buildDataSourceFactory(boolean useBandwidthMeter) {
        ExoplayCommonInstance commonInstance = ExoplayCommonInstance.getInstance(this.getContext().getApplicationContext());
        return commonInstance.createDataSourceFactory(useBandwidthMeter ? BANDWIDTH_METER : null);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        LogFactory.createLog().i("onDetachedFromWindow...");
        // Unregistering stops proxy callbacks to a detached view before the player is torn down.
        HttpProxyCacheServer proxyCacheServer
                = VideoCacheMgr.getProxyServer(getContext());
        proxyCacheServer.unregisterCacheListener(this);   //  unRegistered.
        releaseExoPlayer();
        super.onDetachedFromWindow();
    }

    @Override
    public void startInitExoPlayer(Boolean autoPlay) {
        // A second call before release or a new setPlayer only logs and returns.
        if (isInitePlayer) {
            LogFactory.createLog().i("player is init !!!");
            return;
        }
        isInitePlayer = true;
        initExoPlayer();
        // Always prepares with play-when-ready true, so playback begins as soon as the media is
        // ready.
        setInitExoPlayer(true);
        LogFactory.createLog().i("startInitExoPlayer..." + toString());
    }

    @Override
    public boolean isPlaying() {
        // Returns true only when the player exists, is neither ENDED nor IDLE, and is set to play
        // when ready.
        if (player != null && player.getPlaybackState() != Player.STATE_ENDED && player.getPlaybackState() != Player.STATE_IDLE && player.getPlayWhenReady()) {
            return true;
        }
        return false;
    }

    public void startExoPlayer() {
        if (player != null && !isPlaying()) {
            LogFactory.createLog().i("startExoPlayer..." + toString());
            // An idle player is re-attached and prepared through preparePlayback. An ended player
            // seeks to the default position of its current window, because C.TIME_UNSET is passed.
            if (player.getPlaybackState() == Player.STATE_IDLE) {
                preparePlayback();
            } else if (player.getPlaybackState() == Player.STATE_ENDED) {
                player.seekTo(player.getCurrentWindowIndex(), C.TIME_UNSET);
            }
            player.setPlayWhenReady(true);

        }

    }

    public void pauseExoPlayer() {
        if (player != null && isPlaying()) {
            // Elapsed time since releaseSurfaceViewBg, truncated to int milliseconds.
            int progress = (int) (System.currentTimeMillis() - startPlayingTs);
            playReportMng.reportProgress(progress, (int)duration);
            player.setPlayWhenReady(false);
        }

    }

    @Override
    public void releaseExoPlayer() {
        // Cleared first, so a later startInitExoPlayer initializes again even when the player was
        // already null.
        isInitePlayer = false;
        if (player != null) {
            // Reporting needs playReportMng, which is set by the six-argument setPlayer.
            int progress = (int) (System.currentTimeMillis() - startPlayingTs);
            playReportMng.reportProgress(progress, (int)duration);
            ExoPlayer.VideoComponent videoComponent = player.getVideoComponent();
            if (videoComponent != null) {
                videoComponent.clearVideoSurfaceView(surfaceView);
            }
            if (contentFrame != null && surfaceView != null) {
                // Removing the surface lets initExoPlayer add it back later.
                contentFrame.removeView(surfaceView);
                /**
                 * 复原SurfaceView的背景
                 */
                resetSurfaceViewBg();
            }

            controller.releseControlView();

            player.release();
            // Once the player and URLs are cleared, a later prepare builds a new player but reuses
            // the last uri. With urlStr null, setInitExoPlayer then picks REPEAT_MODE_ONE.
            player = null;
            proxyUrl = null;
            urlStr = null;
            LogFactory.createLog().i("releaseExoPlayer..." + toString());
        }
    }

    @Override
    public void preparePlayback() {
        // If a player already exists, initExoPlayer only re-attaches the surface before preparing
        // again.
        initExoPlayer();
        setInitExoPlayer(true);
    }

    @Override
    public void onCacheAvailable(File cacheFile, String url, int percentsAvailable) {
        // Only logs the cache progress and changes no playback state.
        LogFactory.createLog().i("cacheFile: " + cacheFile + ", url: " + url + ", percentsAvailable: " + percentsAvailable);
    }


    /**
     * SurfaceView whose content is clipped to a rounded rectangle.
     */
    public static class RoundSurfaceView extends SurfaceView {


        /**
         * Read from a dimension resource and used as both the x and y corner radius.
         */
        private float radius;

        /**
         * The path and rect are reused on each draw to avoid allocating objects.
         */
        private Path path = new Path();

        private RectF rect = new RectF();

        public RoundSurfaceView(Context context) {
            super(context);
            setupSurface();
        }

        public RoundSurfaceView(Context context, AttributeSet attrs) {
            super(context, attrs);
            setupSurface();
        }

        public RoundSurfaceView(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
            setupSurface();
        }

        private void setupSurface() {
            SurfaceHolder holder = getHolder();
            // A transparent pixel format leaves the area outside the content see-through.
            holder.setFormat(PixelFormat.TRANSPARENT);
           radius = getResources().getDimension(R.dimen.image_radius);
        }

        // override draw(Canvas)
        @Override
        public void draw(Canvas c) {
            // The rect is rebuilt on every draw, so the clip follows size changes.
            rect.set(0, 0, getWidth(), getHeight());
            path.reset();
            path.addRoundRect(rect, radius, radius, Path.Direction.CCW);
            // Clipping before super.draw limits what the view draws on the canvas, including its
            // background colour, to the rounded rectangle.
            c.clipPath(path);
            super.draw(c);
        }
    }

}
