/*
 * Pager adapter that serves pages from two parallel lists: fragments supply each page and the page
 * count, while titles supply both the page title and the item tag, so both lists are indexed by
 * the same position.
 */
package com.module.base.following;

import androidx.fragment.app.Fragment;

import com.module.base.application.AbstractFragmentPagerAdapter;

import java.util.ArrayList;

public class FollowingFragmentAdapter extends AbstractFragmentPagerAdapter {
    private ArrayList<String> titles;
    private ArrayList<Fragment> fragments;

    @Override
    public CharSequence getPageTitle(int position) {
        return this.titles.get(position);
    }

    @Override
    public Fragment getItem(int position) {
        return this.fragments.get(position);
    }

    @Override
    public String getItemTag(int position) {
        return this.titles.get(position);
    }

    @Override
    public int getCount() {
        // The count comes from fragments alone, so titles needs at least as many entries or
        // getPageTitle and getItemTag throw IndexOutOfBoundsException for the extra positions.
        return this.fragments.size();
    }

    protected FollowingFragmentAdapter() {
        super(null);
    }
}
