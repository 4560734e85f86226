/*
 * Supplies a view pager with three fixed pages, each created once in the constructor and then
 * handed out from a list by position. Tab titles are looked up by the same index, so the order of
 * the title array and the order of the page list must stay in step.
 */
package com.module.integration.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.module.integration.fragment.IntegrationChangeFragment;
import com.module.integration.fragment.IntegrationTaskFragment;
import com.module.integration.fragment.IntegrationWalletFragment;

import java.util.ArrayList;
import java.util.List;

public class IntegrationAdapter extends FragmentStatePagerAdapter {

    private String[] titles = {"Ganancia", "Cartera", "Tienda"};
    private List<Fragment> fragments = new ArrayList<>(3);

    @Override
    public CharSequence getPageTitle(int position) {
        return getTitle(position);
    }

    public IntegrationAdapter(FragmentManager fm) {
        super(fm);
        fragments.add(IntegrationTaskFragment.newInstance());
        fragments.add(IntegrationWalletFragment.newInstance());
        fragments.add(IntegrationChangeFragment.newInstance());
    }

    public String getTitle(int index) {
        // Positions past the title array get an empty title instead of an exception; for example,
        // index 3 returns "" while index 0 returns the first title.
        return index < titles.length ? titles[index] : "";
    }

    @Override
    public Fragment getItem(int i) {
        return fragments.get(i);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    public void clearFragments() {
        fragments.clear();
        fragments = null;
    }
}
