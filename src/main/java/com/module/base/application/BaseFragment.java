package com.module.base.application;

import android.app.Activity;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.alnedex.core.log.CommonLog;
import com.alnedex.core.log.LogFactory;

/**
 * Base of the app's fragments: state saved and restored through onSaveState/onRestoreState, and
 * lazy loading once the view exists and the page is shown to the user.
 */
public class BaseFragment extends Fragment {
    protected CommonLog log = LogFactory.createLog(getClass().getSimpleName());

    private boolean fragmentViewCreated;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            onRestoreState(savedInstanceState);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getUserVisibleHint() && !isHidden()) {
            // a page shown before its view existed is told now, once it can act on it
            onUserVisibleChanged(true);
            onVisible();
            onLazyLoad();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        onSaveState(outState);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        boolean changed = isVisibleToUser != getUserVisibleHint();
        super.setUserVisibleHint(isVisibleToUser);
        if (changed) {
            onUserVisibleChanged(isVisibleToUser);
        }
        if (isFragmentViewCreated()) {
            if (isVisibleToUser) {
                onVisible();
                onLazyLoad();
            } else {
                onInVisible();
            }
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (isFragmentViewCreated()) {
            if (!hidden) {
                onVisible();
                onLazyLoad();
            } else {
                onInVisible();
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        fragmentViewCreated = false;
    }

    public void setFragmentViewCreated(boolean created) {
        this.fragmentViewCreated = created;
    }

    public boolean isFragmentViewCreated() {
        return fragmentViewCreated;
    }

    public boolean isActivityFinish() {
        Activity activity = getActivity();
        return activity == null || activity.isFinishing() || !isAdded();
    }

    /**
     * The page is shown and its view exists; called each time it is shown again.
     */
    protected void onLazyLoad() {
    }

    protected void onVisible() {
    }

    protected void onInVisible() {
    }

    protected void onUserVisibleChanged(boolean isVisibleToUser) {
    }

    protected void onSaveState(Bundle outState) {
    }

    protected void onRestoreState(Bundle savedInstanceState) {
    }
}
