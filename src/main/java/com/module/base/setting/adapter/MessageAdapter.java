/*
 * Pages a fixed array of prebuilt views in a ViewPager, taking titles from a parallel array
 * indexed by position. instantiateItem adds the view itself to the container and returns it as the
 * page key, so isViewFromObject compares by identity and destroyItem removes that same view.
 */
package com.module.base.setting.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

public class MessageAdapter  extends PagerAdapter {


    private String []titles;
    private View []views;

    public MessageAdapter(String []titles, View []views) {
        super();
        this.titles = titles;
        this.views = views;
    }

    @Override
    public int getCount() {
        // The count comes from views, so titles needs at least as many entries or getPageTitle
        // throws.
        return views.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position]; // 标题就在这里设置了
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        container.addView(views[position]);
        return views[position];
    }

    @Override
    public void destroyItem(ViewGroup container, int position,Object object) {
        container.removeView((View)object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

}
