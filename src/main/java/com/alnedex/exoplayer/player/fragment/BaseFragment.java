package com.alnedex.exoplayer.player.fragment;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

/**
 * Base of the player pages: state goes through saveState/restoreState, pause and stop are
 * reported as onFragmentPaused/onFragmentStopped, and a change of the page's visibility to the
 * user is reported once the subclass has marked its view created.
 */
public class BaseFragment extends Fragment {

    private boolean viewCreated;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            restoreState(savedInstanceState);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        saveState(outState);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        boolean changed = isVisibleToUser != getUserVisibleHint();
        super.setUserVisibleHint(isVisibleToUser);
        if (changed && viewCreated) {
            onUserVisibilityChanged(isVisibleToUser);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        onFragmentPaused();
    }

    @Override
    public void onStop() {
        super.onStop();
        onFragmentStopped();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        viewCreated = false;
    }

    protected void setViewCreated(boolean viewCreated) {
        this.viewCreated = viewCreated;
    }

    protected void onFragmentPaused() {
    }

    protected void onFragmentStopped() {
    }

    protected void saveState(Bundle outState) {
    }

    protected void restoreState(Bundle savedInstanceState) {
    }

    protected void onUserVisibilityChanged(boolean isVisibleToUser) {
    }
}
