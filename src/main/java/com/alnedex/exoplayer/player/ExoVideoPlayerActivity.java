package com.alnedex.exoplayer.player;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.alnedex.exoplayer.R;
import com.alnedex.exoplayer.player.fragment.ExoVideoPlayerFragment;

/**
 * Full-screen player page opened by ExoController's intents. The ExoVideoInfo under the extra
 * "mExoVideoInfo" is played by an ExoVideoPlayerFragment, which starts playing at once and closes
 * the page when the intent carries no video.
 */
public class ExoVideoPlayerActivity extends FragmentActivity {

    private ExoVideoPlayerFragment playerFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_player_activity);
        playerFragment = (ExoVideoPlayerFragment) getSupportFragmentManager().findFragmentById(R.id.video_player_container);
        if (playerFragment == null) {
            playerFragment = ExoVideoPlayerFragment.newInstance(getIntent(), true);
            getSupportFragmentManager().beginTransaction().add(R.id.video_player_container, playerFragment).commit();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        playerFragment.onNewIntent(intent);
    }
}
