/*
 * Backs a fragment pager with two parallel lists, page titles and fragments, read at the same
 * position. The fragment list alone sets the page count. Each page's tag is its title followed by
 * a millisecond timestamp, and notifyDataSetChanged renews that timestamp.
 */
package com.module.im.message;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.module.base.application.AbstractFragmentPagerAdapter;
import com.module.base.application.BaseFragment;

import java.util.ArrayList;

public class MessageFragmentAdapter extends AbstractFragmentPagerAdapter {
    /**
     * Shares positions with titles, so titles needs at least as many entries as this list; a
     * shorter titles list makes getPageTitle and getItemTag throw IndexOutOfBoundsException.
     */
    private ArrayList<BaseFragment> fragments;
    private ArrayList<String> titles;
    private long tagSuffix = System.currentTimeMillis();

    public MessageFragmentAdapter(FragmentManager fragmentManager, ArrayList<String> titles, ArrayList<BaseFragment> fragments) {
        super(fragmentManager);
        this.titles = titles;
        this.fragments = fragments;
    }

    @Override // androidx.viewpager.widget.PagerAdapter
    public int getCount() {
        return this.fragments.size();
    }

    @Override // androidx.viewpager.widget.PagerAdapter
    public CharSequence getPageTitle(int i) {
        return this.titles.get(i);
    }

    @Override // com.module.base.application.AbstractFragmentPagerAdapter
    public Fragment getItem(int i) {
        return this.fragments.get(i);
    }

    // 标题加时间戳后缀，notifyDataSetChanged 后生成新的 tag
    @Override // com.module.base.application.AbstractFragmentPagerAdapter
    public String getItemTag(int i) {
        return this.titles.get(i) + this.tagSuffix;
    }

    @Override // androidx.viewpager.widget.PagerAdapter
    public void notifyDataSetChanged() {
        // The suffix is renewed before calling super, so tags asked for during the refresh already
        // carry the new value: title "Friends" with suffix 123 gives "Friends123", and after a
        // refresh at 456 gives "Friends456".
        this.tagSuffix = System.currentTimeMillis();
        super.notifyDataSetChanged();
    }
}
