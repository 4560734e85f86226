/*
 * Shows a cover image and plays one video in an ExoPlayer whose life follows the fragment's
 * lifecycle and user visibility. onCreateView takes the ExoVideoInfo from the Intent in the
 * arguments, or finishes the activity when the Intent carries none, and then binds the views. The
 * start and resume hooks build the player, and the pause and stop hooks release it after saving
 * the track parameters, window and position, so the next build seeks back to the same place. The
 * url may be swapped for a cache proxy url, then becomes an HLS, DASH, SmoothStreaming or
 * progressive MediaSource. PlayerEventListener passes state changes to handlePlayerState, which
 * switches the thumbnail, the keep-screen-on flag and the orientation.
 */
package com.alnedex.exoplayer.player.fragment;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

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
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerControlView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.util.ErrorMessageProvider;
import com.google.android.exoplayer2.util.Util;
import com.alnedex.core.imagedownload.GlideImageLoader;
import com.alnedex.core.log.LogFactory;
import com.alnedex.core.utils.NetworkUtil;
import com.alnedex.exoplayer.ExoVirtualApplication;
import com.alnedex.exoplayer.R;
import com.alnedex.exoplayer.cache.VideoCacheMgr;
import com.alnedex.exoplayer.player.bean.ExoVideoInfo;
import com.alnedex.exoplayer.view.ILoadControl;
import com.alnedex.exoplayer.view.IPlayerView;
import com.open.widget.IRatioImageView;

import java.util.List;

/**
 * Plays the single ExoVideoInfo carried in the "data" Intent argument. When Util.SDK_INT is above 23 the
 * player is built in onStart and released in onStop. Otherwise it is built in onResume and
 * released in onPause.
 */
public class ExoVideoPlayerFragment extends BaseFragment implements PlaybackPreparer,PlayerControlView.VisibilityListener {

    /**
     * Static, so every instance shares one meter; it goes to the media data source factory, while
     * DASH and SmoothStreaming manifests load through a factory built without it.
     */
    private static final DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();

    private RelativeLayout contentView;

    private ExoVideoInfo videoInfo;
    private IPlayerView playerView;
    private IRatioImageView thumbnailView;
    private ProgressBar bufferingView;
    private TextView networkErrorView;
    private DefaultTrackSelector trackSelector;
    private DefaultTrackSelector.Parameters trackSelectorParameters;
    private SimpleExoPlayer player;
    private ILoadControl loadControl;
    private DataSource.Factory dataSourceFactory;
    private MediaSource mediaSource;
    private ImageButton leftButton;
    /**
     * Created when the fragment is constructed; it only defers releaseRunnable.
     */
    private Handler handler = new Handler();

    /**
     * Saved and restored with the instance state; together with keepPlaying it decides
     * playWhenReady when the player is built.
     */
    private boolean autoPlay;
    private boolean hasInfoFromState = false;
    /**
     * window and position are the start point for the next build; window equal to C.INDEX_UNSET
     * means no seek, and prepare then resets the position.
     */
    private int window;
    private long position;
    /**
     * Latches true at the first STATE_READY and goes back to false only in releasePlayer;
     * handlePlayerState uses it to choose when the thumbnail shows.
     */
    private boolean playbackStarted = false;
    /**
     * One-shot flag set by the two-argument newInstance: the first player build plays because of
     * it and then clears it. clearStartPosition and updatePlaybackPosition also fold it into
     * autoPlay.
     */
    private boolean keepPlaying = false;
    /**
     * Stays 0 until handlePlayerState records the first positive duration.
     */
    private long readyDuration;

    /**
     * pausePlayer posts this and resumePlayer cancels it, so a pause quickly followed by a resume
     * keeps the same player.
     */
    private Runnable releaseRunnable = new Runnable() {
        @Override
        public void run() {
            releasePlayer();
        }
    };

    /**
     * parseVideoInfo later reads the video from this Intent's extras under the key
     * "mExoVideoInfo".
     */
    public static ExoVideoPlayerFragment newInstance(Intent data) {
        ExoVideoPlayerFragment fragment = new ExoVideoPlayerFragment();
        Bundle args = new Bundle();
        args.putParcelable("data", data);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * keep is stored only in the instance field and not in the arguments bundle.
     */
    public static ExoVideoPlayerFragment newInstance(Intent data, boolean keep) {
        return newInstance(data).setKeepPlaying(keep);
    }

    private ExoVideoPlayerFragment setKeepPlaying(boolean keepPlaying) {
        this.keepPlaying = keepPlaying;
        return this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstance) {
        super.onCreateView(inflater, parent, savedInstance);
        // The view is inflated and bound only once per instance; later calls return the same
        // cached contentView.
        if (contentView == null) {
            contentView = (RelativeLayout) inflater.inflate(R.layout.exo_player_fragment, parent, false);
            LogFactory.createLog("AlnedexNoticia.onCreateView").i("onCreateView tag:%s", getTag());
            if (loadVideoInfo()) {
                bindViews(contentView);
                setUpViews();
                setUpListeners();
            } else {
                getActivity().finish();
            }
        }
        setViewCreated(true);
        return contentView;
    }

    @Override
    public void onStart() {
        super.onStart();
        LogFactory.createLog("AlnedexNoticia.onStart").i("onStart tag:%s", getTag());
        // Does something only when Util.SDK_INT is above 23.
        startPlayer();
    }

    @Override
    public void onResume() {
        super.onResume();
        LogFactory.createLog("AlnedexNoticia.onResume").i("onResume tag:%s", getTag());
        resumePlayer();
    }

    @Override
    protected void onFragmentPaused() {
        super.onFragmentPaused();
        LogFactory.createLog("AlnedexNoticia.onPauseInFragment").i("Fragment#id:%s,#host:%s,#tag:%s,#isVisible:%s", getId(), getHost(), getTag(), isVisible());
    }

    @Override
    protected void onFragmentStopped() {
        super.onFragmentStopped();
        LogFactory.createLog("AlnedexNoticia.onPauseInFragment").i("Fragment#id:%s,#host:%s,#tag:%s,#isVisible:%s", getId(), getHost(), getTag(), isVisible());
    }

    @Override
    public void onPause() {
        super.onPause();
        LogFactory.createLog("AlnedexNoticia.onPause").i("onPause tag:%s", getTag());
        pausePlayer();
    }

    @Override
    public void onStop() {
        super.onStop();
        LogFactory.createLog("AlnedexNoticia.onStop").i("onStop tag:%s", getTag());
        stopPlayer();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void saveState(Bundle outState) {
        super.saveState(outState);
        // Refreshes the values from the live player before writing them, so the saved state
        // matches current playback.
        updateTrackSelectorParameters();
        updatePlaybackPosition();
        outState.putParcelable("track_selector_parameters", trackSelectorParameters);
        outState.putBoolean("auto_play", autoPlay);
        outState.putInt("window", window);
        outState.putLong("position", position);
    }

    @Override
    protected void restoreState(Bundle savedInstanceState) {
        super.restoreState(savedInstanceState);
        // If no parameters were saved this is null, and initializePlayer then builds default
        // parameters and also clears the start position.
        trackSelectorParameters = savedInstanceState.getParcelable("track_selector_parameters");
        autoPlay = savedInstanceState.getBoolean("auto_play");
        window = savedInstanceState.getInt("window");
        position = savedInstanceState.getLong("position");
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // In any orientation other than portrait the player view is set to fill its parent and
        // drops its ratio; portrait puts the ratio back.
        if (newConfig.orientation != Configuration.ORIENTATION_PORTRAIT) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) playerView.getLayoutParams();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            playerView.resetDefaultRatio();
        } else {
            playerView.restoreRatio();
        }
    }

    @Override
    protected void onUserVisibilityChanged(boolean isVisibleToUser) {
        super.onUserVisibilityChanged(isVisibleToUser);
        LogFactory.createLog("").i("mAutoCopy:%s", keepPlaying);
        // Becoming visible builds or keeps the player; becoming hidden releases it, at once when
        // Util.SDK_INT is 23 or lower and after 50 ms otherwise.
        if (isVisibleToUser) {
            resumePlayer();
        } else {
            pausePlayer();
        }
    }

    /**
     * Returns false only when arguments exist and parsing fails. With no arguments at all it
     * returns true while videoInfo stays null, and initializePlayer then returns without building
     * anything.
     */
    private boolean loadVideoInfo() {
        if (videoInfo == null) {
            Bundle arguments = getArguments();
            if (arguments != null) {
                Intent intent = arguments.getParcelable("data");
                if (!parseVideoInfo(intent)) return false;
            }
        } else {
            hasInfoFromState = true;
        }
        return true;
    }

    /**
     * Succeeds when videoInfo ends up non-null. If the Intent has no extras, any videoInfo set
     * earlier is kept and still counts as success.
     */
    public boolean parseVideoInfo(Intent intent) {
        boolean flag = false;
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                // The Bundle needs this class loader to unparcel ExoVideoInfo.
                bundle.setClassLoader(getClass().getClassLoader());
                videoInfo = bundle.getParcelable("mExoVideoInfo");
            }
            if (videoInfo != null) {
                flag = true;
            }
        }
        return flag;
    }

    private void bindViews(ViewGroup parent) {
        playerView = parent.findViewById(R.id.player_view);
        // The controller starts hidden; the network-error click and the player view's own logic
        // show it later.
        playerView.hideController();
        thumbnailView = playerView.findViewById(R.id.thumbnail);
        bufferingView = playerView.findViewById(R.id.exo_buffering);
        networkErrorView = playerView.findViewById(R.id.net_work_error);
        leftButton = parent.findViewById(R.id.left_btn);
        // Retry after a network error: shows the controller, hides the message, asks to play, and
        // re-prepares through initializePlayer. Playback restarts only when autoPlay is true,
        // because setPlayWhenReady ANDs the request with it.
        networkErrorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playerView.setControllerAutoShow(true);
                playerView.showController();
                networkErrorView.setVisibility(View.GONE);
                setPlayWhenReady(true);
                preparePlayback();
            }
        });
        // In landscape the first press only goes back to portrait; in any other orientation it
        // closes the activity.
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity().getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                } else {
                    getActivity().finish();
                }
            }
        });
        AspectRatioFrameLayout aspectRatioFrameLayout = parent.findViewById(R.id.exo_content_frame);
        // Fixes the content frame's width-to-height ratio at 1.777 whatever the video's own size,
        // until a configuration change resets or restores it.
        aspectRatioFrameLayout.setAspectRatio(1.777F);
    }

    private void setUpViews() {
    }

    private void setUpListeners() {
    }

    /**
     * Releases the player and clears the start point so the next build starts fresh. videoInfo is
     * not parsed again here, so the next build still plays the video it already holds.
     */
    public void onNewIntent(Intent intent) {
        releasePlayer();
        clearStartPosition();
        getActivity().setIntent(intent);
    }

    public void startPlayer() {
        if (Util.SDK_INT > 23) {
            initializePlayer();
        }
    }

    public void resumePlayer() {
        handler.removeCallbacks(releaseRunnable);
        // Util.SDK_INT 23 or lower: builds on every resume. Newer versions: onStart has already
        // built the player, so it builds again only after a deferred release has set player to
        // null.
        if (Util.SDK_INT <= 23 || player == null) {
            initializePlayer();
        }
    }

    /**
     * When Util.SDK_INT is above 23, release is deferred by 50 ms. stopPlayer releases at once, and
     * releasePlayer does nothing once player is null, so a late run is harmless.
     */
    public void pausePlayer() {
        if (Util.SDK_INT <= 23) {
            releasePlayer();
        }else{
            // On newer APIs the release is deferred briefly; onStop releases right away
            handler.postDelayed(releaseRunnable, 50);
        }
    }

    public void stopPlayer() {
        // Cancels a pending deferred release before releasing at once.
        handler.removeCallbacksAndMessages(releaseRunnable);
        if (Util.SDK_INT > 23) {
            releasePlayer();
        }
    }

    /**
     * Returns early without videoInfo or with an empty url. With a live player it skips
     * construction and only seeks and prepares the existing mediaSource again. Example: a release
     * at window 0, position 12000 ms leads the next build to seek to (0, 12000) and prepare
     * without resetting the position.
     */
    private void initializePlayer() {
        LogFactory.createLog("AlnedexNoticia.initializePlayer").i("Fragment#id:%s,#tag:%s,#isVisible:%s", getId(), getTag(), isVisible());
        if (videoInfo == null) {
            return;
        }
        String uri = videoInfo.getUrl();
        uri = getCachedUrl(uri);
        if(TextUtils.isEmpty(uri))return;
        if (player == null) {
            // No parameters from saved state or an earlier player means a fresh start, so any
            // stored position is dropped as well.
            if (trackSelectorParameters == null) {
                DefaultTrackSelector.ParametersBuilder builder = new DefaultTrackSelector.ParametersBuilder();
                trackSelectorParameters = builder.build();
                clearStartPosition();
            }
            playerView.setErrorMessageProvider(new PlayerErrorMessageProvider());
            playerView.setControllerVisibilityListener(this);
            playerView.requestFocus();
            bindVideoInfo(videoInfo);

            AdaptiveTrackSelection.Factory trackSelectionFactory = new AdaptiveTrackSelection.Factory();
            trackSelector = new DefaultTrackSelector(getContext(), trackSelectionFactory);
            trackSelector.setParameters(trackSelectorParameters);
            // The same ILoadControl gets playWhenReady here, in setPlayWhenReady and in
            // handlePlayerState, keeping it in step with the player.
            loadControl = new ILoadControl();
            loadControl.setPlayWhenReady(autoPlay || keepPlaying);
            player = new SimpleExoPlayer.Builder(getContext(), new DefaultRenderersFactory(getContext()))
                    .setTrackSelector(trackSelector).setLoadControl(loadControl).build();
            player.addListener(new PlayerEventListener());
            player.setPlayWhenReady(autoPlay || keepPlaying);
            playerView.setPlayer(player);
            playerView.setPlaybackPreparer(this);
            // The media source factories capture dataSourceFactory, so it has to be set before
            // buildMediaSource runs.
            dataSourceFactory = buildDataSourceFactory(true);
            mediaSource = buildMediaSource(Uri.parse(uri));
            // keepPlaying applies only to the first build; later builds rely on autoPlay alone.
            keepPlaying = false;
        }
        boolean haveStartPosition = this.window != C.INDEX_UNSET;
        if (haveStartPosition) {
            player.seekTo(this.window, this.position);
        }
        LogFactory.createLog("aa").i("player hashcode:%s", player.hashCode());
        // Passes resetPosition true only when no start point exists, so a seek done just above is
        // kept; resetState is false.
        player.prepare(mediaSource, !haveStartPosition, false);
    }

    private DataSource.Factory buildDataSourceFactory(boolean useBandwidthMeter) {
        return ExoVirtualApplication.getInstance()
                .createDataSourceFactory(useBandwidthMeter ? bandwidthMeter : null);
    }

    private MediaSource buildMediaSource(Uri uri) {
        return buildMediaSource(uri, null);
    }

    private MediaSource buildMediaSource(Uri uri, @Nullable String overrideExtension) {
        // ExoPlayer infers the type from the path's extension unless overrideExtension is given;
        // for example .m3u8 gives HLS and .mpd gives DASH.
        int type = Util.inferContentType(uri, overrideExtension);
        switch (type){
            case C.TYPE_HLS:
                // The HLS playlist is filtered down to the stream keys the download tracker holds
                // for this uri.
                return new HlsMediaSource.Factory(dataSourceFactory)
                        .setPlaylistParserFactory(new FilteringHlsPlaylistParserFactory(new DefaultHlsPlaylistParserFactory(), getStreamKeys(uri)))
                        .createMediaSource(uri);
            case C.TYPE_DASH:
                // DASH chunks load through the metered factory and the manifest through a factory
                // without the meter; SmoothStreaming below is set up the same way.
                return new DashMediaSource.Factory(
                        new DefaultDashChunkSource.Factory(dataSourceFactory),buildDataSourceFactory(false))
                        .setManifestParser(new FilteringManifestParser<>(new DashManifestParser(), getStreamKeys(uri)))
                        .createMediaSource(uri);
            case C.TYPE_SS:
                return new SsMediaSource.Factory(
                        new DefaultSsChunkSource.Factory(dataSourceFactory),buildDataSourceFactory(false))
                        .setManifestParser(new FilteringManifestParser<>(new SsManifestParser(), getStreamKeys(uri)))
                        .createMediaSource(uri);
            case C.TYPE_OTHER:
                return new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(uri);
            // Unrecognised types fall back to the progressive source, the same as TYPE_OTHER.
            default:
                return new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(uri);
        }
    }

    /**
     * Asks the application's download tracker for the stream keys it holds for this uri; the
     * filtering parsers above use them to filter the manifest or playlist.
     */
    private List<StreamKey> getStreamKeys(Uri uri) {
        return ExoVirtualApplication.getInstance().getDownloadTracker().getSegments(uri);
    }

    /**
     * Does nothing when player is already null, so a late deferred release has no effect. The
     * parameters and position are read before release, because both reads need the live player and
     * trackSelector.
     */
    private void releasePlayer() {
        if (player != null) {
            updateTrackSelectorParameters();
            updatePlaybackPosition();
            player.release();
            player = null;
            // Clearing mediaSource makes the next initializePlayer build a new one from the url.
            mediaSource = null;
            trackSelector = null;
            playbackStarted = false;
        }
    }

    private void updateTrackSelectorParameters() {
        if (trackSelector != null) {
            trackSelectorParameters = trackSelector.getParameters();
        }
    }

    private void updatePlaybackPosition() {
        if (player != null) {
            autoPlay = autoPlay || keepPlaying;
            window = player.getCurrentWindowIndex();
            // Content position clamped at 0, so a negative value from the player is stored as 0.
            position = Math.max(0, player.getContentPosition());
        }
    }

    private class PlayerEventListener implements Player.EventListener {

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            handlePlayerState(playWhenReady, playbackState);
        }

        @Override
        public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

        }

        @Override
        public void onPositionDiscontinuity(int reason) {
            // Records the position only while the player holds an error, keeping a retry point.
            if (player != null && player.getPlayerError() != null) {
                updatePlaybackPosition();
            }
        }

        @Override
        public void onPlayerError(ExoPlaybackException e) {
            // Behind the live window: the start point is cleared and the existing player is
            // prepared again at the default position. Any other error keeps the current position
            // for a later retry.
            if (isBehindLiveWindow(e)) {
                clearStartPosition();
                initializePlayer();
            } else {
                updatePlaybackPosition();
            }
            //如果播放器出现网络异常，而且网络还是未链接，这时候 显示 网络未连接
            if (player != null && player.getPlayWhenReady() && !NetworkUtil.isNetworkAvailable(getActivity())) {
                playerView.setControllerAutoShow(false);
                playerView.hideController();
                networkErrorView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Walks the source exception's cause chain and returns true at the first
     * BehindLiveWindowException; errors that are not source errors are never counted.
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

    private class PlayerErrorMessageProvider implements ErrorMessageProvider<ExoPlaybackException> {

        /**
         * Falls back to the generic message. Only decoder initialization failures in the renderer
         * get a specific text: a failed decoder query, no secure decoder or no decoder for the
         * mime type, or a named codec that failed to start.
         */
        @Override
        public Pair<Integer, String> getErrorMessage(ExoPlaybackException e) {
            String errorString = getString(R.string.error_generic);
            if (e.type == ExoPlaybackException.TYPE_RENDERER) {
                Exception cause = e.getRendererException();
                if (cause instanceof MediaCodecRenderer.DecoderInitializationException) {
                    MediaCodecRenderer.DecoderInitializationException decoderInitializationException =
                            (MediaCodecRenderer.DecoderInitializationException) cause;
                    if (decoderInitializationException.codecInfo == null) {
                        if (decoderInitializationException.getCause() instanceof MediaCodecUtil.DecoderQueryException) {
                            errorString = getString(R.string.error_querying_decoders);
                        } else if (decoderInitializationException.secureDecoderRequired) {
                            errorString = getString(R.string.error_no_secure_decoder,
                                    decoderInitializationException.mimeType);
                        } else {
                            errorString = getString(R.string.error_no_decoder,
                                    decoderInitializationException.mimeType);
                        }
                    } else {
                        errorString = getString(R.string.error_instantiating_decoder,
                                decoderInitializationException.codecInfo.name);
                    }
                }
            }
            return Pair.create(0, errorString);
        }
    }

    /**
     * keepPlaying is folded into autoPlay first, so the request to play survives the reset.
     */
    private void clearStartPosition() {
        autoPlay = autoPlay || keepPlaying;
        window = C.INDEX_UNSET;
        position = C.TIME_UNSET;
    }

    /**
     * Plays only when autoPlay and the request are both true. For example, with autoPlay false a
     * call with true still passes false. Does nothing when no player exists.
     */
    public void setPlayWhenReady(boolean playWhenReady) {
        if (player != null) {
            player.setPlayWhenReady(autoPlay && playWhenReady);
            loadControl.setPlayWhenReady(autoPlay && playWhenReady);
        }
    }

    /**
     * The player view calls this through PlaybackPreparer, for example on retry; it re-prepares
     * through initializePlayer.
     */
    @Override
    public void preparePlayback() {
        initializePlayer();
    }

    @Override
    public void onVisibilityChange(int visibility) {
        // The back button shows and hides together with the playback controller.
        leftButton.setVisibility(visibility);
    }

    private void bindVideoInfo(ExoVideoInfo data) {
        // Uses the video size first and the general size second. Example: 1920 by 1080 gives about
        // 1.78. The ratio stays 0 when neither pair is fully positive.
        float ratio = 0;
        if (data.getVideoWidth() > 0
                && data.getVideoHeight() > 0) {
            ratio = data.getVideoWidth() / (float) data.getVideoHeight();
        } else if (data.getWidth() > 0
                && data.getHeight() > 0) {
            ratio = data.getWidth() / (float) data.getHeight();
        }
        thumbnailView.setRatio(ratio);
        GlideImageLoader.getInstance().loadImage(getContext(),thumbnailView,data.getCoverUrl(),
                0,0,false,false,false,false,null,null);
    }

    private void handlePlayerState(boolean playWhenReady, int playbackState) {
        if (playbackState == Player.STATE_READY) {
            // readyDuration takes the first positive player.getDuration() seen in STATE_READY and
            // is never reset here.
            if (readyDuration == 0 && (player != null && player.getDuration() > 0) ) {
                readyDuration = player.getDuration();
            }
        }
        // Latches on the first STATE_READY; once set, only STATE_ENDED shows the thumbnail again.
        playbackStarted = playbackStarted || playbackState == Player.STATE_READY;
        if (!playbackStarted) {
            // Before the first STATE_READY, the thumbnail shows in the idle, buffering and ended
            // states.
            thumbnailView.setVisibility((playbackState == Player.STATE_IDLE
                    || playbackState == Player.STATE_BUFFERING)
                    || playbackState == Player.STATE_IDLE
                    || playbackState == Player.STATE_ENDED ? View.VISIBLE : View.GONE);
        } else {
            thumbnailView.setVisibility(playbackState == Player.STATE_ENDED ? View.VISIBLE : View.GONE);
        }
        // When playback ends in landscape, the activity goes back to portrait.
        if (playbackState == Player.STATE_ENDED && getActivity() != null &&
                getActivity().getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        if (loadControl != null && player != null) {
            // Keeps the load control's flag in step with the player's current playWhenReady.
            loadControl.setPlayWhenReady(player.getPlayWhenReady());
        }
        if (getActivity() != null) {
            // The screen is kept on only in the buffering or ready state while playWhenReady is
            // true; idle, ended or paused clears the flag.
            if (playbackState == Player.STATE_IDLE || playbackState == Player.STATE_ENDED) {
                getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            } else {
                if (!playWhenReady) {
                    getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                } else {
                    getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
            }
        }
    }

    public String getCachedUrl(String url) {
        // Only addresses that start with http and end in .mp4 go through the cache proxy server;
        // all others are returned unchanged.
        if (url.startsWith("http")&&url.endsWith(".mp4")) {
            return VideoCacheMgr.getProxyServer(getActivity()).getProxyUrl(url);
        } else {
            return url;
        }
    }
}
