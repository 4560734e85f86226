/*
 * Hosts a single CircleChatFragment in R.id.container under the tag "CUF". It installs the
 * fullscreen soft-keyboard fixer and reuses a fragment the FragmentManager already restored before
 * creating a new one. Key presses are passed to the fragment's handleBackKey before default
 * handling, and activity results are forwarded to the fragment.
 */
package com.module.circle.chat;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.module.base.application.BaseActivity;
import com.module.base.circle.model.CirCircleModel;
import com.module.base.setting.SoftKeyboardFixerForFullscreen;
import com.module.circle.R;
import com.module.circle.chat.ui.CircleChatFragment;

public class CircleTestActivity extends BaseActivity {
    private CircleChatFragment chatFragment;
    private FragmentManager fragmentManager;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.circle_activity_test);

        SoftKeyboardFixerForFullscreen.create(this);

        fragmentManager = getSupportFragmentManager();
        // After recreation the FragmentManager has already re-attached the tagged fragment. Adding
        // only when none is found keeps a second fragment from stacking in the container.
        chatFragment = (CircleChatFragment) fragmentManager.findFragmentByTag("CUF");
        boolean restored = chatFragment != null;
        if (!restored) {
            chatFragment = new CircleChatFragment();
        }
        CirCircleModel circleModel = new CirCircleModel();
        circleModel.setCircleId("c14");
        if (!restored) {
            showFragment(chatFragment);
        }

    }

    private void showFragment(Fragment fragment) {
        fragmentManager = getSupportFragmentManager();
        // The "CUF" tag given here is what onCreate and onKeyDown look the fragment up by, so all
        // three must stay the same.
        fragmentManager.beginTransaction().add(R.id.container, fragment, "CUF").show(fragment).commit();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // The fragment is found by tag, not through the chatFragment field. Whatever the fragment
        // does with the key, the event still reaches the activity's default handling below.
        Fragment contentFragment = fragmentManager.findFragmentByTag("CUF");

        if (contentFragment instanceof CircleChatFragment) {
            ((CircleChatFragment) contentFragment).handleBackKey(keyCode, event);
        }

        return super.onKeyDown(keyCode, event);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // onCreate always assigns chatFragment, so the forward reaches the fragment for results of
        // requests started through the activity.
        chatFragment.onActivityResult(requestCode, resultCode, data);
    }
}
