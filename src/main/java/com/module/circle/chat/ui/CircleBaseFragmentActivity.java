/*
 * Base activity for the circle chat screens. It adds a layout setter that can bypass the
 * activity's own setContentView, a finishing check used by subclasses such as the settings screen,
 * a helper that puts a no-data message into a list, and a video size reminder that forwards to
 * CircleUtil.
 */
package com.module.circle.chat.ui;

import com.module.base.application.BaseActivity;
import com.module.base.circle.util.CircleUtil;
import com.module.base.widget.recyclerview.IRecyclerView;
import com.module.circle.R;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class CircleBaseFragmentActivity extends BaseActivity {
    @LoadingSatte
    protected int loadingState = 0;

    /**
     * When convertTranslucent is false, the layout goes straight to the delegate, skipping any
     * setContentView override in this activity chain.
     */
    public void setContentViewCompat(int layoutResID, boolean convertTranslucent) {
        if (convertTranslucent) {
            super.setContentView(layoutResID);
        } else {
            super.getDelegate().setContentView(layoutResID);
        }
    }


    public boolean isActivityFinishing() {
        return isFinishing();
    }

    /**
     * With SOURCE retention, this annotation exists only in source and only marks loadingState.
     */
    @Retention(RetentionPolicy.SOURCE)
    protected @interface LoadingSatte {
    }

    public static void showNoData(IRecyclerView list) {
        list.sendMessage(2, 4002, R.string.offline_download_fail, R.drawable.lib_listview_emptyer_comics_nodata);
    }

    public void showVideoSizeReminder(long fileSize) {
        CircleUtil.showVideoSizeReminder(this, fileSize);
    }
}
