/*
 * Plays one muted, looping video at a time inside a RecyclerView list, starting it when the list
 * stops scrolling. A setup method ties the helper to a fragment or activity lifecycle and adds
 * scroll and child-detach listeners. When scrolling goes idle, selectAndPlay asks the listener
 * which item should play. If the item's id differs from currentVideoId, the old player is
 * released, a player view is inflated into that item's container, and an ExoPlayer is built and
 * prepared. The player is released when its child view detaches, when the lifecycle pauses or
 * stops, or when auto-play is not allowed; the playback position is saved together with the id of
 * the video it came from.
 */
package com.alnedex.exoplayer;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.PlaybackPreparer;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.mediacodec.MediaCodecRenderer;
import com.google.android.exoplayer2.mediacodec.MediaCodecUtil;
import com.google.android.exoplayer2.offline.FilteringManifestParser;
import com.google.android.exoplayer2.offline.StreamKey;
import com.google.android.exoplayer2.source.BehindLiveWindowException;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.dash.DefaultDashChunkSource;
import com.google.android.exoplayer2.source.dash.manifest.DashManifestParser;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.hls.playlist.DefaultHlsPlaylistParserFactory;
import com.google.android.exoplayer2.source.hls.playlist.FilteringHlsPlaylistParserFactory;
import com.google.android.exoplayer2.source.smoothstreaming.DefaultSsChunkSource;
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource;
import com.google.android.exoplayer2.source.smoothstreaming.manifest.SsManifestParser;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.util.ErrorMessageProvider;
import com.google.android.exoplayer2.util.Util;
import com.alnedex.core.imagedownload.GlideImageLoader;
import com.alnedex.core.log.LogFactory;
import com.alnedex.core.utils.NetworkUtil;
import com.alnedex.exoplayer.cache.VideoCacheMgr;
import com.alnedex.exoplayer.view.ILoadControl;
import com.alnedex.exoplayer.view.IPlayerView2;
import com.open.widget.IRatioImageView;

import java.util.List;

/**
 * Implements PlaybackPreparer so that a retry from the player view's controller goes back through
 * preparePlayback and startPlayer.
 */
public class AutoPlayAssistor implements LifecycleObserver, PlaybackPreparer {

    /**
     * Describes one item to auto-play; selectAndPlay releases the player and does nothing more
     * when videoUrl or videoId is null, and coverWidth and coverHeight become the container's
     * layout size.
     */
    public static class AutoPlayVideoInfo {
        public ViewGroup container; // 用于显示 AutoPlayAssistor 创建的 PlayerView
        public String videoUrl;  // 默认提供视频链接，AutoPlayAssistor 会添加链接本地缓存功能。
        public String coverUrl;  // 封面地址
        public float coverRatio;   // 封面图宽高比
        public int coverWidth;     // 封面期望宽度
        public int coverHeight;     // 封面期望高度
        public Object videoId;  // 设置 AutoPlayAssistor 需要传入 Object 成员变量，通过该参数区分哪个视频需要播放（一般传入视频的 id）。
    }

    /**
     * getVideoInfo receives the id that is playing now, which is null when nothing plays, and
     * returns the item that should play; returning null, or throwing, stops playback.
     */
    public interface IAutoPlayerListener {
        AutoPlayVideoInfo getVideoInfo(Object videoId);

        void onMaskClicked(Object content, long position);
    }

    /**
     * Gives specific strings only for decoder initialization failures in renderer errors; every
     * other error gets the generic string, and the integer in the pair is always 0.
     */
    private class PlayerErrorMessageProvider implements ErrorMessageProvider<ExoPlaybackException> {
        @Override
        public Pair<Integer, String> getErrorMessage(ExoPlaybackException e) {
            String errorString = context.getString(R.string.error_generic);
            if (e.type == ExoPlaybackException.TYPE_RENDERER) {
                Exception cause = e.getRendererException();
                if (cause instanceof MediaCodecRenderer.DecoderInitializationException) {
                    // Special case for decoder initialization failures.
                    MediaCodecRenderer.DecoderInitializationException decoderInitializationException =
                            (MediaCodecRenderer.DecoderInitializationException) cause;
                    // A null codec info means no decoder was instantiated at all, so the message
                    // explains why none was found instead of naming one.
                    if (decoderInitializationException.codecInfo == null) {
                        // With no codec info, the message depends on why no decoder was found: a
                        // failed decoder query, a missing secure decoder for the mime type, or no
                        // decoder at all.
                        if (decoderInitializationException.getCause() instanceof MediaCodecUtil.DecoderQueryException) {
                            errorString = context.getString(R.string.error_querying_decoders);
                        } else if (decoderInitializationException.secureDecoderRequired) {
                            errorString =
                                    context.getString(
                                            R.string.error_no_secure_decoder, decoderInitializationException.mimeType);
                        } else {
                            errorString =
                                    context.getString(R.string.error_no_decoder, decoderInitializationException.mimeType);
                        }
                    } else {
                        errorString =
                                context.getString(
                                        R.string.error_instantiating_decoder,
                                        decoderInitializationException.codecInfo.name);
                    }
                }
            }
            return Pair.create(0, errorString);
        }
    }

    /**
     * Sends state changes to updatePlaybackState, which manages the cover image and the load
     * control, and saves or resets the resume point when errors happen.
     */
    private class PlayerEventListener implements Player.EventListener {
        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            updatePlaybackState(playWhenReady, playbackState);
        }

        @Override
        public void onPositionDiscontinuity(int reason) {
            // The resume point is saved here only while the player reports an error.
            if (player != null && player.getPlayerError() != null) {
                saveResumeState();
            }
        }


        @Override
        public void onPlayerError(ExoPlaybackException e) {
            // A behind-live-window error makes the saved position stale, so the resume point is
            // cleared and the player is prepared again from its default position.
            if (isBehindLiveWindow(e)) {
                resetResumeState();
                startPlayer();
            } else {
                saveResumeState();
            }

            // Playback was requested but the network is down, so the controller is hidden and the
            // tappable error view is shown; tapping it retries through the listener set in
            // attachPlayerView.
            if (player != null && player.getPlayWhenReady() && !NetworkUtil.isNetworkAvailable(context)) {
                playerView.setControllerAutoShow(false);
                playerView.hideController();
                errorView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {}
    }

    /**
     * One static meter is shared by every instance and is passed to the media data source factory,
     * so adaptive track selection can use the measured bandwidth.
     */
    private static final DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();

    private Context context;

    private IAutoPlayerListener listener;

    private IPlayerView2 playerView;

    private TextView errorView;

    /**
     * Platform UI
     */
    private IRatioImageView thumbnailView;

    private ProgressBar bufferingView;

    /**
     * Player Configures
     */
    private DataSource.Factory dataSourceFactory;

    private SimpleExoPlayer player;

    private DefaultTrackSelector trackSelector;

    private DefaultTrackSelector.Parameters trackParameters;

    private ILoadControl loadControl;

    private MediaSource mediaSource;

    /**
     * Window index of the saved resume point; C.INDEX_UNSET means there is none, and startPlayer
     * then prepares from the default position.
     */
    private int resumeWindow;

    private long resumePosition;

    /**
     * Id of the video whose position was saved by releasePlayer; selectAndPlay keeps the resume
     * point only when the next video has this id.
     */
    private Object resumeVideoId;

    /**
     * Duration in milliseconds from the first READY state that reports a positive duration.
     */
    private long readyDuration;

    // Fields ##############################################################

    private String videoUrl;

    private String thumbnailUrl;

    private float ratio;

    private int width, height;

    /**
     * Id of the video that owns the current player, or null after releasePlayer; it is passed to
     * getVideoInfo so the listener can keep the same item.
     */
    public Object currentVideoId;

    // Helper runnable to release player when on rapid scroll events.
    private Handler handler = new Handler(Looper.getMainLooper());

    // Auto play
    private boolean autoPlayEnabled = true;

    // Video render started ?
    private boolean rendered = false;

    /**
     * ORed with autoPlayEnabled wherever play-when-ready is decided; startPlayer clears it after
     * building a player.
     */
    private boolean pendingReload = false;

    private Fragment fragment;

    // Lifecycle Methods ==============================================================

    /**
     * Setup bind with a given fragment.
     */
    public void setupWithFragment(Fragment fragment, RecyclerView recyclerView, IAutoPlayerListener listener) {
        // If any argument is null, the method returns without registering anything.
        if (null == fragment || null == recyclerView || null == listener) return;
        fragment.getLifecycle().addObserver(this);
        // The context comes from the ExoVirtualApplication singleton, so its init must have run
        // before this call.
        this.context = ExoVirtualApplication.getInstance().getContext();
        this.fragment = fragment;
        this.listener = listener;

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Selection runs only when scrolling settles, so a fling across many items does
                // not start a player for each of them.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    selectAndPlay();
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });

        recyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {

            @Override
            public void onChildViewAttachedToWindow(@NonNull View view) {
            }

            @Override
            public void onChildViewDetachedFromWindow(@NonNull View view) {
                // A detached child releases the player only when it holds the current player view.
                if (null != playerView && view.findViewById(R.id.player_view) == playerView) {
                    releasePlayer();
                }
            }
        });
    }


    /**
     * Setup bind with a given activity.
     */
    public void setupWithActivity(FragmentActivity activity, RecyclerView recyclerView, IAutoPlayerListener listener) {
        // No fragment is stored here, so isAutoPlayAllowed checks only the Wi-Fi state.
        if (null == recyclerView || null == listener) return;
        activity.getLifecycle().addObserver(this);
        this.context = ExoVirtualApplication.getInstance().getContext();
        this.listener = listener;

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    selectAndPlay();
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });

        recyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {

            @Override
            public void onChildViewAttachedToWindow(@NonNull View view) {
            }

            @Override
            public void onChildViewDetachedFromWindow(@NonNull View view) {
                // Same detach rule as in the fragment setup: only the child that holds the current
                // player view releases it.
                if (null != playerView && view.findViewById(R.id.player_view) == playerView) {
                    releasePlayer();
                }
            }
        });
    }

    /**
     * Public entry point for starting selection by hand, for example after the list data changes.
     */
    public void tryPlay() {
        selectAndPlay();
    }

    /**
     * Releases the player and saves the resume point.
     */
    public void stopAutoPlay() {
        releasePlayer();
    }


    // Play & Release Operations ===========================================================

    /**
     * Asks the listener for the video to play and starts it.
     */
    private void selectAndPlay() {
        // Order: check whether auto-play is allowed, ask the listener for an item, check it, skip
        // if it is the same video, otherwise release, copy the item's settings, attach a new view
        // and start.
        if (!isAutoPlayAllowed()) {
            releasePlayer();
            return;
        }

        AutoPlayVideoInfo information = null;
        try {
            // A listener exception is printed and then treated as a null item, which releases the
            // player.
            information = this.listener.getVideoInfo(this.currentVideoId);
        }catch (Exception e){
            e.printStackTrace();
        }


        if (null == information) {
            releasePlayer();
            return;
        }

        if (null == information.videoUrl || null == information.videoId) {
            releasePlayer();
            return;
        }

        // The same id keeps the running player untouched, so settling on the same item again does
        // not restart the video.
        if (information.videoId.equals(this.currentVideoId)) {
            // 视频未变化无操作
            return;
        } else {
            // 如果视频发生变化释放之前的已缓存信息
            releasePlayer();
        }

        // ---- 更新配置信息 ----
        this.videoUrl = resolveUrl(information.videoUrl);
        this.thumbnailUrl = information.coverUrl;
        this.ratio = information.coverRatio;
        this.width = information.coverWidth;
        this.height = information.coverHeight;
        this.currentVideoId = information.videoId;
        // A saved resume point is used only for the video it was saved from.
        if (!information.videoId.equals(resumeVideoId)) {
            resetResumeState();
        }
        // Must run before startPlayer, which uses playerView, thumbnailView and the cover fields
        // set just above.
        this.attachPlayerView(information.container);
        // ---- 创建并配置播放器 ----
        startPlayer();
    }

    /**
     * With a fragment, auto-play needs the fragment's user-visible hint, the fragment not hidden,
     * and Wi-Fi; without one, only Wi-Fi is checked.
     */
    public boolean isAutoPlayAllowed() {
        if (null != this.fragment) {
            return this.fragment.getUserVisibleHint() && !this.fragment.isHidden() && NetworkUtil.isWifiConnected(this.context);
        }
        return NetworkUtil.isWifiConnected(this.context);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {
        // On API 24 and later, where multi-window lets a paused activity stay visible, the player
        // starts in onStart and stops in onStop; older levels use onResume and onPause.
        if (Util.SDK_INT > 23) {
            tryPlay();
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void onResume() {
        // Cancels a delayed release posted by onPause, so a quick pause and resume keeps the
        // player; a new one is built only if none exists.
        handler.removeCallbacks(releaseRunnable);
        if (Util.SDK_INT <= 23 || player == null) {
            tryPlay();
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    public void onPause() {
        if (Util.SDK_INT <= 23) {
            stopAutoPlay();
        } else {
            // Release with a 50ms delay.
            handler.postDelayed(releaseRunnable, 50);
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onStop() {
        handler.removeCallbacksAndMessages(releaseRunnable);
        // On API 24 and later, stopping the lifecycle releases the player immediately.
        if (Util.SDK_INT > 23) {
            stopAutoPlay();
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onDestroy() {
        // Drops the fragment and listener references at the end of the lifecycle.
        this.fragment = null;
        this.listener = null;
    }

    /**
     * Posted by onPause to release the player after a delay.
     */
    private Runnable releaseRunnable = new Runnable() {
        @Override
        public void run() {
            AutoPlayAssistor.this.stopAutoPlay();
        }
    };

    /**
     * Empties the item's container, sets its size to coverWidth by coverHeight, inflates a fresh
     * player layout into it, and stores the view references that startPlayer and the listeners
     * use.
     */
    private void attachPlayerView(ViewGroup parent) {
        parent.removeAllViews();
        parent.getLayoutParams().width = width;
        parent.getLayoutParams().height = height;
        parent.setVisibility(View.VISIBLE);
        View view = LayoutInflater.from(context).inflate(R.layout.exo_player_view, parent, false);
        parent.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        this.playerView = view.findViewById(R.id.player_view);
        playerView.hideController();

        view.findViewById(R.id.maskView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports the video id and the playback position, clamped to at least 0, when the
                // overlay mask is tapped.
                listener.onMaskClicked(currentVideoId, Math.max(0,player.getContentPosition()));
            }
        });

        View videoSurfaceView = this.playerView.getVideoSurfaceView();

        if (videoSurfaceView instanceof SurfaceView) {
            SurfaceView surfaceView = (SurfaceView) videoSurfaceView;
            // Places the video surface above the window, so frames draw over the cover image and
            // list content instead of being hidden behind them.
            surfaceView.setZOrderOnTop(true);
            surfaceView.setZOrderMediaOverlay(true);
            surfaceView.setBackgroundColor(Color.TRANSPARENT);
            surfaceView.bringToFront();
        }

        this.thumbnailView = playerView.findViewById(R.id.thumbnail);
        this.bufferingView = playerView.findViewById(R.id.exo_buffering);
        this.errorView = this.playerView.findViewById(R.id.net_work_error);
        // Tapping the error view re-enables the controller, hides the error, asks to play, and
        // prepares again through startPlayer.
        this.errorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playerView.setControllerAutoShow(true);
                playerView.showController();
                errorView.setVisibility(View.GONE);
                AutoPlayAssistor.this.setPlayWhenReady(true);
                preparePlayback();
            }
        });
    }

    /**
     * Builds the player once per release cycle; later calls, such as retries from the controller
     * or the error view, only seek to the resume point and prepare again.
     */
    private void startPlayer() {
        if (TextUtils.isEmpty(this.videoUrl)) {
            return;
        }

        if (null == player) {
            // Default track parameters are built only before the first player; later players reuse
            // the parameters saved by releasePlayer.
            if (null == trackParameters) {
                trackParameters = new DefaultTrackSelector.ParametersBuilder(context).build();
                resetResumeState();
            }
            playerView.setErrorMessageProvider(new PlayerErrorMessageProvider());
            playerView.requestFocus();
            loadThumbnail();
            AdaptiveTrackSelection.Factory videoTrackSelectionFactory = new AdaptiveTrackSelection.Factory();
            trackSelector = new DefaultTrackSelector(context, videoTrackSelectionFactory);
            trackSelector.setParameters(trackParameters);

            loadControl = new ILoadControl();
            // The load control receives the same play-when-ready flag as the player, so its
            // buffering follows whether playback is wanted.
            loadControl.setPlayWhenReady((autoPlayEnabled || pendingReload));

            player = new SimpleExoPlayer.Builder(context, new DefaultRenderersFactory(context))
                    .setTrackSelector(trackSelector).setLoadControl(loadControl).build();
            player.addListener(new PlayerEventListener());
            player.setPlayWhenReady((autoPlayEnabled || pendingReload));
            // Every auto-played video loops and starts muted.
            player.setRepeatMode(Player.REPEAT_MODE_ONE);
            player.setVolume(0f);
            playerView.setPlayer(player);

            playerView.setPlaybackPreparer(this);
            // The data source uses the shared bandwidth meter and the cache-backed factory from
            // ExoVirtualApplication.
            dataSourceFactory = buildDataSourceFactory(true);
            mediaSource = buildMediaSource(Uri.parse(videoUrl));

            this.pendingReload = false;
        }

        // Example: if the last release saved window 0 at 12000ms, the player seeks to 12000 and
        // prepares with resetPosition false, so the seek is kept; with no resume point it prepares
        // with resetPosition true.
        boolean haveResumePosition = resumeWindow != C.INDEX_UNSET;
        if (haveResumePosition) {
            player.seekTo(resumeWindow, resumePosition);
        }

        LogFactory.createLog("aa").i("player hashcode:%s", player.hashCode());
        player.prepare(mediaSource, !haveResumePosition, false);
    }

    // ================================================================================
    // Player Helper Methods
    // ================================================================================

    /**
     * Returns a new DataSource factory.
     *
     * @param useBandwidthMeter Whether to set {@link #bandwidthMeter} as a listener to the new
     *                          DataSource factory.
     * @return A new DataSource factory.
     */
    private DataSource.Factory buildDataSourceFactory(boolean useBandwidthMeter) {
        // Media requests pass the bandwidth meter; manifest loaders are built with false and pass
        // null.
        return ExoVirtualApplication.getInstance().createDataSourceFactory(useBandwidthMeter ? bandwidthMeter : null);
    }

    private MediaSource buildMediaSource(Uri uri) {
        return buildMediaSource(uri, null);
    }

    private MediaSource buildMediaSource(Uri uri, @Nullable String overrideExtension) {
        // The type is inferred from the URI, chiefly its extension, so a path ending in .m3u8
        // gives HLS, .mpd gives DASH, and a plain .mp4 gives TYPE_OTHER and a progressive source.
        int type = Util.inferContentType(uri, overrideExtension);
        switch (type) {
            case C.TYPE_DASH:
                // The manifest is filtered by the stream keys the download tracker reports for
                // this URI.
                return new DashMediaSource.Factory(
                        new DefaultDashChunkSource.Factory(dataSourceFactory), buildDataSourceFactory(false))
                        .setManifestParser(
                                new FilteringManifestParser<>(new DashManifestParser(), getDownloadKeys(uri)))
                        .createMediaSource(uri);
            case C.TYPE_SS:
                return new SsMediaSource.Factory(
                        new DefaultSsChunkSource.Factory(dataSourceFactory), buildDataSourceFactory(false))
                        .setManifestParser(
                                new FilteringManifestParser<>(new SsManifestParser(), getDownloadKeys(uri)))
                        .createMediaSource(uri);
            case C.TYPE_HLS:
                return new HlsMediaSource.Factory(dataSourceFactory)
                        .setPlaylistParserFactory(
                                new FilteringHlsPlaylistParserFactory(new DefaultHlsPlaylistParserFactory(), getDownloadKeys(uri)))
                        .createMediaSource(uri);
            case C.TYPE_OTHER:
                return new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(uri);
            default:
                // ExoPlayer doesn't know how to handle this URL... Try progressive extractor instead.
                return new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(uri);
        }
    }

    /**
     * Calling getDownloadTracker creates the download manager and tracker on first use.
     */
    private List<StreamKey> getDownloadKeys(Uri uri) {
        return ExoVirtualApplication.getInstance().getDownloadTracker().getSegments(uri);
    }


    /**
     * Hides the container, clears the cover settings, then saves the track parameters and resume
     * point before releasing the player, because they are read from the live player and selector.
     */
    private void releasePlayer() {
        if (null != this.playerView) {
            if (this.playerView.getParent() instanceof ViewGroup) {
                ((ViewGroup) this.playerView.getParent()).setVisibility(View.GONE);
            }
        }

        this.videoUrl = null;
        this.thumbnailUrl = null;
        this.width = 0;
        this.height = 0;
        this.ratio = 1.f;

        if (player != null) {
            // The saved position is keyed to the video that was playing, so selectAndPlay can tell
            // whether to keep it.
            resumeVideoId = this.currentVideoId;
            saveTrackParameters();
            saveResumeState();
            player.release();
            player = null;
            mediaSource = null;
            trackSelector = null;
            rendered = false;
        }
        // Clearing the id makes the next selectAndPlay treat any item, even the same one, as a new
        // video.
        this.currentVideoId = null;
    }

    private void saveTrackParameters() {
        if (null != trackSelector) {
            trackParameters = trackSelector.getParameters();
        }
    }

    private void saveResumeState() {
        if (player != null) {
            // Folds pendingReload into autoPlayEnabled, then records the current window and a
            // position clamped to at least 0.
            autoPlayEnabled = autoPlayEnabled || pendingReload;
            this.resumeWindow = player.getCurrentWindowIndex();
            this.resumePosition = Math.max(0, player.getContentPosition());
        }
    }

    /**
     * Walks the source exception's cause chain, so a BehindLiveWindowException wrapped at any
     * depth is found.
     */
    private static boolean isBehindLiveWindow(ExoPlaybackException e) {
        if (e.type != ExoPlaybackException.TYPE_SOURCE) {
            return false;
        }
        Throwable cause = e.getSourceException();
        while (cause != null) {
            if (cause instanceof BehindLiveWindowException) {
                return true;
            }
            cause = cause.getCause();
        }
        return false;
    }

    /**
     * Clears the resume point, so startPlayer prepares from the default position.
     */
    private void resetResumeState() {
        autoPlayEnabled = autoPlayEnabled | pendingReload;
        resumeWindow = C.INDEX_UNSET;
        resumePosition = C.TIME_UNSET;
    }


    public void setPlayWhenReady(boolean auto) {
        if (null != player) {
            // Playback starts only if autoPlayEnabled is also true; the call does nothing when no
            // player exists.
            player.setPlayWhenReady(autoPlayEnabled && auto);
            loadControl.setPlayWhenReady(autoPlayEnabled && auto);
        }
    }

    /**
     * Called by the player view to retry, for example after an error.
     */
    @Override
    public void preparePlayback() {
        startPlayer();
    }

    private void loadThumbnail() {
        // The ratio is set before the image loads, so the cover takes the item's aspect ratio.
        this.thumbnailView.setRatio(this.ratio);
        GlideImageLoader.getInstance().loadImage(context, this.thumbnailView, this.thumbnailUrl,
                0, 0, false, false,
                false, false, null, null);
    }

    private void updatePlaybackState(boolean playWhenReady, int state) {
        // readyDuration keeps the first positive value seen in READY state and is never reset.
        if (state == Player.STATE_READY && readyDuration == 0 && player != null && player.getDuration() > 0) {
            readyDuration = player.getDuration();
        }
        // rendered stays true after the first READY state until releasePlayer clears it.
        rendered = rendered || state == Player.STATE_READY;
        if (!rendered) {
            // Before the first frame, the cover shows while idle, buffering or ended; after it,
            // the cover shows only on ENDED, so later rebuffering does not cover the video.
            thumbnailView.setVisibility((state == Player.STATE_BUFFERING || state == Player.STATE_IDLE || state == Player.STATE_BUFFERING || state == Player.STATE_ENDED) ? View.VISIBLE : View.GONE);
        } else {
            thumbnailView.setVisibility(state == Player.STATE_ENDED ? View.VISIBLE : View.GONE);
        }

        // 根据播放状态设置Buffering Size
        if (null != this.loadControl && null != player) {
            loadControl.setPlayWhenReady(this.player.getPlayWhenReady());
        }
    }

    /**
     * HTTP and HTTPS addresses ending in .mp4 are rewritten to the local cache proxy so the file
     * is cached while it plays; any other address, such as an HLS playlist, is returned unchanged.
     */
    public String resolveUrl(String url) {
        if (url.startsWith("http") && url.endsWith(".mp4")) {
            return VideoCacheMgr.getProxyServer(context).getProxyUrl(url);
        }
        return url;
    }
}
