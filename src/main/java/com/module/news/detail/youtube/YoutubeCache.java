/*
 * Keeps one lazily created, process-wide YoutubeCache. getInstance builds it under double-checked
 * locking on the class, and clearInstance drops it so the next getInstance builds a fresh one.
 * YouTubeViewHolder pairs a YouTubePlayer with the YouTubePlayerView that hosts it.
 */
package com.module.news.detail.youtube;

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView;

import java.util.ArrayList;

public class YoutubeCache {

    private static YoutubeCache instance;
    private ArrayList<YouTubeViewHolder> holders = new ArrayList<>(2);

    public static class YouTubeViewHolder {
        public YouTubePlayer player;
        public YouTubePlayerView playerView;
    }

    private YoutubeCache() {

    }

    /**
     * The outer null check skips the lock once the instance exists. The inner check stops a thread
     * that waited on the lock from replacing an instance another thread just built.
     */
    public static YoutubeCache getInstance() {
        if(instance == null) {
            synchronized (YoutubeCache.class) {
                if(instance == null) {
                    instance = new YoutubeCache();
                }
            }
        }
        return instance;
    }

    public static void clearInstance() {
        if(instance != null) {
            instance = null;
        }
    }

    public YouTubeViewHolder obtainHolder() {
        return null;
    }

    public void recycleHolder(YouTubeViewHolder holder) {

    }

}
