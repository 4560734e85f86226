/*
 * Feeds channel fragments to a ViewPager, keyed by each channel's scenario id rather than by
 * position, so a channel keeps its fragment and saved state when the list changes order.
 * instantiateItem and destroyItem queue adds and removes on one lazily opened FragmentTransaction,
 * which finishUpdate commits. setPrimaryItem marks the one visible fragment, and
 * saveState/restoreState carry both maps across recreation in a single Bundle.
 */
package com.module.news.list.adapter;

import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.PagerAdapter;

import com.module.base.application.NewsBaseFragment;
import com.module.base.channel.interest.UserInterest;
import com.module.news.list.fragment.ChannelFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Pager adapter that keeps fragments and their saved states keyed by scenario id
 * instead of by position.
 */
public final class ChannelFragmentStatePagerAdapter extends PagerAdapter {
    private final FragmentManager fragmentManager;
    /**
     * Opened on demand by instantiateItem or destroyItem and set back to null after finishUpdate
     * commits it, so each pager update batch uses one transaction.
     */
    private FragmentTransaction currentTransaction = null;

    /**
     * The value can be null when the fragment was not added at destroy time; instantiateItem then
     * skips restoring.
     */
    private HashMap<String, Fragment.SavedState> savedStates = new HashMap<>();
    /**
     * Destroyed entries are set to null rather than removed. instantiateItem treats a null the
     * same as a missing key, and saveState skips it.
     */
    private HashMap<String, Fragment> fragments = new HashMap<>();

    /**
     * Read live by getCount and getPageTitle, so changes to this list show only after
     * notifyDataSetChanged.
     */
    public ArrayList<UserInterest> channels;
    private NewsBaseFragment primaryFragment = null;

    public NewsBaseFragment getPrimaryFragment() {
        return primaryFragment;
    }

    public ChannelFragmentStatePagerAdapter(FragmentManager fm, ArrayList<UserInterest> tabs) {
        fragmentManager = fm;
        this.channels = tabs;
    }

    public Fragment createFragment(int position) {
        return ChannelFragment.newInstance(channels.get(position));
    }

    @Override
    public int getCount() {
        return channels.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return channels.get(position).name;
    }

    @Override
    public void startUpdate(@NonNull ViewGroup container) {
        // Fragments are added to the container by its id, so a container without an id cannot host
        // them.
        if (container.getId() == View.NO_ID) {
            throw new IllegalStateException("ViewPager with adapter " + this
                    + " requires a view id");
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        String scenarioId = channels.get(position).scenario;
        // Returns the existing fragment for this scenario, even if it now sits at a different
        // position.
        Fragment existFragment = fragments.get(scenarioId);
        if (existFragment != null) {
            return existFragment;
        }
        if (currentTransaction == null) {
            currentTransaction = fragmentManager.beginTransaction();
        }

        Fragment fragment = createFragment(position);
        Fragment.SavedState fragmentSavedState = savedStates.get(scenarioId);
        if (fragmentSavedState != null) {
            fragment.setInitialSavedState(fragmentSavedState);
        }
        // Each new page starts hidden from the menu and the user; setPrimaryItem later makes one
        // visible.
        fragment.setMenuVisibility(false);
        fragment.setUserVisibleHint(false);
        fragments.put(scenarioId, fragment);
        currentTransaction.add(container.getId(), fragment);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, @NonNull Object object) {
        Fragment fragment = (Fragment) object;

        if (currentTransaction == null) {
            currentTransaction = fragmentManager.beginTransaction();
        }

        // The key comes from the fragment's "scenarioId" argument. It must equal the channel's
        // scenario used in instantiateItem, or the state and map entries land under a different
        // key.
        String scenarioId = fragment.getArguments().getString("scenarioId");
        // State is saved only for an added fragment; otherwise null is stored, which overwrites
        // any earlier state for that scenario.
        savedStates.put(scenarioId, fragment.isAdded()
                ? fragmentManager.saveFragmentInstanceState(fragment) : null);
        fragments.put(scenarioId, null);
        currentTransaction.remove(fragment);

        // Clears the reference so setPrimaryItem does not later try to hide a removed fragment.
        if (primaryFragment == object) {
            primaryFragment = null;
        }
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, @NonNull Object object) {
        Fragment fragment = (Fragment) object;
        if (fragment != primaryFragment) {
            if (primaryFragment != null) {
                primaryFragment.setMenuVisibility(false);
                primaryFragment.setUserVisibleHint(false);
            }
            if (fragment != null) {
                fragment.setMenuVisibility(true);
                fragment.setUserVisibleHint(true);
            }
            // The cast throws ClassCastException if a page fragment is not a NewsBaseFragment.
            primaryFragment = (NewsBaseFragment) fragment;
        }
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        if (currentTransaction != null) {
            // Runs the queued adds and removes at once, so the fragment views exist when the
            // ViewPager calls isViewFromObject. It also runs after the host's state is saved.
            currentTransaction.commitNowAllowingStateLoss();
            currentTransaction = null;
        }
    }

    @Override
    public boolean isViewFromObject(View view, @NonNull Object object) {
        return ((Fragment) object).getView() == view;
    }

    @Override
    public Parcelable saveState() {
        // Stays null when there are no saved states and no added fragments, so nothing is stored.
        Bundle state = null;
        if (savedStates.size() > 0) {
            for (Map.Entry<String, Fragment.SavedState> entry : savedStates.entrySet()) {
                String key = entry.getKey();
                Fragment.SavedState value = entry.getValue();
                if (state == null) {
                    state = new Bundle();
                }
                // Prefixes keep the two maps apart in one Bundle: scenario "abc" is stored as
                // "sabc" for its state and "fabc" for its fragment.
                state.putParcelable("s" + key, value);
            }
        }

        if (fragments.size() > 0) {
            for (Map.Entry<String, Fragment> entry : fragments.entrySet()) {
                String key = entry.getKey();
                Fragment value = entry.getValue();
                if (value != null && value.isAdded()) {
                    if (state == null) {
                        state = new Bundle();
                    }
                    String fkey = "f" + key;
                    fragmentManager.putFragment(state, fkey, value);
                }
            }
        }

        return state;
    }

    @Override
    public void restoreState(Parcelable parcelable, ClassLoader classLoader) {
        Bundle state = (Bundle) parcelable;
        if (parcelable != null) {
            state.setClassLoader(classLoader);

            // Replaces both maps wholesale. Keys are split back by their first character, and keys
            // that start with neither "s" nor "f" are ignored.
            savedStates.clear();
            fragments.clear();
            Iterable<String> keys = state.keySet();
            for (String key : keys) {
                if (key.startsWith("s")) {
                    key = key.substring(1);
                    Fragment.SavedState savedState = state.getParcelable("s" + key);
                    savedStates.put(key, savedState);
                } else if (key.startsWith("f")) {
                    key = key.substring(1);
                    Fragment f = fragmentManager.getFragment(state, "f" + key);
                    if (f != null) {
                        // Restored fragments start with their menu hidden until setPrimaryItem
                        // chooses one.
                        f.setMenuVisibility(false);
                        fragments.put(key, f);
                    } else {
                        Log.w("CFStatePager", "Bad fragment at key " + "f" + key);
                    }
                }
            }
        }
    }

    @Override
    public int getItemPosition(Object object) {
        // notifyDataSetChanged treats every page as removed, so pages are destroyed, with their
        // state saved by scenario, and then rebuilt for the new list.
        return PagerAdapter.POSITION_NONE;
    }
}
