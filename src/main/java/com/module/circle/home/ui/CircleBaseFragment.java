/*
 * Abstract base for circle list fragments. It holds a loading-state int shared with subclasses, a
 * static helper that puts the circle-list empty text and image on a list's empty view, and an
 * abstract check that subclasses use to report whether they hold data.
 */
package com.module.circle.home.ui;

import com.module.base.application.NewsBaseFragment;
import com.module.base.widget.recyclerview.IRecyclerView;
import com.module.circle.R;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public abstract class CircleBaseFragment extends NewsBaseFragment {

    // 0: 空闲, 1: 下拉加载中, 2: 上拉加载中
    @Retention(RetentionPolicy.SOURCE)
    protected @interface LoadingSatte {
    }

    /**
     * Starts at 0. A subclass sets it when a load begins and puts it back to 0 when the result is
     * applied, so it can refuse overlapping loads.
     */
    protected
    @LoadingSatte
    int mLoadingState = 0;

    public static void initEmptyView(IRecyclerView listView) {
        // The two numeric codes go unchanged to IRecyclerView.sendMessage, together with the
        // empty-list string and drawable resources.
        listView.sendMessage(2, 4002, R.string.circle_circle_list_empty, R.drawable.lib_listview_emptyer_comics_nodata);
    }

    /*
     * * 作用:判断是否有数据                            *
     * @return
     * */
    public abstract boolean hasData();
}
