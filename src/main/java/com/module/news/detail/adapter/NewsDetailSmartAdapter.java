/*
 * Feeds a fixed list of fragments to a pager and tags each page with its fragment's class name.
 */
package com.module.news.detail.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.module.base.application.BaseFragment;
import com.module.news.list.adapter.BaseFragmentAdapter;

import java.util.ArrayList;

public class NewsDetailSmartAdapter extends BaseFragmentAdapter {
    
    public ArrayList<BaseFragment> fragments;
    
    public NewsDetailSmartAdapter(FragmentManager fm, ArrayList<BaseFragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }
    
    @Override
    public Fragment getItem(int index) {
        return fragments.get(index);
    }
    
    @Override
    public String getFragmentTag(int index) {
        // The tag is the class name, so two fragments of the same class in the list get the same
        // tag.
        return getItem(index).getClass().getName();
    }
    
    @Override
    public int getCount() {
        return fragments.size();
    }
    
    @Override
    public int getItemPosition(Object object) {
        // Always recreate pages when the data set changes
        return POSITION_NONE;
    }
}
