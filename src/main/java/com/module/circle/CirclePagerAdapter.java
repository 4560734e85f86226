/*
 * Pager adapter over caller-supplied parallel arrays of titles and fragments; the fragment array
 * sets the page count, and positions past the end give an empty title or a null page.
 */
package com.module.circle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

public class CirclePagerAdapter extends FragmentStatePagerAdapter {

    private String[] titles;
    private Fragment[] fragments;

    public CirclePagerAdapter(FragmentManager fm, String[] titles, final Fragment[] fragments) {
        super(fm);
        this.titles = titles;
        this.fragments = fragments;
    }

    public String getTitleAt(int position) {
        // A title array shorter than the fragment array yields "" for the tabs without a title.
        if (position >= titles.length) {
            return "";
        }
        return titles[position];
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return getTitleAt(position);
    }

    @Override
    public Fragment getItem(int position) {
        if (position >= fragments.length) {
            return null;
        }
        return fragments[position];
    }

    @Override
    public int getCount() {
        return fragments.length;
    }

    public void setFragments(final Fragment[] fragments) {
        this.fragments = fragments;
    }
}
